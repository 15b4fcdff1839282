package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;

/** Stand-in for Forge's FMLJavaModLoadingContext: the event bus of the mod being constructed. */
public class FMLJavaModLoadingContext {
    private final IEventBus modEventBus;

    private FMLJavaModLoadingContext(IEventBus modEventBus) {
        this.modEventBus = modEventBus;
    }

    public static FMLJavaModLoadingContext get() {
        return new FMLJavaModLoadingContext(ModLoadingContext.get().getModEventBus());
    }

    public IEventBus getModEventBus() {
        return modEventBus;
    }
}

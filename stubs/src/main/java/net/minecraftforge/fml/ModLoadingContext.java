package net.minecraftforge.fml;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ModConfig;

/**
 * Stand-in for FML's ModLoadingContext: the mod being constructed, its mod event bus and the
 * configs it registers. loadMod does the host's part of loading one mod.
 */
public class ModLoadingContext {
    private static final ThreadLocal<ModLoadingContext> ACTIVE = new ThreadLocal<>();

    private final String modId;
    private final IEventBus modEventBus = new EventBus();
    private final List<ModConfig> configs = new ArrayList<>();

    private ModLoadingContext(String modId) {
        this.modId = modId;
    }

    public static ModLoadingContext get() {
        // Outside loadMod this is null; Forge's never returns null.
        return ACTIVE.get();
    }

    public IEventBus getModEventBus() {
        return modEventBus;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        configs.add(new ModConfig(type, spec, modId, modEventBus));
    }

    /**
     * Constructs the mod's class with its context active, then loads the configs it registered
     * from configDir, as FML does.
     */
    public static ModLoadingContext loadMod(String modId, Class<?> modClass, Path configDir) throws Exception {
        ModLoadingContext context = new ModLoadingContext(modId);
        ACTIVE.set(context);
        try {
            modClass.getConstructor().newInstance();
        } finally {
            ACTIVE.remove();
        }
        for (ModConfig config : context.configs) {
            config.load(configDir);
        }
        return context;
    }
}

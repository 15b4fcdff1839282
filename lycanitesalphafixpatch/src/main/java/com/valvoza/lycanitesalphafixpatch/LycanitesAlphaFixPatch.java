/*
 * Entry point: its constructor passes the mod event bus to LycanitesAlphaFixPatchConfig.register,
 * which sets up the COMMON config and its listeners, then logs that loading finished.
 */
package com.valvoza.lycanitesalphafixpatch;

import com.mojang.logging.LogUtils;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(LycanitesAlphaFixPatch.MOD_ID)
public final class LycanitesAlphaFixPatch 
{
    /**
     * Also matched by LycanitesAlphaFixPatchConfig.isOwnConfig to pick out this mod's config
     * events.
     */
    public static final String MOD_ID = "lycanitesalphafixpatch";

    private static final Logger LOGGER = LogUtils.getLogger();

    public LycanitesAlphaFixPatch() 
    {
        final IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        LycanitesAlphaFixPatchConfig.register(modEventBus);
        LOGGER.info("Lycanites Alpha Fix Patch loaded.");
    }
}

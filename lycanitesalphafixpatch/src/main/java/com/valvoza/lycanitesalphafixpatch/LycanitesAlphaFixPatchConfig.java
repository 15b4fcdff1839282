/*
 * Holds the spawn-safety settings: the static block builds one ForgeConfigSpec section of four
 * switches and three integer budgets, and register adds it as a COMMON config with Loading and
 * Reloading listeners on the mod event bus. On each event for this mod's own config, bake copies
 * every spec value into a volatile field, and the public accessors read only those fields. Every
 * accessor but enableServerSpawnSafety is gated by that master switch: when it is off, the boolean
 * ones return false and the budgets return 0, the value meaning no budget.
 */
package com.valvoza.lycanitesalphafixpatch;

import com.mojang.logging.LogUtils;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;

import org.slf4j.Logger;

public final class LycanitesAlphaFixPatchConfig 
{
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Handles into SPEC, read only by bake after Forge has loaded the file.
     */
    private static final ForgeConfigSpec.BooleanValue ENABLE_SERVER_SPAWN_SAFETY;
    private static final ForgeConfigSpec.BooleanValue ONLY_FINALIZE_SPAWN_EVENTS;
    private static final ForgeConfigSpec.BooleanValue BLOCK_LYCANITES_SPAWNER_RECURSION;
    private static final ForgeConfigSpec.BooleanValue RECORD_SUCCESSFUL_SPAWNER_TRIGGER_COOLDOWNS;

    private static final ForgeConfigSpec.IntValue MAX_ENTITY_SPAWNED_TRIGGERS_PER_LEVEL_TICK;
    private static final ForgeConfigSpec.IntValue MAX_DEFERRED_ACTIONS_PER_TICK;
    private static final ForgeConfigSpec.IntValue MAX_STRUCTURE_POSITION_CHECKS_PER_LEVEL_TICK;

    public static final ForgeConfigSpec SPEC;

    /**
     * Cached copies written by bake, volatile so accessors on any thread see the latest bake.
     * Their initial values equal the spec defaults, so accessors answer with the defaults before
     * the first bake.
     */
    private static volatile boolean enableServerSpawnSafety = true;
    private static volatile boolean onlyFinalizeSpawnEventsForEntitySpawnedTrigger = true;
    private static volatile boolean blockLycanitesSpawnerSpawnedEntityTriggers = true;
    private static volatile boolean recordSuccessfulSpawnerTriggerCooldowns = true;

    private static volatile int maxEntitySpawnedTriggersPerLevelTick = 16;
    private static volatile int maxDeferredActionsPerTick = 8;
    private static volatile int maxStructurePositionChecksPerLevelTick = 128;

    /**
     * Runs once at class load, so SPEC exists before register hands it to Forge.
     */
    static 
    {
        final ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        // Every value below sits in the serverSpawnSafety section, which the pop before build
        // closes.
        builder.comment(
                "Server-side safety guards for Lycanites Mobs 1.20.1 alpha spawn storms.",
                "These options are global COMMON config values and apply to both singleplayer integrated servers and dedicated servers.",
                "Use 0 for numeric budgets to disable that specific budget."
        ).push("serverSpawnSafety");

        ENABLE_SERVER_SPAWN_SAFETY = builder
                .comment(
                        "Master switch for the 0.3.x Lycanites spawn-storm safety guards.",
                        "When false, the 0.3.x server spawn safety mixins try to preserve Lycanites' original behavior."
                )
                .define("enableServerSpawnSafety", true);

        ONLY_FINALIZE_SPAWN_EVENTS = builder
                .comment(
                        "Only let MobSpawnEvent.FinalizeSpawn drive Lycanites entitySpawned triggers.",
                        "This prevents SpawnPlacementCheck and PositionCheck storms from being treated as completed entity spawns.",
                        "Disabling this restores the broader Lycanites alpha event handling."
                )
                .define("onlyFinalizeSpawnEventsForEntitySpawnedTrigger", true);

        BLOCK_LYCANITES_SPAWNER_RECURSION = builder
                .comment(
                        "Prevent entities spawned through Lycanites' own deferred spawner queue from recursively triggering more entitySpawned chains.",
                        "This is one of the most important protections against runaway spawn loops, but it can affect packs that intentionally rely on Lycanites-spawned entities causing more entitySpawned spawns."
                )
                .define("blockLycanitesSpawnerSpawnedEntityTriggers", true);

        RECORD_SUCCESSFUL_SPAWNER_TRIGGER_COOLDOWNS = builder
                .comment(
                        "Record Lycanites SpawnTrigger cooldown timestamps after successful triggers.",
                        "Lycanites alpha reads this cooldown map, but most trigger paths never update it."
                )
                .define("recordSuccessfulSpawnerTriggerCooldowns", true);

        // The 0 to Integer.MAX_VALUE range keeps negative values out; 0 is the off value that
        // LycanitesSpawnSafety tests with maxPerTick <= 0.
        MAX_ENTITY_SPAWNED_TRIGGERS_PER_LEVEL_TICK = builder
                .comment(
                        "Maximum Lycanites entitySpawned trigger dispatches per level per tick.",
                        "Default: 16. Set to 0 to disable this per-tick budget."
                )
                .defineInRange("maxEntitySpawnedTriggersPerLevelTick", 16, 0, Integer.MAX_VALUE);

        // getMaxDeferredActionsPerTick caps any positive setting at the original limit, so 8
        // against an original of 64 gives 8, while 100 would give 64.
        MAX_DEFERRED_ACTIONS_PER_TICK = builder
                .comment(
                        "Maximum Lycanites deferred level actions processed per level tick after patching the alpha's hard-coded limit of 64.",
                        "Default: 8. Set to 0 to keep Lycanites' original value."
                )
                .defineInRange("maxDeferredActionsPerTick", 8, 0, Integer.MAX_VALUE);

        MAX_STRUCTURE_POSITION_CHECKS_PER_LEVEL_TICK = builder
                .comment(
                        "Maximum Lycanites structure spawn position checks per level per tick before skipping the expensive structure cap scan.",
                        "Default: 128. Set to 0 to disable this per-tick budget."
                )
                .defineInRange("maxStructurePositionChecksPerLevelTick", 128, 0, Integer.MAX_VALUE);

        builder.pop();

        SPEC = builder.build();
    }

    private LycanitesAlphaFixPatchConfig() 
    {
    }

    /**
     * Called from LycanitesAlphaFixPatch's constructor, so the COMMON file and both listeners are
     * in place before Forge loads it; without the listeners bake never runs and the field defaults
     * stay in force.
     */
    public static void register(final IEventBus modEventBus) 
    {
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, SPEC);
        modEventBus.addListener(LycanitesAlphaFixPatchConfig::onConfigLoading);
        modEventBus.addListener(LycanitesAlphaFixPatchConfig::onConfigReloading);
    }

    /**
     * Ungated raw switch; every other accessor combines its own value with this one.
     */
    public static boolean enableServerSpawnSafety() 
    {
        return enableServerSpawnSafety;
    }

    /**
     * True only when both the master switch and this option are on; when false,
     * shouldCancelLycanitesMobSpawnEvent cancels only a null event.
     */
    public static boolean onlyFinalizeSpawnEventsForEntitySpawnedTrigger() 
    {
        return enableServerSpawnSafety && onlyFinalizeSpawnEventsForEntitySpawnedTrigger;
    }

    public static boolean blockLycanitesSpawnerSpawnedEntityTriggers() 
    {
        return enableServerSpawnSafety && blockLycanitesSpawnerSpawnedEntityTriggers;
    }

    public static boolean recordSuccessfulSpawnerTriggerCooldowns() 
    {
        return enableServerSpawnSafety && recordSuccessfulSpawnerTriggerCooldowns;
    }

    /**
     * Returns 0 when the master switch is off, which LycanitesSpawnSafety treats as no budget,
     * overriding a configured 16.
     */
    public static int maxEntitySpawnedTriggersPerLevelTick() 
    {
        return enableServerSpawnSafety ? maxEntitySpawnedTriggersPerLevelTick : 0;
    }

    public static int maxDeferredActionsPerTick() 
    {
        return enableServerSpawnSafety ? maxDeferredActionsPerTick : 0;
    }

    public static int maxStructurePositionChecksPerLevelTick() 
    {
        return enableServerSpawnSafety ? maxStructurePositionChecksPerLevelTick : 0;
    }

    /**
     * Loading comes on the first read of the file and Reloading when it changes; both rebake the
     * same way.
     */
    private static void onConfigLoading(final ModConfigEvent.Loading event) 
    {
        if (isOwnConfig(event.getConfig())) 
        {
            bake();
        }
    }

    private static void onConfigReloading(final ModConfigEvent.Reloading event) 
    {
        if (isOwnConfig(event.getConfig())) 
        {
            bake();
        }
    }

    /**
     * Skips a null config and other mods' configs, so only this mod's file triggers a rebake.
     */
    private static boolean isOwnConfig(final ModConfig config) 
    {
        return config != null && LycanitesAlphaFixPatch.MOD_ID.equals(config.getModId());
    }

    /**
     * Reads each spec value once into its cached field, so the accessors never touch the spec; the
     * log shows the raw values before master-switch gating.
     */
    private static void bake() 
    {
        enableServerSpawnSafety = ENABLE_SERVER_SPAWN_SAFETY.get();
        onlyFinalizeSpawnEventsForEntitySpawnedTrigger = ONLY_FINALIZE_SPAWN_EVENTS.get();
        blockLycanitesSpawnerSpawnedEntityTriggers = BLOCK_LYCANITES_SPAWNER_RECURSION.get();
        recordSuccessfulSpawnerTriggerCooldowns = RECORD_SUCCESSFUL_SPAWNER_TRIGGER_COOLDOWNS.get();

        maxEntitySpawnedTriggersPerLevelTick = MAX_ENTITY_SPAWNED_TRIGGERS_PER_LEVEL_TICK.get();
        maxDeferredActionsPerTick = MAX_DEFERRED_ACTIONS_PER_TICK.get();
        maxStructurePositionChecksPerLevelTick = MAX_STRUCTURE_POSITION_CHECKS_PER_LEVEL_TICK.get();

        LOGGER.info(
                "Loaded Lycanites Alpha Fix Patch config: enableServerSpawnSafety={}, onlyFinalizeSpawnEventsForEntitySpawnedTrigger={}, blockLycanitesSpawnerSpawnedEntityTriggers={}, recordSuccessfulSpawnerTriggerCooldowns={}, maxEntitySpawnedTriggersPerLevelTick={}, maxDeferredActionsPerTick={}, maxStructurePositionChecksPerLevelTick={}",
                enableServerSpawnSafety,
                onlyFinalizeSpawnEventsForEntitySpawnedTrigger,
                blockLycanitesSpawnerSpawnedEntityTriggers,
                recordSuccessfulSpawnerTriggerCooldowns,
                maxEntitySpawnedTriggersPerLevelTick,
                maxDeferredActionsPerTick,
                maxStructurePositionChecksPerLevelTick
        );
    }
}

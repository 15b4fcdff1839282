/*
 * Checks that the mod's COMMON config is baked into the spawn-safety settings when the mod starts
 * and again on reload, that config events for another mod id are ignored, and that the master
 * switch turns every guard off. Each test starts the mod afresh through TestGame with a temp
 * config file holding the given entries. It then reads the effective deferred-action limit through
 * LycanitesSpawnSafety.getMaxDeferredActionsPerTick, passing 64 as the original limit.
 */
package com.valvoza.lycanitesalphafixpatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.lycanitesmobs.core.entity.spawner.StructureSpawnInjector;
import com.lycanitesmobs.core.entity.spawner.trigger.EntitySpawnedSpawnTrigger;
import com.lycanitesmobs.core.manager.DeferredLevelActionManager;
import com.lycanitesmobs.core.spawner.SpawnerEventListener;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;

import org.junit.jupiter.api.Test;

class LycanitesAlphaFixPatchConfigTest {
    @Test
    void startBakesTheConfigFileAndWritesItsMissingEntries() throws Exception {
        TestGame.start("maxDeferredActionsPerTick = 3");

        // 3 is below the original 64, so the configured value comes back unchanged.
        assertEquals(3, LycanitesSpawnSafety.getMaxDeferredActionsPerTick(64));
        String file = Files.readString(TestGame.configFile);
        // The start file held only one entry, so this default of 128 and the spec comments below
        // are expected to have been written in by the start.
        assertTrue(file.contains("maxStructurePositionChecksPerLevelTick = 128"), file);
        assertTrue(file.contains("#Master switch for the 0.3.x Lycanites spawn-storm safety guards."), file);
    }

    @Test
    void editedFileIsBakedAgainOnReloading() throws Exception {
        TestGame.start("maxDeferredActionsPerTick = 3");

        // The whole file as the start wrote it, so the reload corrects and rewrites nothing.
        String file = Files.readString(TestGame.configFile);
        Files.writeString(TestGame.configFile, file.replace("maxDeferredActionsPerTick = 3", "maxDeferredActionsPerTick = 5"));

        // The reload arrives off this thread, so the test polls every 50 ms for up to 10 seconds
        // before asserting.
        long deadline = System.currentTimeMillis() + 10_000;
        while (LycanitesSpawnSafety.getMaxDeferredActionsPerTick(64) != 5 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertEquals(5, LycanitesSpawnSafety.getMaxDeferredActionsPerTick(64));
    }

    @Test
    void onlyThisModsConfigEventsAreBaked() throws Exception {
        ModLoadingContext context = TestGame.start("maxDeferredActionsPerTick = 3");
        CommentedConfig changed = CommentedConfig.inMemory();
        // Puts 6 into the spec directly, so the effective value can only move from 3 if an event
        // bakes it.
        changed.set("serverSpawnSafety.maxDeferredActionsPerTick", 6);
        LycanitesAlphaFixPatchConfig.SPEC.acceptConfig(changed);

        // Same spec, but the mod id "othermod", so the baked value must stay 3.
        context.getModEventBus().post(new ModConfigEvent.Loading(
                new ModConfig(ModConfig.Type.COMMON, LycanitesAlphaFixPatchConfig.SPEC, "othermod", context.getModEventBus())));
        assertEquals(3, LycanitesSpawnSafety.getMaxDeferredActionsPerTick(64));

        // Reloading with this mod's own id bakes the 6 that acceptConfig put in.
        context.getModEventBus().post(new ModConfigEvent.Reloading(
                new ModConfig(ModConfig.Type.COMMON, LycanitesAlphaFixPatchConfig.SPEC, LycanitesAlphaFixPatch.MOD_ID, context.getModEventBus())));
        assertEquals(6, LycanitesSpawnSafety.getMaxDeferredActionsPerTick(64));
    }

    @Test
    void masterSwitchOffTurnsEveryGuardOff() throws Exception {
        // Both budgets are 1, so with the guards on, the second structure check and the second
        // trigger call would be held back. With the switch off, all of them run.
        TestGame.start("enableServerSpawnSafety = false", "maxEntitySpawnedTriggersPerLevelTick = 1",
                "maxStructurePositionChecksPerLevelTick = 1");
        Level level = TestGame.levelWithPlayer();
        SpawnerEventListener listener = new SpawnerEventListener();
        EntitySpawnedSpawnTrigger trigger = new EntitySpawnedSpawnTrigger(5);
        listener.entitySpawnedTriggers.add(trigger);
        StructureSpawnInjector injector = new StructureSpawnInjector();

        Mob spawnerMade = TestGame.zombie(level);
        // A deferred spawn normally tags the zombie as spawner-made and keeps its later events
        // from the trigger. The assertion below expects no tag with the switch off.
        DeferredLevelActionManager.spawnEntity(level, new BlockPos(0, 64, 0), "test", spawnerMade, null);
        MobSpawnEvent.PositionCheck positionCheck = new MobSpawnEvent.PositionCheck(spawnerMade, MobSpawnType.NATURAL);
        injector.onMobSpawnPositionCheck(positionCheck);
        injector.onMobSpawnPositionCheck(positionCheck);
        // The PositionCheck also reaches the trigger, because the finalize-only filter is off with
        // the master switch. Together with the FinalizeSpawn, that makes 2 entities reached.
        listener.onEntitySpawn(positionCheck);
        listener.onEntitySpawn(new MobSpawnEvent.FinalizeSpawn(spawnerMade));

        assertFalse(spawnerMade.getPersistentData().m_128471_(LycanitesSpawnSafety.LYCANITES_SPAWNER_SPAWNED_TAG));
        // Both position checks scanned despite the budget of 1.
        assertEquals(2, injector.structureScans);
        assertEquals(2, trigger.entitiesReached);
        // The trigger has a cooldown of 5 and the level has one player, so firing twice shows no
        // cooldown was recorded after the first call.
        assertEquals(2, trigger.fired, "no cooldown recorded");
        // With the switch off, the original limit passes through as is.
        assertEquals(64, LycanitesSpawnSafety.getMaxDeferredActionsPerTick(64));
    }
}

/*
 * Exercises each spawn-safety guard the mod applies to the spawner classes: per-level-tick budgets
 * for entitySpawned triggers and structure position checks, the tag on deferred spawns, the
 * deferred-action budget, the player cooldown, the boss bar name, the client cache lookup and the
 * Aegis refusing villagers. Each test calls TestGame.start with its own config entries and builds
 * levels and mobs through TestGame. It then reads the counters the spawner classes keep
 * (entitiesReached, structureScans, fired) to see how many calls got through. Budgets are counted
 * per level, and TestGame gives each level a fresh dimension. Level.tick is expected to reset
 * them.
 */
package com.valvoza.lycanitesalphafixpatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lycanitesmobs.core.capabilities.entity.ExtendedEntity;
import com.lycanitesmobs.core.capabilities.entity.ExtendedPlayer;
import com.lycanitesmobs.core.entity.base.BaseCreatureEntity;
import com.lycanitesmobs.core.entity.creature.elemental.EntityAegis;
import com.lycanitesmobs.core.entity.spawner.StructureSpawnInjector;
import com.lycanitesmobs.core.entity.spawner.trigger.EntitySpawnedSpawnTrigger;
import com.lycanitesmobs.core.entity.spawner.trigger.SpawnTrigger;
import com.lycanitesmobs.core.manager.DeferredLevelActionManager;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.MobSpawnEvent;

import org.junit.jupiter.api.Test;

class LycanitesSpawnSafetyTest {
    /**
     * Spawn position for deferred spawns and triggers; no assertion depends on its value.
     */
    private static final BlockPos POS = new BlockPos(0, 64, 0);

    @Test
    void entitySpawnedTriggerSkipsClientAndSpawnerMadeEntitiesWithinAPerTickBudget() throws Exception {
        TestGame.start("maxEntitySpawnedTriggersPerLevelTick = 2");
        Level level = TestGame.level(false);
        EntitySpawnedSpawnTrigger trigger = new EntitySpawnedSpawnTrigger(0);

        // An entity of a client-side level is expected to be skipped.
        trigger.onEntitySpawned(TestGame.zombie(TestGame.level(true)));
        Mob spawnerMade = TestGame.zombie(level);
        // Spawning through the deferred manager tags the zombie as spawner-made, so the trigger is
        // expected to skip it on the next line.
        DeferredLevelActionManager.spawnEntity(level, POS, "test", spawnerMade, null);
        trigger.onEntitySpawned(spawnerMade);
        // The later loop still reaches 2 in this level, so the skipped spawner-made entity did not
        // spend any of the budget.
        assertEquals(0, trigger.entitiesReached);

        // Three zombies in one tick against a budget of 2: the third is held back.
        for (int i = 0; i < 3; i++) {
            trigger.onEntitySpawned(TestGame.zombie(level));
        }
        assertEquals(2, trigger.entitiesReached);
    }

    @Test
    void budgetsAreKeptPerDimensionAndResetEachTick() throws Exception {
        TestGame.start("maxEntitySpawnedTriggersPerLevelTick = 1", "maxStructurePositionChecksPerLevelTick = 1");
        Level level = TestGame.level(false);
        Level otherDimension = TestGame.level(false);
        EntitySpawnedSpawnTrigger trigger = new EntitySpawnedSpawnTrigger(0);
        StructureSpawnInjector injector = new StructureSpawnInjector();

        // Two spawns go to level and one to otherDimension, with each budget at 1. Level lets its
        // first through and holds back the second, while otherDimension has its own unspent
        // budget, so each counter reaches 2.
        for (Level spawnLevel : new Level[] {level, level, otherDimension}) {
            Mob mob = TestGame.zombie(spawnLevel);
            trigger.onEntitySpawned(mob);
            injector.onMobSpawnPositionCheck(new MobSpawnEvent.PositionCheck(mob, MobSpawnType.NATURAL));
        }
        assertEquals(2, trigger.entitiesReached);
        assertEquals(2, injector.structureScans);

        // Ticking the level is expected to reset its budget, so a fourth spawn there reaches the
        // trigger again.
        level.tick();
        trigger.onEntitySpawned(TestGame.zombie(level));
        assertEquals(3, trigger.entitiesReached);
    }

    @Test
    void zeroBudgetIsNoBudget() throws Exception {
        // 0 means no limit rather than blocking everything, so all 200 calls get through.
        TestGame.start("maxEntitySpawnedTriggersPerLevelTick = 0", "maxStructurePositionChecksPerLevelTick = 0");
        Level level = TestGame.level(false);
        EntitySpawnedSpawnTrigger trigger = new EntitySpawnedSpawnTrigger(0);
        StructureSpawnInjector injector = new StructureSpawnInjector();

        for (int i = 0; i < 200; i++) {
            Mob mob = TestGame.zombie(level);
            trigger.onEntitySpawned(mob);
            injector.onMobSpawnPositionCheck(new MobSpawnEvent.PositionCheck(mob, MobSpawnType.NATURAL));
        }
        assertEquals(200, trigger.entitiesReached);
        assertEquals(200, injector.structureScans);
    }

    @Test
    void deferredSpawnTagsTheEntity() throws Exception {
        TestGame.start();
        Mob mob = TestGame.zombie(TestGame.level(false));

        // This only queues the spawn, and no tick runs the queue before the assertion, so the tag
        // must be set when the spawn is queued.
        DeferredLevelActionManager.spawnEntity(mob.m_9236_(), POS, "test", mob, null);

        assertTrue(mob.getPersistentData().m_128471_(LycanitesSpawnSafety.LYCANITES_SPAWNER_SPAWNED_TAG));
    }

    @Test
    void deferredActionsRunWithinTheConfiguredBudget() throws Exception {
        TestGame.start("maxDeferredActionsPerTick = 3");
        Level level = TestGame.level(false);
        // The queue is static and shared across tests, so it is drained first. Leftover actions
        // would otherwise use up part of the 3 and skew both counts.
        while (DeferredLevelActionManager.queued() > 0) {
            DeferredLevelActionManager.onLevelTick();
        }
        for (int i = 0; i < 5; i++) {
            DeferredLevelActionManager.spawnEntity(level, POS, "test", TestGame.zombie(level), null);
        }

        // One tick runs only 3 of the 5 queued spawns, well below the manager's own 64, and leaves
        // 2 queued.
        DeferredLevelActionManager.onLevelTick();

        assertEquals(3, level.entities().size());
        assertEquals(2, DeferredLevelActionManager.queued());
    }

    @Test
    void deferredBudgetStaysBetweenOneAndTheOriginalLimit() throws Exception {
        TestGame.start("maxDeferredActionsPerTick = 100");
        // 100 exceeds the original 64 and is cut down to it.
        assertEquals(64, LycanitesSpawnSafety.getMaxDeferredActionsPerTick(64));
        TestGame.start("maxDeferredActionsPerTick = 0");
        // A setting of 0 falls back to the original limit of 64.
        assertEquals(64, LycanitesSpawnSafety.getMaxDeferredActionsPerTick(64));
        TestGame.start("maxDeferredActionsPerTick = 5");
        // With an original limit of 0, the result is raised to 1 even though 5 is configured.
        assertEquals(1, LycanitesSpawnSafety.getMaxDeferredActionsPerTick(0));
    }

    @Test
    void structureChecksRunWithinAPerTickBudget() throws Exception {
        TestGame.start("maxStructurePositionChecksPerLevelTick = 2");
        Level level = TestGame.level(false);
        StructureSpawnInjector injector = new StructureSpawnInjector();

        for (int i = 0; i < 3; i++) {
            // Three server-side checks against a budget of 2 give 2 scans.
            injector.onMobSpawnPositionCheck(new MobSpawnEvent.PositionCheck(TestGame.zombie(level), MobSpawnType.NATURAL));
        }
        // This client check sits in a fresh dimension with an unspent budget, so the total staying
        // at 2 shows that client checks are skipped outright.
        injector.onMobSpawnPositionCheck(new MobSpawnEvent.PositionCheck(TestGame.zombie(TestGame.level(true)), MobSpawnType.NATURAL));

        assertEquals(2, injector.structureScans);
    }

    @Test
    void successfulTriggerStartsThePlayersCooldown() throws Exception {
        TestGame.start();
        Level level = TestGame.levelWithPlayer();
        Player player = level.players().get(0);
        // The cooldown is 3 ticks. The first call fires and records the player's tick. One tick
        // later the gap is 1, and 1 < 3 refuses. Two more ticks make the gap 3, which is not below
        // 3, so it fires again.
        SpawnTrigger trigger = new SpawnTrigger(3);

        assertTrue(trigger.trigger(level, player, POS, 1, 0));
        level.tick();
        assertFalse(trigger.trigger(level, player, POS, 1, 0));
        level.tick();
        level.tick();
        assertTrue(trigger.trigger(level, player, POS, 1, 0));
    }

    @Test
    void bossBarShowsTheCustomNameLevelAndPhase() throws Exception {
        TestGame.start();
        BaseCreatureEntity boss = new BaseCreatureEntity(new EntityType("lycanitesmobs:boss"), TestGame.level(false));
        boss.boss = true;
        boss.levelName = Component.literal("Level 3");
        // Without a custom name, the bar shows only the type id, even with a level name set.
        assertEquals("lycanitesmobs:boss", boss.getBossHealthName().getString());

        // A blank custom name counts as no name.
        boss.setCustomName(Component.literal(" "));
        assertEquals("lycanitesmobs:boss", boss.getBossHealthName().getString());

        boss.setCustomName(Component.literal("Grim"));
        // A named boss shows its name followed by its level name.
        assertEquals("Grim Level 3", boss.getBossHealthName().getString());

        boss.bossAlways = true;
        // With bossAlways on, the phase is appended counted from one, so battlePhase 1 shows as 2.
        boss.battlePhase = 1;
        assertEquals("Grim Level 3 (entity.phase 2)", boss.getBossHealthName().getString());
        // m_7770_ still gives the bare custom name; only the bar text is extended.
        assertEquals("Grim", boss.m_7770_().getString());
    }

    @Test
    void clientCacheDropsACachedNull() throws Exception {
        TestGame.start();
        Level clientLevel = TestGame.level(true);
        Mob mob = TestGame.zombie(clientLevel);
        Player player = new Player(new EntityType("minecraft:player"), clientLevel);
        // Caching null reproduces a failed earlier client lookup. Both lookups are expected to
        // ignore that null and return an object.
        ExtendedEntity.cacheNullForClient(mob);
        ExtendedPlayer.cacheNullForClient(player);

        assertNotNull(ExtendedEntity.getForEntity(mob));
        assertNotNull(ExtendedPlayer.getForPlayer(player));
    }

    @Test
    void aegisNeitherTargetsNorMeleesVillagers() throws Exception {
        TestGame.start();
        Level level = TestGame.level(false);
        EntityAegis aegis = new EntityAegis(new EntityType("lycanitesmobs:aegis"), level);
        BaseCreatureEntity creature = new BaseCreatureEntity(new EntityType("lycanitesmobs:creature"), level);
        Villager villager = new Villager(new EntityType("minecraft:villager"), level);
        Mob zombie = TestGame.zombie(level);

        // The Aegis refuses a villager both as a target and in melee, and the refused melee is not
        // counted. A zombie is still accepted for both.
        assertFalse(aegis.m_6779_(villager));
        assertFalse(aegis.attackMelee(villager, 1));
        assertEquals(0, aegis.meleeAttacks);
        assertTrue(aegis.m_6779_(zombie));
        assertTrue(aegis.attackMelee(zombie, 1));
        assertTrue(creature.m_6779_(villager), "only the Aegis itself is guarded");
    }
}

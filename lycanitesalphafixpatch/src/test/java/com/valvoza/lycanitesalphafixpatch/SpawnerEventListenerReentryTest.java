/*
 * Checks how the mod filters the spawn events that SpawnerEventListener hands to its entitySpawned
 * triggers. By default only server-side FinalizeSpawn events pass, a config option lets
 * PositionCheck through, and entities marked by LycanitesSpawnEventReentryGuard are skipped. The
 * guard counts push and pop per entity, so a marker survives nested and out-of-order pops until
 * its last pop. JUnit Jupiter creates a new instance for each test method, so each test gets its
 * own listener and its own trigger with cooldown 0.
 */
package com.valvoza.lycanitesalphafixpatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lycanitesmobs.core.entity.spawner.trigger.EntitySpawnedSpawnTrigger;
import com.lycanitesmobs.core.spawner.SpawnerEventListener;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.MobSpawnEvent;

import org.junit.jupiter.api.Test;

class SpawnerEventListenerReentryTest {
    private final SpawnerEventListener listener = new SpawnerEventListener();
    private final EntitySpawnedSpawnTrigger trigger = new EntitySpawnedSpawnTrigger(0);

    SpawnerEventListenerReentryTest() {
        listener.entitySpawnedTriggers.add(trigger);
    }

    @Test
    void onlyServerFinalizeSpawnEventsReachTheTriggers() throws Exception {
        // A budget of 0 means no limit, so only the event filter can hold an event back here.
        TestGame.start("maxEntitySpawnedTriggersPerLevelTick = 0");
        Mob mob = TestGame.zombie(TestGame.level(false));

        // A PositionCheck and a client-side FinalizeSpawn are both expected to be dropped.
        listener.onEntitySpawn(new MobSpawnEvent.PositionCheck(mob, MobSpawnType.NATURAL));
        listener.onEntitySpawn(new MobSpawnEvent.FinalizeSpawn(TestGame.zombie(TestGame.level(true))));
        assertEquals(0, trigger.entitiesReached);

        listener.onEntitySpawn(new MobSpawnEvent.FinalizeSpawn(mob));
        assertEquals(1, trigger.entitiesReached);
    }

    @Test
    void withTheFilterOffAPositionCheckReachesTheTriggers() throws Exception {
        TestGame.start("onlyFinalizeSpawnEventsForEntitySpawnedTrigger = false");

        listener.onEntitySpawn(new MobSpawnEvent.PositionCheck(TestGame.zombie(TestGame.level(false)), MobSpawnType.NATURAL));

        assertEquals(1, trigger.entitiesReached);
    }

    @Test
    void markedEntitysEventsAreSkipped() throws Exception {
        TestGame.start();
        Mob mob = TestGame.zombie(TestGame.level(false));

        // push returns true when it places a marker. The pop sits in finally so the marker is
        // removed even if the listener call throws.
        assertTrue(LycanitesSpawnEventReentryGuard.push(mob));
        try {
            listener.onEntitySpawn(new MobSpawnEvent.FinalizeSpawn(mob));
        } finally {
            LycanitesSpawnEventReentryGuard.pop(mob);
        }
        assertEquals(0, trigger.entitiesReached);
    }

    @Test
    void outOfOrderPopKeepsTheOuterMarker() throws Exception {
        TestGame.start();
        Level level = TestGame.level(false);
        Mob twice = TestGame.zombie(level);
        Mob other = TestGame.zombie(level);

        // twice is pushed two times and other once. Popping twice once leaves one count, so it
        // stays marked while other, pushed after it, is still open.
        LycanitesSpawnEventReentryGuard.push(twice);
        LycanitesSpawnEventReentryGuard.push(twice);
        LycanitesSpawnEventReentryGuard.push(other);
        LycanitesSpawnEventReentryGuard.pop(twice);
        assertTrue(LycanitesSpawnEventReentryGuard.isMarked(twice));

        LycanitesSpawnEventReentryGuard.pop(other);
        // This last pop of twice brings its count to zero and clears the marker.
        LycanitesSpawnEventReentryGuard.pop(twice);
        assertFalse(LycanitesSpawnEventReentryGuard.isMarked(twice));
    }

    @Test
    void nothingIsMarkedWhileTheOptionIsOff() throws Exception {
        TestGame.start();
        Mob mob = TestGame.zombie(TestGame.level(false));
        LycanitesSpawnEventReentryGuard.push(mob);
        try {
            // Restarting with the option off is expected to hide the marker already pushed and to
            // refuse new pushes. The pop in finally balances the first push.
            TestGame.start("blockLycanitesSpawnerSpawnedEntityTriggers = false");
            assertFalse(LycanitesSpawnEventReentryGuard.isMarked(mob));
            assertFalse(LycanitesSpawnEventReentryGuard.push(mob));
        } finally {
            LycanitesSpawnEventReentryGuard.pop(mob);
        }
    }
}

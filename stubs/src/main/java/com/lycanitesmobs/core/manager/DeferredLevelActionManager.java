package com.lycanitesmobs.core.manager;

import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Lycanites Mobs' DeferredLevelActionManager: spawns are queued and run at the end of
 * a level tick, at most 64 a tick.
 */
public class DeferredLevelActionManager {
    private static final Queue<Runnable> ACTIONS = new ArrayDeque<>();
    public static int actionsRun;

    /** Queues adding the entity to the level, followed by afterSpawn. */
    public static boolean spawnEntity(Level level, BlockPos pos, String key, Entity entity, Runnable afterSpawn) {
        return ACTIONS.add(() -> {
            level.m_7967_(entity);
            if (afterSpawn != null) {
                afterSpawn.run();
            }
        });
    }

    public static void onLevelTick() {
        for (int i = 0; i < 64 && !ACTIONS.isEmpty(); i++) {
            ACTIONS.poll().run();
            actionsRun++;
        }
    }

    public static int queued() {
        return ACTIONS.size();
    }
}

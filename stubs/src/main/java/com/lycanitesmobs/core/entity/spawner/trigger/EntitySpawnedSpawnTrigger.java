/*
 * Counts every entity passed in, then tries triggering for each player in the level.
 */
package com.lycanitesmobs.core.entity.spawner.trigger;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Stand-in for Lycanites Mobs' EntitySpawnedSpawnTrigger: each spawned entity triggers for the level's players. */
public class EntitySpawnedSpawnTrigger extends SpawnTrigger {
    public int entitiesReached;

    public EntitySpawnedSpawnTrigger(int cooldown) {
        super(cooldown);
    }

    public void onEntitySpawned(LivingEntity entity) {
        entitiesReached++;
        for (Player player : entity.m_9236_().players()) {
            trigger(entity.m_9236_(), player, new BlockPos(0, 64, 0), 1, 0);
        }
    }
}

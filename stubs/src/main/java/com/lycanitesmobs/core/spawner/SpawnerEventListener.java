package com.lycanitesmobs.core.spawner;

import java.util.ArrayList;
import java.util.List;

import com.lycanitesmobs.core.entity.spawner.trigger.EntitySpawnedSpawnTrigger;

import net.minecraftforge.event.entity.living.MobSpawnEvent;

/** Stand-in for Lycanites Mobs' SpawnerEventListener: hands each spawn event's mob to the entitySpawned triggers. */
public class SpawnerEventListener {
    public final List<EntitySpawnedSpawnTrigger> entitySpawnedTriggers = new ArrayList<>();

    public void onEntitySpawn(MobSpawnEvent event) {
        for (EntitySpawnedSpawnTrigger trigger : entitySpawnedTriggers) {
            trigger.onEntitySpawned(event.getEntity());
        }
    }
}

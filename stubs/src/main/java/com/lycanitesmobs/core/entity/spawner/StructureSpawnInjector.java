package com.lycanitesmobs.core.entity.spawner;

import net.minecraftforge.event.entity.living.MobSpawnEvent;

/** Stand-in for Lycanites Mobs' StructureSpawnInjector: one structure scan for each position check. */
public class StructureSpawnInjector {
    public int structureScans;

    public void onMobSpawnPositionCheck(MobSpawnEvent.PositionCheck event) {
        structureScans++;
    }
}

package net.minecraft.world.entity;

/** Stand-in for Minecraft's MobSpawnType: why a mob is spawned. */
public enum MobSpawnType {
    NATURAL
}

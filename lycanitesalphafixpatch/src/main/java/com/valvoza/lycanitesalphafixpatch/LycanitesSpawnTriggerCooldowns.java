/*
 * After a successful spawner trigger, stores the player's Lycanites play-time value in the
 * caller's per-player tick map, but only when cooldown recording is enabled and the world is not
 * flagged by field_72995_K. The value is read by reflection from a Lycanites player-data class,
 * and the handles are resolved once under a lock. Any reflective failure sets a flag for good,
 * after which nothing is recorded again.
 */
package com.valvoza.lycanitesalphafixpatch;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.world.World;

public final class LycanitesSpawnTriggerCooldowns {

    private static final String EXTENDED_PLAYER_CLASS_NAME = "com.lycanitesmobs.core.entity.ExtendedPlayer";
    /**
     * Volatile so other threads see handles published inside the synchronized block.
     */
    private static volatile Method getForPlayerMethod;
    private static volatile Field timePlayedField;
    /**
     * Once true, every later lookup returns null at once.
     */
    private static volatile boolean reflectionUnavailable;

    private LycanitesSpawnTriggerCooldowns() {}

    public static void recordSuccessfulTriggerCooldown(
        PlayerEntity player,
        Map<PlayerEntity, Long> playerUsedTicks,
        int cooldown,
        boolean triggerSucceeded
    ) {
        // A failed trigger, zero or negative cooldown, missing player or map, or a disabled option
        // leaves the map untouched.
        if (!triggerSucceeded
            || cooldown <= 0
            || player == null
            || playerUsedTicks == null
            || !LycanitesAlphaFixPatchConfig.recordSuccessfulSpawnerTriggerCooldowns()) {
            return;
        }

        World world = player.func_130014_f_();
        if (world == null || world.field_72995_K) {
            return;
        }

        Long timePlayed = getLycanitesTimePlayed(player);
        // When no value can be read, the player's old entry stays as it was.
        if (timePlayed != null) {
            playerUsedTicks.put(player, timePlayed);
        }
    }

    /**
     * Returns null on any failure, never throws.
     */
    private static Long getLycanitesTimePlayed(PlayerEntity player) {
        if (reflectionUnavailable) {
            return null;
        }

        try {
            ensureReflectionHandles();
            Method getForPlayer = getForPlayerMethod;
            Field timePlayed = timePlayedField;
            if (getForPlayer == null || timePlayed == null) {
                return null;
            }

            // Static call, so the receiver is null.
            Object extendedPlayer = getForPlayer.invoke(null, player);
            if (extendedPlayer == null) {
                return null;
            }
            return timePlayed.getLong(extendedPlayer);
        }
        catch (ReflectiveOperationException | LinkageError | RuntimeException reflectionError) {
            // Also catches LinkageError, so a missing Lycanites class disables the feature instead
            // of crashing.
            reflectionUnavailable = true;
            return null;
        }
    }

    /**
     * Double-checked: the fast path reads the volatile handles, and the second check inside the
     * lock stops two threads from both resolving them.
     */
    private static void ensureReflectionHandles() throws ReflectiveOperationException {
        if (getForPlayerMethod != null && timePlayedField != null) {
            return;
        }

        synchronized (LycanitesSpawnTriggerCooldowns.class) {
            if (getForPlayerMethod != null && timePlayedField != null) {
                return;
            }

            Class<?> extendedPlayerClass = Class.forName(EXTENDED_PLAYER_CLASS_NAME);
            getForPlayerMethod = extendedPlayerClass.getMethod("getForPlayer", PlayerEntity.class);
            // If this lookup throws, the method handle stays set but the field stays null, and the
            // caller's catch disables reflection.
            timePlayedField = extendedPlayerClass.getField("timePlayed");
        }
    }
}

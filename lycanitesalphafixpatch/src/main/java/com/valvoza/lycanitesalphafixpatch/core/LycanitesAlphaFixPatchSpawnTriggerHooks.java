/*
 * Records, after a spawn trigger has fired, the player's timePlayed value in the trigger's
 * playerUsedTicks map, keyed by the player. Every field and method is reached through reflection
 * by name. Each handle is looked up on first use against the class of the object passed then and
 * cached in a static field for later calls. A null argument, a remote world, a cooldown of zero or
 * less, a null map or a null extended player ends the call without effect. A reflection failure is
 * swallowed, with only the first one logged.
 */
package com.valvoza.lycanitesalphafixpatch.core;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class LycanitesAlphaFixPatchSpawnTriggerHooks {
    private static final Logger LOGGER = LogManager.getLogger("lycanitesalphafixpatch");

    /**
     * Set on the first failure so later failures are swallowed without logging again.
     */
    private static boolean reflectionWarningLogged;
    /**
     * This and the following handles stay null until first resolved, then are reused without
     * checking the class of later objects.
     */
    private static Field cooldownField;
    private static Field playerUsedTicksField;
    private static Field worldRemoteField;
    private static Method getExtendedPlayerMethod;
    private static Field timePlayedField;

    private LycanitesAlphaFixPatchSpawnTriggerHooks() {
    }

    /**
     * Parameters are typed Object to match the (Object,Object,Object)V descriptor that the
     * injected bytecode calls.
     */
    public static void recordSuccessfulTrigger(Object trigger, Object world, Object player) {
        if (trigger == null || world == null || player == null) {
            return;
        }

        try {
            // Client-side worlds are skipped, so only the server side records use.
            if (isRemoteWorld(world)) {
                return;
            }

            int cooldown = getCooldown(trigger);
            if (cooldown <= 0) {
                return;
            }

            Map<Object, Long> playerUsedTicks = getPlayerUsedTicks(trigger);
            if (playerUsedTicks == null) {
                return;
            }

            Object extendedPlayer = getExtendedPlayer(player);
            if (extendedPlayer == null) {
                return;
            }
            // The stored value is the player's timePlayed at the moment of triggering, and a later
            // trigger overwrites the same player's entry.
            playerUsedTicks.put(player, getTimePlayed(extendedPlayer));
        } catch (Throwable throwable) {
            if (!reflectionWarningLogged) {
                reflectionWarningLogged = true;
                LOGGER.warn("Unable to record LycanitesMobs SpawnTrigger cooldown.", throwable);
            }
        }
    }

    private static int getCooldown(Object trigger) throws IllegalAccessException, NoSuchFieldException {
        Field field = cooldownField;
        if (field == null) {
            field = findField(trigger.getClass(), "cooldown");
            cooldownField = field;
        }
        return field.getInt(trigger);
    }

    @SuppressWarnings("unchecked")
    private static Map<Object, Long> getPlayerUsedTicks(Object trigger) throws IllegalAccessException, NoSuchFieldException {
        Field field = playerUsedTicksField;
        if (field == null) {
            field = findField(trigger.getClass(), "playerUsedTicks");
            playerUsedTicksField = field;
        }
        return (Map<Object, Long>) field.get(trigger);
    }

    private static boolean isRemoteWorld(Object world) throws IllegalAccessException, NoSuchFieldException {
        Field field = worldRemoteField;
        if (field == null) {
            field = findFirstField(world.getClass(), "isRemote", "field_72995_K");
            worldRemoteField = field;
        }
        return field.getBoolean(world);
    }

    private static Object getExtendedPlayer(Object player) throws Exception {
        Method method = getExtendedPlayerMethod;
        if (method == null) {
            Class<?> extendedPlayerClass = Class.forName("com.lycanitesmobs.core.entity.ExtendedPlayer");
            method = findStaticSingleArgumentMethod(extendedPlayerClass, "getForPlayer");
            getExtendedPlayerMethod = method;
        }
        // The receiver is null because only a static method is accepted by the lookup below.
        return method.invoke(null, player);
    }

    private static long getTimePlayed(Object extendedPlayer) throws IllegalAccessException, NoSuchFieldException {
        Field field = timePlayedField;
        if (field == null) {
            field = findField(extendedPlayer.getClass(), "timePlayed");
            timePlayedField = field;
        }
        return field.getLong(extendedPlayer);
    }

    /**
     * Walks up the superclass chain so fields declared on a parent class are found, and
     * setAccessible allows reading private fields; it throws once Object's parent, null, is
     * reached.
     */
    private static Field findField(Class<?> type, String name) throws NoSuchFieldException {
        Class<?> current = type;
        while (current != null) {
            try {
                Field field = current.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                current = current.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Returns the first name that resolves; if none do, it rethrows the last name's exception, or
     * a bare NoSuchFieldException when no names were given.
     */
    private static Field findFirstField(Class<?> type, String... names) throws NoSuchFieldException {
        NoSuchFieldException lastException = null;
        for (String name : names) {
            try {
                return findField(type, name);
            } catch (NoSuchFieldException exception) {
                lastException = exception;
            }
        }
        throw lastException != null ? lastException : new NoSuchFieldException();
    }

    /**
     * getMethods lists only public methods, inherited ones included, and the first static
     * one-argument method with this name wins whatever its parameter type.
     */
    private static Method findStaticSingleArgumentMethod(Class<?> type, String name) throws NoSuchMethodException {
        for (Method method : type.getMethods()) {
            if (name.equals(method.getName())
                    && Modifier.isStatic(method.getModifiers())
                    && method.getParameterTypes().length == 1) {
                method.setAccessible(true);
                return method;
            }
        }
        throw new NoSuchMethodException(name);
    }
}

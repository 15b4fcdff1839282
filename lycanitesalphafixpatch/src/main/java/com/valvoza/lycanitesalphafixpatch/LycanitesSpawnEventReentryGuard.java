/*
 * Keeps, for each thread, a stack of entity references whose spawn events are being fired right
 * now, so a spawn listener can ask isMarked and skip them. Callers wrap the event call in push and
 * then pop, calling pop only when push returned true. All lookups compare by reference identity,
 * never equals. pop recovers from out-of-order or unmatched calls and drops the thread's deque
 * once it is empty.
 */
package com.valvoza.lycanitesalphafixpatch;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Per-thread stack of entities whose spawn events are currently being fired by a Lycanites spawner,
 * so the spawner's own spawn listener can skip them instead of re-entering.
 */
public final class LycanitesSpawnEventReentryGuard {

    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * Created on the first push in a thread and removed whenever the stack empties, so an idle
     * thread holds no deque.
     */
    private static final ThreadLocal<Deque<Object>> MARKED_ENTITIES = new ThreadLocal<>();
    /**
     * Set by the first mismatch warning and never reset, so later recoveries are mostly silent.
     */
    private static volatile boolean mismatchLogged;

    private LycanitesSpawnEventReentryGuard() {}

    /**
     * Returns false for a null entity or when the option is disabled; nothing was pushed then, so
     * the caller must not pop.
     */
    public static boolean push(Object entity) {
        if (entity == null || !LycanitesAlphaFixPatchConfig.blockLycanitesSpawnerSpawnedEntityTriggers()) {
            return false;
        }

        Deque<Object> markedEntities = MARKED_ENTITIES.get();
        if (markedEntities == null) {
            markedEntities = new ArrayDeque<>();
            MARKED_ENTITIES.set(markedEntities);
        }
        markedEntities.push(entity);
        return true;
    }

    public static void pop(Object entity) {
        Deque<Object> markedEntities = MARKED_ENTITIES.get();
        // A pop with nothing pushed clears the thread's slot and only logs.
        if (markedEntities == null || markedEntities.isEmpty()) {
            MARKED_ENTITIES.remove();
            logPopMismatch();
            return;
        }

        // The usual nested case: the entity on top is the one that was pushed last.
        if (markedEntities.peek() == entity) {
            markedEntities.pop();
        }
        else {
            // Out of order, e.g. push A, push B, pop A: A is taken from beneath B, B stays marked,
            // and a warning is logged.
            removeByIdentity(markedEntities, entity);
            logPopMismatch();
        }

        if (markedEntities.isEmpty()) {
            MARKED_ENTITIES.remove();
        }
    }

    public static boolean isMarked(Object entity) {
        // The option is checked again here, so turning it off stops matches even while entries
        // remain pushed.
        if (entity == null || !LycanitesAlphaFixPatchConfig.blockLycanitesSpawnerSpawnedEntityTriggers()) {
            return false;
        }

        Deque<Object> markedEntities = MARKED_ENTITIES.get();
        if (markedEntities == null || markedEntities.isEmpty()) {
            return false;
        }

        // The deque iterates from the top down, so the most recent mark is found first.
        for (Object markedEntity : markedEntities) {
            if (markedEntity == entity) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes only the topmost match, so an entity pushed twice stays marked once; an absent
     * entity leaves the deque unchanged.
     */
    private static void removeByIdentity(Deque<Object> markedEntities, Object entity) {
        Iterator<Object> iterator = markedEntities.iterator();
        while (iterator.hasNext()) {
            if (iterator.next() == entity) {
                iterator.remove();
                return;
            }
        }
    }

    private static void logPopMismatch() {
        if (!mismatchLogged) {
            mismatchLogged = true;
            LOGGER.warn("Recovered from mismatched Lycanites spawn-event marker stack.");
        }
    }
}

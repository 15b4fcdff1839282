/*
 * Answers whether spawn-related work may go ahead: which MobSpawnEvents to cancel, whether an
 * entity may dispatch an entitySpawned trigger, whether a structure position check may run, and
 * how many deferred actions a tick allows. markLycanitesDeferredSpawn tags an entity's persistent
 * data, and shouldAllowEntitySpawnedTrigger refuses tagged entities. Both per-tick budgets go
 * through incrementWithinBudget, keyed by dimension, and refusals warn through
 * logAtMostEvery100Ticks.
 */
package com.valvoza.lycanitesalphafixpatch;

import com.mojang.logging.LogUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.MobSpawnEvent;

import org.slf4j.Logger;

public final class LycanitesSpawnSafety 
{
    /**
     * Persistent-data key written by markLycanitesDeferredSpawn and read by
     * shouldAllowEntitySpawnedTrigger; both must use this one key.
     */
    public static final String LYCANITES_SPAWNER_SPAWNED_TAG =
            "LycanitesAlphaFixPatch.SpawnerSpawned";

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * One counter per dimension per budget, so entitySpawned triggers and structure checks never
     * eat each other's allowance; ConcurrentHashMap.computeIfAbsent creates each counter once even
     * under concurrent calls.
     */
    private static final Map<ResourceKey<Level>, TickCounter> ENTITY_SPAWNED_TRIGGER_COUNTERS =
            new ConcurrentHashMap<>();

    private static final Map<ResourceKey<Level>, TickCounter> STRUCTURE_POSITION_CHECK_COUNTERS =
            new ConcurrentHashMap<>();

    private static final Map<ResourceKey<Level>, Long> LAST_ENTITY_TRIGGER_THROTTLE_LOG =
            new ConcurrentHashMap<>();

    private static final Map<ResourceKey<Level>, Long> LAST_STRUCTURE_CHECK_THROTTLE_LOG =
            new ConcurrentHashMap<>();

    private LycanitesSpawnSafety() 
    {
    }

    /**
     * Returns true to cancel. A null event is always cancelled; with the option or the master
     * switch off, nothing else is. Otherwise a null entity, or one whose level reports m_5776_()
     * true, is cancelled, and of the rest only FinalizeSpawn passes, so a PositionCheck returns
     * true.
     */
    public static boolean shouldCancelLycanitesMobSpawnEvent(final MobSpawnEvent event) 
    {
        if (event == null) 
        {
            return true;
        }

        if (!LycanitesAlphaFixPatchConfig.onlyFinalizeSpawnEventsForEntitySpawnedTrigger()) 
        {
            return false;
        }

        final LivingEntity entity = event.getEntity();
        if (entity == null || entity.m_9236_().m_5776_()) 
        {
            return true;
        }

        return !(event instanceof MobSpawnEvent.FinalizeSpawn);
    }

    /**
     * Tags nothing while blocking is off, so entities spawned then stay able to trigger later;
     * m_128379_ stores true under the tag key.
     */
    public static void markLycanitesDeferredSpawn(final Entity entity) 
    {
        if (!LycanitesAlphaFixPatchConfig.blockLycanitesSpawnerSpawnedEntityTriggers()) 
        {
            return;
        }

        if (entity == null) 
        {
            return;
        }

        entity.getPersistentData().m_128379_(LYCANITES_SPAWNER_SPAWNED_TAG, true);
    }

    /**
     * Refuses a null entity, one whose level reports m_5776_() true, or a tagged one while
     * blocking is on; a tag is ignored once blocking is off. A budget of 0, which is also what the
     * master switch off yields, lets the rest pass; with 16, the 17th call in a game tick returns
     * false.
     */
    public static boolean shouldAllowEntitySpawnedTrigger(final LivingEntity spawnedEntity) 
    {
        if (spawnedEntity == null || spawnedEntity.m_9236_().m_5776_()) 
          {
            return false;
          }

        if (LycanitesAlphaFixPatchConfig.blockLycanitesSpawnerSpawnedEntityTriggers() &&
            spawnedEntity.getPersistentData().m_128471_(LYCANITES_SPAWNER_SPAWNED_TAG)) 
          {
            return false;
          }

        final Level level = spawnedEntity.m_9236_();
        final int maxPerTick = LycanitesAlphaFixPatchConfig.maxEntitySpawnedTriggersPerLevelTick();
        if (maxPerTick <= 0) 
          {
            return true;
          }

        final boolean allowed = incrementWithinBudget(
                ENTITY_SPAWNED_TRIGGER_COUNTERS,
                level.m_46472_(),
                level.m_46467_(),
                maxPerTick
        );

        if (!allowed) 
          {
            logAtMostEvery100Ticks(
                    LAST_ENTITY_TRIGGER_THROTTLE_LOG,
                    level,
                    "Throttling Lycanites entitySpawned trigger dispatch in {} after {} events this tick. Last entity: {}",
                    maxPerTick,
                    spawnedEntity.m_6095_()
            );
          }

        return allowed;
    }

    /**
     * Writes the player's f_19797_, widened to long, only for a succeeded trigger with a positive
     * cooldown, non-null arguments, the option on, and a non-null level with m_5776_() false; an
     * existing entry is overwritten.
     */
    public static void recordSuccessfulSpawnerTriggerCooldown(
            final Player player,
            final Map<Player, Long> playerUsedTicks,
            final int cooldown,
            final boolean triggerSucceeded
    ) 
    {
        if (!triggerSucceeded || cooldown <= 0 || player == null || playerUsedTicks == null) 
        {
            return;
        }

        if (!LycanitesAlphaFixPatchConfig.recordSuccessfulSpawnerTriggerCooldowns()) 
        {
            return;
        }

        final Level level = player.m_9236_();
        if (level == null || level.m_5776_()) 
        {
            return;
        }

        playerUsedTicks.put(player, (long) player.f_19797_);
    }

    /**
     * A setting of 0 keeps originalValue; a positive one only lowers it, never below 1: original
     * 64 with 8 gives 8, with 100 gives 64, and original 0 with 8 gives 1.
     */
    public static int getMaxDeferredActionsPerTick(final int originalValue) 
    {
        final int configured = LycanitesAlphaFixPatchConfig.maxDeferredActionsPerTick();
        if (configured <= 0) 
        {
            return originalValue;
        }

        return Math.max(1, Math.min(originalValue, configured));
    }

    /**
     * Refuses a null event, a null spawn type, a null mob or a mob whose level reports m_5776_()
     * true; with a budget of 128, the 129th check in a game tick returns false.
     */
    public static boolean shouldAllowStructurePositionCheck(
            final MobSpawnEvent.PositionCheck event
    ) 
    {
        if (event == null || event.getSpawnType() == null) 
        {
            return false;
        }

        final Mob mob = event.getEntity();
        if (mob == null || mob.m_9236_().m_5776_()) 
        {
            return false;
        }

        final int maxPerTick = LycanitesAlphaFixPatchConfig.maxStructurePositionChecksPerLevelTick();
        if (maxPerTick <= 0) 
          {
            return true;
          }

        final Level level = mob.m_9236_();
        final boolean allowed = incrementWithinBudget(
                STRUCTURE_POSITION_CHECK_COUNTERS,
                level.m_46472_(),
                level.m_46467_(),
                maxPerTick
        );

        if (!allowed) 
          {
            logAtMostEvery100Ticks(
                    LAST_STRUCTURE_CHECK_THROTTLE_LOG,
                    level,
                    "Skipping Lycanites structure spawn cap checks in {} after {} PositionCheck events this tick. Last mob: {}",
                    maxPerTick,
                    mob.m_6095_()
            );
          }

        return allowed;
    }

    /**
     * The synchronized block keeps reset and increment together per counter. Any change of
     * gameTime restarts the count, and refused calls still count: with maxPerTick 2, three calls
     * at time 500 give true, true, false, and one at 501 gives true.
     */
    private static boolean incrementWithinBudget(
            final Map<ResourceKey<Level>, TickCounter> counters,
            final ResourceKey<Level> dimension,
            final long gameTime,
            final int maxPerTick
    ) 
    {
        final TickCounter counter = counters.computeIfAbsent(dimension, ignored -> new TickCounter());
        synchronized (counter) 
        {
            if (counter.gameTime != gameTime) 
            {
                counter.gameTime = gameTime;
                counter.count = 0;
            }

            counter.count++;
            return counter.count <= maxPerTick;
        }
    }

    // Logs at most once every 100 game ticks per dimension.
    private static void logAtMostEvery100Ticks(
            final Map<ResourceKey<Level>, Long> lastLogTimes,
            final Level level,
            final String message,
            final Object firstValue,
            final Object secondValue
    ) 
    {
        final ResourceKey<Level> dimension = level.m_46472_();
        final long gameTime = level.m_46467_();

        // With no entry it logs at once; a log at 1000 suppresses calls through 1099, and 1100 may
        // log again.
        final Long lastLog = lastLogTimes.get(dimension);
        if (lastLog != null && gameTime - lastLog < 100L) 
        {
            return;
        }

        lastLogTimes.put(dimension, gameTime);

        if (secondValue == null) 
        {
            LOGGER.warn(message, dimension.m_135782_(), firstValue);
        } else 
        {
            LOGGER.warn(message, dimension.m_135782_(), firstValue, secondValue);
        }
    }

    private static final class TickCounter 
    {
        private long gameTime = Long.MIN_VALUE;
        private int count = 0;
    }
}

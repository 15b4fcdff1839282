/*
 * Refuses a player whose recorded tick lies within the cooldown; otherwise it queues one new
 * creature through the deferred manager.
 */
package com.lycanitesmobs.core.entity.spawner.trigger;

import java.util.HashMap;
import java.util.Map;

import com.lycanitesmobs.core.entity.base.BaseCreatureEntity;
import com.lycanitesmobs.core.manager.DeferredLevelActionManager;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Lycanites Mobs' SpawnTrigger: refuses while the player is within the cooldown of
 * the tick recorded for them, else queues one creature.
 */
public class SpawnTrigger {
    public static final EntityType CREATURE = new EntityType("lycanitesmobs:creature");

    protected int cooldown;
    protected Map<Player, Long> playerUsedTicks = new HashMap<>();
    public int fired;
    public int refused;

    public SpawnTrigger(int cooldown) {
        this.cooldown = cooldown;
    }

    public boolean trigger(Level world, Player player, BlockPos triggerPos, int level, int chain) {
        Long usedTick = playerUsedTicks.get(player);
        if (usedTick != null && player.f_19797_ - usedTick < cooldown) {
            refused++;
            return false;
        }
        DeferredLevelActionManager.spawnEntity(world, triggerPos, "spawnTrigger", new BaseCreatureEntity(CREATURE, world), null);
        fired++;
        return true;
    }
}

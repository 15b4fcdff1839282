package com.lycanitesmobs.core.entity.base;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Lycanites Mobs' BaseCreatureEntity: boss state, level name and boss bar name, the
 * target check and the melee attack.
 */
public class BaseCreatureEntity extends Mob {
    public boolean boss;
    public boolean bossAlways;
    public int battlePhase;
    public Component levelName = Component.literal("");
    public int meleeAttacks;

    public BaseCreatureEntity(EntityType type, Level level) {
        super(type, level);
    }

    public boolean isBoss() {
        return boss;
    }

    public boolean isBossAlways() {
        return bossAlways;
    }

    public int getBattlePhase() {
        return battlePhase;
    }

    public Component getLevelName() {
        return levelName;
    }

    /** The creature's own boss bar name: its type. */
    public MutableComponent getBossHealthName() {
        return Component.literal(m_6095_().toString());
    }

    /** canAttack(LivingEntity): any living target. */
    public boolean m_6779_(LivingEntity target) {
        return target != null;
    }

    public boolean attackMelee(Entity target, double damageScale) {
        meleeAttacks++;
        return true;
    }
}

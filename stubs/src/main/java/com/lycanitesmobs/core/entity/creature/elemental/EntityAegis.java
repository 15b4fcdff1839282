/*
 * Declares nothing beyond its BaseCreatureEntity constructor.
 */
package com.lycanitesmobs.core.entity.creature.elemental;

import com.lycanitesmobs.core.entity.base.BaseCreatureEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** Stand-in for Lycanites Mobs' Aegis creature. */
public class EntityAegis extends BaseCreatureEntity {
    public EntityAegis(EntityType type, Level level) {
        super(type, level);
    }
}

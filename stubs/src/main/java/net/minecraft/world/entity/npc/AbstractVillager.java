package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's AbstractVillager. */
public abstract class AbstractVillager extends Mob {
    /**
     * Takes a raw EntityType; Minecraft's takes EntityType<? extends AbstractVillager>.
     */
    protected AbstractVillager(EntityType type, Level level) {
        super(type, level);
    }
}

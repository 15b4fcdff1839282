package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's Villager. */
public class Villager extends AbstractVillager {
    /**
     * Takes a raw EntityType; Minecraft's takes EntityType<? extends Villager>.
     */
    public Villager(EntityType type, Level level) {
        super(type, level);
    }
}

package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's Entity: its level, type, tick count, custom name and Forge's persistent
 * data, under the names they have at run time.
 */
public class Entity {
    /** tickCount */
    public int f_19797_;

    private final EntityType type;
    private final Level level;
    private final CompoundTag persistentData = new CompoundTag();
    private Component customName;

    public Entity(EntityType type, Level level) {
        this.type = type;
        this.level = level;
    }

    /** level() */
    public Level m_9236_() {
        return level;
    }

    /** getType() */
    public EntityType m_6095_() {
        return type;
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    /** hasCustomName() */
    public boolean m_8077_() {
        return customName != null;
    }

    /** getCustomName() */
    public Component m_7770_() {
        return customName;
    }

    public void setCustomName(Component customName) {
        this.customName = customName;
    }
}

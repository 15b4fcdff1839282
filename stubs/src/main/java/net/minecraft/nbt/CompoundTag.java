package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Minecraft's CompoundTag, for boolean entries. */
public class CompoundTag {
    private final Map<String, Boolean> values = new HashMap<>();

    /** putBoolean(String, boolean) */
    public void m_128379_(String key, boolean value) {
        values.put(key, value);
    }

    /** getBoolean(String): false when absent */
    public boolean m_128471_(String key) {
        return values.getOrDefault(key, false);
    }
}

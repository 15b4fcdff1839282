package net.minecraft.resources;

/** Stand-in for Minecraft's ResourceKey: equal for equal locations, as interned keys are. */
public record ResourceKey<T>(ResourceLocation location) {
    /** location() */
    public ResourceLocation m_135782_() {
        return location;
    }
}

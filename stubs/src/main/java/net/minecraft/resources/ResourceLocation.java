package net.minecraft.resources;

/** Stand-in for Minecraft's ResourceLocation: a "namespace:path" id. */
public record ResourceLocation(String id) {
    @Override
    public String toString() {
        return id;
    }
}

package net.minecraft.world.entity;

/** Stand-in for Minecraft's EntityType: an entity type known by its id. */
public class EntityType {
    private final String id;

    public EntityType(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}

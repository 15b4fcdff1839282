package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * Stand-in for Minecraft's Level: its dimension, side and game time, its players, and the entities
 * added to it.
 */
public class Level {
    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final List<Player> players = new ArrayList<>();
    private final List<Entity> entities = new ArrayList<>();
    private long gameTime;

    public Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    /** isClientSide() */
    public boolean m_5776_() {
        return clientSide;
    }

    /** dimension() */
    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    /** getGameTime() */
    public long m_46467_() {
        return gameTime;
    }

    public List<Player> players() {
        return players;
    }

    public List<Entity> entities() {
        return entities;
    }

    /** addFreshEntity(Entity) */
    public boolean m_7967_(Entity entity) {
        return entities.add(entity);
    }

    /** One game tick: the game time advances and so does each player's tick count. */
    public void tick() {
        gameTime++;
        // Only players' tick counts advance here; Minecraft advances each ticked entity's.
        players.forEach(player -> player.f_19797_++);
    }
}

/*
 * Helper for the tests that makes levels, players and zombies and starts the mod. Each start call
 * writes a new temp config directory and keeps the file's path in the static configFile, so later
 * steps of the same test can read or edit it. Levels take their dimension ids from one shared
 * counter.
 */
package com.valvoza.lycanitesalphafixpatch;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.ModLoadingContext;

/** Starts the mod as the host does, with a config file holding the given entries. */
final class TestGame {
    static final EntityType ZOMBIE = new EntityType("minecraft:zombie");
    /**
     * Each incrementAndGet yields the next number, so the ids test:level1, test:level2 and so on
     * never repeat within a run.
     */
    private static final AtomicInteger DIMENSIONS = new AtomicInteger();

    static Path configFile;

    private TestGame() {
    }

    static ModLoadingContext start(String... entries) throws Exception {
        Path configDir = Files.createTempDirectory("config");
        configFile = configDir.resolve("lycanitesalphafixpatch-common.toml");
        // Each entry becomes one line under the section header. With no entries the section is
        // empty and every setting keeps its default.
        Files.writeString(configFile, "[serverSpawnSafety]\n" + String.join("\n", entries) + "\n");
        return ModLoadingContext.loadMod(LycanitesAlphaFixPatch.MOD_ID, LycanitesAlphaFixPatch.class, configDir);
    }

    /** A level of its own dimension, so no budget is shared with another test. */
    static Level level(boolean clientSide) {
        return new Level(new ResourceKey<>(new ResourceLocation("test:level" + DIMENSIONS.incrementAndGet())), clientSide);
    }

    static Level levelWithPlayer() {
        Level level = level(false);
        // One server-side player, so spawn triggers have someone to fire for.
        level.players().add(new Player(new EntityType("minecraft:player"), level));
        return level;
    }

    static Mob zombie(Level level) {
        return new Mob(ZOMBIE, level);
    }
}

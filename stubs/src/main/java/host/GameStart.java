/*
 * Loads the mod from its jar as the host, then drives a storm of zombie spawns through the spawner
 * classes for a few ticks. Each tick it prints how many structure scans, trigger calls and
 * deferred actions ran or were held back. It finishes by printing the boss bar name, the Aegis's
 * answers for a villager and a zombie, and a client cache lookup.
 */
package host;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.lycanitesmobs.core.capabilities.entity.ExtendedEntity;
import com.lycanitesmobs.core.entity.base.BaseCreatureEntity;
import com.lycanitesmobs.core.entity.creature.elemental.EntityAegis;
import com.lycanitesmobs.core.entity.spawner.StructureSpawnInjector;
import com.lycanitesmobs.core.entity.spawner.trigger.EntitySpawnedSpawnTrigger;
import com.lycanitesmobs.core.manager.DeferredLevelActionManager;
import com.lycanitesmobs.core.spawner.SpawnerEventListener;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.fml.ModLoadingContext;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.Mixins;

/**
 * Host code, no stand-in: starts the mod jar on the class path as Forge 1.20.1 would (its mixin
 * configs, its @Mod class, its COMMON config), then runs a spawn storm through the patched
 * Lycanites stand-ins. Arguments: game dir (run), ticks (5), spawns a tick (40).
 */
public final class GameStart {
    private static final String MOD_ANNOTATION = "Lnet/minecraftforge/fml/common/Mod;";

    private GameStart() {
    }

    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of(args.length > 0 ? args[0] : "run");
        int ticks = args.length > 1 ? Integer.parseInt(args[1]) : 5;
        int spawnsPerTick = args.length > 2 ? Integer.parseInt(args[2]) : 40;

        URL modsToml = ClassLoader.getSystemResource("META-INF/mods.toml");
        try (JarFile modJar = ((JarURLConnection) modsToml.openConnection()).getJarFile()) {
            String mixinConfigs = modJar.getManifest().getMainAttributes().getValue("MixinConfigs");
            if (mixinConfigs != null) {
                Mixins.addConfigurations(mixinConfigs.split(","));
            }
            String modId;
            try (Reader reader = new InputStreamReader(modsToml.openStream(), StandardCharsets.UTF_8)) {
                List<Config> mods = TomlFormat.instance().createParser().parse(reader).get("mods");
                // Only the first [[mods]] entry is read, whereas Forge loads every mod a mods.toml
                // lists.
                modId = mods.get(0).get("modId");
            }
            ModLoadingContext.loadMod(modId, findModClass(modJar, modId), gameDir.resolve("config"));
        }

        Level level = new Level(new ResourceKey<>(new ResourceLocation("minecraft:overworld")), false);
        level.players().add(new Player(new EntityType("minecraft:player"), level));
        EntityType zombie = new EntityType("minecraft:zombie");
        StructureSpawnInjector structureSpawnInjector = new StructureSpawnInjector();
        SpawnerEventListener spawnerEventListener = new SpawnerEventListener();
        EntitySpawnedSpawnTrigger trigger = new EntitySpawnedSpawnTrigger(3);
        spawnerEventListener.entitySpawnedTriggers.add(trigger);

        for (int tick = 1; tick <= ticks; tick++) {
            int scans = structureSpawnInjector.structureScans;
            int reached = trigger.entitiesReached;
            int fired = trigger.fired;
            int refused = trigger.refused;
            int actionsRun = DeferredLevelActionManager.actionsRun;
            int listenerEvents = 0;
            for (int i = 0; i < spawnsPerTick; i++) {
                Mob mob = new Mob(zombie, level);
                MobSpawnEvent.PositionCheck positionCheck = new MobSpawnEvent.PositionCheck(mob, MobSpawnType.NATURAL);
                structureSpawnInjector.onMobSpawnPositionCheck(positionCheck);
                spawnerEventListener.onEntitySpawn(positionCheck);
                spawnerEventListener.onEntitySpawn(new MobSpawnEvent.FinalizeSpawn(mob));
                listenerEvents += 2;
            }
            int added = level.entities().size();
            DeferredLevelActionManager.onLevelTick();
            for (Entity creature : level.entities().subList(added, level.entities().size())) {
                spawnerEventListener.onEntitySpawn(new MobSpawnEvent.FinalizeSpawn((Mob) creature));
                listenerEvents++;
            }
            scans = structureSpawnInjector.structureScans - scans;
            reached = trigger.entitiesReached - reached;
            System.out.printf("tick %d: structure scans %d run, %d skipped; entitySpawned triggers %d reached, %d held back;"
                            + " spawner triggers %d fired, %d refused on cooldown; deferred actions %d run, %d queued%n",
                    tick, scans, spawnsPerTick - scans, reached, listenerEvents - reached,
                    trigger.fired - fired, trigger.refused - refused,
                    DeferredLevelActionManager.actionsRun - actionsRun, DeferredLevelActionManager.queued());
            level.tick();
            if (tick < ticks) {
                Thread.sleep(1000);
            }
        }

        BaseCreatureEntity boss = new BaseCreatureEntity(new EntityType("lycanitesmobs:boss"), level);
        boss.boss = true;
        boss.bossAlways = true;
        boss.battlePhase = 1;
        boss.levelName = Component.literal("Level 10");
        boss.setCustomName(Component.literal("Grim"));
        System.out.println("boss bar name: " + boss.getBossHealthName().getString());

        EntityAegis aegis = new EntityAegis(new EntityType("lycanitesmobs:aegis"), level);
        Villager villager = new Villager(new EntityType("minecraft:villager"), level);
        Mob zombieTarget = new Mob(zombie, level);
        System.out.printf("aegis vs villager: target %b, melee %b; aegis vs zombie: target %b, melee %b%n",
                aegis.m_6779_(villager), aegis.attackMelee(villager, 1), aegis.m_6779_(zombieTarget), aegis.attackMelee(zombieTarget, 1));

        Level clientLevel = new Level(level.m_46472_(), true);
        Mob clientMob = new Mob(zombie, clientLevel);
        ExtendedEntity.cacheNullForClient(clientMob);
        System.out.println("client ExtendedEntity lookup with a cached null: "
                + (ExtendedEntity.getForEntity(clientMob) == null ? "null" : "a fresh ExtendedEntity"));
        System.exit(0);
    }

    /** Finds the class annotated @Mod with the mod id by reading the jar's classes, not loading them. */
    private static Class<?> findModClass(JarFile modJar, String modId) throws Exception {
        for (JarEntry entry : modJar.stream().toList()) {
            if (!entry.getName().endsWith(".class")) {
                continue;
            }
            ClassNode node = new ClassNode();
            new ClassReader(modJar.getInputStream(entry)).accept(node, ClassReader.SKIP_CODE);
            for (AnnotationNode annotation : node.visibleAnnotations == null ? List.<AnnotationNode>of() : node.visibleAnnotations) {
                if (MOD_ANNOTATION.equals(annotation.desc) && modId.equals(annotation.values.get(1))) {
                    return Class.forName(node.name.replace('/', '.'));
                }
            }
        }
        throw new ClassNotFoundException("No @Mod(\"" + modId + "\") class in " + modJar.getName());
    }
}

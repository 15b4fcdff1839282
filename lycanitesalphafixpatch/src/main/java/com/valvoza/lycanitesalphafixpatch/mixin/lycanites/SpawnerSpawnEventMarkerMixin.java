/*
 * Redirects three calls inside the Lycanites Spawner, two in doSpawn and one in spawnEntity, so
 * each runs with its entity pushed on the reentry guard. Forge listeners that fire during the call
 * see the entity as marked, and the listener mixin then cancels its own reentry. Arguments and
 * results pass through unchanged. The finally blocks pop even when the call throws, which keeps
 * the per-thread stack balanced.
 */
package com.valvoza.lycanitesalphafixpatch.mixin.lycanites;

import com.valvoza.lycanitesalphafixpatch.LycanitesSpawnEventReentryGuard;

import net.minecraft.entity.Entity;
import net.minecraft.entity.MobEntity;
import net.minecraft.entity.SpawnReason;
import net.minecraft.world.IWorld;
import net.minecraft.world.World;
import net.minecraft.world.spawner.AbstractSpawner;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.eventbus.api.Event;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Pseudo
@Mixin(
    targets = "com.lycanitesmobs.core.spawner.Spawner",
    remap = false
)
public abstract class SpawnerSpawnEventMarkerMixin {

    /**
     * Marks the entity during the can-spawn check.
     */
    @Redirect(
        method = "doSpawn(Lnet/minecraft/world/World;Lnet/minecraft/entity/player/PlayerEntity;Lcom/lycanitesmobs/core/spawner/trigger/SpawnTrigger;Lnet/minecraft/util/math/BlockPos;II)Z",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraftforge/event/ForgeEventFactory;canEntitySpawn(Lnet/minecraft/entity/MobEntity;Lnet/minecraft/world/IWorld;DDDLnet/minecraft/world/spawner/AbstractSpawner;Lnet/minecraft/entity/SpawnReason;)Lnet/minecraftforge/eventbus/api/Event$Result;"
        ),
        remap = false
    )
    private Event.Result lycanitesAlphaFixPatch$markCanSpawnEvent(
        MobEntity entity,
        IWorld world,
        double x,
        double y,
        double z,
        AbstractSpawner spawner,
        SpawnReason spawnReason
    ) {
        // push returns false when the option is off or the entity is null, and that result decides
        // whether to pop.
        boolean marked = LycanitesSpawnEventReentryGuard.push(entity);
        try {
            return ForgeEventFactory.canEntitySpawn(entity, world, x, y, z, spawner, spawnReason);
        }
        finally {
            // Popping after a failed push would log a mismatch warning and could remove an entry
            // pushed by an outer call.
            if (marked) {
                LycanitesSpawnEventReentryGuard.pop(entity);
            }
        }
    }

    /**
     * The injection point remaps its target, which is a vanilla World method, while the Lycanites
     * method names stay as written.
     */
    @Redirect(
        method = "spawnEntity(Lnet/minecraft/world/World;Lcom/lycanitesmobs/ExtendedWorld;Lnet/minecraft/entity/LivingEntity;ILcom/lycanitesmobs/core/spawner/MobSpawn;Lnet/minecraft/entity/player/PlayerEntity;I)V",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/world/World;addFreshEntity(Lnet/minecraft/entity/Entity;)Z",
            remap = true
        ),
        remap = false
    )
    private boolean lycanitesAlphaFixPatch$markAddedEntity(World world, Entity entity) {
        boolean marked = LycanitesSpawnEventReentryGuard.push(entity);
        try {
            // Forwards the same entity to the world and returns its boolean unchanged.
            return world.func_217376_c(entity);
        }
        finally {
            if (marked) {
                LycanitesSpawnEventReentryGuard.pop(entity);
            }
        }
    }

    /**
     * Same pattern for the special-spawn event, which takes float coordinates instead of double.
     */
    @Redirect(
        method = "doSpawn(Lnet/minecraft/world/World;Lnet/minecraft/entity/player/PlayerEntity;Lcom/lycanitesmobs/core/spawner/trigger/SpawnTrigger;Lnet/minecraft/util/math/BlockPos;II)Z",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraftforge/event/ForgeEventFactory;doSpecialSpawn(Lnet/minecraft/entity/MobEntity;Lnet/minecraft/world/World;FFFLnet/minecraft/world/spawner/AbstractSpawner;Lnet/minecraft/entity/SpawnReason;)Z"
        ),
        remap = false
    )
    private boolean lycanitesAlphaFixPatch$markSpecialSpawnEvent(
        MobEntity entity,
        World world,
        float x,
        float y,
        float z,
        AbstractSpawner spawner,
        SpawnReason spawnReason
    ) {
        boolean marked = LycanitesSpawnEventReentryGuard.push(entity);
        try {
            return ForgeEventFactory.doSpecialSpawn(entity, world, x, y, z, spawner, spawnReason);
        }
        finally {
            if (marked) {
                LycanitesSpawnEventReentryGuard.pop(entity);
            }
        }
    }
}

package com.valvoza.lycanitesalphafixpatch.mixin.lycanites;

import com.valvoza.lycanitesalphafixpatch.LycanitesSpawnEventReentryGuard;

import net.minecraft.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingSpawnEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Pseudo because the target class belongs to another mod and may be absent.
 */
@Pseudo
@Mixin(
    targets = "com.lycanitesmobs.core.spawner.SpawnerEventListener",
    remap = false
)
public abstract class SpawnerEventListenerReentryMixin {

    // Skip spawn events for entities that a Lycanites spawner is currently firing events for.
    @Inject(
        method = "onEntitySpawn",
        at = @At("HEAD"),
        cancellable = true,
        remap = false
    )
    private void lycanitesAlphaFixPatch$suppressMarkedEntitySpawnedReentry(LivingSpawnEvent event, CallbackInfo ci) {
        // Cancels at HEAD for marked entities, so the listener body never runs while the spawner
        // itself is firing that entity's events.
        LivingEntity entity = event.getEntityLiving();
        if (LycanitesSpawnEventReentryGuard.isMarked(entity)) {
            ci.cancel();
        }
    }
}

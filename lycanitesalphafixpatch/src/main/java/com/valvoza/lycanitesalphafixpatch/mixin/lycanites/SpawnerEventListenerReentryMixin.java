/*
 * Injects at the head of the Lycanites spawn listener's onEntitySpawn and cancels it for spawn
 * events the safety check rejects, or for entities the spawner marker has pushed on this thread's
 * guard. @Pseudo lets the mixin load against a class not present at compile time.
 */
package com.valvoza.lycanitesalphafixpatch.mixin.lycanites;

import com.valvoza.lycanitesalphafixpatch.LycanitesSpawnEventReentryGuard;
import com.valvoza.lycanitesalphafixpatch.LycanitesSpawnSafety;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.MobSpawnEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(
    targets = "com.lycanitesmobs.core.spawner.SpawnerEventListener",
    remap = false
)
public abstract class SpawnerEventListenerReentryMixin {

    // Skip spawn events that must not drive entitySpawned triggers, and those for entities that a
    // Lycanites spawner is currently firing events for.
    @Inject(
        method = "onEntitySpawn",
        at = @At("HEAD"),
        cancellable = true,
        remap = false
    )
    private void lycanitesAlphaFixPatch$suppressMarkedEntitySpawnedReentry(MobSpawnEvent event, CallbackInfo ci) {
        // The safety check runs first, so rejected events are cancelled even when the guard option
        // is off.
        if (LycanitesSpawnSafety.shouldCancelLycanitesMobSpawnEvent(event)) {
            ci.cancel();
            return;
        }

        LivingEntity entity = event.getEntity();
        // This is true only while the same thread is inside one of the marked spawner calls.
        if (LycanitesSpawnEventReentryGuard.isMarked(entity)) {
            ci.cancel();
        }
    }
}

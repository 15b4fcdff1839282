/*
 * Lets LycanitesSpawnSafety veto the target trigger's onEntitySpawned: when
 * shouldAllowEntitySpawnedTrigger returns false for the spawned entity, the call is cancelled
 * before its body runs.
 */
package com.valvoza.lycanitesalphafixpatch.mixin.lycanites;

import com.valvoza.lycanitesalphafixpatch.LycanitesSpawnSafety;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.lycanitesmobs.core.entity.spawner.trigger.EntitySpawnedSpawnTrigger", remap = false)
public abstract class EntitySpawnedSpawnTriggerGuardMixin {
    @Inject(method = "onEntitySpawned", at = @At("HEAD"), cancellable = true, remap = false)
    private void lycanitesAlphaFixPatch$guardEntitySpawnedTrigger(LivingEntity spawnedEntity, CallbackInfo ci) {
        // Cancelling a void method at HEAD simply skips it, so none of the trigger's own code runs
        // for a vetoed entity.
        if (!LycanitesSpawnSafety.shouldAllowEntitySpawnedTrigger(spawnedEntity))
            ci.cancel();
    }
}

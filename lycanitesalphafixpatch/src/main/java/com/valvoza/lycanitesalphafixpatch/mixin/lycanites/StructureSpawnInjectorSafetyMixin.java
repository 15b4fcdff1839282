/*
 * Puts LycanitesSpawnSafety.shouldAllowStructurePositionCheck in front of the target's
 * onMobSpawnPositionCheck handler; a false answer cancels the handler for that event before its
 * body runs.
 */
package com.valvoza.lycanitesalphafixpatch.mixin.lycanites;

import com.valvoza.lycanitesalphafixpatch.LycanitesSpawnSafety;

import net.minecraftforge.event.entity.living.MobSpawnEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.lycanitesmobs.core.entity.spawner.StructureSpawnInjector", remap = false)
public abstract class StructureSpawnInjectorSafetyMixin {
    @Inject(method = "onMobSpawnPositionCheck", at = @At("HEAD"), cancellable = true, remap = false)
    private void lycanitesAlphaFixPatch$throttleStructurePositionCheck(MobSpawnEvent.PositionCheck event, CallbackInfo ci) {
        // ci.cancel skips only this handler method; this hook does not cancel or change the event
        // object itself.
        if (!LycanitesSpawnSafety.shouldAllowStructurePositionCheck(event))
            ci.cancel();
    }
}

/*
 * Hooks two points of the target deferred-action manager. Every call to its five-argument
 * spawnEntity first hands the entity to LycanitesSpawnSafety.markLycanitesDeferredSpawn. The int
 * literal 64 in onLevelTick is swapped for what getMaxDeferredActionsPerTick returns. @Pseudo lets
 * the game load when the target class is absent.
 */
package com.valvoza.lycanitesalphafixpatch.mixin.lycanites;

import com.valvoza.lycanitesalphafixpatch.LycanitesSpawnSafety;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.lycanitesmobs.core.manager.DeferredLevelActionManager", remap = false)
public abstract class DeferredLevelActionManagerSafetyMixin {
    /**
     * Injected at HEAD without cancellable, so marking happens before the spawn and can never stop
     * it or change its boolean result.
     */
    @Inject(
            method = "spawnEntity(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;Ljava/lang/String;Lnet/minecraft/world/entity/Entity;Ljava/lang/Runnable;)Z",
            at = @At("HEAD"),
            remap = false
    )
    private static void lycanitesAlphaFixPatch$markDeferredSpawnerEntity(
            Level level,
            BlockPos pos,
            String key,
            Entity entity,
            Runnable afterSpawn,
            CallbackInfoReturnable<Boolean> cir
    ) {
        LycanitesSpawnSafety.markLycanitesDeferredSpawn(entity);
    }

    /**
     * Matches every int literal 64 inside onLevelTick, so any other use of 64 in that method would
     * be rewritten by the helper too.
     */
    @ModifyConstant(
            method = "onLevelTick",
            constant = @Constant(intValue = 64),
            remap = false
    )
    private static int lycanitesAlphaFixPatch$reduceDeferredActionsPerTick(int originalValue) {
        return LycanitesSpawnSafety.getMaxDeferredActionsPerTick(originalValue);
    }
}

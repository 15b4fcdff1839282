/*
 * After every return from the target's trigger method, hands the player, the shared
 * playerUsedTicks map, the cooldown field and whether the call returned true to
 * LycanitesSpawnSafety.recordSuccessfulSpawnerTriggerCooldown.
 */
package com.valvoza.lycanitesalphafixpatch.mixin.lycanites;

import com.valvoza.lycanitesalphafixpatch.LycanitesSpawnSafety;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.lycanitesmobs.core.entity.spawner.trigger.SpawnTrigger", remap = false)
public abstract class SpawnTriggerCooldownMixin {
    @Shadow(remap = false)
    protected int cooldown;

    @Shadow(remap = false)
    protected Map<Player, Long> playerUsedTicks;

    /**
     * A RETURN injection fires at each return point of trigger, so the hook sees the outcome of
     * every path through it.
     */
    @Inject(method = "trigger", at = @At("RETURN"), remap = false)
    private void lycanitesAlphaFixPatch$recordSuccessfulCooldown(Level world, Player player, BlockPos triggerPos, int level, int chain, CallbackInfoReturnable<Boolean> cir) {
        // Boolean.TRUE.equals turns a null return value into false instead of throwing while
        // unboxing.
        LycanitesSpawnSafety.recordSuccessfulSpawnerTriggerCooldown(player, playerUsedTicks, cooldown, Boolean.TRUE.equals(cir.getReturnValue()));
    }
}

/*
 * Patches Lycanites' base creature so that only the Aegis creature leaves villagers alone. Both
 * injections run at the head of their methods and share one check on the attacker's class and the
 * target's type. When the check matches, they set a false return value, which cancels the rest of
 * the original method. @Pseudo lets the mixin be declared against a class that is absent at
 * compile time.
 */
package com.valvoza.lycanitesalphafixpatch.mixin.lycanites;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.npc.Villager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(
        targets = "com.lycanitesmobs.core.entity.base.BaseCreatureEntity",
        remap = false
)
public abstract class BaseCreatureEntityAegisVillagerGuardMixin {
    /**
     * This is compared to the exact runtime class name, so a subclass of the Aegis does not match.
     */
    private static final String AEGIS_CLASS_NAME =
            "com.lycanitesmobs.core.entity.creature.elemental.EntityAegis";

    // Stops an Aegis from choosing a villager as an attack target.
    @Inject(
            method = "m_6779_(Lnet/minecraft/world/entity/LivingEntity;)Z",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private void lycanitesAlphaFixPatch$preventAegisTargetingVillagers(
            LivingEntity targetEntity, CallbackInfoReturnable<Boolean> cir) {
        if (this.lycanitesAlphaFixPatch$isAegisGuardingVillager(targetEntity)) {
            // Setting a return value on a cancellable callback skips the original method body.
            cir.setReturnValue(false);
        }
    }

    // Cancels any melee hit an Aegis would land on a villager.
    @Inject(
            method = "attackMelee",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private void lycanitesAlphaFixPatch$preventAegisMeleeVillagers(
            Entity target, double damageScale, CallbackInfoReturnable<Boolean> cir) {
        if (this.lycanitesAlphaFixPatch$isAegisGuardingVillager(target)) {
            cir.setReturnValue(false);
        }
    }

    // The Aegis is matched by class name so no compile-time dependency on it is needed.
    private boolean lycanitesAlphaFixPatch$isAegisGuardingVillager(Entity target) {
        // A null target fails both instanceof checks, so it is never blocked.
        return AEGIS_CLASS_NAME.equals(this.getClass().getName())
                && (target instanceof Villager || target instanceof AbstractVillager);
    }
}

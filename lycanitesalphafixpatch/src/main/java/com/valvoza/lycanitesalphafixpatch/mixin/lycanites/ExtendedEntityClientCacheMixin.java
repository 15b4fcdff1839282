/*
 * Before each getForEntity lookup, removes the entity's key from the static clientExtendedEntities
 * map when that key maps to null, but only if m_5776_ on the entity's level is true. A null
 * entity, null map or null level leaves the map as it is.
 */
package com.valvoza.lycanitesalphafixpatch.mixin.lycanites;

import java.util.Map;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.lycanitesmobs.core.capabilities.entity.ExtendedEntity", remap = false)
public abstract class ExtendedEntityClientCacheMixin {
    /**
     * Shadowed as Map<Object, Object>, so the mixin needs no import of the target's value type; it
     * reads and edits the target's own static map.
     */
    @Shadow(remap = false)
    private static Map<Object, Object> clientExtendedEntities;

    @Inject(method = "getForEntity", at = @At("HEAD"), remap = false)
    private static void lycanitesAlphaFixPatch$removeNullClientCacheEntry(LivingEntity entity, CallbackInfoReturnable<Object> cir) {
        if (entity == null || clientExtendedEntities == null)
            return;

        Level level = entity.m_9236_();
        if (level == null || !level.m_5776_())
            return;

        // Drop a cached null so the lookup creates a fresh entry
        Object extendedEntity = clientExtendedEntities.get(entity);
        // get alone cannot tell a missing key from a null value, so containsKey confirms the key
        // exists; a key holding a real value is kept.
        if (extendedEntity == null && clientExtendedEntities.containsKey(entity))
            clientExtendedEntities.remove(entity);
    }
}

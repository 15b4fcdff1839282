/*
 * Before each getForPlayer lookup, removes the player's key from the static clientExtendedPlayers
 * map when that key maps to null, but only if m_5776_ on the player's level is true. A null
 * player, null map or null level leaves the map as it is.
 */
package com.valvoza.lycanitesalphafixpatch.mixin.lycanites;

import java.util.Map;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.lycanitesmobs.core.capabilities.entity.ExtendedPlayer", remap = false)
public abstract class ExtendedPlayerClientCacheMixin {
    /**
     * Shadowed as Map<Object, Object>, so the mixin needs no import of the target's value type; it
     * reads and edits the target's own static map.
     */
    @Shadow(remap = false)
    private static Map<Object, Object> clientExtendedPlayers;

    @Inject(method = "getForPlayer", at = @At("HEAD"), remap = false)
    private static void lycanitesAlphaFixPatch$removeNullClientCacheEntry(Player player, CallbackInfoReturnable<Object> cir) {
        if (player == null || clientExtendedPlayers == null)
            return;

        Level level = player.m_9236_();
        if (level == null || !level.m_5776_())
            return;

        // Drop a cached null so the lookup creates a fresh entry
        Object extendedPlayer = clientExtendedPlayers.get(player);
        // get alone cannot tell a missing key from a null value, so containsKey confirms the key
        // exists; a key holding a real value is kept.
        if (extendedPlayer == null && clientExtendedPlayers.containsKey(player))
            clientExtendedPlayers.remove(player);
    }
}

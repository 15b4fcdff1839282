package com.lycanitesmobs.core.capabilities.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.player.Player;

/**
 * Stand-in for Lycanites Mobs' ExtendedPlayer: on the client a lookup returns whatever is cached,
 * null included.
 */
public class ExtendedPlayer {
    private static Map<Object, Object> clientExtendedPlayers = new HashMap<>();

    public static ExtendedPlayer getForPlayer(Player player) {
        if (player.m_9236_().m_5776_() && clientExtendedPlayers.containsKey(player)) {
            return (ExtendedPlayer) clientExtendedPlayers.get(player);
        }
        ExtendedPlayer extendedPlayer = new ExtendedPlayer();
        if (player.m_9236_().m_5776_()) {
            clientExtendedPlayers.put(player, extendedPlayer);
        }
        return extendedPlayer;
    }

    /** What a failed client lookup leaves behind. */
    public static void cacheNullForClient(Player player) {
        clientExtendedPlayers.put(player, null);
    }
}

package com.lycanitesmobs.core.capabilities.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

/**
 * Stand-in for Lycanites Mobs' ExtendedEntity: on the client a lookup returns whatever is cached,
 * null included.
 */
public class ExtendedEntity {
    private static Map<Object, Object> clientExtendedEntities = new HashMap<>();

    public static ExtendedEntity getForEntity(LivingEntity entity) {
        if (entity.m_9236_().m_5776_() && clientExtendedEntities.containsKey(entity)) {
            return (ExtendedEntity) clientExtendedEntities.get(entity);
        }
        ExtendedEntity extendedEntity = new ExtendedEntity();
        if (entity.m_9236_().m_5776_()) {
            clientExtendedEntities.put(entity, extendedEntity);
        }
        return extendedEntity;
    }

    /** What a failed client lookup leaves behind. */
    public static void cacheNullForClient(LivingEntity entity) {
        clientExtendedEntities.put(entity, null);
    }
}

// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.LivingEntity.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;

public class LivingEntity extends Entity {
    public LivingEntity(EntityType<?> type, ServerLevel level, UUID uuid) {
        super(type, level, uuid);
    }
}

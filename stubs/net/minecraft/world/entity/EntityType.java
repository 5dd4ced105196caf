// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.EntityType: an entity kind's id and
// category.
package net.minecraft.world.entity;

import net.minecraft.resources.ResourceLocation;

public class EntityType<T extends Entity> {
    private final ResourceLocation id;
    private final MobCategory category;

    public EntityType(ResourceLocation id, MobCategory category) {
        this.id = id;
        this.category = category;
    }

    /** getCategory */
    public MobCategory m_20674_() {
        return category;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}

// Stand-in for Forge 1.20.1's net.minecraftforge.registries.ForgeRegistries: ENTITY_TYPES holds a
// few of the game's entity types with their real category and default max health.
package net.minecraftforge.registries;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;

public final class ForgeRegistries {
    /**
     * Holds only the four types below, and getValue gives null for any other key, where Forge's
     * entity-type registry returns its default entry, the pig.
     */
    private static final Map<ResourceLocation, EntityType<?>> ENTITY_TYPE_MAP = new HashMap<>();

    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = new IForgeRegistry<>() {
        @Override
        public boolean containsKey(ResourceLocation key) {
            return ENTITY_TYPE_MAP.containsKey(key);
        }

        @Override
        public EntityType<?> getValue(ResourceLocation key) {
            return ENTITY_TYPE_MAP.get(key);
        }
    };

    static {
        entity("wither", MobCategory.MONSTER, 300);
        entity("warden", MobCategory.MONSTER, 500);
        entity("zombie", MobCategory.MONSTER, 20);
        entity("iron_golem", MobCategory.MISC, 100);
    }

    private ForgeRegistries() {
    }

    private static void entity(String name, MobCategory category, double maxHealth) {
        ResourceLocation id = new ResourceLocation("minecraft", name);
        EntityType<?> type = new EntityType<>(id, category);
        ENTITY_TYPE_MAP.put(id, type);
        DefaultAttributes.put(type, maxHealth);
    }
}

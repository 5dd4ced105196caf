// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.Blocks: the blocks the mod names,
// and any other block id met in a template palette or noise settings, made on first use.
package net.minecraft.world.level.block;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public final class Blocks {
    private static final Map<ResourceLocation, Block> BY_ID = new ConcurrentHashMap<>();
    private static final Set<String> AIR = Set.of("minecraft:air", "minecraft:cave_air", "minecraft:void_air");
    private static final Set<String> FLUIDS = Set.of("minecraft:water", "minecraft:lava");

    /** AIR */
    public static final Block f_50016_ = byId("minecraft:air");
    /** BEDROCK */
    public static final Block f_50752_ = byId("minecraft:bedrock");
    /** LAVA */
    public static final Block f_49991_ = byId("minecraft:lava");

    private Blocks() {
    }

    /** Stand-in helper: the block with this id ("minecraft:" when no namespace is given). */
    public static Block byId(String id) {
        ResourceLocation location = new ResourceLocation(id);
        return BY_ID.computeIfAbsent(location, l -> new Block(l, AIR.contains(l.toString()), FLUIDS.contains(l.toString())));
    }
}

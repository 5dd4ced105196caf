// Stand-in for Minecraft 1.20.1's net.minecraft.core.registries.Registries: the registry keys the
// mod names.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.structure.Structure;

public final class Registries {
    /** DIMENSION */
    public static final ResourceKey<Registry<Level>> f_256858_ = ResourceKey.m_135788_(new ResourceLocation("dimension"));
    /** DIMENSION_TYPE */
    public static final ResourceKey<Registry<DimensionType>> f_256787_ =
            ResourceKey.m_135788_(new ResourceLocation("dimension_type"));
    /** STRUCTURE */
    public static final ResourceKey<Registry<Structure>> f_256944_ =
            ResourceKey.m_135788_(new ResourceLocation("worldgen/structure"));

    private Registries() {
    }
}

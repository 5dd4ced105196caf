// Stand-in for Forge 1.20.1's net.minecraftforge.registries.IForgeRegistry.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

/**
 * Declares only key lookup, unlike Forge's registry interface, which also offers registration and
 * iteration.
 */
public interface IForgeRegistry<V> {
    boolean containsKey(ResourceLocation key);

    V getValue(ResourceLocation key);
}

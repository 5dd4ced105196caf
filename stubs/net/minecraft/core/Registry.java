// Stand-in for Minecraft 1.20.1's net.minecraft.core.Registry: the entries of one registry by id.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> entries = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /** Stand-in helper: adds an entry. */
    public void register(ResourceLocation id, T value) {
        entries.put(id, value);
    }

    /** get(ResourceLocation): null when absent */
    public T m_7745_(ResourceLocation id) {
        return entries.get(id);
    }

    /** getHolder(ResourceKey) */
    public Optional<Holder<T>> m_203636_(ResourceKey<T> entryKey) {
        T value = entries.get(entryKey.m_135782_());
        return value == null ? Optional.empty() : Optional.of(new Holder.Reference<>(entryKey, value));
    }

    /** key */
    public ResourceKey<? extends Registry<T>> m_123023_() {
        return key;
    }
}

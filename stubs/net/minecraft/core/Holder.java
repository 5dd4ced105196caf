// Stand-in for Minecraft 1.20.1's net.minecraft.core.Holder: a registry value with or without its key.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    /** value */
    T m_203334_();

    /** unwrapKey */
    Optional<ResourceKey<T>> m_203543_();

    /** direct(value): a holder with no registry key */
    static <T> Holder<T> m_205709_(T value) {
        return new Reference<>(null, value);
    }

    /** A holder of a registered value. */
    record Reference<T>(ResourceKey<T> key, T value) implements Holder<T> {
        @Override
        public T m_203334_() {
            return value;
        }

        @Override
        public Optional<ResourceKey<T>> m_203543_() {
            return Optional.ofNullable(key);
        }
    }
}

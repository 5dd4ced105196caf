// Stand-in for Minecraft 1.20.1's net.minecraft.server.packs.repository.RepositorySource.
package net.minecraft.server.packs.repository;

import java.util.function.Consumer;

@FunctionalInterface
public interface RepositorySource {
    /** loadPacks(consumer) */
    void m_7686_(Consumer<Pack> consumer);
}

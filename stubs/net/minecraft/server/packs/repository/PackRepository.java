// Stand-in for Minecraft 1.20.1's net.minecraft.server.packs.repository.PackRepository: the
// server's data packs, all selected.
package net.minecraft.server.packs.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PackRepository {
    private final List<RepositorySource> sources;
    private final List<Pack> packs = new ArrayList<>();

    public PackRepository(List<RepositorySource> sources) {
        this.sources = sources;
    }

    /** reload: asks every source for its packs again */
    public void m_10506_() {
        // Every pack found here counts as selected; the game keeps only enabled packs selected.
        packs.clear();
        for (RepositorySource source : sources) {
            source.m_7686_(pack -> {
                if (pack != null) {
                    packs.add(pack);
                }
            });
        }
    }

    /** getSelectedIds */
    public Collection<String> m_10523_() {
        return packs.stream().map(Pack::m_10446_).toList();
    }

    /** getSelectedPacks */
    public Collection<Pack> m_10524_() {
        return List.copyOf(packs);
    }
}

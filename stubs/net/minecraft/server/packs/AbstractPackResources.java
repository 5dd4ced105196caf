// Stand-in for Minecraft 1.20.1's net.minecraft.server.packs.AbstractPackResources.
package net.minecraft.server.packs;

/**
 * Keeps only the pack id; the builtin flag, which the real class stores, is dropped.
 */
public abstract class AbstractPackResources implements PackResources {
    private final String name;

    protected AbstractPackResources(String name, boolean builtin) {
        this.name = name;
    }

    @Override
    public String m_5542_() {
        return name;
    }
}

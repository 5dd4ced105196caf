// Stand-in for Minecraft 1.20.1's net.minecraft.server.packs.repository.PackSource.
package net.minecraft.server.packs.repository;

public class PackSource {
    /** BUILT_IN */
    public static final PackSource f_10528_ = new PackSource("built-in");

    private final String name;

    public PackSource(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}

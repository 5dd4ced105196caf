// Stand-in for Minecraft 1.20.1's StructureSet: only its selection entry, a parameter type of the
// mod's mixin target.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.Holder;

public class StructureSet {
    private StructureSet() {
    }

    /** A weighted structure of a set; f_210026_ is the structure holder. */
    public record StructureSelectionEntry(Holder<Structure> f_210026_, int f_210027_) {
    }
}

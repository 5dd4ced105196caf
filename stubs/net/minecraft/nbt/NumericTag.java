// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.NumericTag: only what the mod and the stand-in server call.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    /** getAsInt (integral tags: the value cast to int; floats override with floor) */
    public int m_7047_() {
        return (int) m_7046_();
    }

    /** getAsLong */
    public abstract long m_7046_();

    /** getAsDouble */
    public abstract double m_7061_();

    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((NumericTag) o).m_7046_() == m_7046_()
                && Double.compare(((NumericTag) o).m_7061_(), m_7061_()) == 0;
    }

    public int hashCode() {
        return 31 * Long.hashCode(m_7046_()) + Double.hashCode(m_7061_());
    }
}

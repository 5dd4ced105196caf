/*
 * Holds one structure description as five public final fields set once by the constructor; only
 * startHeightAbsolute is documented as nullable, and toString prints every field in declaration
 * order for debug logs.
 */
package com.miteza.ash_of_sin_boss_realms.scan;

/**
 * Промежуточное описание структуры.
 *
 * <p>Плоская immutable-обёртка, удобная для вывода в debug-логах.
 */
public final class StructureDef {

    public final String id;
    public final String type;

    public final String biomes;
    public final String step;
    /** Может быть null. */
    public final Integer startHeightAbsolute;

    /**
     * Stores the arguments as given, with no null checks or validation.
     */
    public StructureDef(String id, String type, String biomes, String step,
                        Integer startHeightAbsolute) {
        this.id = id;
        this.type = type;
        this.biomes = biomes;
        this.step = step;
        this.startHeightAbsolute = startHeightAbsolute;
    }

    @Override
    public String toString() {
        return "StructureDef{"
                + "id=" + id
                + ", type=" + type
                + ", biomes=" + biomes
                + ", step=" + step
                + ", startHeightAbsolute=" + startHeightAbsolute
                + '}';
    }
}

// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.attributes.AttributeSupplier: an
// entity type's default attribute values.
package net.minecraft.world.entity.ai.attributes;

import java.util.Map;

public class AttributeSupplier {
    private final Map<Attribute, Double> values;

    public AttributeSupplier(Map<Attribute, Double> values) {
        this.values = values;
    }

    /** hasAttribute */
    public boolean m_22258_(Attribute attribute) {
        return values.containsKey(attribute);
    }

    /** getBaseValue: throws when the attribute is absent, as in the game */
    public double m_22253_(Attribute attribute) {
        Double value = values.get(attribute);
        if (value == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute);
        }
        return value;
    }
}

/*
 * Builds the two JSON documents a boss dimension needs from a BossStructureInfo. dimensionType
 * picks a fixed dimension-type template by scene. dimension writes a noise-generator dimension
 * that points at the type, uses noise settings from NoiseSettingsResolver, and fixes the biome to
 * the info's biomeId.
 */
package com.miteza.ash_of_sin_boss_realms.dimension;

public final class DimensionJsonBuilder {
    private DimensionJsonBuilder() {
    }

    /**
     * OVERWORLD and OCEAN both fall through to default and share OVERWORLD_TEMPLATE; only
     * UNDERGROUND, NETHER and THE_END get their own template.
     */
    public static String dimensionType(BossStructureInfo info) {
        return switch (info.scene) {
            case UNDERGROUND -> OVERWORLD_CAVES_TEMPLATE;
            case NETHER -> NETHER_TEMPLATE;
            case THE_END -> THE_END_TEMPLATE;
            default -> OVERWORLD_TEMPLATE;
        };
    }

    /**
     * dimensionTypePath and biomeId are inserted verbatim, without escaping, so they must already
     * be valid JSON string content. For example, dimensionTypePath "boss_type" yields
     * "type":"ash_of_sin_boss_realms:boss_type".
     */
    public static String dimension(BossStructureInfo info) {
        String noiseSettings = NoiseSettingsResolver.forScene(info.scene);

        return "{"
                + "\"type\":\"ash_of_sin_boss_realms:" + info.dimensionTypePath + "\","
                + "\"generator\":{"
                + "\"type\":\"minecraft:noise\","
                + "\"settings\":\"" + noiseSettings + "\","
                + "\"biome_source\":{"
                + "\"type\":\"minecraft:fixed\","
                + "\"biome\":\"" + info.biomeId + "\""
                + "}"
                + "}"
                + "}";
    }

    /**
     * min_y -2032 with height 4064 spans y from -2032 up to 2031.
     */
    private static final String OVERWORLD_TEMPLATE = """
            {
              "ambient_light": 0.0,
              "bed_works": true,
              "coordinate_scale": 1.0,
              "effects": "minecraft:overworld",
              "has_ceiling": false,
              "has_raids": true,
              "has_skylight": true,
              "height": 4064,
              "infiniburn": "#minecraft:infiniburn_overworld",
              "logical_height": 4063,
              "min_y": -2032,
              "monster_spawn_block_light_limit": 0,
              "monster_spawn_light_level": {
                "type": "minecraft:uniform",
                "value": {
                  "max_inclusive": 7,
                  "min_inclusive": 0
                }
              },
              "natural": true,
              "piglin_safe": true,
              "respawn_anchor_works": false,
              "ultrawarm": false
            }""";

    /**
     * Identical to OVERWORLD_TEMPLATE except that has_ceiling is true and piglin_safe is false.
     */
    private static final String OVERWORLD_CAVES_TEMPLATE = """
            {
              "ambient_light": 0.0,
              "bed_works": true,
              "coordinate_scale": 1.0,
              "effects": "minecraft:overworld",
              "has_ceiling": true,
              "has_raids": true,
              "has_skylight": true,
              "height": 4064,
              "infiniburn": "#minecraft:infiniburn_overworld",
              "logical_height": 4063,
              "min_y": -2032,
              "monster_spawn_block_light_limit": 0,
              "monster_spawn_light_level": {
                "type": "minecraft:uniform",
                "value": {
                  "max_inclusive": 7,
                  "min_inclusive": 0
                }
              },
              "natural": true,
              "piglin_safe": false,
              "respawn_anchor_works": false,
              "ultrawarm": false
            }""";

    /**
     * Spans y 0 to 2031 (min_y 0, height 2032), and coordinate_scale 8 scales horizontal distances
     * as the nether does. monster_spawn_light_level is given as a plain number rather than the
     * uniform-range form.
     */
    private static final String NETHER_TEMPLATE = """
            {
              "ultrawarm": true,
              "natural": false,
              "piglin_safe": true,
              "respawn_anchor_works": true,
              "bed_works": false,
              "has_raids": false,
              "has_skylight": false,
              "has_ceiling": true,
              "coordinate_scale": 8,
              "ambient_light": 0.1,
              "fixed_time": 18000,
              "logical_height": 2031,
              "effects": "minecraft:the_nether",
              "infiniburn": "#minecraft:infiniburn_nether",
              "min_y": 0,
              "height": 2032,
              "monster_spawn_light_level": 7,
              "monster_spawn_block_light_limit": 15
            }""";

    /**
     * Uses the same vertical span as the overworld templates, -2032 to 2031.
     */
    private static final String THE_END_TEMPLATE = """
            {
              "ultrawarm": false,
              "natural": false,
              "piglin_safe": false,
              "respawn_anchor_works": false,
              "bed_works": false,
              "has_raids": true,
              "has_skylight": false,
              "has_ceiling": false,
              "coordinate_scale": 1,
              "ambient_light": 0,
              "fixed_time": 6000,
              "logical_height": 4063,
              "effects": "minecraft:the_end",
              "infiniburn": "#minecraft:infiniburn_end",
              "min_y": -2032,
              "height": 4064,
              "monster_spawn_light_level": {
                "type": "minecraft:uniform",
                "value": {
                  "min_inclusive": 0,
                  "max_inclusive": 7
                }
              },
              "monster_spawn_block_light_limit": 0
            }""";
}

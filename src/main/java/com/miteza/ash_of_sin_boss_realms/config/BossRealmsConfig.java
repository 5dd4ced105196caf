/*
 * Builds the Forge config spec for the boss realms feature and keeps each value handle in a public
 * static field that other code reads later. The fields stay null until init has run, so init must
 * be called before any of them is read. Each builder.comment call attaches to the define that
 * follows it, and every push is matched by a pop, so all settings nest under one outer "Boss
 * Realms" section. blockBudgetPerTick turns the raw budget setting into a usable number, falling
 * back to a default that depends on the side.
 */
package com.miteza.ash_of_sin_boss_realms.config;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

public final class BossRealmsConfig {

    /**
     * Like every value field here, this holds null until init assigns it; calling get on it
     * earlier throws a NullPointerException.
     */
    public static ForgeConfigSpec.BooleanValue ENABLE;

    public static ForgeConfigSpec.BooleanValue ENABLE_EYE_OF_DETECTION;
    public static ForgeConfigSpec.BooleanValue ENABLE_KEYWORD_HEURISTIC;
    public static ForgeConfigSpec.BooleanValue ENABLE_BOSS_ENTITY_DETECTION;
    /**
     * Only values from 50 up to Integer.MAX_VALUE pass the range check defined in init, and the
     * default is 200.
     */
    public static ForgeConfigSpec.IntValue BOSS_ENTITY_MIN_HEALTH;
    public static ForgeConfigSpec.BooleanValue EXCLUDE_VANILLA_STRUCTURES;
    /**
     * Elements are checked only for being Strings; the namespace:path form is not checked by the
     * validator.
     */
    public static ForgeConfigSpec.ConfigValue<List<? extends String>> STRUCTURE_WHITELIST;
    public static ForgeConfigSpec.ConfigValue<List<? extends String>> STRUCTURE_BLACKLIST;

    public static ForgeConfigSpec.BooleanValue DIG_SHAFT;
    public static ForgeConfigSpec.IntValue SHAFT_MARGIN;
    public static ForgeConfigSpec.BooleanValue CLEAR_STRUCTURE_BOX;
    public static ForgeConfigSpec.BooleanValue SUPPRESS_NATURAL_GENERATION;
    public static ForgeConfigSpec.IntValue TERRAIN_SEARCH_RADIUS_CHUNKS;
    /**
     * Entries are stored as raw strings of the form id=offset, and the validator accepts any
     * String without checking that form.
     */
    public static ForgeConfigSpec.ConfigValue<List<? extends String>> STRUCTURE_VERTICAL_OVERRIDES;

    public static ForgeConfigSpec.BooleanValue RESET_DIMENSION_IF_NO_PLAYER;
    public static ForgeConfigSpec.IntValue RESET_DELAY_SECONDS;
    public static ForgeConfigSpec.BooleanValue BLOCK_ENTRY_WHILE_RESETTING;

    /**
     * Accepts -1 through 200000; see blockBudgetPerTick for how values of zero or less are turned
     * into a real budget.
     */
    public static ForgeConfigSpec.IntValue BLOCK_BUDGET_PER_TICK;

    public static ForgeConfigSpec.BooleanValue DEBUG;

    private BossRealmsConfig() {
    }

    /**
     * The order of calls matters: a comment applies to the next define, and each setting's path is
     * the stack of pushed section names at the time it is defined.
     */
    public static ForgeConfigSpec init() {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        // Outer section, closed by the last pop before build, so every subsection and the Debug
        // flag sit inside it.
        builder.push("Boss Realms");

        builder.comment("Enable",
                "Master switch. When off, no boss dimensions are created at all.");
        ENABLE = builder.define("Enable", true);

        builder.push("Structure Detection");

        builder.comment("EnableEyeOfDetection",
                "Treat a structure as a boss structure when it is listed in an eye_of_* structure tag",
                "(the boss-locator items of eeeabsmobs, Cataclysm, ... all point at their boss structures this way).");
        ENABLE_EYE_OF_DETECTION = builder.define("EnableEyeOfDetection", true);

        builder.comment("EnableKeywordHeuristic",
                "Additionally treat structures whose name contains boss/dungeon/arena/tomb/pyramid/lair/",
                "altar/sanctum/citadel/prison/temple as boss structures. Off by default because it may catch",
                "non-boss decoration structures.");
        ENABLE_KEYWORD_HEURISTIC = builder.define("EnableKeywordHeuristic", false);

        builder.comment("EnableBossEntityDetection",
                "Also inspect the structure template NBT: if it contains boss entities",
                "(template entities or spawner spawn-data), the structure gets its own dimension.",
                "An entity counts as boss when it is hostile (MONSTER category) and its",
                "default max health is at least BossEntityMinHealth.");
        ENABLE_BOSS_ENTITY_DETECTION = builder.define("EnableBossEntityDetection", true);

        builder.comment("BossEntityMinHealth",
                "Minimum default max health for an entity to count as a boss.");
        // The range starts at 50, so a lower value cannot be configured even if a smaller boss is
        // meant to count.
        BOSS_ENTITY_MIN_HEALTH = builder.defineInRange("BossEntityMinHealth", 200, 50, Integer.MAX_VALUE);

        builder.comment("ExcludeVanillaStructures",
                "Vanilla stronghold is listed in minecraft:eye_of_ender_located and would otherwise be",
                "detected as a boss structure. Keep on to ignore vanilla structures.");
        EXCLUDE_VANILLA_STRUCTURES = builder.define("ExcludeVanillaStructures", true);

        builder.comment("StructureWhitelist",
                "Extra structure ids forced to be boss structures, one per line (namespace:path).",
                "By default this is empty: boss structures are detected dynamically through",
                "eye_of_* locator tags (eeeabsmobs, Cataclysm, ...) plus the optional keyword heuristic.");
        // The List::of supplier gives an empty default list, and the lambda rejects any element
        // that is not a String.
        STRUCTURE_WHITELIST = builder.defineListAllowEmpty(
                List.of("StructureWhitelist"), List::of, o -> o instanceof String);

        builder.comment("StructureBlacklist",
                "Structure ids that must never become boss dimensions, one per line (namespace:path).");
        STRUCTURE_BLACKLIST = builder.defineListAllowEmpty(
                List.of("StructureBlacklist"), List::of, o -> o instanceof String);

        // Closes Structure Detection, so the next push starts a sibling section rather than a
        // nested one.
        builder.pop();

        builder.push("Dimension Generation");

        builder.comment("DigShaft",
                "Dig a vertical shaft above underground structures so that the structure is fully visible",
                "from the surface of the dimension.");
        DIG_SHAFT = builder.define("DigShaft", true);

        builder.comment("ShaftMargin",
                "The circular shaft above underground structures is dug around the structure center.",
                "Its diameter is the shorter side of the structure bounding box minus twice this value",
                "(never larger than the box). The edge gets a small natural jitter.");
        // Limited to 0 through 16 blocks, with a default of 2.
        SHAFT_MARGIN = builder.defineInRange("ShaftMargin", 2, 0, 16);

        builder.comment("ClearStructureBox",
                "Clear the terrain inside the structure bounding box before placing the structure,",
                "so the structure never intersects hills, caves or the ocean floor.");
        CLEAR_STRUCTURE_BOX = builder.define("ClearStructureBox", true);

        builder.comment("SuppressNaturalGeneration",
                "Structures that got their own boss dimension no longer generate naturally",
                "where their mod originally placed them (vanilla overworld / nether / end only).",
                "Dimensions created by other mods for those structures are NOT affected.");
        SUPPRESS_NATURAL_GENERATION = builder.define("SuppressNaturalGeneration", true);

        builder.comment("TerrainSearchRadiusChunks",
                "Radius (in chunks) around 0,0 used to search for the largest natural ocean (ocean scenes)",
                "or the largest natural land (surface scenes). The structure is placed at that center.",
                "Default 32 chunks (512 blocks).");
        // Allowed from 1 to 1024 chunks; the default of 32 chunks covers 512 blocks.
        TERRAIN_SEARCH_RADIUS_CHUNKS = builder.defineInRange("TerrainSearchRadiusChunks", 32, 1, 1024);

        builder.comment("StructureVerticalOverrides",
                "Exact vertical offsets per structure id, e.g. 'cataclysm:frosted_prison=-14'.",
                "Positive moves the structure up, negative moves it down.",
                "Overrides the automatic solid-base detection for that structure.",
                "Leave empty to use automatic detection for everything.");
        STRUCTURE_VERTICAL_OVERRIDES = builder.defineListAllowEmpty(
                List.of("StructureVerticalOverrides"), List::of, o -> o instanceof String);

        builder.pop();

        builder.push("Dimension Reset");

        builder.comment("ResetDimensionIfNoPlayer",
                "Reset a boss dimension when no player is inside it: the whole ServerLevel is closed,",
                "its dimension folder is deleted and a fresh ServerLevel is created with the boss",
                "structure rebuilt at 0,0.");
        RESET_DIMENSION_IF_NO_PLAYER = builder.define("ResetDimensionIfNoPlayer", true);

        builder.comment("ResetDelaySeconds",
                "Delay in seconds after the last player leaves before the dimension is reset.",
                "While the delay counts down (and while the reset runs) every attempt to enter the",
                "dimension is blocked.");
        // Allowed from 1 second to 3600 seconds (one hour), with a default of 10.
        RESET_DELAY_SECONDS = builder.defineInRange("ResetDelaySeconds", 10, 1, 3600);

        builder.comment("BlockEntryWhileResetting",
                "Whether players are blocked from entering a boss dimension while it is being reset.",
                "Default false: players may enter at any time; a structure respawn already in progress",
                "continues around them.");
        // Defined as a separate switch from the reset itself and defaults to false, so entry is
        // not blocked unless this is turned on.
        BLOCK_ENTRY_WHILE_RESETTING = builder.define("BlockEntryWhileResetting", false);

        builder.pop();

        builder.push("Performance");

        builder.comment("BlockBudgetPerTick",
                "How many blocks may be cleared / placed / mined per tick while a boss structure is built.",
                "-1 = auto: dedicated servers use 20000 (no render thread on the server side), single-player uses 500.",
                "Dedicated servers can safely set 20000-50000 to cut structure build time drastically.");
        // 0 is also inside the range; blockBudgetPerTick treats it the same as -1 because only
        // positive values are used as given.
        BLOCK_BUDGET_PER_TICK = builder.defineInRange("BlockBudgetPerTick", -1, -1, 200000);

        builder.pop();

        // Defined after the Performance pop, so Debug sits directly in the outer section and not
        // in a subsection.
        builder.comment("Debug", "Master switch for the shared Ash Of Sin debug logger.");
        DEBUG = builder.define("Debug", false);

        builder.pop();

        // Every push has been popped by now, which the builder needs before it can produce a
        // balanced spec.
        return builder.build();
    }

    /** Resolves the configured block budget per tick for the side running the build. */
    public static int blockBudgetPerTick(boolean dedicatedServer) {
        // Throwable is caught so that a read before the config is loaded falls through to the side
        // default instead of failing the build.
        try {
            // The null check covers a call made before init has assigned the field.
            int configured = BLOCK_BUDGET_PER_TICK != null ? BLOCK_BUDGET_PER_TICK.get() : -1;
            // Only positive values are used as given. For example, 3000 returns 3000, while 0 or
            // -1 falls through and returns 20000 on a dedicated server or 500 otherwise.
            if (configured > 0) {
                return configured;
            }
        } catch (Throwable ignored) {
            // config not loaded yet
        }
        // Dedicated servers get the larger default of 20000 and other setups get 500, matching the
        // auto rule described in the BlockBudgetPerTick comment.
        return dedicatedServer ? 20000 : 500;
    }
}

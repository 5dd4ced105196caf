/*
 * Builds the list of boss structures from structure definitions, structure tags and biome tags
 * read out of every mod file through ModJarDataScanner, filtered by the config flags. scan first
 * fills three local maps in one pass over the files. For each structure it then applies the
 * blacklist, the detection chain (whitelist, eye tag, template entities, keyword), the vanilla
 * exclusion and finally buildInfo. buildInfo expands the biome list through biome tags, picks a
 * scene from it, picks one biome for that scene and derives the dimension paths. All working state
 * lives in those local maps, passed down as arguments; the class holds no mutable fields.
 */
package com.miteza.ash_of_sin_boss_realms.scan;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.miteza.ash_of_sin_boss_realms.config.BossRealmsConfig;
import com.miteza.ash_of_sin_boss_realms.dimension.BossStructureInfo;
import com.miteza.ash_of_sin_boss_realms.dimension.DimensionScene;
import com.miteza.ash_of_sin_lib.log.DebugLogger;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Discovers boss structures by reading structure + tag definitions directly from
 * mod JARs (via {@link ModJarDataScanner}).
 *
 * <p>A structure is considered a boss structure if it matches any of:
 * <ol>
 *   <li>Explicitly whitelisted in config</li>
 *   <li>Member of a structure tag whose path contains {@code eye}</li>
 *   <li>Its template contains a boss entity</li>
 *   <li>Matches a keyword heuristic on its id/path</li>
 * </ol>
 * Blacklist wins; vanilla structures can be excluded unless whitelisted.</p>
 */
public final class BossStructureScanner {

    /**
     * Matched as plain substrings of the lower-cased path after the colon, so "temple" also
     * catches "templeruins" and "arena" catches any path that contains it.
     */
    private static final List<String> KEYWORDS = List.of(
            "boss", "dungeon", "arena", "tomb", "pyramid", "lair",
            "altar", "sanctum", "citadel", "prison", "temple", "colosseum", "coliseum");

    private BossStructureScanner() {}

    /** Scans all mod JARs and returns the detected boss structures. */
    public static List<BossStructureInfo> scan() {
        long startNanos = System.nanoTime();

        // structureId -> definition
        Map<String, StructureDef> structures = new LinkedHashMap<>();
        // tagId -> members
        Map<String, Set<String>> structureTags = new HashMap<>();
        // biomeTagId -> members
        Map<String, Set<String>> biomeTags = new HashMap<>();

        // Each file is routed by its path relative to the namespace's data folder, and anything
        // outside these three prefixes is ignored. File order matters for tags, because parseTag
        // merges with, or replaces, what an earlier file stored under the same tag id.
        ModJarDataScanner.scanModFiles((namespace, relativePath, content) -> {
            if (relativePath.startsWith("worldgen/structure/")) {
                parseStructure(namespace, relativePath, content, structures);
            } else if (relativePath.startsWith("tags/worldgen/structure/")) {
                parseTag(namespace, relativePath, content, structureTags);
            } else if (relativePath.startsWith("tags/worldgen/biome/")) {
                parseTag(namespace, relativePath, content, biomeTags);
            }
        });

        DebugLogger.debug("[BossRealms] Scanned {} structures, {} structure tags, {} biome tags in {} ms",
                structures.size(), structureTags.size(), biomeTags.size(),
                (System.nanoTime() - startNanos) / 1_000_000L);

        // Entries are trimmed and blanks dropped, but case is kept, so a config entry only matches
        // an id written with the same case.
        Set<String> blacklist = normalizeList(BossRealmsConfig.STRUCTURE_BLACKLIST.get());
        Set<String> whitelist = normalizeList(BossRealmsConfig.STRUCTURE_WHITELIST.get());
        boolean eyeDetection = BossRealmsConfig.ENABLE_EYE_OF_DETECTION.get();
        boolean keywordHeuristic = BossRealmsConfig.ENABLE_KEYWORD_HEURISTIC.get();
        boolean bossEntityDetection = BossRealmsConfig.ENABLE_BOSS_ENTITY_DETECTION.get();
        boolean excludeVanilla = BossRealmsConfig.EXCLUDE_VANILLA_STRUCTURES.get();

        List<BossStructureInfo> result = new ArrayList<>();
        for (StructureDef def : structures.values()) {
            if (blacklist.contains(def.id)) continue;

            // Detection: whitelist OR eye_of tag OR boss-entity contents OR keyword.
            // The entity check reads the template NBT from the mod JAR.
            boolean isBoss = whitelist.contains(def.id);
            if (!isBoss && eyeDetection && isInEyeOfTag(def.id, structureTags)) isBoss = true;
            // The template check reads and parses an NBT file, so it runs only when the whitelist
            // and the tag check have both failed. The isBoss short-circuit keeps it from running
            // for structures already matched.
            if (!isBoss && bossEntityDetection && hasBossEntity(def)) {
                DebugLogger.infoAlways("[BossRealms] '{}' contains boss entities in its template; detected as boss structure", def.id);
                isBoss = true;
            }
            if (!isBoss && keywordHeuristic && matchesKeyword(def.id)) isBoss = true;
            if (!isBoss) continue;

            // Vanilla structures are skipped when excluded, unless explicitly whitelisted.
            if (excludeVanilla && !whitelist.contains(def.id) && def.id.startsWith("minecraft:")) {
                DebugLogger.debug("[BossRealms] Skipping vanilla structure {}", def.id);
                continue;
            }

            BossStructureInfo info = buildInfo(def, biomeTags);
            if (info != null) result.add(info);
        }
        return result;
    }

    // ---- parsing ----

    private static void parseStructure(String namespace, String relativePath, byte[] content, Map<String, StructureDef> out) {
        // Strips the folder prefix and a five-character ".json" suffix. For example,
        // "worldgen/structure/fort/keep.json" in namespace ns gives name "fort/keep" and id
        // "ns:fort/keep"; nested folders stay in the id.
        String name = relativePath.substring("worldgen/structure/".length(),
                relativePath.length() - ".json".length());
        String id = namespace + ":" + name;

        String json = new String(content, StandardCharsets.UTF_8);
        try {
            JsonObject root = JsonParser.parseReader(new StringReader(json)).getAsJsonObject();
            // Missing fields get defaults so later steps never see null. type falls back to
            // minecraft:structure, while biomes and step fall back to the empty string.
            String type = root.has("type") ? root.get("type").getAsString() : "minecraft:structure";
            // A list of biome ids is kept comma-joined; resolveBiomes splits it again.
            String biomes = !root.has("biomes") ? "" : root.get("biomes").isJsonArray()
                    ? String.join(",", root.getAsJsonArray("biomes").asList().stream().map(JsonElement::getAsString).toList())
                    : root.get("biomes").getAsString();
            String step = root.has("step") ? root.get("step").getAsString() : "";
            // Stays null when start_height is absent, is not an object, or has a shape other than
            // the two handled below.
            Integer startAbsolute = null;

            // Reads a fixed height from {"absolute": n}, or the lower bound of
            // {"type":"minecraft:uniform","value":{"min_inclusive": n}}. For example,
            // min_inclusive -40 gives -40.
            if (root.has("start_height") && root.get("start_height").isJsonObject()) {
                JsonObject sh = root.getAsJsonObject("start_height");
                if (sh.has("absolute")) {
                    startAbsolute = sh.get("absolute").getAsInt();
                } else if (sh.has("type") && "minecraft:uniform".equals(sh.get("type").getAsString())
                        && sh.has("value") && sh.getAsJsonObject("value").has("min_inclusive")) {
                    startAbsolute = sh.getAsJsonObject("value").get("min_inclusive").getAsInt();
                }
            }

            // A later file with the same id overwrites the earlier definition.
            out.put(id, new StructureDef(id, type, biomes, step, startAbsolute));
        } catch (Exception e) {
            // Malformed JSON or a wrongly typed field drops only this structure, and the scan goes
            // on with the next file.
            DebugLogger.warn("[BossRealms] Failed to parse structure definition {}: {}", id, e.toString());
        }
    }

    private static void parseTag(String namespace, String relativePath, byte[] content, Map<String, Set<String>> out) {
        String json = new String(content, StandardCharsets.UTF_8);
        // structure tags live under tags/worldgen/structure/, biome tags under tags/worldgen/biome/
        String prefix = "tags/worldgen/";
        // Removes "tags/worldgen/", the ".json" suffix and the leading structure/ or biome/
        // folder. "tags/worldgen/biome/is_nether.json" in namespace minecraft yields
        // "minecraft:is_nether", the id form that decideScene looks up.
        String tagId = namespace + ":" + relativePath.substring(prefix.length(),
                relativePath.length() - ".json".length()).replaceFirst("^(structure|biome)/", "");

        try {
            JsonElement el = JsonParser.parseReader(new StringReader(json));
            JsonObject root = el.isJsonObject() ? el.getAsJsonObject() : null;
            Set<String> members = new LinkedHashSet<>();
            if (root != null) {
                // With "replace": true, the earlier members are discarded and only this file's
                // values remain.
                boolean replace = root.has("replace") && root.get("replace").getAsBoolean();
                if (!replace) {
                    // Merge with any previously-parsed definition of the same tag.
                    Set<String> existing = out.get(tagId);
                    if (existing != null) members.addAll(existing);
                }
                if (root.has("values") && root.get("values").isJsonArray()) {
                    for (JsonElement v : root.getAsJsonArray("values")) {
                        // values may be plain ids or {"id": ..., "required": ...}
                        if (v.isJsonObject() && v.getAsJsonObject().has("id")) {
                            members.add(v.getAsJsonObject().get("id").getAsString());
                        } else if (v.isJsonPrimitive()) {
                            members.add(v.getAsString());
                        }
                    }
                }
            }
            // A file whose root is not an object still stores an empty set under the tag id, which
            // replaces any earlier members.
            out.put(tagId, members);
        } catch (Exception e) {
            // The set is only stored after parsing succeeds, so on an error the map is left
            // unchanged and earlier definitions of the tag survive.
            DebugLogger.warn("[BossRealms] Failed to parse tag {}: {}", tagId, e.toString());
        }
    }

    // ---- detection ----

    /** True if {@code structureId} is a member of any structure tag whose path contains {@code eye}. */
    private static boolean isInEyeOfTag(String structureId, Map<String, Set<String>> structureTags) {
        for (Map.Entry<String, Set<String>> entry : structureTags.entrySet()) {
            String tagId = entry.getKey();
            // Only the path part is tested, so a namespace containing "eye" does not count. Any
            // path containing "eye" does, such as "eyes_of_fire".
            String tagPath = tagId.contains(":") ? tagId.substring(tagId.indexOf(':') + 1) : tagId;
            // Membership is a direct string match. Nested tag references ("#...") inside a
            // structure tag are not expanded here.
            if (tagPath.contains("eye") && entry.getValue().contains(structureId)) {
                DebugLogger.debug("[BossRealms] '{}' matched eye_of tag '{}'", structureId, tagId);
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the structure template ({@code .nbt}) from the mod JAR and returns true if it
     * contains any entity (including spawner spawn data) accepted by {@link #isBossEntity}.
     * Conservative: any read/parse failure returns false so detection keeps scanning.
     */
    private static boolean hasBossEntity(StructureDef def) {
        // Relies on the colon that parseStructure always puts in the id. The template is looked up
        // at structures/<path>.nbt in the same namespace, so "ns:fort/keep" reads
        // "structures/fort/keep.nbt".
        String ns = def.id.substring(0, def.id.indexOf(':'));
        String name = def.id.substring(def.id.indexOf(':') + 1);
        byte[] data = ModJarDataScanner.readFile(ns, "structures/" + name + ".nbt");
        // Missing files, empty files and files over 4,000,000 bytes count as having no boss and
        // are never parsed.
        if (data == null || data.length == 0 || data.length > 4_000_000) return false;
        try {
            var tag = NbtIo.m_128939_(new ByteArrayInputStream(data));
            // A set, so each distinct entity id is checked against the registry only once, even if
            // the template holds many copies of it.
            Set<String> entityIds = new HashSet<>();
            collectEntityIds(tag, entityIds);
            for (String id : entityIds) {
                if (isBossEntity(id)) {
                    DebugLogger.infoAlways("[BossRealms] Boss entity '{}' found in template of '{}'", id, def.id);
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            // The failure is logged at debug level and counts as no boss, so the keyword heuristic
            // still gets its turn.
            DebugLogger.debug("[BossRealms] Failed to inspect template NBT of '{}': {}", def.id, e.toString());
            return false;
        }
    }

    /** True if the entity id is a MONSTER-category entity whose default max health is at least the configured minimum. */
    private static boolean isBossEntity(String entityId) {
        // A null result from parsing the id string is rejected before any registry lookup.
        var id = ResourceLocation.m_135820_(entityId);
        if (id == null) return false;
        // Unregistered ids are rejected here, before getValue is consulted.
        if (!ForgeRegistries.ENTITY_TYPES.containsKey(id)) return false;
        var type = ForgeRegistries.ENTITY_TYPES.getValue(id);
        // Only MONSTER-category entities qualify, so a passive mob with high health is still
        // rejected.
        if (type == null || type.m_20674_() != MobCategory.MONSTER) return false;
        if (!DefaultAttributes.m_22301_(type)) return false;
        var supplier = DefaultAttributes.m_22297_((EntityType<? extends LivingEntity>) type);
        if (supplier == null) return false;
        if (!supplier.m_22258_(Attributes.f_22276_)) return false;
        double maxHealth = supplier.m_22253_(Attributes.f_22276_);
        // Compared with >=, so a value equal to the configured minimum counts. With a minimum of
        // 100, a value of 100 qualifies and 99.5 does not.
        return maxHealth >= BossRealmsConfig.BOSS_ENTITY_MIN_HEALTH.get();
    }

    /** Recursively collects all entity ids found in a structure NBT tag tree. */
    private static void collectEntityIds(CompoundTag tag, Set<String> out) {
        // 9 = list, 10 = compound, 8 = string tag types; a template entity keeps its id at
        // entities[i].nbt.id
        if (tag.m_128425_("entities", 9)) {
            // Elements that are not compounds, or whose nbt compound lacks a string id, are
            // skipped.
            for (Tag t : tag.m_128437_("entities", 10)) {
                if (t instanceof CompoundTag e && e.m_128469_("nbt").m_128425_("id", 8)) {
                    out.add(e.m_128469_("nbt").m_128461_("id"));
                }
            }
        }
        // Then recurses into every compound and list child, so ids nested deeper, such as spawner
        // data inside block entity nbt, are collected as well.
        for (String key : tag.m_128431_()) {
            // Block state entries are not descended into.
            if ("state".equals(key)) continue;
            Tag child = tag.m_128423_(key);
            if (child instanceof CompoundTag c) {
                // A SpawnData compound contributes its entity.id and is not walked any further.
                // Every other compound is walked recursively.
                if ("SpawnData".equals(key) && c.m_128425_("entity", 10)
                        && c.m_128469_("entity").m_128425_("id", 8)) {
                    out.add(c.m_128469_("entity").m_128461_("id"));
                } else {
                    collectEntityIds(c, out);
                }
            } else if (child instanceof ListTag list) {
                for (Tag t : list) {
                    // Only compound elements of a list are walked, since lists of strings or
                    // numbers hold no entity ids.
                    if (t instanceof CompoundTag c) collectEntityIds(c, out);
                }
            }
        }
    }

    private static boolean matchesKeyword(String structureId) {
        // The namespace is ignored, so "dungeons_mod:ruins" does not match "dungeon", but
        // "ns:sky_dungeon" does.
        String path = structureId.contains(":") ? structureId.substring(structureId.indexOf(':') + 1) : structureId;
        String lower = path.toLowerCase(Locale.ROOT);
        for (String keyword : KEYWORDS) {
            if (lower.contains(keyword)) return true;
        }
        return false;
    }

    // ---- info building ----

    private static BossStructureInfo buildInfo(StructureDef def, Map<String, Set<String>> biomeTags) {
        List<String> biomes = resolveBiomes(def.biomes, biomeTags);

        DimensionScene scene = decideScene(def, biomes, biomeTags);
        String biome = pickBiome(scene, biomes, biomeTags);

        // Use the full structure id (namespace included) as the dimension name so structures
        // sharing a path in different mods get distinct dimensions.
        String dimensionPath = sanitizePath(def.id);
        // For example, "ns:fort/keep" becomes dimension path "ns_fort_keep" (the '/' is also
        // replaced) and type path "ns_fort_keep_type".
        String dimensionTypePath = dimensionPath + "_type";

        BossStructureInfo info = new BossStructureInfo(
                ResourceLocation.m_135820_(def.id),
                def.type, scene, biome, dimensionPath, dimensionTypePath);
        DebugLogger.infoAlways("[BossRealms] Detected boss structure {} -> dimension '{}' (scene={}, biome={}, biomesRaw={})",
                def.id, dimensionPath, scene, biome, def.biomes);
        return info;
    }

    /** Turns a structure id into a valid dimension resource path. */
    private static String sanitizePath(String structureId) {
        // Example: "Mod:Big Tomb" becomes "mod_big_tomb"; lowercasing comes first, so upper-case
        // letters are kept and only the ':' and the space are replaced by "_".
        String s = structureId.toLowerCase(Locale.ROOT).replace(':', '_').replaceAll("[^a-z0-9_.\\-]", "_");
        // Caps the path at 128 characters; anything after that is dropped.
        if (s.length() > 128) s = s.substring(0, 128);
        return s;
    }

    /** Resolves a structure's {@code biomes} field into a list of concrete biome ids. */
    private static List<String> resolveBiomes(String raw, Map<String, Set<String>> biomeTags) {
        // A structure with no biomes field gives an empty list, which later falls back to the
        // scene's default biome.
        if (raw == null || raw.isEmpty()) return List.of();
        // A plain value is the comma-joined form built in parseStructure:
        // "minecraft:plains,minecraft:desert" splits into two ids, and a single id becomes a
        // one-element list.
        if (!raw.startsWith("#")) return List.of(raw.split(","));
        LinkedHashSet<String> out = new LinkedHashSet<>();
        // A leading "#" marks a biome tag, and the rest of the string is the tag id to expand.
        expandTag(raw.substring(1), out, new HashSet<>(), biomeTags);
        return List.copyOf(out);
    }

    private static void expandTag(String tagId, Set<String> out, Set<String> visited, Map<String, Set<String>> biomeTags) {
        // visited stops cycles and repeats. If tag a includes #b and b includes #a, each tag is
        // expanded only once.
        if (!visited.add(tagId)) return;
        Set<String> members = biomeTags.get(tagId);
        // A tag not found among the scanned files contributes nothing.
        if (members == null) return;
        for (String member : members) {
            // Nested references are expanded depth-first. Plain ids are added in encounter order
            // and deduplicated by the LinkedHashSet from resolveBiomes.
            if (member.startsWith("#")) expandTag(member.substring(1), out, visited, biomeTags);
            else out.add(member);
        }
    }

    private static DimensionScene decideScene(StructureDef def, List<String> biomes, Map<String, Set<String>> biomeTags) {
        // Scenes are tried in a fixed priority: Nether, End, ocean, underground step, cave biome,
        // then overworld. The first hit wins, so a structure listing both a nether and an ocean
        // biome becomes NETHER. A Nether-looking name is ignored when the biome is tagged
        // minecraft:is_overworld.
        boolean anyNether = biomes.stream().anyMatch(b -> isInBiomeTag(b, "minecraft:is_nether", biomeTags)
                || (looksNether(b) && !isInBiomeTag(b, "minecraft:is_overworld", biomeTags)));
        if (anyNether) return DimensionScene.NETHER;

        boolean anyEnd = biomes.stream().anyMatch(b -> isInBiomeTag(b, "minecraft:is_end", biomeTags)
                || (looksEnd(b) && !isInBiomeTag(b, "minecraft:is_overworld", biomeTags)));
        if (anyEnd) return DimensionScene.THE_END;

        // Unlike the Nether and End checks, ocean name matches are not vetoed by is_overworld.
        // "river" also counts, so a river-only structure becomes OCEAN.
        boolean anyOcean = biomes.stream().anyMatch(b -> isInBiomeTag(b, "minecraft:is_ocean", biomeTags) || looksOcean(b));
        if (anyOcean) return DimensionScene.OCEAN;

        // The generation step is checked after the ocean test, so an ocean biome wins over an
        // underground step.
        boolean undergroundStep = "underground_structures".equals(def.step) || "underground_decoration".equals(def.step);
        if (undergroundStep) return DimensionScene.UNDERGROUND;

        boolean anyCave = biomes.stream().anyMatch(b -> isInBiomeTag(b, "forge:is_underground", biomeTags)
                || looksCave(b));
        if (anyCave) return DimensionScene.UNDERGROUND;

        // Also reached when the biome list is empty.
        return DimensionScene.OVERWORLD;
    }

    /** Picks a concrete biome for a scene; prefers a vanilla biome when one is available. */
    private static String pickBiome(DimensionScene scene, List<String> biomes, Map<String, Set<String>> biomeTags) {
        // Each branch repeats the biome test its scene used in decideScene, so matched holds the
        // biomes that caused that scene.
        List<String> matched = new ArrayList<>();
        switch (scene) {
            case NETHER -> {
                for (String b : biomes) if (isInBiomeTag(b, "minecraft:is_nether", biomeTags) || (looksNether(b) && !isInBiomeTag(b, "minecraft:is_overworld", biomeTags))) matched.add(b);
                return preferVanilla(matched, biomes, "minecraft:nether_wastes");
            }
            case THE_END -> {
                for (String b : biomes) if (isInBiomeTag(b, "minecraft:is_end", biomeTags) || (looksEnd(b) && !isInBiomeTag(b, "minecraft:is_overworld", biomeTags))) matched.add(b);
                return preferVanilla(matched, biomes, "minecraft:the_end");
            }
            case OCEAN -> {
                for (String b : biomes) if (isInBiomeTag(b, "minecraft:is_ocean", biomeTags) || looksOcean(b)) matched.add(b);
                return preferVanilla(matched, biomes, "minecraft:ocean");
            }
            case UNDERGROUND -> {
                for (String b : biomes) if (isInBiomeTag(b, "forge:is_underground", biomeTags) || looksCave(b)) matched.add(b);
                // When UNDERGROUND came from the step alone, matched may be empty and a vanilla
                // biome from the full list wins. For example, [mymod:glade, minecraft:forest]
                // gives minecraft:forest, and lush_caves is used only when the list is empty.
                return preferVanilla(matched, biomes, "minecraft:lush_caves");
            }
            default -> {
                // Prefer a vanilla biome among the structure's biomes, else its first biome, else plains.
                return preferVanilla(biomes, List.of(), "minecraft:plains");
            }
        }
    }

    /** Returns the first vanilla biome among {@code matched} (else first vanilla in {@code all}, else matched[0], else all[0], else the fallback). */
    private static String preferVanilla(List<String> matched, List<String> all, String fallback) {
        // Order of preference is vanilla in matched, vanilla in all, first of matched, first of
        // all, then the fallback. For example, matched [mod:ash_nether] with all [mod:ash_nether,
        // minecraft:plains] returns minecraft:plains.
        for (String b : matched) if (b.startsWith("minecraft:")) return b;
        for (String b : all) if (b.startsWith("minecraft:")) return b;
        if (!matched.isEmpty()) return matched.get(0);
        return all.isEmpty() ? fallback : all.get(0);
    }

    private static boolean isInBiomeTag(String biomeId, String tagId, Map<String, Set<String>> biomeTags) {
        // Direct membership only: nested tag references inside the tag are not followed, and an
        // unscanned tag yields false.
        Set<String> members = biomeTags.get(tagId);
        return members != null && members.contains(biomeId);
    }

    private static boolean looksNether(String biomeId) {
        return biomeId.contains("nether") || biomeId.contains("crimson") || biomeId.contains("warped")
                || biomeId.contains("soul_sand") || biomeId.contains("basalt");
    }

    private static boolean looksEnd(String biomeId) {
        // Substring tests on the full id, namespace included. "end_" also matches any id
        // containing that text, such as "mod:legend_forest".
        return biomeId.contains("the_end") || biomeId.contains("end_");
    }

    private static boolean looksOcean(String biomeId) {
        return biomeId.contains("ocean") || biomeId.contains("deep_frozen") || biomeId.contains("river");
    }

    private static boolean looksCave(String biomeId) {
        return biomeId.contains("caves") || biomeId.contains("deep_dark");
    }

    private static Set<String> normalizeList(List<? extends String> values) {
        Set<String> out = new LinkedHashSet<>();
        for (String v : values) {
            // Null and blank entries are dropped, the rest are trimmed, and duplicates collapse
            // into one.
            if (v == null || v.isBlank()) continue;
            out.add(v.trim());
        }
        return out;
    }
}

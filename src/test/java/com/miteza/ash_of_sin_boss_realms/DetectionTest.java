/*
 * Checks which structures become boss realms and how each realm is described. Each test writes
 * data-only mod folders and config files into a temp directory, then boots a fresh test server on
 * it. detected() reads BossDimensionManager's registered dimensions back, keyed by structure id,
 * so assertions compare id sets and look up scene and biome per id. Repeated boots in one test
 * reuse the folder, so each boot sees every file and config value written before it. The last two
 * tests cover the private path sanitizer and NoiseSettingsResolver's choice of noise settings per
 * scene.
 */
package com.miteza.ash_of_sin_boss_realms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miteza.ash_of_sin_boss_realms.dimension.BossDimensionManager;
import com.miteza.ash_of_sin_boss_realms.dimension.BossStructureInfo;
import com.miteza.ash_of_sin_boss_realms.dimension.DimensionScene;
import com.miteza.ash_of_sin_boss_realms.dimension.NoiseSettingsResolver;
import com.miteza.ash_of_sin_boss_realms.scan.BossStructureScanner;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;

class DetectionTest {
    /**
     * TOML section header for the detection settings. It is passed to TestServers.config together
     * with key = value lines.
     */
    private static final String DETECTION = "[\"Boss Realms\".\"Structure Detection\"]";

    @TempDir
    Path dir;

    /** A data mod folder in the server's mods/ with these files (path -> content). */
    private void mod(String modId, String... pathsAndContents) throws Exception {
        // The mod id is also the folder name under mods/.
        Path root = dir.resolve("mods").resolve(modId);
        Files.createDirectories(root.resolve("META-INF"));
        // Writes a minimal descriptor: the javafml loader and one mods entry carrying this id.
        Files.writeString(root.resolve("META-INF/mods.toml"), "modLoader=\"javafml\"\nloaderVersion=\"[47,)\"\nlicense=\"x\"\n"
                + "[[mods]]\nmodId=\"" + modId + "\"\nversion=\"1.0.0\"\n");
        // Arguments come as path and content pairs. With an odd count, the last path has no
        // content and the index runs past the array.
        for (int i = 0; i < pathsAndContents.length; i += 2) {
            Path file = root.resolve(pathsAndContents[i]);
            Files.createDirectories(file.getParent());
            Files.writeString(file, pathsAndContents[i + 1]);
        }
    }

    /**
     * Builds the smallest structure JSON the tests need: a jigsaw type, a biomes value (an id, a
     * #tag or empty) and a generation step.
     */
    private static String structure(String biomes, String step) {
        return "{\"type\":\"minecraft:jigsaw\",\"biomes\":\"" + biomes + "\",\"step\":\"" + step + "\"}";
    }

    private static Map<String, BossStructureInfo> detected() {
        Map<String, BossStructureInfo> out = new LinkedHashMap<>();
        for (var entry : BossDimensionManager.dimensions()) {
            // Keys are the id text, for example bossdata:sky_arena. A second dimension with the
            // same id would replace the first.
            out.put(entry.getValue().structureId.toString(), entry.getValue());
        }
        return out;
    }

    @Test
    void bossStructuresOfADataModBecomeDimensionsServedByTheGeneratedPack() throws Exception {
        // Copies the bossdata fixture into dir. The config is written into the same dir, so the
        // boot reads both.
        TestServers.folder(dir, "bossdata");
        // Blacklisting cursed_tomb leaves four of the fixture's structures.
        TestServers.config(dir, DETECTION, "StructureBlacklist = [\"bossdata:cursed_tomb\"]");
        MinecraftServer server = MinecraftServer.boot(dir);

        Map<String, BossStructureInfo> found = detected();
        assertEquals(Set.of("bossdata:sky_arena", "bossdata:frost_crypt", "bossdata:sunken_lair", "bossdata:nether_keep"),
                found.keySet());
        // Each detected structure carries its own scene and biome.
        assertEquals(DimensionScene.OVERWORLD, found.get("bossdata:sky_arena").scene);
        assertEquals("minecraft:plains", found.get("bossdata:sky_arena").biomeId);
        assertEquals(DimensionScene.UNDERGROUND, found.get("bossdata:frost_crypt").scene);
        assertEquals(DimensionScene.OCEAN, found.get("bossdata:sunken_lair").scene);
        assertEquals(DimensionScene.NETHER, found.get("bossdata:nether_keep").scene);

        // The nether realm's m_141937_ is 0, while the sky realm's is -2032 and its m_151558_ is
        // 2032.
        ServerLevel nether = server.m_129880_(BossDimensionManager.levelKey("bossdata_nether_keep"));
        assertEquals(0, nether.m_141937_());
        ServerLevel arena = server.m_129880_(BossDimensionManager.levelKey("bossdata_sky_arena"));
        assertEquals(-2032, arena.m_141937_());
        assertEquals(2032, arena.m_151558_());

        // Takes the first pack reached through m_129891_().m_10524_() and reads realm files from
        // its server data.
        Pack pack = server.m_129891_().m_10524_().iterator().next();
        // Opens the generated dimension type for the sunken lair under the ash_of_sin_boss_realms
        // namespace. try-with-resources closes both the stream and the pack resources.
        try (PackResources resources = pack.m_10445_();
             InputStream type = resources.m_214146_(PackType.SERVER_DATA,
                     new ResourceLocation("ash_of_sin_boss_realms", "dimension_type/bossdata_sunken_lair_type.json")).get()) {
            // The written JSON must carry the -2032 floor. It is compared as text, including the
            // exact spacing after the colon.
            assertTrue(new String(type.readAllBytes(), StandardCharsets.UTF_8).contains("\"min_y\": -2032"));
            // For the dimension file itself, only a non-null result is required.
            assertNotNull(resources.m_214146_(PackType.SERVER_DATA,
                    new ResourceLocation("ash_of_sin_boss_realms", "dimension/bossdata_sunken_lair.json")));
        }
    }

    @Test
    void detectionRulesDecideWhichStructuresAreBosses() throws Exception {
        TestServers.folder(dir, "bossdata");
        // Adds a plain jigsaw structure with no boss marker. It appears only after the keyword
        // heuristic is turned on in the second boot.
        mod("extra",
                "data/extra/worldgen/structure/old_temple.json", structure("minecraft:plains", "surface_structures"));
        // The whitelist includes a vanilla id and a space-padded copy of the blacklisted id.
        TestServers.config(dir, DETECTION,
                "StructureWhitelist = [\"bossdata:plain_house\", \" bossdata:cursed_tomb \", \"minecraft:ancient_keep\"]",
                "StructureBlacklist = [\"bossdata:cursed_tomb\"]",
                "BossEntityMinHealth = 400");
        MinecraftServer.boot(dir);
        // whitelist (also for vanilla), eye tag, spawner boss over the minimum; blacklist beats the
        // whitelist; a template-entity boss under the minimum, a non-monster and a keyword are not
        // enough here
        assertEquals(Set.of("bossdata:plain_house", "minecraft:ancient_keep", "bossdata:sky_arena",
                "bossdata:nether_keep", "bossdata:frost_crypt"), detected().keySet());

        // Rewriting the config drops the earlier whitelist and blacklist. cursed_tomb returns, the
        // whitelisted ids disappear, and the minimum of 50 lets sunken_lair in.
        TestServers.config(dir, DETECTION, "EnableKeywordHeuristic = true", "BossEntityMinHealth = 50");
        MinecraftServer.boot(dir);
        // a template entity counts; the iron golem (100, not a monster) and the zombie (20) never do;
        // vanilla is excluded again without the whitelist
        assertEquals(Set.of("bossdata:sky_arena", "bossdata:nether_keep", "bossdata:cursed_tomb", "bossdata:frost_crypt",
                "bossdata:sunken_lair", "extra:old_temple"), detected().keySet());
    }

    @Test
    void dimensionPathsAreLowerCasedBeforeOtherCharactersAreReplaced() throws Exception {
        // sanitizePath is private and static, so the test reaches it by reflection and invokes it
        // with a null receiver.
        Method sanitize = BossStructureScanner.class.getDeclaredMethod("sanitizePath", String.class);
        sanitize.setAccessible(true);
        // Case is lowered first, then each other character is replaced. Mod:Big Tomb becomes
        // mod:big tomb, then mod_big_tomb, with the colon and the space each turned into an
        // underscore.
        assertEquals("mod_big_tomb", sanitize.invoke(null, "Mod:Big Tomb"));
        // A slash is replaced the same way as the colon.
        assertEquals("mod_crypts_deep", sanitize.invoke(null, "mod:crypts/deep"));
    }

    @Test
    void aTagFileWithReplaceDropsEarlierMembersAndOneWithoutMergesWithThem() throws Exception {
        TestServers.folder(dir, "bossdata");
        // A patch mod overrides the bossdata eye tag, using replace:true and a single member.
        mod("patch", "data/bossdata/tags/worldgen/structure/eye_of_bosses.json",
                "{\"replace\":true,\"values\":[\"bossdata:plain_house\"]}");
        MinecraftServer.boot(dir);
        // With replace, only plain_house is tagged, so sky_arena from the fixture's tag drops out.
        assertTrue(detected().containsKey("bossdata:plain_house"));
        assertTrue(!detected().containsKey("bossdata:sky_arena"));

        // The same file without replace is merged with the fixture's tag on the next boot, so both
        // ids are found.
        Files.writeString(dir.resolve("mods/patch/data/bossdata/tags/worldgen/structure/eye_of_bosses.json"),
                "{\"values\":[\"bossdata:plain_house\"]}");
        MinecraftServer.boot(dir);
        assertTrue(detected().keySet().containsAll(Set.of("bossdata:plain_house", "bossdata:sky_arena")));
    }

    @Test
    void sceneAndBiomeFollowTheStructuresData() throws Exception {
        // Vanilla biome tag folder. The mod extends its is_nether and is_overworld tags.
        String tags = "data/minecraft/tags/worldgen/biome/";
        // Each structure exercises one derivation. tagged_nether uses a cyclic tag pair (hot
        // includes #hotter, which includes #hot). warped_meadow uses a custom biome added to
        // is_overworld. Others use plain vanilla biomes, an empty biomes value with an underground
        // or surface step, or a biomes list; atoll gives no type or step.
        mod("scenes",
                "data/scenes/worldgen/structure/tagged_nether.json", structure("#scenes:hot", "surface_structures"),
                "data/scenes/tags/worldgen/biome/hot.json", "{\"values\":[\"#scenes:hotter\",\"scenes:ash_fields\"]}",
                "data/scenes/tags/worldgen/biome/hotter.json", "{\"values\":[\"#scenes:hot\",\"minecraft:basalt_deltas\"]}",
                tags + "is_nether.json", "{\"values\":[\"scenes:ash_fields\"]}",
                "data/scenes/worldgen/structure/warped_meadow.json", structure("scenes:warped_meadow", "surface_structures"),
                tags + "is_overworld.json", "{\"values\":[\"scenes:warped_meadow\"]}",
                "data/scenes/worldgen/structure/island.json", structure("minecraft:end_highlands", "surface_structures"),
                "data/scenes/worldgen/structure/reef.json", structure("minecraft:warm_ocean", "underground_structures"),
                "data/scenes/worldgen/structure/vault.json", structure("", "underground_decoration"),
                "data/scenes/worldgen/structure/grotto.json", structure("minecraft:dripstone_caves", "surface_structures"),
                "data/scenes/worldgen/structure/field.json", structure("", "surface_structures"),
                "data/scenes/worldgen/structure/atoll.json", "{\"biomes\":[\"minecraft:plains\",\"minecraft:warm_ocean\"]}");
        // Whitelisting all eight makes them all detected, so only scene and biome are under test.
        TestServers.config(dir, DETECTION, "StructureWhitelist = [\"scenes:tagged_nether\", \"scenes:warped_meadow\", "
                + "\"scenes:island\", \"scenes:reef\", \"scenes:vault\", \"scenes:grotto\", \"scenes:field\", \"scenes:atoll\"]");
        MinecraftServer.boot(dir);
        Map<String, BossStructureInfo> found = detected();
        // In the expected rows, the cyclic tag must still resolve, to basalt_deltas. The reef's
        // biome outweighs its underground step, giving OCEAN, and the grotto's cave biome
        // outweighs its surface step, giving UNDERGROUND. An empty biomes value yields lush_caves
        // for an underground step and plains for a surface one. atoll takes warm_ocean from its
        // list, giving OCEAN.
        String[][] expected = {
                {"scenes:tagged_nether", "NETHER", "minecraft:basalt_deltas"},
                {"scenes:warped_meadow", "OVERWORLD", "scenes:warped_meadow"},
                {"scenes:island", "THE_END", "minecraft:end_highlands"},
                {"scenes:reef", "OCEAN", "minecraft:warm_ocean"},
                {"scenes:vault", "UNDERGROUND", "minecraft:lush_caves"},
                {"scenes:grotto", "UNDERGROUND", "minecraft:dripstone_caves"},
                {"scenes:field", "OVERWORLD", "minecraft:plains"},
                {"scenes:atoll", "OCEAN", "minecraft:warm_ocean"}};
        // The scene is compared by enum name. A missing id makes found.get return null, and
        // reading .scene then throws.
        for (String[] row : expected) {
            assertEquals(row[1], found.get(row[0]).scene.name(), row[0]);
            assertEquals(row[2], found.get(row[0]).biomeId, row[0]);
        }
    }

    @Test
    void noiseSettingsFallBackToTheBuiltInFilesWithoutTheWorldMod() throws Exception {
        // With no extra mods, both scenes resolve to this mod's own noise settings.
        MinecraftServer.boot(dir);
        assertEquals("ash_of_sin_boss_realms:ocean", NoiseSettingsResolver.forScene(DimensionScene.OCEAN));
        assertEquals("ash_of_sin_boss_realms:land", NoiseSettingsResolver.forScene(DimensionScene.UNDERGROUND));

        // A mod in the ash_of_sin_world namespace adds ocean_only containing {} and true_ocean
        // with empty content. OCEAN is then expected to pick ocean_only.
        mod("world", "data/ash_of_sin_world/worldgen/noise_settings/ocean_only.json", "{}",
                "data/ash_of_sin_world/worldgen/noise_settings/true_ocean.json", "");
        MinecraftServer.boot(dir);
        assertEquals("ash_of_sin_world:ocean_only", NoiseSettingsResolver.forScene(DimensionScene.OCEAN));
        // The world mod supplies no land file, so OVERWORLD keeps the built-in land setting.
        assertEquals("ash_of_sin_boss_realms:land", NoiseSettingsResolver.forScene(DimensionScene.OVERWORLD));
    }
}

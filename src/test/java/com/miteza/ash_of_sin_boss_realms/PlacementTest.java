/*
 * Covers placing structures into realm dimensions. It checks scheduling at boot, centers and radii
 * recorded in the saved init data, placement again when region data is gone or the recorded
 * version differs, and failure handling. It also tests StructurePlacer's helpers for vertical
 * shift, solid base and terrain candidates. Most tests boot on the bossdata fixture and tick until
 * placeAll sees every realm initialized with nothing pending. The census tests write small NBT
 * templates so the base detection sees exact block counts. Saved data is read and edited as raw
 * NBT between boots.
 */
package com.miteza.ash_of_sin_boss_realms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miteza.ash_of_sin_boss_realms.dimension.BossDimensionManager;
import com.miteza.ash_of_sin_boss_realms.dimension.DimensionScene;
import com.miteza.ash_of_sin_boss_realms.world.AsyncStructurePlacer;
import com.miteza.ash_of_sin_boss_realms.world.BossRealmsSavedData;
import com.miteza.ash_of_sin_boss_realms.world.StructurePlacer;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pools.SinglePoolElement;

class PlacementTest {
    /**
     * Realm paths: namespace and structure name joined by an underscore, as used for level keys
     * and saved entries.
     */
    private static final String SKY = "bossdata_sky_arena", LAIR = "bossdata_sunken_lair", CRYPT = "bossdata_frost_crypt";
    /**
     * All five realms of the fixture; placeAll waits for each one.
     */
    private static final List<String> ALL = List.of(SKY, LAIR, CRYPT, "bossdata_nether_keep", "bossdata_cursed_tomb");
    /**
     * The NBT file holding recorded centers and versions, relative to the server folder.
     */
    private static final String SAVED = "world/data/ash_of_sin_boss_realms_init.dat";

    @TempDir
    Path dir;

    @Test
    void landOceanAndUndergroundStructuresArePlacedRecordedAndNotPlacedAgainAfterARestart() throws Exception {
        MinecraftServer server = MinecraftServer.boot(TestServers.folder(dir, "bossdata"));
        // Every realm is queued at boot, before any tick runs.
        assertTrue(ALL.stream().allMatch(AsyncStructurePlacer::isScheduled));
        placeAll(server);
        // Centers differ by scene: land at Y 66, ocean at 63, underground at -20, all at x and z
        // of 7.
        assertEquals(new BlockPos(7, 66, 7), center(server, SKY));
        assertEquals(new BlockPos(7, 63, 7), center(server, LAIR));
        assertEquals(new BlockPos(7, -20, 7), center(server, CRYPT));
        for (String path : List.of(SKY, LAIR, CRYPT)) {
            BlockPos c = center(server, path);
            assertEquals("minecraft:stone_bricks", block(server, path, c), path);
            // A second block, four back in x and z and one up, must also come from the placed
            // structure.
            assertEquals("minecraft:stone_bricks", block(server, path, c.m_7918_(-4, 1, -4)), path);
            // Each realm gets its own region blocks.dat once placed.
            assertTrue(Files.isRegularFile(region(path).resolve("blocks.dat")), path);
        }
        // The ocean realm has water two blocks below its center. The crypt has air at Y 40 above
        // its center, while the column eight blocks east is stone.
        assertEquals("minecraft:water", block(server, LAIR, new BlockPos(7, 61, 7)));
        assertEquals("minecraft:air", block(server, CRYPT, new BlockPos(7, 40, 7)));
        assertEquals("minecraft:stone", block(server, CRYPT, new BlockPos(15, 40, 7)));
        server.stop();

        CompoundTag saved = readSaved();
        CompoundTag sky = entry(saved, "centers", SKY);
        // The sky entry stores x, y, z and r, and r is 5 here.
        assertEquals(List.of(7, 66, 7, 5), Stream.of("x", "y", "z", "r").map(sky::m_128451_).toList());
        // A non-empty version string is stored per realm; the next test edits it to force
        // placement again.
        assertFalse(entry(saved, "versions", SKY).m_128461_("version").isEmpty());

        server = MinecraftServer.boot(dir);
        // After a restart nothing is queued, and the blocks placed before are still there.
        assertTrue(ALL.stream().noneMatch(AsyncStructurePlacer::isScheduled));
        assertEquals("minecraft:stone_bricks", block(server, SKY, new BlockPos(7, 66, 7)));
        assertEquals("minecraft:air", block(server, CRYPT, new BlockPos(7, 40, 7)));
        server.stop();
    }

    @Test
    void aDimensionWhoseRegionDataIsGoneOrWhoseModVersionDiffersIsPlacedAgain() throws Exception {
        MinecraftServer server = MinecraftServer.boot(TestServers.folder(dir, "bossdata"));
        placeAll(server);
        server.stop();
        // The file goes first because Files.delete refuses a non-empty folder. Without region
        // data, the sky realm looks never placed.
        Files.delete(region(SKY).resolve("blocks.dat"));
        Files.delete(region(SKY));
        CompoundTag saved = readSaved();
        // Changing the lair's recorded version to 0.9.0 makes its record stale.
        entry(saved, "versions", LAIR).m_128359_("version", "0.9.0");
        try (OutputStream out = Files.newOutputStream(dir.resolve(SAVED))) {
            NbtIo.m_128947_(saved, out);
        }

        server = MinecraftServer.boot(dir);
        // Sky (no region data) and lair (version differs) are queued again. Crypt still matches
        // and is not.
        assertEquals(List.of(true, true, false), Stream.of(SKY, LAIR, CRYPT).map(AsyncStructurePlacer::isScheduled).toList());
        // A version mismatch also clears the lair's initialized flag.
        assertFalse(data(server).isInitialized(LAIR));
        // The sky realm starts empty before it is placed again.
        assertEquals("minecraft:air", block(server, SKY, new BlockPos(7, 66, 7)));
        placeAll(server);
        assertEquals("minecraft:stone_bricks", block(server, SKY, new BlockPos(7, 66, 7)));
        // The lair is placed at the same center as before.
        assertEquals(new BlockPos(7, 63, 7), center(server, LAIR));
    }

    @Test
    void aStructureWithoutATemplateFailsIsRecordedAsFailedAndTheServerGoesOn() throws Exception {
        // A mod whose structure is tagged for detection but has no template to place.
        Path mod = TestServers.folder(dir, "bossdata").resolve("mods/broken");
        modsToml(mod, "broken");
        write(mod.resolve("data/broken/worldgen/structure/lost_vault.json"),
                "{\"type\":\"minecraft:jigsaw\",\"biomes\":\"minecraft:plains\",\"step\":\"surface_structures\"}");
        write(mod.resolve("data/broken/tags/worldgen/structure/eye_of_lost.json"), "{\"values\":[\"broken:lost_vault\"]}");
        MinecraftServer server = MinecraftServer.boot(dir);
        var key = BossDimensionManager.levelKey("broken_lost_vault");
        assertTrue(AsyncStructurePlacer.isScheduled("broken_lost_vault"));
        placeAll(server);

        // A failure is reported for the broken realm and none for a realm that placed normally.
        assertTrue(AsyncStructurePlacer.consumeTaskFailure(key));
        assertFalse(AsyncStructurePlacer.consumeTaskFailure(BossDimensionManager.levelKey(SKY)));
        // Nothing is recorded for the failed realm: it is not initialized, has no center, is not
        // queued again and is not marked as placing.
        assertFalse(data(server).isInitialized("broken_lost_vault"));
        assertNull(data(server).getCenter("broken_lost_vault"));
        assertFalse(AsyncStructurePlacer.isScheduled("broken_lost_vault"));
        assertFalse(BossDimensionManager.isPlacing(key));
        // The server keeps running after the failure: five more ticks advance m_129921_ by exactly
        // five.
        int ticks = server.m_129921_();
        TestServers.tick(server, 5);
        assertEquals(ticks + 5, server.m_129921_());
    }

    @Test
    void aStructureWithNoSolidBlockIsRecordedAtTheSurfaceItWasShiftedTo() throws Exception {
        Path mod = TestServers.folder(dir, "bossdata").resolve("mods/census");
        modsToml(mod, "census");
        // A 9 by 9 layer of air only, so the census finds no solid block.
        template(mod, "hollow", 9, "minecraft:air");
        write(mod.resolve("data/census/worldgen/structure/hollow.json"),
                "{\"biomes\":\"minecraft:plains\",\"start_height\":{\"absolute\":10}}");
        write(mod.resolve("data/census/tags/worldgen/structure/eye_of_hollow.json"), "{\"values\":[\"census:hollow\"]}");
        MinecraftServer server = MinecraftServer.boot(dir);
        TestServers.tickUntil(server, () -> data(server).isInitialized("census_hollow"), 1000);
        assertEquals(66, center(server, "census_hollow").m_123342_());
    }

    @Test
    void verticalShiftFollowsTheOverrideThenTheSceneRules() throws Exception {
        TestServers.config(dir, "[\"Boss Realms\".\"Dimension Generation\"]",
                "StructureVerticalOverrides = [\"bossdata:sky_arena = -4\"]");
        MinecraftServer.boot(dir);
        // The arguments are: expected shift, id, scene, solid base Y, box bottom, box top, surface
        // Y and lava level. The override wins for sky_arena. cursed_tomb has none, so base 10
        // rises to surface 66, a shift of 56.
        shift(-4, "bossdata:sky_arena", DimensionScene.OVERWORLD, 10, 10, 20, 66, 32);
        shift(56, "bossdata:cursed_tomb", DimensionScene.OVERWORLD, 10, 10, 20, 66, 32);
        // The shift is held to 300 in either direction: base -400 would need 466 to reach 66, and
        // base 500 would need -434.
        shift(300, "x:y", DimensionScene.OVERWORLD, -400, -400, -390, 66, 32);
        shift(-300, "x:y", DimensionScene.OVERWORLD, 500, 500, 510, 66, 32);
        // With no solid base, the box bottom is used instead: 66 - 20 = 46.
        shift(46, "x:y", DimensionScene.OVERWORLD, Integer.MIN_VALUE, 20, 30, 66, 32);
        // Ocean: a base above Y 63 is lowered to 63, so 70 gives -7, and box bottom 80 gives -17
        // when there is no base. A base of 50 stays where it is.
        shift(-7, "x:y", DimensionScene.OCEAN, 70, 60, 80, 0, 32);
        shift(0, "x:y", DimensionScene.OCEAN, 50, 60, 80, 0, 32);
        shift(-17, "x:y", DimensionScene.OCEAN, Integer.MIN_VALUE, 80, 90, 0, 32);
        // Nether: a base above the lava level drops onto it (40 to 25, shift -15), and one below
        // stays (20). With lava 0, base 40 moves to 32 instead.
        shift(-15, "x:y", DimensionScene.NETHER, 40, 40, 50, 0, 25);
        shift(0, "x:y", DimensionScene.NETHER, 20, 20, 30, 0, 25);
        shift(-8, "x:y", DimensionScene.NETHER, 40, 40, 50, 0, 0);
        // Underground: base 10 is lowered to -20, the crypt's recorded height. A base of -25,
        // already lower, is unchanged.
        shift(-30, "x:y", DimensionScene.UNDERGROUND, 10, 20, 30, 66, 32);
        shift(0, "x:y", DimensionScene.UNDERGROUND, -25, -25, -15, 66, 32);
    }

    @Test
    void solidBaseIsTheDenseBandOfTheTemplateCensus() throws Exception {
        Path mod = TestServers.folder(dir, "bossdata").resolve("mods/census");
        modsToml(mod, "census");
        template(mod, "layer", 9, "minecraft:stone");
        template(mod, "dense", 12, "minecraft:stone");
        template(mod, "hollow", 12, "minecraft:air");
        MinecraftServer server = MinecraftServer.boot(dir);
        var manager = server.m_236738_();
        List<StructurePiece> arena = List.of(piece(server, "bossdata:sky_arena", 40));
        // One single-layer piece at Y 40 gives 40 in both modes.
        assertEquals(40, StructurePlacer.detectSolidBaseY(arena, manager, true));
        assertEquals(40, StructurePlacer.detectSolidBaseY(arena, manager, false));

        List<StructurePiece> tallLowDenseHigh = pieces(server, 0, 9, 20, 21);
        // Both mixes return 20 with true. With false, the tall-low mix returns 0 and the dense-low
        // mix returns -1, one below its lowest dense layer.
        assertEquals(20, StructurePlacer.detectSolidBaseY(tallLowDenseHigh, manager, true));
        assertEquals(0, StructurePlacer.detectSolidBaseY(tallLowDenseHigh, manager, false));
        List<StructurePiece> denseLowTallHigh = pieces(server, 20, 29, 0, 1);
        assertEquals(20, StructurePlacer.detectSolidBaseY(denseLowTallHigh, manager, true));
        assertEquals(-1, StructurePlacer.detectSolidBaseY(denseLowTallHigh, manager, false));
        // No pieces, or only air, return Integer.MIN_VALUE, which is also the no-base value passed
        // to computeVerticalShift above.
        assertEquals(Integer.MIN_VALUE, StructurePlacer.detectSolidBaseY(List.of(), manager, true));
        assertEquals(Integer.MIN_VALUE, StructurePlacer.detectSolidBaseY(List.of(piece(server, "census:hollow", 5)), manager, true));
    }

    @Test
    void terrainCandidatesNeedDryFlatLandOrDeepWater() throws Exception {
        MinecraftServer server = MinecraftServer.boot(TestServers.folder(dir, "bossdata"));
        ServerLevel land = level(server, SKY), ocean = level(server, LAIR);
        // On land, a 36 by 36 search yields eight positions, starting with f_121853_ and then (-8,
        // 0, -8). At sea, 48 by 48 also yields eight, starting with f_121853_.
        List<BlockPos> onLand = StructurePlacer.collectTerrainCandidates(land, DimensionScene.OVERWORLD, 36, 36);
        assertEquals(8, onLand.size());
        assertEquals(List.of(BlockPos.f_121853_, new BlockPos(-8, 0, -8)), onLand.subList(0, 2));
        List<BlockPos> atSea = StructurePlacer.collectTerrainCandidates(ocean, DimensionScene.OCEAN, 48, 48);
        assertEquals(8, atSea.size());
        assertEquals(BlockPos.f_121853_, atSea.get(0));
        // A scene that doesn't fit the level's terrain, or the nether scene, yields only
        // f_121853_.
        assertEquals(List.of(BlockPos.f_121853_), StructurePlacer.collectTerrainCandidates(land, DimensionScene.OCEAN, 48, 48));
        assertEquals(List.of(BlockPos.f_121853_), StructurePlacer.collectTerrainCandidates(ocean, DimensionScene.OVERWORLD, 36, 36));
        assertEquals(List.of(BlockPos.f_121853_), StructurePlacer.collectTerrainCandidates(land, DimensionScene.NETHER, 36, 36));
    }

    /**
     * Waits up to 1000 ticks until the placer is idle and all five realms are initialized at the
     * same time.
     */
    private static void placeAll(MinecraftServer server) throws InterruptedException {
        TestServers.tickUntil(server, () -> !AsyncStructurePlacer.hasPending()
                && ALL.stream().allMatch(p -> data(server).isInitialized(p)), 1000);
    }

    private static BossRealmsSavedData data(MinecraftServer server) {
        return BossRealmsSavedData.get(server.m_129783_());
    }

    private static BlockPos center(MinecraftServer server, String path) {
        return data(server).getCenter(path);
    }

    private static ServerLevel level(MinecraftServer server, String path) {
        return server.m_129880_(BossDimensionManager.levelKey(path));
    }

    private static String block(MinecraftServer server, String path, BlockPos pos) {
        return level(server, path).m_8055_(pos).toString();
    }

    private Path region(String path) {
        return dir.resolve("world/dimensions/ash_of_sin_boss_realms").resolve(path).resolve("region");
    }

    private CompoundTag readSaved() throws Exception {
        try (InputStream in = Files.newInputStream(dir.resolve(SAVED))) {
            return NbtIo.m_128939_(in);
        }
    }

    /**
     * Finds the entry with this path in the named list under the data compound. 10 is the NBT
     * compound type id. The test fails if the path is absent.
     */
    private static CompoundTag entry(CompoundTag saved, String list, String path) {
        ListTag tags = saved.m_128469_("data").m_128437_(list, 10);
        for (int i = 0; i < tags.size(); i++) {
            if (tags.m_128728_(i).m_128461_("path").equals(path)) {
                return tags.m_128728_(i);
            }
        }
        throw new AssertionError(path + " not in " + list);
    }

    /**
     * The box spans x and z from 0 to 8 over the given Y range. The message names id, scene and
     * base, so a failing row can be identified.
     */
    private static void shift(int expected, String id, DimensionScene scene, int base, int bottom, int top, int surface, int lava) {
        assertEquals(expected, StructurePlacer.computeVerticalShift(id, scene, base,
                new BoundingBox(0, bottom, 0, 8, top, 8), surface, lava), id + " " + scene + " " + base);
    }

    /**
     * Builds an unrotated single-element piece for the template, with a one-layer box from (0, y,
     * 0) to (8, y, 8).
     */
    private static StructurePiece piece(MinecraftServer server, String template, int y) {
        return new PoolElementStructurePiece(server.m_236738_(), new SinglePoolElement(new ResourceLocation(template)),
                new BlockPos(0, y, 0), Rotation.NONE, new BoundingBox(0, y, 0, 8, y, 8));
    }

    /** Layers of 81 stone blocks from layerFrom to layerTo, and one of 144 at each dense Y. */
    private static List<StructurePiece> pieces(MinecraftServer server, int layerFrom, int layerTo, int... dense) {
        List<StructurePiece> out = new ArrayList<>();
        for (int y = layerFrom; y <= layerTo; y++) {
            out.add(piece(server, "census:layer", y));
        }
        for (int y : dense) {
            out.add(piece(server, "census:dense", y));
        }
        return out;
    }

    /**
     * Writes a one-block-tall square template of one block type to data/census/structures. Every
     * entry uses palette index 0, so side 9 gives 81 blocks and side 12 gives 144.
     */
    private static void template(Path mod, String name, int side, String blockName) throws Exception {
        ListTag blocks = new ListTag();
        for (int i = 0; i < side * side; i++) {
            CompoundTag block = new CompoundTag();
            // Positions run x = i / side and z = i % side; for example, side 9 and i = 10 give (1,
            // 0, 1).
            block.m_128365_("pos", ints(i / side, 0, i % side));
            block.m_128405_("state", 0);
            blocks.add(block);
        }
        CompoundTag state = new CompoundTag();
        state.m_128365_("Name", StringTag.m_129297_(blockName));
        ListTag palette = new ListTag();
        palette.add(state);
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("size", ints(side, 1, side));
        tag.m_128365_("palette", palette);
        tag.m_128365_("blocks", blocks);
        // An empty entities list, so the template carries no entities.
        tag.m_128365_("entities", new ListTag());
        Path file = mod.resolve("data/census/structures/" + name + ".nbt");
        Files.createDirectories(file.getParent());
        try (OutputStream out = Files.newOutputStream(file)) {
            NbtIo.m_128947_(tag, out);
        }
    }

    /**
     * Builds the list-of-ints form used for the size and pos fields.
     */
    private static ListTag ints(int... values) {
        ListTag list = new ListTag();
        for (int v : values) {
            list.add(IntTag.m_128679_(v));
        }
        return list;
    }

    /**
     * Writes the same minimal descriptor as DetectionTest.mod.
     */
    private static void modsToml(Path mod, String id) throws Exception {
        write(mod.resolve("META-INF/mods.toml"), "modLoader=\"javafml\"\nloaderVersion=\"[47,)\"\nlicense=\"x\"\n"
                + "[[mods]]\nmodId=\"" + id + "\"\nversion=\"1.0.0\"\n");
    }

    private static void write(Path file, String text) throws Exception {
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }
}

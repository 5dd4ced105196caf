/*
 * Tests StructureSuppressor.shouldSuppress, which decides for a chunk generator and a structure
 * holder whether that structure is kept from generating. The first test adds an extra mod
 * dimension, otherdim:realm, and checks bossdata structures against the generators of several
 * levels and of a generator that belongs to no level. The second test turns the
 * SuppressNaturalGeneration setting off and expects false everywhere.
 */
package com.miteza.ash_of_sin_boss_realms;

import static com.miteza.ash_of_sin_boss_realms.world.StructureSuppressor.shouldSuppress;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonParser;
import com.miteza.ash_of_sin_boss_realms.dimension.BossDimensionManager;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.Structure;

class SuppressionTest {
    private static final ResourceKey<Level> BOSS = BossDimensionManager.levelKey("bossdata_sky_arena");
    /**
     * The key for otherdim:realm in registry f_256858_, the dimension that the first test's
     * handwritten mod declares.
     */
    private static final ResourceKey<Level> OTHER = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("otherdim", "realm"));

    @TempDir
    Path dir;

    @Test
    void bossStructuresAreSuppressedInVanillaAndBossDimensionsButNotElsewhere() throws Exception {
        // The mod folder is written before TestServers.folder copies bossdata, so the boot loads
        // both. It needs only a mods.toml with modId otherdim and one dimension file using a noise
        // generator with a fixed plains biome.
        Path mod = dir.resolve("mods/otherdim");
        Files.createDirectories(mod.resolve("META-INF"));
        Files.writeString(mod.resolve("META-INF/mods.toml"), "modLoader=\"javafml\"\nloaderVersion=\"[47,)\"\n"
                + "license=\"x\"\n[[mods]]\nmodId=\"otherdim\"\nversion=\"1.0.0\"\n");
        Files.createDirectories(mod.resolve("data/otherdim/dimension"));
        Files.writeString(mod.resolve("data/otherdim/dimension/realm.json"), "{\"type\":\"minecraft:overworld\","
                + "\"generator\":{\"type\":\"minecraft:noise\",\"settings\":\"minecraft:overworld\",\"biome_source\":"
                + "{\"type\":\"minecraft:fixed\",\"biome\":\"minecraft:plains\"}}}");
        MinecraftServer server = MinecraftServer.boot(TestServers.folder(dir, "bossdata"));
        ChunkGenerator overworld = generator(server, Level.f_46428_);
        Holder<Structure> arena = structure(server, "sky_arena");
        Holder<Structure> house = structure(server, "plain_house");
        assertTrue(shouldSuppress(overworld, arena));
        assertFalse(shouldSuppress(overworld, house));
        // A holder rebuilt by m_205709_ from arena's m_203334_ value is not suppressed, so the
        // structure value alone does not decide.
        assertFalse(shouldSuppress(overworld, Holder.m_205709_(arena.m_203334_())));
        // Inside the boss dimension, even plain_house, which is kept in the f_46428_ level, is
        // suppressed.
        assertTrue(shouldSuppress(generator(server, BOSS), house));
        assertFalse(shouldSuppress(generator(server, OTHER), arena));
        // A generator built from JSON and a plains BiomeSource that belongs to no level is not
        // suppressed.
        ChunkGenerator unregistered = new ChunkGenerator(JsonParser.parseString("{\"sea_level\":63,"
                + "\"default_block\":{\"Name\":\"minecraft:stone\"},\"default_fluid\":{\"Name\":\"minecraft:water\"},"
                + "\"noise_router\":{\"final_density\":1}}").getAsJsonObject(), new BiomeSource("minecraft:plains"));
        assertFalse(shouldSuppress(unregistered, arena));
        server.stop();
    }

    @Test
    void nothingIsSuppressedWhenTheSettingIsOff() throws Exception {
        // Only SuppressNaturalGeneration is written under the "Dimension Generation" table; the
        // rest of the config keeps its defaults.
        TestServers.config(TestServers.folder(dir, "bossdata"),
                "[\"Boss Realms\".\"Dimension Generation\"]", "SuppressNaturalGeneration = false");
        MinecraftServer server = MinecraftServer.boot(dir);
        Holder<Structure> arena = structure(server, "sky_arena");
        assertFalse(shouldSuppress(generator(server, Level.f_46428_), arena));
        assertFalse(shouldSuppress(generator(server, BOSS), arena));
        server.stop();
    }

    private static ChunkGenerator generator(MinecraftServer server, ResourceKey<Level> key) {
        // Reads the level for the key through m_129880_, then its generator through
        // m_7726_().m_8481_().
        return server.m_129880_(key).m_7726_().m_8481_();
    }

    private static Holder<Structure> structure(MinecraftServer server, String path) {
        // Looks up bossdata:<path> in registry f_256944_ of m_206579_, then unwraps the result
        // with get().
        return server.m_206579_().m_175515_(Registries.f_256944_)
                .m_203636_(ResourceKey.m_135785_(Registries.f_256944_, new ResourceLocation("bossdata", path))).get();
    }
}

/*
 * Checks the common config round trip: a first boot writes the default TOML with its comments, and
 * an edited value is read back on the next boot. It also checks how BlockBudgetPerTick resolves
 * for each boolean argument.
 */
package com.miteza.ash_of_sin_boss_realms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miteza.ash_of_sin_boss_realms.config.BossRealmsConfig;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

class LoadingTest {
    @TempDir
    Path dir;

    @Test
    void loadingWritesTheDefaultConfigAndReadsAnEditedValueBack() throws Exception {
        MinecraftServer server = MinecraftServer.boot(dir);
        Path file = dir.resolve(TestServers.CONFIG);
        String written = Files.readString(file);
        assertTrue(written.contains("ResetDelaySeconds = 10"), written);
        assertTrue(written.contains("#Delay in seconds after the last player leaves"), written);
        assertEquals(10, BossRealmsConfig.RESET_DELAY_SECONDS.get());
        server.stop();

        // Only that one line is replaced, so the rest of the generated file, comments included, is
        // kept.
        Files.writeString(file, written.replace("ResetDelaySeconds = 10", "ResetDelaySeconds = 3"));
        server = MinecraftServer.boot(dir);
        // The value is asserted after stop, so it must still hold once the server has shut down.
        server.tickServer();
        server.stop();
        assertEquals(3, BossRealmsConfig.RESET_DELAY_SECONDS.get());
        // The main world's region data file exists after the tick and stop.
        assertTrue(Files.isRegularFile(dir.resolve("world/region/blocks.dat")));
    }

    @Test
    void aPositiveBlockBudgetWinsAndMinusOneOrZeroFallBackBySide() throws Exception {
        // Each row gives the configured value, the budget for true and the budget for false. 777
        // is used as given, while -1 and 0 both resolve to 20000 and 500.
        for (String[] c : new String[][] {{"777", "777", "777"}, {"-1", "20000", "500"}, {"0", "20000", "500"}}) {
            // A new spec is built for each row and loaded straight from the config folder, with no
            // server boot.
            ForgeConfigSpec spec = BossRealmsConfig.init();
            TestServers.config(dir, "[\"Boss Realms\".Performance]", "BlockBudgetPerTick = " + c[0]);
            new ModConfig(ModConfig.Type.COMMON, spec, "ash_of_sin_boss_realms", "ash_of_sin/boss_realms-common.toml")
                    .load(dir.resolve("config"));
            assertEquals(Integer.parseInt(c[1]), BossRealmsConfig.blockBudgetPerTick(true), c[0]);
            assertEquals(Integer.parseInt(c[2]), BossRealmsConfig.blockBudgetPerTick(false), c[0]);
        }
    }
}

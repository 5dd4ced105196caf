package com.miteza.ash_of_sin_boss_realms;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import net.minecraft.server.MinecraftServer;

/** Server folders for the tests, booted and ticked through the stand-in server. */
public final class TestServers {
    public static final String CONFIG = "config/ash_of_sin/boss_realms-common.toml";

    private TestServers() {
    }

    /** A server folder whose mods/ holds copies of the named data mods from src/test/resources. */
    public static Path folder(Path root, String... dataMods) throws IOException {
        // Files.copy fails if a target already exists, so each mod can be copied into a root only
        // once.
        for (String mod : dataMods) {
            Path from = Path.of("src/test/resources", mod);
            try (Stream<Path> files = Files.walk(from)) {
                for (Path file : files.filter(Files::isRegularFile).toList()) {
                    Path to = root.resolve("mods").resolve(mod).resolve(from.relativize(file).toString());
                    Files.createDirectories(to.getParent());
                    Files.copy(file, to);
                }
            }
        }
        return root;
    }

    /** Writes the config file with these TOML lines; the values left out get their defaults. */
    public static void config(Path folder, String... tomlLines) throws IOException {
        Path file = folder.resolve(CONFIG);
        Files.createDirectories(file.getParent());
        // Replaces the whole file, so a second call drops the lines of the first.
        Files.writeString(file, String.join("\n", tomlLines) + "\n");
    }

    /** Ticks until the condition holds, failing after maxTicks. */
    public static void tickUntil(MinecraftServer server, BooleanSupplier condition, int maxTicks) throws InterruptedException {
        // The condition is checked before each tick and once after the last. One that already
        // holds costs no tick, and at most maxTicks ticks run.
        for (int i = 0; i < maxTicks; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            server.tickServer();
            // The short sleep lets other threads work between ticks.
            Thread.sleep(1);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not reached in " + maxTicks + " ticks");
        }
    }

    /** Ticks n times. */
    public static void tick(MinecraftServer server, int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer();
        }
    }
}

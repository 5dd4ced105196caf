// Stand-in for Minecraft 1.20.1's dedicated server start (net.minecraft.server.Main): run in a
// server folder (or given one as the argument); ticks 20 times a second and runs the console lines
// read from standard input between ticks; "stop" or the end of input saves and exits.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        Path folder = Path.of(args.length > 0 ? args[0] : "").toAbsolutePath();
        MinecraftServer server = MinecraftServer.boot(folder);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread console = new Thread(() -> {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                reader.lines().forEach(lines::add);
            } catch (IOException e) {
                // the end of input is the same as "stop"
            }
            lines.add("stop");
        }, "Server console handler");
        console.setDaemon(true);
        console.start();
        while (server.isRunning()) {
            long start = System.nanoTime();
            server.tickServer();
            String line;
            while (server.isRunning() && (line = lines.poll()) != null) {
                server.runConsoleLine(line);
            }
            // A slow tick is not made up later in this stub; the game runs extra ticks to catch
            // up.
            long sleep = 50 - (System.nanoTime() - start) / 1_000_000L;
            if (sleep > 0) {
                Thread.sleep(sleep);
            }
        }
        System.exit(0);
    }
}

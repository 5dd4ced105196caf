// Stand-in for Minecraft 1.20.1's net.minecraft.Util: the background executor.
package net.minecraft;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Util {
    /**
     * Two fixed daemon threads, where the game's pool is sized by processor count.
     */
    private static final ExecutorService BACKGROUND = Executors.newFixedThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "Worker-Main");
        thread.setDaemon(true);
        return thread;
    });

    private Util() {
    }

    /** backgroundExecutor */
    public static ExecutorService m_183991_() {
        return BACKGROUND;
    }
}

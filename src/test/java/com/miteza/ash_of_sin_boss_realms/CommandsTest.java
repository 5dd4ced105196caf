/*
 * Runs the boss-realm console command on a booted test server built from the bundled bossdata
 * fixture, and reads each reply back from server.printed() in order. The first test covers list,
 * tp, reset and reload. It checks that a teleport is deferred by a few ticks and lands beside the
 * expected ground block, outside the recorded radius. The other tests cover failure messages,
 * permission and suggestions, and the BlockEntryWhileResetting switch. Every test ends by ticking
 * until AsyncStructurePlacer has nothing pending.
 */
package com.miteza.ash_of_sin_boss_realms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miteza.ash_of_sin_boss_realms.dimension.BossDimensionManager;
import com.miteza.ash_of_sin_boss_realms.world.AsyncStructurePlacer;
import com.miteza.ash_of_sin_boss_realms.world.BossRealmsSavedData;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;

class CommandsTest {
    /**
     * Every command line starts with this prefix; the trailing space lets the subcommand be
     * appended directly.
     */
    private static final String CMD = "/ashofsin bossrealms ";
    /**
     * The same text is expected both on the action bar, when a queued travel is stopped, and as a
     * command failure.
     */
    private static final String RESETTING = "This boss realm is being reset; try again shortly.";

    @TempDir
    Path dir;

    /**
     * Realm levels are keyed by the structure path with a bossdata_ prefix; for example sky_arena
     * becomes bossdata_sky_arena.
     */
    private static ServerLevel level(MinecraftServer server, String name) {
        return server.m_129880_(BossDimensionManager.levelKey("bossdata_" + name));
    }

    /**
     * Returns the most recent printed line. If nothing has been printed, size() - 1 is -1 and get
     * throws.
     */
    private static String last(MinecraftServer server) {
        return server.printed().get(server.printed().size() - 1);
    }

    @Test
    void listTpResetAndReloadRunFromTheConsoleAsThePlayer() throws Exception {
        MinecraftServer server = MinecraftServer.boot(TestServers.folder(dir, "bossdata"));
        // Initial placement runs asynchronously after boot. Waiting up to 400 ticks for it lets
        // the listing below report IDLE.
        TestServers.tickUntil(server, () -> !AsyncStructurePlacer.hasPending(), 400);
        ServerPlayer player = server.getPlayer();
        BossRealmsSavedData data = BossRealmsSavedData.get(server.m_129783_());

        server.runConsoleLine(CMD + "list");
        // The listing must produce exactly five lines. The message argument dumps them all when it
        // doesn't.
        assertEquals(5, server.printed().size(), server.printed().toString());
        assertTrue(server.printed().contains("bossdata:sky_arena -> ash_of_sin_boss_realms:bossdata_sky_arena"
                + " (scene OVERWORLD, biome minecraft:plains): IDLE"), server.printed().toString());

        // Each row gives a realm, a Y offset from the player's feet, and the block expected there.
        // The ocean realm expects water two blocks down; the other two expect their ground one
        // block down.
        for (String[] c : new String[][] {{"sky_arena", "-1", "minecraft:stone"}, {"sunken_lair", "-2", "minecraft:water"},
                {"nether_keep", "-1", "minecraft:netherrack"}}) {
            ServerLevel target = level(server, c[0]);
            ServerLevel from = player.m_284548_();
            server.runConsoleLine(CMD + "tp bossdata:" + c[0]);
            assertEquals("[Player action bar] Loading the boss realm...", last(server));
            // tp only queues the move, so right after the command the player is still in the level
            // they started from.
            assertSame(from, player.m_284548_());
            // The transfer must finish within three ticks.
            TestServers.tickUntil(server, () -> player.m_284548_() == target, 3);
            BlockPos at = player.m_20183_();
            BlockPos center = data.getCenter("bossdata_" + c[0]);
            assertEquals(c[2], target.m_8055_(at.m_7918_(0, Integer.parseInt(c[1]), 0)).toString(), c[0]);
            // The arrival block and the block above it must both pass m_60795_.
            assertTrue(target.m_8055_(at).m_60795_() && target.m_8055_(at.m_7494_()).m_60795_(), c[0]);
            long dx = at.m_123341_() - center.m_123341_(), dz = at.m_123343_() - center.m_123343_();
            // The horizontal distance from the recorded center must exceed the radius plus 8. With
            // radius 5 that means more than 13 blocks. The squares are taken on long values.
            assertTrue(Math.sqrt(dx * dx + dz * dz) > data.getRadius("bossdata_" + c[0]) + 8, c[0]);
        }

        // The last teleport left the player in nether_keep, so resetting that realm is refused.
        server.runConsoleLine(CMD + "reset bossdata:nether_keep");
        assertEquals("[failure] Players are inside the boss realm of bossdata:nether_keep; it can't be reset now.", last(server));
        ServerLevel sky = level(server, "sky_arena");
        BlockPos floor = new BlockPos(7, 66, 7);
        // Overwrites the block at the sky realm's center, so the rebuild is observable once
        // stone_bricks comes back.
        sky.m_7731_(floor, Blocks.f_50016_.m_49966_(), 2);
        server.runConsoleLine(CMD + "reset bossdata:sky_arena");
        assertEquals("The boss realm of bossdata:sky_arena will be rebuilt.", last(server));
        // A reset is not instant. The test allows up to 200 ticks for the block to be restored,
        // then more for the placer queue to empty.
        TestServers.tickUntil(server, () -> sky.m_8055_(floor).toString().equals("minecraft:stone_bricks"), 200);
        TestServers.tickUntil(server, () -> !AsyncStructurePlacer.hasPending(), 200);

        // Marking cursed_tomb uninitialized makes the reload schedule it again, which is why list
        // reports GENERATING.
        data.markUninitialized("bossdata_cursed_tomb");
        // Kept so the test can show that reload installs a different dispatcher object.
        CommandDispatcher<CommandSourceStack> before = server.getCommands();
        server.runConsoleLine(CMD + "reload");
        assertEquals("Boss realms reload started.", last(server));
        // Reload finishes over later ticks; two ticks are expected to be enough.
        TestServers.tick(server, 2);
        assertNotSame(before, server.getCommands());
        server.runConsoleLine(CMD + "list");
        assertEquals("bossdata:cursed_tomb -> ash_of_sin_boss_realms:bossdata_cursed_tomb"
                + " (scene OVERWORLD, biome minecraft:desert): GENERATING", last(server));
        // The placement triggered by the reload must complete within 400 ticks.
        TestServers.tickUntil(server, () -> data.isInitialized("bossdata_cursed_tomb"), 400);
    }

    @Test
    void failuresAndPermissionsAreReportedWithoutMovingThePlayer() throws Exception {
        // Turning ResetDimensionIfNoPlayer off disables manual resets; the fourth message reports
        // this.
        TestServers.config(TestServers.folder(dir, "bossdata"), "[\"Boss Realms\".\"Dimension Reset\"]", "ResetDimensionIfNoPlayer = false");
        MinecraftServer server = MinecraftServer.boot(dir);
        // These run right after boot, before any tick, while initial placement is still pending.
        // That is why reload is refused.
        for (String line : new String[] {"reload", "tp bossdata:nowhere", "reset bossdata:nowhere", "reset bossdata:sky_arena"}) {
            server.runConsoleLine(CMD + line);
        }
        // tp and reset report an unknown structure with the same text. Only the first four printed
        // lines are compared.
        assertEquals(List.of("[failure] A boss structure is still being placed; try the reload again when it is done.",
                "[failure] No boss realm for structure bossdata:nowhere.", "[failure] No boss realm for structure bossdata:nowhere.",
                "[failure] Boss realm resets are turned off (ResetDimensionIfNoPlayer); bossdata:sky_arena is not rebuilt."),
                server.printed().subList(0, 4));
        // None of the failed commands moved the player away from the level returned by m_129783_.
        assertSame(server.m_129783_(), server.getPlayer().m_284548_());
        // A source at permission level 3. Running list with it throws CommandSyntaxException, and
        // the same source is reused to request suggestions.
        CommandSourceStack admin = new CommandSourceStack(server, server.getPlayer(), 3);
        assertThrows(CommandSyntaxException.class, () -> server.getCommands().execute("ashofsin bossrealms list", admin));

        for (String branch : new String[] {"tp", "reset"}) {
            // Walks the literal nodes ashofsin, bossrealms and tp or reset down to the structure
            // argument, then calls its custom suggestion provider directly.
            ArgumentCommandNode<CommandSourceStack, ?> node = (ArgumentCommandNode<CommandSourceStack, ?>) server.getCommands()
                    .getRoot().getChild("ashofsin").getChild("bossrealms").getChild(branch).getChild("structure");
            // Suggestions are requested for the typed text bossdata:s. They are sorted, because
            // the provider's order is not part of the check.
            List<String> offered = node.getCustomSuggestions().getSuggestions(new CommandContext<>(admin, "", Map.of()),
                    new SuggestionsBuilder("bossdata:s", 0)).get().getList().stream().map(Suggestion::getText).sorted().toList();
            // Only ids starting with the typed text are offered, and both branches offer the same
            // two.
            assertEquals(List.of("bossdata:sky_arena", "bossdata:sunken_lair"), offered, branch);
        }
        TestServers.tickUntil(server, () -> !AsyncStructurePlacer.hasPending(), 400);
    }

    @Test
    void travelIsCancelledWhileResettingOnlyWhenBlockEntryWhileResettingIsOn() throws Exception {
        // Each setting gets its own folder and its own boot, so each server reads only its own
        // config.
        for (boolean block : new boolean[] {true, false}) {
            Path folder = TestServers.folder(dir.resolve("block_" + block), "bossdata");
            TestServers.config(folder, "[\"Boss Realms\".\"Dimension Reset\"]", "BlockEntryWhileResetting = " + block);
            MinecraftServer server = MinecraftServer.boot(folder);
            ServerLevel sky = level(server, "sky_arena");
            server.runConsoleLine(CMD + "tp bossdata:sky_arena");
            // The reset begins after tp was queued but before any tick, so the pending travel
            // meets a realm that is resetting.
            BossDimensionManager.beginReset(sky.m_46472_(), 100);
            TestServers.tick(server, 3);
            // With blocking on, the queued travel is dropped and the player stays in the m_129783_
            // level. With it off, the player arrives in the sky realm despite the reset.
            assertSame(block ? server.m_129783_() : sky, server.getPlayer().m_284548_(), "block " + block);
            assertEquals(block, server.printed().contains("[Player action bar] " + RESETTING), "block " + block);
            // isEverEntered becomes true only in the case where the arrival actually happened.
            assertEquals(!block, BossDimensionManager.isEverEntered(sky.m_46472_()), "block " + block);
            if (block) {
                // A new tp while the reset is still running fails at once with the same text.
                server.runConsoleLine(CMD + "tp bossdata:sky_arena");
                assertEquals("[failure] " + RESETTING, last(server));
            }
            TestServers.tickUntil(server, () -> !AsyncStructurePlacer.hasPending(), 400);
        }
    }
}

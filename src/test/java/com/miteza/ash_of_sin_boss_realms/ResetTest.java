/*
 * Tests that edits inside a boss dimension mark chunks in BossRealmsSavedData, and that once
 * players leave, a countdown rebuilds the arena and clears those marks. Each test boots a server
 * in a temp folder with the bossdata data mod copied in and ResetDelaySeconds set, then waits for
 * structure placement to finish. It then drives the server with console lines or posted Forge
 * events and ticks until BossDimensionManager, AsyncStructurePlacer or the saved data show the
 * expected state.
 */
package com.miteza.ash_of_sin_boss_realms;

import static com.miteza.ash_of_sin_boss_realms.TestServers.tick;
import static com.miteza.ash_of_sin_boss_realms.TestServers.tickUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miteza.ash_of_sin_boss_realms.dimension.BossDimensionManager;
import com.miteza.ash_of_sin_boss_realms.world.AsyncStructurePlacer;
import com.miteza.ash_of_sin_boss_realms.world.BossRealmsSavedData;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.registries.ForgeRegistries;

class ResetTest {
    /**
     * The dimension path is used three ways: levelKey turns it into the level key, the saved data
     * files dirty chunks under it, and AsyncStructurePlacer is asked whether it is scheduled.
     */
    private static final String SKY = "bossdata_sky_arena";
    private static final ResourceKey<Level> SKY_KEY = BossDimensionManager.levelKey(SKY);
    /**
     * FLOOR lies in chunk (0, 0), since 4 >> 4 = 0, and the arena structure is expected to put
     * stone bricks there.
     */
    private static final BlockPos FLOOR = new BlockPos(4, 66, 4);

    @TempDir
    Path dir;

    /**
     * The config holds only ResetDelaySeconds under the "Dimension Reset" table, so every other
     * setting keeps its default.
     */
    private MinecraftServer boot(int delaySeconds) throws Exception {
        TestServers.folder(dir, "bossdata");
        TestServers.config(dir, "[\"Boss Realms\".\"Dimension Reset\"]", "ResetDelaySeconds = " + delaySeconds);
        return started(MinecraftServer.boot(dir));
    }

    private static MinecraftServer started(MinecraftServer server) throws Exception {
        // Up to 400 ticks are allowed for queued placement to drain, so the arena blocks exist
        // before any test reads them.
        tickUntil(server, () -> !AsyncStructurePlacer.hasPending(), 400);
        return server;
    }

    private static ServerLevel enterSky(MinecraftServer server) throws Exception {
        server.runConsoleLine("/ashofsin bossrealms tp bossdata:sky_arena");
        // Waits up to 200 ticks for the player's m_284548_().m_46472_() value to equal SKY_KEY,
        // then returns the level m_129880_ gives for that key.
        tickUntil(server, () -> server.getPlayer().m_284548_().m_46472_() == SKY_KEY, 200);
        return server.m_129880_(SKY_KEY);
    }

    private static Set<Long> dirty(MinecraftServer server, String path) {
        // The set holds packed chunk positions, so tests compare it against ChunkPos.m_45589_
        // values.
        return BossRealmsSavedData.get(server.m_129783_()).getDirtyChunks(path);
    }

    private static LivingEntity mob(ServerLevel level, double x, double z) {
        // A zombie-typed LivingEntity with a fresh random UUID, placed at y 66 at the given x and
        // z.
        LivingEntity mob = new LivingEntity(ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("minecraft", "zombie")),
                level, UUID.randomUUID());
        mob.setPos(x, 66, z);
        level.addEntity(mob);
        return mob;
    }

    private static void post(net.minecraftforge.eventbus.api.Event event) {
        MinecraftForge.EVENT_BUS.post(event);
    }

    @Test
    void aBrokenArenaIsRebuiltWithinTheDelayOnceEmptyAndReopened() throws Exception {
        // A 1-second delay is 20 ticks, which is why the countdown below is given 21 ticks to
        // start.
        MinecraftServer server = boot(1);
        ServerLevel sky = enterSky(server);
        assertEquals("minecraft:stone_bricks", sky.m_8055_(FLOOR).toString());
        mob(sky, 6.5, 6.5);
        // After the reset, only this mob is expected in the ±64 box. It stands in chunk (1, 0),
        // since 20 >> 4 = 1, while the mob at (6.5, 6.5) stands in the dirty chunk (0, 0).
        LivingEntity outside = mob(sky, 20.5, 4.5);
        server.runConsoleLine("break 4 66 4");
        assertTrue(sky.m_8055_(FLOOR).m_60795_());
        // The single broken block marks only its own chunk (0, 0).
        assertEquals(Set.of(ChunkPos.m_45589_(0, 0)), dirty(server, SKY));
        server.runConsoleLine("leave");

        // The first wait catches the reset starting within 21 ticks of leaving; the second allows
        // 120 ticks for the rebuild to finish and the flag to drop.
        tickUntil(server, () -> BossDimensionManager.isResetting(SKY_KEY), 21);
        tickUntil(server, () -> !BossDimensionManager.isResetting(SKY_KEY), 120);
        assertEquals("minecraft:stone_bricks", sky.m_8055_(FLOOR).toString());
        assertEquals(List.of(outside), sky.m_45976_(LivingEntity.class, new AABB(-64, -64, -64, 64, 320, 64)));
        // A finished reset clears both the entered flag and the dirty set, so the next visit
        // starts from a clean record.
        assertFalse(BossDimensionManager.isEverEntered(SKY_KEY));
        assertTrue(dirty(server, SKY).isEmpty());
    }

    @Test
    void everyEditEventMarksTheChunkWhereItHappens() throws Exception {
        MinecraftServer server = boot(10);
        ServerLevel sky = enterSky(server);
        ServerPlayer player = server.getPlayer();
        BlockState stone = sky.m_8055_(FLOOR);

        // The events go straight to the Forge bus. Each should mark the chunk of its own position:
        // break at x 4, z 4 gives (0, 0); place at x 20, z 4 gives (1, 0); explosion at x 4, z 20
        // gives (0, 1); the mob dying at x -10.5 sits in block -11, and -11 >> 4 = -1, giving (-1,
        // 0); the right click at x 20, z 20 gives (1, 1).
        post(new BlockEvent.BreakEvent(sky, FLOOR, stone, player));
        post(new BlockEvent.EntityPlaceEvent(sky, new BlockPos(20, 66, 4), stone, player));
        post(new ExplosionEvent.Detonate(sky, List.of(new BlockPos(4, 65, 20))));
        post(new LivingDeathEvent(mob(sky, -10.5, 4.5)));
        post(new PlayerInteractEvent.RightClickBlock(player, new BlockPos(20, 65, 20)));

        assertEquals(Set.of(ChunkPos.m_45589_(0, 0), ChunkPos.m_45589_(1, 0), ChunkPos.m_45589_(0, 1),
                ChunkPos.m_45589_(-1, 0), ChunkPos.m_45589_(1, 1)), dirty(server, SKY));
    }

    @Test
    void onlyEditsWithinTheRadiusPlus64OfARecordedCenterInABossDimensionCount() throws Exception {
        MinecraftServer server = boot(10);
        BossRealmsSavedData data = BossRealmsSavedData.get(server.m_129783_());
        BlockPos center = data.getCenter(SKY);
        // The counting reach is the recorded radius plus 64 blocks around the recorded center.
        int reach = data.getRadius(SKY) + 64;
        String tomb = "bossdata_cursed_tomb";
        BlockPos tombCenter = data.getCenter(tomb);
        // The tomb is flagged uninitialized, so an explosion at its own center must mark nothing.
        data.markUninitialized(tomb);

        // The two positions sit exactly reach blocks and reach + 1 blocks from the center along x.
        // Only the first is expected to count, so the bound is inclusive.
        post(new ExplosionEvent.Detonate(server.m_129880_(SKY_KEY),
                List.of(center.m_7918_(reach, 0, 0), center.m_7918_(-reach - 1, 0, 0))));
        post(new ExplosionEvent.Detonate(server.m_129880_(BossDimensionManager.levelKey(tomb)), List.of(tombCenter)));
        // The level from m_129783_ is not a boss dimension, so even the sky arena's center must
        // mark nothing there.
        post(new ExplosionEvent.Detonate(server.m_129783_(), List.of(center)));

        assertTrue(data.getRadius(SKY) > 0);
        // The one expected chunk is ((center x + reach) >> 4, center z >> 4), the chunk of the
        // edit that fell inside the reach.
        assertEquals(Set.of(ChunkPos.m_45589_((center.m_123341_() + reach) >> 4, center.m_123343_() >> 4)),
                dirty(server, SKY));
        // Every boss dimension other than the sky arena must end with an empty dirty set, which
        // covers the tomb too.
        for (var entry : BossDimensionManager.dimensions()) {
            if (!entry.getKey().equals(SKY_KEY)) {
                assertTrue(dirty(server, entry.getValue().dimensionPath).isEmpty(), entry.getValue().dimensionPath);
            }
        }
    }

    @Test
    void anUntouchedDimensionIsSkippedAndOneNeverEnteredIsLeftAlone() throws Exception {
        MinecraftServer server = boot(1);
        enterSky(server);
        // Entering and leaving without any edit still starts a countdown, but with no dirty chunk
        // there is nothing to place.
        server.runConsoleLine("leave");
        boolean counted = false;
        // Over 100 ticks the countdown must show up at least once, no placement may ever be
        // scheduled, and no other dimension may start resetting.
        for (int i = 0; i < 100; i++) {
            server.tickServer();
            counted |= BossDimensionManager.isResetting(SKY_KEY);
            assertFalse(AsyncStructurePlacer.isScheduled(SKY));
            for (var entry : BossDimensionManager.dimensions()) {
                assertTrue(entry.getKey().equals(SKY_KEY) || !BossDimensionManager.isResetting(entry.getKey()));
            }
        }
        assertTrue(counted);
        assertFalse(BossDimensionManager.isResetting(SKY_KEY));
        assertFalse(BossDimensionManager.isEverEntered(SKY_KEY));
        assertTrue(dirty(server, SKY).isEmpty());
    }

    @Test
    void aPlayerComingBackCancelsTheCountdown() throws Exception {
        // With a 10-second delay the countdown would need 200 ticks, and isResetting still turns
        // on within 21 ticks of leaving, so the flag covers the countdown itself.
        MinecraftServer server = boot(10);
        ServerLevel sky = enterSky(server);
        server.runConsoleLine("break 4 66 4");
        server.runConsoleLine("leave");
        tickUntil(server, () -> BossDimensionManager.isResetting(SKY_KEY), 21);
        enterSky(server);
        // Within 21 ticks of returning the flag must be off, and it must stay off for 220 more
        // ticks, past the 200-tick delay. The broken floor therefore remains unrepaired.
        tick(server, 21);
        assertFalse(BossDimensionManager.isResetting(SKY_KEY));
        tick(server, 220);
        assertFalse(BossDimensionManager.isResetting(SKY_KEY));
        assertTrue(sky.m_8055_(FLOOR).m_60795_());
    }

    @Test
    void aFailedRespawnKeepsTheDimensionResettingAndIsRetriedAfterFiveSeconds() throws Exception {
        // The first boot writes the config with a 1-second delay and copies the data mod. The
        // second boot reuses that folder after the arena's structure file is deleted, so the
        // respawn must fail.
        boot(1).stop();
        Files.delete(dir.resolve("mods/bossdata/data/bossdata/structures/sky_arena.nbt"));
        MinecraftServer server = started(MinecraftServer.boot(dir));
        ServerLevel sky = enterSky(server);
        server.runConsoleLine("break 4 66 4");
        server.runConsoleLine("leave");

        // The first scheduling is the failing attempt. The tick read from m_129921_ once it clears
        // is when the retry wait starts.
        tickUntil(server, () -> AsyncStructurePlacer.isScheduled(SKY), 60);
        tickUntil(server, () -> !AsyncStructurePlacer.isScheduled(SKY), 60);
        int failedAt = server.m_129921_();
        tickUntil(server, () -> AsyncStructurePlacer.isScheduled(SKY), 200);
        int waited = server.m_129921_() - failedAt;
        // Five seconds is 100 ticks at 20 ticks per second; 20 more ticks are allowed for slack.
        assertTrue(waited >= 100 && waited <= 120, "retried after " + waited + " ticks");
        // While the retry waits, the dimension stays resetting, the floor stays broken and chunk
        // (0, 0) stays marked.
        assertTrue(BossDimensionManager.isResetting(SKY_KEY));
        assertTrue(sky.m_8055_(FLOOR).m_60795_());
        assertEquals(Set.of(ChunkPos.m_45589_(0, 0)), dirty(server, SKY));

        // A player inside drops the pending respawn that DimensionResetter keeps statically across boots.
        enterSky(server);
        tick(server, 40);
    }
}

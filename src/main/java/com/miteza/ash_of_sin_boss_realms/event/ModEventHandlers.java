/*
 * Routes Forge events into the boss-realm services. On the mod bus, server-data pack discovery
 * scans for boss structures, registers them with BossDimensionManager and StructureSuppressor, and
 * adds a virtual pack holding a dimension and a dimension_type JSON for each structure. On the
 * game bus, server start and dimension entry queue structure placement, which AsyncStructurePlacer
 * then advances on each end-of-tick along with command countdowns and resets. Travel into a
 * resetting dimension can be cancelled, and world edits near a recorded structure center mark
 * chunks dirty in BossRealmsSavedData.
 */
package com.miteza.ash_of_sin_boss_realms.event;

import com.miteza.ash_of_sin_boss_realms.command.BossRealmsCommand;
import com.miteza.ash_of_sin_boss_realms.config.BossRealmsConfig;
import com.miteza.ash_of_sin_boss_realms.dimension.BossDimensionManager;
import com.miteza.ash_of_sin_boss_realms.dimension.BossStructureInfo;
import com.miteza.ash_of_sin_boss_realms.dimension.DimensionJsonBuilder;
import com.miteza.ash_of_sin_boss_realms.pack.DynamicDimensionPackResources;
import com.miteza.ash_of_sin_boss_realms.scan.BossStructureScanner;
import com.miteza.ash_of_sin_boss_realms.world.AsyncStructurePlacer;
import com.miteza.ash_of_sin_boss_realms.world.BossRealmsSavedData;
import com.miteza.ash_of_sin_boss_realms.world.DimensionResetter;
import com.miteza.ash_of_sin_boss_realms.world.StructureSuppressor;
import com.miteza.ash_of_sin_lib.log.DebugLogger;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundForgetLevelChunkPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Routes Forge lifecycle events to the boss-realms services.
 *
 * <ul>
 *   <li>Mod bus: inject the dynamic boss dimensions into the server data pack.</li>
 *   <li>Forge bus: server start (structure placement), server tick (placer +
 *       command countdowns + resets), level load (generator registration), entry-gate,
 *       break/place/explode/death/right-click → spatial dirty chunks.</li>
 * </ul>
 */
public final class ModEventHandlers {
    /**
     * Holds only static handlers, so it is never instantiated.
     */
    private ModEventHandlers() {}

    public static void registerModBus(IEventBus modBus) {
        modBus.addListener(ModEventHandlers::onAddPackFinders);
    }

    /** Injects the generated dimension + dimension_type JSON as one virtual pack. */
    private static void onAddPackFinders(AddPackFindersEvent event) {
        // Client resource-pack discovery also fires this event and is ignored here.
        if (event.getPackType() != PackType.SERVER_DATA) return;
        // When disabled, it returns before scanning, so neither service is updated and no pack
        // source is added.
        if (!BossRealmsConfig.ENABLE.get()) return;
        try {
            List<BossStructureInfo> infos = BossStructureScanner.scan();
            if (infos.isEmpty()) {
                DebugLogger.infoAlways("[BossRealms] No boss structures detected; no boss dimensions will be created.");
                // The services still receive empty lists even though no pack is added.
                BossDimensionManager.register(List.of());
                StructureSuppressor.updateSuppressed(List.of());
                return;
            }
            // Registration happens before the source is added, so onServerStarted can iterate the
            // same structures that the pack declares as dimensions.
            BossDimensionManager.register(infos);
            StructureSuppressor.updateSuppressed(infos);

            // The lambda runs when the repository is scanned, not now, so exceptions thrown inside
            // it are not caught by this try. Each info adds two entries; a dimensionPath of "x"
            // becomes "dimension/x.json".
            event.addRepositorySource(consumer -> {
                DynamicDimensionPackResources pack = new DynamicDimensionPackResources();
                for (BossStructureInfo info : infos) {
                    pack.putJson("dimension/" + info.dimensionPath + ".json", DimensionJsonBuilder.dimension(info));
                    pack.putJson("dimension_type/" + info.dimensionTypePath + ".json", DimensionJsonBuilder.dimensionType(info));
                }
                // The resources supplier returns the same pack instance on every call, and
                // Position.TOP places the pack above the others.
                Pack packInfo = Pack.m_245429_(
                        pack.m_5542_(),
                        Component.m_237113_("Ash Of Sin: Boss Realms - dynamic boss dimensions"),
                        true,
                        id -> pack,
                        PackType.SERVER_DATA,
                        Pack.Position.TOP,
                        PackSource.f_10528_);
                consumer.accept(packInfo);
            });
            DebugLogger.infoAlways("[BossRealms] Injected {} dynamic boss dimension(s) into the datapack pipeline.", infos.size());
        } catch (Exception e) {
            DebugLogger.error("[BossRealms] Failed to build dynamic boss dimensions", e);
        }
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        MinecraftServer server = event.getServer();
        // Both session resets run before any scheduling, so placement state does not carry over
        // from a previous server session in the same process.
        AsyncStructurePlacer.resetSessionState();
        // Fresh session state for the dimension manager as well.
        BossDimensionManager.resetSessionState();
        for (Map.Entry<ResourceKey<Level>, BossStructureInfo> entry : BossDimensionManager.dimensions()) {
            ServerLevel level = server.m_129880_(entry.getKey());
            // A registered dimension can have no level if the pack was not applied; it is skipped
            // with a warning instead of being scheduled.
            if (level == null) {
                DebugLogger.warn("[BossRealms] Boss dimension '{}' was not created by the server", entry.getKey().m_135782_());
                continue;
            }
            // This only queues the work; AsyncStructurePlacer.tick in onServerTick advances it.
            AsyncStructurePlacer.schedule(server, level, entry.getValue());
        }
    }

    /** Registers each loaded server level's chunk generator with the structure suppressor. */
    @SubscribeEvent
    public static void onWorldLoad(LevelEvent.Load event) {
        // Client-side levels are ignored; only server levels have generators to suppress
        // structures in.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        StructureSuppressor.registerGenerator(level.m_7726_().m_8481_(), level.m_46472_());
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // The event fires in both START and END phases, so without this check each service would
        // advance twice per tick.
        if (event.phase != TickEvent.Phase.END) return;
        AsyncStructurePlacer.tick();
        BossRealmsCommand.tickPendingTeleports(event.getServer());
        DimensionResetter.onServerTick(event.getServer());
    }

    /** Blocks a player from entering a boss dimension while it is being reset. */
    @SubscribeEvent
    public static void onEntityTravelToDimension(EntityTravelToDimensionEvent event) {
        // Only players are gated; other entities can still travel into a resetting dimension.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ResourceKey<Level> target = event.getDimension();
        if (!BossDimensionManager.isBossDimension(target)) return;
        // Entry is cancelled only when the dimension is resetting and the config flag is on;
        // otherwise travel proceeds during the reset.
        if (BossDimensionManager.isResetting(target) && BossRealmsConfig.BLOCK_ENTRY_WHILE_RESETTING.get()) {
            event.setCanceled(true);
            player.m_5661_(Component.m_237115_("message.ash_of_sin_boss_realms.resetting"), true);
        }
    }

    /**
     * Records that a boss dimension was entered and schedules its structure placement.
     */
    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        ResourceKey<Level> to = event.getTo();
        if (!BossDimensionManager.isBossDimension(to)) return;
        // Entry is recorded before the info lookup, so it is marked even when no info is found.
        BossDimensionManager.markEntered(to);
        // The cast assumes this event is only fired for server players.
        ServerLevel level = ((ServerPlayer) event.getEntity()).m_284548_();
        MinecraftServer server = level.m_7654_();
        BossStructureInfo info = BossDimensionManager.byLevelKey(to);
        if (info == null) return;
        // Defer to a later task on the server thread.
        server.execute(() -> {
            ServerLevel bossLevel = server.m_129880_(to);
            if (bossLevel != null) {
                AsyncStructurePlacer.schedule(server, bossLevel, info);
                // If the dimension was rebuilt, make the entering player's client drop its
                // stale chunks so the rebuilt structure shows without relog.
                if (BossDimensionManager.consumeRebuilt(to) && event.getEntity() instanceof ServerPlayer serverPlayer) {
                    forceClientChunkRefresh(serverPlayer, bossLevel, info);
                }
            }
        });
    }

    // ---------------------------------------------------------------------
    // World edits → spatial dirty chunks.
    // ---------------------------------------------------------------------

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        markStructureDirty(event.getLevel(), event.getPos());
    }

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        markStructureDirty(event.getLevel(), event.getPos());
    }

    @SubscribeEvent
    public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
        // Every affected block is checked, so a large blast can mark the same chunk many times.
        for (BlockPos pos : event.getAffectedBlocks()) {
            markStructureDirty(event.getLevel(), pos);
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // Any living entity's death counts, at the block position it died in.
        markStructureDirty(event.getEntity().m_9236_(), event.getEntity().m_20183_());
    }

    /** Catches block interactions such as flipping levers or pressing buttons. */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // A right-click marks the chunk even when the click changes nothing.
        markStructureDirty(event.getLevel(), event.getPos());
    }

    /**
     * Marks the boss-dimension chunk of {@code pos} dirty when it falls within (a margin
     * of) the structure footprint. Server-side only.
     */
    private static void markStructureDirty(LevelAccessor level, BlockPos pos) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        if (level.m_5776_()) return; // server-side only
        ResourceKey<Level> key = serverLevel.m_46472_();
        if (!BossDimensionManager.isBossDimension(key)) return;
        BossStructureInfo info = BossDimensionManager.byLevelKey(key);
        if (info == null) return;
        BossRealmsSavedData savedData = BossRealmsSavedData.get(serverLevel.m_7654_().m_129783_());
        BlockPos center = savedData.getCenter(info.dimensionPath);
        // Edits made before placement records a center are ignored and never mark a chunk.
        if (center == null) return; // no center recorded yet
        // Widening to long keeps the squared distance from overflowing int at far coordinates.
        long dx = (long) pos.m_123341_() - center.m_123341_();
        long dz = (long) pos.m_123343_() - center.m_123343_();
        long radius = savedData.getRadius(info.dimensionPath) + 64L; // 64-block margin
        // The check is a circle in X/Z, ignoring height. With a radius of 100 the limit is 164;
        // dx=120 and dz=100 give 24400, which is at most 26896, so the chunk is marked.
        if (dx * dx + dz * dz > radius * radius) return;
        // Shifting right by 4 rounds down, so x=-1 maps to chunk -1, not 0.
        savedData.markDirtyChunk(info.dimensionPath, pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    /**
     * Make the client refresh the rebuilt structure without re-logging by sending a
     * {@code ClientboundForgetLevelChunkPacket} for every chunk in a box around the
     * structure (at least 128 blocks) plus a 96-block box around the player, each chunk
     * at most once.
     */
    private static void forceClientChunkRefresh(ServerPlayer player, ServerLevel level, BossStructureInfo info) {
        BossRealmsSavedData savedData = BossRealmsSavedData.get(level.m_7654_().m_129783_());
        BlockPos center = savedData.getCenter(info.dimensionPath);
        // Without a recorded center, the structure area is centred on 0,0.
        int centerX = center != null ? center.m_123341_() : 0;
        int centerZ = center != null ? center.m_123343_() : 0;
        // Uses 16 blocks of padding with a floor of 128; a saved radius of 200 gives 216 and a
        // radius of 50 gives 128.
        int radius = Math.max(128, savedData.getRadius(info.dimensionPath) + 16);
        // This set is shared by both calls, so chunks in the overlap of the two boxes are sent
        // only once.
        Set<Long> sent = new HashSet<>();
        int count = sendForgetArea(player, centerX, centerZ, radius, sent);
        BlockPos playerPos = player.m_20183_();
        count += sendForgetArea(player, playerPos.m_123341_(), playerPos.m_123343_(), 96, sent);
        DebugLogger.infoAlways("[BossRealms] Sent {} forget-chunk packet(s) to '{}' for rebuilt dimension '{}'",
                count, player.m_36316_().getName(), info.dimensionPath);
    }

    private static int sendForgetArea(ServerPlayer player, int blockX, int blockZ, int radius, Set<Long> sent) {
        // The box is square and inclusive. For blockX 0 and radius 128 it spans chunks -8 to 8,
        // which is 17 per axis and 289 chunks in total.
        int minCx = (blockX - radius) >> 4;
        int maxCx = (blockX + radius) >> 4;
        int minCz = (blockZ - radius) >> 4;
        int maxCz = (blockZ + radius) >> 4;
        int count = 0;
        for (int cx = minCx; cx <= maxCx; cx++) {
            for (int cz = minCz; cz <= maxCz; cz++) {
                // Packs the chunk pair into one long so the set can remove duplicates.
                long key = ChunkPos.m_45589_(cx, cz);
                if (sent.add(key)) {
                    player.f_8906_.m_9829_(new ClientboundForgetLevelChunkPacket(cx, cz));
                    count++;
                }
            }
        }
        // Returns only the newly sent packets, which the caller adds to its logged total.
        return count;
    }
}

package com.miteza.ash_of_sin_boss_realms.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.miteza.ash_of_sin_boss_realms.config.BossRealmsConfig;
import com.miteza.ash_of_sin_boss_realms.dimension.BossDimensionManager;
import com.miteza.ash_of_sin_boss_realms.dimension.BossStructureInfo;
import com.miteza.ash_of_sin_boss_realms.dimension.DimensionScene;
import com.miteza.ash_of_sin_boss_realms.world.AsyncStructurePlacer;
import com.miteza.ash_of_sin_boss_realms.world.BossRealmsSavedData;
import com.miteza.ash_of_sin_boss_realms.world.DimensionResetter;
import com.miteza.ash_of_sin_lib.log.DebugLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * `/ashofsin bossrealms` command tree: {@code list} / {@code tp} / {@code reset} / {@code reload}.
 * Permission level 4 is required; structure IDs are suggestion-completed. Teleport waits for the
 * landing chunks to load and then searches outward from the structure center for a safe landing spot.
 */
@Mod.EventBusSubscriber(modid = "ash_of_sin_boss_realms", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BossRealmsCommand {

    private BossRealmsCommand() {}

    private static final SuggestionProvider<CommandSourceStack> STRUCTURE_SUGGESTIONS = (context, builder) ->
            SharedSuggestionProvider.m_82957_(
                    BossDimensionManager.dimensions().stream().map(entry -> entry.getValue().structureId), builder);

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // Root command is open to all; the bossrealms subtree needs permission level 4.
        dispatcher.register(
                Commands.m_82127_("ashofsin")
                        .requires(source -> source.m_6761_(0))
                        .then(Commands.m_82127_("bossrealms")
                                .requires(source -> source.m_6761_(4))
                                .then(listBranch())
                                .then(tpBranch())
                                .then(resetBranch())
                                .then(reloadBranch())));
    }

    // --- reload ----------------------------------------------------------------------------------

    private static LiteralArgumentBuilder<CommandSourceStack> reloadBranch() {
        return Commands.m_82127_("reload").executes(context -> reload(context.getSource()));
    }

    /** Re-reads the datapacks without restarting: refuses while structure placement is pending,
     *  clears the session caches, reloads the selected datapacks and then reschedules structure
     *  placement for every loaded boss dimension. Dimensions without a loaded level are only created
     *  on the next server start. */
    private static int reload(CommandSourceStack source) {
        MinecraftServer server = source.m_81377_();
        // Reload is refused while placement is pending, because the next two calls wipe the
        // session state that the pending placements rely on.
        if (AsyncStructurePlacer.hasPending()) {
            source.m_81352_(Component.m_237115_("command.ash_of_sin_boss_realms.reload.busy"));
            return 0;
        }
        // The session caches are cleared before the datapack reload starts, so the rescheduling
        // below runs against freshly rebuilt dimension data.
        AsyncStructurePlacer.resetSessionState();
        BossDimensionManager.resetSessionState();
        Collection<String> selectedPacks = server.m_129891_().m_10523_();
        // The loop runs only once the reload future has completed, failed or not, and
        // server.execute moves it onto the server thread. The "done" reply below is therefore sent
        // before the reload has actually finished; a failure is reported afterwards.
        server.m_129861_(selectedPacks).whenComplete((ignored, error) -> server.execute(() -> {
            if (error != null) {
                DebugLogger.warn("[BossRealms] Hot reload failed: {}", error.toString());
                source.m_81352_(Component.m_237110_("command.ash_of_sin_boss_realms.reload.failed", error.toString()));
            }
            for (Map.Entry<ResourceKey<Level>, BossStructureInfo> entry : BossDimensionManager.dimensions()) {
                ServerLevel level = server.m_129880_(entry.getKey());
                if (level != null) {
                    // Only levels that already exist get placement scheduled. A dimension that is
                    // new to this reload has no level yet, so it is only logged.
                    AsyncStructurePlacer.schedule(server, level, entry.getValue());
                } else {
                    DebugLogger.infoAlways("[BossRealms] New boss dimension '{}' will be created on next server start.",
                            entry.getKey().m_135782_());
                }
            }
            if (error == null) {
                DebugLogger.infoAlways("[BossRealms] Hot reload complete; {} boss dimension(s) registered.",
                        BossDimensionManager.count());
            }
        }));
        // This returns success as soon as the reload has been started. A failing reload is
        // reported back to the sender once it has failed.
        source.m_288197_(() -> Component.m_237115_("command.ash_of_sin_boss_realms.reload.done"), true);
        return 1;
    }

    // --- list ------------------------------------------------------------------------------------

    private static LiteralArgumentBuilder<CommandSourceStack> listBranch() {
        return Commands.m_82127_("list").executes(context -> list(context.getSource()));
    }

    private static int list(CommandSourceStack source) {
        if (BossDimensionManager.count() == 0) {
            source.m_288197_(() -> Component.m_237115_("command.ash_of_sin_boss_realms.list.empty"), false);
            return 0;
        }
        for (Map.Entry<ResourceKey<Level>, BossStructureInfo> entry : BossDimensionManager.dimensions()) {
            ResourceKey<Level> key = entry.getKey();
            BossStructureInfo info = entry.getValue();
            // Resetting takes precedence over placing, so a dimension that is in both states is
            // listed as RESETTING.
            String state = BossDimensionManager.isResetting(key) ? "RESETTING"
                    : BossDimensionManager.isPlacing(key) ? "GENERATING" : "IDLE";
            source.m_288197_(() -> Component.m_237110_("command.ash_of_sin_boss_realms.list.entry",
                    info.structureId.toString(), key.m_135782_().toString(), info.scene.name(), info.biomeId, state), false);
        }
        // The result count equals the number of listed entries, and it is 0 when the list is
        // empty.
        return BossDimensionManager.count();
    }

    // --- tp --------------------------------------------------------------------------------------

    private static LiteralArgumentBuilder<CommandSourceStack> tpBranch() {
        return Commands.m_82127_("tp").then(Commands.m_82129_("structure", ResourceLocationArgument.m_106984_())
                .suggests(STRUCTURE_SUGGESTIONS)
                .executes(context -> teleport(context.getSource(), ResourceLocationArgument.m_107011_(context, "structure"))));
    }

    // Teleports whose landing chunks are not loaded yet wait here (with the chunks ticket-forced)
    // until the chunks are loaded or the deadline passes.
    private static final List<PendingTeleport> PENDING_TELEPORTS = new ArrayList<>();

    private static final class PendingTeleport {
        final UUID playerId;
        final BossStructureInfo info;
        final ServerLevel level;
        final List<ChunkPos> tickets;
        final long deadline;

        PendingTeleport(UUID playerId, BossStructureInfo info, ServerLevel level, List<ChunkPos> tickets, long deadline) {
            this.playerId = playerId;
            this.info = info;
            this.level = level;
            this.tickets = tickets;
            this.deadline = deadline;
        }
    }

    private static int teleport(CommandSourceStack source, ResourceLocation structureId) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        BossStructureInfo info = BossDimensionManager.byStructureId(structureId);
        if (info == null) {
            source.m_81352_(Component.m_237110_("command.ash_of_sin_boss_realms.tp.not_found", structureId.toString()));
            return 0;
        }
        ResourceKey<Level> key = BossDimensionManager.levelKey(info.dimensionPath);
        ServerLevel target = source.m_81377_().m_129880_(key);
        if (target == null) {
            source.m_81352_(Component.m_237110_("command.ash_of_sin_boss_realms.tp.not_loaded", structureId.toString()));
            return 0;
        }
        // An ongoing reset only blocks entry when the config flag is on. Otherwise the player may
        // land in a dimension that is still being reset.
        if (BossDimensionManager.isResetting(key)
                && BossRealmsConfig.BLOCK_ENTRY_WHILE_RESETTING.get()) {
            source.m_81352_(Component.m_237115_("message.ash_of_sin_boss_realms.resetting"));
            return 0;
        }
        // Placement is scheduled here, but the teleport still goes ahead right away. The player
        // may arrive before the structure exists.
        if (!BossRealmsSavedData.get(source.m_81377_().m_129783_()).isInitialized(info.dimensionPath)) {
            // Dimension not initialized yet: schedule the structure placement.
            AsyncStructurePlacer.schedule(source.m_81377_(), target, info);
        }
        // Landing area: the square of startRadius + 64 around the structure center.
        BossRealmsSavedData savedData = BossRealmsSavedData.get(source.m_81377_().m_129783_());
        // Without a saved center, the search is anchored at x = 0, z = 0.
        BlockPos center = savedData.getCenter(info.dimensionPath);
        int cx = center != null ? center.m_123341_() : 0;
        int cz = center != null ? center.m_123343_() : 0;
        int radius = savedData.getRadius(info.dimensionPath);
        // The landing search always starts at least 48 blocks out and at least 32 beyond the
        // stored radius. For example, radius 10 gives max(48, 42) = 48 and radius 100 gives 132.
        // This value must match the one computed in doTeleport so that the loaded area covers the
        // rings that get scanned.
        int startRadius = Math.max(48, radius + 32);
        // The area loaded here extends 64 blocks past the start ring, which is the same extent as
        // the near ring range of the landing scans. With radius 100, loadRadius is 196.
        int loadRadius = startRadius + 64;

        List<ChunkPos> missing = collectMissingChunks(target, cx, cz, loadRadius);
        // If every chunk is already present, the teleport completes right away and nothing is
        // queued.
        if (missing.isEmpty()) {
            doTeleport(player, target, info);
            return 1;
        }
        // Ticket-force the missing chunks and wait until they are loaded, then land.
        for (ChunkPos pos : missing) {
            // Tickets are added only for the missing chunks. The same chunk list is stored on the
            // pending entry so that exactly these tickets get released later.
            target.m_7726_().m_8387_(TicketType.f_9445_, pos, 2, pos);
        }
        PENDING_TELEPORTS.add(new PendingTeleport(player.m_20148_(), info, target, missing,
                source.m_81377_().m_129921_() + 1200));
        player.m_5661_(Component.m_237115_("command.ash_of_sin_boss_realms.tp.loading"), true);
        return 1;
    }

    /** Chunks within the square of the given radius around the center that are not loaded yet. */
    private static List<ChunkPos> collectMissingChunks(ServerLevel level, int centerX, int centerZ, int radius) {
        // Shifting right by 4 converts a block coordinate to a chunk coordinate and rounds
        // negative values down. For example, -112 >> 4 = -7 and -1 >> 4 = -1. With the center at 0
        // and radius 112, the result is chunks -7 through 7 on each axis, which is 225 chunks.
        int minCx = (centerX - radius) >> 4;
        int maxCx = (centerX + radius) >> 4;
        int minCz = (centerZ - radius) >> 4;
        int maxCz = (centerZ + radius) >> 4;
        List<ChunkPos> missing = new ArrayList<>();
        for (int chunkX = minCx; chunkX <= maxCx; chunkX++) {
            for (int chunkZ = minCz; chunkZ <= maxCz; chunkZ++) {
                if (level.m_7726_().m_7131_(chunkX, chunkZ) == null) {
                    missing.add(new ChunkPos(chunkX, chunkZ));
                }
            }
        }
        return missing;
    }

    /** Completes pending teleports once their ticketed chunks are loaded (or upon deadline), and
     *  releases the tickets. Pending teleports of players who went offline are dropped. */
    public static void tickPendingTeleports(MinecraftServer server) {
        // This early return skips all work on ticks when nothing is queued.
        if (PENDING_TELEPORTS.isEmpty()) {
            return;
        }
        Iterator<PendingTeleport> iterator = PENDING_TELEPORTS.iterator();
        while (iterator.hasNext()) {
            PendingTeleport pending = iterator.next();
            ServerPlayer player = server.m_6846_().m_11259_(pending.playerId);
            // A player who is no longer found by UUID, or an entry whose level belongs to an
            // earlier server (the world was closed and reopened), has the tickets released and the
            // entry dropped, so the forced chunks do not stay loaded forever.
            if (player == null || pending.level.m_7654_() != server) {
                releaseTeleportTickets(pending);
                iterator.remove();
                continue;
            }
            boolean ready = true;
            // Readiness is checked only for the chunks that were missing when the command ran, not
            // for the whole landing area.
            for (ChunkPos pos : pending.tickets) {
                if (pending.level.m_7726_().m_7131_(pos.f_45578_, pos.f_45579_) == null) {
                    ready = false;
                    break;
                }
            }
            // When the deadline passes, the teleport still happens, after a warning. The landing
            // search then simply skips whatever chunks are not loaded yet.
            if (ready || server.m_129921_() >= pending.deadline) {
                // Tickets are released before the teleport, and the entry is removed through the
                // iterator so that the list can be changed safely during the loop.
                releaseTeleportTickets(pending);
                iterator.remove();
                if (!ready) {
                    player.m_5661_(Component.m_237115_("command.ash_of_sin_boss_realms.tp.load_timeout"), true);
                }
                doTeleport(player, pending.level, pending.info);
            }
        }
    }

    private static void releaseTeleportTickets(PendingTeleport pending) {
        for (ChunkPos pos : pending.tickets) {
            try {
                // The removal uses the same ticket type, level, and position argument that were
                // used when the ticket was added, so that it matches that ticket.
                pending.level.m_7726_().m_8438_(TicketType.f_9445_, pos, 2, pos);
            } catch (Exception e) {
                // Release failures are ignored.
            }
        }
    }

    private static void doTeleport(ServerPlayer player, ServerLevel target, BossStructureInfo info) {
        // Search OUTWARD from the structure center for a real landing spot.
        BossRealmsSavedData savedData = BossRealmsSavedData.get(target.m_7654_().m_129783_());
        BlockPos center = savedData.getCenter(info.dimensionPath);
        int cx = center != null ? center.m_123341_() : 0;
        int cz = center != null ? center.m_123343_() : 0;
        int radius = savedData.getRadius(info.dimensionPath);
        int startRadius = Math.max(48, radius + 32);
        int minY = target.m_141937_();
        int maxY = target.m_151558_();
        // Without a stored center, y = 70 is used as the reference height.
        int baseY = center != null ? center.m_123342_() : 70;

        BlockPos landing;
        if (info.scene == DimensionScene.NETHER) {
            landing = findNetherLanding(target, cx, cz, minY, maxY, baseY, startRadius);
        } else if (info.scene == DimensionScene.OCEAN) {
            landing = findOceanSurface(target, cx, cz, startRadius, minY, maxY);
        } else if (info.scene == DimensionScene.THE_END) {
            landing = findEndLanding(target, cx, cz, startRadius, minY, maxY);
        } else {
            landing = findOutsideSurface(target, cx, cz, minY, maxY, startRadius);
        }
        if (landing == null) {
            // The ocean search never returns null, so this fallback only applies to the other
            // scenes.
            landing = findOuterFallback(target, cx, cz, startRadius, minY, maxY, baseY, info.scene);
        }
        if (landing == null) {
            // This is the final position if everything else fails: 16 blocks above the base
            // height, clamped between minY + 8 and maxY - 4. With baseY 70, it lands at y = 86.
            landing = new BlockPos(cx, Math.min(maxY - 4, Math.max(minY + 8, baseY + 16)), cz);
            player.m_5661_(Component.m_237115_("command.ash_of_sin_boss_realms.tp.fallback"), true);
        }

        // Adding 0.5 places the player in the middle of the block column. The player's facing is
        // kept unchanged.
        player.m_8999_(target, landing.m_123341_() + 0.5d, landing.m_123342_(),
                landing.m_123343_() + 0.5d, player.m_146908_(), player.m_146909_());
    }

    private static boolean isChunkLoaded(ServerLevel level, int blockX, int blockZ) {
        return level.m_7726_().m_7131_(blockX >> 4, blockZ >> 4) != null;
    }

    // --- reset -----------------------------------------------------------------------------------

    private static LiteralArgumentBuilder<CommandSourceStack> resetBranch() {
        return Commands.m_82127_("reset").then(Commands.m_82129_("structure", ResourceLocationArgument.m_106984_())
                .suggests(STRUCTURE_SUGGESTIONS)
                .executes(context -> reset(context.getSource(), ResourceLocationArgument.m_107011_(context, "structure"))));
    }

    private static int reset(CommandSourceStack source, ResourceLocation structureId) {
        BossStructureInfo info = BossDimensionManager.byStructureId(structureId);
        if (info == null) {
            source.m_81352_(Component.m_237110_("command.ash_of_sin_boss_realms.reset.not_found", structureId.toString()));
            return 0;
        }
        ResourceKey<Level> key = BossDimensionManager.levelKey(info.dimensionPath);
        ServerLevel target = source.m_81377_().m_129880_(key);
        if (target == null) {
            source.m_81352_(Component.m_237110_("command.ash_of_sin_boss_realms.reset.not_loaded", structureId.toString()));
            return 0;
        }
        // The reset is refused while any player is in the target level.
        if (!target.m_6907_().isEmpty()) {
            source.m_81352_(Component.m_237110_("command.ash_of_sin_boss_realms.reset.players_inside", structureId.toString()));
            return 0;
        }
        // Only DimensionResetter's tick runs a requested reset, and it does nothing while
        // ResetDimensionIfNoPlayer is off, so the request is refused then.
        if (!BossRealmsConfig.RESET_DIMENSION_IF_NO_PLAYER.get()) {
            source.m_81352_(Component.m_237110_("command.ash_of_sin_boss_realms.reset.disabled", structureId.toString()));
            return 0;
        }
        // Success is reported before forceReset runs, so an error inside the reset comes after the
        // "done" message.
        source.m_288197_(() -> Component.m_237110_("command.ash_of_sin_boss_realms.reset.done", structureId.toString()), false);
        DimensionResetter.forceReset(source.m_81377_(), target, info);
        return 1;
    }

    // --- Landing search --------------------------------------------------------------------------

    /**
     * Nether landing: square rings starting at {@code startRadius}, first with the strict check and
     * then with the basic one, each over a near ring range and then a wide one.
     */
    private static BlockPos findNetherLanding(ServerLevel level, int cx, int cz, int minY, int maxY,
                                               int baseY, int startRadius) {
        // All strict attempts, near and wide, are tried before any basic attempt. A strict spot
        // far away is therefore preferred over a basic spot nearby.
        for (boolean strict : new boolean[]{true, false}) {
            for (int end : new int[]{startRadius + 64, startRadius + 256}) {
                BlockPos found = scanNetherRing(level, cx, cz, minY, maxY, baseY, startRadius, end, strict);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static BlockPos scanNetherRing(ServerLevel level, int cx, int cz, int minY, int maxY,
                                            int baseY, int fromR, int toR, boolean strict) {
        // The top of the scan lies 80 blocks above the base height and at least 3 below the build
        // limit, which leaves room for the two air blocks checked above the floor.
        int scanTop = Math.min(baseY + 80, maxY - 3);
        // Rings are 4 blocks apart and are sampled every 4 blocks along each side. The scan starts
        // at a radius of at least 48, so the r > 0 guard below always holds here.
        // An even radius keeps +r on the 4-block grid, so the +X and +Z edges are sampled too.
        for (int r = fromR + (fromR & 1); r <= toR; r += 4) {
            for (int dx = -r; dx <= r; dx += 4) {
                for (int dz = -r; dz <= r; dz += 4) {
                    // This skips interior points, so that only the perimeter of ring r is sampled.
                    if (r > 0 && Math.max(Math.abs(dx), Math.abs(dz)) != r) {
                        continue;
                    }
                    int x = cx + dx;
                    int z = cz + dz;
                    if (!isChunkLoaded(level, x, z)) {
                        continue;
                    }
                    // The column is scanned upward from the base height, so the lowest usable
                    // floor is taken. This stays below any ceiling in the column.
                    for (int y = Math.max(baseY, minY + 1); y <= scanTop; y++) {
                        BlockPos pos = new BlockPos(x, y, z);
                        BlockState state = level.m_8055_(pos);
                        if (state.m_60795_() || state.m_60713_(Blocks.f_50752_) || !state.m_60819_().m_76178_()
                                || !state.m_60838_(level, pos)) {
                            continue; // only land on sturdy, fluid-free floors
                        }
                        boolean landable = strict ? isSafeLanding(level, x, y + 1, z)
                                : isBasicLanding(level, x, y + 1, z);
                        if (landable) {
                            DebugLogger.infoAlways("[BossRealms] tp landing: nether land at ({}, {}, {})", x, y + 1, z);
                            return new BlockPos(x, y + 1, z);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Surface landing for the other scenes: square rings starting at {@code startRadius}, first with
     * the strict check and then with the basic one, each over a near ring range and then a wide one.
     */
    private static BlockPos findOutsideSurface(ServerLevel level, int cx, int cz, int minY, int maxY, int startRadius) {
        for (boolean strict : new boolean[]{true, false}) {
            for (int end : new int[]{startRadius + 64, startRadius + 256}) {
                BlockPos found = scanSurfaceRing(level, cx, cz, minY, maxY, startRadius, end, strict);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static BlockPos scanSurfaceRing(ServerLevel level, int cx, int cz, int minY, int maxY,
                                             int fromR, int toR, boolean strict) {
        ChunkGenerator generator = level.m_7726_().m_8481_();
        RandomState randomState = level.m_7726_().m_214994_();
        // Rings step by 2 here and by 4 in the Nether scan. Both start at an even radius, so dx
        // and dz, which start at -r, reach +r and each ring's edges are sampled.
        for (int r = fromR + (fromR & 1); r <= toR; r += 2) {
            for (int dx = -r; dx <= r; dx += 4) {
                for (int dz = -r; dz <= r; dz += 4) {
                    if (r > 0 && Math.max(Math.abs(dx), Math.abs(dz)) != r) {
                        continue;
                    }
                    int x = cx + dx;
                    int z = cz + dz;
                    // Heights come from the chunk generator, not from the placed blocks. The
                    // loaded-chunk check and the block-based landing checks are what confirm the
                    // actual terrain.
                    int surface = generator.m_223235_(x, z, Heightmap.Types.WORLD_SURFACE_WG, level, randomState);
                    int floor = generator.m_223235_(x, z, Heightmap.Types.OCEAN_FLOOR_WG, level, randomState);
                    // The heights are compared first, so the block lookups only run for columns
                    // that pass them.
                    boolean landable = surface > minY && surface + 2 < maxY
                            && surface == floor // no water above the generated ground
                            && isChunkLoaded(level, x, z)
                            && (strict ? isSafeLanding(level, x, surface, z)
                                       : isBasicLanding(level, x, surface, z));
                    if (landable) {
                        DebugLogger.infoAlways("[BossRealms] tp landing: outside surface at ({}, {}, {})", x, surface, z);
                        return new BlockPos(x, surface, z);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Ocean landing: an air block with air above at sea height on circles around the center; falls
     * back to a point at {@code startRadius} east of the center at that height.
     */
    private static BlockPos findOceanSurface(ServerLevel level, int cx, int cz, int startRadius, int minY, int maxY) {
        // The height is fixed at 64 and clamped into the world. For a world with minY -64 and maxY
        // 320, that gives y = 64.
        int y = Math.min(maxY - 2, Math.max(minY + 1, 64)); // sea height, clamped to the world
        for (int r = startRadius; r <= startRadius + 64; r += 16) {
            for (int i = 0; i < 12; i++) {
                // There are 12 points per circle, 30 degrees apart, on circles 16 blocks apart up
                // to startRadius + 64.
                double angle = 2 * Math.PI * i / 12;
                int x = cx + (int) Math.round(Math.cos(angle) * r);
                int z = cz + (int) Math.round(Math.sin(angle) * r);
                if (!isChunkLoaded(level, x, z)) {
                    continue;
                }
                BlockPos pos = new BlockPos(x, y, z);
                if (level.m_8055_(pos).m_60795_() && level.m_8055_(pos.m_7494_()).m_60795_()) {
                    DebugLogger.infoAlways("[BossRealms] tp landing: ocean surface at ({}, {}, {})", x, y, z);
                    return pos;
                }
            }
        }
        // This never returns null. If no open spot was found, the player is placed at sea height
        // startRadius east of the center.
        return new BlockPos(cx + startRadius, y, cz);
    }

    /**
     * End landing: the world-surface heightmap of loaded chunks on circles around the center, taking
     * the first spot that passes either landing check.
     */
    private static BlockPos findEndLanding(ServerLevel level, int cx, int cz, int startRadius, int minY, int maxY) {
        // There are 24 points per circle, 15 degrees apart, every 4 blocks of radius out to
        // startRadius + 256.
        for (int r = startRadius; r <= startRadius + 256; r += 4) {
            for (int i = 0; i < 24; i++) {
                double angle = 2 * Math.PI * i / 24;
                int x = cx + (int) Math.round(Math.cos(angle) * r);
                int z = cz + (int) Math.round(Math.sin(angle) * r);
                if (!isChunkLoaded(level, x, z)) {
                    continue;
                }
                int surface = level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z);
                // Either landing check is accepted, so a strict spot is not preferred over a basic
                // one on the same circle.
                if (surface > minY + 1 && surface + 2 < maxY
                        && (isSafeLanding(level, x, surface, z) || isBasicLanding(level, x, surface, z))) {
                    DebugLogger.infoAlways("[BossRealms] tp landing: end island at ({}, {}, {})", x, surface, z);
                    return new BlockPos(x, surface, z);
                }
            }
        }
        return null;
    }

    /**
     * Last resort when the scene-specific search found nothing: circles around the center, scanning a
     * column top-down (Nether / End) or the generated surface (others). Never returns null; ultimately
     * a point at {@code startRadius} east of the center is used.
     */
    private static BlockPos findOuterFallback(ServerLevel level, int cx, int cz, int startRadius, int minY,
                                               int maxY, int baseY, DimensionScene scene) {
        ChunkGenerator generator = level.m_7726_().m_8481_();
        RandomState randomState = level.m_7726_().m_214994_();
        // There are 16 points per circle, 22.5 degrees apart, every 8 blocks of radius out to
        // startRadius + 256.
        for (int r = startRadius; r <= startRadius + 256; r += 8) {
            for (int i = 0; i < 16; i++) {
                double angle = 2 * Math.PI * i / 16;
                int x = cx + (int) Math.round(Math.cos(angle) * r);
                int z = cz + (int) Math.round(Math.sin(angle) * r);
                if (!isChunkLoaded(level, x, z)) {
                    continue;
                }
                if (scene == DimensionScene.NETHER || scene == DimensionScene.THE_END) {
                    int scanTop = Math.min(baseY + 96, maxY - 4);
                    // Unlike the Nether scan, this goes from the top down. It only covers from 96
                    // blocks above the base height to 32 blocks below it, so the highest usable
                    // floor in that band is taken.
                    for (int y = scanTop; y >= Math.max(minY + 1, baseY - 32); y--) { // top down
                        BlockPos below = new BlockPos(x, y, z);
                        BlockState state = level.m_8055_(below);
                        if (state.m_60795_() || state.m_60713_(Blocks.f_50752_)
                                || !state.m_60819_().m_76178_() || !state.m_60838_(level, below)) {
                            continue;
                        }
                        if (isSafeLanding(level, x, y + 1, z) || isBasicLanding(level, x, y + 1, z)) {
                            DebugLogger.infoAlways("[BossRealms] tp landing: outer fallback at ({}, {}, {})", x, y + 1, z);
                            return new BlockPos(x, y + 1, z);
                        }
                    }
                } else {
                    // For surface scenes, water is not rejected here, unlike in scanSurfaceRing.
                    int surface = generator.m_223235_(x, z, Heightmap.Types.WORLD_SURFACE_WG, level, randomState);
                    if (surface > minY && surface + 2 < maxY
                            && (isSafeLanding(level, x, surface, z) || isBasicLanding(level, x, surface, z))) {
                        DebugLogger.infoAlways("[BossRealms] tp landing: outer fallback at ({}, {}, {})", x, surface, z);
                        return new BlockPos(x, surface, z);
                    }
                }
            }
        }
        int fallbackY;
        if (scene == DimensionScene.NETHER || scene == DimensionScene.THE_END) {
            // With baseY 70, this gives y = 71, clamped between minY + 1 and maxY - 4.
            fallbackY = Math.min(maxY - 4, Math.max(minY + 1, baseY + 1));
        } else {
            int surface = generator.m_223235_(cx + startRadius, cz, Heightmap.Types.WORLD_SURFACE_WG, level, randomState);
            // The generated surface height is used only if it leaves 2 blocks of headroom.
            // Otherwise the base height is used.
            fallbackY = surface > minY && surface + 2 < maxY ? surface : Math.min(maxY - 4, Math.max(minY + 1, baseY + 1));
        }
        return new BlockPos(cx + startRadius, fallbackY, cz);
    }

    /** Minimal landing check: a sturdy, fluid-free block at y-1 and two air blocks above it. */
    private static boolean isBasicLanding(ServerLevel level, int x, int y, int z) {
        if (!isChunkLoaded(level, x, z)) {
            return false;
        }
        BlockPos below = new BlockPos(x, y - 1, z);
        BlockState belowState = level.m_8055_(below);
        // Air, any fluid, and a top face that is not sturdy all disqualify the floor.
        if (belowState.m_60795_() || !belowState.m_60819_().m_76178_()
                || !belowState.m_60838_(level, below)) {
            return false; // the floor must be solid
        }
        // Only the two blocks the player occupies are required to be air.
        return level.m_8055_(new BlockPos(x, y, z)).m_60795_()
                && level.m_8055_(new BlockPos(x, y + 1, z)).m_60795_();
    }

    private static boolean isSafeLanding(ServerLevel level, int x, int y, int z) {
        if (!isChunkLoaded(level, x, z)) {
            return false;
        }
        if (!isBasicLanding(level, x, y, z)) {
            return false;
        }
        // The strict check adds a third air block of headroom.
        if (!level.m_8055_(new BlockPos(x, y + 2, z)).m_60795_()) {
            return false;
        }
        // The three blocks beside the column on the +X side must be air as well.
        for (int dy = 0; dy < 3; dy++) {
            if (!level.m_8055_(new BlockPos(x + 1, y + dy, z)).m_60795_()) {
                return false;
            }
        }
        return true;
    }
}

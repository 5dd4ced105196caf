// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerLevel: a sparse level, the
// generator's column profile plus the blocks that were set; save writes the set blocks to
// region/blocks.dat under the level's folder and a new level reads them back.
package net.minecraft.server.level;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.progress.ChunkProgressListener;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.AABB;

/**
 * Stores each set block in a map of columns keyed by packed x and z, and answers reads from it,
 * falling back to the generator's base state for that Y. Save writes the blocks as one palette
 * list plus parallel position and state arrays in region/blocks.dat, which the constructor reads
 * back. The real ServerLevel instead keeps blocks in chunk sections and saves them as region
 * files.
 */
public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final DimensionType type;
    private final Path folder;
    private final ServerChunkCache chunkSource;
    /** Set blocks by column (packed x, z), then by Y. */
    private final Map<Long, NavigableMap<Integer, BlockState>> columns = new ConcurrentHashMap<>();
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();
    private final StructureManager structureManager = new StructureManager();
    private final RandomSource random = RandomSource.m_216327_();
    private final LevelLightEngine lightEngine = new LevelLightEngine();
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> key, DimensionType type, ChunkGenerator generator,
                       Path folder) {
        super(key);
        this.server = server;
        this.type = type;
        this.folder = folder;
        this.chunkSource = new ServerChunkCache(this, generator);
        this.dataStorage = new DimensionDataStorage(folder.resolve("data"));
        readBlocks();
    }

    private Path blocksFile() {
        return folder.resolve("region").resolve("blocks.dat");
    }

    private void readBlocks() {
        if (!Files.isRegularFile(blocksFile())) {
            return;
        }
        try (InputStream in = Files.newInputStream(blocksFile())) {
            CompoundTag tag = NbtIo.m_128939_(in);
            ListTag palette = tag.m_128437_("palette", Tag.TAG_STRING);
            long[] positions = tag.m_128467_("positions");
            int[] states = tag.m_128465_("states");
            for (int i = 0; i < positions.length; i++) {
                m_7731_(BlockPos.m_122022_(positions[i]), Blocks.byId(palette.m_128778_(states[i])).m_49966_(), 2);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static long column(int x, int z) {
        return ChunkPos.m_45589_(x, z);
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        int y = pos.m_123342_();
        if (y < m_141937_() || y >= m_151558_()) {
            return Blocks.f_50016_.m_49966_();
        }
        NavigableMap<Integer, BlockState> set = columns.get(column(pos.m_123341_(), pos.m_123343_()));
        BlockState state = set == null ? null : set.get(y);
        return state != null ? state : chunkSource.m_8481_().baseState(y);
    }

    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        int y = pos.m_123342_();
        if (y < m_141937_() || y >= m_151558_()) {
            return false;
        }
        columns.computeIfAbsent(column(pos.m_123341_(), pos.m_123343_()), k -> new ConcurrentSkipListMap<>()).put(y, state);
        return true;
    }

    /** getHeight(type, x, z): the first Y above the top block (solid or fluid for WORLD_SURFACE, solid for OCEAN_FLOOR) */
    public int m_6924_(Heightmap.Types heightType, int x, int z) {
        if (heightType == Heightmap.Types.WORLD_SURFACE_WG || heightType == Heightmap.Types.OCEAN_FLOOR_WG) {
            return chunkSource.m_8481_().m_223235_(x, z, heightType, this, chunkSource.m_214994_());
        }
        boolean solidOnly = heightType == Heightmap.Types.OCEAN_FLOOR;
        int top = chunkSource.m_8481_().m_223235_(x, z, solidOnly ? Heightmap.Types.OCEAN_FLOOR_WG
                : Heightmap.Types.WORLD_SURFACE_WG, this, chunkSource.m_214994_());
        NavigableMap<Integer, BlockState> set = columns.get(column(x, z));
        if (set != null && !set.isEmpty()) {
            top = Math.max(top, set.lastKey() + 1);
        }
        for (int y = top - 1; y >= m_141937_(); y--) {
            BlockState state = m_8055_(new BlockPos(x, y, z));
            if (solidOnly ? state.m_60838_(this, null) : !state.m_60795_()) {
                return y + 1;
            }
        }
        return m_141937_();
    }

    @Override
    public int m_141937_() {
        return type.f_156647_();
    }

    @Override
    public int m_151558_() {
        return type.f_156647_() + type.f_156648_();
    }

    /** players */
    public List<ServerPlayer> m_6907_() {
        return players;
    }

    /** getEntitiesOfClass(class, box): the entities (players included) of that class inside the box */
    public <T extends Entity> List<T> m_45976_(Class<T> entityClass, AABB box) {
        List<T> out = new ArrayList<>();
        List<Entity> all = new ArrayList<>(entities);
        all.addAll(players);
        for (Entity entity : all) {
            // Only the entity's position is tested against the box, whereas the real method
            // matches entities whose bounding boxes intersect it.
            if (entityClass.isInstance(entity) && box.m_82393_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_())) {
                out.add(entityClass.cast(entity));
            }
        }
        return out;
    }

    /** Stand-in helper: adds an entity to the level. */
    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    /** Stand-in helper: removes an entity or player from the level. */
    public void removeEntity(Entity entity) {
        entities.remove(entity);
        players.remove(entity);
    }

    /** getChunk(x, z): loads the chunk at once */
    public LevelChunk m_6325_(int x, int z) {
        return chunkSource.load(x, z);
    }

    /** getLightEngine */
    public LevelLightEngine m_5518_() {
        return lightEngine;
    }

    /** getRandom */
    public RandomSource m_213780_() {
        return random;
    }

    /** getChunkSource */
    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    /** getServer */
    public MinecraftServer m_7654_() {
        return server;
    }

    /** getDataStorage: this level's saved data, in its folder's data/ */
    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    /** save(progressListener, flush, skipSave): writes the set blocks and the dirty saved data */
    public void m_8643_(ChunkProgressListener listener, boolean flush, boolean skipSave) {
        if (skipSave) {
            return;
        }
        ListTag palette = new ListTag();
        Map<BlockState, Integer> indices = new java.util.HashMap<>();
        List<Long> positions = new ArrayList<>();
        List<Integer> states = new ArrayList<>();
        for (Map.Entry<Long, NavigableMap<Integer, BlockState>> column : columns.entrySet()) {
            ChunkPos xz = new ChunkPos(column.getKey());
            for (Map.Entry<Integer, BlockState> block : column.getValue().entrySet()) {
                positions.add(new BlockPos(xz.f_45578_, block.getKey(), xz.f_45579_).m_121878_());
                states.add(indices.computeIfAbsent(block.getValue(), s -> {
                    palette.add(StringTag.m_129297_(s.toString()));
                    return palette.size() - 1;
                }));
            }
        }
        if (!positions.isEmpty() || !chunkSourceEmpty()) {
            CompoundTag tag = new CompoundTag();
            tag.m_128365_("palette", palette);
            tag.m_128365_("positions", new LongArrayTag(positions.stream().mapToLong(Long::longValue).toArray()));
            tag.m_128385_("states", states.stream().mapToInt(Integer::intValue).toArray());
            try {
                Files.createDirectories(blocksFile().getParent());
                try (OutputStream out = Files.newOutputStream(blocksFile())) {
                    NbtIo.m_128947_(tag, out);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        dataStorage.m_78151_();
    }

    private boolean chunkSourceEmpty() {
        return chunkSource.loadedCount() == 0;
    }

    /** registryAccess */
    public RegistryAccess m_9598_() {
        return server.m_206579_();
    }

    /** structureManager */
    public StructureManager m_215010_() {
        return structureManager;
    }

    @Override
    public long m_7328_() {
        return server.getSeed();
    }

    @Override
    public String toString() {
        return "ServerLevel[" + m_46472_().m_135782_() + "]";
    }
}

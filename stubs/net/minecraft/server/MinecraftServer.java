// Stand-in for Minecraft 1.20.1's dedicated server: boots a server folder (mods/, config/, world/),
// loads the mods, builds the data packs and levels, logs in one operator player and ticks; console
// lines are run between ticks.
package net.minecraft.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraft.server.packs.resources.IoSupplier;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.resource.PathPackResources;

public class MinecraftServer {
    private static final Logger LOGGER = LoggerFactory.getLogger("Server");
    /** The flat profiles of the game's own noise settings, which are not on this machine: {block, fluid, sea level, top solid Y}. */
    private static final Map<String, Object[]> BUILTIN_NOISE = Map.of(
            "minecraft:overworld", new Object[] {"minecraft:stone", "minecraft:water", 63, 63},
            "minecraft:nether", new Object[] {"minecraft:netherrack", "minecraft:lava", 32, 40},
            "minecraft:end", new Object[] {"minecraft:end_stone", "minecraft:air", 0, 50});
    /** The game's own dimension types: {min_y, height}. */
    private static final Map<String, int[]> BUILTIN_TYPES = Map.of(
            "minecraft:overworld", new int[] {-64, 384}, "minecraft:overworld_caves", new int[] {-64, 384},
            "minecraft:the_nether", new int[] {0, 256}, "minecraft:the_end", new int[] {0, 256});

    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final PlayerList playerList = new PlayerList();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final List<String> printed = new CopyOnWriteArrayList<>();
    private final List<PackResources> modPacks = new ArrayList<>();
    private final List<PackResources> dataPacks = new ArrayList<>();
    private PackRepository packRepository;
    private StructureTemplateManager templateManager;
    private CommandDispatcher<CommandSourceStack> commands;
    private ServerPlayer player;
    private int tickCount;
    private volatile boolean running = true;

    private MinecraftServer(Path folder) {
        this.worldDir = folder.resolve("world");
    }

    /** Stand-in helper: boots a server folder, as the dedicated server's start does. */
    public static MinecraftServer boot(Path folder) throws IOException {
        MinecraftForge.EVENT_BUS.clear();
        MinecraftServer server = new MinecraftServer(folder);
        List<ModContainer> mods = ModLoader.loadMods(folder.resolve("mods"), folder.resolve("config"));
        Map<String, String> texts = new HashMap<>();
        for (ModContainer mod : mods) {
            PackResources pack = new PathPackResources("mod:" + mod.getModId(), true,
                    mod.getModInfo().getOwningFile().getFile().getFilePath());
            server.modPacks.add(pack);
            for (String namespace : pack.m_5698_(PackType.CLIENT_RESOURCES)) {
                JsonElement lang = readJson(pack.m_214146_(PackType.CLIENT_RESOURCES, new ResourceLocation(namespace, "lang/en_us.json")));
                if (lang != null) {
                    lang.getAsJsonObject().entrySet().forEach(e -> texts.putIfAbsent(e.getKey(), e.getValue().getAsString()));
                }
            }
        }
        Language.load(texts);
        List<RepositorySource> sources = new ArrayList<>();
        for (ModContainer mod : mods) {
            mod.getEventBus().post(new AddPackFindersEvent(PackType.SERVER_DATA, sources::add));
        }
        server.packRepository = new PackRepository(sources);
        server.readPacks();

        Registry<Structure> structures = new Registry<>(Registries.f_256944_);
        for (PackResources pack : server.modPacks) {
            forEachJson(pack, "worldgen/structure", (id, json) -> {
                // The structure registry is filled from the mod files only, and the first file
                // with an id wins. Structures in packs from the pack finders are not read, while
                // the game reads them from every enabled data pack.
                if (structures.m_7745_(id) == null) {
                    structures.register(id, new Structure(id, json));
                }
            });
        }
        server.registryAccess.add(structures);
        server.templateManager = new StructureTemplateManager(server.modPacks);
        server.createLevels();
        for (ServerLevel level : server.levels.values()) {
            MinecraftForge.EVENT_BUS.post(new LevelEvent.Load(level));
        }
        server.registerCommands();
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));

        ServerLevel overworld = server.m_129783_();
        server.player = new ServerPlayer(server, overworld,
                new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(StandardCharsets.UTF_8)), "Player"));
        server.player.setPos(0.5, overworld.m_6924_(Heightmap.Types.WORLD_SURFACE, 0, 0), 0.5);
        overworld.m_6907_().add(server.player);
        server.playerList.m_11314_().add(server.player);
        LOGGER.info("Player joined the game in {}", overworld.m_46472_().m_135782_());
        return server;
    }

    /** The packs the sources give (placed on top) and each mod file's own data. */
    private void readPacks() {
        packRepository.m_10506_();
        dataPacks.clear();
        for (Pack pack : packRepository.m_10524_()) {
            dataPacks.add(pack.m_10445_());
        }
        dataPacks.addAll(modPacks);
    }

    private static JsonElement readJson(IoSupplier<InputStream> supplier) {
        if (supplier == null) {
            return null;
        }
        try (InputStream in = supplier.get()) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Each JSON file under data/<ns>/<dir>/ of a pack, by its id without dir and ".json". */
    private static void forEachJson(PackResources pack, String dir, java.util.function.BiConsumer<ResourceLocation, JsonObject> action) {
        for (String namespace : pack.m_5698_(PackType.SERVER_DATA)) {
            pack.m_8031_(PackType.SERVER_DATA, namespace, dir, (id, supplier) -> {
                String path = id.m_135815_();
                if (path.endsWith(".json")) {
                    action.accept(new ResourceLocation(namespace, path.substring(dir.length() + 1, path.length() - 5)),
                            readJson(supplier).getAsJsonObject());
                }
            });
        }
    }

    /** The first data pack's JSON at data/<ns>/<dir>/<path>.json, or null. */
    private JsonObject findJson(String dir, String id) {
        ResourceLocation location = new ResourceLocation(id);
        for (PackResources pack : dataPacks) {
            JsonElement json = readJson(pack.m_214146_(PackType.SERVER_DATA,
                    new ResourceLocation(location.m_135827_(), dir + "/" + location.m_135815_() + ".json")));
            if (json != null) {
                return json.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject noiseSettings(String id) {
        JsonObject json = findJson("worldgen/noise_settings", id);
        Object[] flat = BUILTIN_NOISE.get(new ResourceLocation(id).toString());
        if (json != null || flat == null) {
            return json;
        }
        return JsonParser.parseString("{\"sea_level\":" + flat[2] + ",\"default_block\":{\"Name\":\"" + flat[0]
                + "\"},\"default_fluid\":{\"Name\":\"" + flat[1] + "\"},\"noise_router\":{\"final_density\":"
                + "{\"type\":\"minecraft:y_clamped_gradient\",\"from_y\":" + flat[3] + ",\"to_y\":" + ((int) flat[3] + 1)
                + ",\"from_value\":1.0,\"to_value\":-1.0}}}").getAsJsonObject();
    }

    private void createLevels() {
        // The overworld is always made first, with the built-in type and a plains-only biome
        // source. A pack's minecraft:overworld dimension is then skipped, while the game would let
        // a data pack replace it.
        levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_, new DimensionType(-64, 384),
                new ChunkGenerator(noiseSettings("minecraft:overworld"), new BiomeSource("minecraft:plains")), worldDir));
        // Other levels exist only where a data pack gives a dimension file, and the first pack
        // with an id wins. The game always has the nether and the end as well.
        Map<ResourceLocation, JsonObject> dimensions = new LinkedHashMap<>();
        for (PackResources pack : dataPacks) {
            forEachJson(pack, "dimension", dimensions::putIfAbsent);
        }
        for (Map.Entry<ResourceLocation, JsonObject> entry : dimensions.entrySet()) {
            ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, entry.getKey());
            if (levels.containsKey(key)) {
                continue;
            }
            JsonObject json = entry.getValue();
            String typeId = json.get("type").getAsString();
            JsonObject typeJson = findJson("dimension_type", typeId);
            int[] builtinType = BUILTIN_TYPES.get(new ResourceLocation(typeId).toString());
            JsonObject generator = json.getAsJsonObject("generator");
            JsonObject biomeSource = generator.getAsJsonObject("biome_source");
            JsonObject noise = noiseSettings(generator.get("settings").getAsString());
            // A dimension with an unknown type or unknown noise settings is logged and skipped
            // here, while the game fails to load the data pack's registries.
            if ((typeJson == null && builtinType == null) || noise == null) {
                LOGGER.error("Skipping dimension {}: its dimension type {} or noise settings {} are missing",
                        entry.getKey(), typeId, generator.get("settings"));
                continue;
            }
            DimensionType type = typeJson != null ? DimensionType.fromJson(typeJson)
                    : new DimensionType(builtinType[0], builtinType[1]);
            // Only a fixed biome source's single biome is used. Any other kind of biome source
            // falls back to plains, so it never gives more than one biome.
            String biome = biomeSource != null && biomeSource.has("biome") ? biomeSource.get("biome").getAsString() : "minecraft:plains";
            LOGGER.info("Preparing level {} (y {} to {}, noise settings {})", entry.getKey(), type.f_156647_(),
                    type.f_156647_() + type.f_156648_() - 1, generator.get("settings").getAsString());
            levels.put(key, new ServerLevel(this, key, type, new ChunkGenerator(noise, new BiomeSource(biome)),
                    DimensionType.m_196975_(key, worldDir)));
        }
    }

    private void registerCommands() {
        commands = new CommandDispatcher<>();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands));
    }

    /** Stand-in helper: one server tick (20 a second when run from Main). */
    public void tickServer() {
        tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel level : levels.values()) {
            level.m_7726_().tick();
        }
        // Queued tasks run inside the tick, after the levels tick, while the game runs them
        // between ticks. The count is taken first, so a task queued by another task waits for the
        // next tick.
        for (int pending = tasks.size(); pending > 0; pending--) {
            tasks.poll().run();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    /** Stand-in helper: runs one console line (see the README). */
    public void runConsoleLine(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            if (line.trim().startsWith("/")) {
                commands.execute(line.trim().substring(1), new CommandSourceStack(this, player, 4));
            } else if (words[0].equals("break") && words.length == 4) {
                BlockPos pos = parsePos(words);
                ServerLevel level = player.m_284548_();
                BlockState state = level.m_8055_(pos);
                if (!MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player))) {
                    level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                }
            } else if (words[0].equals("leave")) {
                ServerLevel overworld = m_129783_();
                player.m_8999_(overworld, 0.5, overworld.m_6924_(Heightmap.Types.WORLD_SURFACE, 0, 0), 0.5,
                        player.m_146908_(), player.m_146909_());
            } else if (words[0].equals("block") && words.length == 4) {
                print(player.m_284548_().m_8055_(parsePos(words)).toString());
            } else if (words[0].equals("where")) {
                BlockPos pos = player.m_20183_();
                print(player.m_36316_().getName() + " is in " + player.m_284548_().m_46472_().m_135782_() + " at "
                        + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_());
            } else if (words[0].equals("stop")) {
                stop();
            } else if (!words[0].isEmpty()) {
                print("Unknown console line; use /<command>, break X Y Z, leave, block X Y Z, where or stop");
            }
        } catch (CommandSyntaxException e) {
            print("[error] " + e.getMessage());
        } catch (RuntimeException e) {
            LOGGER.error("Console line '{}' failed", line, e);
            print("[error] " + e);
        }
    }

    private static BlockPos parsePos(String[] words) {
        return new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
    }

    /** Stand-in helper: saves every level and its saved data, then stops. */
    public void stop() {
        for (ServerLevel level : levels.values()) {
            level.m_8643_(null, true, false);
        }
        running = false;
        LOGGER.info("Stopped; world saved in {}", worldDir);
    }

    public boolean isRunning() {
        return running;
    }

    /** Stand-in helper: prints a console line and keeps it for tests. */
    public void print(String line) {
        System.out.println(line);
        printed.add(line);
    }

    /** Stand-in helper: the console lines printed so far. */
    public List<String> printed() {
        return printed;
    }

    /** Stand-in helper: the command dispatcher. */
    public CommandDispatcher<CommandSourceStack> getCommands() {
        return commands;
    }

    /** Stand-in helper: the logged-in player. */
    public ServerPlayer getPlayer() {
        return player;
    }

    /** Stand-in helper: the world seed. */
    public long getSeed() {
        // This is always 0, whatever world is loaded.
        return 0L;
    }

    /** getLevel(key): null when there is no such level */
    public ServerLevel m_129880_(ResourceKey<Level> key) {
        return levels.get(key);
    }

    /** overworld */
    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    /** getWorldPath(resource) */
    public Path m_129843_(LevelResource resource) {
        return worldDir.resolve(resource.m_78187_()).normalize();
    }

    /** getTickCount */
    public int m_129921_() {
        return tickCount;
    }

    /** getPlayerList */
    public PlayerList m_6846_() {
        return playerList;
    }

    /** getPackRepository */
    public PackRepository m_129891_() {
        return packRepository;
    }

    /** reloadResources(packIds): completes on the server thread once the packs are read again */
    public CompletableFuture<Void> m_129861_(Collection<String> packIds) {
        // packIds is ignored: every pack the sources give is read again, while the game enables
        // just the named packs. Only the pack list and the commands are rebuilt here.
        CompletableFuture<Void> done = new CompletableFuture<>();
        execute(() -> {
            readPacks();
            registerCommands();
            done.complete(null);
        });
        return done;
    }

    /** Queues a task for the server thread. */
    public void execute(Runnable task) {
        // A task is always queued, even from the server thread, while the game runs it at once
        // when called on its own thread.
        tasks.add(task);
    }

    /** getStructureManager: the template manager */
    public StructureTemplateManager m_236738_() {
        return templateManager;
    }

    /** isDedicatedServer */
    public boolean m_6982_() {
        return true;
    }

    /** registryAccess */
    public RegistryAccess m_206579_() {
        return registryAccess;
    }
}

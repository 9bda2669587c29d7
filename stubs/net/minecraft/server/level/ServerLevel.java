// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.server.level;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private static final Map<MinecraftServer, RegistryAccess> REGISTRY_ACCESS = new WeakHashMap<>();

    private final MinecraftServer server;
    private final int seaLevel;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final LongLinkedOpenHashSet forcedChunks = new LongLinkedOpenHashSet();
    private final long seed;
    private DimensionDataStorage dataStorage;

    /**
     * Every level gets seed 0 here, while Minecraft passes the world's seed.
     */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) { this(server, dimension, DimensionInfo.of(dimension), 0L); }

    private ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionInfo info, long seed) {
        super(dimension, info.type, registryAccessFor(server), info.biome, false);
        this.server = server;
        this.seaLevel = info.seaLevel;
        this.seed = seed;
    }

    private static RegistryAccess registryAccessFor(MinecraftServer server) {
        synchronized (REGISTRY_ACCESS) { return REGISTRY_ACCESS.computeIfAbsent(server, ServerLevel::createRegistryAccess); }
    }

    /**
     * The registry holds only damage types: the built-ins first, then data-pack files whose ids
     * are not yet taken. Minecraft's levels share the server's full registries.
     */
    private static RegistryAccess createRegistryAccess(MinecraftServer server) {
        RegistryAccess.Simple access = new RegistryAccess.Simple();
        Registry<DamageType> damageTypes = access.m_175515_(Registries.f_268580_);
        DamageTypes.bootstrap((key, type) -> damageTypes.register(key.m_135782_(), type));
        if (server != null) {
            server.m_177941_().m_214159_("damage_type", id -> id.m_135815_().endsWith(".json")).forEach((file, resource) -> {
                String path = file.m_135815_();
                ResourceLocation id = new ResourceLocation(file.m_135827_(), path.substring("damage_type/".length(), path.length() - ".json".length()));
                if (damageTypes.m_7804_(id)) return;
                try (Reader reader = resource.m_215508_()) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    damageTypes.register(id, new DamageType(json.get("message_id").getAsString(), json.has("exhaustion") ? json.get("exhaustion").getAsFloat() : 0.0F));
                } catch (Exception e) {
                    System.err.println("Could not read damage type " + id + ": " + e);
                }
            });
        }
        return access;
    }

    private ServerLevel overworld() {
        ServerLevel o = server == null ? null : server.m_129783_();
        return o == null ? this : o;
    }
    private boolean isPrimary() { return overworld() == this; }

    @Override public MinecraftServer m_7654_() { return server; }
    @Override public int m_5736_() { return seaLevel; }

    @Override public long m_46467_() { return isPrimary() ? gameTime : overworld().m_46467_(); }
    @Override public long m_46468_() { return isPrimary() ? dayTime : overworld().m_46468_(); }
    public void m_8615_(long time) { if (isPrimary()) dayTime = time; }
    @Override public Difficulty m_46791_() { return isPrimary() ? difficulty : overworld().m_46791_(); }
    public long m_7328_() { return isPrimary() ? seed : overworld().m_7328_(); }

    /**
     * The spawn is computed, not stored: it is the motion-blocking height at column 0,0, but at
     * least sea level plus one. Minecraft reads the saved world spawn instead.
     */
    public BlockPos m_220360_() {
        if (!isPrimary()) return overworld().m_220360_();
        int y = Math.max(m_6924_(Heightmap.Types.MOTION_BLOCKING, 0, 0), m_5736_() + 1);
        return new BlockPos(0, y, 0);
    }
    public BlockPos getSharedSpawnPos() { return m_220360_(); }

    @Override public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    public Entity m_8791_(UUID uuid) { return entityByUuid(uuid); }
    public Iterable<Entity> m_8583_() { return entities(); }
    public Iterable<Entity> getAllEntities() { return m_8583_(); }

    public void addNewPlayer(ServerPlayer player) { m_7967_(player); }
    public void addDuringTeleport(Entity entity) { m_7967_(entity); }

    /**
     * Sends nothing and always returns 0; Minecraft sends the particles to nearby players and
     * returns how many it reached.
     */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { return 0; }
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        return m_8767_(particle, x, y, z, count, dx, dy, dz, speed);
    }

    public ServerChunkCache m_7726_() { return chunkSource; }

    /**
     * Only records the packed chunk key and reports whether the set changed; Minecraft also adds a
     * load ticket and saves the set.
     */
    public boolean m_8602_(int chunkX, int chunkZ, boolean add) {
        long key = ChunkPos.asLong(chunkX, chunkZ);
        return add ? forcedChunks.add(key) : forcedChunks.remove(key);
    }

    public DimensionDataStorage m_8895_() {
        if (dataStorage == null) dataStorage = new DimensionDataStorage(storageFolder().resolve("data").toFile());
        return dataStorage;
    }

    private Path storageFolder() {
        Path root = server.m_129843_(LevelResource.f_78182_);
        ResourceKey<Level> key = m_46472_();
        if (key == Level.f_46428_) return root;
        if (key == Level.f_46429_) return root.resolve("DIM-1");
        if (key == Level.f_46430_) return root.resolve("DIM1");
        ResourceLocation id = key.m_135782_();
        return root.resolve("dimensions").resolve(id.m_135827_()).resolve(id.m_135815_());
    }

    /**
     * The supplier is ignored, and weather, chunk ticking and the other parts of Minecraft's level
     * tick are absent.
     */
    public void m_8793_(BooleanSupplier haveTime) {
        if (isPrimary()) {
            gameTime++;
            dayTime++;
        }
        for (ScheduledTick tick : takeDueBlockTicks()) {
            BlockState state = m_8055_(tick.pos());
            if (state.m_60713_(tick.block())) state.m_60734_().m_213897_(state, this, tick.pos(), f_46441_);
        }
        tickEntities();
    }

    /**
     * Writes only the dimension data, not chunks.
     */
    public void save() { if (dataStorage != null) dataStorage.save(); }

    private record DimensionInfo(DimensionType type, ResourceLocation biome, int seaLevel) {
        static final DimensionType OVERWORLD = new DimensionType(true, false, false, 1.0D, -64, 384, DimensionType.OVERWORLD_EFFECTS);
        static final DimensionType NETHER = new DimensionType(false, true, true, 8.0D, 0, 256, DimensionType.NETHER_EFFECTS);
        static final DimensionType END = new DimensionType(false, false, false, 1.0D, 0, 256, DimensionType.END_EFFECTS);

        /**
         * Custom dimensions come from classpath JSON under data/, not from the server's loaded
         * data packs; a missing or unreadable file leaves the overworld type, plains and sea level
         * 63.
         */
        static DimensionInfo of(ResourceKey<Level> key) {
            if (key == Level.f_46428_) return new DimensionInfo(OVERWORLD, new ResourceLocation("minecraft", "plains"), 63);
            if (key == Level.f_46429_) return new DimensionInfo(NETHER, new ResourceLocation("minecraft", "nether_wastes"), 32);
            if (key == Level.f_46430_) return new DimensionInfo(END, new ResourceLocation("minecraft", "the_end"), 0);
            ResourceLocation id = key.m_135782_();
            JsonObject json = readJson("data/" + id.m_135827_() + "/dimension/" + id.m_135815_() + ".json");
            DimensionType type = OVERWORLD;
            ResourceLocation biome = new ResourceLocation("minecraft", "plains");
            int seaLevel = 63;
            if (json != null) {
                JsonElement t = json.get("type");
                if (t != null && t.isJsonPrimitive()) type = typeOf(new ResourceLocation(t.getAsString()));
                else if (t instanceof JsonObject to) type = parseType(to);
                if (json.get("generator") instanceof JsonObject gen) {
                    String genType = gen.has("type") ? gen.get("type").getAsString() : "";
                    JsonElement settings = gen.get("settings");
                    if (genType.endsWith("flat")) {
                        seaLevel = -63;
                        if (settings instanceof JsonObject s && s.has("biome")) biome = new ResourceLocation(s.get("biome").getAsString());
                    } else {
                        String noise = settings != null && settings.isJsonPrimitive() ? settings.getAsString() : "";
                        seaLevel = noise.endsWith("nether") ? 32 : noise.endsWith("end") ? 0 : 63;
                        if (gen.get("biome_source") instanceof JsonObject src && src.has("biome")) biome = new ResourceLocation(src.get("biome").getAsString());
                        else if (type == NETHER) biome = new ResourceLocation("minecraft", "nether_wastes");
                        else if (type == END) biome = new ResourceLocation("minecraft", "the_end");
                    }
                }
            }
            return new DimensionInfo(type, biome, seaLevel);
        }

        static DimensionType typeOf(ResourceLocation id) {
            if (id.m_135827_().equals("minecraft")) {
                switch (id.m_135815_()) {
                    case "overworld", "overworld_caves": return OVERWORLD;
                    case "the_nether": return NETHER;
                    case "the_end": return END;
                    default: break;
                }
            }
            JsonObject json = readJson("data/" + id.m_135827_() + "/dimension_type/" + id.m_135815_() + ".json");
            return json == null ? OVERWORLD : parseType(json);
        }

        static DimensionType parseType(JsonObject j) {
            return new DimensionType(
                    !j.has("has_skylight") || j.get("has_skylight").getAsBoolean(),
                    j.has("has_ceiling") && j.get("has_ceiling").getAsBoolean(),
                    j.has("ultrawarm") && j.get("ultrawarm").getAsBoolean(),
                    j.has("coordinate_scale") ? j.get("coordinate_scale").getAsDouble() : 1.0D,
                    j.has("min_y") ? j.get("min_y").getAsInt() : -64,
                    j.has("height") ? j.get("height").getAsInt() : 384,
                    j.has("effects") ? new ResourceLocation(j.get("effects").getAsString()) : DimensionType.OVERWORLD_EFFECTS);
        }

        static JsonObject readJson(String path) {
            ClassLoader loader = ServerLevel.class.getClassLoader();
            try (InputStream in = loader.getResourceAsStream(path)) {
                if (in == null) return null;
                try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    JsonElement e = JsonParser.parseReader(reader);
                    return e.isJsonObject() ? e.getAsJsonObject() : null;
                }
            } catch (Exception e) {
                return null;
            }
        }
    }
}

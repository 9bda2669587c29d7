// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

/**
 * Keeps blocks, block entities, column tops, entities and block ticks for one level in in-memory
 * maps, with no chunks, saving or networking behind them, unlike Minecraft's chunk-backed level.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "the_nether"));
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "the_end"));

    public final boolean f_46443_;
    public final boolean isClientSide;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final RegistryAccess registryAccess;
    private final ResourceLocation biomeId;
    private final Long2ObjectOpenHashMap<BlockState> blocks = new Long2ObjectOpenHashMap<>();
    private final Long2ObjectLinkedOpenHashMap<BlockEntity> blockEntities = new Long2ObjectLinkedOpenHashMap<>();
    private final Long2IntOpenHashMap columnTops = new Long2IntOpenHashMap();
    private final Map<Integer, Entity> entitiesById = new LinkedHashMap<>();
    private final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    private final PriorityQueue<ScheduledTick> blockTicks = new PriorityQueue<>();
    private long tickSequence;
    protected long gameTime;
    protected long dayTime;
    protected Difficulty difficulty = Difficulty.NORMAL;
    private GameRules ownGameRules;
    private DamageSources damageSources;
    private Holder<Biome> biome;

    protected Level(ResourceKey<Level> dimension, DimensionType dimensionType, RegistryAccess registryAccess, ResourceLocation biomeId, boolean clientSide) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.registryAccess = registryAccess;
        this.biomeId = biomeId;
        this.f_46443_ = clientSide;
        this.isClientSide = clientSide;
    }

    public ResourceKey<Level> m_46472_() { return dimension; }
    public ResourceKey<Level> dimension() { return m_46472_(); }
    @Override public DimensionType m_6042_() { return dimensionType; }
    @Override public boolean m_5776_() { return f_46443_; }
    @Override public MinecraftServer m_7654_() { return null; }
    @Override public RegistryAccess m_9598_() { return registryAccess; }
    @Override public int m_141937_() { return dimensionType.minY(); }
    @Override public int m_151558_() { return dimensionType.minY() + dimensionType.height(); }
    @Override public int m_5736_() { return 63; }

    public long m_46467_() { return gameTime; }
    public long getGameTime() { return m_46467_(); }
    public long m_46468_() { return dayTime; }

    /**
     * With no server, each level lazily makes its own GameRules with this stub's defaults, whereas
     * Minecraft reads the rules from the level data.
     */
    public GameRules m_46469_() {
        MinecraftServer server = m_7654_();
        if (server != null) return server.m_129900_();
        if (ownGameRules == null) ownGameRules = new GameRules();
        return ownGameRules;
    }
    @Override public Difficulty m_46791_() { return difficulty; }
    /**
     * Inhabited time is fixed at 0 and moon brightness at 1.0, where Minecraft uses the chunk's
     * inhabited time and the current moon phase.
     */
    @Override public DifficultyInstance m_6436_(BlockPos pos) { return new DifficultyInstance(m_46791_(), m_46468_(), 0L, 1.0F); }

    public DamageSources m_269111_() {
        if (damageSources == null) damageSources = new DamageSources(m_9598_());
        return damageSources;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override public Holder<Biome> m_204166_(BlockPos pos) {
        if (biome == null) {
            Registry registry = m_9598_().m_175515_(Registries.f_256952_);
            Object value = registry.m_7745_(biomeId);
            if (value == null) value = registry.register(biomeId, new Biome());
            biome = (Holder<Biome>) registry.m_263177_(value);
        }
        return biome;
    }

    private static boolean validPos(Level level, BlockPos pos) {
        return pos.m_123342_() >= level.m_141937_() && pos.m_123342_() < level.m_151558_()
                && Math.abs(pos.m_123341_()) < 30000000 && Math.abs(pos.m_123343_()) < 30000000;
    }

    @Override public BlockState m_8055_(BlockPos pos) {
        BlockState state = blocks.get(pos.m_121878_());
        return state != null ? state : Blocks.f_50016_.m_49966_();
    }

    /**
     * Flags 1 and 2 are ignored here, so no neighbour-changed updates or client syncs happen,
     * which Minecraft performs for those flags.
     */
    @Override public boolean m_7731_(BlockPos pos, BlockState state, int flags) { return setBlock(pos, state, flags, 512); }

    private boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (!validPos(this, pos)) return false;
        pos = pos.m_7949_();
        long key = pos.m_121878_();
        BlockState old = m_8055_(pos);
        if (old == state) return false;
        if (state.m_60795_()) blocks.remove(key); else blocks.put(key, state);
        updateColumn(pos, state);
        if (!f_46443_) old.m_60734_().m_6810_(old, this, pos, state, (flags & 64) != 0);
        if (old.m_155947_() && !old.m_60713_(state.m_60734_())) m_46747_(pos);
        if (state.m_155947_()) {
            BlockEntity be = m_7702_(pos);
            if (be == null) {
                be = ((EntityBlock) state.m_60734_()).m_142194_(pos, state);
                if (be != null) setBlockEntity(be);
            } else {
                be.m_155250_(state);
            }
        }
        if ((flags & 16) == 0 && recursionLeft > 0) {
            int neighbourFlags = flags & ~(32 | 1);
            for (Direction d : Direction.values()) {
                BlockPos np = pos.m_121945_(d);
                BlockState neighbour = m_8055_(np);
                if (neighbour.m_60795_()) continue;
                BlockState updated = neighbour.m_60728_(d.m_122424_(), state, this, np, pos);
                if (updated == neighbour) continue;
                if (updated.m_60795_()) {
                    if (!f_46443_) destroyBlock(np, true, null, recursionLeft - 1);
                } else {
                    setBlock(np, updated, neighbourFlags, recursionLeft - 1);
                }
            }
        }
        return true;
    }

    public boolean m_46597_(BlockPos pos, BlockState state) { return m_7731_(pos, state, 3); }

    public boolean m_46953_(BlockPos pos, boolean drop, Entity breaker) { return destroyBlock(pos, drop, breaker, 512); }

    /**
     * A block holding a fluid is left unchanged, because setBlock sees the same state and returns
     * false, whereas Minecraft replaces it with the fluid's own block; no break-effect level event
     * is sent either.
     */
    private boolean destroyBlock(BlockPos pos, boolean drop, Entity breaker, int recursionLeft) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        if (drop && !f_46443_) {
            for (var stack : state.m_60734_().m_49635_(state, null)) Block.m_49840_(this, pos, stack);
        }
        return setBlock(pos, state.m_60819_().m_76152_() == net.minecraft.world.level.material.Fluids.f_76191_
                ? Blocks.f_50016_.m_49966_() : state, 3, recursionLeft);
    }

    private void updateColumn(BlockPos pos, BlockState state) {
        long col = ChunkPos.asLong(pos.m_123341_(), pos.m_123343_());
        int y = pos.m_123342_();
        boolean has = columnTops.containsKey(col);
        int top = has ? columnTops.get(col) : Integer.MIN_VALUE;
        if (!state.m_60795_()) {
            if (!has || y > top) columnTops.put(col, y);
        } else if (has && y == top) {
            int ny = y - 1;
            while (ny >= m_141937_() && !blocks.containsKey(new BlockPos(pos.m_123341_(), ny, pos.m_123343_()).m_121878_())) ny--;
            if (ny < m_141937_()) columnTops.remove(col); else columnTops.put(col, ny);
        }
    }

    /**
     * The heightmap type is ignored: every type gives one above the highest stored non-air block,
     * or the minimum height for an empty column.
     */
    @Override public int m_6924_(Heightmap.Types type, int x, int z) {
        long col = ChunkPos.asLong(x, z);
        return columnTops.containsKey(col) ? columnTops.get(col) + 1 : m_141937_();
    }

    /**
     * Only bounds are checked; Minecraft also requires the chunk to be loaded.
     */
    public boolean m_46749_(BlockPos pos) { return validPos(this, pos); }

    @Override public BlockEntity m_7702_(BlockPos pos) {
        BlockEntity be = blockEntities.get(pos.m_121878_());
        return be == null || be.m_58901_() ? null : be;
    }

    private void setBlockEntity(BlockEntity be) {
        be.m_142339_(this);
        be.m_6339_();
        BlockEntity old = blockEntities.put(be.m_58899_().m_121878_(), be);
        if (old != null && old != be) old.m_7651_();
    }

    public void m_46747_(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos.m_121878_());
        if (be != null) be.m_7651_();
    }

    public List<BlockEntity> loadedBlockEntities() {
        List<BlockEntity> out = new ArrayList<>();
        for (BlockEntity be : blockEntities.values()) if (!be.m_58901_()) out.add(be);
        return out;
    }

    public List<BlockEntity> blockEntitiesInChunk(int chunkX, int chunkZ) {
        List<BlockEntity> out = new ArrayList<>();
        for (BlockEntity be : blockEntities.values()) {
            BlockPos p = be.m_58899_();
            if (p.m_123341_() >> 4 == chunkX && p.m_123343_() >> 4 == chunkZ && !be.m_58901_()) out.add(be);
        }
        return out;
    }

    @Override public void m_186460_(BlockPos pos, Block block, int delay) {
        blockTicks.add(new ScheduledTick(pos.m_7949_(), block, m_46467_() + Math.max(0, delay), tickSequence++));
    }

    protected List<ScheduledTick> takeDueBlockTicks() {
        List<ScheduledTick> due = new ArrayList<>();
        long now = m_46467_();
        while (!blockTicks.isEmpty() && blockTicks.peek().triggerTick() <= now) due.add(blockTicks.poll());
        return due;
    }

    protected record ScheduledTick(BlockPos pos, Block block, long triggerTick, long sequence) implements Comparable<ScheduledTick> {
        @Override public int compareTo(ScheduledTick o) {
            int c = Long.compare(triggerTick, o.triggerTick);
            return c != 0 ? c : Long.compare(sequence, o.sequence);
        }
    }

    protected boolean isInThisLevel(Entity entity) { return entity != null && !entity.m_213877_() && entity.m_9236_() == this; }

    public boolean m_7967_(Entity entity) {
        if (entity == null || entity.m_213877_()) return false;
        Entity existing = entitiesByUuid.get(entity.m_20148_());
        if (existing != null && existing != entity && isInThisLevel(existing)) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        entitiesById.put(entity.m_19879_(), entity);
        entitiesByUuid.put(entity.m_20148_(), entity);
        return true;
    }
    public boolean addFreshEntity(Entity entity) { return m_7967_(entity); }

    public List<Entity> entities() {
        List<Entity> out = new ArrayList<>();
        var it = entitiesById.values().iterator();
        while (it.hasNext()) {
            Entity e = it.next();
            if (isInThisLevel(e)) {
                out.add(e);
            } else {
                it.remove();
                entitiesByUuid.remove(e.m_20148_(), e);
            }
        }
        return out;
    }

    public Entity m_6815_(int id) {
        Entity e = entitiesById.get(id);
        return isInThisLevel(e) ? e : null;
    }

    protected Entity entityByUuid(UUID uuid) {
        Entity e = uuid == null ? null : entitiesByUuid.get(uuid);
        return isInThisLevel(e) ? e : null;
    }

    public List<? extends Player> m_6907_() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities()) if (e instanceof Player p) out.add(p);
        return out;
    }

    public Player m_46003_(UUID uuid) {
        return entityByUuid(uuid) instanceof Player p ? p : null;
    }

    public <T extends Entity> List<T> m_6443_(Class<T> clazz, AABB area, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities()) {
            if (clazz.isInstance(e) && e.m_20191_().m_82381_(area)) {
                T t = clazz.cast(e);
                if (filter == null || filter.test(t)) out.add(t);
            }
        }
        return out;
    }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> clazz, AABB area, Predicate<? super T> filter) { return m_6443_(clazz, area, filter); }
    public <T extends Entity> List<T> m_45976_(Class<T> clazz, AABB area) { return m_6443_(clazz, area, e -> true); }

    public List<Entity> m_6249_(Entity except, AABB area, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities()) {
            if (e != except && e.m_20191_().m_82381_(area) && (filter == null || filter.test(e))) out.add(e);
        }
        return out;
    }

    public <T extends LivingEntity> T m_45963_(Class<? extends T> clazz, TargetingConditions conditions, LivingEntity source, double x, double y, double z, AABB area) {
        T best = null;
        double bestDist = Double.MAX_VALUE;
        for (T e : m_6443_(clazz, area, e -> true)) {
            if (!conditions.m_26885_(source, e)) continue;
            double d = e.m_20275_(x, y, z);
            if (d < bestDist) { bestDist = d; best = e; }
        }
        return best;
    }

    protected void tickEntities() {
        for (Entity e : entities()) {
            if (isInThisLevel(e)) e.m_8119_();
        }
        entities();
    }

    public Explosion m_254849_(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        return m_255391_(source, x, y, z, radius, false, interaction);
    }

    public Explosion m_255391_(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        Explosion.BlockInteraction blocks = switch (interaction) {
            case NONE -> Explosion.BlockInteraction.KEEP;
            case BLOCK, TNT -> Explosion.BlockInteraction.DESTROY;
            case MOB -> m_46469_().m_46207_(GameRules.f_46132_) ? Explosion.BlockInteraction.DESTROY : Explosion.BlockInteraction.KEEP;
        };
        Explosion explosion = new Explosion(this, source, x, y, z, radius, fire, blocks);
        explosion.m_46061_();
        explosion.m_46075_(true);
        return explosion;
    }

    /**
     * Sounds, level events and particles are dropped, whereas Minecraft plays them on the client
     * or sends them to nearby players from the server.
     */
    public void m_6263_(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    @Override public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) { m_5594_(player, pos, sound, source, volume, pitch); }
    @Override public void m_5898_(Player player, int type, BlockPos pos, int data) {}
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}

    /**
     * Every chunk counts as present, and each call builds a new LevelChunk instead of returning a
     * loaded one.
     */
    public boolean hasChunk(int chunkX, int chunkZ) { return true; }
    public net.minecraft.world.level.chunk.LevelChunk m_6325_(int chunkX, int chunkZ) { return new net.minecraft.world.level.chunk.LevelChunk(this, new ChunkPos(chunkX, chunkZ)); }
    public net.minecraft.world.level.chunk.LevelChunk getChunk(int chunkX, int chunkZ) { return m_6325_(chunkX, chunkZ); }
    public net.minecraft.world.level.chunk.LevelChunk m_46865_(BlockPos pos) { return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }

    @Override public String toString() { return getClass().getSimpleName() + "[" + dimension.m_135782_() + "]"; }

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT }
}

// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.ITeleporter;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    public enum RemovalReason {
        KILLED(true, false), DISCARDED(true, false), UNLOADED_TO_CHUNK(false, true), UNLOADED_WITH_PLAYER(false, false), CHANGED_DIMENSION(false, false);
        private final boolean destroy;
        private final boolean save;
        RemovalReason(boolean destroy, boolean save) { this.destroy = destroy; this.save = save; }
        public boolean m_146965_() { return destroy; }
        public boolean m_146966_() { return save; }
    }

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid;
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private boolean onGround;
    private AABB bb;
    private EntityDimensions dimensions;
    private float eyeHeight;
    private Pose pose = Pose.STANDING;
    private RemovalReason removalReason;
    private final Set<String> tags = new LinkedHashSet<>();
    private CompoundTag persistentData;
    private Component customName;
    private boolean customNameVisible;
    private boolean noGravity;
    private boolean invulnerable;
    private boolean silent;
    private boolean invisible;
    private boolean glowingTag;
    private boolean shiftKeyDown;
    private boolean sprinting;
    private int remainingFireTicks = -1;
    private int airSupply = 300;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();

    public int f_19797_;
    public final RandomSource f_19796_ = RandomSource.m_216327_();
    protected final SynchedEntityData f_19804_;
    public boolean f_19864_;
    public float f_19789_;
    public float fallDistance;
    private float fallDistanceSynced;
    public boolean f_19794_;
    public boolean f_19812_;
    public boolean hasImpulse;
    private boolean hasImpulseSynced;
    public boolean f_19811_;
    public double f_19854_, f_19855_, f_19856_;
    public double f_19790_, f_19791_, f_19792_;
    public float f_19859_, f_19860_;
    public boolean f_19862_, f_19863_;
    public int f_19802_;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.uuid = UUID.randomUUID();
        this.dimensions = type.m_20680_();
        this.bb = this.dimensions.m_20393_(0.0, 0.0, 0.0);
        this.f_19804_ = new SynchedEntityData(this);
        // Forge's constructor also posts an entity-constructing event and gathers capabilities;
        // this one does neither.
        this.m_8097_();
        this.m_6034_(0.0, 0.0, 0.0);
        this.eyeHeight = this.m_6380_(Pose.STANDING, this.dimensions);
    }

    protected abstract void m_8097_();
    protected abstract void m_7378_(CompoundTag tag);
    protected abstract void m_7380_(CompoundTag tag);

    public Level m_9236_() { return level; }
    public Level level() { return m_9236_(); }
    public void setLevel(Level level) { this.level = level; }
    public MinecraftServer m_20194_() { return level == null ? null : level.m_7654_(); }
    public MinecraftServer getServer() { return m_20194_(); }
    public EntityType<?> m_6095_() { return type; }
    public EntityType<?> getType() { return m_6095_(); }
    public String m_20078_() {
        ResourceLocation id = EntityType.m_20613_(type);
        return type.m_20584_() && id != null ? id.toString() : null;
    }

    public int m_19879_() { return id; }
    public int getId() { return m_19879_(); }
    public void m_20234_(int id) { this.id = id; }
    public UUID m_20148_() { return uuid; }
    public UUID getUUID() { return m_20148_(); }
    public String m_20149_() { return uuid.toString(); }
    public void m_20084_(UUID uuid) { this.uuid = uuid; }

    public SynchedEntityData m_20088_() { return f_19804_; }

    public Set<String> m_19880_() { return tags; }
    public Set<String> getTags() { return m_19880_(); }
    public boolean m_20049_(String tag) { return tags.size() < 1024 && tags.add(tag); }
    public boolean addTag(String tag) { return m_20049_(tag); }
    public boolean m_20137_(String tag) { return tags.remove(tag); }
    public boolean removeTag(String tag) { return m_20137_(tag); }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public double getX() { return m_20185_(); }
    public double getY() { return m_20186_(); }
    public double getZ() { return m_20189_(); }
    public double m_20188_() { return y + eyeHeight; }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public Vec3 position() { return m_20182_(); }
    public Vec3 m_146892_() { return new Vec3(x, m_20188_(), z); }
    public Vec3 getEyePosition() { return m_146892_(); }
    /**
     * The partial tick is ignored here, whereas vanilla interpolates from the previous tick's
     * position.
     */
    public Vec3 m_20299_(float partial) { return m_146892_(); }
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }
    public BlockPos blockPosition() { return m_20183_(); }
    public net.minecraft.world.level.ChunkPos m_146902_() { return new net.minecraft.world.level.ChunkPos(m_20183_()); }
    public net.minecraft.world.level.ChunkPos chunkPosition() { return m_146902_(); }

    public void m_6034_(double x, double y, double z) {
        this.x = x; this.y = y; this.z = z;
        this.bb = dimensions.m_20393_(x, y, z);
    }
    public void setPos(double x, double y, double z) { m_6034_(x, y, z); }
    public void m_146884_(Vec3 pos) { m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }
    public void setPos(Vec3 pos) { m_146884_(pos); }
    public void m_6021_(double x, double y, double z) {
        // This moves on any level and leaves passengers behind; vanilla moves only on a server
        // level and takes passengers along.
        m_7678_(x, y, z, yRot, xRot);
    }
    public void teleportTo(double x, double y, double z) { m_6021_(x, y, z); }
    public void m_6027_(double x, double y, double z) { m_7678_(x, y, z, yRot, xRot); }
    public void moveTo(double x, double y, double z) { m_6027_(x, y, z); }
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_146922_(yRot);
        m_146926_(xRot);
        m_6034_(x, y, z);
        setOldPosAndRot();
    }
    public void moveTo(double x, double y, double z, float yRot, float xRot) { m_7678_(x, y, z, yRot, xRot); }
    protected void setOldPosAndRot() {
        f_19854_ = f_19790_ = x; f_19855_ = f_19791_ = y; f_19856_ = f_19792_ = z;
        f_19859_ = yRot; f_19860_ = xRot;
    }

    public Vec3 m_20184_() { return deltaMovement; }
    public Vec3 getDeltaMovement() { return m_20184_(); }
    public void m_20256_(Vec3 motion) { this.deltaMovement = motion; }
    public void setDeltaMovement(Vec3 motion) { m_20256_(motion); }
    public void m_20334_(double dx, double dy, double dz) { m_20256_(new Vec3(dx, dy, dz)); }
    public void setDeltaMovement(double dx, double dy, double dz) { m_20334_(dx, dy, dz); }
    public void m_5997_(double dx, double dy, double dz) {
        m_20256_(deltaMovement.m_82520_(dx, dy, dz));
        f_19812_ = true;
    }
    public void push(double dx, double dy, double dz) { m_5997_(dx, dy, dz); }
    /** Moves by the motion, stopped by the first block's collision shape on each axis (y, then x, then z), as vanilla's move. */
    public void m_6478_(MoverType type, Vec3 motion) {
        double[] move = {motion.f_82479_, motion.f_82480_, motion.f_82481_};
        AABB box = m_20191_();
        // With the no-physics flag set, this still runs fall tracking and block contact, whereas
        // vanilla just shifts the position. There is no step-up or entity collision, and x always
        // goes before z, whereas vanilla takes z first when its motion is larger.
        for (int axis : f_19794_ ? new int[0] : new int[] {1, 0, 2}) {
            move[axis] = collide(box, axis, move[axis]);
            box = box.m_82386_(axis == 0 ? move[0] : 0.0, axis == 1 ? move[1] : 0.0, axis == 2 ? move[2] : 0.0);
        }
        m_6034_(x + move[0], y + move[1], z + move[2]);
        f_19862_ = move[0] != motion.f_82479_ || move[2] != motion.f_82481_;
        f_19863_ = move[1] != motion.f_82480_;
        onGround = f_19863_ && motion.f_82480_ < 0.0;
        checkFallDamage(move[1], onGround);
        if (f_19862_ || f_19863_) m_20334_(move[0] != motion.f_82479_ ? 0.0 : deltaMovement.f_82479_, f_19863_ ? 0.0 : deltaMovement.f_82480_,
            move[2] != motion.f_82481_ ? 0.0 : deltaMovement.f_82481_);
        checkInsideBlocks();
    }
    private double collide(AABB box, int axis, double d) {
        if (d == 0.0) return 0.0;
        AABB swept = box.m_82369_(new Vec3(axis == 0 ? d : 0.0, axis == 1 ? d : 0.0, axis == 2 ? d : 0.0));
        double[] lo = {box.minX, box.minY, box.minZ}, hi = {box.maxX, box.maxY, box.maxZ};
        for (BlockPos pos : BlockPos.m_121940_(BlockPos.m_274561_(swept.minX, swept.minY, swept.minZ), BlockPos.m_274561_(swept.maxX, swept.maxY, swept.maxZ))) {
            for (AABB shape : level.m_8055_(pos).m_60812_(level, pos).m_83299_()) {
                AABB b = shape.m_82386_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
                double[] blo = {b.minX, b.minY, b.minZ}, bhi = {b.maxX, b.maxY, b.maxZ};
                boolean across = true;
                for (int other = 0; other < 3; other++) across &= other == axis || bhi[other] > lo[other] + 1.0E-7 && blo[other] < hi[other] - 1.0E-7;
                if (across && d > 0.0 && blo[axis] >= hi[axis] - 1.0E-7) d = Math.min(d, blo[axis] - hi[axis]);
                else if (across && d < 0.0 && bhi[axis] <= lo[axis] + 1.0E-7) d = Math.max(d, bhi[axis] - lo[axis]);
            }
        }
        return d;
    }
    /** A landing hurts by the distance fallen (unless a handler reset it first); falling adds to it. */
    protected void checkFallDamage(double dy, boolean onGround) {
        syncFieldAliases();
        if (onGround) {
            // This calls the fall-damage hook directly; vanilla goes through the block landed on,
            // so hay bales or slime change the damage there but not here.
            if (f_19789_ > 0.0F) m_142535_(f_19789_, 1.0F, m_269291_().fall());
            f_19789_ = 0.0F;
        } else if (dy < 0.0) {
            f_19789_ -= (float) dy;
        }
        syncFieldAliases();
    }
    protected void checkInsideBlocks() {
        AABB box = m_20191_();
        BlockPos from = BlockPos.m_274561_(box.minX + 1.0E-7, box.minY + 1.0E-7, box.minZ + 1.0E-7);
        BlockPos to = BlockPos.m_274561_(box.maxX - 1.0E-7, box.maxY - 1.0E-7, box.maxZ - 1.0E-7);
        for (BlockPos pos : BlockPos.m_121940_(from, to)) {
            if (m_213877_()) return;
            net.minecraft.world.level.block.state.BlockState state = level.m_8055_(pos);
            state.m_60734_().m_7892_(state, level, pos.m_7949_(), this);
        }
    }

    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public float getYRot() { return m_146908_(); }
    public float getXRot() { return m_146909_(); }
    public void m_146922_(float yRot) { if (Float.isFinite(yRot)) this.yRot = yRot; }
    /**
     * Every pitch is clamped here, so 120 becomes 90; vanilla's setter keeps any finite value.
     */
    public void m_146926_(float xRot) { if (Float.isFinite(xRot)) this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot % 360.0F)); }
    public float m_6080_() { return 0.0F; }
    public void m_5616_(float yHeadRot) {}
    public void m_5618_(float yBodyRot) {}
    public Vec3 m_20154_() { return Vec3.m_82498_(xRot, yRot); }
    public Vec3 getLookAngle() { return m_20154_(); }
    public Vec3 m_20156_() { return Vec3.m_82498_(xRot, yRot); }
    public Vec3 m_20252_(float partial) { return Vec3.m_82498_(xRot, yRot); }
    public Direction m_6350_() { return Direction.m_122364_(yRot); }

    public boolean m_20096_() { return onGround; }
    public boolean onGround() { return m_20096_(); }
    public void m_6853_(boolean onGround) { this.onGround = onGround; }

    public AABB m_20191_() { return bb; }
    public AABB getBoundingBox() { return m_20191_(); }
    public float m_20206_() { return dimensions.f_20378_; }
    public float m_20205_() { return dimensions.f_20377_; }
    public float m_20192_() { return eyeHeight; }
    public EntityDimensions m_6972_(Pose pose) { return type.m_20680_(); }
    protected float m_6380_(Pose pose, EntityDimensions dimensions) { return dimensions.f_20378_ * 0.85F; }
    public void m_6210_() {
        this.dimensions = m_6972_(pose);
        this.eyeHeight = m_6380_(pose, dimensions);
        this.bb = dimensions.m_20393_(x, y, z);
    }
    public void m_20124_(Pose pose) { this.pose = pose; m_6210_(); }

    public double m_20275_(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }
    public double m_20238_(Vec3 v) { return m_20275_(v.f_82479_, v.f_82480_, v.f_82481_); }
    public double distanceToSqr(Vec3 v) { return m_20238_(v); }
    public double m_20280_(Entity e) { return m_20275_(e.x, e.y, e.z); }
    public double distanceToSqr(Entity e) { return m_20280_(e); }
    public double distanceToSqr(double px, double py, double pz) { return m_20275_(px, py, pz); }
    public float m_20270_(Entity e) { return (float) Math.sqrt(m_20280_(e)); }

    public boolean m_6084_() { return !m_213877_(); }
    public boolean isAlive() { return m_6084_(); }
    public boolean m_213877_() { return removalReason != null; }
    public RemovalReason m_146911_() { return removalReason; }
    public void m_142687_(RemovalReason reason) { m_146912_(reason); }
    public void remove(RemovalReason reason) { m_142687_(reason); }
    public void m_146912_(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        if (removalReason.m_146965_()) m_8127_();
        // The level is not told of the removal here, whereas vanilla's removal callback tells it;
        // only the riding links are cut.
        for (Entity p : new ArrayList<>(passengers)) p.m_8127_();
    }
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }
    public void discard() { m_146870_(); }
    public void m_6074_() { m_142687_(RemovalReason.KILLED); }
    public void kill() { m_6074_(); }

    public DamageSources m_269291_() { return level.m_269111_(); }
    public DamageSources damageSources() { return m_269291_(); }
    public boolean m_6673_(DamageSource source) {
        return m_213877_() || invulnerable && !source.bypassesInvulnerability() && !source.isCreativePlayer();
    }
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source)) return false;
        f_19864_ = true;
        return false;
    }
    public boolean hurt(DamageSource source, float amount) { return m_6469_(source, amount); }
    public boolean m_20147_() { return invulnerable; }
    public void m_20331_(boolean invulnerable) { this.invulnerable = invulnerable; }
    public boolean m_5825_() { return type.m_20672_(); }
    /**
     * This always returns false here; vanilla's base version first passes the fall on to each
     * passenger.
     */
    public boolean m_142535_(float distance, float multiplier, DamageSource source) { return false; }
    public void m_8038_(ServerLevel level, LightningBolt bolt) {
        m_7311_(remainingFireTicks + 1);
        if (remainingFireTicks == 0) m_20254_(8);
        m_6469_(m_269291_().m_269548_(), 5.0F);
    }

    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }
    public boolean m_20068_() { return noGravity; }
    public boolean m_20145_() { return invisible; }
    public void m_6842_(boolean invisible) { this.invisible = invisible; }
    public boolean m_20177_(Player player) {
        if (player.m_5833_()) return false;
        // Vanilla's team rule is skipped here; under it, teammates can see friendly invisibles.
        return m_20145_();
    }
    public boolean m_146915_(boolean glowing) { boolean old = glowingTag; glowingTag = glowing; return old != glowing; }
    public boolean m_5833_() { return false; }
    public boolean isSpectator() { return m_5833_(); }
    public boolean m_6144_() { return shiftKeyDown; }
    public boolean isShiftKeyDown() { return m_6144_(); }
    public void m_20260_(boolean down) { this.shiftKeyDown = down; }
    public boolean m_6047_() { return m_6144_(); }
    public boolean m_20142_() { return sprinting; }
    public void m_6858_(boolean sprinting) { this.sprinting = sprinting; }
    public boolean m_20069_() { return false; }
    public boolean m_20072_() { return m_20069_(); }
    public boolean m_20077_() { return false; }
    public boolean m_6087_() { return false; }
    public boolean m_6097_() { return false; }
    public boolean m_7307_(Entity other) {
        return other != null && this.m_5647_() != null && this.m_5647_() == other.m_5647_();
    }
    public net.minecraft.world.scores.PlayerTeam m_5647_() {
        if (level == null || level.m_7654_() == null) return null;
        return level.m_7654_().m_129896_().m_83500_(m_6302_());
    }

    public Component m_7770_() { return customName; }
    public boolean m_8077_() { return customName != null; }
    public void m_6593_(Component name) { this.customName = name; }
    public void m_20340_(boolean visible) { this.customNameVisible = visible; }
    public Component m_7755_() {
        Component name = m_7770_();
        return name != null ? name : m_6095_().m_20676_();
    }
    public Component getName() { return m_7755_(); }
    public Component m_5446_() { return m_7755_(); }
    public String m_6302_() { return m_20149_(); }
    public void m_213846_(Component message) {}
    public void sendSystemMessage(Component message) { m_213846_(message); }

    public int m_20094_() { return remainingFireTicks; }
    public void m_7311_(int ticks) { this.remainingFireTicks = ticks; }
    public void m_20254_(int seconds) {
        // No fire-protection reduction is applied here, whereas vanilla applies one for living
        // entities.
        int ticks = seconds * 20;
        if (remainingFireTicks < ticks) m_7311_(ticks);
    }
    public void m_20095_() { m_7311_(0); }
    public boolean m_6060_() { return !m_5825_() && remainingFireTicks > 0; }
    public int m_20146_() { return airSupply; }
    public void m_20301_(int air) { this.airSupply = air; }
    public int m_6062_() { return 300; }

    public boolean m_20159_() { return vehicle != null; }
    public boolean m_20160_() { return !passengers.isEmpty(); }
    public Entity m_20202_() { return vehicle; }
    public boolean m_7998_(Entity other, boolean force) {
        // The force flag is ignored and riding loops are not rejected here; vanilla refuses a
        // vehicle that rides this entity through any chain.
        if (other == this || other == vehicle) return false;
        if (vehicle != null) m_8127_();
        vehicle = other;
        other.passengers.add(this);
        return true;
    }
    public void m_8127_() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    public void m_8119_() { m_6075_(); }
    public void tick() { m_8119_(); }
    protected void syncFieldAliases() {
        if (f_19789_ != fallDistanceSynced) fallDistance = f_19789_;
        else if (fallDistance != fallDistanceSynced) f_19789_ = fallDistance;
        fallDistanceSynced = f_19789_;
        if (f_19812_ != hasImpulseSynced) hasImpulse = f_19812_;
        else if (hasImpulse != hasImpulseSynced) f_19812_ = hasImpulse;
        hasImpulseSynced = f_19812_;
    }

    public void m_6075_() {
        syncFieldAliases();
        f_19854_ = x; f_19855_ = y; f_19856_ = z;
        f_19859_ = yRot; f_19860_ = xRot;
        f_19790_ = x; f_19791_ = y; f_19792_ = z;
        // The tick counter and previous positions advance here; in vanilla the level's tick loop
        // does that before ticking the entity.
        ++f_19797_;
        if (f_19802_ > 0) --f_19802_;
        if (remainingFireTicks > 0) {
            if (m_5825_()) {
                m_7311_(Math.max(0, remainingFireTicks - 4));
            } else {
                // Fire counts down on both sides here, with only the damage kept server-side;
                // vanilla clears fire on the client each tick.
                if (remainingFireTicks % 20 == 0 && !level.f_46443_) m_6469_(m_269291_().onFire(), 1.0F);
                m_7311_(remainingFireTicks - 1);
            }
        }
        if (y < level.m_141937_() - 64) m_6088_();
    }
    protected void m_6088_() { m_146870_(); }

    public InteractionResult m_6096_(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    public InteractionResult interactAt(Player player, Vec3 hitPos, InteractionHand hand) { return InteractionResult.PASS; }
    public void m_6123_(Player player) {}
    public void m_6457_(ServerPlayer player) {}
    public void m_6452_(ServerPlayer player) {}
    public Packet<ClientGamePacketListener> m_5654_() { return null; }

    public CommandSourceStack m_20203_() {
        ServerLevel serverLevel = level instanceof ServerLevel s ? s : null;
        return new CommandSourceStack(m_20182_(), serverLevel, m_8088_(), m_20194_(), this);
    }
    public CommandSourceStack createCommandSourceStack() { return m_20203_(); }
    protected int m_8088_() { return 0; }
    public boolean m_20310_(int level) { return m_8088_() >= level; }

    public ItemEntity m_19983_(ItemStack stack) { return m_5552_(stack, 0.0F); }
    public ItemEntity m_19998_(ItemLike item) { return m_20000_(item, 0); }
    public ItemEntity m_20000_(ItemLike item, int offsetY) { return m_5552_(new ItemStack(item), offsetY); }
    public ItemEntity m_5552_(ItemStack stack, float offsetY) {
        if (stack.m_41619_() || level.f_46443_) return null;
        ItemEntity item = new ItemEntity(level, x, y + offsetY, z, stack);
        item.m_32060_();
        // The item always goes into the level here; Forge instead captures it while the entity is
        // capturing drops.
        level.m_7967_(item);
        return item;
    }

    public HitResult m_19907_(double distance, float partial, boolean fluids) {
        Vec3 from = m_20299_(partial);
        Vec3 to = from.m_82549_(m_20252_(partial).m_82490_(distance));
        return level.m_45547_(new ClipContext(from, to, ClipContext.Block.OUTLINE, fluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
    }
    public HitResult pick(double distance, float partial, boolean fluids) { return m_19907_(distance, partial, fluids); }

    public Entity changeDimension(ServerLevel destination, ITeleporter teleporter) {
        if (!(level instanceof ServerLevel from) || m_213877_()) return null;
        Function<Boolean, Entity> reposition = spawnPortal -> {
            Entity copy = type.m_20615_(destination);
            if (copy == null) return null;
            copy.m_20361_(this);
            // No travel event or portal info is used here, so the copy keeps the old coordinates,
            // rotation and motion; Forge places it at the teleporter's portal position.
            copy.m_7678_(x, y, z, yRot, xRot);
            copy.m_20256_(deltaMovement);
            destination.m_7967_(copy);
            return copy;
        };
        Entity moved = teleporter.placeEntity(this, from, destination, yRot, reposition);
        m_142687_(RemovalReason.CHANGED_DIMENSION);
        return moved;
    }
    public void m_20361_(Entity other) {
        CompoundTag tag = other.m_20240_(new CompoundTag());
        tag.m_128473_("Dimension");
        m_20258_(tag);
    }

    public boolean m_20223_(CompoundTag tag) {
        if (removalReason != null && !removalReason.m_146966_()) return false;
        String id = m_20078_();
        if (id == null) return false;
        tag.m_128359_("id", id);
        m_20240_(tag);
        return true;
    }
    /**
     * Vanilla's save returns false for a passenger before delegating; here riding entities save
     * too.
     */
    public boolean save(CompoundTag tag) { return m_20223_(tag); }
    public CompoundTag m_20240_(CompoundTag tag) {
        syncFieldAliases();
        tag.m_128365_("Pos", doubleList(x, y, z));
        tag.m_128365_("Motion", doubleList(deltaMovement.f_82479_, deltaMovement.f_82480_, deltaMovement.f_82481_));
        ListTag rotation = new ListTag();
        rotation.add(net.minecraft.nbt.FloatTag.m_128566_(yRot));
        rotation.add(net.minecraft.nbt.FloatTag.m_128566_(xRot));
        tag.m_128365_("Rotation", rotation);
        tag.m_128350_("FallDistance", f_19789_);
        tag.m_128376_("Fire", (short) remainingFireTicks);
        tag.m_128376_("Air", (short) airSupply);
        tag.m_128379_("OnGround", onGround);
        tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128362_("UUID", uuid);
        // The name is written as plain text and read back as a literal, so styling is lost,
        // whereas vanilla stores component JSON; no Passengers list is written either.
        if (customName != null) tag.m_128359_("CustomName", customName.getString());
        if (customNameVisible) tag.m_128379_("CustomNameVisible", true);
        if (silent) tag.m_128379_("Silent", true);
        if (noGravity) tag.m_128379_("NoGravity", true);
        if (glowingTag) tag.m_128379_("Glowing", true);
        if (!tags.isEmpty()) {
            ListTag list = new ListTag();
            for (String t : tags) list.add(StringTag.m_129297_(t));
            tag.m_128365_("Tags", list);
        }
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        m_7380_(tag);
        return tag;
    }
    public void m_20258_(CompoundTag tag) {
        if (tag.m_128425_("Pos", 9)) {
            ListTag pos = tag.m_128437_("Pos", 6);
            // A missing Pos list keeps the current position here and non-finite values pass;
            // vanilla reads the list regardless and throws on a non-finite position.
            if (pos.size() == 3) m_6034_(readDouble(pos, 0), readDouble(pos, 1), readDouble(pos, 2));
        }
        if (tag.m_128425_("Motion", 9)) {
            ListTag motion = tag.m_128437_("Motion", 6);
            // Motion is kept as stored here, whereas vanilla zeroes any component whose magnitude
            // exceeds 10.
            if (motion.size() == 3) m_20334_(readDouble(motion, 0), readDouble(motion, 1), readDouble(motion, 2));
        }
        if (tag.m_128425_("Rotation", 9)) {
            ListTag rotation = tag.m_128437_("Rotation", 5);
            if (rotation.size() == 2) {
                m_146922_(rotation.m_128775_(0));
                m_146926_(rotation.m_128775_(1));
            }
        }
        f_19789_ = fallDistance = fallDistanceSynced = tag.m_128457_("FallDistance");
        // Without a Fire key the count stays as it is (-1 for a new entity); vanilla reads it
        // regardless, which gives 0.
        if (tag.m_128441_("Fire")) remainingFireTicks = tag.m_128451_("Fire");
        if (tag.m_128441_("Air")) airSupply = tag.m_128451_("Air");
        onGround = tag.m_128471_("OnGround");
        invulnerable = tag.m_128471_("Invulnerable");
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        customName = tag.m_128425_("CustomName", 8) ? Component.m_237113_(tag.m_128461_("CustomName")) : null;
        customNameVisible = tag.m_128471_("CustomNameVisible");
        silent = tag.m_128471_("Silent");
        noGravity = tag.m_128471_("NoGravity");
        glowingTag = tag.m_128471_("Glowing");
        if (tag.m_128425_("Tags", 9)) {
            tags.clear();
            ListTag list = tag.m_128437_("Tags", 8);
            for (int i = 0; i < Math.min(1024, list.size()); i++) tags.add(list.m_128778_(i));
        }
        if (tag.m_128425_("ForgeData", 10)) persistentData = tag.m_128469_("ForgeData").m_6426_();
        setOldPosAndRot();
        m_7378_(tag);
    }
    public void load(CompoundTag tag) { m_20258_(tag); }

    private static ListTag doubleList(double... values) {
        ListTag list = new ListTag();
        for (double v : values) list.add(net.minecraft.nbt.DoubleTag.m_128500_(v));
        return list;
    }
    private static double readDouble(ListTag list, int i) { return list.m_128772_(i); }

    @Override
    public String toString() {
        String name = m_7755_() == null ? "?" : m_7755_().getString();
        return String.format(java.util.Locale.ROOT, "%s['%s'/%d, l='%s', x=%.2f, y=%.2f, z=%.2f]", getClass().getSimpleName(), name, id,
            level == null ? "~NULL~" : level.m_46472_().m_135782_(), x, y, z);
    }
}

/*
 * Implements a thrown hammer projectile that flies outward, turns back toward its thrower and
 * lands in the thrower's hand or inventory. It also has a drop mode in which it falls, rests on
 * the ground and waits for a player to pick it up. Five boolean flags synced to clients select the
 * mode, while the returning field and the returnHits set steer the return flight. Each tick,
 * m_8119_ picks drop, outbound or return handling. Entity and block hits go to m_5790_ and
 * m_8060_, which deal damage, may call lightning, spend the charge tag and then call startReturn.
 */
package com.quavilio.galactus.entity;

import com.quavilio.galactus.item.MjolnirItem;
import com.quavilio.galactus.item.ModItems;
import com.quavilio.galactus.thor.ThorSystem;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.network.NetworkHooks;

public final class MjolnirEntity extends Projectile {
    /**
     * RETURNING mirrors the returning field for clients, DROP_MODE and GROUNDED pick the falling
     * and resting states, and STORMBREAKER and ENCHANTED record facts about the carried stack.
     */
    private static final EntityDataAccessor<Boolean> RETURNING = SynchedEntityData.m_135353_(MjolnirEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DROP_MODE = SynchedEntityData.m_135353_(MjolnirEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> GROUNDED = SynchedEntityData.m_135353_(MjolnirEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> STORMBREAKER = SynchedEntityData.m_135353_(MjolnirEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> ENCHANTED = SynchedEntityData.m_135353_(MjolnirEntity.class, EntityDataSerializers.f_135035_);

    /**
     * While this is empty, getHammerStack substitutes a fresh Mjolnir stack, so callers always get
     * a non-empty stack.
     */
    private ItemStack hammer = ItemStack.f_41583_;
    private boolean returning;
    /**
     * Holds the UUIDs of entities struck on the way back; m_5603_ skips them, so each is hit at
     * most once per return. Outbound hits are not recorded.
     */
    private final Set<UUID> returnHits = new HashSet<>();

    public MjolnirEntity(EntityType<? extends MjolnirEntity> type, Level level) {
        super(type, level);
        m_20242_(true);
    }

    /**
     * Copies the given stack and trims the copy to a count of 1, so the projectile always carries
     * exactly one hammer.
     */
    public MjolnirEntity(Level level, LivingEntity owner, ItemStack hammer) {
        this(ModEntities.MJOLNIR.get(), level);
        m_5602_(owner);
        this.hammer = hammer.m_41777_();
        this.hammer.m_41764_(1);
        this.f_19804_.m_135381_(STORMBREAKER, this.hammer.m_150930_(ModItems.STORMBREAKER.get()));
        this.f_19804_.m_135381_(ENCHANTED, MjolnirItem.isEnchanted(this.hammer));
        m_20242_(true);
    }

    /**
     * Builds a hammer already in drop mode at pos with the given motion and m_20242_ cleared;
     * tickDroppedHammer then moves it until it collides.
     */
    public static MjolnirEntity createDropped(Level level, LivingEntity owner, ItemStack hammer, Vec3 pos, Vec3 motion) {
        MjolnirEntity entity = new MjolnirEntity(level, owner, hammer);
        entity.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        entity.m_20256_(motion);
        entity.f_19804_.m_135381_(DROP_MODE, true);
        entity.f_19804_.m_135381_(GROUNDED, false);
        entity.m_20242_(false);
        return entity;
    }

    public ItemStack getHammerStack() {
        return hammer.m_41619_() ? new ItemStack(ModItems.MJOLNIR.get()) : hammer;
    }

    public boolean isReturning() {
        return f_19804_.m_135370_(RETURNING);
    }

    public boolean isDropMode() {
        return f_19804_.m_135370_(DROP_MODE);
    }

    public boolean isGroundedHammer() {
        return f_19804_.m_135370_(GROUNDED);
    }

    public boolean isStormbreaker() {
        return f_19804_.m_135370_(STORMBREAKER);
    }

    public boolean isEnchantedHammer() {
        return f_19804_.m_135370_(ENCHANTED);
    }

    @Override
    public boolean m_6087_() {
        // Only a dropped hammer that has come to rest is pickable, matching the check in m_6096_.
        return isDropMode() && isGroundedHammer();
    }

    @Override
    public boolean m_6097_() {
        return false;
    }

    @Override
    protected void m_8097_() {
        // Registers all five flags with false defaults; the constructors set them afterwards and
        // need them defined first.
        f_19804_.m_135372_(RETURNING, false);
        f_19804_.m_135372_(DROP_MODE, false);
        f_19804_.m_135372_(GROUNDED, false);
        f_19804_.m_135372_(STORMBREAKER, false);
        f_19804_.m_135372_(ENCHANTED, false);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // The client copies the synced flag into the field, because the return is started by
        // server-side code.
        if (m_9236_().f_46443_) {
            returning = f_19804_.m_135370_(RETURNING);
        }

        // A dropped hammer skips the owner check and the throw logic entirely.
        if (isDropMode()) {
            tickDroppedHammer();
            spawnChargedParticles();
            return;
        }

        Entity owner = m_19749_();
        // On the server, a missing, non-player or dead owner ends the flight: the stack is dropped
        // as an item and the entity removed.
        if (!m_9236_().f_46443_ && (!(owner instanceof ServerPlayer serverOwner) || !serverOwner.m_6084_())) {
            dropHammer();
            m_146870_();
            return;
        }

        if (!returning) {
            Vec3 motion = m_20184_();

            if (!m_9236_().f_46443_) {
                // Tests for a hit along this tick's motion; a Forge impact event that returns true
                // cancels the hit.
                HitResult hit = ProjectileUtil.m_278158_(this, this::m_5603_);
                if (hit.m_6662_() != HitResult.Type.MISS && !ForgeEventFactory.onProjectileImpact(this, hit)) {
                    m_6532_(hit);
                }
            }

            // Checked again because the hit above may have called startReturn; the hammer then
            // does not take one more step outward.
            if (!returning) {
                m_6034_(m_20185_() + motion.f_82479_, m_20186_() + motion.f_82480_, m_20189_() + motion.f_82481_);
                m_20256_(motion);
            }
            // With no hit, the throw turns back once f_19797_ reaches 18.
            if (!m_9236_().f_46443_ && f_19797_ >= 18) {
                startReturn();
            }
        } else if (owner instanceof ServerPlayer ownerPlayer) {
            // Aims 0.32 below the owner's eye position rather than at it.
            Vec3 targetPos = ownerPlayer.m_146892_().m_82520_(0.0D, -0.32D, 0.0D);
            Vec3 toOwner = targetPos.m_82546_(m_20182_());
            double distance = toOwner.m_82553_();
            // Within 1.15 blocks of that point the hammer counts as caught, is handed back and is
            // removed.
            if (distance < 1.15D) {
                returnToOwner(ownerPlayer);
                m_146870_();
                return;
            }

            // Speed grows with distance and is capped at 3: at d=10 it is 1.05+1.3=2.35, and from
            // d=15 onward it is capped at 3.0.
            Vec3 targetVelocity = toOwner.m_82541_().m_82490_(Math.min(3.0D, 1.05D + distance * 0.13D));
            // Blends 28% of the old velocity with 72% of the target; for example, an old (0,1,0)
            // and a target (2,0,0) give (1.44,0.28,0), which smooths the turn.
            Vec3 newVelocity = m_20184_().m_82490_(0.28D).m_82549_(targetVelocity.m_82490_(0.72D));
            if (!m_9236_().f_46443_) {
                // The hit test still uses the current motion; the new velocity only applies after
                // it.
                HitResult hit = ProjectileUtil.m_278158_(this, this::m_5603_);
                if (hit.m_6662_() != HitResult.Type.MISS && !ForgeEventFactory.onProjectileImpact(this, hit)) {
                    m_6532_(hit);
                }
            }
            m_20256_(newVelocity);
            m_146884_(m_20182_().m_82549_(newVelocity));
        }

        spawnChargedParticles();
    }

    private void tickDroppedHammer() {
        // A resting hammer is held at zero motion every tick.
        if (isGroundedHammer()) {
            m_20256_(Vec3.f_82478_);
            return;
        }

        Vec3 motion = m_20184_();
        m_6478_(MoverType.SELF, motion);

        // Without a collision or ground contact, motion decays by 0.98 and loses 0.06 vertically
        // each tick: vertical 0 goes to -0.06, then to -0.1188.
        if (!f_19862_ && !f_19863_ && !m_20096_()) {
            Vec3 slowed = m_20184_().m_82490_(0.98D).m_82520_(0.0D, -0.06D, 0.0D);
            m_20256_(slowed);
            return;
        }

        // Any collision, even a sideways one, makes the hammer grounded.
        setGroundedHammer();
    }

    private void setGroundedHammer() {
        f_19804_.m_135381_(GROUNDED, true);
        m_20242_(true);
        m_20256_(Vec3.f_82478_);
        if (!m_9236_().f_46443_) {
            m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_11668_, SoundSource.PLAYERS, 0.85F, 0.82F);
        }
    }

    /**
     * Runs server-side only while the stack is charged; the extra particle fires when f_19797_ is
     * a multiple of 4 (0, 4, 8, ...).
     */
    private void spawnChargedParticles() {
        if (!m_9236_().f_46443_ && m_9236_() instanceof ServerLevel server && MjolnirItem.isCharged(getHammerStack())) {
            server.m_8767_(ParticleTypes.f_175830_, m_20185_(), m_20186_(), m_20189_(), 5, 0.12D, 0.12D, 0.12D, 0.02D);
            if ((f_19797_ & 3) == 0) {
                server.m_8767_(ParticleTypes.f_123810_, m_20185_(), m_20186_(), m_20189_(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
            }
        }
    }

    private void startReturn() {
        // Does nothing if already returning or in drop mode, so the sound plays once per throw.
        if (returning || isDropMode()) {
            return;
        }
        returning = true;
        f_19804_.m_135381_(RETURNING, true);
        m_20242_(true);
        if (!m_9236_().f_46443_) {
            m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_12516_, SoundSource.PLAYERS, 0.85F, 0.72F);
        }
    }

    /**
     * Pulls the hammer back from any state, including lying on the ground. It reassigns the owner
     * to player and leaves drop mode; a null player is ignored.
     */
    public void recallTo(ServerPlayer player) {
        if (player == null || m_9236_().f_46443_) {
            return;
        }
        m_5602_(player);
        f_19804_.m_135381_(DROP_MODE, false);
        f_19804_.m_135381_(GROUNDED, false);
        m_20242_(true);
        returning = true;
        f_19804_.m_135381_(RETURNING, true);
    }

    @Override
    protected boolean m_5603_(Entity entity) {
        // Never hits anything in drop mode or its own owner, and skips entities already hit on the
        // way back.
        return !isDropMode() && entity != m_19749_() && (!returning || !returnHits.contains(entity.m_20148_())) && super.m_5603_(entity);
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        if (isDropMode()) {
            return;
        }
        if (m_9236_().f_46443_) {
            return;
        }
        Entity target = result.m_82443_();
        // Only return-flight victims are remembered, so outbound targets can be struck again on
        // the way back.
        if (returning) {
            returnHits.add(target.m_20148_());
        }
        Entity owner = m_19749_();
        // A charged hammer deals 52 damage instead of 34.
        float damage = MjolnirItem.isCharged(getHammerStack()) ? 52.0F : 34.0F;
        target.m_6469_(m_269291_().m_269390_(this, owner), damage);
        if (target instanceof LivingEntity living) {
            // Knockback follows the flight direction at length 1.15 horizontally, with a fixed
            // 0.34 lift.
            Vec3 push = m_20184_().m_82541_().m_82490_(1.15D);
            living.m_5997_(push.f_82479_, 0.34D, push.f_82481_);
        }
        // The charge is spent after one strike by writing false to GalaxyMjolnirCharged on the
        // carried stack.
        if (MjolnirItem.isCharged(getHammerStack()) && m_9236_() instanceof ServerLevel server) {
            strikeLightning(server, target.m_20182_(), owner instanceof ServerPlayer serverOwner ? serverOwner : null);
            getHammerStack().m_41784_().m_128379_("GalaxyMjolnirCharged", false);
        }
        // Any entity hit turns the hammer back; this does nothing if it is already returning.
        startReturn();
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        // In drop mode, touching a block only grounds the hammer.
        if (isDropMode()) {
            setGroundedHammer();
            return;
        }
        if (!m_9236_().f_46443_) {
            m_9236_().m_5594_(null, result.m_82425_(), SoundEvents.f_11668_, SoundSource.PLAYERS, 0.9F, 0.75F);
            if (MjolnirItem.isCharged(getHammerStack()) && m_9236_() instanceof ServerLevel server) {
                strikeLightning(server, result.m_82450_(), m_19749_() instanceof ServerPlayer serverOwner ? serverOwner : null);
                getHammerStack().m_41784_().m_128379_("GalaxyMjolnirCharged", false);
            }
            BlockState state = m_9236_().m_8055_(result.m_82425_());
            // Air, and blocks with a negative value from m_60800_, fall through to startReturn
            // instead of being destroyed.
            if (!state.m_60795_() && state.m_60800_(m_9236_(), result.m_82425_()) >= 0.0F) {
                m_9236_().m_46953_(result.m_82425_(), true, m_19749_());
                // breakable blocks are smashed through without turning back
                return;
            }
        }
        startReturn();
    }

    private static void strikeLightning(ServerLevel level, Vec3 pos, ServerPlayer cause) {
        // If creating the bolt yields null, no lightning strikes.
        LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
        if (bolt != null) {
            bolt.m_6027_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
            if (cause != null) {
                bolt.m_20879_(cause);
            }
            level.m_7967_(bolt);
        }
    }

    private void returnToOwner(ServerPlayer player) {
        // The stack goes to an empty main hand, otherwise into the inventory, and if the inventory
        // is full it is dropped at the player.
        ItemStack returned = getHammerStack().m_41777_();
        if (player.m_21205_().m_41619_()) {
            player.m_21008_(InteractionHand.MAIN_HAND, returned);
        } else if (!player.m_150109_().m_36054_(returned)) {
            player.m_36176_(returned, false);
        }
        // Clears the owner's in-flight flags in persistent data now that the hammer is back.
        player.getPersistentData().m_128379_("GalaxyMjolnirInFlight", false);
        player.getPersistentData().m_128379_("GalaxyMjolnirInFlightEnchanted", false);
        m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12516_, SoundSource.PLAYERS, 1.0F, 0.65F);
    }

    private boolean tryPickup(Player player) {
        if (m_9236_().f_46443_ || player == null || !player.m_6084_()) {
            return false;
        }

        ItemStack stack = getHammerStack().m_41777_();
        // An enchanted hammer only moves for a ServerPlayer who passes
        // ThorSystem.hasWorthyAchievement; anyone else gets a gray message and the pickup fails.
        if (MjolnirItem.isEnchanted(stack) && player instanceof ServerPlayer sp && !ThorSystem.hasWorthyAchievement(sp)) {
            sp.m_213846_(Component.m_237113_("Ты пытаешься поднять Мьёльнир, но он не двигается.").m_130940_(ChatFormatting.GRAY));
            this.m_20256_(Vec3.f_82478_);
            return false;
        }

        if (player.m_21205_().m_41619_()) {
            player.m_21008_(InteractionHand.MAIN_HAND, stack);
        } else if (!player.m_150109_().m_36054_(stack)) {
            return false;
        }

        // The flags are cleared on the owner, who may be a different player from the one picking
        // up.
        if (m_19749_() instanceof ServerPlayer owner) {
            owner.getPersistentData().m_128379_("GalaxyMjolnirInFlight", false);
            owner.getPersistentData().m_128379_("GalaxyMjolnirInFlightEnchanted", false);
        }
        m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12019_, SoundSource.PLAYERS, 0.45F, 0.75F);
        m_146870_();
        return true;
    }

    @Override
    public void m_6123_(Player player) {
        super.m_6123_(player);
    }

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        // The client reports success at once; the server decides the real outcome through
        // tryPickup.
        if (isDropMode() && isGroundedHammer()) {
            if (m_9236_().f_46443_) {
                return InteractionResult.SUCCESS;
            }
            return tryPickup(player) ? InteractionResult.m_19078_(m_9236_().f_46443_) : InteractionResult.FAIL;
        }
        return super.m_6096_(player, hand);
    }

    private void dropHammer() {
        // Does nothing on the client or with an empty stack; it spawns a copy of the stack.
        if (m_9236_().f_46443_ || hammer.m_41619_()) {
            return;
        }
        m_19983_(hammer.m_41777_());
        if (m_19749_() instanceof ServerPlayer serverOwner) {
            serverOwner.getPersistentData().m_128379_("GalaxyMjolnirInFlight", false);
            serverOwner.getPersistentData().m_128379_("GalaxyMjolnirInFlightEnchanted", false);
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Without a Hammer entry the existing stack is kept, which pairs with the empty-stack skip
        // when saving.
        if (tag.m_128441_("Hammer")) {
            hammer = ItemStack.m_41712_(tag.m_128469_("Hammer"));
        }
        // STORMBREAKER and ENCHANTED are not saved; they are recomputed from the loaded stack.
        f_19804_.m_135381_(STORMBREAKER, hammer.m_150930_(ModItems.STORMBREAKER.get()));
        f_19804_.m_135381_(ENCHANTED, MjolnirItem.isEnchanted(hammer));
        returning = tag.m_128471_("Returning");
        f_19804_.m_135381_(RETURNING, returning);
        f_19804_.m_135381_(DROP_MODE, tag.m_128471_("DropMode"));
        f_19804_.m_135381_(GROUNDED, tag.m_128471_("Grounded"));
        // m_20242_ is true in every state except a drop-mode hammer that is still falling.
        m_20242_(!isDropMode() || isGroundedHammer());
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // An empty stack is not written, so a reload leaves hammer empty and getHammerStack falls
        // back to a fresh Mjolnir.
        if (!hammer.m_41619_()) {
            tag.m_128365_("Hammer", hammer.m_41739_(new CompoundTag()));
        }
        tag.m_128379_("Returning", returning);
        tag.m_128379_("DropMode", isDropMode());
        tag.m_128379_("Grounded", isGroundedHammer());
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}

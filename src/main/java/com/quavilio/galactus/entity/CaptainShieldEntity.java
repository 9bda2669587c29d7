/*
 * A thrown shield projectile that flies on its own velocity, bounces off blocks, strikes and
 * chains between living entities, then flies back to its owner. The returning, magnetic and
 * recalled flags, the owner's numeric id and the carried item's damage sit in synced entity data
 * so both sides read them, while the bounce count, the last-hit UUID and the carried ItemStack
 * live in plain fields. Each m_8119_ call resolves the owner, then runs collision through bounce
 * or hitEntity while outgoing, and steers toward the owner while returning, until it is close
 * enough to hand the item back. giveBack, dropCarriedShield and the breaking branch of
 * damageCarriedShield write false to the owner's "GalaxyCaptainShieldOut" persistent flag whenever
 * an owner is found.
 */
package com.quavilio.galactus.entity;

import com.quavilio.galactus.item.ModItems;

import java.util.Comparator;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class CaptainShieldEntity extends Projectile {
    private static final EntityDataAccessor<Boolean> DATA_RETURNING =
            SynchedEntityData.m_135353_(CaptainShieldEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_MAGNETIC =
            SynchedEntityData.m_135353_(CaptainShieldEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_RECALLED =
            SynchedEntityData.m_135353_(CaptainShieldEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_OWNER_ID =
            SynchedEntityData.m_135353_(CaptainShieldEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_SHIELD_DAMAGE =
            SynchedEntityData.m_135353_(CaptainShieldEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Outgoing flight switches to beginReturn(false) once bounces reaches 3 or f_19797_ reaches
     * 48.
     */
    private static final int AUTO_RETURN_BOUNCES = 3;
    private static final int AUTO_RETURN_TICKS = 48;

    /**
     * Counts both block bounces and entity hits toward AUTO_RETURN_BOUNCES.
     */
    private int bounces;
    /**
     * UUID of the last entity struck. It is excluded from the collision filter and the chain
     * search so the same entity is not hit twice in a row, and a block bounce or beginReturn
     * clears it.
     */
    private UUID lastHit;
    /**
     * When false, the carried stack is neither handed back, dropped nor damaged by hits.
     */
    private boolean carriesShield;
    private ItemStack carriedShield = ItemStack.f_41583_;

    public CaptainShieldEntity(EntityType<? extends CaptainShieldEntity> type, Level level) {
        super(type, level);
    }

    public CaptainShieldEntity(Level level, LivingEntity owner, ItemStack shieldStack, boolean carriesShield, boolean magnetic) {
        this(ModEntities.CAPTAIN_SHIELD.get(), level);
        this.carriesShield = carriesShield;
        // A null or m_41619_ stack falls back to the default item for the magnetic flag, so
        // carriedShield holds a real shield item after construction.
        this.carriedShield = shieldStack == null ? ItemStack.f_41583_ : shieldStack.m_41777_();
        if (this.carriedShield.m_41619_()) {
            this.carriedShield = defaultShieldStack(magnetic);
        }
        this.carriedShield.m_41764_(1);
        this.f_19804_.m_135381_(DATA_MAGNETIC, magnetic);
        // The stack's damage is mirrored into synced data so the other side can read it through
        // getShieldDamage.
        this.f_19804_.m_135381_(DATA_SHIELD_DAMAGE, this.carriedShield.m_41773_());
        this.m_5602_(owner);
        // The numeric id is stored as well so resolveOwner can still find the owner where m_19749_
        // returns null.
        this.f_19804_.m_135381_(DATA_OWNER_ID, owner.m_19879_());
        this.m_6034_(owner.m_20185_(), owner.m_20188_() - 0.2D, owner.m_20189_());
        // The launch velocity is the owner's m_20154_ scaled by 1.02.
        this.m_20256_(owner.m_20154_().m_82490_(1.02D));
    }

    public CaptainShieldEntity(Level level, LivingEntity owner, boolean carriesShield, boolean magnetic) {
        this(level, owner, defaultShieldStack(magnetic), carriesShield, magnetic);
    }

    public CaptainShieldEntity(Level level, LivingEntity owner, boolean carriesShield) {
        this(level, owner, defaultShieldStack(false), carriesShield, false);
    }

    /**
     * Returns a new stack on each call: MAGNETIC_CAPTAIN_SHIELD when magnetic, otherwise
     * CAPTAIN_SHIELD.
     */
    private static ItemStack defaultShieldStack(boolean magnetic) {
        return new ItemStack(magnetic ? (ItemLike) ModItems.MAGNETIC_CAPTAIN_SHIELD.get() : (ItemLike) ModItems.CAPTAIN_SHIELD.get());
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_RETURNING, false);
        this.f_19804_.m_135372_(DATA_MAGNETIC, false);
        this.f_19804_.m_135372_(DATA_RECALLED, false);
        // -1 stands for no owner id, and resolveOwner treats any negative id as none.
        this.f_19804_.m_135372_(DATA_OWNER_ID, -1);
        this.f_19804_.m_135372_(DATA_SHIELD_DAMAGE, 0);
    }

    /**
     * Prefers m_19749_, then looks up the synced id in the current level, and returns null when
     * neither gives an entity.
     */
    private Entity resolveOwner() {
        Entity owner = this.m_19749_();
        if (owner != null) {
            return owner;
        }
        int ownerId = this.f_19804_.m_135370_(DATA_OWNER_ID);
        return ownerId < 0 ? null : this.m_9236_().m_6815_(ownerId);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Entity owner = this.resolveOwner();
        // Where f_46443_ is false, m_19749_ wins, and the synced id is rewritten only when it
        // differs, which avoids a data write on every call.
        if (!this.m_9236_().f_46443_) {
            Entity serverOwner = this.m_19749_();
            if (serverOwner != null) {
                owner = serverOwner;
                if (this.f_19804_.m_135370_(DATA_OWNER_ID) != serverOwner.m_19879_()) {
                    this.f_19804_.m_135381_(DATA_OWNER_ID, serverOwner.m_19879_());
                }
            }
        }
        // An owner that is missing or fails m_6084_ makes the shield drop its item and be removed
        // before any movement happens.
        if (!this.m_9236_().f_46443_ && (owner == null || !owner.m_6084_())) {
            this.dropCarriedShield();
            this.m_146870_();
            return;
        }
        if (!this.isReturning()) {
            // The filter skips non-living entities, the owner, entities failing m_6084_, and the
            // lastHit entity.
            HitResult hit = ProjectileUtil.m_278158_(this,
                    entity -> entity instanceof LivingEntity && entity != this.m_19749_()
                            && entity.m_6084_() && (this.lastHit == null || !this.lastHit.equals(entity.m_20148_())));
            if (hit.m_6662_() == HitResult.Type.BLOCK) {
                this.bounce((BlockHitResult)hit);
            } else if (hit instanceof EntityHitResult entityHit) {
                this.hitEntity(entityHit.m_82443_());
            }
            // bounce or hitEntity removes the entity when the carried shield breaks, so nothing
            // more runs in that case.
            if (!this.m_6084_()) {
                return;
            }
            // Checked in the same call, so a third bounce switches to returning, and the return
            // block below already steers on this call.
            if (this.bounces >= AUTO_RETURN_BOUNCES || this.f_19797_ >= AUTO_RETURN_TICKS) {
                this.beginReturn(false);
            }
        }

        if (this.isReturning()) {
            owner = this.resolveOwner();
            if (owner == null || !owner.m_6084_()) {
                if (!this.m_9236_().f_46443_) {
                    this.dropCarriedShield();
                    this.m_146870_();
                }
                return;
            }
            // The target point is the owner's position raised by 0.58 of m_20206_.
            Vec3 target = owner.m_20182_().m_82520_(0.0D, owner.m_20206_() * 0.58D, 0.0D);
            Vec3 delta = target.m_82546_(this.m_20182_());
            double distance = delta.m_82553_();
            // Within 1.35 the item is handed back only where f_46443_ is false, but the entity is
            // removed on both sides.
            if (distance < 1.35D) {
                if (!this.m_9236_().f_46443_) {
                    this.giveBack(owner);
                }
                this.m_146870_();
                return;
            }
            // A manual recall flies at a fixed 2.35. Otherwise the speed is 1.45 plus 0.018 per
            // unit of distance, capped at 2.15: a distance of 10 gives 1.63, and anything past
            // about 38.9 hits the cap.
            double speed = this.f_19804_.m_135370_(DATA_RECALLED) ? 2.35D : Math.min(2.15D, 1.45D + distance * 0.018D);
            Vec3 wanted = delta.m_82541_().m_82490_(speed);
            // Blends 18% of the old velocity with 82% of the wanted one, so the path curves toward
            // the owner rather than snapping.
            this.m_20256_(this.m_20184_().m_82490_(0.18D).m_82549_(wanted.m_82490_(0.82D)));
            this.f_19794_ = true;
        } else {
            this.f_19794_ = false;
        }

        // The position is advanced by the velocity directly, so both phases share this single
        // movement step.
        this.m_146884_(this.m_20182_().m_82549_(this.m_20184_()));
        Vec3 renderMotion = this.m_20184_();
        // The yaw is left as it was when m_165925_ of the motion is at or below 1.0E-5, which
        // avoids an angle taken from near-zero components.
        if (renderMotion.m_165925_() > 1.0E-5D) {
            // atan2 of z over x, in degrees, minus 90. Motion along +x gives -90, and motion along
            // +z gives 0.
            float flightYaw = (float)(Mth.m_14136_(renderMotion.f_82481_, renderMotion.f_82479_) * (180F / Math.PI)) - 90F;
            this.m_146922_(flightYaw);
        }
        this.m_146926_(0.0F);
        this.f_19812_ = true;
    }

    /**
     * The recalled flag is only ever set here and is never cleared, so a manual recall keeps the
     * fixed return speed until the flight ends.
     */
    private void beginReturn(boolean manualRecall) {
        this.f_19804_.m_135381_(DATA_RETURNING, true);
        if (manualRecall) {
            this.f_19804_.m_135381_(DATA_RECALLED, true);
        }
        this.lastHit = null;
        this.f_19794_ = true;
    }

    /**
     * Has no effect unless the shield is magnetic.
     */
    public void recall() {
        if (!this.isMagnetic()) {
            return;
        }
        this.beginReturn(true);
    }

    public boolean isMagnetic() {
        return this.f_19804_.m_135370_(DATA_MAGNETIC);
    }

    public boolean isReturning() {
        return this.f_19804_.m_135370_(DATA_RETURNING);
    }

    public int getShieldDamage() {
        return this.f_19804_.m_135370_(DATA_SHIELD_DAMAGE);
    }

    /**
     * Flips the velocity component on the axis of the struck face, puts the entity 0.12 past the
     * hit point along the new direction, and keeps 94% of the speed. For example, (1, 0, 0)
     * against an X face becomes (-0.94, 0, 0).
     */
    private void bounce(BlockHitResult hit) {
        Vec3 v = this.m_20184_();
        switch (hit.m_82434_().m_122434_()) {
            case X -> v = new Vec3(-v.f_82479_, v.f_82480_, v.f_82481_);
            case Y -> v = new Vec3(v.f_82479_, -v.f_82480_, v.f_82481_);
            case Z -> v = new Vec3(v.f_82479_, v.f_82480_, -v.f_82481_);
        }
        this.m_146884_(hit.m_82450_().m_82549_(v.m_82541_().m_82490_(0.12D)));
        this.m_20256_(v.m_82490_(0.94D));
        this.bounces++;
        this.lastHit = null;
        // If this damage broke the shield, the entity is already removed, so the bounce sound is
        // skipped.
        if (!this.m_9236_().f_46443_ && this.damageCarriedShield(1)) {
            return;
        }
        this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_12346_, SoundSource.PLAYERS, 1.0F, 1.25F);
    }

    private void hitEntity(Entity target) {
        Entity owner = this.m_19749_();
        target.m_6469_(this.m_269291_().m_269390_(this, owner), 22.0F);
        // Knocks the target along the shield's flight direction by 1.1, plus 0.25 upward, on top
        // of its current velocity.
        target.m_20256_(target.m_20184_().m_82549_(this.m_20184_().m_82541_().m_82490_(1.1D)).m_82520_(0.0D, 0.25D, 0.0D));
        this.lastHit = target.m_20148_();
        this.bounces++;
        if (!this.m_9236_().f_46443_ && this.damageCarriedShield(1)) {
            return;
        }

        this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11668_, SoundSource.PLAYERS, 0.7F, 1.65F);
        // On the third hit the shield returns instead of chaining to another target.
        if (this.bounces >= AUTO_RETURN_BOUNCES) {
            this.beginReturn(false);
            return;
        }
        // Chaining needs a LivingEntity owner; with any other owner the shield keeps its current
        // velocity. The nearest living entity, by m_20280_ to the struck target within its box
        // inflated by 9, becomes the next aim at speed 1.02, and when none is found the shield
        // returns.
        if (owner instanceof LivingEntity) {
            LivingEntity next = this.m_9236_().m_6443_(LivingEntity.class, target.m_20191_().m_82400_(9.0D),
                    entity -> entity.m_6084_() && entity != owner && entity != target
                            && (this.lastHit == null || !this.lastHit.equals(entity.m_20148_()))).stream()
                    .min(Comparator.comparingDouble(entity -> entity.m_20280_(target)))
                    .orElse(null);
            if (next != null) {
                this.m_20256_(next.m_146892_().m_82546_(this.m_20182_()).m_82541_().m_82490_(1.02D));
            } else {
                this.beginReturn(false);
            }
        }
    }

    /**
     * Returns true only when this damage broke the shield and removed the entity; every guard case
     * returns false and changes nothing.
     */
    private boolean damageCarriedShield(int amount) {
        if (!this.carriesShield || this.carriedShield.m_41619_() || amount <= 0 || !this.carriedShield.m_41763_()) {
            return false;
        }

        int max = this.carriedShield.m_41776_();
        int next = this.carriedShield.m_41773_() + amount;
        // Breaks once the new damage reaches the maximum: with a maximum of 100, a damage of 99
        // plus 1 breaks the shield.
        if (next >= max) {
            Entity owner = this.resolveOwner();
            if (owner != null) {
                owner.getPersistentData().m_128379_("GalaxyCaptainShieldOut", false);
            }
            this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_12018_, SoundSource.PLAYERS, 1.0F, 0.9F);
            this.carriesShield = false;
            this.carriedShield = ItemStack.f_41583_;
            // The synced damage is left at max - 1, floored at 0, rather than at the maximum.
            this.f_19804_.m_135381_(DATA_SHIELD_DAMAGE, Math.max(0, max - 1));
            this.m_146870_();
            return true;
        }

        this.carriedShield.m_41721_(next);
        this.f_19804_.m_135381_(DATA_SHIELD_DAMAGE, next);
        return false;
    }

    private void giveBack(Entity owner) {
        owner.getPersistentData().m_128379_("GalaxyCaptainShieldOut", false);
        // Only Player owners receive the stack. When m_36054_ cannot take it, m_36176_ is used
        // instead, and other owners only get the flag cleared.
        if (this.carriesShield && owner instanceof Player player) {
            ItemStack stack = this.carriedShieldForReturn();
            if (!player.m_150109_().m_36054_(stack)) {
                player.m_36176_(stack, false);
            }
            this.carriesShield = false;
            this.carriedShield = ItemStack.f_41583_;
        }
    }

    private void dropCarriedShield() {
        Entity owner = this.resolveOwner();
        if (owner != null) {
            owner.getPersistentData().m_128379_("GalaxyCaptainShieldOut", false);
        }
        // The item is handed out only where f_46443_ is false, and clearing the fields afterward
        // keeps it from being dropped twice.
        if (this.carriesShield && !this.m_9236_().f_46443_) {
            this.m_19983_(this.carriedShieldForReturn());
            this.carriesShield = false;
            this.carriedShield = ItemStack.f_41583_;
        }
    }

    /**
     * Uses a copy of the carried stack, or rebuilds one from shieldStack when it is empty. The
     * damage comes from the synced value clamped to 0..max-1: a synced 120 with a maximum of 100
     * returns 99.
     */
    private ItemStack carriedShieldForReturn() {
        ItemStack stack = this.carriedShield.m_41619_() ? this.shieldStack() : this.carriedShield.m_41777_();
        stack.m_41764_(1);
        if (stack.m_41763_()) {
            stack.m_41721_(Math.min(stack.m_41776_() - 1, Math.max(0, this.f_19804_.m_135370_(DATA_SHIELD_DAMAGE))));
        }
        return stack;
    }

    /**
     * DATA_OWNER_ID is not saved, because the m_8119_ branch rewrites it from m_19749_ after
     * loading.
     */
    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("Bounces", this.bounces);
        tag.m_128379_("Returning", this.isReturning());
        tag.m_128379_("CarriesShield", this.carriesShield);
        tag.m_128379_("Magnetic", this.isMagnetic());
        tag.m_128379_("Recalled", this.f_19804_.m_135370_(DATA_RECALLED));
        tag.m_128405_("ShieldDamage", this.f_19804_.m_135370_(DATA_SHIELD_DAMAGE));
        if (!this.carriedShield.m_41619_()) {
            tag.m_128365_("ShieldStack", this.carriedShield.m_41739_(new CompoundTag()));
        }
        if (this.lastHit != null) {
            tag.m_128362_("LastHit", this.lastHit);
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.bounces = tag.m_128451_("Bounces");
        this.f_19804_.m_135381_(DATA_RETURNING, tag.m_128471_("Returning"));
        this.carriesShield = tag.m_128471_("CarriesShield");
        this.f_19804_.m_135381_(DATA_MAGNETIC, tag.m_128471_("Magnetic"));
        this.f_19804_.m_135381_(DATA_RECALLED, tag.m_128471_("Recalled"));
        int savedDamage = tag.m_128451_("ShieldDamage");
        this.f_19804_.m_135381_(DATA_SHIELD_DAMAGE, savedDamage);
        // Type 10 checks that "ShieldStack" is a compound tag. Without one, the stack is rebuilt
        // from the magnetic flag, and the saved damage is clamped to 0..max-1 as in
        // carriedShieldForReturn.
        this.carriedShield = tag.m_128425_("ShieldStack", 10) ? ItemStack.m_41712_(tag.m_128469_("ShieldStack")) : defaultShieldStack(isMagnetic());
        if (this.carriedShield.m_41763_()) {
            this.carriedShield.m_41721_(Math.min(this.carriedShield.m_41776_() - 1, Math.max(0, savedDamage)));
        }
        if (tag.m_128403_("LastHit")) {
            this.lastHit = tag.m_128342_("LastHit");
        }
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    /**
     * Builds a fresh default item for the magnetic flag that carries the synced damage, clamped to
     * 0..max-1.
     */
    public ItemStack shieldStack() {
        ItemStack stack = defaultShieldStack(isMagnetic());
        if (stack.m_41763_()) {
            stack.m_41721_(Math.min(stack.m_41776_() - 1, Math.max(0, this.f_19804_.m_135370_(DATA_SHIELD_DAMAGE))));
        }
        return stack;
    }

}

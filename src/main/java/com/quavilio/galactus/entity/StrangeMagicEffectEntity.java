/*
 * Runs one spell effect as a short-lived entity whose synced STYLE number picks its behaviour and
 * whose synced LIFETIME bounds how long it exists. A caller chains configure, ownedBy and
 * optionally fallingTo after construction. Each m_8119_ call sends style 20 down its own
 * moving-slash path. Other styles either descend as a meteor or stay still, and on the server they
 * pulse every 10 counts of f_19797_. A pulse hurts and affects living entities near the owner,
 * with a cooldown stored on each target, and style 16 instead walls entities in or out of an
 * 18-block ring. Owner, style, lifetime and meteor state round-trip through NBT.
 */
package com.quavilio.galactus.entity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public final class StrangeMagicEffectEntity extends Entity {
   /**
    * These values are what STYLE holds; pulse switches on them by name, while m_8119_ and pulse
    * also test the literals 20, 11 and 16, which equal DOOM_SLASH_WAVE, VISHANTI_WARD and
    * SUPREME_DOME.
    */
   public static final int DRAGON_MAW = 0;
   public static final int METEOR_TARGET = 1;
   public static final int FLOOR_TENTACLES = 2;
   public static final int REALITY_SLASH = 3;
   public static final int ELDRITCH_CANNON = 4;
   public static final int SEVEN_SUNS = 5;
   public static final int GRAVITY_WELL = 6;
   public static final int CRIMSON_BANDS = 7;
   public static final int SOUL_CAGE = 8;
   public static final int BALTHAKK_BOLT = 9;
   public static final int SOUL_DRAIN = 10;
   public static final int VISHANTI_WARD = 11;
   public static final int ANNIHILATION_RUNES = 12;
   public static final int DIMENSIONAL_COLLAPSE = 13;
   public static final int ARCANE_BEAST = 14;
   public static final int GROUND_PIN = 15;
   public static final int SUPREME_DOME = 16;
   public static final int STONE_EXTRACTION = 17;
   public static final int STELLAR_FORGE_BEAM = 18;
   public static final int MOLTEN_URU_STREAM = 19;
   public static final int DOOM_SLASH_WAVE = 20;

   /**
    * The defaults are set in m_8097_: 0, which is DRAGON_MAW, and a lifetime of 40.
    */
   private static final EntityDataAccessor<Integer> STYLE = SynchedEntityData.m_135353_(StrangeMagicEffectEntity.class, EntityDataSerializers.f_135028_);
   private static final EntityDataAccessor<Integer> LIFETIME = SynchedEntityData.m_135353_(StrangeMagicEffectEntity.class, EntityDataSerializers.f_135028_);

   /**
    * While this is null, m_8119_ never pulses and a slash wave removes itself; it is saved under
    * "Owner" only when set.
    */
   private UUID ownerId;
   private boolean fallingMeteor;
   private double meteorFloor;
   /**
    * Holds the UUIDs a slash wave has already struck, so each target takes its 34 damage once; it
    * is not written to NBT, so a reloaded wave starts empty.
    */
   private final Set<UUID> slashHits = new HashSet<>();

   public StrangeMagicEffectEntity(EntityType<? extends StrangeMagicEffectEntity> type, Level level) {
      super(type, level);
      this.f_19794_ = true;
      this.f_19811_ = true;
   }

   protected void m_8097_() {
      this.f_19804_.m_135372_(STYLE, 0);
      this.f_19804_.m_135372_(LIFETIME, 40);
   }

   /**
    * The lifetime is clamped to at least 2, so configure(3, 0) stores 2; m_7378_ also goes through
    * here, so loaded values get the same clamp.
    */
   public StrangeMagicEffectEntity configure(int style, int lifetime) {
      this.f_19804_.m_135381_(STYLE, style);
      this.f_19804_.m_135381_(LIFETIME, Math.max(2, lifetime));
      return this;
   }

   /**
    * Passing null clears any owner and leaves the effect inert for pulses.
    */
   public StrangeMagicEffectEntity ownedBy(ServerPlayer owner) {
      this.ownerId = owner == null ? null : owner.m_20148_();
      return this;
   }

   public StrangeMagicEffectEntity fallingTo(double floorY) {
      this.fallingMeteor = true;
      this.meteorFloor = floorY;
      return this;
   }

   public int style() {
      return this.f_19804_.m_135370_(STYLE);
   }

   public int lifetime() {
      return this.f_19804_.m_135370_(LIFETIME);
   }

   /**
    * The argument is compared with 128 squared (16384), so 10000 passes and 20000 does not.
    */
   public boolean m_6783_(double distance) {
      return distance < 128.0D * 128.0D;
   }

   public void m_8119_() {
      super.m_8119_();
      // Style 20 returns here, so it skips meteor descent, pulses and the dome check entirely.
      if (this.style() == 20) {
         this.tickDoomSlashWave();
         return;
      }

      if (this.fallingMeteor) {
         // The fall speed grows by 0.035 per count from 0.42, e.g. 0.77 at count 10, and is capped
         // at 1.25 from count 24 on.
         double speed = Math.min(1.25D, 0.42D + (double)this.f_19797_ * 0.035D);
         this.m_6034_(this.m_20185_(), this.m_20186_() - speed, this.m_20189_());
         this.m_20334_(0.0D, -speed, 0.0D);
         // Landing is checked before the lifetime, so a meteor that reaches its floor is removed
         // at once.
         if (!this.m_9236_().f_46443_ && this.m_20186_() <= this.meteorFloor) {
            this.m_146870_();
            return;
         }
      } else {
         // Non-meteor effects have their velocity zeroed on every call, so they stay in place.
         this.m_20334_(0.0D, 0.0D, 0.0D);
      }

      if (!this.m_9236_().f_46443_) {
         // With the default lifetime of 40, pulses fire at counts 0, 10, 20 and 30, and the entity
         // is removed at 40 before a fifth pulse can run.
         if (this.f_19797_ >= this.lifetime()) {
            this.m_146870_();
            return;
         }
         if (this.ownerId != null && this.f_19797_ % 10 == 0) {
            this.pulse();
         } else if (this.ownerId != null && this.style() == 16 && this.m_9236_() instanceof ServerLevel serverLevel) {
            // The dome wall is checked every tick, since each check only sees one tick of movement.
            ServerPlayer owner = serverLevel.m_7654_().m_6846_().m_11259_(this.ownerId);
            if (owner != null) this.enforceDomeBoundary(serverLevel, owner);
         }
      }
   }

   private void tickDoomSlashWave() {
      // On the client the wave only stops moving here; removal is left to the server.
      if (this.f_19797_ >= this.lifetime()) {
         if (!this.m_9236_().f_46443_) {
            this.m_146870_();
         }
         return;
      }

      // The direction comes from the entity's two rotation values and is normalised. Speed rises
      // by 0.018 per count from 1.2, e.g. 1.38 at count 10, and holds at 1.55 from count 20.
      Vec3 direction = Vec3.m_82498_(this.m_146909_(), this.m_146908_()).m_82541_();
      double speed = 1.2D + Math.min(0.35D, (double)this.f_19797_ * 0.018D);
      Vec3 next = this.m_20182_().m_82549_(direction.m_82490_(speed));
      this.m_20256_(direction.m_82490_(speed));
      this.m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
      if (this.m_9236_().f_46443_) {
         return;
      }

      if (this.m_9236_() instanceof ServerLevel serverLevel) {
         // Without an owner online to credit the damage, the wave discards itself.
         ServerPlayer owner = this.ownerId == null ? null : serverLevel.m_7654_().m_6846_().m_11259_(this.ownerId);
         if (owner == null) {
            this.m_146870_();
            return;
         }

         // The hit area is the bounding box grown 1.85 horizontally and 1.55 vertically, checked
         // on every call rather than every 10.
         AABB hitBox = this.m_20191_().m_82377_(1.85D, 1.55D, 1.85D);
         for (LivingEntity target : serverLevel.m_6443_(LivingEntity.class, hitBox, living -> living != owner && living.m_6084_() && !this.slashHits.contains(living.m_20148_()))) {
            this.slashHits.add(target.m_20148_());
            target.m_6469_(owner.m_269291_().m_269075_(owner), 34.0F);
            // The push is added to the target's current velocity rather than replacing it.
            Vec3 push = direction.m_82490_(0.9D).m_82520_(0.0D, 0.12D, 0.0D);
            target.m_20256_(target.m_20184_().m_82549_(push));
            target.f_19864_ = true;
         }

         // This removal depends on m_45756_ over the box grown by 0.16, and it is skipped at
         // counts 0 and 1 so the wave is not dropped where it spawns.
         if (!serverLevel.m_45756_(this, this.m_20191_().m_82400_(0.16D)) && this.f_19797_ > 1) {
            this.m_146870_();
         }
      }
   }

   private void pulse() {
      if (this.m_9236_() instanceof ServerLevel serverLevel) {
         ServerPlayer owner = serverLevel.m_7654_().m_6846_().m_11259_(this.ownerId);
         if (owner == null) {
            this.m_146870_();
            return;
         }
         // The ward re-centres on its owner only on pulses, so it trails movement by up to 10
         // counts.
         if (this.style() == 11) {
            this.m_6034_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_());
         }
         // The owner gets the two 24-count effects only within 18 blocks (squared distance under
         // 324); 24 is longer than the 10-count pulse gap, so they stay active. The return means a
         // dome never deals damage.
         if (this.style() == 16) {
            if (owner.m_20182_().m_82557_(this.m_20182_()) < 18.0D * 18.0D) {
               owner.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 24, 4, false, false));
               owner.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 24, 4, false, false));
            }
            enforceDomeBoundary(serverLevel, owner);
            return;
         }

         // The default 1.45 radius covers styles 0, 2, 3, 4, 9, 18 and 19, so FLOOR_TENTACLES hits
         // for 9 within only 1.45. The search box is a cube, so corners reach farther than the
         // radius.
         double radius = switch (this.style()) {
            case METEOR_TARGET -> 7.0D;
            case SEVEN_SUNS -> 9.5D;
            case GRAVITY_WELL -> 11.0D;
            case CRIMSON_BANDS -> 1.8D;
            case SOUL_CAGE -> 4.5D;
            case VISHANTI_WARD -> 7.0D;
            case ANNIHILATION_RUNES -> 10.0D;
            case DIMENSIONAL_COLLAPSE, ARCANE_BEAST -> 6.0D;
            case GROUND_PIN -> 10.0D;
            case STONE_EXTRACTION, SOUL_DRAIN -> 1.8D;
            default -> 1.45D;
         };
         float damage = switch (this.style()) {
            case METEOR_TARGET -> 12.0F;
            case FLOOR_TENTACLES -> 9.0F;
            case SEVEN_SUNS -> 10.0F;
            case GRAVITY_WELL -> 7.0F;
            case CRIMSON_BANDS -> 3.0F;
            case SOUL_CAGE, SOUL_DRAIN -> 8.0F;
            case VISHANTI_WARD -> 4.0F;
            case ANNIHILATION_RUNES, DIMENSIONAL_COLLAPSE, ARCANE_BEAST -> 10.0F;
            default -> 6.0F;
         };
         // The key mixes the owner UUID hash with the style, so same-owner, same-style effects
         // share one cooldown per target. A hit at time 100 stores 108: a pulse at 105 skips that
         // target, and one at 108 hits again.
         long now = serverLevel.m_46467_();
         String cooldown = "GalaxySpellPulse_" + this.ownerId.hashCode() + "_" + this.style();

         for (LivingEntity target : serverLevel.m_6443_(LivingEntity.class, new AABB(this.m_20182_(), this.m_20182_()).m_82400_(radius), e -> e != owner && e.m_6084_())) {
            if (target.getPersistentData().m_128454_(cooldown) > now) {
               continue;
            }
            target.getPersistentData().m_128356_(cooldown, now + 8L);
            target.m_6469_(owner.m_269291_().m_269425_(), damage);
            // Styles with no case here, such as ARCANE_BEAST, only deal damage.
            switch (this.style()) {
               case METEOR_TARGET, SEVEN_SUNS -> target.m_20254_(3);
               case FLOOR_TENTACLES, CRIMSON_BANDS, SOUL_CAGE -> target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 25, 8, false, false));
               case SOUL_DRAIN -> {
                  owner.m_5634_(2.0F);
                  target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 30, 2, false, false));
               }
               case VISHANTI_WARD -> {
                  Vec3 push = target.m_20182_().m_82546_(owner.m_20182_());
                  // The target's velocity is replaced by 1.1 away from the owner plus 0.18 upward;
                  // a near-zero offset is skipped to avoid normalising it.
                  if (push.m_82556_() > 0.01D) target.m_20256_(push.m_82541_().m_82490_(1.1D).m_82520_(0.0D, 0.18D, 0.0D));
               }
               case GROUND_PIN -> {
                  // About 8% of horizontal speed is kept while the target is driven down at 1.15.
                  target.m_20334_(target.m_20184_().f_82479_ * 0.08D, -1.15D, target.m_20184_().f_82481_ * 0.08D);
                  target.m_6853_(true);
                  target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 25, 10, false, false));
                  target.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 25, 128, false, false));
               }
               case GRAVITY_WELL -> {
                  // The target's velocity is replaced by a pull of 0.7 toward the effect's centre
                  // with 0.08 downward; a near-zero offset is skipped.
                  Vec3 pull = this.m_20182_().m_82546_(target.m_20182_());
                  if (pull.m_82556_() > 0.01D) {
                     target.m_20256_(pull.m_82541_().m_82490_(0.7D).m_82520_(0.0D, -0.08D, 0.0D));
                  }
               }
            }
         }
      }
   }

   // Stops entities from crossing the dome wall in either direction and cancels their radial motion.
   private void enforceDomeBoundary(ServerLevel level, ServerPlayer owner) {
      double radius = 18.0D;
      // Crossers are placed 0.65 inside or outside the 18-block wall, so they are not on the line
      // when the next check runs.
      double inner = 17.35D;
      double outer = 18.65D;
      Vec3 center = this.m_20182_();

      // Every live entity but this one is checked, the owner included, within a cube of half-width
      // 22.
      for (Entity entity : level.m_6249_(this, new AABB(center, center).m_82400_(radius + 4.0D), e -> e != this && e.m_6084_())) {
         Vec3 now = entity.m_20182_();
         // The position in f_19790_, f_19791_ and f_19792_ is the earlier point. Only horizontal
         // distance is compared, so the wall acts as a vertical cylinder whatever the height.
         Vec3 old = new Vec3(entity.f_19790_, entity.f_19791_, entity.f_19792_);
         Vec3 flatNow = new Vec3(now.f_82479_ - center.f_82479_, 0.0D, now.f_82481_ - center.f_82481_);
         Vec3 flatOld = new Vec3(old.f_82479_ - center.f_82479_, 0.0D, old.f_82481_ - center.f_82481_);
         double nowDist = flatNow.m_82553_();
         double oldDist = flatOld.m_82553_();
         // Moving from 17.8 to 18.3 is crossing out and puts the entity back at 17.35; moving from
         // 18.5 to 17.9 is crossing in and puts it at 18.65. An entity resting on 18 triggers
         // neither.
         boolean crossedOut = oldDist < radius && nowDist >= radius;
         boolean crossedIn = oldDist > radius && nowDist <= radius;
         if (!crossedOut && !crossedIn) {
            continue;
         }

         // If the entity ends at the centre itself, the earlier offset supplies the direction.
         Vec3 radial = (flatNow.m_82556_() > 0.0001D ? flatNow : flatOld).m_82541_();
         double allowed = crossedOut ? inner : outer;
         entity.m_6034_(center.f_82479_ + radial.f_82479_ * allowed, now.f_82480_, center.f_82481_ + radial.f_82481_ * allowed);
         Vec3 velocity = entity.m_20184_();
         // The velocity's component along the radial direction is removed, keeping the tangential
         // and vertical parts; (0.5, 0, 0) against radial (1, 0, 0) becomes zero.
         double radialSpeed = velocity.f_82479_ * radial.f_82479_ + velocity.f_82481_ * radial.f_82481_;
         entity.m_20334_(velocity.f_82479_ - radial.f_82479_ * radialSpeed, velocity.f_82480_, velocity.f_82481_ - radial.f_82481_ * radialSpeed);
         entity.f_19864_ = true;
      }
   }

   protected void m_7378_(CompoundTag tag) {
      this.configure(tag.m_128451_("Style"), tag.m_128451_("Lifetime"));
      // The owner is only overwritten when the tag holds one, so an unowned saved effect loads
      // inert.
      if (tag.m_128403_("Owner")) {
         this.ownerId = tag.m_128342_("Owner");
      }
      this.fallingMeteor = tag.m_128471_("FallingMeteor");
      this.meteorFloor = tag.m_128459_("MeteorFloor");
   }

   protected void m_7380_(CompoundTag tag) {
      // These keys mirror those read in m_7378_; slashHits is not stored.
      tag.m_128405_("Style", this.style());
      tag.m_128405_("Lifetime", this.lifetime());
      if (this.ownerId != null) {
         tag.m_128362_("Owner", this.ownerId);
      }
      tag.m_128379_("FallingMeteor", this.fallingMeteor);
      tag.m_128347_("MeteorFloor", this.meteorFloor);
   }

   /**
    * The spawn packet comes from Forge's NetworkHooks.
    */
   public Packet<ClientGamePacketListener> m_5654_() {
      return NetworkHooks.getEntitySpawningPacket(this);
   }
}

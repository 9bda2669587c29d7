/*
 * A boss monster whose update override m_8107_ runs three timed attacks while it has a target: a
 * dash toward a distant target, an area wave, and a pull that drags the target in. All three get
 * faster and stronger once health is at or below half. Attack damage, including melee, is scaled
 * by godDamageMultiplier, which rates a target 6, 4 or 1 from its tags, ids, items and serialized
 * data. Without a target the boss walks back to an optional dungeon home, which is saved in and
 * loaded from its tag.
 */
package com.quavilio.galactus.entity;

import com.quavilio.galactus.GalactusMod;
import com.quavilio.galactus.item.ModItems;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class GorrBossEntity extends Monster {
    /**
     * Fixed id so that m_7327_ can remove exactly the modifier it adds, both before and after each
     * attack.
     */
    private static final UUID GOD_BUTCHER_DAMAGE_UUID = UUID.fromString("4e91fbf4-b234-49ab-bff5-0815e1056f1a");

    private final ServerBossEvent bossBar = new ServerBossEvent(Component.m_237113_("Горр — Убийца богов"), BossEvent.BossBarColor.WHITE, BossEvent.BossBarOverlay.NOTCHED_10);
    /**
     * Each cooldown is decremented once per m_8107_ call that has a target; these are only the
     * first delays, and each attack then resets its own by phase.
     */
    private int dashCooldown = 45;
    private int waveCooldown = 80;
    private int pullCooldown = 130;
    private boolean secondPhase;
    private BlockPos dungeonHome;
    /**
     * Squared to 169 before the comparison in returnToDungeonIfNeeded, so the distance value there
     * is compared as a squared distance.
     */
    private static final double HOME_PATROL_RADIUS = 13.0D;

    public GorrBossEntity(EntityType<? extends GorrBossEntity> type, Level level) {
        super(type, level);
        this.f_21364_ = 750;
        this.m_6593_(Component.m_237113_("Горр"));
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 1800.0D)
                .m_22268_(Attributes.f_22284_, 24.0D)
                .m_22268_(Attributes.f_22285_, 12.0D)
                .m_22268_(Attributes.f_22281_, 34.0D)
                .m_22268_(Attributes.f_22279_, 0.34D)
                .m_22268_(Attributes.f_22278_, 0.9D)
                .m_22268_(Attributes.f_22277_, 48.0D);
    }

    /**
     * Lower numbers take precedence; f_21346_ holds the targeting goals, so hitting back at an
     * attacker (1) wins over seeking the nearest player (2).
     */
    @Override protected void m_8099_() {
        this.f_21345_.m_25352_(1, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.25D, true));
        this.f_21345_.m_25352_(6, new RandomStrollGoal(this, 0.9D));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 32.0F));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /**
     * Adding here and removing at 85 keeps the bar's viewers matched to the players passed to
     * these overrides.
     */
    @Override public void m_6457_(ServerPlayer player) { super.m_6457_(player); this.bossBar.m_6543_(player); }
    @Override public void m_6452_(ServerPlayer player) { super.m_6452_(player); this.bossBar.m_6539_(player); }

    @Override public void m_8107_() {
        super.m_8107_();
        // Everything below runs only when f_46443_ is false; the ServerLevel cast in shadowWave
        // relies on being reached only past this check.
        if (this.m_9236_().f_46443_) return;
        this.bossBar.m_142711_(this.m_21223_() / this.m_21233_());
        // Half is inclusive: m_21223_ 900 against m_21233_ 1800 gives a ratio of 0.5, so the bar
        // shows half and the second phase is on.
        this.secondPhase = this.m_21223_() <= this.m_21233_() * 0.5F;

        LivingEntity target = this.m_5448_();
        // Returning here also freezes all three cooldowns until a target appears again.
        if (target == null) { returnToDungeonIfNeeded(); return; }

        // The decrement runs even when the distance test fails, so the counter keeps falling and
        // the dash fires on the first call where m_20280_ exceeds 20.
        if (--this.dashCooldown <= 0 && this.m_20280_(target) > 20.0D) {
            Vec3 v = target.m_20182_().m_82546_(this.m_20182_()).m_82541_();
            this.m_20334_(v.f_82479_ * (this.secondPhase ? 1.8D : 1.35D), 0.28D, v.f_82481_ * (this.secondPhase ? 1.8D : 1.35D));
            this.dashCooldown = this.secondPhase ? 30 : 50;
        }

        if (--this.waveCooldown <= 0) {
            shadowWave();
            this.waveCooldown = this.secondPhase ? 48 : 78;
        }

        if (--this.pullCooldown <= 0) {
            // Boss minus target, so the target is moved toward the boss; a first-phase pull on a
            // divine target deals 20 × 4 = 80.
            Vec3 toTarget = this.m_20182_().m_82546_(target.m_20182_()).m_82541_();
            target.m_20334_(toTarget.f_82479_ * 1.45D, 0.25D, toTarget.f_82481_ * 1.45D);
            target.m_6469_(this.m_9236_().m_269111_().m_269425_(), (this.secondPhase ? 32.0F : 20.0F) * godDamageMultiplier(target));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 70, 3));
            this.pullCooldown = this.secondPhase ? 85 : 135;
        }

        if (this.secondPhase && this.f_19797_ % 100 == 0) this.m_5634_(18.0F);
    }

    public void setDungeonHome(BlockPos pos) { this.dungeonHome = pos == null ? null : pos.m_7949_(); }

    private void returnToDungeonIfNeeded() {
        if (this.dungeonHome == null) return;
        double d = this.m_20275_(this.dungeonHome.m_123341_() + 0.5D, this.dungeonHome.m_123342_() + 1.0D, this.dungeonHome.m_123343_() + 0.5D);
        // Re-issues the move only outside the radius, and then only when m_26571_ is true or
        // f_19797_ is a multiple of 20.
        if (d > HOME_PATROL_RADIUS * HOME_PATROL_RADIUS && (this.m_21573_().m_26571_() || this.f_19797_ % 20 == 0)) {
            this.m_21573_().m_26519_(this.dungeonHome.m_123341_() + 0.5D, this.dungeonHome.m_123342_() + 1.0D, this.dungeonHome.m_123343_() + 0.5D, 1.15D);
        }
    }

    @Override public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (this.dungeonHome != null) {
            tag.m_128405_("GalaxyDungeonHomeX", this.dungeonHome.m_123341_());
            tag.m_128405_("GalaxyDungeonHomeY", this.dungeonHome.m_123342_());
            tag.m_128405_("GalaxyDungeonHomeZ", this.dungeonHome.m_123343_());
        }
    }

    @Override public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // All three keys must be present; otherwise dungeonHome keeps its current value, which is
        // null for a new boss.
        if (tag.m_128441_("GalaxyDungeonHomeX") && tag.m_128441_("GalaxyDungeonHomeY") && tag.m_128441_("GalaxyDungeonHomeZ")) {
            this.dungeonHome = new BlockPos(tag.m_128451_("GalaxyDungeonHomeX"), tag.m_128451_("GalaxyDungeonHomeY"), tag.m_128451_("GalaxyDungeonHomeZ"));
        }
    }

    private void shadowWave() {
        ServerLevel level = (ServerLevel) this.m_9236_();
        // The box is grown by 8, or 11 in the second phase, and every living entity in it except
        // the boss is hit, other monsters included.
        for (LivingEntity entity : level.m_6443_(LivingEntity.class, this.m_20191_().m_82400_(this.secondPhase ? 11.0D : 8.0D), e -> e != this)) {
            Vec3 push = entity.m_20182_().m_82546_(this.m_20182_()).m_82541_();
            entity.m_6469_(level.m_269111_().m_269425_(), (this.secondPhase ? 44.0F : 28.0F) * godDamageMultiplier(entity));
            entity.m_5997_(push.f_82479_ * 1.3D, 0.35D, push.f_82481_ * 1.3D);
            entity.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 80));
        }
        level.m_8767_(new DustParticleOptions(new Vector3f(0.18F, 0.0F, 0.02F), 2.2F), this.m_20185_(), this.m_20186_() + 1.0D, this.m_20189_(), 90, 5.0D, 0.5D, 5.0D, 0.02D);
        level.m_5594_(null, this.m_20183_(), SoundEvents.f_12558_, SoundSource.HOSTILE, 1.8F, 0.55F);
    }

    /**
     * Sources in tag f_268524_ take 55%, then every hit is capped at 95: 200 in that tag becomes
     * 110 and then 95, and 60 becomes 33.
     */
    @Override public boolean m_6469_(DamageSource source, float amount) {
        if (source.m_269533_(DamageTypeTags.f_268524_)) amount *= 0.55F;
        return super.m_6469_(source, Math.min(amount, 95.0F));
    }

    // Melee hits against gods get a temporary attack damage multiplier for the duration of the attack.
    @Override public boolean m_7327_(Entity target) {
        // MULTIPLY_TOTAL scales by (1 + value), so the bonus is the multiplier minus one: 6 gives
        // 5, which is ×6, and 4 gives 3, which is ×4.
        double bonus = godDamageMultiplier(target) - 1.0D;
        AttributeInstance attackDamage = this.m_21051_(Attributes.f_22281_);
        if (bonus <= 0.0D || attackDamage == null) return super.m_7327_(target);

        AttributeModifier modifier = new AttributeModifier(GOD_BUTCHER_DAMAGE_UUID, "Gorr god butcher bonus", bonus, AttributeModifier.Operation.MULTIPLY_TOTAL);
        // Clearing any leftover modifier with this id avoids a duplicate, and the finally block
        // removes it even if the attack throws.
        attackDamage.m_22120_(GOD_BUTCHER_DAMAGE_UUID);
        attackDamage.m_22118_(modifier);
        try {
            return super.m_7327_(target);
        } finally {
            attackDamage.m_22120_(GOD_BUTCHER_DAMAGE_UUID);
        }
    }

    /**
     * Only players can match; tags, then the stacks in f_35975_, then the serialized data as text
     * are checked, and the first hit returns true.
     */
    private boolean isPowerborneThor(Entity target) {
        if (!(target instanceof Player player)) return false;
        for (String tag : player.m_19880_()) {
            String low = tag.toLowerCase(Locale.ROOT);
            if ((low.contains("powerborne") || low.contains("powernbone")) && low.contains("thor")) return true;
            if (low.equals("powerborne_thor") || low.equals("powerborne:thor")) return true;
        }
        for (ItemStack stack : player.m_150109_().f_35975_) {
            String id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString().toLowerCase(Locale.ROOT);
            if (id.startsWith("powerborne:") && (id.contains("thor") || id.contains("mjolnir") || id.contains("stormbreaker"))) return true;
        }
        try {
            String nbt = player.m_20240_(new CompoundTag()).toString().toLowerCase(Locale.ROOT);
            return nbt.contains("powerborne:thor") || nbt.contains("powerborne_thor");
        } catch (Throwable ignored) {
            return false;
        }
    }

    private boolean isDivineTarget(Entity target) {
        // Every check after the class test is a lowercase substring match, so an entity tag such
        // as "demigod" matches "god".
        if (target instanceof FireGodBossEntity || target instanceof EgoBossEntity) return true;
        String type = EntityType.m_20613_(target.m_6095_()).toString().toLowerCase(Locale.ROOT);
        if (type.contains("galactus") || type.contains("fire_god") || type.contains("loki") || type.contains("thor")) return true;
        for (String tag : target.m_19880_()) {
            String low = tag.toLowerCase(Locale.ROOT);
            if (low.contains("galactus") || low.contains("fire_god") || low.contains("loki") || low.contains("divine") || low.contains("god")) return true;
        }
        if (target instanceof Player player) {
            try {
                String nbt = player.m_20240_(new CompoundTag()).toString().toLowerCase(Locale.ROOT);
                return nbt.contains("galaxy:loki") || nbt.contains("galaxy:fire_god") || nbt.contains("galaxy:galactus") || nbt.contains("galaxy:galacrus_true_form");
            } catch (Throwable ignored) {}
        }
        return false;
    }

    // Damage multiplier against Thor and other divine targets.
    private float godDamageMultiplier(Entity target) {
        if (isPowerborneThor(target)) return 6.0F;
        if (isDivineTarget(target)) return 4.0F;
        return 1.0F;
    }

    /**
     * The inherited drops come first; the sword gets a name, a GalaxyUniqueNecrosword flag and
     * f_44986_ at level 10, and is placed only when the level is a ServerLevel.
     */
    @Override protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
        super.m_7472_(source, looting, recentlyHit);
        ItemStack sword = new ItemStack(ModItems.NECROSWORD.get());
        sword.m_41714_(Component.m_237113_("§0Некромеч"));
        sword.m_41784_().m_128379_("GalaxyUniqueNecrosword", true);
        sword.m_41663_(Enchantments.f_44986_, 10);
        if (this.m_9236_() instanceof ServerLevel serverLevel) GalactusMod.placeNecroswordObelisk(serverLevel, this.m_20183_(), sword);
    }
}

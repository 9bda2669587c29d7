package com.quavilio.galactus;

import com.quavilio.galactus.item.CaptainShieldItem;
import com.quavilio.galactus.item.ModItems;
import com.quavilio.galactus.network.GalaxyNetwork;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod("galaxy")
public class GalactusMod {
    /**
     * Each fixed UUID identifies one Hulk modifier so it can be found and removed later. They must
     * stay distinct and unchanged.
     */
    private static final UUID HULK_MAX_HEALTH_UUID = UUID.fromString("0f1e2d3c-4b5a-6978-8899-aabbccdde001");
    private static final UUID HULK_ARMOR_UUID = UUID.fromString("0f1e2d3c-4b5a-6978-8899-aabbccdde002");
    private static final UUID HULK_TOUGHNESS_UUID = UUID.fromString("0f1e2d3c-4b5a-6978-8899-aabbccdde003");
    private static final UUID HULK_ATTACK_UUID = UUID.fromString("0f1e2d3c-4b5a-6978-8899-aabbccdde004");
    private static final UUID HULK_KNOCKBACK_UUID = UUID.fromString("0f1e2d3c-4b5a-6978-8899-aabbccdde005");
    private static final UUID HULK_SPEED_UUID = UUID.fromString("0f1e2d3c-4b5a-6978-8899-aabbccdde006");
    private static final UUID HULK_ATTACK_SPEED_UUID = UUID.fromString("0f1e2d3c-4b5a-6978-8899-aabbccdde007");
    /**
     * Keyed by player UUID. Holds the f_19797_ value from the last positive-damage hurt event on a
     * vision-flagged player.
     */
    private static final Map<UUID, Integer> VISION_LAST_DAMAGE_TICK = new HashMap<>();

    private static void removeHulkForm(ServerPlayer player, boolean silent) {
        if (player == null) {
            return;
        }
        // The grab is released first, before any tags or modifiers are cleared.
        releaseHulkGrab(player, false);

        // Read before line 82 removes this tag, so the particles, sound and "transform_out"
        // broadcast play only when the form was active.
        boolean wasActive = player.m_19880_().contains("galaxy_hulk_transformed");
        if (wasActive) {
            GalaxyNetwork.broadcastHulkAnimation(player, "transform_out");
            if (player.m_9236_() instanceof ServerLevel serverLevel) {
                serverLevel.m_8767_(ParticleTypes.f_123796_,
                        player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(),
                        28, 0.45D, 0.85D, 0.45D, 0.010D);
                serverLevel.m_8767_(new DustParticleOptions(new Vector3f(0.15F, 0.85F, 0.18F), 1.2F),
                        player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(),
                        60, 0.55D, 1.0D, 0.55D, 0.040D);
                runConsoleCommand(player.f_8924_, serverLevel,
                        "playsound minecraft:block.beacon.deactivate master @a[distance=..60] "
                                + player.m_20185_() + " " + player.m_20186_() + " " + player.m_20189_() + " 0.8 0.55");
            }
        }
        removeAttributeModifier(player, Attributes.f_22276_, HULK_MAX_HEALTH_UUID);
        removeAttributeModifier(player, Attributes.f_22284_, HULK_ARMOR_UUID);
        removeAttributeModifier(player, Attributes.f_22285_, HULK_TOUGHNESS_UUID);
        removeAttributeModifier(player, Attributes.f_22281_, HULK_ATTACK_UUID);
        removeAttributeModifier(player, Attributes.f_22278_, HULK_KNOCKBACK_UUID);
        removeAttributeModifier(player, Attributes.f_22279_, HULK_SPEED_UUID);
        removeAttributeModifier(player, Attributes.f_22283_, HULK_ATTACK_SPEED_UUID);
        removePowerByEverySyntax(player, "galaxy:hulk_form");
        player.m_20137_("galaxy_hulk_form_power_loaded");
        player.m_20137_("galaxy_hulk_transformed");
        syncTemporaryFormToken(player);
        player.getPersistentData().m_128359_("GalaxySyncedTokenFormSkin", "__player__");
        GalaxyNetwork.broadcastSuperpowerSkin(player, "__player__");
        player.m_21195_(MobEffects.f_19606_);
        player.m_21195_(MobEffects.f_19598_);
        player.m_21195_(MobEffects.f_19603_);
        player.m_21195_(MobEffects.f_19605_);
        player.m_21195_(MobEffects.f_19596_);
        player.m_21195_(MobEffects.f_19621_);
        player.getPersistentData().m_128356_("GalaxyHulkActiveUntil", 0L);
        player.getPersistentData().m_128473_("GalaxyHulkRefusesReversionUntil");
        // Next transform is allowed 20 * 25 = 500 past the current m_129921_ value, even when the
        // form was not active.
        player.getPersistentData().m_128356_("GalaxyHulkNextTransformTick", player.f_8924_.m_129921_() + 20L * 25L);
        player.getPersistentData().m_128405_("GalaxyHulkRage", 0);
        setHulkScale(player, 1.0D);
        // Must run after the max-health modifier is removed at line 73, so health above the
        // lowered cap is clamped down to it.
        if (player.m_21223_() > player.m_21233_()) {
            player.m_21153_(player.m_21233_());
        }
        // "silent" suppresses only the chat message; effects, broadcasts and data resets still
        // happen.
        if (!silent) {
            player.m_213846_(Component.m_237113_("\u00A77Ярость Халка спала."));
        }
    }
    /**
     * Any modifier with the same UUID is removed first, so a repeated call replaces the value
     * instead of stacking it. Attributes the player lacks are skipped.
     */
    private static void applyAttributeModifier(ServerPlayer player, Attribute attribute, UUID uuid, String name, double amount, AttributeModifier.Operation operation) {
        AttributeInstance instance = player.m_21051_(attribute);
        if (instance == null) {
            return;
        }
        AttributeModifier previous = instance.m_22111_(uuid);
        if (previous != null) {
            instance.m_22130_(previous);
        }
        instance.m_22118_(new AttributeModifier(uuid, name, amount, operation));
    }

    private static void removeAttributeModifier(ServerPlayer player, Attribute attribute, UUID uuid) {
        AttributeInstance instance = player.m_21051_(attribute);
        if (instance == null) {
            return;
        }
        AttributeModifier previous = instance.m_22111_(uuid);
        if (previous != null) {
            instance.m_22130_(previous);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onCaptainShieldDefensiveWear(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !player.m_6117_()) {
            return;
        }

        ItemStack activeShield = player.m_21211_();
        if (!(activeShield.m_41720_() instanceof CaptainShieldItem)) {
            return;
        }

        DamageSource source = event.getSource();
        if (source.m_269533_(DamageTypeTags.f_276146_)) {
            return;
        }

        Vec3 damageSource = source.m_7270_();
        String sourceId = source.m_19385_();
        // These substrings let a source that matches none of the checks below still count as an
        // energy hit.
        boolean customEnergyAttack = sourceId.contains("beam") || sourceId.contains("laser") || sourceId.contains("energy");
        if (damageSource != null) {
            Vec3 look = player.m_20252_(1.0F);
            Vec3 toAttacker = damageSource.m_82505_(player.m_20182_()).m_82541_();
            // Y is zeroed so only horizontal direction counts. A non-negative dot product with the
            // look vector ends the handler with no wear queued.
            toAttacker = new Vec3(toAttacker.f_82479_, 0.0D, toAttacker.f_82481_);
            if (toAttacker.m_82526_(look) >= 0.0D) {
                return;
            }
        } else if (!customEnergyAttack && source.m_7640_() == null) {
            return;
        }

        CompoundTag playerData = player.getPersistentData();
        int queuedWear = 1;
        // Adds one per qualifying hit, capped at 160. The offhand flag is overwritten with the
        // hand of the latest hit.
        playerData.m_128405_("GalaxyCaptainShieldPendingDefensiveWear",
                Math.min(160, playerData.m_128451_("GalaxyCaptainShieldPendingDefensiveWear") + queuedWear));
        playerData.m_128379_("GalaxyCaptainShieldPendingDefensiveOffhand",
                player.m_7655_() == InteractionHand.OFF_HAND);
    }

    @SubscribeEvent
    public void onGalaxyLivingHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        DamageSource source = event.getSource();
        String sourceId = source.m_19385_();
        // Cancels projectile or beam-named damage only while one of these two shield items is in
        // active use, then sends it along the aim line.
        if (player.m_6117_() && (player.m_21211_().m_150930_(ModItems.CAPTAIN_SHIELD.get())
                || player.m_21211_().m_150930_(ModItems.MAGNETIC_CAPTAIN_SHIELD.get()))
                && (source.m_7640_() instanceof Projectile || sourceId.contains("beam") || sourceId.contains("laser") || sourceId.contains("energy"))) {
            event.setCanceled(true);
            Vec3 eye = player.m_146892_();
            Vec3 aim = player.m_20154_();
            // The search box covers the 42-block aim segment, grown by 1.2. A candidate's box,
            // grown by 0.8, must intersect the segment itself, and the nearest candidate wins.
            Vec3 end = eye.m_82549_(aim.m_82490_(42.0D));
            AABB area = new AABB(eye, end).m_82400_(1.2D);
            LivingEntity target = player.m_284548_().m_6443_(LivingEntity.class, area, entity -> entity != player && entity.m_6084_()).stream()
                    .filter(entity -> entity.m_20191_().m_82400_(0.8D).m_82371_(eye, end).isPresent())
                    .min(Comparator.comparingDouble(entity -> entity.m_20280_(player)))
                    .orElse(null);
            if (target != null) {
                // Reflected damage is at least 12. For example, a 5 hit sends back 12 and a 20 hit
                // sends back 20.
                target.m_6469_(player.m_269291_().m_269104_(player, source.m_7639_()), Math.max(12.0F, event.getAmount()));
            }
            org.joml.Vector3f laserColor;
            // "cyclops" and "red" are checked before "vision", so an id containing both gets the
            // red colour.
            if (sourceId.contains("cyclops") || sourceId.contains("red")) {
                laserColor = new org.joml.Vector3f(1.0F, 0.08F, 0.06F);
            } else if (sourceId.contains("vision")) {
                laserColor = new org.joml.Vector3f(1.0F, 0.85F, 0.1F);
            } else {
                laserColor = new org.joml.Vector3f(0.20F, 0.75F, 1.0F);
            }
            DustParticleOptions laserDust = new DustParticleOptions(laserColor, 1.25F);
            // 28 points spaced 1.35 apart reach 37.8, short of the 42 search length. Drawing stops
            // early once a point falls within 2.5 of the target.
            for (int index = 1; index <= 28; index++) {
                Vec3 point = eye.m_82549_(aim.m_82490_(index * 1.35D));
                player.m_284548_().m_8767_(laserDust, point.f_82479_, point.f_82480_, point.f_82481_, 2, 0.03D, 0.03D, 0.03D, 0.0D);
                if (target != null && point.m_82557_(target.m_20182_()) < 2.5D) {
                    break;
                }
            }
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12346_, SoundSource.PLAYERS, 1.0F, 1.45F);
            return;
        }
        boolean galactus = player.m_19880_().contains("galactus_ritual_powered") || player.m_19880_().contains("galactus_true_form_active");
        boolean trueGalactus = player.m_19880_().contains("galactus_true_form_active");
        boolean vision = player.m_19880_().contains("galaxy_vision_powered") || player.m_19880_().contains("galaxy_vision_disguise");
        boolean visionShield = player.m_19880_().contains("galaxy_vision_shielding");
        boolean galactusBarrier = player.m_19880_().contains("galactus_invulnerability") || player.m_19880_().contains("galactus_barrier_active");
        // Recorded before any cancellation below, so fully blocked hits still update the tick.
        if (vision && event.getAmount() > 0.0F) {
            VISION_LAST_DAMAGE_TICK.put(player.m_20148_(), player.f_19797_);
        }
        // Order matters: environmental immunity, then lightning, then shields cancel outright, and
        // only then is damage scaled.
        if (isGalaxyBreathOrSpaceDamage(sourceId) && (galactus || vision)) {
            event.setCanceled(true);
            return;
        }
        if (sourceId.contains("lightning") && galactus) {
            event.setCanceled(true);
            return;
        }
        if (visionShield || galactusBarrier) {
            event.setCanceled(true);
            return;
        }
        // trueGalactus implies galactus, so this return keeps the 2% and 5% factors from stacking.
        // A 10 hit becomes 0.2 rather than 0.5.
        if (trueGalactus) {
            event.setAmount(event.getAmount() * 0.02F);
            return;
        }
        if (galactus || vision) {
            event.setAmount(event.getAmount() * 0.05F);
        }
    }

    private static boolean isGalaxyBreathOrSpaceDamage(String sourceId) {
        if (sourceId == null) return false;
        // Lower-cased with Locale.ROOT so matching does not depend on the default locale. A null
        // id counts as no match.
        String id = sourceId.toLowerCase(Locale.ROOT);
        return id.contains("drown")
                || id.contains("oxygen")
                || id.contains("space")
                || id.contains("vacuum")
                || id.contains("suffocation")
                || id.contains("freeze")
                || id.contains("temperature")
                || id.contains("heat")
                || id.contains("acid_rain");
    }

    /**
     * True when any one of the seven listed flags is present.
     */
    private static boolean isGalaxyCosmicPlayer(ServerPlayer player) {
        return player.m_19880_().contains("galactus_ritual_powered")
                || player.m_19880_().contains("galactus_true_form_active")
                || player.m_19880_().contains("galaxy_vision_powered")
                || player.m_19880_().contains("galaxy_vision_disguise")
                || player.m_19880_().contains("galaxy_strange_power_loaded")
                || player.m_19880_().contains("galaxy_doom_power_loaded")
                || player.m_19880_().contains("galaxy_fire_god_power_loaded");
    }

}

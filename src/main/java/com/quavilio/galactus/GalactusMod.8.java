package com.quavilio.galactus;

import com.quavilio.galactus.entity.FireGodBossEntity;
import com.quavilio.galactus.entity.ModEntities;
import com.quavilio.galactus.entity.RedHulkBossEntity;
import com.quavilio.galactus.item.ModItems;
import java.util.Locale;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod("galaxy")
public class GalactusMod {

    // Looks for the ritual center up to 3 blocks below the dropped item and re-checks every 2 ticks.
    private static void checkRedHulkRitual(ItemEntity injection, int checksLeft) {
        // Each retry passes checksLeft - 1, so the chain of checks ends after at most the starting
        // count.
        if (injection == null || injection.m_213877_() || injection.m_9236_().f_46443_ || checksLeft <= 0) return;

        ServerLevel level = (ServerLevel) injection.m_9236_();
        BlockPos itemPos = injection.m_20183_();
        BlockPos center = null;
        // Scans 1 to 3 blocks below and keeps the nearest match, since the loop stops once center
        // is set.
        for (int dy = 1; dy <= 3 && center == null; dy++) {
            BlockPos candidate = itemPos.m_6625_(dy);
            if (level.m_8055_(candidate).m_60713_(Blocks.f_50721_)) {
                center = candidate;
            }
        }

        // The item must also be within 2.2 blocks of the point derived from center, so an item
        // dropped beside the pattern does not trigger it.
        if (center != null && isValidRedHulkRitual(level, center)
                && injection.m_20182_().m_82554_(Vec3.m_82512_(center.m_7494_())) < 2.2) {
            // Only one Red Hulk may be active near the altar.
            if (!level.m_45976_(RedHulkBossEntity.class, new AABB(center).m_82400_(96.0)).isEmpty()) {
                // Returning here schedules no further check, so the item stays where it is and the
                // ritual is not retried.
                injection.m_32010_(0);
                return;
            }

            ItemStack stack = injection.m_32055_();
            // Only one item is consumed, and the entity is removed only when the stack is empty,
            // so the rest of a larger stack stays on the ground.
            stack.m_41774_(1);
            if (stack.m_41619_()) {
                injection.m_146870_();
            }

            level.m_7731_(center.m_7494_(), Blocks.f_50016_.m_49966_(), 3);
            RedHulkBossEntity boss = ModEntities.RED_HULK_BOSS.get().m_20615_(level);
            if (boss != null) {
                // The +0.5 offsets center the boss on the block, and its yaw is random in 0 to 360
                // degrees.
                boss.m_7678_(center.m_123341_() + 0.5D, center.m_123342_() + 1.15D, center.m_123343_() + 0.5D,
                        level.f_46441_.m_188501_() * 360.0F, 0.0F);
                level.m_7967_(boss);
                level.m_254849_(boss, boss.m_20185_(), boss.m_20186_() + 0.8D, boss.m_20189_(), 3.5F,
                        Level.ExplosionInteraction.NONE);

                level.m_8767_(ParticleTypes.f_123744_, boss.m_20185_(), boss.m_20186_() + 1.4D, boss.m_20189_(),
                        220, 2.0D, 2.4D, 2.0D, 0.1D);
                level.m_8767_(ParticleTypes.f_123756_, boss.m_20185_(), boss.m_20186_() + 0.35D, boss.m_20189_(),
                        55, 1.45D, 0.25D, 1.45D, 0.05D);
                level.m_8767_(ParticleTypes.f_123777_, boss.m_20185_(), boss.m_20186_() + 0.2D, boss.m_20189_(),
                        120, 2.4D, 0.5D, 2.4D, 0.06D);
                level.m_8767_(new DustParticleOptions(new Vector3f(0.95F, 0.06F, 0.02F), 2.2F), boss.m_20185_(),
                        boss.m_20186_() + 1.2D, boss.m_20189_(), 180, 1.8D, 1.8D, 1.8D, 0.12D);

                runConsoleCommand(level.m_7654_(), level,
                        "playsound minecraft:entity.warden.roar master @a[distance=..80] " + boss.m_20185_() + " "
                        + boss.m_20186_() + " " + boss.m_20189_() + " 1.35 0.50");
                runConsoleCommand(level.m_7654_(), level,
                        "playsound minecraft:entity.generic.explode master @a[distance=..80] " + boss.m_20185_()
                        + " " + boss.m_20186_() + " " + boss.m_20189_() + " 1.25 0.72");

                level.m_7654_().m_6846_().m_240416_(Component.m_237113_(
                        "§4Ритуал алой ярости пробудил Красного Халка!"
                ), false);
            }
            // No retry follows a match. The item has already been consumed even if the boss could
            // not be created.
            return;
        }

        // Checks run 2 ticks apart, so a starting count of 20 covers about 40 ticks.
        schedule(2, () -> checkRedHulkRitual(injection, checksLeft - 1));
    }

    /**
     * A valid pattern has the center block, a tagged block above it, a ring at distance 1 and
     * another at distance 2 on all four sides, and a third block kind on all four diagonal
     * corners.
     */
    private static boolean isValidRedHulkRitual(ServerLevel level, BlockPos center) {
        if (!level.m_8055_(center).m_60713_(Blocks.f_50721_)) return false;
        if (!level.m_8055_(center.m_7494_()).m_204336_(BlockTags.f_13076_)) return false;

        for (Direction direction : Direction.Plane.HORIZONTAL) {
            if (!level.m_8055_(center.m_121945_(direction)).m_60713_(Blocks.f_50450_)) return false;
            if (!level.m_8055_(center.m_5484_(direction, 2)).m_60713_(Blocks.f_50723_)) return false;
        }

        for (int dx : new int[]{-1, 1}) {
            for (int dz : new int[]{-1, 1}) {
                if (!level.m_8055_(center.m_7918_(dx, 0, dz)).m_60713_(Blocks.f_50330_)) return false;
            }
        }
        return true;
    }

    @SubscribeEvent
    public void onNecroswordPickup(EntityItemPickupEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        ItemStack stack = event.getItem().m_32055_();
        if (!isNecroswordStack(stack)) return;

        // Without the advancement the pickup is cancelled, so the item stays on the ground.
        if (!hasHorrificAdvancement(player)) {
            event.setCanceled(true);
            player.m_213846_(Component.m_237113_(
                    "§4Некромеч отвергает тебя. Нужно достижение §cУжаснейший§4."
            ));
            return;
        }

        // This runs on every pickup. The grant returns early once the advancement is done.
        grantAdvancementById(player, "galaxy:necrosword/godslayer");
    }

    @SubscribeEvent
    public void onNecroswordRightClick(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        ItemStack stack = event.getItemStack();
        if (!isNecroswordStack(stack)) return;

        if (!hasHorrificAdvancement(player)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
            player.m_213846_(Component.m_237113_(
                    "§4Ты недостаточно ужасен, чтобы владеть Некромечом."
            ));
        }
    }

    @SubscribeEvent
    public void onNecroswordPassiveKill(LivingDeathEvent event) {
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) return;
        if (!isPeacefulMob(event.getEntity())) return;

        // Only kills credited to a server player count, and the count is kept in the player's
        // persistent data.
        int kills = player.getPersistentData().m_128451_("GalaxyPassiveKills") + 1;
        player.getPersistentData().m_128405_("GalaxyPassiveKills", kills);

        // Exact equality means each milestone message is sent once as the count passes it.
        if (kills == 100 || kills == 1_000 || kills == 5_000 || kills == 9_000) {
            player.m_213846_(Component.m_237113_(
                    "§8Путь к Некромечу: §c" + kills + "§8/§c10000"
            ));
        }

        // The counter keeps rising past 10000. The advancement check stops the grant and message
        // from repeating.
        if (kills >= 10_000 && !hasHorrificAdvancement(player)) {
            grantHorrificAdvancement(player);
            player.m_213846_(Component.m_237113_(
                    "§4Ты стал Ужаснейшим. Некромеч теперь может признать тебя."
            ));
        }
    }

    @SubscribeEvent
    public void onNecroswordHurt(LivingHurtEvent event) {
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) return;

        ItemStack weapon = player.m_21205_();
        if (!isNecroswordStack(weapon)) return;

        LivingEntity target = event.getEntity();
        boolean godOrLoki = isGodOrDivineTarget(target);

        if (godOrLoki) {
            // For a positive amount the second term always wins. For example, 10 becomes 10*4.5+80
            // = 125.
            event.setAmount(Math.max(event.getAmount(), event.getAmount() * 4.5F + 80.0F));
            target.m_21195_(MobEffects.f_19605_);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 160, 4, false, false));
            target.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 120, 0, false, false));

            // Контакт адского меча добивает стоящих на последней доле здоровья.
            if (target.m_21223_() <= target.m_21233_() * 0.18F) {
                event.setAmount(event.getAmount() + target.m_21233_() * 0.35F);
            }

            player.m_284548_().m_8767_(
                    ParticleTypes.f_123762_,
                    target.m_20185_(),
                    target.m_20186_() + target.m_20206_() * 0.5D,
                    target.m_20189_(),
                    80,
                    0.6D,
                    0.8D,
                    0.6D,
                    0.04D
            );
        } else {
            // Other targets get a flat +12 instead of the multiplier.
            event.setAmount(event.getAmount() + 12.0F);
        }

        // These effects hit the wielder on every sword hit, whatever the target.
        player.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 80, 0, false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 45, 0, false, false));
    }

    /**
     * If the advancement is not loaded, the kill count alone decides, using the same 10000
     * threshold.
     */
    private static boolean hasHorrificAdvancement(ServerPlayer player) {
        Advancement advancement = player.f_8924_.m_129889_()
                .m_136041_(new ResourceLocation("galaxy:necrosword/horrific"));
        if (advancement == null) {
            return player.getPersistentData().m_128451_("GalaxyPassiveKills") >= 10_000;
        }
        return player.m_8960_().m_135996_(advancement).m_8193_();
    }

    /**
     * Awards every remaining criterion. Unknown ids and already finished advancements are ignored.
     */
    private static void grantAdvancementById(ServerPlayer player, String advancementId) {
        Advancement advancement = player.f_8924_.m_129889_()
                .m_136041_(new ResourceLocation(advancementId));
        if (advancement == null) return;

        AdvancementProgress progress = player.m_8960_().m_135996_(advancement);
        if (progress.m_8193_()) return;

        for (String criterion : progress.m_8219_()) {
            player.m_8960_().m_135988_(advancement, criterion);
        }
    }

    private static void grantHorrificAdvancement(ServerPlayer player) {
        Advancement advancement = player.f_8924_.m_129889_()
                .m_136041_(new ResourceLocation("galaxy:necrosword/horrific"));
        if (advancement == null) return;

        AdvancementProgress progress = player.m_8960_().m_135996_(advancement);
        if (progress.m_8193_()) return;

        for (String criterion : progress.m_8219_()) {
            player.m_8960_().m_135988_(advancement, criterion);
        }
    }

    private static boolean isPeacefulMob(LivingEntity entity) {
        return entity instanceof Animal || entity instanceof AbstractVillager;
    }

    private static boolean isNecroswordStack(ItemStack stack) {
        return stack != null
                && !stack.m_41619_()
                && stack.m_150930_(ModItems.NECROSWORD.get());
    }

    /**
     * A target counts as divine if it has the boss class, a case-insensitive id containing one of
     * three substrings, or one of three string markers.
     */
    private static boolean isGodOrDivineTarget(LivingEntity entity) {
        if (entity == null) return false;
        if (entity instanceof FireGodBossEntity) return true;

        String id = entity.m_20078_();
        if (id != null) {
            String path = id.toLowerCase(Locale.ROOT);
            if (path.contains("fire_god") || path.contains("galactus") || path.contains("loki")) {
                return true;
            }
        }

        return entity.m_19880_().contains("galaxy_fire_god_boss")
                || entity.m_19880_().contains("galaxy_loki_power_loaded")
                || entity.m_19880_().contains("galaxy_fire_god_power_loaded");
    }

}

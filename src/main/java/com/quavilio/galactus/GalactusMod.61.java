package com.quavilio.galactus;

import com.quavilio.galactus.item.ModItems;
import com.quavilio.galactus.network.GalaxyNetwork;
import java.util.Locale;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod("galaxy")
public class GalactusMod {

    private record SuperpowerCurioSlot(Object stacks, int slot, ItemStack stack) {
    }


    /**
     * Does nothing when f_46443_ is set on the player's level. Both inventory lists are scanned
     * first so nothing is touched unless a granted pistol is actually held.
     */
    private static void enforceDeadpoolPistolOwner(ServerPlayer player) {
        if (player == null || player.m_9236_().f_46443_) return;

        boolean hasGranted = false;
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (isGrantedDeadpoolPistol(stack)) {
                hasGranted = true;
                break;
            }
        }
        if (!hasGranted) {
            for (ItemStack stack : player.m_150109_().f_35976_) {
                if (isGrantedDeadpoolPistol(stack)) {
                    hasGranted = true;
                    break;
                }
            }
        }

        if (hasGranted && !canKeepDeadpoolKatana(player)) {
            removeDeadpoolPistols(player, true);
            // Also drops any pending draw request so it cannot hand out a pistol afterwards.
            player.m_20137_("galaxy_deadpool_draw_pistols");
        }
    }

    private static void giveDeadpoolGrenade(ServerPlayer player) {
        if (player == null || !canKeepDeadpoolKatana(player)) {
            return;
        }

        // Only one grenade exists at a time. This removes every grenade, tagged or not, unlike the
        // rifle and shotgun removers which match only granted copies.
        removeDeadpoolGrenades(player);

        ItemStack grenade = new ItemStack(ModItems.DEADPOOL_GRENADE.get());
        grenade.m_41714_(Component.m_237113_("§cГраната Дэдпула"));
        grenade.m_41784_().m_128379_("GalaxyDeadpoolGrantedGrenade", true);

        ItemStack current = player.m_21205_();
        if (!current.m_41619_()) {
            // A copy is offered to the inventory so the stack in hand stays as it is until the add
            // succeeds.
            ItemStack copy = current.m_41777_();
            if (!player.m_150109_().m_36054_(copy)) {
                // No room for the held item: the grenade goes into the inventory instead
                if (!player.m_150109_().m_36054_(grenade)) {
                    // Neither the held item nor the grenade fits: nothing is given.
                    return;
                }
                try {
                    player.f_36095_.m_38946_();
                } catch (Exception ignored) {
                }
                return;
            }
            player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        }
        player.m_21008_(InteractionHand.MAIN_HAND, grenade);

        player.m_150109_().m_6596_();
        try {
            player.f_36095_.m_38946_();
        } catch (Exception ignored) {
        }
        try {
            player.f_36096_.m_38946_();
        } catch (Exception ignored) {
        }
    }

    /**
     * Clears matching stacks in both inventory lists; the refresh calls run only if something
     * changed, each wrapped so one failing does not stop the next.
     */
    private static void removeDeadpoolGrenades(ServerPlayer player) {
        if (player == null) {
            return;
        }

        boolean changed = false;

        for (int i = 0; i < player.m_150109_().f_35974_.size(); i++) {
            ItemStack stack = player.m_150109_().f_35974_.get(i);
            if (stack.m_150930_(ModItems.DEADPOOL_GRENADE.get())) {
                player.m_150109_().f_35974_.set(i, ItemStack.f_41583_);
                changed = true;
            }
        }

        for (int i = 0; i < player.m_150109_().f_35976_.size(); i++) {
            ItemStack stack = player.m_150109_().f_35976_.get(i);
            if (stack.m_150930_(ModItems.DEADPOOL_GRENADE.get())) {
                player.m_150109_().f_35976_.set(i, ItemStack.f_41583_);
                changed = true;
            }
        }

        if (changed) {
            player.m_150109_().m_6596_();
            try {
                player.f_36095_.m_38946_();
            } catch (Exception ignored) {
            }
            try {
                player.f_36096_.m_38946_();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Keeping granted Deadpool items depends on canKeepDeadpoolKatana; losing it clears the
     * grenades and any pending grenade draw.
     */
    private static void enforceDeadpoolGrenadeOwner(ServerPlayer player) {
        if (player == null || player.m_9236_().f_46443_) {
            return;
        }

        if (!canKeepDeadpoolKatana(player)) {
            removeDeadpoolGrenades(player);
            player.m_20137_("galaxy_deadpool_draw_grenade");
        }
    }

    private static void giveDeadpoolRifle(ServerPlayer player) {
        if (player == null || !canKeepDeadpoolKatana(player)) {
            return;
        }

        // Only rifles carrying GalaxyDeadpoolGrantedRifle are removed, so rifles obtained some
        // other way stay.
        removeGrantedDeadpoolRifles(player);

        ItemStack rifle = new ItemStack(ModItems.DEADPOOL_RIFLE.get());
        rifle.m_41714_(Component.m_237113_("§cВинтовка Дэдпула"));
        rifle.m_41784_().m_128379_("GalaxyDeadpoolGrantedRifle", true);
        rifle.m_41663_(Enchantments.f_44986_, 10);
        rifle.m_41663_(Enchantments.f_44962_, 1);

        ItemStack current = player.m_21205_();
        // The rifle takes the main hand when the hand is empty or the held item fits in the
        // inventory; otherwise it goes to the inventory, and if that fails too nothing is given.
        if (current.m_41619_() || player.m_150109_().m_36054_(current.m_41777_())) {
            if (!current.m_41619_()) {
                player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            }
            player.m_21008_(InteractionHand.MAIN_HAND, rifle);
        } else if (!player.m_150109_().m_36054_(rifle)) {
            return;
        }

        player.m_150109_().m_6596_();
        try {
            player.f_36095_.m_38946_();
        } catch (Exception ignored) {
        }
    }

    private static void removeGrantedDeadpoolRifles(ServerPlayer player) {
        if (player == null) {
            return;
        }

        for (int i = 0; i < player.m_150109_().f_35974_.size(); i++) {
            ItemStack s = player.m_150109_().f_35974_.get(i);
            if (s.m_150930_(ModItems.DEADPOOL_RIFLE.get()) && s.m_41782_() && s.m_41783_().m_128471_("GalaxyDeadpoolGrantedRifle")) {
                player.m_150109_().f_35974_.set(i, ItemStack.f_41583_);
            }
        }

        for (int i = 0; i < player.m_150109_().f_35976_.size(); i++) {
            ItemStack s = player.m_150109_().f_35976_.get(i);
            if (s.m_150930_(ModItems.DEADPOOL_RIFLE.get()) && s.m_41782_() && s.m_41783_().m_128471_("GalaxyDeadpoolGrantedRifle")) {
                player.m_150109_().f_35976_.set(i, ItemStack.f_41583_);
            }
        }
    }

    private static void enforceDeadpoolRifleOwner(ServerPlayer player) {
        if (player == null || player.m_9236_().f_46443_) {
            return;
        }

        if (!canKeepDeadpoolKatana(player)) {
            removeGrantedDeadpoolRifles(player);
            player.m_20137_("galaxy_deadpool_draw_rifle");
        }
    }

    /**
     * Same flow as giveDeadpoolRifle, with its own granted marker.
     */
    private static void giveDeadpoolShotgun(ServerPlayer player) {
        if (player == null || !canKeepDeadpoolKatana(player)) {
            return;
        }

        removeGrantedDeadpoolShotguns(player);

        ItemStack shotgun = new ItemStack(ModItems.DEADPOOL_SHOTGUN.get());
        shotgun.m_41714_(Component.m_237113_("§cДробовик Дэдпула"));
        shotgun.m_41784_().m_128379_("GalaxyDeadpoolGrantedShotgun", true);
        shotgun.m_41663_(Enchantments.f_44986_, 10);
        shotgun.m_41663_(Enchantments.f_44962_, 1);

        ItemStack current = player.m_21205_();
        if (current.m_41619_() || player.m_150109_().m_36054_(current.m_41777_())) {
            if (!current.m_41619_()) {
                player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            }
            player.m_21008_(InteractionHand.MAIN_HAND, shotgun);
        } else if (!player.m_150109_().m_36054_(shotgun)) {
            return;
        }

        player.m_150109_().m_6596_();
        try {
            player.f_36095_.m_38946_();
        } catch (Exception ignored) {
        }
    }

    private static void removeGrantedDeadpoolShotguns(ServerPlayer player) {
        if (player == null) {
            return;
        }

        for (int i = 0; i < player.m_150109_().f_35974_.size(); i++) {
            ItemStack s = player.m_150109_().f_35974_.get(i);
            if (s.m_150930_(ModItems.DEADPOOL_SHOTGUN.get()) && s.m_41782_() && s.m_41783_().m_128471_("GalaxyDeadpoolGrantedShotgun")) {
                player.m_150109_().f_35974_.set(i, ItemStack.f_41583_);
            }
        }

        for (int i = 0; i < player.m_150109_().f_35976_.size(); i++) {
            ItemStack s = player.m_150109_().f_35976_.get(i);
            if (s.m_150930_(ModItems.DEADPOOL_SHOTGUN.get()) && s.m_41782_() && s.m_41783_().m_128471_("GalaxyDeadpoolGrantedShotgun")) {
                player.m_150109_().f_35976_.set(i, ItemStack.f_41583_);
            }
        }
    }

    private static void enforceDeadpoolShotgunOwner(ServerPlayer player) {
        if (player == null || player.m_9236_().f_46443_) {
            return;
        }

        if (!canKeepDeadpoolKatana(player)) {
            removeGrantedDeadpoolShotguns(player);
            player.m_20137_("galaxy_deadpool_draw_shotgun");
        }
    }

    /**
     * A missing slot counts as not equipped.
     */
    private static boolean hasEquippedAntManPowerToken(ServerPlayer player) {
        if (player == null) {
            return false;
        }

        SuperpowerCurioSlot access = findSuperpowerCurioSlot(player);
        return access != null && access.stack().m_150930_(ModItems.ANT_MAN_POWER_TOKEN.get());
    }

    private static void handleAntManSuitPower(ServerPlayer player) {
        if (player == null || player.f_8924_ == null) {
            return;
        }

        boolean hasToken = hasEquippedAntManPowerToken(player);
        boolean controllerLoaded = player.m_19880_().contains("galaxy_ant_man_suit_power_given");
        boolean suitActive = player.m_19880_().contains("galaxy_ant_man_suit_active");

        // First tick with the token grants the power and starts from a fixed state, suit off and
        // scale 1.0. Execution then falls through to the per-tick handling below on the same tick.
        if (hasToken && !controllerLoaded) {
            grantPalladiumPowerByEverySyntax(player, "galaxy:ant_man");
            unlockAllAbilitiesByCommand(player, "galaxy:ant_man");
            player.m_20049_("galaxy_ant_man_suit_power_given");
            player.m_20049_("galaxy_ant_man_power_loaded");
            player.m_20137_("galaxy_ant_man_suit_active");
            player.m_20137_("galaxy_ant_man_wear_suit");
            player.m_20137_("galaxy_ant_man_remove_suit");
            setAntManScale(player, 1.0D);
            updateAntManSmallFlight(player, false);
            GalaxyNetwork.syncAntManSuitState(player, false);
            controllerLoaded = true;
            suitActive = false;
        } else if (!hasToken && controllerLoaded) {
            if (suitActive) {
                GalaxyNetwork.broadcastAntManTransformation(player, false);
            } else {
                GalaxyNetwork.syncAntManSuitState(player, false);
            }
            removePowerByEverySyntax(player, "galaxy:ant_man");
            player.m_20137_("galaxy_ant_man_suit_power_given");
            player.m_20137_("galaxy_ant_man_power_loaded");
            player.m_20137_("galaxy_ant_man_suit_active");
            player.m_20137_("galaxy_ant_man_wear_suit");
            player.m_20137_("galaxy_ant_man_remove_suit");
            player.m_20137_("galaxy_ant_man_size_mode");
            setAntManScale(player, 1.0D);
            updateAntManSmallFlight(player, false);
            runConsoleCommand(player.f_8924_, player.m_284548_(), "scale reset pehkui:base " + player.m_36316_().getName());
            runConsoleCommand(player.f_8924_, player.m_284548_(), "scale reset " + player.m_36316_().getName());
            return;
        } else if (!hasToken || !controllerLoaded) {
            return;
        }

        // Resends the suit state while f_19797_ is 0 to 4, so a freshly started tick counter still
        // gets the current state.
        if (player.f_19797_ <= 4) {
            GalaxyNetwork.syncAntManSuitState(player, suitActive);
        }

        // remove() runs before the suitActive check, so a wear request is used up even when the
        // suit is already on and cannot fire on a later tick.
        if (player.m_19880_().remove("galaxy_ant_man_wear_suit") && !suitActive) {
            player.m_20049_("galaxy_ant_man_suit_active");
            suitActive = true;
            GalaxyNetwork.broadcastAntManTransformation(player, true);

            if (player.m_9236_() instanceof ServerLevel level) {
                level.m_8767_(new DustParticleOptions(new Vector3f(0.95F, 0.05F, 0.06F), 1.15F),
                        player.m_20185_(),
                        player.m_20186_() + player.m_20206_() * 0.48D,
                        player.m_20189_(),
                        42,
                        0.28D,
                        0.12D,
                        0.28D,
                        0.025D);
                level.m_8767_(new DustParticleOptions(new Vector3f(0.08F, 0.42F, 1.0F), 0.85F),
                        player.m_20185_(),
                        player.m_20186_() + player.m_20206_() * 0.48D,
                        player.m_20189_(),
                        28,
                        0.24D,
                        0.12D,
                        0.24D,
                        0.020D);
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_11736_, SoundSource.PLAYERS, 0.75F, 1.65F);
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_12376_, SoundSource.PLAYERS, 0.42F, 1.95F);
            }
        }

        // The removal request is likewise cleared whether or not the suit is active.
        if (player.m_19880_().remove("galaxy_ant_man_remove_suit") && suitActive) {
            player.m_20137_("galaxy_ant_man_suit_active");
            suitActive = false;
            GalaxyNetwork.broadcastAntManTransformation(player, false);

            setAntManScale(player, 1.0D);
            player.m_20137_("galaxy_ant_man_size_mode");
            updateAntManSmallFlight(player, false);

            if (player.m_9236_() instanceof ServerLevel level) {
                level.m_8767_(new DustParticleOptions(new Vector3f(0.95F, 0.05F, 0.06F), 0.95F),
                        player.m_20185_(),
                        player.m_20186_() + player.m_20206_() * 0.48D,
                        player.m_20189_(),
                        36,
                        0.30D,
                        0.16D,
                        0.30D,
                        0.018D);
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_11738_, SoundSource.PLAYERS, 0.68F, 1.55F);
            }
        }

        // A stored value of 0 or below counts as unset and is read as the normal size 1.0. Flight
        // uses the same 0.75 threshold as setAntManScale.
        double scale = player.getPersistentData().m_128459_("GalaxyAntManScale");
        if (scale <= 0.0D) {
            scale = 1.0D;
        }
        updateAntManSmallFlight(player, suitActive && scale < 0.75D);
    }

    /**
     * Needs the power loaded, the suit on and size mode selected. A direction of 0 keeps the scale
     * but still reapplies it and shows the particles and message.
     */
    public static void handleAntManSizeScroll(ServerPlayer player, int direction) {
        if (player == null || player.f_8924_ == null) {
            return;
        }

        if (!player.m_19880_().contains("galaxy_ant_man_power_loaded") || !player.m_19880_().contains("galaxy_ant_man_suit_active")) {
            return;
        }

        if (!player.m_19880_().contains("galaxy_ant_man_size_mode")) {
            return;
        }

        double scale = player.getPersistentData().m_128459_("GalaxyAntManScale");
        if (scale <= 0.0D) {
            scale = 1.0D;
        }

        if (direction > 0) {
            scale += 0.25D;
        } else if (direction < 0) {
            scale -= 0.25D;
        }

        // Clamped to 0.25–3.0 in steps of 0.25: from 2.75 one step up gives 3.0 and further steps
        // stay there; from 0.5 two steps down stop at 0.25.
        scale = Math.max(0.25D, Math.min(3.0D, scale));
        setAntManScale(player, scale);

        // Reddish dust when growing, bluish when shrinking or when direction is 0.
        player.m_284548_().m_8767_(
                new DustParticleOptions(new Vector3f(direction > 0 ? 1.0F : 0.1F, 0.1F, direction > 0 ? 0.1F : 1.0F), 1.3F),
                player.m_20185_(),
                player.m_20186_() + player.m_20206_() * 0.5D,
                player.m_20189_(),
                35,
                0.35D,
                0.65D,
                0.35D,
                0.02D);

        player.m_213846_(Component.m_237113_("§7Размер: §e" + String.format(Locale.ROOT, "%.2f", scale) + "x"));
    }

    /**
     * Stores the value in persistent data first, then applies it through two console scale
     * commands and sets effects and flight for the new size.
     */
    private static void setAntManScale(ServerPlayer player, double scale) {
        player.getPersistentData().m_128347_("GalaxyAntManScale", scale);

        // Locale.ROOT keeps a dot as the decimal separator whatever the server locale, so the
        // command reads "0.75" and never "0,75".
        String value = String.format(Locale.ROOT, "%.2f", scale);
        runConsoleCommand(player.f_8924_, player.m_284548_(), "scale set pehkui:base " + value + " " + player.m_36316_().getName());
        runConsoleCommand(player.f_8924_, player.m_284548_(), "scale set " + value + " " + player.m_36316_().getName());

        // Below 0.75 counts as small. These effects last 60 ticks, so they fade unless reapplied.
        if (scale < 0.75D) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 60, 2, false, false));
            updateAntManSmallFlight(player, true);
        } else {
            updateAntManSmallFlight(player, false);
            if (scale > 1.5D) {
                // Amplifier is floor(scale - 1) capped at 2: 1.75 gives 0, 2.0 and 2.75 give 1,
                // 3.0 gives 2.
                player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 60, Math.min(2, (int) Math.floor(scale - 1.0D)), false, false));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 0, false, false));
            }
        }
    }

    /**
     * Flight is granted only while both the loaded and active tags are present; any other call
     * with the marker tag set revokes it, so dropping either tag ends flight on the next call.
     */
    private static void updateAntManSmallFlight(ServerPlayer player, boolean shouldFly) {
        if (player == null || player.f_8924_ == null) {
            return;
        }

        boolean active = player.m_19880_().contains("galaxy_ant_man_small_flight_active");
        if (shouldFly && player.m_19880_().contains("galaxy_ant_man_power_loaded") && player.m_19880_().contains("galaxy_ant_man_suit_active")) {
            // Re-grant periodically so the flight power stays in place
            if (!active || player.f_19797_ % 40 == 0) {
                grantPalladiumPowerByEverySyntax(player, "galaxy:ant_man_small_flight");
                unlockAllAbilitiesByCommand(player, "galaxy:ant_man_small_flight");
                player.m_20049_("galaxy_ant_man_small_flight_active");
            }
            // Reapplied on every qualifying call for 60 ticks, longer than the 40-tick re-grant
            // period.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 60, 0, false, false));
        } else if (active) {
            removePowerByEverySyntax(player, "galaxy:ant_man_small_flight");
            player.m_20137_("galaxy_ant_man_small_flight_active");
        }
    }


    private static void handleVibeCwPlayerTick(ServerPlayer player) {
        if (player == null || player.f_8924_ == null) {
            return;
        }

        if (!player.m_19880_().contains("galaxy_vibe_cw_power_loaded")) {
            return;
        }

        // Passive effects of 40 ticks, renewed each call while the power is loaded, so they lapse
        // within 40 ticks once the loaded tag is gone.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 40, 1, true, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 40, 0, true, false));

        // Each ability trigger tag is consumed once and runs its server-side handler
        if (player.m_19880_().contains("galaxy_vibe_cw_blast")) {
            player.m_20137_("galaxy_vibe_cw_blast");
            handleVibeCwBlast(player);
        }
        if (player.m_19880_().contains("galaxy_vibe_cw_breach")) {
            player.m_20137_("galaxy_vibe_cw_breach");
            handleVibeCwBreach(player);
        }
        if (player.m_19880_().contains("galaxy_vibe_cw_phase")) {
            player.m_20137_("galaxy_vibe_cw_phase");
            // The phase trigger needs no separate handler; its effects are applied here.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 120, 4, false, false));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 120, 4, false, false));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 60, 0, false, false));
        }
        if (player.m_19880_().contains("galaxy_vibe_cw_shockwave")) {
            player.m_20137_("galaxy_vibe_cw_shockwave");
            handleVibeCwShockwave(player);
        }
        if (player.m_19880_().contains("galaxy_vibe_cw_sonic_waves")) {
            player.m_20137_("galaxy_vibe_cw_sonic_waves");
            handleVibeCwSonicWaves(player);
        }
    }


    private static void handleVibeCwSonicWaves(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 center = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();

        // Samples the look ray from 1 to 18 blocks in 0.75 steps: 1.0, 1.75 … 17.5, 23 points in
        // all, since 18.25 passes the bound. The radius grows as 1 + 0.12d, from 1.12 at the first
        // point to 3.1 at the last.
        for (double d = 1.0D; d <= 18.0D; d += 0.75D) {
            Vec3 p = center.m_82549_(look.m_82490_(d));
            double radius = 1.0D + d * 0.12D;

            level.m_8767_(new DustParticleOptions(new Vector3f(0.0F, 0.65F, 1.0F), 1.8F),
                    p.f_82479_, p.f_82480_, p.f_82481_, 10, radius * 0.25D, radius * 0.12D, radius * 0.25D, 0.0D);
            level.m_8767_(ParticleTypes.f_235902_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);

            // Neighbouring spheres overlap, so one entity can be caught at several sample points
            // and takes the damage, effects and push once for each point it falls in.
            for (LivingEntity e : level.m_6443_(LivingEntity.class, new AABB(p, p).m_82400_(radius),
                    ent -> ent != player && ent.m_6084_() && !ent.m_5833_())) {
                e.m_6469_(level.m_269111_().m_269425_(), 20.0F);
                boolean satsuApplied = false;
                // The effect is looked up by id at runtime so this keeps working when that
                // namespace has no such entry; null then selects the fallback effects below.
                MobEffect dampenedSonic = BuiltInRegistries.f_256974_.m_6612_(new ResourceLocation("satsu_ironman_addon", "dampened_sonic")).orElse(null);
                if (dampenedSonic != null) {
                    e.m_7292_(new MobEffectInstance(dampenedSonic, 220, 0, false, false, true));
                    satsuApplied = true;
                }
                String targetId = e.m_20149_();
                // 11 seconds matches the 220 ticks used above at 20 ticks per second. The command
                // runs whether or not the lookup succeeded.
                runConsoleCommand(player.f_8924_, level, "effect give " + targetId + " satsu_ironman_addon:dampened_sonic 11 0 true");

                if (!satsuApplied) {
                    e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 220, 6, false, false, true));
                    e.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 220, 4, false, false, true));
                }
                e.m_5997_(look.f_82479_ * 0.55D, 0.18D, look.f_82481_ * 0.55D);
                e.f_19864_ = true;
            }
        }

        runAsPlayer(player.f_8924_, player, "playsound minecraft:entity.warden.sonic_boom master @a[distance=..45] ~ ~ ~ 1 1.2");
    }

}

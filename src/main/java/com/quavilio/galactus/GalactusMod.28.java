package com.quavilio.galactus;
import com.quavilio.galactus.item.ModItems;
import com.quavilio.galactus.network.GalaxyNetwork;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import net.minecraft.advancements.Advancement;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod("galaxy")
public class GalactusMod {

    /**
     * Hands out each power's token once, the first time its flag tag is present. The id string
     * builds the keys that mark the token as received. This list must stay in step with
     * isPermanentPowerToken.
     */
    private static void ensureSuperpowerSkinCore(ServerPlayer player) {
        Set<String> tags = player.m_19880_();
        givePowerToken(player, tags.contains("galaxy_vision_powered"), "vision", (Item) ModItems.VISION_POWER_TOKEN.get());
        givePowerToken(player, tags.contains("galaxy_mystique_powered"), "mystique", (Item) ModItems.MYSTIQUE_POWER_TOKEN.get());
        givePowerToken(player, tags.contains("galaxy_hulk_power_loaded"), "hulk", (Item) ModItems.HULK_POWER_TOKEN.get());
        givePowerToken(player, tags.contains("galaxy_doom_power_loaded"), "doom", (Item) ModItems.DOOM_POWER_TOKEN.get());
        givePowerToken(player, tags.contains("galaxy_fire_god_power_loaded"), "fire_god", (Item) ModItems.FIRE_GOD_POWER_TOKEN.get());
        givePowerToken(player, tags.contains("galaxy_loki_power_loaded"), "loki", (Item) ModItems.LOKI_POWER_TOKEN.get());
        givePowerToken(player, tags.contains("galaxy_ant_man_power_loaded"), "ant_man", (Item) ModItems.ANT_MAN_POWER_TOKEN.get());
        givePowerToken(player, tags.contains("galaxy_deadpool_power_loaded"), "deadpool", (Item) ModItems.DEADPOOL_POWER_TOKEN.get());
        givePowerToken(player, tags.contains("galaxy_vibe_cw_power_loaded"), "vibe", (Item) ModItems.VIBE_POWER_TOKEN.get());
        givePowerToken(player, tags.contains("galaxy_quicksilver_power_loaded"), "quicksilver", (Item) ModItems.QUICKSILVER_POWER_TOKEN.get());
        givePowerToken(player, tags.contains("galaxy_strange_power_loaded"), "strange", (Item) ModItems.STRANGE_POWER_TOKEN.get());
        givePowerToken(player, tags.contains("galaxy_wanda_power_loaded"), "wanda", (Item) ModItems.WANDA_POWER_TOKEN.get());
        givePowerToken(player, tags.contains("galaxy_captain_powered"), "captain_america", (Item) ModItems.CAPTAIN_AMERICA_POWER_TOKEN.get());
        givePowerToken(player, tags.contains("galaxy_thor_stormborn"), "thor", (Item) ModItems.THOR_POWER_TOKEN.get());
    }

    private static void syncSuperpowerFormSkin(ServerPlayer player) {
        // The if-chain sets precedence: the Vision disguise beats the fire god super form, which
        // beats the transformed Hulk. The empty string is what is sent when no form applies.
        String skin = "";
        if (player.m_19880_().contains("galaxy_vision_disguise")) skin = "__vision_disguise__";
        else if (player.m_19880_().contains("galaxy_fire_god_super_form")) skin = "fire_god_super";
        else if (player.m_19880_().contains("galaxy_hulk_transformed")) skin = "hulk";
        else if (player.m_19880_().contains("galaxy_hulk_power_loaded")) skin = "__player__";
            // Human forms render with the player's own skin
        else if (player.m_19880_().contains("galaxy_vision_human") || player.m_19880_().contains("galaxy_loki_human_form")) skin = "__player__";
        String previous = player.getPersistentData().m_128461_("GalaxySyncedTokenFormSkin");
        // Unchanged skins are still re-broadcast every 40 ticks
        if (skin.equals(previous) && player.f_19797_ % 40 != 0) return;
        // Stored before broadcasting so that the next tick compares against the value just sent.
        player.getPersistentData().m_128359_("GalaxySyncedTokenFormSkin", skin);
        GalaxyNetwork.broadcastSuperpowerSkin(player, skin);
    }

    /**
     * stacks is the reflective slot handler and slot is the index inside it. stack is what that
     * slot held when it was looked up. Writes go through setSuperpowerCurioStack, never through
     * this field.
     */
    private record SuperpowerCurioSlot(Object stacks, int slot, ItemStack stack) {}

    /**
     * While a temporary form is active, the permanent token in the superpower slot is swapped for
     * a second-form token. When the form ends, the original is put back. The original is kept in
     * two places, inside the second-form token and in the player's persistent data, so either one
     * can restore it.
     */
    private static void syncTemporaryFormToken(ServerPlayer player) {
        boolean temporaryForm = player.m_19880_().contains("galaxy_vision_disguise")
                || player.m_19880_().contains("galaxy_vision_human")
                || player.m_19880_().contains("galaxy_mystique_disguise")
                || player.m_19880_().contains("galaxy_fire_god_super_form")
                || player.m_19880_().contains("galaxy_hulk_transformed")
                || player.m_19880_().contains("galaxy_loki_human_form");
        SuperpowerCurioSlot access = findSuperpowerCurioSlot(player);
        if (access == null) return;
        ItemStack equipped = access.stack();
        if (temporaryForm) {
            // Already swapped: only stray copies of the second-form token are cleared.
            if (equipped.m_150930_((Item) ModItems.SECOND_FORM_POWER_TOKEN.get())) {
                removeLooseSecondFormTokens(player);
                return;
            }
            CompoundTag original = null;
            if (isPermanentPowerToken(equipped)) {
                original = equipped.m_41739_(new CompoundTag());
                player.getPersistentData().m_128365_("GalaxySecondFormOriginalToken", original.m_6426_());
            } else if (player.getPersistentData().m_128425_("GalaxySecondFormOriginalToken", 10)) {
                original = player.getPersistentData().m_128469_("GalaxySecondFormOriginalToken").m_6426_();
            }
            // With no saved original there is nothing to restore later, so the slot is left
            // untouched.
            if (original != null && !original.m_128456_()) {
                removeLooseSecondFormTokens(player);
                ItemStack secondForm = new ItemStack((ItemLike) ModItems.SECOND_FORM_POWER_TOKEN.get());
                secondForm.m_41784_().m_128365_("GalaxyOriginalPowerToken", original.m_6426_());
                setSuperpowerCurioStack(access, secondForm);
            }
            return;
        }
        // Restore path: the copy carried by the second-form token is preferred, and persistent
        // data is the fallback.
        CompoundTag original = null;
        if (equipped.m_150930_((Item) ModItems.SECOND_FORM_POWER_TOKEN.get())) {
            CompoundTag tokenTag = equipped.m_41783_();
            if (tokenTag != null && tokenTag.m_128425_("GalaxyOriginalPowerToken", 10)) {
                original = tokenTag.m_128469_("GalaxyOriginalPowerToken").m_6426_();
            }
        }
        if (original == null || original.m_128456_()) {
            if (player.getPersistentData().m_128425_("GalaxySecondFormOriginalToken", 10)) {
                original = player.getPersistentData().m_128469_("GalaxySecondFormOriginalToken").m_6426_();
            }
        }
        if (original != null && !original.m_128456_()) {
            // Restore first, then clear the backup key, so the next temporary form saves a fresh
            // original. With no original in either place, the slot is left as it is.
            setSuperpowerCurioStack(access, ItemStack.m_41712_(original));
            removeLooseSecondFormTokens(player);
            player.getPersistentData().m_128473_("GalaxySecondFormOriginalToken");
        }
    }

    // Curios is reached through reflection, so it is not needed at compile time
    private static SuperpowerCurioSlot findSuperpowerCurioSlot(ServerPlayer player) {
        try {
            // Any failure here, such as the API being absent or shaped differently, yields null.
            // Callers treat null as having no superpower slot.
            Class<?> api = Class.forName("top.theillusivec4.curios.api.CuriosApi");
            Object lazy = api.getMethod("getCuriosInventory", LivingEntity.class).invoke(null, player);
            Object resolved = lazy.getClass().getMethod("resolve").invoke(lazy);
            if (!(resolved instanceof Optional<?> optional) || optional.isEmpty()) return null;
            Object curios = optional.get().getClass().getMethod("getCurios").invoke(optional.get());
            if (!(curios instanceof Map<?, ?> map)) return null;
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                String id = String.valueOf(entry.getKey());
                // Accepts both a bare and a namespaced slot id. Only the first matching slot type
                // and only its slot 0 are used.
                if (!id.equals("superpowers") && !id.endsWith(":superpowers")) continue;
                Object stacks = entry.getValue().getClass().getMethod("getStacks").invoke(entry.getValue());
                int slots = (Integer) stacks.getClass().getMethod("getSlots").invoke(stacks);
                // A matching type with zero slots ends the search instead of trying later entries.
                if (slots <= 0) return null;
                Object value = stacks.getClass().getMethod("getStackInSlot", Integer.TYPE).invoke(stacks, 0);
                return new SuperpowerCurioSlot(stacks, 0, value instanceof ItemStack item ? item.m_41777_() : ItemStack.f_41583_);
            }
        } catch (Throwable ignored) {
            return null;
        }
        return null;
    }

    private static void setSuperpowerCurioStack(SuperpowerCurioSlot access, ItemStack stack) {
        // Failures are swallowed, so callers cannot tell whether the write happened.
        try {
            access.stacks().getClass().getMethod("setStackInSlot", Integer.TYPE, ItemStack.class)
                    .invoke(access.stacks(), access.slot(), stack);
        } catch (Throwable ignored) {
        }
    }

    /**
     * The second-form token is deliberately not in this list, so it can never be saved as an
     * original.
     */
    private static boolean isPermanentPowerToken(ItemStack stack) {
        if (stack.m_41619_()) return false;
        Item item = stack.m_41720_();
        return item == ModItems.VISION_POWER_TOKEN.get()
                || item == ModItems.MYSTIQUE_POWER_TOKEN.get()
                || item == ModItems.HULK_POWER_TOKEN.get()
                || item == ModItems.DOOM_POWER_TOKEN.get()
                || item == ModItems.FIRE_GOD_POWER_TOKEN.get()
                || item == ModItems.LOKI_POWER_TOKEN.get()
                || item == ModItems.ANT_MAN_POWER_TOKEN.get()
                || item == ModItems.DEADPOOL_POWER_TOKEN.get()
                || item == ModItems.VIBE_POWER_TOKEN.get()
                || item == ModItems.QUICKSILVER_POWER_TOKEN.get()
                || item == ModItems.STRANGE_POWER_TOKEN.get()
                || item == ModItems.WANDA_POWER_TOKEN.get()
                || item == ModItems.CAPTAIN_AMERICA_POWER_TOKEN.get()
                || item == ModItems.THOR_POWER_TOKEN.get();
    }

    /**
     * Clears every inventory slot that holds a second-form token, whatever its count or tag.
     */
    private static void removeLooseSecondFormTokens(ServerPlayer player) {
        for (int slot = 0; slot < player.m_150109_().m_6643_(); ++slot) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            if (stack.m_150930_((Item) ModItems.SECOND_FORM_POWER_TOKEN.get())) {
                player.m_150109_().m_6836_(slot, ItemStack.f_41583_);
            }
        }
        player.m_150109_().m_6596_();
    }

    private static void givePowerToken(ServerPlayer player, boolean hasPower, String id, Item token) {
        String receivedTag = "galaxy_received_" + id + "_power_token";
        String receivedKey = "GalaxyReceivedPowerToken_" + id;
        // Either marker, the entity tag or the persistent boolean, blocks a reissue.
        if (!hasPower || player.m_19880_().contains(receivedTag) || player.getPersistentData().m_128471_(receivedKey)) {
            return;
        }
        ItemStack stack = new ItemStack(token);
        // With a full inventory the token is dropped at the player's feet. It still counts as
        // received.
        if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
        }
        player.m_20049_(receivedTag);
        player.getPersistentData().m_128379_(receivedKey, true);
    }

    /**
     * Vision players get every criterion of the powerborne worthiness advancement. It returns
     * early once that advancement is done, and any failure is ignored.
     */
    private static void handleGalaxyMjolnirWorthiness(ServerPlayer player) {
        boolean vision = player.m_19880_().contains("galaxy_vision_powered")
                || player.m_19880_().contains("galaxy_vision_mind_stone_active")
                || player.m_19880_().contains("galaxy_vision_disguise");
        if (!vision) return;
        try {
            Advancement worthy = player.f_8924_.m_129889_().m_136041_(new ResourceLocation("powerborne", "worthiness/worthy"));
            if (worthy == null || player.m_8960_().m_135996_(worthy).m_8193_()) return;
            for (String criterion : worthy.m_138325_().keySet()) {
                player.m_8960_().m_135988_(worthy, criterion);
            }
            player.m_20049_("galaxy_vision_mjolnir_worthy");
        } catch (Throwable ignored) {
        }
    }

    /**
     * Highest priority, so this handler sees the interaction first. The event is cancelled only
     * after the hammer has actually been handed over.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onWorthyPlayerUsesForeignMjolnir(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.m_9236_().m_5776_()) return;
        Entity target = event.getTarget();
        // Hammers still tagged fresh are left alone.
        if (!target.m_19880_().contains("powerborne.mjolnir") || target.m_19880_().contains("powerborne.fresh")) return;
        String ownerId = target.getPersistentData().m_128461_("OwnerUUID");
        // Ownerless hammers, the player's own hammer, and unworthy players fall through to normal
        // handling.
        if (ownerId.isBlank() || ownerId.equals(player.m_20148_().toString()) || !isMjolnirWorthy(player)) return;
        Entity stand = target.m_20202_();
        // The hammer entity must be riding an armor stand that carries the same tag.
        if (!(stand instanceof ArmorStand armorStand) || !stand.m_19880_().contains("powerborne.mjolnir")) return;

        // Worthy player takes someone else's Mjolnir as a borrowed item.
        target.getPersistentData().m_128359_("GalaxyMjolnirOriginalOwner", ownerId);
        target.getPersistentData().m_128359_("OwnerUUID", player.m_20148_().toString());

        ItemStack hammer = armorStand.m_21205_().m_41777_();
        // If the stand holds nothing, the registry item is used instead. Air means that id is not
        // registered, so nothing is given.
        if (hammer.m_41619_()) {
            Item item = (Item) BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("powerborne", "mjolnir"));
            if (item == Items.f_41852_) return;
            hammer = new ItemStack(item);
        }
        // Always a single hammer, whatever the stand held.
        hammer.m_41764_(1);
        CompoundTag tag = hammer.m_41784_();
        tag.m_128359_("GalaxyMjolnirOriginalOwner", ownerId);
        // handleBorrowedMjolnirRecall uses the stand's UUID to decide when to take the hammer
        // back.
        tag.m_128362_("GalaxyMjolnirRecallStand", armorStand.m_20148_());

        boolean accepted;
        // An empty main hand takes the hammer directly. Otherwise it goes into the inventory, and
        // if there is no room the stand keeps its item.
        if (player.m_21205_().m_41619_()) {
            player.m_21008_(InteractionHand.MAIN_HAND, hammer);
            accepted = true;
        } else {
            accepted = player.m_150109_().m_36054_(hammer);
        }
        if (!accepted) return;

        // Only reached once the player holds the hammer, so it is never lost.
        armorStand.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        target.m_146870_();
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12516_, SoundSource.PLAYERS, 1.0F, 0.85F);
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    private static boolean isMjolnirWorthy(ServerPlayer player) {
        if (isVisionPlayer(player) || isPowerborneThor(player)) return true;
        try {
            Advancement worthy = player.f_8924_.m_129889_().m_136041_(new ResourceLocation("powerborne", "worthiness/worthy"));
            return worthy != null && player.m_8960_().m_135996_(worthy).m_8193_();
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean isPowerborneThor(ServerPlayer player) {
        try {
            // The single-string constructor splits each id into namespace and path at the colon.
            for (String id : new String[]{"powerborne:thor_origin", "powerborne:origins/thor", "powerborne:worthiness/worthy"}) {
                Advancement advancement = player.f_8924_.m_129889_().m_136041_(new ResourceLocation(id));
                if (advancement != null && player.m_8960_().m_135996_(advancement).m_8193_()) return true;
            }
        } catch (Throwable ignored) {
        }
        // Fallback: tags are matched case-insensitively by substring.
        for (String tag : player.m_19880_()) {
            String lower = tag.toLowerCase(Locale.ROOT);
            if ((lower.contains("powerborne") || lower.contains("powernbone"))
                    && (lower.contains("thor") || lower.contains("god_of_thunder"))) {
                return true;
            }
        }
        return hasPalladiumPower(player, "powerborne:thor") || hasPalladiumPower(player, "powerborne:god_of_thunder");
    }

    /**
     * A borrowed hammer is taken back only when its stand exists in no loaded level and the
     * original owner is online holding their own Mjolnir.
     */
    private static void handleBorrowedMjolnirRecall(ServerPlayer borrower) {
        for (int slot = 0; slot < borrower.m_150109_().m_6643_(); ++slot) {
            ItemStack stack = borrower.m_150109_().m_8020_(slot);
            CompoundTag tag = stack.m_41783_();
            if (tag == null || !tag.m_128403_("GalaxyMjolnirRecallStand")) continue;
            UUID standId = tag.m_128342_("GalaxyMjolnirRecallStand");
            boolean standStillExists = false;
            for (ServerLevel level : borrower.f_8924_.m_129785_()) {
                if (level.m_8791_(standId) != null) {
                    standStillExists = true;
                    break;
                }
            }
            if (standStillExists) continue;
            ServerPlayer owner = null;
            try {
                // A malformed owner UUID leaves owner null, and the slot is skipped.
                owner = borrower.f_8924_.m_6846_().m_11259_(UUID.fromString(tag.m_128461_("GalaxyMjolnirOriginalOwner")));
            } catch (IllegalArgumentException ignored) {
            }
            if (owner == null || !playerHasPowerborneMjolnir(owner)) continue;
            borrower.m_150109_().m_6836_(slot, ItemStack.f_41583_);
            borrower.m_150109_().m_6596_();
        }
    }

    private static boolean playerHasPowerborneMjolnir(ServerPlayer player) {
        ResourceLocation id = new ResourceLocation("powerborne", "mjolnir");
        for (int slot = 0; slot < player.m_150109_().m_6643_(); ++slot) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            if (!stack.m_41619_() && id.equals(BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()))) return true;
        }
        return false;
    }

    private static void handleWandaChaosShot(ServerPlayer player) {
        if (!player.m_19880_().contains("galaxy_wanda_chaos_shot")) return;
        // The trigger tag is removed first, so the shot fires once even when nothing is hit.
        player.m_20137_("galaxy_wanda_chaos_shot");
        net.minecraft.server.level.ServerLevel level = player.m_284548_();
        Vec3 look = player.m_20154_();
        // A near-zero look vector is rejected before it is normalised.
        if (look.m_82556_() < 1.0E-6) return;
        look = look.m_82541_();
        // The horizontal perpendicular is (-z, 0, x): a look of (0, 0, 1) gives (-1, 0, 0).
        // Looking straight up or down gives zero, hence the fallback.
        Vec3 right = new Vec3(-look.f_82481_, 0.0D, look.f_82479_);
        right = right.m_82556_() < 1.0E-6 ? new Vec3(1.0D, 0.0D, 0.0D) : right.m_82541_();
        // The shot starts 0.45 to the right, 0.55 below and 0.7 ahead of the eyes.
        Vec3 start = player.m_146892_()
                .m_82549_(right.m_82490_(0.45D))
                .m_82520_(0.0D, -0.55D, 0.0D)
                .m_82549_(look.m_82490_(0.7D));
        LivingEntity target = null;
        double bestDistance = Double.MAX_VALUE;
        // Samples every 0.5 blocks out to 18, which is 36 points, each with a box grown by 1.25.
        // The first point with any hit wins, and within it the entity nearest that point is
        // chosen.
        for (double distance = 0.5D; distance <= 18.0D; distance += 0.5D) {
            Vec3 point = start.m_82549_(look.m_82490_(distance));
            AABB box = new AABB(point, point).m_82400_(1.25D);
            List<LivingEntity> entities = level.m_6443_(LivingEntity.class, box,
                    e -> e.m_6084_() && e != player && !e.m_5833_());
            for (LivingEntity entity : entities) {
                double current = entity.m_20238_(point);
                if (current < bestDistance) {
                    bestDistance = current;
                    target = entity;
                }
            }
            if (target != null) break;
        }
        if (target == null) return;
        // 14 damage. Effect durations are in ticks, and amplifier 1 means level 2.
        target.m_6469_(level.m_269111_().m_269425_(), 14.0F);
        target.m_7292_(new MobEffectInstance(MobEffects.f_19620_, 18, 0, false, false, true));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 60, 1, false, false, true));
        target.m_5997_(look.f_82479_ * 0.55D, 0.18D, look.f_82481_ * 0.55D);
        target.f_19864_ = true;
    }

    private static void handleWandaChaosBlast(ServerPlayer player) {
        if (!player.m_19880_().contains("galaxy_wanda_chaos_blast")) return;
        player.m_20137_("galaxy_wanda_chaos_blast");
        net.minecraft.server.level.ServerLevel level = player.m_284548_();
        Vec3 center = player.m_20182_().m_82520_(0.0D, 1.0D, 0.0D);
        double radius = 11.0D;
        // The box is 11 wide on each side and 4 tall. The distance filter then trims its corners
        // to a sphere of radius 11.
        AABB area = new AABB(center, center).m_82377_(radius, 4.0D, radius);
        for (LivingEntity target : level.m_6443_(LivingEntity.class, area,
                e -> e.m_6084_() && e != player && !e.m_5833_() && e.m_20270_(player) <= radius)) {
            // Distance is clamped to at least 1. Damage is 34 - 1.15d with a floor of 18: d = 1
            // gives 32.85 and d = 11 gives 21.35.
            double distance = Math.max(1.0D, target.m_20270_(player));
            float damage = (float) Math.max(18.0D, 34.0D - distance * 1.15D);
            target.m_6469_(level.m_269111_().m_269425_(), fireGodDamage(player, damage));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19620_, 32, 1, false, false, true));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 140, 2, false, false, true));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 2, false, false, true));
            Vec3 push = target.m_20182_().m_82546_(player.m_20182_());
            // A target standing exactly on the caster is pushed along the caster's look instead.
            if (push.m_82556_() < 1.0E-6) push = player.m_20154_();
            push = push.m_82541_();
            // Knockback is 1.15 - 0.04d with a floor of 0.45: d = 1 gives 1.11 and d = 11 gives
            // 0.71.
            double force = Math.max(0.45D, 1.15D - distance * 0.04D);
            target.m_5997_(push.f_82479_ * force, 0.42D, push.f_82481_ * force);
            target.f_19864_ = true;
        }
    }

    private static boolean isMutationCatalyst(String itemId) {
        return "infinity:scepter".equals(itemId) || "infinity:mind_stone".equals(itemId);
    }

    private static String getMutationCatalystDisplayName(String itemId) {
        // Any id other than the mind stone gets the second name.
        return "infinity:mind_stone".equals(itemId) ? "Камень Разума" : "Скипетр Локи";
    }

}

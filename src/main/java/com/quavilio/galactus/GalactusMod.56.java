package com.quavilio.galactus;
import com.quavilio.galactus.item.ModItems;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod("galaxy")
public class GalactusMod {

    /**
     * Grants or revokes the Loki powers depending on whether a "infinity:scepter" item is anywhere
     * in the inventory. The "galaxy_loki_power_loaded" tag makes the grant run once rather than on
     * every call.
     */
    private static void handleLokiScepterPower(ServerPlayer player) {
        boolean hasScepter = playerHasItemIdInInventory(player, "infinity:scepter");
        boolean loaded = player.m_19880_().contains("galaxy_loki_power_loaded");

        if (hasScepter) {
            if (!loaded) {
                // Чистим возможные старые версии Локи.
                removePowerByEverySyntax(player, "galaxy:loki_shell");
                removePowerByEverySyntax(player, "galaxy:loki_disguise");
                grantPalladiumPowerByEverySyntax(player, "galaxy:loki");
                unlockAllAbilitiesByCommand(player, "galaxy:loki");
                player.m_20049_("galaxy_loki_power_loaded");
                player.m_20049_("galaxy_loki_powered");

                // Делаем текущую форму явно Локи и сразу включаем зелёное имя.
                player.m_20137_("galaxy_loki_human_form");
                player.m_20137_("galaxy_loki_state_human_synced");
                player.m_20137_("galaxy_loki_state_loki_synced");
                setLokiShell(player, true);
                spawnLokiTransformationParticles(player);
                runAsPlayer(player.f_8924_, player, "title @s subtitle {\"text\":\"Ты получил силу Локи — оболочка активна\",\"color\":\"green\"}");
            } else if (!player.m_19880_().contains("galaxy_loki_human_form")
                    && !player.m_19880_().contains("galaxy_loki_cloak_enabled")
                    && !player.m_19880_().contains("galaxy_loki_cloak_client_active")) {
                // Не даём цвету слетать на постоянной силе Локи.
                setLokiShell(player, true);
            }
        } else if (loaded || player.m_19880_().stream().anyMatch(t -> t.startsWith("galaxy_loki_"))) {
            // Полный откат: скипетр забрали, оба Палладиума и все способности больше быть не должно.
            removePowerByEverySyntax(player, "galaxy:loki");
            removePowerByEverySyntax(player, "galaxy:loki_disguise");

            player.m_20137_("galaxy_loki_power_loaded");
            player.m_20137_("galaxy_loki_powered");
            setLokiShell(player, false);
            removeLokiHornsHelmetsFromInventory(player);

            // Снимаем уже надетый шлем рогов.
            ItemStack headStackOnLoss = player.m_6844_(EquipmentSlot.HEAD);
            if (isLokiHornsHelmet(headStackOnLoss)) {
                player.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
            }

            player.m_20137_("galaxy_loki_human_form");
            player.m_20137_("galaxy_loki_state_human_synced");
            player.m_20137_("galaxy_loki_state_loki_synced");
            player.m_20137_("galaxy_loki_transformation_toggle");
            player.m_20137_("galaxy_loki_transformation_active_tick");
            player.m_20137_("galaxy_loki_transformation_was_active");
            player.m_20137_("galaxy_loki_transformation_toggle_prev");
            player.m_20137_("galaxy_loki_cloak_active_tick");
            player.m_20137_("galaxy_loki_cloak_toggle_pressed");
            player.m_20137_("galaxy_loki_cloak_enabled");
            player.m_20137_("galaxy_loki_cloak_was_active");
            player.m_20137_("galaxy_loki_cloak_client_active");

            // These are the same two effects the cloak applies, so an active cloak ends together
            // with the power.
            player.m_21195_(MobEffects.f_19609_);
            player.m_21195_(MobEffects.f_19596_);
            player.m_20137_("galaxy_loki_illusion_pulse");
            player.m_20137_("galaxy_loki_trickster_teleport");
            player.m_20137_("galaxy_loki_return_point");

            runAsPlayer(player.f_8924_, player, "title @s subtitle {\"text\":\"Скипетр Локи потерян — сила исчезла\",\"color\":\"gray\"}");
        }
    }

    private static boolean isLokiPlayer(ServerPlayer player) {
        return player != null && player.m_19880_().contains("galaxy_loki_power_loaded");
    }

    /**
     * Turning the shell on adds the shell tag and shows a dark green "Loki" custom name. Turning
     * it off clears the custom name and hides it. A null player is ignored.
     */
    private static void setLokiShell(ServerPlayer player, boolean active) {
        if (player == null) {
            return;
        }

        if (active) {
            player.m_20049_("galaxy_loki_shell_active");
            // Задаём видимое имя зелёным.
            player.m_6593_(Component.m_237113_("Loki").m_130940_(ChatFormatting.DARK_GREEN));
            player.m_20340_(true);
        } else {
            player.m_20137_("galaxy_loki_shell_active");
            player.m_6593_(null);
            player.m_20340_(false);
        }
    }

    /**
     * The horns helmet exists only while the plain Loki form is shown: Loki power, shell on, no
     * human form, no cloak tag, and no cloak effect.
     */
    private static void handleLokiHornsHelmetLock(ServerPlayer player) {
        if (player == null) {
            return;
        }

        boolean lokiFormActive = isLokiPlayer(player)
                && player.m_19880_().contains("galaxy_loki_shell_active")
                && !player.m_19880_().contains("galaxy_loki_human_form")
                && !player.m_19880_().contains("galaxy_loki_cloak_enabled")
                && !player.m_19880_().contains("galaxy_loki_cloak_client_active")
                && !player.m_21023_(MobEffects.f_19609_);

        ItemStack head = player.m_6844_(EquipmentSlot.HEAD);

        if (lokiFormActive) {
            // Пока облик Локи активен, игрок получает шлем рогов в слот головы, а не физически в инвентарь.
            if (!isLokiHornsHelmet(head)) {
                // The previous head item is handed back or dropped before the slot is cleared, so
                // it is not lost.
                if (!head.m_41619_()) {
                    giveOrDrop(player, head.m_41777_());
                    player.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
                }

                // An existing helmet from the main inventory is reused first. A new one is only
                // created when none is found.
                ItemStack horns = takeLokiHornsHelmetFromInventory(player);
                if (horns.m_41619_()) {
                    horns = new ItemStack(ModItems.LOKI_HORNS_HELMET.get());
                }
                // Every helmet put on by this lock is marked with the "LokiLockedHelmet" flag.
                horns.m_41784_().m_128379_("LokiLockedHelmet", true);
                player.m_8061_(EquipmentSlot.HEAD, horns);
            }

            // Only the main and offhand lists are scanned, so the helmet just placed in the head
            // slot stays.
            removeLokiHornsHelmetsFromInventory(player);
        } else {
            // Вне облика Локи шлем рогов должен исчезать из слота и инвентаря.
            if (isLokiHornsHelmet(head)) {
                player.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
            }
            removeLokiHornsHelmetsFromInventory(player);
        }
    }

    private static boolean isLokiHornsHelmet(ItemStack stack) {
        return !stack.m_41619_() && stack.m_150930_(ModItems.LOKI_HORNS_HELMET.get());
    }

    /**
     * Takes the first horns helmet from the main inventory and returns a copy of it, or the empty
     * stack if there is none. Armor and offhand slots are not searched.
     */
    private static ItemStack takeLokiHornsHelmetFromInventory(ServerPlayer player) {
        for (int i = 0; i < player.m_150109_().f_35974_.size(); i++) {
            ItemStack stack = player.m_150109_().f_35974_.get(i);
            if (isLokiHornsHelmet(stack)) {
                ItemStack copy = stack.m_41777_();
                player.m_150109_().f_35974_.set(i, ItemStack.f_41583_);
                return copy;
            }
        }
        return ItemStack.f_41583_;
    }

    private static void removeLokiHornsHelmetsFromInventory(ServerPlayer player) {
        for (int i = 0; i < player.m_150109_().f_35974_.size(); i++) {
            ItemStack stack = player.m_150109_().f_35974_.get(i);
            if (isLokiHornsHelmet(stack)) {
                player.m_150109_().f_35974_.set(i, ItemStack.f_41583_);
            }
        }
        for (int i = 0; i < player.m_150109_().f_35976_.size(); i++) {
            ItemStack stack = player.m_150109_().f_35976_.get(i);
            if (isLokiHornsHelmet(stack)) {
                player.m_150109_().f_35976_.set(i, ItemStack.f_41583_);
            }
        }
    }

    /**
     * Scans every slot of the inventory container. A null player, a null id or a blank id returns
     * false.
     */
    private static boolean playerHasItemIdInInventory(ServerPlayer player, String itemId) {
        if (player == null || itemId == null || itemId.isBlank()) {
            return false;
        }

        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (!stack.m_41619_() && itemId.equals(idOfItem(stack))) {
                return true;
            }
        }
        return false;
    }

    // ====== Loki transformations / illusion powers ======

    private static void handleLokiTransformation(ServerPlayer player) {
        if (player == null) {
            return;
        }

        // Without the Loki power, the shell, the human form and the custom name are all cleared.
        if (!isLokiPlayer(player)) {
            player.m_20137_("galaxy_loki_shell_active");
            player.m_20137_("galaxy_loki_transformation_active_tick");
            player.m_20137_("galaxy_loki_human_form");
            player.m_6593_(null);
            player.m_20340_(false);
            return;
        }

        // Важно: обычная сила Локи и маскировка должны быть двумя взаимоисключающими режимами.
        boolean humanForm = player.m_19880_().contains("galaxy_loki_human_form");
        // Any of the three cloak tags counts as cloaked and keeps the shell off in Loki form.
        boolean cloaked = player.m_19880_().contains("galaxy_loki_cloak_enabled")
                || player.m_19880_().contains("galaxy_loki_cloak_was_active")
                || player.m_19880_().contains("galaxy_loki_cloak_client_active");

        // The two synced tags are kept mutually exclusive. The power swap and the ability unlock
        // therefore run once per switch of form, not on every call.
        if (humanForm) {
            if (!player.m_19880_().contains("galaxy_loki_state_human_synced")) {
                removePowerByEverySyntax(player, "galaxy:loki");
                grantPalladiumPowerByEverySyntax(player, "galaxy:loki_disguise");
                unlockAllAbilitiesByCommand(player, "galaxy:loki_disguise");
                player.m_20049_("galaxy_loki_state_human_synced");
                player.m_20137_("galaxy_loki_state_loki_synced");
            }
            setLokiShell(player, false);
        } else {
            if (!player.m_19880_().contains("galaxy_loki_state_loki_synced")) {
                grantPalladiumPowerByEverySyntax(player, "galaxy:loki");
                removePowerByEverySyntax(player, "galaxy:loki_disguise");
                unlockAllAbilitiesByCommand(player, "galaxy:loki");
                player.m_20049_("galaxy_loki_state_loki_synced");
                player.m_20137_("galaxy_loki_state_human_synced");
            }
            setLokiShell(player, !cloaked);
        }

        player.m_20137_("galaxy_loki_transformation_active_tick");
    }

    private static void handleLokiCloak(ServerPlayer player) {
        // A press can come from either tag. Both are cleared so that one press toggles exactly
        // once.
        boolean pressed = player.m_19880_().contains("galaxy_loki_cloak_toggle_pressed")
                || player.m_19880_().contains("galaxy_loki_cloak_active_tick");

        boolean enabled = player.m_19880_().contains("galaxy_loki_cloak_enabled");

        if (pressed) {
            player.m_20137_("galaxy_loki_cloak_toggle_pressed");
            player.m_20137_("galaxy_loki_cloak_active_tick");

            // Нажатие переключает плащ: включённый выключается, выключенный включается.
            if (enabled) {
                player.m_20137_("galaxy_loki_cloak_enabled");
                player.m_20137_("galaxy_loki_cloak_was_active");
                player.m_20137_("galaxy_loki_cloak_client_active");
                player.m_21195_(MobEffects.f_19609_);
                player.m_21195_(MobEffects.f_19596_);
                // When the cloak is turned off in human form, the shell stays off.
                if (!player.m_19880_().contains("galaxy_loki_human_form")) {
                    setLokiShell(player, true);
                }
                spawnLokiCloakParticles(player);
                runAsPlayer(player.f_8924_, player, "playsound minecraft:entity.illusioner.mirror_move master @a[distance=..24] ~ ~ ~ 0.8 0.8");
            } else {
                player.m_20049_("galaxy_loki_cloak_enabled");
                player.m_20049_("galaxy_loki_cloak_was_active");
                player.m_20049_("galaxy_loki_cloak_client_active");
                setLokiShell(player, false);
                spawnLokiCloakParticles(player);
                runAsPlayer(player.f_8924_, player, "playsound minecraft:entity.illusioner.mirror_move master @a[distance=..24] ~ ~ ~ 0.8 1.2");
            }
            // Read again so that a cloak enabled just now is applied in this same call.
            enabled = player.m_19880_().contains("galaxy_loki_cloak_enabled");
        }

        // While the cloak is enabled, the shell and the name are forced off on every call. This
        // overrides any other path that turned the shell on.
        if (enabled) {
            player.m_20049_("galaxy_loki_cloak_client_active");
            player.m_20137_("galaxy_loki_shell_active");
            player.m_6593_(null);
            player.m_20340_(false);
            // The effects last 10 ticks and are renewed on every call, so they lapse shortly after
            // calls stop even without being removed.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 10, 0, true, false, false));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 10, 1, true, false, false));
        }
    }

    private static void spawnLokiTransformationParticles(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        level.m_8767_(ParticleTypes.f_123762_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 90, 0.7, 1.0, 0.7, 0.04);
        level.m_8767_(ParticleTypes.f_123809_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 80, 0.8, 1.1, 0.8, 0.12);
        level.m_8767_(new DustParticleOptions(new Vector3f(0.05f, 0.90f, 0.10f), 1.8f), player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 90, 0.7, 1.0, 0.7, 0.0);
        runAsPlayer(player.f_8924_, player, "playsound minecraft:entity.illusioner.mirror_move master @a[distance=..28] ~ ~ ~ 1.0 1.05");
    }

    private static void spawnLokiCloakParticles(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        level.m_8767_(ParticleTypes.f_123762_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 45, 0.55, 0.9, 0.55, 0.035);
        level.m_8767_(new DustParticleOptions(new Vector3f(0.05f, 0.90f, 0.10f), 1.5f), player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 55, 0.55, 0.9, 0.55, 0.0);
    }

    private static void handleLokiIllusionPulse(ServerPlayer player) {
        // The trigger tag is consumed first, so each tag fires at most one pulse.
        if (!player.m_19880_().contains("galaxy_loki_illusion_pulse")) {
            return;
        }
        player.m_20137_("galaxy_loki_illusion_pulse");

        ServerLevel level = player.m_284548_();
        Vec3 center = player.m_20182_().m_82520_(0.0, 1.0, 0.0);
        double radius = 9.0;

        // The box reaches 9 blocks sideways and 4 up and down from a point 1 block above the feet.
        // The distance check then keeps only targets within 9 blocks, so anything further than 4
        // blocks vertically is never hit.
        AABB area = new AABB(center, center).m_82377_(radius, 4.0, radius);
        level.m_8767_(ParticleTypes.f_123762_, center.f_82479_, center.f_82480_, center.f_82481_, 120, 3.0, 1.4, 3.0, 0.05);
        level.m_8767_(ParticleTypes.f_123809_, center.f_82479_, center.f_82480_, center.f_82481_, 90, 4.0, 1.8, 4.0, 0.12);
        level.m_8767_(new DustParticleOptions(new Vector3f(0.10f, 0.90f, 0.10f), 1.6f), center.f_82479_, center.f_82480_, center.f_82481_, 80, 3.5, 1.2, 3.5, 0.0);

        List<LivingEntity> targets = level.m_6443_(
                LivingEntity.class,
                area,
                entity -> entity.m_6084_()
                        && entity != player
                        && !entity.m_5833_()
                        && entity.m_20270_(player) <= radius
        );

        for (LivingEntity target : targets) {
            // Durations are in ticks, e.g. 160 ticks is 8 seconds at 20 ticks per second. An
            // amplifier of 2 means level III.
            target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 160, 0, false, false, true));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 180, 0, false, false, true));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 90, 2, false, false, true));
            target.m_6469_(level.m_269111_().m_269425_(), 16.0F);

            Vec3 away = target.m_20182_().m_82546_(player.m_20182_());
            // Skips the push when the target stands at the player's position, where the direction
            // vector would have zero length and could not be normalised.
            if (away.m_82556_() > 0.000001) {
                away = away.m_82541_();
                target.m_5997_(away.f_82479_ * 0.45, 0.12, away.f_82481_ * 0.45);
                // Marks the target as hurt so that the new motion is sent to clients.
                target.f_19864_ = true;
            }
        }
    }

    /**
     * While sneaking, this stores the current dimension, position and rotation in persistent data.
     * Otherwise it teleports the player back to the stored point. The trigger tag is consumed on
     * every path.
     */
    private static void handleLokiReturnPoint(ServerPlayer player) {
        if (!player.m_19880_().contains("galaxy_loki_return_point")) {
            return;
        }
        player.m_20137_("galaxy_loki_return_point");

        ServerLevel level = player.m_284548_();
        CompoundTag root = player.getPersistentData();

        if (player.m_6144_()) {
            CompoundTag point = new CompoundTag();
            point.m_128359_("dim", level.m_46472_().m_135782_().toString());
            point.m_128347_("x", player.m_20185_());
            point.m_128347_("y", player.m_20186_());
            point.m_128347_("z", player.m_20189_());
            point.m_128350_("yaw", player.m_146908_());
            point.m_128350_("pitch", player.m_146909_());
            root.m_128365_("GalaxyLokiReturnPoint", point);

            level.m_8767_(ParticleTypes.f_123762_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 45, 0.55, 0.8, 0.55, 0.04);
            level.m_8767_(new DustParticleOptions(new Vector3f(0.05f, 0.90f, 0.10f), 1.7f), player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 75, 0.7, 0.9, 0.7, 0.0);
            runAsPlayer(player.f_8924_, player, "title @s actionbar {\"text\":\"Точка возврата Локи установлена\",\"color\":\"dark_green\",\"bold\":true}");
            runAsPlayer(player.f_8924_, player, "playsound minecraft:block.respawn_anchor.set_spawn master @a[distance=..24] ~ ~ ~ 0.9 1.35");
            return;
        }

        // 10 is the NBT type id of a compound tag.
        if (!root.m_128425_("GalaxyLokiReturnPoint", 10)) {
            runAsPlayer(player.f_8924_, player, "title @s actionbar {\"text\":\"Сначала поставь точку: Shift + способность\",\"color\":\"gray\"}");
            return;
        }

        CompoundTag point = root.m_128469_("GalaxyLokiReturnPoint");
        // A dimension id that cannot be parsed means the point is corrupt, so it is deleted. A
        // dimension that is not loaded keeps the point for a later try.
        ResourceLocation dimId = ResourceLocation.m_135820_(point.m_128461_("dim"));
        if (dimId == null) {
            runAsPlayer(player.f_8924_, player, "title @s actionbar {\"text\":\"Точка возврата повреждена\",\"color\":\"red\"}");
            root.m_128473_("GalaxyLokiReturnPoint");
            return;
        }

        ServerLevel targetLevel = player.f_8924_.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, dimId));
        if (targetLevel == null) {
            runAsPlayer(player.f_8924_, player, "title @s actionbar {\"text\":\"Мир точки возврата не найден\",\"color\":\"red\"}");
            return;
        }

        double x = point.m_128459_("x");
        double y = point.m_128459_("y");
        double z = point.m_128459_("z");
        float yaw = point.m_128457_("yaw");
        float pitch = point.m_128457_("pitch");

        // The departure particles are spawned in the old level before the teleport. The arrival
        // particles are spawned in the target level afterwards.
        level.m_8767_(ParticleTypes.f_123762_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 55, 0.6, 0.9, 0.6, 0.045);
        level.m_8767_(new DustParticleOptions(new Vector3f(0.05f, 0.90f, 0.10f), 1.7f), player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 70, 0.7, 0.9, 0.7, 0.0);

        player.m_8999_(targetLevel, x, y, z, yaw, pitch);
        // Clears the fall distance, so that height built up before the teleport does not turn into
        // fall damage at the destination.
        player.f_19789_ = 0.0F;

        targetLevel.m_8767_(ParticleTypes.f_123762_, x, y + 1.0, z, 55, 0.6, 0.9, 0.6, 0.045);
        targetLevel.m_8767_(new DustParticleOptions(new Vector3f(0.05f, 0.90f, 0.10f), 1.7f), x, y + 1.0, z, 70, 0.7, 0.9, 0.7, 0.0);

        runAsPlayer(player.f_8924_, player, "playsound minecraft:entity.enderman.teleport master @a[distance=..28] ~ ~ ~ 1.0 1.2");
        runAsPlayer(player.f_8924_, player, "title @s actionbar {\"text\":\"Локи вернулся к точке\",\"color\":\"dark_green\",\"bold\":true}");
    }
}

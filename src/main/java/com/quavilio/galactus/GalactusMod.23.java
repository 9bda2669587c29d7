package com.quavilio.galactus;
import com.quavilio.galactus.effect.ModEffects;
import com.quavilio.galactus.network.GalaxyNetwork;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod("galaxy")
public class GalactusMod {

    private static final Map<UUID, HulkGrabState> HULK_GRABS = new HashMap<>();
    private static final UUID HULK_SPEED_UUID = UUID.fromString("0f1e2d3c-4b5a-6978-8899-aabbccdde006");

    @SubscribeEvent
    public void onHulkPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs only once per tick, at END, and only on the server instance, so every step below
        // happens once per player per tick.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        handleHulkPunchImpactTick(player);

        // The disruption effect is re-applied from the stored deadline, so it comes back after
        // relog or removal for the remaining ticks. The long gap is clamped to int range before it
        // becomes a duration.
        long inhibitorDisabledUntil = player.getPersistentData().m_128454_("GalaxyHulkInhibitorDisabledUntil");
        long inhibitorNow = player.f_8924_.m_129921_();
        if (inhibitorDisabledUntil > inhibitorNow && !player.m_21023_(ModEffects.INHIBITOR_DISRUPTION.get())) {
            player.m_7292_(new MobEffectInstance(ModEffects.INHIBITOR_DISRUPTION.get(),
                    (int) Math.min(Integer.MAX_VALUE, inhibitorDisabledUntil - inhibitorNow), 0, false, true, true));
        }
        // The inhibitor is checked before the power tag, so it wins even for a loaded Hulk: grab
        // released, form dropped, rage zeroed, rampage deadline cleared.
        if (hasActiveHulkInhibitor(player)) {
            releaseHulkGrab(player, false);
            if (player.m_19880_().contains("galaxy_hulk_transformed")) removeHulkForm(player, true);
            player.getPersistentData().m_128405_("GalaxyHulkRage", 0);
            player.getPersistentData().m_128473_("GalaxyHulkRampageUntil");
            return;
        }
        if (!player.m_19880_().contains("galaxy_hulk_power_loaded")) {
            releaseHulkGrab(player, false);
            if (player.m_19880_().contains("galaxy_hulk_transformed")) removeHulkForm(player, true);
            return;
        }

        long now = player.f_8924_.m_129921_();
        handleHulkAbilityTags(player);
        if (player.m_19880_().contains("galaxy_hulk_transformed")) {
            long lastDamage = player.getPersistentData().m_128454_("GalaxyHulkLastDamageTick");
            // A missing or future timestamp is reset to now, so the decay timer starts fresh
            // instead of firing at once or never.
            if (lastDamage <= 0 || lastDamage > now) {
                lastDamage = now;
                player.getPersistentData().m_128356_("GalaxyHulkLastDamageTick", now);
            }

            int rage = getHulkRage(player);
            long refusesUntil = player.getPersistentData().m_128454_("GalaxyHulkRefusesReversionUntil");

            // Если Халк давно не получал урон, ярость медленно спадает.
            if (now >= refusesUntil && now - lastDamage > 240 && player.f_19797_ % 60 == 0) {
                // Decay happens only after the refuse window ends, more than 240 ticks after the
                // last hit, and on ticks divisible by 60, so one point per 60 ticks. Example: rage
                // 30 takes 240 + 1800 ticks to reach 0.
                rage = setHulkRage(player, rage - 1);
            }

            // Rage reaching 0 is what ends the form; nothing else here times it out.
            if (rage > 0) {
                applyHulkForm(player);
                handleHulkGrabTick(player, now);
                handleHulkRampage(player, now, rage);
                // Once per 20 ticks: action-bar rage readout and hunger drain.
                if (player.f_19797_ % 20 == 0) {
                    player.m_5661_(Component.m_237113_("§2Ярость: §a" + rage + "%"), true);
                    drainHulkHunger(player, rage);
                }
                // Scale is reasserted every 40 ticks rather than every tick.
                if (player.f_19797_ % 40 == 0) setHulkScale(player, 2.0D);
            } else {
                removeHulkForm(player, false);
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onHulkIncomingDamage(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Entity direct = event.getSource().m_7640_();
        // The pulse arrow is handled before the power check, so it disables players who are not
        // Hulks too: 6000 ticks stored as a deadline plus a matching effect.
        if (direct != null && direct.getPersistentData().m_128471_("GalaxyInhibitorPulseArrow")) {
            long disabledUntil = player.f_8924_.m_129921_() + 6000; // 5 минут
            player.getPersistentData().m_128356_("GalaxyHulkInhibitorDisabledUntil", disabledUntil);
            player.m_7292_(new MobEffectInstance(ModEffects.INHIBITOR_DISRUPTION.get(), 6000, 0, false, true, true));
        }
        if (!player.m_19880_().contains("galaxy_hulk_power_loaded")) return;
        if (player.m_7500_() || player.m_5833_()) return;

        // A worn inhibitor absorbs the hit's Hulk logic: the item is charged, the form ends and
        // rage is zeroed. The damage itself is left unchanged.
        ItemStack inhibitor = hasActiveHulkInhibitor(player)
                ? findCurioItem(player, "galaxy:hulk_inhibitor")
                : ItemStack.f_41583_;
        if (!inhibitor.m_41619_()) {
            inhibitor.m_41622_(1, player, e -> e.m_21166_(EquipmentSlot.MAINHAND));
            if (player.m_19880_().contains("galaxy_hulk_transformed")) removeHulkForm(player, true);
            player.getPersistentData().m_128405_("GalaxyHulkRage", 0);
            return;
        }

        long now = player.f_8924_.m_129921_();
        boolean active = isHulkActive(player);
        float amount = event.getAmount();
        String sourceId = event.getSource().m_19385_();
        // A brutal hit is 7+ damage, or one leaving health at or below max(7, 38% of max), or a
        // source id naming those hazards. With max health 20 the floor is 7.6.
        boolean brutalHit = amount >= 7.0F
                || player.m_21223_() - amount <= Math.max(7.0F, player.m_21233_() * 0.38F)
                || sourceId.contains("explosion") || sourceId.contains("fall") || sourceId.contains("anvil")
                || sourceId.contains("magic") || sourceId.contains("wither");

        if (active) {
            // Полученный урон в форме Халка копит ярость.
            player.getPersistentData().m_128356_("GalaxyHulkLastDamageTick", now);
            // Rage gain is ceil(amount * 0.45), at least 1, plus 1 if brutal. Example: a brutal
            // 10-damage hit adds 6.
            int rage = addHulkRage(player, Math.max(1, (int) Math.ceil(amount * 0.45F)) + (brutalHit ? 1 : 0), true);

            // Чем выше ярость, тем сильнее снижается входящий урон.
            double damageMultiplier = Math.max(0.38, 0.72 - rage * 0.0022);
            float finalAmount = Math.max(0.65F, (float) (amount * damageMultiplier));
            // Both lethal branches zero the damage, so an active Hulk never dies from a single
            // hit.
            if (finalAmount >= player.m_21223_()) {
                if (player.m_217043_().m_188501_() < 0.25F) {
                    // С шансом 25% Халк переживает смертельный удар и остаётся в форме.
                    player.m_21153_(Math.max(8.0F, player.m_21233_() * 0.12F));
                    setHulkRage(player, Math.max(35, rage));
                    // Surviving sets a 300-tick window during which rage cannot decay.
                    player.getPersistentData().m_128356_("GalaxyHulkRefusesReversionUntil", now + 300L);
                    event.setAmount(0.0F);
                    player.m_213846_(Component.m_237113_("§2Халк отказывается отступать!"));
                } else {
                    // Иначе форма спадает, а игрок остаётся жив.
                    event.setAmount(0.0F);
                    removeHulkForm(player, true);
                    player.m_21153_(Math.max(6.0F, Math.min(player.m_21233_(), 10.0F)));
                }
                return;
            }

            event.setAmount(finalAmount);
            applyHulkForm(player);
            return;
        }

        // Превращение вызывает только сильный удар и лишь после окончания задержки.
        long next = player.getPersistentData().m_128454_("GalaxyHulkNextTransformTick");
        // Transforming needs a brutal hit after the cooldown tick. Example: a 20-damage hit adds
        // 10 + 13 = 23 rage and lands as 4.8.
        if (brutalHit && now >= next) {
            player.getPersistentData().m_128356_("GalaxyHulkLastDamageTick", now);
            addHulkRage(player, 10 + (int) Math.ceil(amount * 0.65F), false);
            activateHulkForm(player, true);
            event.setAmount(Math.max(1.0F, amount * 0.24F));
        }
    }

    /**
     * LOW priority, so this runs after the HIGH incoming-damage handler on the same event.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public void onHulkAttackBoost(LivingHurtEvent event) {
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) return;
        if (!isHulkActive(player)) return;
        LivingEntity target = event.getEntity();
        if (target == player) return;

        int rage = getHulkRage(player);
        // Прогресс зарядки ванильной атаки.
        float cooldownStrength = player.m_36403_(0.5F);
        // Below 72% charge the hit is capped at 2, so spam clicks gain nothing from rage.
        if (cooldownStrength < 0.72F) {
            // Незаряженный удар ограничивается двумя единицами урона.
            event.setAmount(Math.min(event.getAmount(), 2.0F));
            return;
        }

        // Заряженный удар усиливается в зависимости от ярости.
        float multiplier = 1.85F + rage * 0.020F;
        float bonus = 9.0F + rage * 0.32F;
        // Example at rage 50: multiplier 2.85, bonus 25, so a 7-damage hit becomes 44.95.
        event.setAmount(event.getAmount() * multiplier + bonus);

        Vec3 push = target.m_20182_().m_82546_(player.m_20182_());
        // Normalizing a near-zero offset would blow up, so targets standing in the player get no
        // push.
        if (push.m_82556_() > 0.0001D) {
            double pushPower = 1.15D + rage * 0.012D;
            target.m_20256_(target.m_20184_()
                    .m_82549_(push.m_82541_().m_82490_(pushPower))
                    .m_82520_(0.0D, 0.45D + rage * 0.003D, 0.0D));
            target.f_19864_ = true;
        }

        if (player.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(new DustParticleOptions(new Vector3f(0.10F, 0.90F, 0.10F), 1.4F + rage * 0.008F),
                    target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.55D, target.m_20189_(),
                    28 + rage / 4, 0.45D, 0.45D, 0.45D, 0.08D);
        }
        if (player.m_217043_().m_188501_() < 0.12F) addHulkRage(player, 1, false);
    }

    @SubscribeEvent
    public void onHulkThirdPersonPunch(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!isHulkActive(player)) return;
        // No punch animation while holding a grabbed target.
        if (HULK_GRABS.containsKey(player.m_20148_())) return;
        GalaxyNetwork.broadcastHulkAnimation(player, "punch");
    }

    /**
     * HIGHEST priority and cancellation, so later fall handlers that skip cancelled events never
     * see a powered Captain's landing.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onCaptainAmericaFall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!player.m_19880_().contains("galaxy_captain_powered")) return;

        // Усиленный Капитан Америка не получает урона от падения.
        event.setDistance(0.0F);
        event.setDamageMultiplier(0.0F);
        event.setCanceled(true);
    }

    @SubscribeEvent
    public void onHulkFall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !isHulkActive(player)) return;
        float distance = event.getDistance();
        // Fall damage is zeroed before any early return, so an active Hulk never takes it even on
        // small drops.
        event.setDamageMultiplier(0.0F);
        if (!(player.m_9236_() instanceof ServerLevel level)) return;

        boolean leapLanding = player.getPersistentData().m_128471_("GalaxyHulkLeapLanding");
        boolean mobilityLanding = isHulkJumpEnabled(player) && distance >= 1.35F;
        // Small falls are ignored unless flagged as a leap or, with jump enabled, at least 1.35
        // blocks.
        if (distance < 2.0F && !leapLanding && !mobilityLanding) return;

        int rage = getHulkRage(player);
        // Приземление после прыжка Халка или с высоты от трёх блоков даёт большую воронку,
        // остальное — маленькую вмятину с меньшим уроном.
        double radius;
        float damage;
        boolean bigCrater;
        if (leapLanding || distance >= 3.0F) {
            // Example: distance 10, rage 50 gives radius 12.5 and damage 102.
            radius = Math.min(16.0D, 5.5D + distance * 0.5D + rage * 0.04D);
            damage = (float) Math.min(155.0D, 32.0D + distance * 3.4D + rage * 0.72D);
            bigCrater = true;
        } else {
            radius = Math.min(5.0D, 2.0D + rage * 0.015D);
            damage = (float) Math.min(32.0D, 8.0D + distance * 2.0D + rage * 0.14D);
            bigCrater = false;
        }

        // The leap flag is consumed here so the next ordinary fall is not treated as a leap.
        player.getPersistentData().m_128379_("GalaxyHulkLeapLanding", false);
        createHulkCrater(level, player.m_20183_(), bigCrater ? radius * 0.55D : radius * 0.55D,
                bigCrater ? 2 : 1);
        level.m_8767_(ParticleTypes.f_123813_,
                player.m_20185_(), player.m_20186_() + 0.15D, player.m_20189_(),
                bigCrater ? 12 : 4, radius * 0.18D, 0.05D, radius * 0.18D, 0.02D);
        level.m_8767_(new DustParticleOptions(new Vector3f(0.12F, 0.85F, 0.12F), bigCrater ? 1.8F : 1.2F),
                player.m_20185_(), player.m_20186_() + 0.2D, player.m_20189_(),
                bigCrater ? 180 : 70, radius, 0.15D, radius, 0.15D);
        runConsoleCommand(player.f_8924_, level, "playsound minecraft:entity.generic.explode master @a[distance=..64] "
                + player.m_20185_() + " " + player.m_20186_() + " " + player.m_20189_() + " " + (bigCrater ? "1.0" : "0.65") + " 0.55");

        // The box is square and 3 high, so the distance check below trims its corners.
        AABB box = player.m_20191_().m_82377_(radius, 3.0D, radius);
        for (LivingEntity target : level.m_6443_(LivingEntity.class, box,
                e -> e != null && e.m_6084_() && e != player)) {
            double dist = target.m_20270_(player);
            if (dist > radius) continue;
            // Damage falls off linearly toward radius + 0.5 but never drops below 4. Example:
            // radius 12.5 at distance 6.5 gives half damage.
            float scaled = (float) Math.max(4.0D, damage * (1.0D - dist / (radius + 0.5D)));
            target.m_6469_(level.m_269111_().m_269075_(player), scaled);
            Vec3 push = target.m_20182_().m_82546_(player.m_20182_());
            if (push.m_82556_() > 0.0001D) {
                target.m_20256_(target.m_20184_().m_82549_(push.m_82541_().m_82490_((bigCrater ? 1.65D : 0.95D) + rage * 0.012D)).m_82520_(0.0D, bigCrater ? 0.85D : 0.45D, 0.0D));
                target.f_19864_ = true;
            }
        }
    }

    private static void drainHulkHunger(ServerPlayer player, int rage) {
        if (player == null || player.m_7500_() || player.m_5833_()) return;
        // Форма Халка расходует голод, а включённая мобильность — ещё быстрее.
        float exhaustion = 0.14F + rage * 0.0035F;
        if (isHulkSpeedEnabled(player) || isHulkJumpEnabled(player)) exhaustion += 0.08F;
        player.m_36324_().m_38703_(exhaustion);
    }

    private static void createHulkCrater(ServerLevel level, BlockPos center, double radius, int depth) {
        if (level == null || center == null || radius <= 0.0D) return;
        // Depth is clamped to 1..3. The edge is jittered by up to 0.6 blocks so the outline is not
        // a perfect circle.
        int r = Math.max(1, (int) Math.ceil(radius));
        int maxDepth = Math.max(1, Math.min(3, depth));
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                double dist = Math.sqrt(dx * dx + dz * dz);
                if (dist > radius + level.f_46441_.m_188500_() * 0.6D) continue;
                int localDepth = 1;
                // Inner 45% uses full depth, up to 72% one less, the rest 1.
                if (dist < radius * 0.45D) localDepth = maxDepth;
                else if (dist < radius * 0.72D && maxDepth > 1) localDepth = maxDepth - 1;
                BlockPos top = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        center.m_7918_(dx, 0, dz)).m_7495_();
                // Skips surface columns far from the center and more than 5 blocks above or below
                // it, so nearby cliffs and towers stay.
                if (top.m_123331_(center) > (radius + 4.0D) * (radius + 4.0D)
                        && Math.abs(top.m_123342_() - center.m_123342_()) > 5) continue;
                for (int dy = 0; dy < localDepth; dy++) {
                    BlockPos pos = top.m_6625_(dy);
                    if (isHulkCraterBreakable(level, pos)) {
                        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                    }
                }
                // Местами поднимаем вал по краю ямы.
                if (level.f_46441_.m_188501_() < 0.32F && dist > radius * 0.55D) {
                    BlockPos rim = top.m_7494_();
                    if (level.m_46859_(rim) && isHulkCraterBreakable(level, top)) {
                        BlockState state = level.m_8055_(top);
                        if (!state.m_60795_()) level.m_7731_(rim, state, 3);
                    }
                }
            }
        }
    }

    private static boolean isHulkCraterBreakable(ServerLevel level, BlockPos pos) {
        if (level == null || pos == null || !level.m_46749_(pos)) return false;
        BlockState state = level.m_8055_(pos);
        // Negative hardness and blocks with block entities are never removed, along with the
        // listed blocks.
        if (state.m_60795_() || state.m_60800_(level, pos) < 0.0F) return false;
        Block block = state.m_60734_();
        if (block == Blocks.f_50752_ || block == Blocks.f_50375_ || block == Blocks.f_50272_
                || block == Blocks.f_50448_ || block == Blocks.f_50447_ || block == Blocks.f_50258_
                || block == Blocks.f_50257_ || block == Blocks.f_50142_
                || level.m_7702_(pos) != null) {
            return false;
        }
        return true;
    }


    private static void handleHulkAbilityTags(ServerPlayer player) {
        if (player == null || player.f_8924_ == null) return;
        // Тег сразу удаляется, чтобы способность срабатывала один раз.
        if (player.m_19880_().contains("galaxy_hulk_smash")) {
            player.m_20137_("galaxy_hulk_smash");
            hulkSmash(player);
        }
        if (player.m_19880_().contains("galaxy_hulk_leap")) {
            player.m_20137_("galaxy_hulk_leap");
            hulkLeap(player);
        }
        if (player.m_19880_().contains("galaxy_hulk_clap")) {
            player.m_20137_("galaxy_hulk_clap");
            hulkThunderClap(player);
        }
        if (player.m_19880_().contains("galaxy_hulk_mobility")) {
            player.m_20137_("galaxy_hulk_mobility");
            // Toggling reads the speed flag; both flags are always written together.
            setHulkMobility(player, !isHulkSpeedEnabled(player));
        }
        if (player.m_19880_().contains("galaxy_hulk_roar")) {
            player.m_20137_("galaxy_hulk_roar");
            hulkRoar(player);
        }
    }

    /**
     * Returns 1 on success and 0 without the power, in command-result style.
     */
    private static int hulkStatus(ServerPlayer player) {
        if (!player.m_19880_().contains("galaxy_hulk_power_loaded")) {
            player.m_213846_(Component.m_237113_("§cУ тебя нет гамма-силы Халка."));
            return 0;
        }
        player.m_213846_(Component.m_237113_("§2Халк: §f" + (isHulkActive(player) ? "активен" : "спит")));
        player.m_213846_(Component.m_237113_("§7Ярость: §a" + getHulkRage(player) + "%§7. Если Халк не получает урон, ярость постепенно падает."));
        player.m_213846_(Component.m_237113_("§7Мобильность: §a" + (isHulkSpeedEnabled(player) ? "вкл" : "выкл") + "§7 — скорость и прыжок вместе."));
        player.m_213846_(Component.m_237113_("§7Команды: §e/hulk mobility toggle§7, §e/hulk smash§7, §e/hulk leap§7, §e/hulk clap§7, §e/hulk roar"));
        return 1;
    }

    private static int setHulkMobility(ServerPlayer player, boolean enabled) {
        if (!player.m_19880_().contains("galaxy_hulk_power_loaded")) {
            player.m_213846_(Component.m_237113_("§cУ тебя нет гамма-силы Халка."));
            return 0;
        }
        // Скорость и прыжок включаются и выключаются вместе.
        player.getPersistentData().m_128379_("GalaxyHulkSpeedEnabled", enabled);
        player.getPersistentData().m_128379_("GalaxyHulkJumpEnabled", enabled);
        if (!enabled) {
            // Снимаем модификатор скорости и эффекты скорости и прыжка.
            removeAttributeModifier(player, Attributes.f_22279_, HULK_SPEED_UUID);
            player.m_21195_(MobEffects.f_19596_);
            player.m_21195_(MobEffects.f_19603_);
        } else if (isHulkActive(player)) {
            // Сразу применяем форму заново, чтобы мобильность заработала.
            applyHulkForm(player);
            if (player.m_9236_() instanceof ServerLevel level) {
                // Включение мобильности сопровождается небольшой вмятиной, частицами и звуком.
                createHulkCrater(level, player.m_20183_(), 1.8D + getHulkRage(player) * 0.006D, 1);
                level.m_8767_(new DustParticleOptions(new Vector3f(0.08F, 0.85F, 0.10F), 1.2F),
                        player.m_20185_(), player.m_20186_() + 0.15D, player.m_20189_(), 55, 0.8D, 0.12D, 0.8D, 0.08D);
                runConsoleCommand(player.f_8924_, level, "playsound minecraft:entity.warden.step master @a[distance=..40] "
                        + player.m_20185_() + " " + player.m_20186_() + " " + player.m_20189_() + " 0.7 0.65");
            }
        }
        player.m_213846_(Component.m_237113_(enabled ? "§aМобильность Халка включена." : "§7Мобильность Халка выключена."));
        return 1;
    }

    private static int setHulkSpeed(ServerPlayer player, boolean enabled) {
        // Управляет сразу скоростью и прыжком.
        return setHulkMobility(player, enabled);
    }

}

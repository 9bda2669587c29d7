package com.quavilio.galactus;
import com.quavilio.galactus.item.ModItems;
import java.util.LinkedHashSet;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod("galaxy")
public class GalactusMod {

    /**
     * Casts a ray up to 95 blocks along the look direction and breaks up to 18 blocks around the
     * hit point. The area is 3x3 on the hit face and two layers deep, so 9 * 2 = 18, and the cap
     * never cuts a full patch short.
     */
    private static void breakCyclopsUncontrolledBeamBlocks(ServerPlayer player) {
        // A player without f_8924_ set is skipped entirely.
        if (player == null || player.f_8924_ == null) {
            return;
        }

        ServerLevel level = player.m_284548_();
        // The ray starts 0.1 below the eye position instead of exactly at it.
        Vec3 start = player.m_146892_().m_82520_(0.0D, -0.1D, 0.0D);
        Vec3 end = start.m_82549_(player.m_20154_().m_82541_().m_82490_(95.0D));

        // Only collision shapes stop the ray, and fluids are ignored, so the beam passes through
        // water.
        BlockHitResult hit = level.m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (hit.m_6662_() != HitResult.Type.BLOCK) {
            return;
        }

        BlockPos center = hit.m_82425_();
        Direction face = hit.m_82434_();

        // Two axes spanning the plane of the hit face
        Direction axisA;
        Direction axisB;
        // Both axes must be perpendicular to the face's axis so the 3x3 patch lies flat on the
        // face. For example, a face on the X axis spreads along UP and NORTH, which are the Y and
        // Z axes.
        if (face.m_122434_() == Direction.Axis.Y) {
            axisA = Direction.NORTH;
            axisB = Direction.EAST;
        } else if (face.m_122434_() == Direction.Axis.X) {
            axisA = Direction.UP;
            axisB = Direction.NORTH;
        } else {
            axisA = Direction.UP;
            axisB = Direction.EAST;
        }

        // 3x3 area, two layers deep into the hit surface
        LinkedHashSet<BlockPos> toBreak = new LinkedHashSet<>();
        for (int depth = 0; depth <= 1; depth++) {
            // Steps opposite to the hit face, so depth 1 is one block further into the surface.
            BlockPos layerCenter = center.m_5484_(face.m_122424_(), depth);
            for (int a = -1; a <= 1; a++) {
                for (int b = -1; b <= 1; b++) {
                    toBreak.add(layerCenter.m_5484_(axisA, a).m_5484_(axisB, b));
                }
            }
        }

        int broken = 0;
        for (BlockPos breakPos : toBreak) {
            if (broken >= 18) {
                break;
            }

            BlockState state = level.m_8055_(breakPos);
            // Skips air, the listed blocks, and any block whose destroy speed is negative, meaning
            // it cannot be broken.
            if (state.m_60795_()
                    || state.m_60713_(Blocks.f_50752_)
                    || state.m_60713_(Blocks.f_50375_)
                    || state.m_60713_(Blocks.f_50272_)
                    || state.m_60713_(Blocks.f_50448_)
                    || state.m_60713_(Blocks.f_50447_)
                    || state.m_60713_(Blocks.f_50258_)
                    || state.m_60713_(Blocks.f_50257_)
                    || state.m_60713_(Blocks.f_50142_)
                    || state.m_60800_(level, breakPos) < 0.0F) {
                continue;
            }

            // Passing false breaks the block without drops.
            level.m_46953_(breakPos, false, player);
            broken++;
        }

        // The break effect plays at most once every 20 ticks, not on every call.
        if (broken > 0 && player.f_19797_ % 20 == 0) {
            level.m_46796_(2001, center, Block.m_49956_(level.m_8055_(center)));
        }
    }

    /**
     * Marches along the look vector from 1 block out to range, sampling every 0.75 blocks. Each
     * sample spawns particles, may set fire and hits entities within radius. The march stops at
     * the first block that passes the m_60804_ check.
     */
    private static void fireCyclopsBeam(ServerPlayer player, int range, float damage, double radius, boolean focused, boolean ignite) {
        ServerLevel level = player.m_284548_();
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();

        boolean hitSolid = false;
        // Samples fall at 1.0, 1.75, 2.5, and so on. When radius is below 0.375, the hit boxes of
        // neighbouring samples do not overlap and an entity can sit between them. When they do
        // overlap, one entity can be hit at several samples.
        for (double d = 1.0D; d <= range; d += 0.75D) {
            Vec3 p = eye.m_82549_(look.m_82490_(d));
            BlockPos bp = BlockPos.m_274446_(p);

            level.m_8767_(new DustParticleOptions(new Vector3f(1.0F, 0.02F, 0.0F), focused ? 2.1F : 1.65F), p.f_82479_, p.f_82480_, p.f_82481_, focused ? 8 : 14, radius * 0.18D, radius * 0.12D, radius * 0.18D, 0.0D);
            // Secondary particles appear on every other sample. For example, d = 1.0, 1.75, 2.5,
            // 3.25 gives 10, 17, 25, 32, and only 10 and 25 divide by 5.
            if ((int) (d * 10.0D) % 5 == 0) {
                level.m_8767_(ParticleTypes.f_123744_, p.f_82479_, p.f_82480_, p.f_82481_, focused ? 2 : 5, radius * 0.2D, radius * 0.1D, radius * 0.2D, 0.01D);
            }

            // Fire is placed only in air when the block below passes the m_60804_ check.
            if (ignite && level.m_8055_(bp).m_60795_() && level.m_8055_(bp.m_7495_()).m_60804_(level, bp.m_7495_())) {
                level.m_46597_(bp, Blocks.f_50083_.m_49966_());
            }

            AABB hitBox = new AABB(p, p).m_82400_(radius);
            for (LivingEntity target : level.m_45976_(LivingEntity.class, hitBox)) {
                // The shooter is never hit by its own beam.
                if (target == player || !target.m_6084_() || target.m_5833_()) {
                    continue;
                }
                target.m_20254_(focused ? 10 : 6);
                target.m_6469_(level.m_269111_().m_269425_(), damage);
                // The push is directed away from the shooter horizontally, with a fixed upward
                // component of 0.2.
                Vec3 push = target.m_20182_().m_82546_(player.m_20182_()).m_82541_().m_82490_(focused ? 1.4D : 0.75D);
                target.m_5997_(push.f_82479_, 0.2D, push.f_82481_);
                // Setting this flag makes the server send the new velocity to clients.
                target.f_19864_ = true;
            }

            if (!level.m_8055_(bp).m_60795_() && level.m_8055_(bp).m_60804_(level, bp)) {
                if (ignite) {
                    BlockPos firePos = bp.m_121945_(Direction.UP);
                    if (level.m_8055_(firePos).m_60795_()) {
                        level.m_46597_(firePos, Blocks.f_50083_.m_49966_());
                    }
                }

                // At damage 150 or more, the impact carves out a 7x5x7 box (-3..3, -2..2, -3..3)
                // with drops. Only the three listed blocks are spared, and unlike the uncontrolled
                // beam there is no hardness check.
                if (damage >= 150.0F) {
                    for (BlockPos breakPos : BlockPos.m_121940_(bp.m_7918_(-3, -2, -3), bp.m_7918_(3, 2, 3))) {
                        if (!level.m_8055_(breakPos).m_60795_() && !level.m_8055_(breakPos).m_60713_(Blocks.f_50752_) && !level.m_8055_(breakPos).m_60713_(Blocks.f_50375_) && !level.m_8055_(breakPos).m_60713_(Blocks.f_50258_)) {
                            level.m_46953_(breakPos, true, player);
                        }
                    }
                    // With ExplosionInteraction.NONE, the explosion affects entities but destroys
                    // no blocks.
                    level.m_254849_(null, p.f_82479_, p.f_82480_, p.f_82481_, 2.4F, Level.ExplosionInteraction.NONE);
                } else if (focused) {
                    level.m_254849_(null, p.f_82479_, p.f_82480_, p.f_82481_, 1.2F, Level.ExplosionInteraction.NONE);
                }

                hitSolid = true;
                break;
            }
        }

        // A focused beam that reaches full range without hitting a block still explodes at its
        // endpoint.
        if (!hitSolid && focused) {
            Vec3 end = eye.m_82549_(look.m_82490_(range));
            level.m_254849_(null, end.f_82479_, end.f_82480_, end.f_82481_, 1.8F, Level.ExplosionInteraction.NONE);
        }
    }

    private static boolean hasActiveGambitPower(ServerPlayer player) {
        return player != null && player.m_19880_().contains("galaxy_gambit_power_loaded");
    }

    /**
     * The galaxy_gambit_* tags act as one-shot triggers. Each is removed before it is acted on, so
     * setting a tag once runs its action once.
     */
    private static void handleGambitPlayerTick(ServerPlayer player) {
        if (player == null || player.f_8924_ == null) {
            return;
        }

        // Without the power tag, all pending card modifiers are cleared, so regaining the power
        // later starts with an uncharged card.
        if (!hasActiveGambitPower(player)) {
            player.m_20137_("galaxy_gambit_power_loaded");
            player.m_20137_("galaxy_gambit_next_card_charged");
            player.m_20137_("galaxy_gambit_next_card_kinetic");
            return;
        }

        // The effects last 100 ticks and are reapplied every 60, so they never lapse while the
        // power is held.
        if (player.f_19797_ % 60 == 0) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 100, 1, false, false, true));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 100, 1, false, false, true));
        }

        if (player.m_19880_().contains("galaxy_gambit_draw_card")) {
            player.m_20137_("galaxy_gambit_draw_card");
            giveGambitCards(player);
        }

        // Charging sets only the charged flag and clears kinetic. The kinetic trigger sets both,
        // so a kinetic card is always also charged.
        if (player.m_19880_().contains("galaxy_gambit_charge_card")) {
            player.m_20137_("galaxy_gambit_charge_card");
            if (!hasGambitCard(player)) {
                giveGambitCards(player);
            }
            player.m_20049_("galaxy_gambit_next_card_charged");
            player.m_20137_("galaxy_gambit_next_card_kinetic");
            player.m_284548_().m_8767_(ParticleTypes.f_123771_, player.m_20185_(), player.m_20188_(), player.m_20189_(), 30, 0.35D, 0.35D, 0.35D, 0.08D);
            player.m_213846_(Component.m_237113_("§dСледующая выброшенная карта заряжена."));
        }

        if (player.m_19880_().contains("galaxy_gambit_kinetic_blast")) {
            player.m_20137_("galaxy_gambit_kinetic_blast");
            if (!hasGambitCard(player)) {
                giveGambitCards(player);
            }
            player.m_20049_("galaxy_gambit_next_card_charged");
            player.m_20049_("galaxy_gambit_next_card_kinetic");
            player.m_284548_().m_8767_(ParticleTypes.f_123771_, player.m_20185_(), player.m_20188_(), player.m_20189_(), 55, 0.45D, 0.45D, 0.45D, 0.12D);
            player.m_213846_(Component.m_237113_("§5Следующая выброшенная карта станет кинетическим взрывом."));
        }

        // Thrown cards explode after a short flight, on landing, or on touching another living entity
        AABB box = player.m_20191_().m_82400_(96.0D);
        for (ItemEntity cardEntity : player.m_284548_().m_45976_(ItemEntity.class, box)) {
            if (!cardEntity.m_19880_().contains("galaxy_gambit_card_projectile")) {
                continue;
            }

            // A card goes off once it is older than 18 ticks or is on the ground.
            boolean boom = cardEntity.f_19797_ > 18 || cardEntity.m_20096_();
            if (!boom) {
                AABB hit = cardEntity.m_20191_().m_82400_(0.85D);
                // Any living entity within 0.85 of the card, other than this player, triggers it
                // early.
                for (LivingEntity near : player.m_284548_().m_45976_(LivingEntity.class, hit)) {
                    if (near == player) {
                        continue;
                    }
                    boom = true;
                    break;
                }
            }

            if (boom) {
                explodeGambitCard(player.m_284548_(), cardEntity);
            }
        }
    }

    /**
     * There are three tiers. Normal has radius 2.6 and damage 10, strong has 4.5 and 22, and
     * kinetic has 6.5 and 34. Kinetic always counts as strong.
     */
    private static void explodeGambitCard(ServerLevel level, ItemEntity entity) {
        boolean kinetic = entity.m_19880_().contains("galaxy_gambit_card_kinetic");
        boolean strong = entity.m_19880_().contains("galaxy_gambit_card_strong") || kinetic;
        Vec3 pos = entity.m_20182_();
        double radius = kinetic ? 6.5D : strong ? 4.5D : 2.6D;
        float damage = kinetic ? 34.0F : strong ? 22.0F : 10.0F;

        level.m_8767_(ParticleTypes.f_123771_, pos.f_82479_, pos.f_82480_ + 0.2D, pos.f_82481_, strong ? 80 : 45, radius * 0.25D, radius * 0.16D, radius * 0.25D, 0.18D);
        level.m_8767_(ParticleTypes.f_123813_, pos.f_82479_, pos.f_82480_ + 0.2D, pos.f_82481_, strong ? 4 : 2, 0.4D, 0.2D, 0.4D, 0.02D);
        level.m_254849_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, kinetic ? 3.2F : strong ? 2.1F : 1.0F, Level.ExplosionInteraction.NONE);

        // Damage falls off with distance, but never below a quarter
        AABB area = new AABB(pos.f_82479_ - radius, pos.f_82480_ - radius, pos.f_82481_ - radius, pos.f_82479_ + radius, pos.f_82480_ + radius, pos.f_82481_ + radius);
        for (LivingEntity target : level.m_45976_(LivingEntity.class, area)) {
            // Distance is clamped to at least 0.5, so even a point-blank target loses a little.
            // For example, a normal card deals 10 * (1 - 0.5 / 2.6), about 8.1. A kinetic card at
            // 3.25 deals 34 * 0.5 = 17, and from 4.875 onward it deals the floor of 8.5. The
            // search area is a cube, so targets in its corners, beyond radius, still take the
            // quarter.
            double dist = Math.max(0.5D, target.m_20270_(entity));
            float scaled = (float) (damage * Math.max(0.25D, 1.0D - dist / radius));
            target.m_6469_(level.m_269111_().m_269425_(), scaled);
            // Targets are pushed away from the card with a fixed vertical lift.
            Vec3 push = target.m_20182_().m_82546_(pos).m_82541_().m_82490_(strong ? 1.25D : 0.65D);
            target.m_5997_(push.f_82479_, strong ? 0.45D : 0.25D, push.f_82481_);
        }

        // The card entity is removed after exploding, so it cannot trigger twice.
        entity.m_146870_();
    }

    /**
     * While the power tag is present, the name is forced to a red, always-visible "Deadpool".
     * Otherwise the custom name is cleared only when it still reads "Deadpool" in any case, so
     * other custom names survive.
     */
    private static void syncDeadpoolDisplayName(ServerPlayer player) {
        if (player == null) {
            return;
        }

        if (player.m_19880_().contains("galaxy_deadpool_power_loaded")) {
            player.m_6593_(Component.m_237113_("Deadpool").m_130940_(ChatFormatting.RED));
            player.m_20340_(true);
            return;
        }

        if (player.m_8077_()) {
            String current = player.m_7770_().getString();
            if ("Deadpool".equalsIgnoreCase(current)) {
                player.m_6593_(null);
                player.m_20340_(false);
            }
        }
    }

    /**
     * Clears a leftover "Mystique" or "Human" name once neither tag is present. Any other custom
     * name is left alone.
     */
    private static void cleanupMystiqueDisplayName(ServerPlayer player) {
        if (player == null) {
            return;
        }

        boolean active = player.m_19880_().contains("galaxy_mystique_powered")
                || player.m_19880_().contains("galaxy_mystique_disguise");
        if (!active && player.m_8077_()) {
            String current = player.m_7770_().getString();
            if ("Mystique".equalsIgnoreCase(current) || "Human".equalsIgnoreCase(current)) {
                player.m_6593_(null);
                player.m_20340_(false);
            }
        }
    }

    /**
     * Serializes the whole player to NBT on every call and searches the lowercased ForgeCaps
     * compound (NBT type 10) for "galaxy:deadpool". Any exception counts as no power.
     */
    private static boolean hasDeadpoolPowerInPalladiumCaps(ServerPlayer player) {
        if (player == null) {
            return false;
        }

        try {
            CompoundTag saved = player.m_20240_(new CompoundTag());
            if (!saved.m_128425_("ForgeCaps", 10)) {
                return false;
            }

            String caps = saved.m_128469_("ForgeCaps").toString().toLowerCase(Locale.ROOT);
            return caps.contains("galaxy:deadpool");
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * The tag check comes first so the costly serialization runs only when the tag is absent.
     */
    private static boolean canKeepDeadpoolKatana(ServerPlayer player) {
        if (player == null) {
            return false;
        }

        if (player.m_19880_().contains("galaxy_deadpool_power_loaded")) {
            return true;
        }

        return hasDeadpoolPowerInPalladiumCaps(player);
    }

    /**
     * Runs only on the server and only every 10 ticks. If katanas are held without the power, they
     * are removed along with the draw tag, and both menus broadcast the change.
     */
    private static void enforceDeadpoolKatanaOwner(ServerPlayer player) {
        if (player == null || player.m_9236_().f_46443_) {
            return;
        }

        if (player.f_19797_ % 10 != 0) {
            return;
        }

        if (!hasDeadpoolKatana(player)) {
            return;
        }

        if (!canKeepDeadpoolKatana(player)) {
            removeDeadpoolKatanas(player);
            player.m_20137_("galaxy_deadpool_draw_katana");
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

    private static boolean hasDeadpoolKatana(ServerPlayer player) {
        return countDeadpoolKatanas(player) > 0;
    }

    /**
     * Sums stack sizes across all three inventory lists.
     */
    private static int countDeadpoolKatanas(ServerPlayer player) {
        int count = 0;
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (!stack.m_41619_() && stack.m_150930_(ModItems.DEADPOOL_KATANA.get())) {
                count += stack.m_41613_();
            }
        }
        for (ItemStack stack : player.m_150109_().f_35976_) {
            if (!stack.m_41619_() && stack.m_150930_(ModItems.DEADPOOL_KATANA.get())) {
                count += stack.m_41613_();
            }
        }
        for (ItemStack stack : player.m_150109_().f_35975_) {
            if (!stack.m_41619_() && stack.m_150930_(ModItems.DEADPOOL_KATANA.get())) {
                count += stack.m_41613_();
            }
        }
        return count;
    }

    private static boolean hasActiveDeadpoolPower(ServerPlayer player) {
        if (player == null || !player.m_19880_().contains("galaxy_deadpool_power_loaded")) {
            return false;
        }
        try {
            String data = player.m_20240_(new CompoundTag()).toString().toLowerCase(Locale.ROOT);
            return data.contains("galaxy:deadpool") || data.contains("deadpool");
        } catch (Exception ignored) {
            return player.m_19880_().contains("galaxy_deadpool_power_loaded");
        }
    }

    /**
     * Tops the count up to two katanas and never removes extras. New stacks go into the inventory,
     * or are dropped when it is full, before the hands are filled.
     */
    private static void giveDeadpoolKatana(ServerPlayer player) {
        int current = countDeadpoolKatanas(player);
        int toGive = Math.max(0, 2 - current);
        for (int i = 0; i < toGive; i++) {
            ItemStack katana = new ItemStack(ModItems.DEADPOOL_KATANA.get());
            katana.m_41714_(Component.m_237113_("§cКатана Дэдпула"));
            katana.m_41784_().m_128379_("GalaxyDeadpoolKatana", true);
            katana.m_41663_(Enchantments.f_44977_, 10);
            katana.m_41663_(Enchantments.f_44986_, 10);
            katana.m_41663_(Enchantments.f_44962_, 1);
            if (!player.m_150109_().m_36054_(katana)) {
                player.m_36176_(katana, false);
            }
        }
        equipDeadpoolKatanaPair(player);
    }

    /**
     * Fills an empty main hand first, then an empty off hand, each from inventory katanas.
     */
    private static void equipDeadpoolKatanaPair(ServerPlayer player) {
        if (player == null) {
            return;
        }

        if (player.m_21205_().m_41619_()) {
            ItemStack moved = takeDeadpoolKatanaFromInventory(player, -1);
            if (!moved.m_41619_()) {
                player.m_21008_(InteractionHand.MAIN_HAND, moved);
            }
        }
        if (player.m_21206_().m_41619_()) {
            // Skips the selected slot so the katana just placed in the main hand is not pulled
            // back out. For the main hand, -1 skips nothing.
            ItemStack moved = takeDeadpoolKatanaFromInventory(player, player.m_150109_().f_35977_);
            if (!moved.m_41619_()) {
                player.m_21008_(InteractionHand.OFF_HAND, moved);
            }
        }

        try {
            player.f_36095_.m_38946_();
        } catch (Exception ignored) {
        }
    }

    /**
     * Moves a copy of the whole first matching stack out of the main list, leaving that slot
     * empty. Returns an empty stack when none is found.
     */
    private static ItemStack takeDeadpoolKatanaFromInventory(ServerPlayer player, int skipSlot) {
        for (int i = 0; i < player.m_150109_().f_35974_.size(); i++) {
            if (i == skipSlot) {
                continue;
            }

            ItemStack stack = player.m_150109_().f_35974_.get(i);
            if (stack.m_150930_(ModItems.DEADPOOL_KATANA.get())) {
                ItemStack moved = stack.m_41777_();
                player.m_150109_().f_35974_.set(i, ItemStack.f_41583_);
                return moved;
            }
        }

        return ItemStack.f_41583_;
    }

    /**
     * Unlike the katana count, this checks only two inventory lists.
     */
    private static int countDeadpoolPistols(ServerPlayer player) {
        int count = 0;
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (!stack.m_41619_() && stack.m_150930_(ModItems.DEADPOOL_PISTOL.get())) {
                count += stack.m_41613_();
            }
        }
        for (ItemStack stack : player.m_150109_().f_35976_) {
            if (!stack.m_41619_() && stack.m_150930_(ModItems.DEADPOOL_PISTOL.get())) {
                count += stack.m_41613_();
            }
        }
        return count;
    }

    private static void giveDeadpoolPistols(ServerPlayer player) {
        int current = countDeadpoolPistols(player);
        if (current >= 2) {
            return;
        }

        // Gives 2 - current pistols, placing each in the main hand, then the off hand, then the
        // inventory, and drops it if all are full.
        for (int i = current; i < 2; i++) {
            ItemStack pistol = new ItemStack(ModItems.DEADPOOL_PISTOL.get());
            pistol.m_41714_(Component.m_237113_("§cПистолет Дэдпула"));
            pistol.m_41784_().m_128379_("GalaxyDeadpoolGrantedPistol", true);
            pistol.m_41663_(Enchantments.f_44986_, 10);
            pistol.m_41663_(Enchantments.f_44962_, 1);

            if (player.m_21205_().m_41619_()) {
                player.m_21008_(InteractionHand.MAIN_HAND, pistol);
            } else if (player.m_21206_().m_41619_()) {
                player.m_21008_(InteractionHand.OFF_HAND, pistol);
            } else if (!player.m_150109_().m_36054_(pistol)) {
                player.m_36176_(pistol, false);
            }
        }
    }

    /**
     * Only pistols carrying the GalaxyDeadpoolGrantedPistol flag count as granted.
     */
    private static boolean isGrantedDeadpoolPistol(ItemStack stack) {
        return stack != null
                && !stack.m_41619_()
                && stack.m_150930_(ModItems.DEADPOOL_PISTOL.get())
                && stack.m_41782_()
                && stack.m_41783_().m_128471_("GalaxyDeadpoolGrantedPistol");
    }

    /**
     * With onlyGranted false, every pistol in the two scanned lists is removed. Menus are updated
     * only when something was removed.
     */
    private static void removeDeadpoolPistols(ServerPlayer player, boolean onlyGranted) {
        if (player == null) {
            return;
        }

        boolean changed = false;

        for (int i = 0; i < player.m_150109_().f_35974_.size(); i++) {
            ItemStack stack = player.m_150109_().f_35974_.get(i);
            if (stack.m_150930_(ModItems.DEADPOOL_PISTOL.get()) && (!onlyGranted || isGrantedDeadpoolPistol(stack))) {
                player.m_150109_().f_35974_.set(i, ItemStack.f_41583_);
                changed = true;
            }
        }

        for (int i = 0; i < player.m_150109_().f_35976_.size(); i++) {
            ItemStack stack = player.m_150109_().f_35976_.get(i);
            if (stack.m_150930_(ModItems.DEADPOOL_PISTOL.get()) && (!onlyGranted || isGrantedDeadpoolPistol(stack))) {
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

}

package com.quavilio.galactus;
import com.quavilio.galactus.item.ModBlocks;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod("galaxy")
public class GalactusMod {

    /**
     * The rule defaults to false and is read by isDoomsdayProtocolAllowed.
     */
    public static final GameRules.Key<GameRules.BooleanValue> GALAXY_DOOMSDAY_PROTOCOL =
            registerBooleanGameRuleCompat("galaxyDoomsdayProtocol", GameRules.Category.MISC, false);

    private static final double CHITAURI_COMMANDER_WIN_RADIUS = 170.0D;
    private static final double CHITAURI_TERRITORY_CAPTURE_RADIUS = 52.0D;

    /**
     * The key is a BlockPos with no dimension, so the handlers below process every level that has
     * a gateway block at that position.
     */
    private static final Map<BlockPos, SkyInvasionState> SKY_INVASION_STATES =
            new HashMap<>();
    private static boolean DOOMSDAY_BATTLEWORLD_ACTIVE = false;
    private static UUID DOOMSDAY_CREATOR_UUID = null;
    private static final Set<BlockPos> DOOMSDAY_REALITY_ANCHORS = new HashSet<>();


    @SubscribeEvent
    public void onRandomChitauriTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();

        if (entity.m_9236_().f_46443_) {
            return;
        }

        if (!entity.m_19880_().contains("galaxy_random_chitauri")) {
            return;
        }

        // A stored value of 0 or less means no deadline has been set yet. The deadline is then
        // fixed once, 6000 later on the m_46467_ clock, and later ticks reuse it.
        long expiresAt = entity.getPersistentData().m_128454_("galaxyRandomChitauriExpiresAt");

        if (expiresAt <= 0L) {
            expiresAt = entity.m_9236_().m_46467_() + 6000L;
            entity.getPersistentData().m_128356_("galaxyRandomChitauriExpiresAt", expiresAt);
        }

        if (entity.m_9236_().m_46467_() >= expiresAt) {
            entity.m_146870_();
        }
    }

    private static void drawTemporaryRareChitauriPortal(ServerLevel level, BlockPos pos) {
        double x = pos.m_123341_() + 0.5D;
        double y = pos.m_123342_() + 0.5D;
        double z = pos.m_123343_() + 0.5D;

        // This draws four concentric rings of 120 points each, with radii 5.0, 4.65, 4.3 and 3.95.
        for (int r = 0; r < 4; r++) {
            for (int i = 0; i < 120; i++) {
                double angle = Math.PI * 2.0D * i / 120.0D;
                double radius = 5.0D - r * 0.35D;

                double px = x + Math.cos(angle) * radius;
                double pz = z + Math.sin(angle) * radius;

                level.m_8767_(
                        new DustParticleOptions(new Vector3f(0.0F, 0.45F, 1.0F), 2.1F),
                        px,
                        y,
                        pz,
                        3,
                        0.08D,
                        0.08D,
                        0.08D,
                        0.0D
                );
            }
        }

        for (int i = 0; i < 260; i++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
            // Taking the square root of a uniform value spreads points evenly over the disc area
            // instead of clumping them at the centre. The radius reaches up to 4.8.
            double radius = Math.sqrt(level.f_46441_.m_188500_()) * 4.8D;

            level.m_8767_(
                    new DustParticleOptions(new Vector3f(0.0F, 0.0F, 0.0F), 2.6F),
                    x + Math.cos(angle) * radius,
                    y,
                    z + Math.sin(angle) * radius,
                    2,
                    0.04D,
                    0.04D,
                    0.04D,
                    0.0D
            );
        }

        level.m_8767_(
                ParticleTypes.f_175830_,
                x,
                y,
                z,
                120,
                4.0D,
                0.4D,
                4.0D,
                0.08D
        );
    }

    private static void guideSkyInvasionLeviathans(MinecraftServer server, ServerLevel level, BlockPos center) {
    }

    private static void handleChitauriCommanders(MinecraftServer server) {
        if (server == null) {
            return;
        }

        for (Map.Entry<BlockPos, SkyInvasionState> entry : SKY_INVASION_STATES.entrySet()) {
            BlockPos center = entry.getKey();
            SkyInvasionState state = entry.getValue();

            // Commanders run only for powered gateways. Territory capture checks the separate
            // active flag.
            if (state == null || !state.powered) {
                continue;
            }

            for (ServerLevel level : server.m_129785_()) {
                if (!level.m_8055_(center).m_60713_(ModBlocks.SKY_INVASION_GATEWAY.get())) {
                    continue;
                }

                // The search reaches 170 blocks on each axis from the gateway block.
                AABB commanderBox = new AABB(center).m_82400_(CHITAURI_COMMANDER_WIN_RADIUS);

                List<LivingEntity> commanders = level.m_6443_(
                        LivingEntity.class,
                        commanderBox,
                        e -> e.m_6084_() && e.m_19880_().contains("galaxy_chitauri_commander")
                );

                for (LivingEntity commander : commanders) {
                    // Particles appear only on every 40th f_19797_ of each commander, but buffs
                    // are reapplied on every call.
                    if (commander.f_19797_ % 40 == 0) {
                        level.m_8767_(
                                new DustParticleOptions(new Vector3f(0.0F, 0.85F, 1.0F), 1.45F),
                                commander.m_20185_(),
                                commander.m_20186_() + commander.m_20206_() + 0.4D,
                                commander.m_20189_(),
                                22,
                                0.75D,
                                0.35D,
                                0.75D,
                                0.02D
                        );
                    }

                    // Allies within 22 blocks of the commander's box receive 60-length effects.
                    // The commander itself is excluded.
                    AABB aura = commander.m_20191_().m_82400_(22.0D);

                    List<LivingEntity> allies = level.m_6443_(
                            LivingEntity.class,
                            aura,
                            e -> e.m_6084_()
                                    && e.m_19880_().contains("galaxy_chitauri")
                                    && e != commander
                    );

                    for (LivingEntity ally : allies) {
                        ally.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 60, 0, false, false));
                        ally.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 60, 0, false, false));
                        ally.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 60, 0, false, false));
                        ally.m_20049_("galaxy_chitauri_commander_buffed");
                    }
                }
            }
        }
    }

    private static void handleChitauriTerritoryCapture(MinecraftServer server) {
        if (server == null) {
            return;
        }

        for (Map.Entry<BlockPos, SkyInvasionState> entry : SKY_INVASION_STATES.entrySet()) {
            BlockPos center = entry.getKey();
            SkyInvasionState state = entry.getValue();

            if (state == null || !state.active) {
                continue;
            }

            for (ServerLevel level : server.m_129785_()) {
                if (!level.m_8055_(center).m_60713_(ModBlocks.SKY_INVASION_GATEWAY.get())) {
                    continue;
                }

                AABB baseBox = new AABB(center).m_82400_(CHITAURI_TERRITORY_CAPTURE_RADIUS);

                List<LivingEntity> invaders = level.m_6443_(
                        LivingEntity.class,
                        baseBox,
                        e -> e.m_6084_() && e.m_19880_().contains("galaxy_sky_invasion")
                );

                int invaderCount = invaders.size();

                // Below 8 invaders within the capture box, no blocks convert for this gateway in
                // this level.
                if (invaderCount < 8) {
                    continue;
                }

                // More invaders near the gateway convert more surface blocks per tick
                int attempts = Math.min(5, 1 + invaderCount / 14);

                // With 8 to 27 invaders this gives 1 attempt, 28 gives 3, and 56 or more reach the
                // cap of 5.
                for (int i = 0; i < attempts; i++) {
                    double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
                    // Targets fall on a ring from 8 to 46 blocks out, which stays inside the
                    // 52-block capture box.
                    double radius = 8.0D + level.f_46441_.m_188500_() * 38.0D;

                    int x = center.m_123341_() + (int) Math.round(Math.cos(angle) * radius);
                    int z = center.m_123343_() + (int) Math.round(Math.sin(angle) * radius);

                    // The block goes one above the heightmap column, but never lower than
                    // m_5736_() + 1.
                    int y = Math.max(
                            level.m_5736_() + 1,
                            level.m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE, x, z) + 1
                    );

                    BlockPos place = new BlockPos(x, y, z);

                    // Each failed check skips only this attempt, so a call may convert fewer
                    // blocks than attempts.
                    if (!level.m_46749_(place)) {
                        continue;
                    }

                    if (!level.m_8055_(place).m_60795_()) {
                        continue;
                    }

                    if (level.m_8055_(place.m_7495_()).m_60795_()) {
                        continue;
                    }

                    // Both the target and the block beneath it must lie outside gateway
                    // protection.
                    if (isSkyInvasionGatewayProtected(level, place) || isSkyInvasionGatewayProtected(level, place.m_7495_())) {
                        continue;
                    }

                    // About 55% of conversions use the first block and 45% use the second.
                    if (level.f_46441_.m_188501_() < 0.55F) {
                        level.m_7731_(place, Blocks.f_220857_.m_49966_(), 3);
                    } else {
                        level.m_7731_(place, Blocks.f_220858_.m_49966_(), 3);
                    }

                    level.m_8767_(
                            new DustParticleOptions(new Vector3f(0.0F, 0.65F, 1.0F), 1.25F),
                            place.m_123341_() + 0.5D,
                            place.m_123342_() + 0.5D,
                            place.m_123343_() + 0.5D,
                            18,
                            0.35D,
                            0.25D,
                            0.35D,
                            0.02D
                    );
                }
            }
        }
    }


    /**
     * A null player or a null or blank id counts as 0. Matching stacks from every slot are summed.
     */
    private static int countItemIdInInventory(ServerPlayer player, String itemId) {
        if (player == null || itemId == null || itemId.isBlank()) {
            return 0;
        }

        int total = 0;

        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (!stack.m_41619_() && itemId.equals(idOfItem(stack))) {
                total += stack.m_41613_();
            }
        }

        return total;
    }

    /**
     * Slots are drained in index order. The return value is the amount actually taken, which is
     * less than requested when the inventory runs short, and nothing is put back in that case.
     */
    private static int consumeItemIdFromInventory(ServerPlayer player, String itemId, int amount) {
        if (player == null || itemId == null || amount <= 0) {
            return 0;
        }

        int left = amount;

        for (int i = 0; i < player.m_150109_().m_6643_() && left > 0; i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_41619_() || !itemId.equals(idOfItem(stack))) {
                continue;
            }

            // For example, with 10 still needed and a stack of 4, all 4 are taken and 6 remain.
            int take = Math.min(left, stack.m_41613_());
            stack.m_41774_(take);
            left -= take;
        }

        return amount - left;
    }

    /**
     * Apply and remove find the modifiers only by these UUIDs, so each one must stay distinct and
     * identical between the two paths.
     */
    private static final UUID DOOMSDAY_MAX_HEALTH_UUID = UUID.fromString("d00d0000-0000-0000-0000-000000000101");
    private static final UUID DOOMSDAY_ARMOR_UUID = UUID.fromString("d00d0000-0000-0000-0000-000000000102");
    private static final UUID DOOMSDAY_TOUGHNESS_UUID = UUID.fromString("d00d0000-0000-0000-0000-000000000103");
    private static final UUID DOOMSDAY_ATTACK_UUID = UUID.fromString("d00d0000-0000-0000-0000-000000000104");
    private static final UUID DOOMSDAY_KNOCKBACK_UUID = UUID.fromString("d00d0000-0000-0000-0000-000000000105");
    private static final UUID DOOMSDAY_SPEED_UUID = UUID.fromString("d00d0000-0000-0000-0000-000000000106");

    /**
     * Matching the stored UUID alone is not enough. The player must also pass isDoomPlayer.
     */
    private static boolean isBattleworldDoomCreator(ServerPlayer player) {
        return player != null
                && DOOMSDAY_CREATOR_UUID != null
                && player.m_20148_().equals(DOOMSDAY_CREATOR_UUID)
                && isDoomPlayer(player);
    }

    /**
     * The stage is 0 unless the protocol is active, the player is the recorded creator, and the
     * player is in a battleworld dimension. All three must hold.
     */
    private static int getBattleworldDoomStage(ServerPlayer player) {
        if (player == null || player.f_8924_ == null) {
            return 0;
        }

        if (!DOOMSDAY_BATTLEWORLD_ACTIVE) {
            return 0;
        }

        if (!isBattleworldDoomCreator(player)) {
            return 0;
        }

        if (!isBattleworldDimension(player.m_9236_().m_46472_().m_135782_().toString())) {
            return 0;
        }

        // One stage per placed reality anchor, capped at four
        return Math.max(0, Math.min(4, DOOMSDAY_REALITY_ANCHORS.size()));
    }

    private static double battleworldDoomDamageMultiplier(ServerPlayer player) {
        // The stage picks a multiplier. For example, at stage 3 a base hit of 8 becomes 8 × 2.75 =
        // 22.
        return switch (getBattleworldDoomStage(player)) {
            case 1 -> 1.35D;
            case 2 -> 2.00D;
            case 3 -> 2.75D;
            case 4 -> 3.50D;
            default -> 1.0D;
        };
    }

    private static float doomBattleworldAbilityDamage(ServerPlayer player, float baseDamage) {
        return (float) (baseDamage * battleworldDoomDamageMultiplier(player));
    }

    private static void handleBattleworldDoomEmpowerment(ServerPlayer player) {
        if (player == null || player.f_8924_ == null) {
            return;
        }

        int stage = getBattleworldDoomStage(player);

        if (stage <= 0) {
            removeBattleworldDoomBoosts(player);
            return;
        }

        int stored = player.getPersistentData().m_128451_("GalaxyDoomBattleworldStage");

        // Attributes are rebuilt only when the stage differs from the one stored in persistent
        // data, or on every 40th value of f_19797_. The stored stage is written afterwards, so the
        // next call skips this block until one of those holds again.
        if (stored != stage || player.f_19797_ % 40 == 0) {
            applyBattleworldDoomAttribute(player, Attributes.f_22276_, DOOMSDAY_MAX_HEALTH_UUID, battleworldDoomMaxHealthBonus(stage));
            applyBattleworldDoomAttribute(player, Attributes.f_22284_, DOOMSDAY_ARMOR_UUID, battleworldDoomArmorBonus(stage));
            applyBattleworldDoomAttribute(player, Attributes.f_22285_, DOOMSDAY_TOUGHNESS_UUID, battleworldDoomToughnessBonus(stage));
            applyBattleworldDoomAttribute(player, Attributes.f_22281_, DOOMSDAY_ATTACK_UUID, battleworldDoomAttackBonus(stage));
            // Knockback grows by 0.25 per stage and is capped at 1.0, which stage 4 reaches
            // exactly. Speed grows by 0.025 per stage, reaching 0.1 at stage 4.
            applyBattleworldDoomAttribute(player, Attributes.f_22278_, DOOMSDAY_KNOCKBACK_UUID, Math.min(1.0D, 0.25D * stage));
            applyBattleworldDoomAttribute(player, Attributes.f_22279_, DOOMSDAY_SPEED_UUID, 0.025D * stage);

            player.getPersistentData().m_128405_("GalaxyDoomBattleworldStage", stage);

            // This runs only on the rebuild path. With m_21233_ at 300, any value below 165 is
            // raised to 165.
            if (player.m_21223_() < player.m_21233_() * 0.55F) {
                player.m_21153_(Math.min(player.m_21233_(), player.m_21233_() * 0.55F));
            }
        }

        updateBattleworldDoomClientTags(player, stage);

        // The resistance amplifier is never below 1. Stage 1 falls to the defaults, giving
        // strength 2 and regen 1.
        int resistance = Math.max(1, stage);
        int strength = switch (stage) {
            case 2 -> 5;
            case 3 -> 7;
            case 4 -> 9;
            default -> 2;
        };

        int regen = switch (stage) {
            case 2 -> 2;
            case 3 -> 3;
            case 4 -> 4;
            default -> 1;
        };

        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 80, resistance, false, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 80, strength, false, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 80, regen, false, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 120, 0, false, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 240, 0, false, false, true));

        player.m_20301_(player.m_6062_());
        player.m_20095_();

        // Every 20th f_19797_ emits particles. At stage 4 that is 72 particles with a horizontal
        // spread of 1.58.
        if (player.f_19797_ % 20 == 0) {
            Vec3 c = player.m_20182_().m_82520_(0.0D, 1.2D, 0.0D);
            player.m_284548_().m_8767_(
                    new DustParticleOptions(new Vector3f(0.0F, 1.0F, 0.25F), 1.6F),
                    c.f_82479_,
                    c.f_82480_,
                    c.f_82481_,
                    24 + stage * 12,
                    0.7D + stage * 0.22D,
                    0.9D,
                    0.7D + stage * 0.22D,
                    0.02D
            );
        }
    }

    private static double battleworldDoomMaxHealthBonus(int stage) {
        return switch (stage) {
            case 1 -> 100.0D;
            case 2 -> 240.0D;
            case 3 -> 440.0D;
            case 4 -> 680.0D;
            default -> 0.0D;
        };
    }

    private static double battleworldDoomArmorBonus(int stage) {
        return switch (stage) {
            case 1 -> 160.0D;
            case 2 -> 320.0D;
            case 3 -> 560.0D;
            case 4 -> 800.0D;
            default -> 0.0D;
        };
    }

    private static double battleworldDoomToughnessBonus(int stage) {
        return switch (stage) {
            case 1 -> 80.0D;
            case 2 -> 200.0D;
            case 3 -> 340.0D;
            case 4 -> 500.0D;
            default -> 0.0D;
        };
    }

    private static double battleworldDoomAttackBonus(int stage) {
        return switch (stage) {
            case 1 -> 32.0D;
            case 2 -> 72.0D;
            case 3 -> 125.0D;
            case 4 -> 180.0D;
            default -> 0.0D;
        };
    }

    private static void applyBattleworldDoomAttribute(ServerPlayer player, net.minecraft.world.entity.ai.attributes.Attribute attribute, UUID uuid, double amount) {
        AttributeInstance instance = player.m_21051_(attribute);

        if (instance == null) {
            return;
        }

        // Any earlier modifier under this UUID is removed before adding, so each refresh leaves at
        // most one modifier per UUID and a changed stage replaces the old amount instead of
        // stacking on it.
        if (instance.m_22111_(uuid) != null) {
            instance.m_22120_(uuid);
        }

        // When the amount is 0 or less, the modifier stays removed. Stage 0 bonuses are all 0.
        if (amount > 0.0D) {
            instance.m_22118_(new AttributeModifier(uuid, "Battleworld Emperor Doom", amount, AttributeModifier.Operation.ADDITION));
        }
    }

    private static void removeBattleworldDoomBoosts(ServerPlayer player) {
        if (player == null) {
            return;
        }

        removeBattleworldDoomAttribute(player, Attributes.f_22276_, DOOMSDAY_MAX_HEALTH_UUID);
        removeBattleworldDoomAttribute(player, Attributes.f_22284_, DOOMSDAY_ARMOR_UUID);
        removeBattleworldDoomAttribute(player, Attributes.f_22285_, DOOMSDAY_TOUGHNESS_UUID);
        removeBattleworldDoomAttribute(player, Attributes.f_22281_, DOOMSDAY_ATTACK_UUID);
        removeBattleworldDoomAttribute(player, Attributes.f_22278_, DOOMSDAY_KNOCKBACK_UUID);
        removeBattleworldDoomAttribute(player, Attributes.f_22279_, DOOMSDAY_SPEED_UUID);

        // Resetting the stored stage to 0 makes the next positive stage differ from it, so
        // re-entering the battleworld always forces a full attribute rebuild.
        player.getPersistentData().m_128405_("GalaxyDoomBattleworldStage", 0);
        updateBattleworldDoomClientTags(player, 0);

        // After the max-health modifier is removed, the current value may exceed the new maximum,
        // so it is clamped down.
        if (player.m_21223_() > player.m_21233_()) {
            player.m_21153_(player.m_21233_());
        }
    }

    private static void removeBattleworldDoomAttribute(ServerPlayer player, net.minecraft.world.entity.ai.attributes.Attribute attribute, UUID uuid) {
        AttributeInstance instance = player.m_21051_(attribute);

        if (instance != null && instance.m_22111_(uuid) != null) {
            instance.m_22120_(uuid);
        }
    }

    private static void removeBattleworldDoomBoostsFromAll(MinecraftServer server) {
        if (server == null) {
            return;
        }

        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            removeBattleworldDoomBoosts(player);
        }
    }

    /**
     * The emperor tag and the tags for stages 1 to 4 are cleared first, so at most one stage tag
     * remains afterwards.
     */
    private static void updateBattleworldDoomClientTags(ServerPlayer player, int stage) {
        if (player == null) {
            return;
        }

        player.m_20137_("galaxy_doom_battleworld_emperor");

        for (int i = 1; i <= 4; i++) {
            player.m_20137_("galaxy_doom_battleworld_stage_" + i);
        }

        if (stage > 0) {
            player.m_20049_("galaxy_doom_battleworld_emperor");
            player.m_20049_("galaxy_doom_battleworld_stage_" + stage);
        }
    }

    /**
     * HIGH priority means the scaled amount is what lower-priority LivingHurtEvent handlers
     * receive.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onBattleworldDoomDamage(LivingHurtEvent event) {
        if (event.getEntity() == null) {
            return;
        }

        Entity source = event.getSource().m_7639_();

        // Scaling applies only when the entity from m_7639_ is a ServerPlayer with a nonzero
        // stage. Any other source leaves the amount untouched.
        if (source instanceof ServerPlayer doom && getBattleworldDoomStage(doom) > 0) {
            event.setAmount(doomBattleworldAbilityDamage(doom, event.getAmount()));
        }
    }

    @SuppressWarnings("unused")
    private static boolean isDoomsdayProtocolAllowed(MinecraftServer server) {
        return server != null && server.m_129900_().m_46207_(GALAXY_DOOMSDAY_PROTOCOL);
    }
}

package com.quavilio.galactus;
import com.quavilio.galactus.entity.ModEntities;
import com.quavilio.galactus.entity.StrangeMagicEffectEntity;
import com.quavilio.galactus.network.GalaxyNetwork;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.DragonFireball;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

@Mod("galaxy")
public class GalactusMod {

    /**
     * Runs one named spell for the caster. The sound switch runs before the action switch, so
     * every call plays a sound, even for unknown types, early returns and Eye-gated types that
     * then do nothing. Types missing from the sound switch get the default sound and may add their
     * own.
     */
    private static void handleStrangeSupremeSpell(ServerPlayer player, String type) {
        ServerLevel level = player.m_284548_();

        // May be null. Every branch that uses target or center must handle the case where nothing
        // is in front.
        LivingEntity target = findNearestLivingInFront(player, 24.0D, 5.0D);

        Vec3 look = player.m_20154_().m_82541_();

        Vec3 origin = player.m_20182_();

        // Without a target, area spells land 8 blocks along the look direction, which includes
        // pitch. Looking straight down puts the center 8 blocks below the caster.
        Vec3 center =
                target != null
                        ? target.m_20182_()
                        : origin.m_82549_(look.m_82490_(8.0D));

        SoundEvent sound = switch (type) {
            case "dragon" -> SoundEvents.f_11892_;

            case "meteor" -> SoundEvents.f_11913_;

            case "tentacles" -> SoundEvents.f_12558_;

            case "cleave" -> SoundEvents.f_12317_;

            case "cannon" -> SoundEvents.f_215771_;

            case "suns" -> SoundEvents.f_11705_;

            case "gravity" -> SoundEvents.f_12287_;

            case "bands" -> SoundEvents.f_11745_;

            case "prison" -> SoundEvents.f_12404_;

            case "balthakk" -> SoundEvents.f_12089_;

            case "soul" -> SoundEvents.f_12554_;

            case "ward" -> SoundEvents.f_12513_;

            case "runes" -> SoundEvents.f_11887_;

            case "collapse" -> SoundEvents.f_11860_;

            case "beasts" -> SoundEvents.f_12363_;

            case "stone_extract" -> SoundEvents.f_144243_;

            case "ground_pin" -> SoundEvents.f_11668_;

            case "dome" -> SoundEvents.f_12376_;

            default -> SoundEvents.f_11862_;
        };

        // The pitch is 0.78 plus a random float in [0, 1) times 0.28, so it falls between 0.78 and
        // just under 1.06.
        level.m_5594_(
                null,
                player.m_20183_(),
                sound,
                SoundSource.PLAYERS,
                1.7F,
                0.78F + player.m_217043_().m_188501_() * 0.28F
        );

        switch (type) {
            // Five fireballs fan out around the look direction, with one extra effect just in
            // front of the eyes.
            case "dragon" -> {
                spawnSupremeEffect(
                        player,
                        player.m_146892_().m_82549_(look.m_82490_(1.7D)),
                        0,
                        55
                );

                for (int i = -2; i <= 2; i++) {
                    // (-z, 0, x) is the horizontal perpendicular of the look vector. Offsets of i
                    // * 0.18 for i = -2..2 spread the shots by up to ±0.36 sideways.
                    Vec3 side =
                            new Vec3(-look.f_82481_, 0.0D, look.f_82479_)
                                    .m_82490_(i * 0.18D);

                    DragonFireball dragon =
                            new DragonFireball(
                                    level,
                                    player,
                                    look.f_82479_ + side.f_82479_,
                                    look.f_82480_ + side.f_82480_,
                                    look.f_82481_ + side.f_82481_
                            );

                    // The spawn point is set after construction, 0.15 below eye height at the
                    // caster's x/z. All five start from the same point and differ only in heading.
                    dragon.m_6034_(
                            player.m_20185_(),
                            player.m_20188_() - 0.15D,
                            player.m_20189_()
                    );

                    level.m_7967_(dragon);
                }
            }

            case "meteor" -> {
                spawnSupremeEffect(
                        player,
                        center.m_82520_(0.0D, 0.15D, 0.0D),
                        1,
                        80
                );

                // Eight meteors sit on a ring at 45° steps. Even indices use radius 2.4 and odd
                // ones 4.0. Heights climb 1.4 per index, from 17 to 26.8 above the center, and
                // lifetimes run from 100 to 128. This staggers the landings.
                for (int i = 0; i < 8; i++) {
                    double angle =
                            Math.PI * 2.0D * i / 8.0D;

                    Vec3 start =
                            center.m_82520_(
                                    Math.cos(angle) * (i % 2 == 0 ? 2.4D : 4.0D),
                                    17.0D + i * 1.4D,
                                    Math.sin(angle) * (i % 2 == 0 ? 2.4D : 4.0D)
                            );

                    spawnFallingSupremeMeteor(
                            player,
                            start,
                            center.f_82480_,
                            100 + i * 4
                    );
                }

                damageSupremeArea(
                        player,
                        center,
                        7.0D,
                        96.0F,
                        1.35D
                );

                // Burning is applied separately over an axis-aligned box of half-size 7. That is a
                // cube, so corners reach further than a radius of 7 would.
                for (LivingEntity burned : level.m_6443_(
                        LivingEntity.class,
                        new AABB(center, center)
                                .m_82400_(7.0D),
                        e -> e != player && e.m_6084_()
                )) {
                    burned.m_20254_(10);
                }
            }
            // Five effects on a 2.2-block ring at 72° steps, each lasting 4 ticks longer than the
            // one before.
            case "tentacles" -> {
                handleStrangeDevourerTentacles(player);

                for (int i = 0; i < 5; i++) {
                    double angle =
                            Math.PI * 2.0D * i / 5.0D;

                    spawnSupremeEffect(
                            player,
                            center.m_82520_(
                                    Math.cos(angle) * 2.2D,
                                    0.05D,
                                    Math.sin(angle) * 2.2D
                            ),
                            2,
                            100 + i * 4
                    );
                }

                damageSupremeArea(
                        player,
                        center,
                        4.8D,
                        60.0F,
                        0.35D
                );
            }

            case "cleave" -> {
                // Seven cuts at distances 2, 4 … 14 along the look vector, 1.1 above the feet.
                // Only 4, 8 and 12 also explode. The area damage below hits around center, not
                // along this line.
                for (int i = 2; i <= 14; i += 2) {
                    Vec3 cut =
                            player.m_20182_()
                                    .m_82549_(look.m_82490_(i))
                                    .m_82520_(0.0D, 1.1D, 0.0D);

                    spawnSupremeEffect(
                            player,
                            cut.m_82520_(0.0D, 0.3D, 0.0D),
                            3,
                            30 + i
                    );

                    if (i % 4 == 0) {
                        level.m_254849_(
                                player,
                                cut.f_82479_,
                                cut.f_82480_,
                                cut.f_82481_,
                                1.65F,
                                Level.ExplosionInteraction.MOB
                        );
                    }
                }

                damageSupremeArea(
                        player,
                        center,
                        6.0D,
                        90.0F,
                        2.0D
                );
            }

            case "cannon" -> {
                // Eight beam segments spaced 2.2 apart from the eyes reach 17.6 blocks. The damage
                // and explosion land at center, which may be closer or further away.
                for (int i = 1; i <= 8; i++) {
                    spawnSupremeEffect(
                            player,
                            player.m_146892_().m_82549_(look.m_82490_(i * 2.2D)),
                            4,
                            35 + i
                    );
                }

                damageSupremeArea(
                        player,
                        center,
                        5.5D,
                        112.0F,
                        2.5D
                );

                level.m_254849_(
                        player,
                        center.f_82479_,
                        center.f_82480_ + 1.0D,
                        center.f_82481_,
                        3.4F,
                        Level.ExplosionInteraction.MOB
                );
            }

            case "suns" -> {
                spawnSupremeEffect(player, center, 5, 130);

                damageSupremeArea(
                        player,
                        center,
                        9.5D,
                        94.0F,
                        1.55D
                );

                for (LivingEntity burned : level.m_6443_(
                        LivingEntity.class,
                        new AABB(center, center)
                                .m_82400_(8.5D),
                        e -> e != player && e.m_6084_()
                )) {
                    burned.m_20254_(12);
                }
            }

            case "gravity" -> {
                spawnSupremeEffect(player, center, 6, 180);

                for (LivingEntity entity :
                        level.m_6443_(
                                LivingEntity.class,
                                new AABB(center, center)
                                        .m_82400_(11.0D),
                                e -> e != player && e.m_6084_()
                        )) {
                    // This vector points from the entity's feet to the center.
                    Vec3 pull = center.m_82546_(entity.m_20182_());

                    // Squared length above 0.01 means more than 0.1 blocks away. Normalizing a
                    // near-zero vector gives no usable direction, so an entity already at the
                    // center keeps its velocity.
                    if (pull.m_82556_() > 0.01D) {
                        // This replaces the velocity rather than adding to it: 2.25 toward the
                        // center with a 0.18 downward bias.
                        entity.m_20256_(
                                pull.m_82541_()
                                        .m_82490_(2.25D)
                                        .m_82520_(0.0D, -0.18D, 0.0D)
                        );
                    }

                    entity.m_6469_(
                            player.m_269291_().m_269425_(),
                            66.0F
                    );

                    entity.m_7292_(
                            new MobEffectInstance(
                                    MobEffects.f_19597_,
                                    150,
                                    4,
                                    false,
                                    false
                            )
                    );
                }
            }

            case "bands" -> {
                // Needs a target. When nothing is in front, only the sound plays.
                if (target != null) {
                    target.m_6469_(
                            player.m_269291_().m_269425_(),
                            38.0F
                    );

                    target.m_7292_(
                            new MobEffectInstance(
                                    MobEffects.f_19597_,
                                    220,
                                    20,
                                    false,
                                    false
                            )
                    );

                    target.m_7292_(
                            new MobEffectInstance(
                                    MobEffects.f_19613_,
                                    220,
                                    5,
                                    false,
                                    false
                            )
                    );

                    target.m_7292_(
                            new MobEffectInstance(
                                    MobEffects.f_19599_,
                                    220,
                                    10,
                                    false,
                                    false
                            )
                    );

                    spawnSupremeEffect(
                            player,
                            target.m_20182_(),
                            7,
                            220
                    );
                }
            }

            case "prison" -> {
                spawnSupremeEffect(player, center, 8, 260);

                for (LivingEntity entity :
                        level.m_6443_(
                                LivingEntity.class,
                                new AABB(center, center)
                                        .m_82400_(4.5D),
                                e -> e != player && e.m_6084_()
                        )) {
                    // Damage comes before zeroing motion, so any knockback from the hit is
                    // cancelled on the same tick.
                    entity.m_6469_(
                            player.m_269291_().m_269425_(),
                            78.0F
                    );

                    entity.m_20256_(Vec3.f_82478_);

                    entity.m_7292_(
                            new MobEffectInstance(
                                    MobEffects.f_19597_,
                                    260,
                                    20,
                                    false,
                                    false
                            )
                    );

                    entity.m_7292_(
                            new MobEffectInstance(
                                    MobEffects.f_19615_,
                                    160,
                                    2,
                                    false,
                                    false
                            )
                    );
                }
            }

            // Chain strike. It starts at the caster's eyes and aims at each victim's mid-height.
            // With no target, the loop never runs.
            case "balthakk" -> {
                Vec3 lastPos = player.m_146892_();

                Set<LivingEntity> lightning =
                        new HashSet<>();

                LivingEntity currentTarget = target;

                int jump = 0;

                // Chain lightning: each jump seeks the nearest not-yet-struck entity around the last target
                while (jump < 6 && currentTarget != null) {
                    Vec3 nextPos =
                            currentTarget.m_20182_().m_82520_(
                                    0.0D,
                                    currentTarget.m_20206_() * 0.5D,
                                    0.0D
                            );

                    Vec3 delta = nextPos.m_82546_(lastPos);

                    // Segments are at most 1.6 blocks long, with at least one. For example, a
                    // 7-block gap gives ceil(4.375) = 5 effects.
                    int steps =
                            Math.max(
                                    1,
                                    (int) Math.ceil(
                                            delta.m_82553_() / 1.6D
                                    )
                            );

                    for (int i = 1; i <= steps; i++) {
                        spawnSupremeEffect(
                                player,
                                lastPos.m_82549_(delta.m_82490_((double) i / steps)),
                                9,
                                34 + jump * 5
                        );
                    }

                    // Damage grows by 14 per jump: 76, 90, 104, 118, 132, 146.
                    currentTarget.m_6469_(
                            player.m_269291_().m_269425_(),
                            76 + jump * 14
                    );

                    currentTarget.m_7292_(
                            new MobEffectInstance(
                                    MobEffects.f_19613_,
                                    120,
                                    3,
                                    false,
                                    false
                            )
                    );

                    // Recording the victim keeps it out of later searches. This includes the
                    // current one, which would otherwise be its own nearest neighbour.
                    lightning.add(currentTarget);

                    lastPos = nextPos;

                    level.m_254849_(
                            player,
                            nextPos.f_82479_,
                            nextPos.f_82480_,
                            nextPos.f_82481_,
                            1.25F,
                            Level.ExplosionInteraction.MOB
                    );

                    // The lambda and method reference below need an effectively final copy,
                    // because currentTarget is reassigned.
                    LivingEntity finalCurrentTarget =
                            currentTarget;

                    currentTarget =
                            level.m_6443_(
                                            LivingEntity.class,
                                            new AABB(
                                                    finalCurrentTarget.m_20182_(),
                                                    finalCurrentTarget.m_20182_()
                                            ).m_82400_(9.0D),
                                            e ->
                                                    e != player
                                                            && e.m_6084_()
                                                            && !lightning.contains(e)
                                    ).stream()
                                    .min(
                                            Comparator.comparingDouble(
                                                    finalCurrentTarget::m_20280_
                                            )
                                    )
                                    .orElse(null);

                    jump++;
                }
            }

            case "soul" -> {
                handleStrangeSoulDevour(player);
            }

            case "ward" -> {
                handleStrangeAbsoluteWard(player);

                spawnSupremeEffect(
                        player,
                        player.m_20182_(),
                        11,
                        240
                );
            }

            case "runes" -> {
                for (int i = 0; i < 5; i++) {
                    spawnSupremeEffect(
                            player,
                            center.m_82520_(
                                    0.0D,
                                    i * 0.12D,
                                    0.0D
                            ),
                            12,
                            100 + i * 8
                    );
                }

                damageSupremeArea(
                        player,
                        center,
                        10.0D,
                        108.0F,
                        1.9D
                );

                level.m_254849_(
                        player,
                        center.f_82479_,
                        center.f_82480_,
                        center.f_82481_,
                        3.0F,
                        Level.ExplosionInteraction.MOB
                );
            }

            case "collapse" -> {
                for (int i = 0; i < 3; i++) {
                    spawnSupremeEffect(
                            player,
                            center.m_82520_(
                                    0.0D,
                                    i * 0.3D,
                                    0.0D
                            ),
                            13,
                            130 + i * 15
                    );
                }

                damageSupremeArea(
                        player,
                        center,
                        13.0D,
                        145.0F,
                        3.0D
                );

                level.m_254849_(
                        player,
                        center.f_82479_,
                        center.f_82480_ + 1.0D,
                        center.f_82481_,
                        6.0F,
                        Level.ExplosionInteraction.MOB
                );
            }

            case "beasts" -> {
                for (int i = 0; i < 6; i++) {
                    double angle =
                            Math.PI * i / 3.0D;

                    spawnSupremeEffect(
                            player,
                            center.m_82520_(
                                    Math.cos(angle) * 5.0D,
                                    0.0D,
                                    Math.sin(angle) * 5.0D
                            ),
                            14,
                            150
                    );
                }

                damageSupremeArea(
                        player,
                        center,
                        13.0D,
                        118.0F,
                        2.4D
                );
            }
            case "stone_extract" -> {
                // Only another player can be a source. The early returns skip the effect, but the
                // sound has already played.
                if (!(target instanceof ServerPlayer targetPlayer)) {
                    player.m_213846_(
                            Component.m_237113_(
                                    "§cПосмотри на игрока с Перчаткой Бесконечности."
                            )
                    );

                    return;
                }

                ItemStack gauntlet =
                        findInfinityGauntlet(targetPlayer);

                // The empty-stack check comes first, so the stealable-stone check only ever sees a
                // real stack.
                if (gauntlet.m_41619_()
                        || !gauntletHasStealableStone(
                        targetPlayer,
                        gauntlet
                )) {
                    player.m_213846_(
                            Component.m_237113_(
                                    "§eВ выбранной перчатке нет доступных для извлечения Камней."
                            )
                    );

                    return;
                }

                spawnSupremeEffect(
                        player,
                        targetPlayer.m_20182_()
                                .m_82520_(0.0D, 1.1D, 0.0D),
                        17,
                        70
                );

                stealInfinityGauntletStones(
                        player,
                        targetPlayer,
                        gauntlet
                );
            }

            case "ground_pin" -> {
                // Unlike center, this does not step 8 blocks ahead when there is no target. With a
                // target it uses the target's feet.
                Vec3 pin =
                        target == null
                                ? center
                                : target.m_20182_();

                BlockPos floor =
                        BlockPos.m_274446_(pin);

                int minY =
                        level.m_141937_();

                // Walks down through blocks with an empty collision shape until it finds a solid
                // one or reaches the world's minimum Y.
                while (floor.m_123342_() > minY
                        && level.m_8055_(floor)
                        .m_60812_(level, floor)
                        .m_83281_()) {
                    floor = floor.m_7495_();
                }

                // The seal sits 1.0125 above the found block's y, just over its top face. If the
                // scan reached the minimum Y, it sits there instead.
                Vec3 sealCenter =
                        new Vec3(
                                pin.f_82479_,
                                floor.m_123342_() + 1.0125D,
                                pin.f_82481_
                        );

                spawnSupremeEffect(
                        player,
                        sealCenter,
                        15,
                        180
                );

                // The box is 20 blocks wide and 10 tall around the pin point, not around the seal.
                for (LivingEntity entity :
                        level.m_6443_(
                                LivingEntity.class,
                                new AABB(pin, pin)
                                        .m_82377_(10.0D, 5.0D, 10.0D),
                                e -> e != player && e.m_6084_()
                        )) {
                    // Sets a straight-down velocity and drops any horizontal motion.
                    entity.m_20334_(
                            0.0D,
                            -1.35D,
                            0.0D
                    );

                    entity.m_7292_(
                            new MobEffectInstance(
                                    MobEffects.f_19597_,
                                    180,
                                    10,
                                    false,
                                    false
                            )
                    );

                    entity.m_7292_(
                            new MobEffectInstance(
                                    MobEffects.f_19603_,
                                    180,
                                    128,
                                    false,
                                    false
                            )
                    );
                }
            }

            case "dome" -> {
                // The caster's two effects last 260 ticks, the same lifetime as the dome effect.
                spawnSupremeEffect(player, player.m_20182_(), 16, 260);

                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 260, 4, false, false));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 260, 4, false, false));
            }

            // Each cast toggles. Enabling stores Integer.MAX_VALUE as the end so it never times
            // out. Disabling stores 0.
            case "telekinesis" -> {
                CompoundTag data = player.getPersistentData();
                boolean enabled = !data.m_128471_("GalaxyStrangeSupremeTelekinesisActive");
                data.m_128379_("GalaxyStrangeSupremeTelekinesisActive", enabled);
                data.m_128405_("GalaxyStrangeSupremeTelekinesisUntil", enabled ? Integer.MAX_VALUE : 0);

                if (!enabled) {
                    // Releasing the held entity only works if it is found in the caster's current
                    // level. Otherwise only the stored reference is dropped, and the flag set on
                    // the entity stays as it was.
                    if (data.m_128403_("GalaxyStrangeSupremeTelekinesisTarget")) {
                        Entity stored = level.m_8791_(data.m_128342_("GalaxyStrangeSupremeTelekinesisTarget"));
                        if (stored != null) {
                            stored.m_20242_(false);
                        }
                    }

                    data.m_128473_("GalaxyStrangeSupremeTelekinesisTarget");
                }
            }

            case "absolute_invisibility" -> {
                // The end is absolute game time plus 360 ticks. Game time keeps rising while the
                // world is loaded, so the stored long stays comparable across saves.
                player.getPersistentData().m_128356_(
                        "GalaxyStrangeSupremeInvisibleUntilV2",
                        level.m_46467_() + 360L
                );
                player.m_6842_(true);
                // The hidden state is also pushed to clients. Setting it only on the server would
                // leave them unaware.
                GalaxyNetwork.syncAbsoluteInvisibility(player, true);
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_12052_, SoundSource.PLAYERS, 1.0F, 0.7F);
            }

            case "time_slow" -> {
                // Without an equipped Eye of Agamotto, nothing happens beyond the generic sound.
                if (hasEquippedEyeOfAgamotto(player)) {
                    CompoundTag data = player.getPersistentData();
                    boolean enabled = !data.m_128471_("GalaxyStrangeSupremeSlowActive");

                    data.m_128379_("GalaxyStrangeSupremeSlowActive", enabled);
                    // The old expiry is removed on every toggle, so a leftover end time cannot cut
                    // the new state short.
                    data.m_128473_("GalaxyStrangeSupremeSlowUntil");

                    player.m_5661_(
                            Component.m_237113_(
                                    enabled
                                            ? "§aЗамедление времени включено"
                                            : "§7Замедление времени выключено"
                            ),
                            true
                    );

                    level.m_5594_(
                            null,
                            player.m_20183_(),
                            SoundEvents.f_11739_,
                            SoundSource.PLAYERS,
                            1.3F,
                            0.55F
                    );
                }
            }

            case "time_loop" -> {
                if (hasEquippedEyeOfAgamotto(player)) {
                    CompoundTag data = player.getPersistentData();

                    // Sneaking only saves the anchor: position, health and dimension id. It does
                    // not start or stop the loop.
                    if (player.m_6144_()) {
                        data.m_128347_("GalaxyStrangeLoopX", player.m_20185_());
                        data.m_128347_("GalaxyStrangeLoopY", player.m_20186_());
                        data.m_128347_("GalaxyStrangeLoopZ", player.m_20189_());
                        data.m_128350_("GalaxyStrangeLoopHealth", player.m_21223_());
                        data.m_128359_(
                                "GalaxyStrangeLoopDimension",
                                level.m_46472_().m_135782_().toString()
                        );
                        data.m_128379_("GalaxyStrangeLoopAnchorSet", true);

                        player.m_5661_(
                                Component.m_237113_("§aТочка временной петли сохранена"),
                                true
                        );
                    } else {
                        // When no anchor exists yet, the current state becomes the anchor. An
                        // existing anchor is kept even when the loop restarts later.
                        if (!data.m_128471_("GalaxyStrangeLoopAnchorSet")) {
                            data.m_128347_("GalaxyStrangeLoopX", player.m_20185_());
                            data.m_128347_("GalaxyStrangeLoopY", player.m_20186_());
                            data.m_128347_("GalaxyStrangeLoopZ", player.m_20189_());
                            data.m_128350_("GalaxyStrangeLoopHealth", player.m_21223_());
                            data.m_128359_(
                                    "GalaxyStrangeLoopDimension",
                                    level.m_46472_().m_135782_().toString()
                            );
                            data.m_128379_("GalaxyStrangeLoopAnchorSet", true);
                        }

                        boolean enabled = !data.m_128471_("GalaxyStrangeSupremeLoopActive");

                        data.m_128379_("GalaxyStrangeSupremeLoopActive", enabled);
                        // Server tick count plus 160 gives an 8-second loop at 20 ticks per
                        // second. The cycle start records the same tick.
                        data.m_128405_(
                                "GalaxyStrangeSupremeLoopUntil",
                                enabled ? player.f_8924_.m_129921_() + 160 : 0
                        );
                        data.m_128405_(
                                "GalaxyStrangeSupremeLoopCycleStart",
                                enabled ? player.f_8924_.m_129921_() : 0
                        );

                        player.m_5661_(
                                Component.m_237113_(
                                        enabled
                                                ? "§aВременная петля запущена"
                                                : "§7Временная петля остановлена"
                                ),
                                true
                        );
                    }

                    level.m_5594_(
                            null,
                            player.m_20183_(),
                            SoundEvents.f_12326_,
                            SoundSource.PLAYERS,
                            1.2F,
                            1.4F
                    );
                }
            }

            default -> {
            }
        }
    }

    /**
     * Variant without an owner. If the entity type cannot create an instance, nothing spawns.
     */
    private static void spawnSupremeEffect(ServerLevel level, Vec3 pos, int mode, int lifetime) {
        StrangeMagicEffectEntity effect =
                ModEntities.STRANGE_MAGIC_EFFECT.get().m_20615_(level);

        if (effect == null) {
            return;
        }

        effect.configure(mode, lifetime);
        effect.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);

        level.m_7967_(effect);
    }

    /**
     * Same as the variant above, but the effect is tied to the caster.
     */
    private static void spawnSupremeEffect(ServerPlayer player, Vec3 pos, int mode, int lifetime) {
        ServerLevel level = player.m_284548_();

        StrangeMagicEffectEntity effect =
                ModEntities.STRANGE_MAGIC_EFFECT.get().m_20615_(level);

        if (effect == null) {
            return;
        }

        effect.configure(mode, lifetime)
                .ownedBy(player);

        effect.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);

        level.m_7967_(effect);
    }

    /**
     * Uses effect mode 13 with a target ground height, so the effect is configured to come down to
     * groundY rather than stay at its spawn point.
     */
    private static void spawnFallingSupremeMeteor(ServerPlayer player, Vec3 pos, double groundY, int lifetime) {
        ServerLevel level = player.m_284548_();

        StrangeMagicEffectEntity effect =
                ModEntities.STRANGE_MAGIC_EFFECT.get().m_20615_(level);

        if (effect == null) {
            return;
        }

        effect.configure(13, lifetime)
                .ownedBy(player)
                .fallingTo(groundY);

        effect.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);

        level.m_7967_(effect);
    }

    /**
     * Fangs begin one spacing from the caster. Delays 1..spikes make them appear in sequence
     * outward. If target equals the caster's position, the direction normalizes to zero and every
     * fang lands at the start.
     */
    private static void spawnFangLine(
            ServerPlayer player,
            Vec3 target,
            int spikes,
            double spacing
    ) {
        Vec3 start = player.m_20182_();

        Vec3 dir = target.m_82546_(start).m_82541_();

        for (int i = 1; i <= spikes; i++) {
            Vec3 pos = start.m_82549_(dir.m_82490_(i * spacing));

            spawnFang(player, pos, i);
        }
    }

    /**
     * Integer division makes every three consecutive fangs share a delay (0,0,0,1,1,1…). With zero
     * spikes the loop never divides.
     */
    private static void spawnFangRing(
            ServerPlayer player,
            Vec3 center,
            double radius,
            int spikes
    ) {
        for (int i = 0; i < spikes; i++) {
            double angle =
                    Math.PI * 2.0D * i / spikes;

            Vec3 pos =
                    center.m_82520_(
                            Math.cos(angle) * radius,
                            0.0D,
                            Math.sin(angle) * radius
                    );

            spawnFang(
                    player,
                    pos,
                    i / 3
            );
        }
    }

    /**
     * 0.017453292 is π/180, which turns the caster's yaw from degrees to radians. The caster is
     * passed as owner.
     */
    private static void spawnFang(ServerPlayer player, Vec3 pos, int delay) {
        EvokerFangs fang =
                new EvokerFangs(
                        player.m_9236_(),
                        pos.f_82479_,
                        pos.f_82480_,
                        pos.f_82481_,
                        player.m_146908_() * 0.017453292F,
                        delay,
                        player
                );

        player.m_9236_().m_7967_(fang);
    }
}

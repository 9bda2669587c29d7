/*
 * Boss mob that orbits a fixed arena centred at (0.5, 80, 0.5). It picks a phase from its health
 * fraction and works through a fixed cycle of twelve attacks, some of which run over many ticks.
 * It also summons minions and ignores all damage while any of eight anchor blocks stands at y=85.
 * Each server tick, m_8024_ steers the orbit and may call performAttack before tickArenaAttack, so
 * a multi-tick attack started by startMeteorRain or startArenaBeams gets its first tick in that
 * same call. The cooldown counters and the arena-attack fields are the state that carries between
 * ticks.
 */
package com.quavilio.galactus.entity;

import com.quavilio.galactus.item.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class DormammuBossEntity extends PathfinderMob {
    /**
     * Fixed point that the orbit, shockwave push, gravity pull and minion spawns are measured
     * from; several attacks hard-code its x/z of 0.5 instead of reading it.
     */
    private static final Vec3 ARENA_CENTER = new Vec3(0.5D, 80.0D, 0.5D);
    private final ServerBossEvent bar = new ServerBossEvent(Component.m_237113_("Дормамму"), BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.NOTCHED_10);
    /**
     * Ticks until the next performAttack call; it only counts down while a live target exists, so
     * the first attack comes 55 targeted ticks after spawn.
     */
    private int blastCooldown = 55;
    /**
     * Counts down every server tick whether or not there is a target, then resets to a per-phase
     * value.
     */
    private int summonCooldown = 120;
    /**
     * Post-incremented by performAttack and reduced with floorMod 12, so the result stays in 0..11
     * even if the int wraps negative.
     */
    private int attackIndex = 0;

    /**
     * 0 means no arena attack, 1 means meteor rain and 2 means rotating beams; tickArenaAttack
     * resets it to 0 when arenaAttackTicks runs out.
     */
    private int activeArenaAttack = 0;
    /**
     * Remaining ticks of the arena attack; it keeps decreasing below zero while idle, which is
     * harmless because each start method overwrites it.
     */
    private int arenaAttackTicks = 0;

    /**
     * Limits the shield message in m_6469_ to one every 30 ticks; it is decremented only in
     * m_8024_.
     */
    private int shieldNoticeCooldown = 0;

    private double arenaAttackAngle = 0.0D;

    /**
     * Eight x/z anchor positions checked at y=85: four on the axes at 24 and four diagonals at 17,
     * and 17·√2 ≈ 24.04, so all lie close to one 24-block circle.
     */
    private static final int[][] SHIELD_ANCHORS = {
        {24,0},{-24,0},{0,24},{0,-24},{17,17},{17,-17},{-17,17},{-17,-17}
    };

    public DormammuBossEntity(EntityType<? extends DormammuBossEntity> type, Level level) {
        super(type, level);
        this.m_21530_();
        // The same m_20242_(true) call is repeated every tick in m_8024_, so the setting is
        // reapplied even if something else changes it.
        this.m_20242_(true);
        this.f_21364_ = 1200;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return m_21552_()
                .m_22268_(Attributes.f_22276_, 30000.0D)
                .m_22268_(Attributes.f_22284_, 40.0D)
                .m_22268_(Attributes.f_22285_, 24.0D)
                .m_22268_(Attributes.f_22281_, 55.0D)
                .m_22268_(Attributes.f_22279_, 0.25D)
                .m_22268_(Attributes.f_22277_, 96.0D)
                .m_22268_(Attributes.f_22278_, 1.0D);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(2, new LookAtPlayerGoal(this, Player.class, 96.0F));
        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal(this, Player.class, true));
    }

    @Override
    public void m_6457_(ServerPlayer player) {
        // The player is also added to the boss bar here and removed in m_6452_, so the bar shows
        // only for players this override is called with.
        super.m_6457_(player);
        this.bar.m_6543_(player);
    }

    @Override
    public void m_6452_(ServerPlayer player) {
        super.m_6452_(player);
        this.bar.m_6539_(player);
    }

    @Override
    public void m_8024_() {
        super.m_8024_();
        // All AI below runs only on the server; on the client only the superclass tick runs.
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        // A one-time flag in persistent data sets health to m_21233_ on the first server tick and
        // is saved with the entity, so a reload does not heal the boss again.
        if (!this.getPersistentData().m_128471_("GalaxyHealthV2")) {
            this.m_21153_(this.m_21233_());
            this.getPersistentData().m_128379_("GalaxyHealthV2", true);
        }
        this.bar.m_142711_(Math.max(0.0F, this.m_21223_() / this.m_21233_()));
        this.m_20242_(true);
        if (this.shieldNoticeCooldown > 0) this.shieldNoticeCooldown--;
        int anchors = this.countShieldAnchors(level);
        // The bar title is rebuilt only every 10 ticks and adds the live anchor count while any
        // anchor remains.
        if(this.f_19797_ % 10 == 0) this.bar.m_6456_(anchors > 0 ? Component.m_237113_("Дормамму — щит: "+anchors+" якорей") : Component.m_237113_("Дормамму"));
        float healthRatio = this.m_21223_() / this.m_21233_();
        // Health fraction chooses the phase, for example 0.80 gives phase 1, 0.50 gives phase 2,
        // and exactly 0.35 gives phase 3 because both tests are strict.
        int phase = healthRatio > 0.70F ? 1 : healthRatio > 0.35F ? 2 : 3;
        LivingEntity target = this.m_5448_();
        // Later phases sweep the orbit angle faster and, through radius and desiredY, fly a
        // tighter and lower circle; the y value also bobs ±3 on a slower 0.7 multiple of the same
        // angle.
        double time = (double)this.f_19797_ * (phase == 1 ? 0.018D : phase == 2 ? 0.026D : 0.034D);
        double radius = phase == 1 ? 23.0D : phase == 2 ? 19.0D : 15.0D;
        double desiredY = phase == 1 ? 94.0D : phase == 2 ? 91.0D : 88.0D;

        Vec3 desired = new Vec3(ARENA_CENTER.f_82479_ + Math.cos(time) * radius,
                desiredY + Math.sin(time * 0.7D) * 3.0D,
                ARENA_CENTER.f_82481_ + Math.sin(time) * radius);

        // Velocity is replaced each tick by a fraction of the gap to the orbit point, which gives
        // proportional steering. In phase 1 the factor is 0.057, so a gap of 10 blocks gives a
        // speed of 0.57 per tick.
        Vec3 motion = desired.m_82546_(this.m_20182_()).m_82490_(0.045D + phase * 0.012D);

        this.m_20256_(motion);

        this.f_19864_ = true;

        if(target != null && target.m_6084_()) {
            double dx = target.m_20185_() - this.m_20185_(); double dz = target.m_20189_() - this.m_20189_();
            // atan2 gives degrees measured from +x, and subtracting 90 converts to the yaw
            // convention in which 0 faces +z. A target straight along +z gives atan2(1,0)=90°,
            // which becomes yaw 0.
            float facing = (float)(Math.atan2(dz, dx) * 180.0D / Math.PI) - 90.0F;

            this.m_146922_(facing); this.f_20883_ = facing; this.f_20885_ = facing;

            this.m_21563_().m_24960_(target, 90.0F, 90.0F);
            // Attack cooldown shortens by phase, to 65, 48 and then 34 ticks, and performAttack
            // always receives a target that passed the check above.
            if(--this.blastCooldown <= 0) { this.blastCooldown = phase == 1 ? 65 : phase == 2 ? 48 : 34; this.performAttack(level, target, phase); }
        }

        this.tickArenaAttack(level, phase);

        // Passing phase + 1 asks for 2, 3 or 4 minions; summonMinions may spawn fewer because of
        // its cap.
        if(--this.summonCooldown <= 0) { this.summonCooldown = phase == 1 ? 220 : phase == 2 ? 165 : 125; this.summonMinions(level, phase + 1); }
        if(this.f_19797_ % 4 == 0) level.m_8767_(ParticleTypes.f_123789_, this.m_20185_(), this.m_20186_(), this.m_20189_(), phase == 3 ? 10 : 6, 2.5D, 2.5D, 1.2D, 0.05D);
    }

    private int countShieldAnchors(ServerLevel level) {
        // Returns 0..8, one for each anchor position whose block at y=85 matches Blocks.f_50724_.
        int c=0; for(int[] p : SHIELD_ANCHORS) if(level.m_8055_(new BlockPos(p[0],85,p[1])).m_60713_(Blocks.f_50724_)) c++; return c;
    }

    private void performAttack(ServerLevel level, LivingEntity target, int phase) {
        // Fixed rotation through the twelve attacks, so each attack comes once every twelve
        // blasts; cases 1 and 4 only set state for tickArenaAttack instead of acting at once.
        switch(Math.floorMod(this.attackIndex++, 12)) {
            case 0 -> dimensionalBlast(level, target, phase);
            case 1 -> startMeteorRain();
            case 2 -> shockwave(level, phase);
            case 3 -> gazeBeam(level, target, phase);
            case 4 -> startArenaBeams();
            case 5 -> gravityWell(level, phase);
            case 6 -> flameRing(level, phase);
            case 7 -> riftPrison(level, phase);
            case 8 -> twinEyeLasers(level, target, phase);
            case 9 -> cosmicFist(level, target, phase);
            case 10 -> riftLances(level, phase);
            default -> seekingVolley(level, target, phase);
        }
    }

    private void startMeteorRain() { this.activeArenaAttack = 1; this.arenaAttackTicks = 90; }
    /**
     * The random start angle in [0, π) is enough because the three full-length lines repeat every
     * 60°.
     */
    private void startArenaBeams() { this.activeArenaAttack = 2; this.arenaAttackTicks = 110; this.arenaAttackAngle = this.f_19796_.m_188500_() * Math.PI; }

    private void tickArenaAttack(ServerLevel level, int phase) {
        // The value is compared before it is decremented. Starting at 90 gives 90 active ticks,
        // and the last one (1 becoming 0) still runs, where 0 % 10 == 0 fires a meteor volley.
        if (this.arenaAttackTicks-- <= 0) {
            this.activeArenaAttack = 0;
            return;
        }
        if (this.activeArenaAttack == 1 && this.arenaAttackTicks % 10 == 0) {
            // Every 10 ticks, 3 + phase strikes land at random x/z within ±25 of the origin;
            // players in a 4×4 column from y 78 to 105 around each strike take 8 + 3·phase and
            // m_20254_(4).
            for (int i = 0; i < 3 + phase; i++) {
                double x = (this.f_19796_.m_188500_() - 0.5D) * 50.0D;
                double z = (this.f_19796_.m_188500_() - 0.5D) * 50.0D;
                level.m_8767_(ParticleTypes.f_123744_, x, 92.0D, z, 8, 0.35D, 3.0D, 0.35D, 0.16D);
                level.m_8767_(ParticleTypes.f_123756_, x, 81.0D, z, 3, 0.55D, 0.12D, 0.55D, 0.03D);
                for (Player p : level.m_6443_(Player.class, new AABB(x - 2.0D, 78.0D, z - 2.0D, x + 2.0D, 105.0D, z + 2.0D), q -> q.m_6084_() && !q.m_7500_() && !q.m_5833_())) {
                    p.m_6469_(level.m_269111_().m_269425_(), 8 + phase * 3);
                    p.m_20254_(4);
                }
            }
        }
        if (this.activeArenaAttack == 2) {
            // The beams turn by 0.025 + 0.008·phase radians per tick, which in phase 3 is 0.049,
            // about a full half-turn in 64 ticks.
            this.arenaAttackAngle += 0.025D + 0.008D * phase;
            // Три вращающихся луча проходят через центр арены.
            for (int arm = 0; arm < 3; arm++) {
                double angle = this.arenaAttackAngle + arm * Math.PI / 3.0D;
                if (this.arenaAttackTicks % 3 == 0) {
                    // d runs from -27 to 27 in steps of 3, which gives 19 points on each side of
                    // the centre so each arm is a full line through it.
                    for (int d = -27; d <= 27; d += 3) {
                        double x = 0.5D + Math.cos(angle) * d;
                        double z = 0.5D + Math.sin(angle) * d;
                        level.m_8767_(ParticleTypes.f_175830_, x, 81.2D, z, 1, 0.05D, 0.2D, 0.05D, 0.0D);
                    }
                }
                if (this.arenaAttackTicks % 10 == 0) {
                    for (Player p : level.m_6443_(Player.class, new AABB(-30.0D, 78.0D, -30.0D, 30.0D, 105.0D, 30.0D), q -> q.m_6084_() && !q.m_7500_() && !q.m_5833_())) {
                        // Perpendicular distance from the player to the line through (0.5, 0.5)
                        // with direction (cos, sin). At angle 0 it reduces to |z - 0.5|, so
                        // players within 1.35 of that line are hit. The check runs once per arm,
                        // so a player near the centre where the lines cross can take several hits
                        // in one tick.
                        double distance = Math.abs(Math.sin(angle) * (p.m_20185_() - 0.5D) - Math.cos(angle) * (p.m_20189_() - 0.5D));
                        if (distance < 1.35D) p.m_6469_(level.m_269111_().m_269425_(), 7 + phase * 2);
                    }
                }
            }
        }
    }

    private void dimensionalBlast(ServerLevel level, LivingEntity target, int phase) {
        Vec3 pull = this.m_20182_().m_82546_(target.m_20182_());
        // The pull toward the boss is applied only beyond 1 block (squared length above 1), which
        // keeps the normalised vector away from zero length.
        if (pull.m_82556_() > 1.0D) {
            pull = pull.m_82541_().m_82490_(0.35D);
            target.m_5997_(pull.f_82479_, 0.12D, pull.f_82481_);
            target.f_19864_ = true;
        }
        // Damage grows by 7 per phase: 17, 24 and then 31.
        target.m_6469_(level.m_269111_().m_269425_(), 10 + phase * 7);
        level.m_8767_(ParticleTypes.f_123799_, target.m_20185_(), target.m_20186_() + 1.0D, target.m_20189_(), 35 + phase * 15, 1.3D, 1.0D, 1.3D, 0.08D);
    }

    private void gazeBeam(ServerLevel level, LivingEntity target, int phase) {

        Vec3 start = this.m_20182_(); Vec3 delta = target.m_146892_().m_82546_(start);

        // i stops at 15, so the 16 particles run from the boss to one sixteenth short of the
        // target point.
        for(int i = 0; i < 16; i++) { Vec3 p = start.m_82549_(delta.m_82490_((double)i / 16.0D)); level.m_8767_(ParticleTypes.f_175830_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.12D, 0.12D, 0.12D, 0.0D); }

        target.m_6469_(level.m_269111_().m_269425_(), 15 + phase * 8); target.m_20254_(2 + phase);
    }

    private void twinEyeLasers(ServerLevel level, LivingEntity target, int phase) {
        Vec3 aim = target.m_146892_();
        Vec3 forward = aim.m_82546_(this.m_146892_()).m_82541_();
        // Horizontal perpendicular to the aim direction, so the two beam origins sit 1.15 blocks
        // to each side of the boss and 0.35 higher.
        Vec3 side = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_).m_82490_(1.15D);
        for (int eye = -1; eye <= 1; eye += 2) {
            Vec3 start = this.m_146892_().m_82549_(side.m_82490_(eye)).m_82520_(0.0D, 0.35D, 0.0D);
            Vec3 delta = aim.m_82546_(start);
            for (int i = 0; i <= 18; i++) {
                Vec3 p = start.m_82549_(delta.m_82490_((double)i / 18.0D));
                level.m_8767_(i % 3 == 0 ? ParticleTypes.f_123810_ : ParticleTypes.f_175830_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.04D, 0.04D, 0.04D, 0.0D);
            }
        }
        // The heaviest single-target hit: 42, 56 and then 70 by phase.
        target.m_6469_(level.m_269111_().m_269425_(), 28 + phase * 14);
        target.m_20254_(3 + phase);
        target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 80, 0, false, false, true));
    }

    private void cosmicFist(ServerLevel level, LivingEntity target, int phase) {
        Vec3 impact = target.m_20182_();
        for (int ring = 1; ring <= 3; ring++) {
            for (int i = 0; i < 12; i++) {
                double a = (Math.PI * 2.0D) * i / 12.0D;
                // Three rings of 12 particles at radii 1.25, 2.5 and 3.75.
                double r = ring * 1.25D;
                level.m_8767_(ParticleTypes.f_123745_, impact.f_82479_ + Math.cos(a) * r, impact.f_82480_ + 0.2D, impact.f_82481_ + Math.sin(a) * r, 1, 0.05D, 0.15D, 0.05D, 0.01D);
            }
        }
        level.m_8767_(ParticleTypes.f_123813_, impact.f_82479_, impact.f_82480_ + 1.0D, impact.f_82481_, 4, 1.1D, 1.2D, 1.1D, 0.05D);
        // Hits every living entity in the box except the boss, minions included; the box reaches 5
        // blocks horizontally, 3 blocks down and 5 blocks up from the impact point.
        for (LivingEntity victim : level.m_6443_(LivingEntity.class, new AABB(impact.f_82479_ - 5.0D, impact.f_82480_ - 3.0D, impact.f_82481_ - 5.0D, impact.f_82479_ + 5.0D, impact.f_82480_ + 5.0D, impact.f_82481_ + 5.0D), e -> e != this && e.m_6084_())) {
            // The horizontal push points away from the impact point and grows by 0.25 per phase;
            // the vertical part passed is fixed at 0.8.
            Vec3 push = victim.m_20182_().m_82546_(impact).m_82541_().m_82490_(1.4D + phase * 0.25D);
            victim.m_5997_(push.f_82479_, 0.8D, push.f_82481_);
            victim.f_19864_ = true;
            victim.m_6469_(level.m_269111_().m_269425_(), 24 + phase * 12);
        }
    }



    private void riftLances(ServerLevel level, int phase) {
        for (Player player : level.m_6443_(Player.class, new AABB(-32.0D, 76.0D, -32.0D, 32.0D, 112.0D, 32.0D), p -> p.m_6084_() && !p.m_7500_() && !p.m_5833_())) {
            for (int lance = 0; lance < 3 + phase; lance++) {
                double a = this.f_19796_.m_188500_() * Math.PI * 2.0D;
                // Each lance lands 2 to 8 blocks from the player at a random angle. It only hits
                // when both axis offsets are under 1.5, which needs a distance below about 2.12
                // near a diagonal; for example, d = 2.05 at 45° gives offsets of about 1.45.
                double d = 2.0D + this.f_19796_.m_188500_() * 6.0D;
                double x = player.m_20185_() + Math.cos(a) * d;
                double z = player.m_20189_() + Math.sin(a) * d;
                for (int y = 80; y <= 88; y += 2) level.m_8767_(ParticleTypes.f_123799_, x, y, z, 2, 0.12D, 0.3D, 0.12D, 0.02D);
                if (Math.abs(player.m_20185_() - x) < 1.5D && Math.abs(player.m_20189_() - z) < 1.5D) player.m_6469_(level.m_269111_().m_269425_(), 16 + phase * 8);
            }
        }
    }

    private void seekingVolley(ServerLevel level, LivingEntity target, int phase) {
        Vec3 start = this.m_20182_(); Vec3 end = target.m_146892_(); Vec3 delta = end.m_82546_(start);
        for (int bolt = 0; bolt < 4 + phase; bolt++) {
            Vec3 bend = new Vec3((this.f_19796_.m_188500_() - 0.5D) * 8.0D, (this.f_19796_.m_188500_() - 0.5D) * 5.0D, (this.f_19796_.m_188500_() - 0.5D) * 8.0D);
            for (int i = 0; i <= 10; i++) {
                double t = (double)i / 10.0D;
                // sin(πt) is 0 at both ends and 1 at the midpoint, so each bolt starts at the
                // boss, bows out by its random bend (up to ±4 horizontally and ±2.5 vertically)
                // and ends on the target.
                Vec3 p = start.m_82549_(delta.m_82490_(t)).m_82549_(bend.m_82490_(Math.sin(Math.PI * t)));
                level.m_8767_(ParticleTypes.f_123771_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.08D, 0.08D, 0.08D, 0.0D);
            }
        }
        target.m_6469_(level.m_269111_().m_269425_(), 20 + phase * 11);
        // Effect duration is 80, 100 or 120 ticks and the amplifier is phase - 1.
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 60 + phase * 20, phase - 1, false, false, true));
    }

    private void riftRain(ServerLevel level, int phase) {
        for (Player player : level.m_6443_(Player.class, new AABB(-32.0D, 76.0D, -32.0D, 32.0D, 112.0D, 32.0D), p -> p.m_6084_() && !p.m_7500_() && !p.m_5833_())) {
            for (int i = 0; i < 4 + phase * 2; i++) {
                double x = player.m_20185_() + (this.f_19796_.m_188500_() - 0.5D) * 10.0D;
                double z = player.m_20189_() + (this.f_19796_.m_188500_() - 0.5D) * 10.0D;
                level.m_8767_(ParticleTypes.f_123786_, x, player.m_20186_() + 8.0D, z, 18, 0.35D, 2.0D, 0.35D, 0.12D);
            }
            player.m_6469_(level.m_269111_().m_269425_(), 6 + phase * 3);
        }
    }

    private void shockwave(ServerLevel level, int phase) {
        level.m_8767_(ParticleTypes.f_123812_, 0.5D, 81.0D, 0.5D, 2 + phase, 8.0D, 0.4D, 8.0D, 0.02D);
        for(Player player : level.m_6443_(Player.class, new net.minecraft.world.phys.AABB(-30,76,-30,30,108,30), p -> p.m_6084_() && !p.m_7500_() && !p.m_5833_())) {
            // The push direction is normalised from ARENA_CENTER at y=80 in three dimensions, so a
            // player high above the centre gets a smaller horizontal push. The y value passed is
            // fixed at 0.45.
            Vec3 push = player.m_20182_().m_82546_(ARENA_CENTER).m_82541_().m_82490_(0.9D + phase * 0.25D);
            player.m_5997_(push.f_82479_, 0.45D, push.f_82481_); player.f_19864_ = true; player.m_6469_(level.m_269111_().m_269425_(), 8 + phase * 4);
        }
    }

    private void gravityWell(ServerLevel level, int phase) {
        for(Player player : level.m_6443_(Player.class, new net.minecraft.world.phys.AABB(-32,76,-32,32,112,32), p -> p.m_6084_() && !p.m_7500_() && !p.m_5833_())) {
            // Pulls toward a point 3 blocks above the arena centre with a strength of 0.8 +
            // 0.18·phase.
            Vec3 pull = ARENA_CENTER.m_82520_(0,3,0).m_82546_(player.m_20182_()).m_82541_().m_82490_(0.8D + phase * 0.18D);
            player.m_5997_(pull.f_82479_, 0.18D, pull.f_82481_); player.f_19864_ = true; player.m_7292_(new MobEffectInstance(MobEffects.f_19620_, 35, phase-1, false, false, true));
        }
        level.m_8767_(ParticleTypes.f_123789_, 0.5D, 83.0D, 0.5D, 45, 10.0D, 3.0D, 10.0D, 0.25D);
    }

    private void flameRing(ServerLevel level, int phase) {
        // The ring radius is 12, 15 or 18.
        double radius = 9 + phase * 3;
        for(int i = 0; i < 48; i++) {
            double a = (Math.PI * 2.0D) * i / 48.0D; double x = 0.5D + Math.cos(a) * radius; double z = 0.5D + Math.sin(a) * radius;
            level.m_8767_(ParticleTypes.f_123745_, x, 81.0D, z, 1, 0.08D, 0.6D, 0.08D, 0.01D);
        }
        for(Player p : level.m_6443_(Player.class, new net.minecraft.world.phys.AABB(-30,76,-30,30,105,30), q -> q.m_6084_() && !q.m_7500_() && !q.m_5833_())) {
            double d = Math.sqrt((p.m_20185_()-0.5)*(p.m_20185_()-0.5)+(p.m_20189_()-0.5)*(p.m_20189_()-0.5));
            // Hits players whose horizontal distance from the centre is within 3 of the radius; in
            // phase 1 that is 9 to 15 blocks out.
            if(Math.abs(d - radius) < 3.0D) { p.m_6469_(level.m_269111_().m_269425_(), 10 + phase * 3); p.m_20254_(5); }
        }
    }

    private void riftPrison(ServerLevel level, int phase) {
        for(Player p : level.m_6443_(Player.class, new net.minecraft.world.phys.AABB(-30,76,-30,30,105,30), q -> q.m_6084_() && !q.m_7500_() && !q.m_5833_())) {
            // Both effects go to every qualifying player in the arena box, with duration 60 +
            // 20·phase and amplifier 3 + phase.
            p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60 + phase * 20, 3 + phase, false, false, true));
            p.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 45, 0, false, false, true));
            level.m_8767_(ParticleTypes.f_123760_, p.m_20185_(), p.m_20186_()+1, p.m_20189_(), 20, 1.2D, 1.5D, 1.2D, 0.1D);
        }
    }

    private void summonMinions(ServerLevel level, int wanted) {
        AABB arena = new AABB(-35,75,-35,35,110,35); List<DormammuMinionEntity> existing = level.m_45976_(DormammuMinionEntity.class, arena);
        // The cap is 10 minions below 35% health and 8 otherwise, counted over the larger arena
        // box. For example, wanted = 4 with 8 existing and a cap of 10 spawns 2; if existing
        // already exceeds the cap, count is negative and the loop does nothing.
        int limit = this.m_21223_() < this.m_21233_()*0.35F ? 10 : 8; int count = Math.min(wanted, limit - existing.size());
        for(int i=0;i<count;i++) {
            DormammuMinionEntity minion = ModEntities.DORMAMMU_MINION.get().m_20615_(level); if(minion == null) continue;
            // Minions spawn on a 12-block circle at y=80, with consecutive ones 0.84 radians apart
            // and the start angle shifting with f_19797_.
            double angle = (this.f_19797_ + i * 2.4D) * 0.35D; minion.m_7678_(Math.cos(angle)*12.0D + 0.5D, 80, Math.sin(angle)*12.0D + 0.5D, level.f_46441_.m_188501_()*360,0);
            level.m_7967_(minion); level.m_8767_(ParticleTypes.f_123745_, minion.m_20185_(), minion.m_20186_()+1, minion.m_20189_(), 24, 0.4D,0.8D,0.4D,0.04D);
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // While any anchor stands, every hit is rejected and returns false before the amount is
        // used. Only a Player found through m_7639_ is sent the anchor count, and only when the
        // notice cooldown has expired.
        if(this.m_9236_() instanceof ServerLevel server) {
            int anchors=this.countShieldAnchors(server);
            if(anchors>0){
                server.m_8767_(ParticleTypes.f_123809_,this.m_20185_(),this.m_20186_(),this.m_20189_(),18,2.5D,2.5D,1.0D,0.08D);
                if(this.shieldNoticeCooldown <= 0 && source.m_7639_() instanceof Player p){
                    p.m_5661_(Component.m_237113_("Щит Дормамму поддерживают якоря на столбах: "+anchors),true);
                    this.shieldNoticeCooldown=30;
                }
                return false;
            }
        }
        // Each accepted hit is clamped to 1..120 before the superclass applies it, so 500 becomes
        // 120 and 0.2 becomes 1.
        float scaled = Math.max(1.0F, Math.min(amount, 120.0F));
        boolean damaged = super.m_6469_(source, scaled);
        if(damaged) {
            // The bar is refreshed immediately here instead of waiting for the next m_8024_.
            this.bar.m_142711_(Math.max(0.0F, this.m_21223_() / this.m_21233_()));
        }
        return damaged;
    }

    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) { return false; }

    @Override
    protected void m_7472_(DamageSource source, int looting, boolean hit) {
        // One PORTAL_GUN stack is passed to m_19983_ after the superclass handling, whatever the
        // looting or hit arguments.
        super.m_7472_(source, looting, hit); m_19983_(new ItemStack(ModItems.PORTAL_GUN.get()));
    }
}

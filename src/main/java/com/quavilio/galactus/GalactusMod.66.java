package com.quavilio.galactus;
import com.quavilio.galactus.entity.DoctorDoomBossEntity;
import com.quavilio.galactus.entity.DoomBotEntity;
import com.quavilio.galactus.entity.DormammuBossEntity;
import com.quavilio.galactus.entity.GorrBossEntity;
import com.quavilio.galactus.entity.ModEntities;
import com.quavilio.galactus.entity.SurturBossEntity;
import com.quavilio.galactus.item.ModItems;
import com.quavilio.galactus.world.GalaxyBossStateData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod("galaxy")
public class GalactusMod {
    /**
     * These statics live as long as the loaded class, not a single world. Values set in one world
     * carry over to the next world opened in the same process.
     */
    private static UUID ACTIVE_DORMAMMU = null;

    private static boolean FIRE_GOD_BOSS_SUMMONED = false;
    private static final Map<UUID, Integer> FIRE_GOD_BOSS_LAST_HIT_TICK = new HashMap<>();
    private static final Map<UUID, UUID> FIRE_GOD_BOSS_LAST_ATTACKER = new HashMap<>();
    private static boolean DOOM_ALTAR_GENERATED = false;
    private static BlockPos DOOM_ALTAR_POS = null;
    private static final List<ScheduledTask> TASKS = new ArrayList<>();

    /**
     * A delayed action in the shared queue. ticks holds how many ticks remain before it runs, and
     * it is the only field that can change after construction.
     */
    private static class ScheduledTask {
        int ticks; final Runnable action; ScheduledTask(int ticks, Runnable action){this.ticks=ticks;this.action=action;}
    }

    private static void handleDoomSummonBots(ServerPlayer player) {
        // Acts only when the player carries this marker, and the next call is given the same
        // marker, so one marker yields one activation.
        if (!player.m_19880_().contains("galaxy_doom_summon_bots")) return;
        player.m_20137_("galaxy_doom_summon_bots");
        ServerLevel level = player.m_284548_();
        int existing = level.m_6443_(DoomBotEntity.class, player.m_20191_().m_82400_(56.0), e -> e.m_19880_().contains("galaxy_doom_bot")).size();
        // Tops the player up to three tagged bots within the 56 range. For example, 1 existing bot
        // gives 2 new ones, and 4 existing gives 0.
        int toSpawn = Math.max(0, 3 - existing);
        for (int i = 0; i < toSpawn; i++) {
            DoomBotEntity bot = DoomBotEntity.class.cast(ModEntities.DOOM_BOT.get().m_20615_(level));
            if (bot == null) continue;
            // Spaces the bots evenly on a circle of radius 2.2, with a random offset added. With 3
            // bots the steps are 2π/3 apart. The max(1, …) keeps the divisor nonzero.
            double angle = (Math.PI * 2.0 / Math.max(1, toSpawn)) * i + player.m_217043_().m_188500_();
            bot.m_7678_(player.m_20185_() + Math.cos(angle) * 2.2, player.m_20186_(), player.m_20189_() + Math.sin(angle) * 2.2, player.m_146908_(), 0.0F);
            bot.m_20049_("galaxy_doom_bot");
            // The owner's UUID is written into a per-bot marker so each bot can be tied to the
            // player who summoned it.
            bot.m_20049_("galaxy_doom_bot_owner_" + player.m_20148_().toString());
            bot.m_6593_(Component.m_237113_("Думбот").m_130944_(new ChatFormatting[]{ChatFormatting.DARK_GREEN, ChatFormatting.BOLD}));
            bot.m_20340_(true);
            level.m_7967_(bot);
            level.m_8767_(new DustParticleOptions(new Vector3f(0.0F, 0.85F, 0.2F), 1.35F), bot.m_20185_(), bot.m_20186_() + 1.2, bot.m_20189_(), 30, 0.55, 0.8, 0.55, 0.025);
        }
    }

    private static void handleDoomTechControl(ServerPlayer player) {
        if (!player.m_19880_().contains("galaxy_doom_tech_control")) return;
        player.m_20137_("galaxy_doom_tech_control");
        ServerLevel level = player.m_284548_();
        // The box reaches 13 blocks out horizontally but only 5 vertically.
        AABB area = player.m_20191_().m_82377_(13.0, 5.0, 13.0);
        for (LivingEntity target : level.m_6443_(LivingEntity.class, area, e -> isDoomEnemy(player, e))) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 120, 7, false, false));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 120, 3, false, false));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 120, 0, false, false));
            target.m_6469_(level.m_269111_().m_269425_(), doomBattleworldAbilityDamage(player, 36.0F));
            target.m_20256_(Vec3.f_82478_);
            target.f_19864_ = true;
        }
        level.m_8767_(new DustParticleOptions(new Vector3f(0.0F, 0.8F, 0.25F), 1.6F), player.m_20185_(), player.m_20186_() + 1.1, player.m_20189_(), 80, 6.5, 2.0, 6.5, 0.03);
    }

    private static void handleDoomPortal(ServerPlayer player) {
        if (!player.m_19880_().contains("galaxy_doom_portal")) return;
        player.m_20137_("galaxy_doom_portal");
        ServerLevel level = player.m_284548_();
        Vec3 start = player.m_20182_();
        Vec3 look = player.m_20154_().m_82541_();
        Vec3 dest = start.m_82549_(look.m_82490_(34.0));
        // The destination is 34 blocks along the look direction. Its column is sampled for the
        // highest motion-blocking block, ignoring leaves.
        BlockPos ground = new BlockPos((int) Math.floor(dest.f_82479_), level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (int) Math.floor(dest.f_82479_), (int) Math.floor(dest.f_82481_)), (int) Math.floor(dest.f_82481_));
        // This keeps the landing point at least one block above that surface. For example, a
        // target y of 60 over ground at 70 becomes 71.
        double y = Math.max(dest.f_82480_, ground.m_123342_() + 1.0);
        dest = new Vec3(dest.f_82479_, y, dest.f_82481_);
        level.m_8767_(new DustParticleOptions(new Vector3f(0.0F, 0.85F, 0.2F), 1.8F), player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 55, 0.8, 1.1, 0.8, 0.04);
        player.m_6021_(dest.f_82479_, dest.f_82480_, dest.f_82481_);
        player.f_19864_ = true;
        level.m_8767_(new DustParticleOptions(new Vector3f(0.0F, 0.85F, 0.2F), 1.8F), player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 55, 0.8, 1.1, 0.8, 0.04);
        // Enemies are gathered around the arrival point, because the player has already moved when
        // this runs.
        for (LivingEntity target : level.m_6443_(LivingEntity.class, player.m_20191_().m_82400_(5.5), e -> isDoomEnemy(player, e))) {
            Vec3 away = target.m_20182_().m_82546_(player.m_20182_()).m_82541_();
            target.m_6469_(level.m_269111_().m_269425_(), doomBattleworldAbilityDamage(player, 26.0F));
            target.m_5997_(away.f_82479_ * 1.2, 0.35, away.f_82481_ * 1.2);
            target.f_19864_ = true;
        }
    }

    private static void handleDoomJudgement(ServerPlayer player) {
        if (!player.m_19880_().contains("galaxy_doom_judgement")) return;
        player.m_20137_("galaxy_doom_judgement");
        ServerLevel level = player.m_284548_();
        UUID playerId = player.m_20148_();
        Vec3 center = player.m_20182_();
        level.m_8767_(new DustParticleOptions(new Vector3f(0.0F, 1.0F, 0.25F), 2.0F), center.f_82479_, center.f_82480_ + 1.2, center.f_82481_, 120, 4.5, 2.2, 4.5, 0.05);
        // The strike fires 40 ticks later. The player is looked up again by UUID, so nothing
        // happens if they are gone, and the blast centres on where they stand at that moment, not
        // where the ability was cast.
        TASKS.add(new ScheduledTask(40, () -> {
            ServerPlayer doom = level.m_7654_().m_6846_().m_11259_(playerId);
            if (doom == null) return;
            Vec3 c = doom.m_20182_();
            level.m_8767_(new DustParticleOptions(new Vector3f(0.0F, 1.0F, 0.25F), 2.4F), c.f_82479_, c.f_82480_ + 1.0, c.f_82481_, 180, 8.5, 2.8, 8.5, 0.08);
            for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(c, c).m_82377_(11.0, 5.0, 11.0), e -> isDoomEnemy(doom, e))) {
                double dist = Math.max(1.0, target.m_20270_(doom));
                // Damage falls off by 2.4 per block, with a floor of 42. The distance is clamped
                // to at least 1, giving 87.6 at most. At 5 blocks it is 78, and from 20 blocks on
                // it stays at 42.
                float damage = (float) Math.max(42.0, 90.0 - dist * 2.4);
                target.m_6469_(level.m_269111_().m_269425_(), doomBattleworldAbilityDamage(player, fireGodDamage(player, damage)));
                target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 160, 3, false, false));
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 120, 3, false, false));
            }
            level.m_254849_(doom, c.f_82479_, c.f_82480_ + 0.4, c.f_82481_, 3.0F, Level.ExplosionInteraction.NONE);
        }));
    }

    private static void handleDoomBots(MinecraftServer server) {
    }

    @SubscribeEvent
    public void onFireGodHeartEaten(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        ItemStack stack = event.getItem();
        if (stack.m_41619_()) {
            return;
        }
        // Only this exact item id grants the power. Any other food finishing is ignored.
        if (!idOfItem(stack).equals("galaxy:fire_god_heart")) {
            return;
        }
        // Both argument orders are issued, one after the other.
        runConsoleCommand(player.f_8924_, player.m_284548_(), "superpower add galaxy:fire_god " + player.m_36316_().getName());
        runConsoleCommand(player.f_8924_, player.m_284548_(), "superpower add " + player.m_36316_().getName() + " galaxy:fire_god");
        player.m_20049_("galaxy_fire_god_power_loaded");
        player.m_213846_(Component.m_237113_("§6Сердце Бога Огня сгорело внутри тебя. Ты получил силу Бога Огня."));
        player.f_8924_.m_6846_().m_240416_(Component.m_237113_("§c" + player.m_36316_().getName() + " поглотил Сердце Бога Огня."), false);
    }

    @SubscribeEvent
    public void handleFireGodBossDeath(LivingDeathEvent event) {
        LivingEntity boss = event.getEntity();
        if (!boss.m_19880_().contains("galaxy_fire_god_boss")) {
            return;
        }
        if (!(boss.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        ServerPlayer winner = null;
        // The last recorded attacker wins first. The nearest player is used only if that lookup
        // gives no online player.
        UUID attackerId = FIRE_GOD_BOSS_LAST_ATTACKER.get(boss.m_20148_());
        if (attackerId != null) {
            winner = level.m_7654_().m_6846_().m_11259_(attackerId);
        }
        if (winner == null) {
            double best = Double.MAX_VALUE;
            for (ServerPlayer player : level.m_6907_()) {
                double d = player.m_20280_(boss);
                // Players past the 10,000 limit are never chosen. The strict less-than keeps the
                // first of two equally near players.
                if (d < best && d <= 10_000.0) {
                    best = d;
                    winner = player;
                }
            }
        }

        ItemStack heart = new ItemStack(ModItems.FIRE_GOD_HEART.get());
        heart.m_41714_(Component.m_237113_("§cСердце Бога Огня"));
        CompoundTag heartTag = heart.m_41784_();
        // The heart always drops, even when no winner is found.
        heartTag.m_128379_("GalaxyFireGodHeart", true);
        ItemEntity drop = new ItemEntity(level, boss.m_20185_(), boss.m_20186_() + 1.0, boss.m_20189_(), heart);
        drop.m_146915_(true);
        drop.m_149678_();
        level.m_7967_(drop);

        if (winner != null) {
            winner.m_213846_(Component.m_237113_("§6Ты победил Бога Огня. Съешь его сердце, чтобы получить силу."));
        }

        // Clears the summon flag and this boss's per-UUID entries so the maps don't keep entries
        // for dead bosses.
        FIRE_GOD_BOSS_SUMMONED = false;
        FIRE_GOD_BOSS_LAST_HIT_TICK.remove(boss.m_20148_());
        FIRE_GOD_BOSS_LAST_ATTACKER.remove(boss.m_20148_());

        level.m_7654_().m_6846_().m_240416_(Component.m_237113_("§6Бог Огня пал. Его пламя перешло к победителю."), false);
    }


    @SubscribeEvent
    public void handleDoctorDoomBossDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof DoctorDoomBossEntity boss)) {
            return;
        }
        if (!(boss.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        // The defeat is recorded before the winner search, so it is stored even when no player is
        // within the 6400 limit.
        GalaxyBossStateData.get(level.m_7654_()).markDefeated("doctor_doom");

        ServerPlayer winner = null;
        double best = Double.MAX_VALUE;
        for (ServerPlayer player : level.m_6907_()) {
            double d = player.m_20280_(boss);
            if (d < best && d <= 6400.0D) {
                best = d;
                winner = player;
            }
        }

        if (winner != null) {
            runConsoleCommand(level.m_7654_(), level, "advancement grant " + winner.m_36316_().getName() + " only galaxy:doctor_doom/kill_doctor_doom");
            winner.m_213846_(Component.m_237113_("§2Ты победил Доктора Дума. Подбери и надень Маску Дума, чтобы получить силу."));
        }

        level.m_7654_().m_6846_().m_240416_(Component.m_237113_("§8[§2Дум§8] §aДоктор Дум пал. Сила Дума стала доступна победителю."), false);
        level.m_8767_(new DustParticleOptions(new Vector3f(0.0F, 0.95F, 0.25F), 2.2F), boss.m_20185_(), boss.m_20186_() + 1.3, boss.m_20189_(), 160, 2.4, 1.8, 2.4, 0.08);
    }

    @SubscribeEvent
    public void persistResidentBossDeath(LivingDeathEvent event) {
        if (!(event.getEntity().m_9236_() instanceof ServerLevel level)) return;
        Entity dead = event.getEntity();
        GalaxyBossStateData history = GalaxyBossStateData.get(level.m_7654_());
        // Only instances carrying the resident or guardian marker are recorded. Untagged bosses of
        // the same class leave the history unchanged.
        if (dead instanceof DormammuBossEntity dormammu && dormammu.m_19880_().contains("galaxy_resident_dormammu")) {
            history.markDefeated("dormammu");
            ACTIVE_DORMAMMU = null;
        } else if (dead instanceof SurturBossEntity surtur && surtur.m_19880_().contains("galaxy_surtur_fortress_guardian")) {
            history.markDefeated("surtur_fortress");
        } else if (dead instanceof GorrBossEntity gorr && gorr.m_19880_().contains("galaxy_necrosword_guardian")) {
            history.markDefeated("gorr_guardian");
        }
    }


    public static BlockPos getDoomCastleCenter(ServerLevel level) {
        BlockPos spawn = level.m_220360_();
        // The position depends only on the world seed, so it is identical on every call and after
        // restarts.
        Random random = new Random(level.m_7328_() ^ 0xD00D0D00L);
        double angle = random.nextDouble() * Math.PI * 2.0D;
        // The distance ranges from 45,000 to 80,000 inclusive, because nextInt(35_001) yields
        // 0..35,000.
        int distance = 45_000 + random.nextInt(35_001);
        int x = spawn.m_123341_() + (int) Math.round(Math.cos(angle) * distance);
        int z = spawn.m_123343_() + (int) Math.round(Math.sin(angle) * distance);
        // Integer division truncates toward zero, so -23 snaps to -16 and 23 snaps to 16.
        x = (x / 16) * 16;
        z = (z / 16) * 16;
        int y = Math.max(level.m_5736_() + 1, level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z) + 1);
        return new BlockPos(x, y, z);
    }

    public static BlockPos getDoomCastleCompassTarget(ServerLevel level) {
        if (DOOM_ALTAR_POS != null) {
            return DOOM_ALTAR_POS;
        }
        BlockPos spawn = level.m_220360_();
        // This must repeat the exact random sequence of getDoomCastleCenter so the compass x and z
        // match the castle. Change both together.
        Random random = new Random(level.m_7328_() ^ 0xD00D0D00L);
        double angle = random.nextDouble() * Math.PI * 2.0D;
        int distance = 45_000 + random.nextInt(35_001);
        int x = spawn.m_123341_() + (int) Math.round(Math.cos(angle) * distance);
        int z = spawn.m_123343_() + (int) Math.round(Math.sin(angle) * distance);
        x = (x / 16) * 16;
        z = (z / 16) * 16;
        return new BlockPos(x, level.m_5736_(), z);
    }

    private static BlockPos getDoomFarRandomCastleCenter(ServerLevel level) {
        return getDoomCastleCenter(level);
    }

    private static BlockPos getOrCreateDoomAltar(MinecraftServer server) {
        if (server == null) return null;
        ServerLevel level = server.m_129783_();
        if (level == null) return null;

        if (GalaxyBossStateData.get(server).wasSpawned("doctor_doom")) {
            return getDoomFarRandomCastleCenter(level);
        }

        if (DOOM_ALTAR_POS != null) {
            // A cached position is reused only while its y is no more than 3 below the level
            // value. Otherwise the cache is dropped and the altar is placed again.
            if (DOOM_ALTAR_POS.m_123342_() >= level.m_5736_() - 3) {
                return DOOM_ALTAR_POS;
            }
            DOOM_ALTAR_POS = null;
            DOOM_ALTAR_GENERATED = false;
        }

        BlockPos center = getDoomFarRandomCastleCenter(level);
        // The block two above the centre serves as the built marker, which stops a second build
        // over an existing altar.
        if (!level.m_8055_(center.m_6630_(2)).m_60713_(Blocks.f_50268_)) {
            buildDoomAltar(level, center);
        }
        DOOM_ALTAR_POS = center.m_7949_();
        DOOM_ALTAR_GENERATED = true;
        return DOOM_ALTAR_POS;
    }

    private static void handleDoomAltarGeneration(MinecraftServer server) {
        // Runs at most once per loaded class, because DOOM_ALTAR_GENERATED latches true on every
        // exit path after this guard.
        if (server == null || DOOM_ALTAR_GENERATED) return;
        ServerLevel level = server.m_129783_();
        if (level == null) return;

        GalaxyBossStateData history = GalaxyBossStateData.get(server);
        if (history.wasSpawned("doctor_doom")) {
            DOOM_ALTAR_GENERATED = true;
            return;
        }

        // Generation waits while the first value is zero or less and the counter is still below
        // 1200.
        if (server.m_6846_().m_11309_() <= 0 && server.m_129921_() < 1200) {
            return;
        }

        BlockPos center = getDoomFarRandomCastleCenter(level);
        // If the centre already holds that block but the marker above is absent, the boss is
        // recorded as spawned and nothing is built.
        if (level.m_8055_(center).m_60713_(Blocks.f_50723_) && !level.m_8055_(center.m_6630_(2)).m_60713_(Blocks.f_50268_)) {
            history.markSpawned("doctor_doom");
            DOOM_ALTAR_GENERATED = true;
            return;
        }

        if (level.m_8055_(center.m_6630_(2)).m_60713_(Blocks.f_50268_)) {
            DOOM_ALTAR_POS = center.m_7949_();
            DOOM_ALTAR_GENERATED = true;
            return;
        }

        buildDoomAltar(level, center);
        DOOM_ALTAR_POS = center.m_7949_();
        DOOM_ALTAR_GENERATED = true;
        level.m_7654_().m_6846_().m_240416_(Component.m_237113_("§8[§2Дум§8] §aГде-то очень далеко в мире появился Замок Дума. Найди ядро алтаря внутри замка."), false);
    }

}

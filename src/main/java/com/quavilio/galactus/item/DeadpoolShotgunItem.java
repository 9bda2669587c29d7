/*
 * Lets a player fire this shotgun as a spread of bullet entities. The use handler plays the
 * renderer's shot on the client and calls fire on the server. fire is public, so it repeats the
 * held-item and cooldown checks itself. It takes a shell unless the player is exempt, spawns the
 * pellets, and stores the next allowed game tick in the player's persistent data.
 */
package com.quavilio.galactus.item;

import com.quavilio.galactus.client.DeadpoolShotgunItemRenderer;
import com.quavilio.galactus.entity.DeadpoolBulletEntity;
import com.quavilio.galactus.network.GalaxyNetwork;

import java.util.function.Consumer;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public final class DeadpoolShotgunItem extends Item {
    /**
     * Holds an absolute game tick, kept per player, so it covers every shotgun the player holds.
     */
    private static final String NEXT_SHOT = "GalaxyDeadpoolNextShotgunShot";

    public DeadpoolShotgunItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Returns pass, not fail, so another item's use can go on to other handling.
        if (!stack.m_150930_(ModItems.DEADPOOL_SHOTGUN.get())) {
            return InteractionResultHolder.m_19098_(stack);
        }

        // Reading a key that was never written gives 0, so a player who has never fired can fire
        // at once.
        if (!level.f_46443_ && level.m_46467_() < player.getPersistentData().m_128454_(NEXT_SHOT)) {
            return InteractionResultHolder.m_19100_(stack);
        }

        // The client never reads the cooldown. It triggers the renderer and reports success with a
        // hand swing, while the server decides whether pellets spawn.
        if (level.f_46443_) {
            DeadpoolShotgunItemRenderer.triggerShot();
            return InteractionResultHolder.m_19092_(stack, true);
        }
        if (player instanceof ServerPlayer serverPlayer && fire(serverPlayer)) {
            return InteractionResultHolder.m_19092_(stack, false);
        }
        return InteractionResultHolder.m_19100_(stack);
    }

    public static boolean fire(ServerPlayer player) {
        if (player == null || !(player.m_9236_() instanceof ServerLevel level)) return false;
        // If both hands hold a shotgun, the main hand wins.
        ItemStack held = player.m_21205_().m_150930_(ModItems.DEADPOOL_SHOTGUN.get()) ? player.m_21205_() : player.m_21206_();
        if (!held.m_150930_(ModItems.DEADPOOL_SHOTGUN.get())) return false;
        long now = level.m_46467_();
        if (now < player.getPersistentData().m_128454_(NEXT_SHOT)) return false;

        boolean originalDeadpool = player.m_19880_().contains("galaxy_deadpool_power_loaded");
        // Creative players, and players with the entity tag, fire without shells. Otherwise one
        // shell is taken. With no shell a sound plays and false is returned, and no cooldown is
        // set, so the next click tries again at once.
        if (!originalDeadpool && !player.m_150110_().f_35937_ && !consumeAmmo(player)) {
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11797_, SoundSource.PLAYERS, 0.8F, 0.75F);
            return false;
        }

        Vec3 look = player.m_20154_().m_82541_();
        Vec3 side = Vec3.m_82498_(0.0F, player.m_146908_() + 90.0F).m_82541_();
        // Muzzle position: from the eyes, 1.15 blocks along the look, 0.12 sideways along yaw plus
        // 90 degrees at zero pitch, then 0.18 down.
        Vec3 muzzle = player.m_146892_().m_82549_(look.m_82490_(1.15D)).m_82549_(side.m_82490_(0.12D)).m_82520_(0.0D, -0.18D, 0.0D);
        final int pellets = 9;
        for (int i = 0; i < pellets; i++) {
            DeadpoolBulletEntity pellet = new DeadpoolBulletEntity(level, player);
            pellet.setDamageMultiplier(0.58F);
            pellet.m_6034_(muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_);
            // Each pellet is shot at speed 3.65 with inaccuracy 4.4, so each of the nine gets its
            // own random spread around the aim.
            pellet.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, 3.65F, 4.4F);
            level.m_7967_(pellet);
        }

        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.25F, 1.55F);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11847_, SoundSource.PLAYERS, 1.7F, 0.48F);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12011_, SoundSource.PLAYERS, 0.55F, 0.72F);
        level.m_8767_(ParticleTypes.f_123777_, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_, 6, 0.08D, 0.08D, 0.08D, 0.01D);
        level.m_8767_(ParticleTypes.f_123744_, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_, 5, 0.04D, 0.04D, 0.04D, 0.02D);
        // Example: a shot at tick 1000 allows the next shot from tick 1018.
        player.getPersistentData().m_128356_(NEXT_SHOT, now + 18L);
        player.m_36246_(Stats.f_12982_.m_12902_(ModItems.DEADPOOL_SHOTGUN.get()));
        GalaxyNetwork.sendWeaponAnimation(player, 302, 15);
        return true;
    }

    private static boolean consumeAmmo(Player player) {
        // Shrinks the first shell stack found in the inventory's item list by one and stops there.
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_150930_(ModItems.DEADPOOL_SHOTGUN_SHELL.get())) {
                stack.m_41774_(1);
                return true;
            }
        }
        return false;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        DeadpoolShotgunItemRenderer.initialize(consumer);
    }
}

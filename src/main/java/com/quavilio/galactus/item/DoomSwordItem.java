/*
 * On right-click, when off cooldown, the sword stores in its stack tag the game tick at which a
 * slash animation ends, and swings the arm. On the server it also spawns a magic wave entity ahead
 * of the player and starts the item cooldown. Menu changes are then broadcast to the client. The
 * tooltip and client renderer are set up separately.
 */
package com.quavilio.galactus.item;

import com.quavilio.galactus.client.DoomSwordItemRenderer;
import com.quavilio.galactus.entity.ModEntities;
import com.quavilio.galactus.entity.StrangeMagicEffectEntity;

import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.fml.DistExecutor;

public final class DoomSwordItem extends SwordItem {
    /**
     * The tag value is an absolute game tick, not a duration.
     */
    public static final String SLASH_ANIM_UNTIL = "GalaxyDoomSwordSlashAnimUntil";
    public static final int SLASH_ANIM_TICKS = 12;
    /**
     * Applied through the player's item cooldowns, which block every stack of this item at once.
     */
    public static final int SLASH_COOLDOWN_TICKS = 28;

    public DoomSwordItem(Tier tier, int attackDamageModifier, float attackSpeedModifier, Item.Properties properties) {
        super(tier, attackDamageModifier, attackSpeedModifier, properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // While the sword cools down, use fails without touching the tag or swinging.
        if (player.m_36335_().m_41519_(this)) {
            return InteractionResultHolder.m_19100_(stack);
        }

        // Example: used at tick 5000, the tag reads 5012.
        long animUntil = level.m_46467_() + SLASH_ANIM_TICKS;
        stack.m_41784_().m_128356_(SLASH_ANIM_UNTIL, animUntil);
        player.m_21011_(hand, true);

        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
            Vec3 look = serverPlayer.m_20154_().m_82541_();
            StrangeMagicEffectEntity wave = ModEntities.STRANGE_MAGIC_EFFECT.get().m_20615_(serverPlayer.m_284548_());
            // If create returns null, no wave spawns, but the cooldown and sounds still apply.
            if (wave != null) {
                wave.configure(20, 18).ownedBy(serverPlayer);
                // Placed 1.35 blocks ahead along the look vector and 0.4 below eye height. Yaw and
                // pitch are then copied from the player.
                wave.m_6034_(
                        serverPlayer.m_20185_() + look.f_82479_ * 1.35D,
                        serverPlayer.m_20188_() - 0.4D + look.f_82480_ * 1.35D,
                        serverPlayer.m_20189_() + look.f_82481_ * 1.35D
                );
                wave.m_146922_(serverPlayer.m_146908_());
                wave.m_146926_(serverPlayer.m_146909_());
                serverPlayer.m_284548_().m_7967_(wave);
            }

            serverPlayer.m_36335_().m_41524_(this, SLASH_COOLDOWN_TICKS);
            serverPlayer.m_284548_().m_5594_(null, serverPlayer.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 1.35F, 0.58F);
            serverPlayer.m_284548_().m_5594_(null, serverPlayer.m_20183_(), SoundEvents.f_12520_, SoundSource.PLAYERS, 0.7F, 1.55F);
            try {
                // Broadcasting both menus sends the changed tag to the client. Any exception is
                // ignored, so the use still succeeds.
                serverPlayer.f_36095_.m_38946_();
                serverPlayer.f_36096_.m_38946_();
            } catch (Exception ignored) {
            }
        }

        // The flag is true only on the client, where it asks for the hand swing.
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("Меч Доктора Дума").m_130940_(ChatFormatting.DARK_GREEN));
        tooltip.add(Component.m_237113_("ПКМ — режущая волна").m_130940_(ChatFormatting.GREEN));
        tooltip.add(Component.m_237113_("Волна проходит вперёд и поражает всё на пути").m_130940_(ChatFormatting.GRAY));
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // Runs only on the physical client, so a dedicated server never loads the renderer class.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                () -> DoomSwordItemRenderer.initialize(consumer));
    }
}

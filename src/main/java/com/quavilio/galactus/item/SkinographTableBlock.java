/*
 * Lists catalyst-to-token recipes and, when the block is used, opens the skinograph menu for the
 * clicked position. The menu opens only where f_46443_ is false and the player is a ServerPlayer.
 * The menu factory and openScreen get the same position, so the menu's validity check points at
 * this table.
 */
package com.quavilio.galactus.item;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

public class SkinographTableBlock extends Block {
    /**
     * Pairs a catalyst item with the power token item it yields.
     */
    public record Recipe(Item catalyst, Item result) {}

    /**
     * Builds a new unmodifiable list on every call, calling get() on each ModItems entry at that
     * moment and keeping this order.
     */
    public static List<Recipe> recipes() {
        return List.of(
                new Recipe(Items.f_42539_, ModItems.VISION_POWER_TOKEN.get()),
                new Recipe(Items.f_42494_, ModItems.MYSTIQUE_POWER_TOKEN.get()),
                new Recipe(Items.f_42204_, ModItems.HULK_POWER_TOKEN.get()),
                new Recipe(Items.f_42110_, ModItems.DOOM_POWER_TOKEN.get()),
                new Recipe(Items.f_42593_, ModItems.FIRE_GOD_POWER_TOKEN.get()),
                new Recipe(Items.f_151049_, ModItems.LOKI_POWER_TOKEN.get()),
                new Recipe(Items.f_41978_, ModItems.ANT_MAN_POWER_TOKEN.get()),
                new Recipe(Items.f_42497_, ModItems.DEADPOOL_POWER_TOKEN.get()),
                new Recipe(Items.f_42584_, ModItems.VIBE_POWER_TOKEN.get()),
                new Recipe(Items.f_42501_, ModItems.QUICKSILVER_POWER_TOKEN.get()),
                new Recipe(Items.f_42545_, ModItems.STRANGE_POWER_TOKEN.get()),
                new Recipe(Items.f_42451_, ModItems.WANDA_POWER_TOKEN.get()),
                new Recipe(Items.f_42494_, ModItems.CAPTAIN_AMERICA_POWER_TOKEN.get())
        );
    }

    public SkinographTableBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // The f_46443_ test and the cast together supply the ServerPlayer that
        // NetworkHooks.openScreen needs; otherwise nothing is opened.
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
            BlockPos immutable = pos.m_7949_();
            // The lambda captures immutable, so every menu this provider builds uses the clicked
            // table; the same position is also passed as the trailing openScreen argument.
            NetworkHooks.openScreen(serverPlayer, new SimpleMenuProvider(
                    (containerId, inventory, menuPlayer) -> new SkinographMenu(containerId, inventory, immutable),
                    Component.m_237115_("screen.galaxy.skinograph")), immutable);
        }
        // The result comes from the same f_46443_ flag tested above, so each side gets its own
        // value from m_19078_.
        return InteractionResult.m_19078_(level.f_46443_);
    }
}

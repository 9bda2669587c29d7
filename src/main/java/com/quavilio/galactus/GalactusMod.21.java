package com.quavilio.galactus;
import java.util.HashSet;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod("galaxy")
public class GalactusMod {

    private static final ResourceKey<Level> FIRE_GOD_ALTAR_DIMENSION = Level.f_46429_;
    private static final BlockPos FIRE_GOD_ALTAR_POS = new BlockPos(6666, 129, 6666);
    /**
     * Static, so one set is shared by every player and every click; once a cell's key is here,
     * further stones for it are refused.
     */
    private static final Set<String> FIRE_GOD_ALTAR_INSERTED_CELLS = new HashSet<>();

    /**
     * One altar slot: where it is, the block placed above it once filled, and the only item id it
     * accepts.
     */
    private static class FireGodAltarCell {
        final BlockPos pos;
        final Block block;
        final String itemId;

        FireGodAltarCell(BlockPos pos, Block block, String itemId) {
            this.pos = pos;
            this.block = block;
            this.itemId = itemId;
        }
    }

    @SubscribeEvent
    public void onStrangePortalLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (event.getLevel().m_5776_()) {
            return;
        }

        if (event.getEntity() instanceof ServerPlayer player) {
            // The strange modes are tested first, so they win over the fire god mode when both are
            // active.
            if (isStrangePortalModeActive(player) || isStrangeMirrorModeActive(player)) {
                event.setCanceled(true);
                handleStrangeAirPortalAction(player, false);
            } else if (isFireGodPortalModeActive(player)) {
                event.setCanceled(true);
                handleFireGodAirPortalAction(player, false);
            }
        }
    }

    @SubscribeEvent
    public void onFireGodAltarRightClick(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().m_5776_()) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (level.m_46472_() != FIRE_GOD_ALTAR_DIMENSION) {
            return;
        }
        BlockPos clicked = event.getPos();
        if (clicked.m_123331_(FIRE_GOD_ALTAR_POS) > 256.0D) {
            return;
        }

        ItemStack held = event.getItemStack();
        if (held.m_41619_()) {
            return;
        }

        // The loop returns after handling the first matching cell, so one click fills at most one
        // cell.
        for (FireGodAltarCell cell : fireGodAltarCells(FIRE_GOD_ALTAR_POS)) {
            // Several loose tests make nearby clicks count, so one click can match more than one
            // cell, and list order picks which.
            boolean clickedCell = clicked.equals(cell.pos)
                    || clicked.equals(cell.pos.m_7495_())
                    || clicked.equals(cell.pos.m_7494_())
                    || clicked.m_123331_(cell.pos) <= 2.0D;
            if (!clickedCell) {
                continue;
            }

            // Cancelled before the checks, so even a refused insertion does not fall through to
            // normal block use.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);

            String key = fireGodAltarCellKey(cell);
            if (FIRE_GOD_ALTAR_INSERTED_CELLS.contains(key)) {
                player.m_213846_(Component.m_237113_("§6В эту ячейку уже вставлен камень."));
                return;
            }

            if (!idOfItem(held).equals(cell.itemId)) {
                player.m_213846_(Component.m_237113_("§cНужен другой камень для этой ячейки."));
                return;
            }

            if (!player.m_7500_()) {
                held.m_41774_(1);
            }

            // The key is recorded before the activation check below, so that check counts this
            // cell as filled.
            FIRE_GOD_ALTAR_INSERTED_CELLS.add(key);
            level.m_7731_(cell.pos, Blocks.f_50141_.m_49966_(), 3);
            level.m_7731_(cell.pos.m_7494_(), cell.block.m_49966_(), 3);

            level.m_8767_(ParticleTypes.f_123744_,
                    cell.pos.m_123341_() + 0.5,
                    cell.pos.m_123342_() + 1.1,
                    cell.pos.m_123343_() + 0.5,
                    35, 0.35, 0.40, 0.35, 0.04);

            player.m_213846_(Component.m_237113_("§6Камень вставлен в ячейку Алтаря Бога Огня."));
            checkFireGodAltarActivation(level);
            return;
        }
    }
}

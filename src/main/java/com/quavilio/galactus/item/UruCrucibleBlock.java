/*
 * Implements a crucible block that holds up to 16 uru ingots in its INGOTS block-state value.
 * Using it with an uru ingot loads one more, and any other use reports the count. The static
 * consumeFull lets other code empty it once at least 8 are loaded. The target shown to the player
 * is 8, or 16 when the block at NidavellirForge.CASTING_POS is the Mjolnir casting block with mold
 * type 2.
 */
package com.quavilio.galactus.item;

import com.quavilio.galactus.thor.NidavellirForge;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class UruCrucibleBlock extends Block {
    /**
     * Ranges from 0 to 16 and starts at 0 through the constructor. m_7926_ must register it so
     * that the default state and the m_61124_ calls accept it.
     */
    public static final IntegerProperty INGOTS = IntegerProperty.m_61631_("ingots", 0, 16);

    /**
     * Five boxes in sixteenths of a block: a floor 5 high plus four walls 3 thick rising to 16.
     * This leaves a 10 by 10 open interior, from 3 to 13 on x and z, above y 5.
     */
    private static final VoxelShape SHAPE = Shapes.m_83124_(
            Block.m_49796_(0.0D, 0.0D, 0.0D, 16.0D, 5.0D, 16.0D),
            Block.m_49796_(0.0D, 5.0D, 0.0D, 3.0D, 16.0D, 16.0D),
            Block.m_49796_(13.0D, 5.0D, 0.0D, 16.0D, 16.0D, 16.0D),
            Block.m_49796_(3.0D, 5.0D, 0.0D, 13.0D, 16.0D, 3.0D),
            Block.m_49796_(3.0D, 5.0D, 13.0D, 13.0D, 16.0D, 16.0D)
    );

    public UruCrucibleBlock(Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(INGOTS, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(INGOTS);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public InteractionResult m_6227_(
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            InteractionHand hand,
            BlockHitResult hit
    ) {
        ItemStack held = player.m_21120_(hand);
        int loaded = state.m_61143_(INGOTS);
        // required only changes the message text. Loading still stops at 16 and consumeFull still
        // needs 8, so with mold type 2 the player sees 9/16 even though 8 was already enough.
        int required = 8;

        BlockState casting = level.m_8055_(NidavellirForge.CASTING_POS);
        if (casting.m_60713_(ModBlocks.MJOLNIR_CASTING_BLOCK.get())
                && casting.m_61143_(MjolnirCastingBlock.MOLD_TYPE) == 2) {
            required = 16;
        }

        // At 16 loaded this branch is skipped and the status message is shown instead, which keeps
        // INGOTS inside its 0 to 16 range.
        if (held.m_150930_(ModItems.URU_INGOT.get()) && loaded < 16) {
            if (!level.f_46443_) {
                if (!player.m_150110_().f_35937_) {
                    held.m_41774_(1);
                }

                level.m_7731_(pos, state.m_61124_(INGOTS, loaded + 1), 3);
                // Pitch rises with the fill level: 0.8 at zero loaded, 1.01 after seven, and 1.25
                // for the sixteenth ingot.
                level.m_5594_(null, pos, SoundEvents.f_12200_, SoundSource.BLOCKS, 1.0F, 0.8F + loaded * 0.03F);
                player.m_5661_(Component.m_237113_("§dУру в тигеле: " + (loaded + 1) + "/" + required + " слитков"), true);
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }

        if (!level.f_46443_) {
            player.m_5661_(Component.m_237113_("§7Тигель уру: " + loaded + "/" + required + " слитков"), true);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /**
     * Resets the count to 0 and returns true only when the block at pos is this crucible with 8 or
     * more ingots. The whole count is cleared, so 12 loaded becomes 0, not 4.
     */
    public static boolean consumeFull(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        if (!state.m_60713_(ModBlocks.URU_CRUCIBLE.get()) || state.m_61143_(INGOTS) < 8) {
            return false;
        }

        level.m_7731_(pos, state.m_61124_(INGOTS, 0), 3);
        return true;
    }
}

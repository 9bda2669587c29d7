/*
 * Block with a fixed four-box shape that, when placed on the server by a ServerPlayer, passes its
 * position and that player to GalactusMod.trySummonEgoBossFromCore. It also changes how m_5880_
 * answers. That override returns 0.0F unless the player's f_35937_ ability flag is set or the item
 * from m_21205_ matches Items.f_42395_.
 */
package com.quavilio.galactus.item;

import com.quavilio.galactus.GalactusMod;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class EgoCoreBlock extends Block {
    /**
     * A union of four boxes: a 12-wide base from y 0 to 4, a column from y 4 to 13, and two thin
     * bars at y 7 to 10. One bar runs along x from 1 to 15 and the other along z from 1 to 15.
     */
    private static final VoxelShape SHAPE = Shapes.m_83124_(
            Block.m_49796_(2.0D, 0.0D, 2.0D, 14.0D, 4.0D, 14.0D),
            Block.m_49796_(4.0D, 4.0D, 4.0D, 12.0D, 13.0D, 12.0D),
            Block.m_49796_(1.0D, 7.0D, 7.0D, 15.0D, 10.0D, 9.0D),
            Block.m_49796_(7.0D, 7.0D, 1.0D, 9.0D, 10.0D, 15.0D)
    );

    public EgoCoreBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // Either condition passes the call on to the inherited value. With neither, the method
        // returns 0.0F.
        if (!player.m_150110_().f_35937_ && !player.m_21205_().m_150930_(Items.f_42395_)) {
            return 0.0F;
        }
        return super.m_5880_(state, player, level, pos);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // The inherited handling runs before the summon attempt. The instanceof patterns reject a
        // null or non-server placer and a non-ServerLevel, so placement by anything other than a
        // ServerPlayer summons nothing.
        super.m_6402_(level, pos, state, placer, stack);
        if (!level.f_46443_ && level instanceof ServerLevel serverLevel && placer instanceof ServerPlayer player) {
            GalactusMod.trySummonEgoBossFromCore(serverLevel, pos, player);
        }
    }
}

/*
 * Runs a casting block through a fixed sequence of block-state values: insert a mold, pack it,
 * pour, cool, fit a handle, then break the block to get the weapon. MOLD_TYPE 0 means empty, 1 a
 * Mjolnir mold and 2 a Stormbreaker mold, and STAGE goes 0 (ready), 1 (hot), 2 (cooled), 3
 * (finished). Player clicks in the interaction handler and the static beginPour and setPreviewFill
 * calls change the state, and each of them schedules the block tick that moves the stage forward.
 * Breaking a finished block spawns the forged weapon as an entity and suppresses normal drops.
 */
package com.quavilio.galactus.item;

import com.quavilio.galactus.entity.MjolnirEntity;
import com.quavilio.galactus.thor.ThorSystem;

import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class MjolnirCastingBlock extends Block {
    /**
     * Stored in the block state, so every combination of these five properties is a separate state
     * and stays on the block across saves.
     */
    public static final IntegerProperty MOLD_TYPE = IntegerProperty.m_61631_("mold_type", 0, 2);
    public static final IntegerProperty STAGE = IntegerProperty.m_61631_("stage", 0, 3);
    public static final BooleanProperty HANDLE = BooleanProperty.m_61465_("handle");
    public static final BooleanProperty PACKED = BooleanProperty.m_61465_("packed");
    /**
     * Visual fill level from 0 to 8; beginPour sets it to 8, and setPreviewFill changes it only
     * while STAGE is 0.
     */
    public static final IntegerProperty FILL = IntegerProperty.m_61631_("fill", 0, 8);
    /**
     * Union of a full-width base 5 pixels tall and a column inset by one pixel on each side that
     * reaches the top of the block.
     */
    private static final VoxelShape SHAPE = Shapes.m_83110_(Block.m_49796_(0, 0, 0, 16, 5, 16), Block.m_49796_(1, 5, 1, 15, 16, 15));

    public MjolnirCastingBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Default state is an empty, unpacked mold at stage 0 with no handle and no fill; the
        // tick's failure branch resets the block to exactly this state.
        m_49959_((BlockState)((BlockState)((BlockState)((BlockState)((BlockState)((BlockState)this.f_49792_.m_61090_()).m_61124_(MOLD_TYPE, 0)).m_61124_(PACKED, false)).m_61124_(STAGE, 0)).m_61124_(HANDLE, false)).m_61124_(FILL, 0));
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(new Property[]{MOLD_TYPE, PACKED, STAGE, HANDLE, FILL});
    }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return SHAPE; }

    /**
     * Branches are checked in order, and the first match consumes one held item (unless creative)
     * and updates the state on the server only: insert a mold into an empty block, pack a mold
     * still at stage 0, fit a handle at stage 2. Any other click only sends a status message.
     */
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        ItemStack held = player.m_21120_(hand);
        if (((Integer)state.m_61143_(MOLD_TYPE)) == 0 && (held.m_150930_(ModItems.MJOLNIR_MOLD.get()) || held.m_150930_(ModItems.STORMBREAKER_MOLD.get()))) {
            // A Stormbreaker mold gives type 2 and a Mjolnir mold gives type 1; 0 stays reserved
            // for "no mold".
            int type = held.m_150930_(ModItems.STORMBREAKER_MOLD.get()) ? 2 : 1;
            if (!level.f_46443_) {
                // The item is taken only in the server branch, so the client doesn't shrink the
                // stack a second time.
                if (!player.m_150110_().f_35937_) held.m_41774_(1);
                level.m_7731_(pos, (BlockState)state.m_61124_(MOLD_TYPE, type), 3);
                level.m_5594_(null, pos, SoundEvents.f_11679_, SoundSource.BLOCKS, 1.2F, 0.65F);
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }
        // Packing requires a mold, no packing yet and stage 0, so it cannot happen after the pour
        // has started.
        if (((Integer)state.m_61143_(MOLD_TYPE)) > 0 && !((Boolean)state.m_61143_(PACKED)) && ((Integer)state.m_61143_(STAGE)) == 0 && held.m_150930_(Items.f_41999_)) {
            if (!level.f_46443_) {
                if (!player.m_150110_().f_35937_) held.m_41774_(1);
                level.m_7731_(pos, (BlockState)state.m_61124_(PACKED, true), 3);
                level.m_5594_(null, pos, SoundEvents.f_12200_, SoundSource.BLOCKS, 1.2F, 0.65F);
                player.m_5661_(Component.m_237113_("§7Огнеупорная набивка закрепила вертикальную форму."), true);
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }
        // The handle is accepted only during the cooled stage 2. Fitting it schedules a tick 60
        // ticks later that turns stage 2 into 3.
        if (((Integer)state.m_61143_(MOLD_TYPE)) > 0 && ((Integer)state.m_61143_(STAGE)) == 2 && !((Boolean)state.m_61143_(HANDLE)) && held.m_150930_(Items.f_42398_)) {
            if (!level.f_46443_) {
                if (!player.m_150110_().f_35937_) held.m_41774_(1);
                level.m_7731_(pos, (BlockState)state.m_61124_(HANDLE, true), 3);
                level.m_186460_(pos, this, 60);
                player.m_5661_(Component.m_237113_("§6Рукоять закреплена. Дай металлу окончательно остыть."), true);
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }
        if (!level.f_46443_) {
            // The mold check comes first, then the stage is tested from 0 to 3, so an empty block
            // always gets the insert-mold hint whatever its stage.
            String msg = ((Integer)state.m_61143_(MOLD_TYPE)) == 0 ? "§7Вставь форму Мьёльнира или Гром-секиры." : ((Integer)state.m_61143_(STAGE)) == 0 ? "§7Форма готова к заливке." : ((Integer)state.m_61143_(STAGE)) == 1 ? "§6Уру ещё раскалён." : ((Integer)state.m_61143_(STAGE)) == 2 ? "§eВставь палку как рукоять." : "§aОружие готово. Разбей оболочку.";
            player.m_5661_(Component.m_237113_(msg), true);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /**
     * Returns false and changes nothing unless the block is a packed mold at stage 0. On success
     * it sets stage 1 with full fill and schedules the first cooling tick 1200 ticks later.
     */
    public static boolean beginPour(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        if (!state.m_60713_(ModBlocks.MJOLNIR_CASTING_BLOCK.get()) || ((Integer)state.m_61143_(MOLD_TYPE)) == 0 || !((Boolean)state.m_61143_(PACKED)) || ((Integer)state.m_61143_(STAGE)) != 0) return false;
        level.m_7731_(pos, (BlockState)state.m_61124_(STAGE, 1).m_61124_(FILL, 8), 3);
        level.m_186460_(pos, ModBlocks.MJOLNIR_CASTING_BLOCK.get(), 1200);
        level.m_5594_(null, pos, SoundEvents.f_12031_, SoundSource.BLOCKS, 1.5F, 0.65F);
        return true;
    }

    /**
     * Does nothing once pouring has begun (stage not 0). The fill is clamped to 0..8, so for
     * example 11 is stored as 8 and -3 as 0.
     */
    public static void setPreviewFill(ServerLevel level, BlockPos pos, int fill) {
        BlockState state = level.m_8055_(pos);
        if (!state.m_60713_(ModBlocks.MJOLNIR_CASTING_BLOCK.get()) || ((Integer)state.m_61143_(STAGE)) != 0) return;
        level.m_7731_(pos, (BlockState)state.m_61124_(FILL, Math.max(0, Math.min(8, fill))), 3);
    }

    /**
     * Drives the stage transitions. Stage 1 becomes 2 and schedules another tick 100 ticks later.
     * Stage 2 with a handle becomes 3 with particles and sound. Stage 2 without a handle returns
     * the block to its default state, which loses the mold and the pour.
     */
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int stage = (Integer)state.m_61143_(STAGE);
        if (stage == 1) {
            level.m_7731_(pos, (BlockState)state.m_61124_(STAGE, 2), 3);
            level.m_186460_(pos, this, 100);
            level.m_5594_(null, pos, SoundEvents.f_11937_, SoundSource.BLOCKS, 1.1F, 0.65F);
            return;
        }
        if (stage == 2 && ((Boolean)state.m_61143_(HANDLE))) {
            level.m_7731_(pos, (BlockState)state.m_61124_(STAGE, 3), 3);
            level.m_8767_(ParticleTypes.f_175830_, pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5, 45, 0.35, 0.35, 0.35, 0.08);
            level.m_5594_(null, pos, SoundEvents.f_11671_, SoundSource.BLOCKS, 1.6F, 0.55F);
            return;
        }
        if (stage == 2) {
            level.m_7731_(pos, this.m_49966_(), 3);
            level.m_5594_(null, pos, SoundEvents.f_11983_, SoundSource.BLOCKS, 1.4F, 0.55F);
        }
    }

    /**
     * Only a stage-3 block yields the forged weapon: a Stormbreaker for mold type 2, otherwise a
     * Mjolnir. It is spawned as an entity with zero velocity just above the block's center, and a
     * server player is also granted the forging advancement.
     */
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        if (!level.f_46443_ && ((Integer)state.m_61143_(STAGE)) == 3) {
            ItemStack forged = new ItemStack(((Integer)state.m_61143_(MOLD_TYPE)) == 2 ? (ItemLike)ModItems.STORMBREAKER.get() : (ItemLike)ModItems.MJOLNIR.get());
            MjolnirEntity result = MjolnirEntity.createDropped(level, player, forged, new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 1.05, pos.m_123343_() + 0.5), Vec3.f_82478_);
            level.m_7967_(result);
            if (player instanceof ServerPlayer sp) ThorSystem.grantAdvancement(sp, "galaxy:thor/forged_mjolnir");
        }
        super.m_5707_(level, pos, state, player);
    }

    /**
     * At stage 3 the weapon entity from the break handler is the whole reward, so the block's own
     * loot is dropped only at other stages.
     */
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
        return ((Integer)state.m_61143_(STAGE)) == 3 ? Collections.emptyList() : super.m_49635_(state, builder);
    }
}

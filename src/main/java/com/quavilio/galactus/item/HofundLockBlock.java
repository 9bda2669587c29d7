/*
 * Block that holds Heimdall's sword and drives the observatory gate through AsgardSystem. A
 * right-click goes down one branch in order. Sneaking flips the gate mode between transit and
 * summon. A held sword goes into an empty slot. With a sword inserted, a hit above 0.65 of the
 * block height toggles ACTIVE together with the gate, and any lower hit takes the sword out. SWORD
 * decides the shape, and opening the gate schedules a block tick that later clears ACTIVE.
 */
package com.quavilio.galactus.item;

import com.quavilio.galactus.asgard.AsgardSystem;

import net.minecraft.core.BlockPos;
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
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Гнездо для меча Хеймдалля.
 * Клик по верхней части вставленного меча включает/отключает врата обсерватории,
 * клик по корпусу вынимает меч, Shift+ПКМ переключает режим врат.
 */
public final class HofundLockBlock extends Block {
    /**
     * Whether a sword sits in the slot; it chooses the shape and which click branches apply.
     */
    public static final BooleanProperty SWORD = BooleanProperty.m_61465_("sword");
    /**
     * Whether this lock has opened the gate; it is cleared on mode switch, on removal and by the
     * scheduled tick.
     */
    public static final BooleanProperty ACTIVE = BooleanProperty.m_61465_("active");
    /**
     * Range 0 to 2, starting at 0 in the default state.
     */
    public static final IntegerProperty TARGET = IntegerProperty.m_61631_("target", 0, 2);
    /** false — переход, true — призыв цели к вратам. */
    public static final BooleanProperty SUMMON  = BooleanProperty.m_61465_("summon");

    public HofundLockBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state is an empty slot, gate off, target 0 and transit mode.
        m_49959_(f_49792_.m_61090_()
                .m_61124_(SWORD, false)
                .m_61124_(ACTIVE, false)
                .m_61124_(TARGET, 0)
                .m_61124_(SUMMON, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(SWORD, ACTIVE, TARGET, SUMMON);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The base pedestal is 14 by 14 pixels, inset one pixel on each side, and 9 pixels (0.5625
        // of a block) tall.
        VoxelShape base = m_49796_(1.0, 0.0, 1.0, 15.0, 9.0, 15.0);
        // With the sword in, a 3-pixel-wide column from 8 to 30 pixels is joined on, so the
        // outline rises to 30/16 = 1.875 blocks.
        return state.m_61143_(SWORD)
                ? Shapes.m_83110_(base, m_49796_(6.5, 8.0, 6.5, 9.5, 30.0, 9.5))
                : base;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        ItemStack held = player.m_21120_(hand);

        // Shift+ПКМ: переключает режим врат — переход или призыв к вратам.
        if (player.m_6144_()) {
            // Runs only on a server with a server player. ACTIVE is cleared and the gate closed,
            // so switching mode also shuts any gate that was open.
            if (!level.f_46443_ && level instanceof ServerLevel server && player instanceof ServerPlayer sp) {
                boolean summon = !state.m_61143_(SUMMON);
                level.m_7731_(pos, state.m_61124_(SUMMON, summon).m_61124_(ACTIVE, false), 3);
                AsgardSystem.setObservatoryGate(server, pos, sp, false);
                sp.m_213846_(Component.m_237113_(summon
                        ? "§bРежим Биврёста: §fПризыв §7— цель будет доставлена к вратам."
                        : "§6Режим Биврёста: §fПереход §7— вошедший отправится к выбранной цели."));
                server.m_5594_(null, pos, SoundEvents.f_12490_.m_203334_(),
                        SoundSource.BLOCKS,
                        1.0F, summon ? 1.25F : 0.85F);
            }
            // This branch comes first, so sneaking clicks switch the mode even with no sword in
            // the slot and never insert or remove one.
            return InteractionResult.m_19078_(level.f_46443_);
        }

        // ---- Установка меча: только правый клик самим Heimdall Sword ----------
        if (!state.m_61143_(SWORD) && held.m_150930_(ModItems.HEIMDALL_SWORD.get())) {
            if (!level.f_46443_) {
                level.m_7731_(pos, state.m_61124_(SWORD, true), 3);
                // Creative players keep the sword in hand; everyone else loses one item from the
                // held stack.
                if (!player.m_150110_().f_35937_) held.m_41774_(1);
                level.m_5594_(null, pos, SoundEvents.f_11669_,
                        SoundSource.BLOCKS, 1.0F, 1.25F);
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }

        // With the slot empty and no sword in hand, the click falls through to normal item use.
        if (!state.m_61143_(SWORD)) return InteractionResult.PASS;

        // Hit height relative to the block: a click at pos + 1.2 gives 1.2 and lands on the blade,
        // while 0.5 lies on the 0.5625-tall base. The 0.65 cut also sends the lowest stretch of
        // blade, 8 to 10.4 pixels, to the removal branch.
        double localY = hit.m_82450_().f_82480_ - pos.m_123342_();
        if (localY > 0.65D) {
            // The instanceof checks keep this branch to the server; the block state and the gate
            // are flipped together.
            if (level instanceof ServerLevel server && player instanceof ServerPlayer sp) {
                boolean toggledActive = !state.m_61143_(ACTIVE);
                // The new ACTIVE value is written before the gate call. On opening, the tick is
                // scheduled 100 ticks ahead, which is 5 seconds at 20 ticks per second.
                level.m_7731_(pos, state.m_61124_(ACTIVE, toggledActive), 3);
                AsgardSystem.setObservatoryGate(server, pos, sp, toggledActive);
                // The lock reads closed again when the opened gate switches itself off.
                if (toggledActive) server.m_186460_(pos, this, 100);
                server.m_5594_(null, pos,
                        toggledActive ? SoundEvents.f_11736_ : SoundEvents.f_11738_,
                        SoundSource.BLOCKS, 2.0F, toggledActive ? 0.65F : 0.85F);
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }

        // Клик по корпусу вынимает Heimdall Sword и отдаёт его игроку.
        if (!level.f_46443_) {
            // The gate is shut before the sword leaves, and ACTIVE is reset along with SWORD.
            if (level instanceof ServerLevel server && player instanceof ServerPlayer sp) {
                AsgardSystem.setObservatoryGate(server, pos, sp, false);
            }
            level.m_7731_(pos, state.m_61124_(SWORD, false).m_61124_(ACTIVE, false), 3);
            ItemStack sword = new ItemStack(ModItems.HEIMDALL_SWORD.get());
            // A new sword stack is created; if the inventory has no room, it is dropped at the
            // player instead.
            if (!player.m_150109_().m_36054_(sword)) player.m_36176_(sword, false);
            level.m_5594_(null, pos, SoundEvents.f_11677_,
                    SoundSource.BLOCKS, 1.0F, 0.8F);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // The scheduled tick clears only the block state and does not call AsgardSystem. If a
        // click already cleared ACTIVE, nothing changes.
        if (state.m_61143_(ACTIVE)) level.m_7731_(pos, state.m_61124_(ACTIVE, false), 3);
    }
}

package com.quavilio.galactus.item;

import com.quavilio.galactus.asgard.AsgardSystem;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BifrostGateBlock extends Block {
    public static final BooleanProperty ACTIVE = BooleanProperty.m_61465_("active");
    public static final IntegerProperty TARGET = IntegerProperty.m_61631_("target", 0, 3);

    public BifrostGateBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state is inactive with TARGET 0; both properties must also be registered in
        // m_7926_, or setting them here would throw.
        m_49959_(((BlockState) this.f_49792_.m_61090_()).m_61124_(ACTIVE, false).m_61124_(TARGET, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(new Property[] { ACTIVE, TARGET });
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.m_83040_();
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, net.minecraft.world.entity.Entity entity) {
        if (!(level instanceof ServerLevel source) || !state.m_61143_(ACTIVE)) return;
        long now = source.m_46467_();
        // An entity whose stored value is still ahead of the current m_46467_() time is skipped,
        // so this key acts as a per-entity wait.
        if (entity.getPersistentData().m_128454_("GalaxyBifrostGateCooldown") > now) return;
        // TARGET 3 skips the level switch below and lets AsgardSystem choose both destination and
        // position.
        if (state.m_61143_(TARGET) == 3) {
            AsgardSystem.teleportThroughSelectedGate(source, entity);
            return;
        }
        ServerLevel target = switch (state.m_61143_(TARGET)) {
            case 1 -> source.m_7654_().m_129880_(Level.f_46429_);
            case 2 -> source.m_7654_().m_129880_(Level.f_46430_);
            default -> source.m_7654_().m_129783_();
        };
        // If no level is returned for the chosen key, the entity stays where it is.
        if (target == null) return;
        BlockPos arrival = target.m_220360_();
        // Arrival is centred on the block and raised by 1.5; for example (10, 64, -3) gives (10.5,
        // 65.5, -2.5).
        AsgardSystem.sendEntityThroughGate(source, target, entity, arrival.m_123341_() + 0.5, arrival.m_123342_() + 1.5, arrival.m_123343_() + 0.5);
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (state.m_61143_(ACTIVE)) {
            // Only an active gate is rewritten, with flag value 3, so an inactive one causes no
            // extra write.
            level.m_7731_(pos, state.m_61124_(ACTIVE, false), 3);
        }
    }
}

/*
 * A liquid block that first runs the inherited m_7892_ handling for an entity, then sets fire to
 * and damages living entities on the server side.
 */
package com.quavilio.galactus.item;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;

public final class MoltenUruBlock extends LiquidBlock {
	public MoltenUruBlock(Supplier<? extends FlowingFluid> fluid, BlockBehaviour.Properties properties) {
		// The raw Supplier cast lets the wildcard-typed supplier pass to the superclass
		// constructor.
		super((Supplier) fluid, properties);
	}

	@Override
	public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
		super.m_7892_(state, level, pos, entity);
		// This branch runs only when level.f_46443_ is false and the entity is a LivingEntity for
		// which m_6084_() returns true; it then applies m_20254_(10) and a 16.0F hit from
		// level.m_269111_().m_269233_().
		if (!level.f_46443_ && entity instanceof LivingEntity living && living.m_6084_()) {
			living.m_20254_(10);
			living.m_6469_(level.m_269111_().m_269233_(), 16.0F);
		}
	}
}

/*
 * Renders `BifrostEffectEntity` by passing the pose, one buffer and the entity's age plus partial
 * tick to `BifrostRenderEvents.renderBifrost`, so the effect animates smoothly between ticks.
 * `m_5478_` returns a fixed empty.png location.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.entity.BifrostEffectEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public final class BifrostEffectRenderer extends EntityRenderer<BifrostEffectEntity>
{
    private static final ResourceLocation EMPTY = new ResourceLocation("galaxy","textures/misc/empty.png");

    public BifrostEffectRenderer(EntityRendererProvider.Context context)
    {
        super(context);

        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(BifrostEffectEntity entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light)
    {
        var out = buffers.m_6299_(RenderType.m_110502_());
        // Adding `partialTick` to the tick counter gives a continuous time value, so the effect
        // moves smoothly instead of jumping once per tick.
        BifrostRenderEvents.renderBifrost(pose, out, entity.f_19797_ + partialTick);
        // The super call runs after the custom drawing so the base renderer's own per-entity
        // drawing still happens.
        super.m_7392_(entity, yaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(BifrostEffectEntity entity)
    {
        return EMPTY;
    }
}

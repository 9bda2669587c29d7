// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

public abstract class AgeableListModel<E extends Entity> extends EntityModel<E> {
    protected abstract Iterable<ModelPart> m_5607_();

    protected abstract Iterable<ModelPart> m_5608_();

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer consumer, int light, int overlay, float red, float green, float blue, float alpha) {
        renderToBuffer(pose, consumer, light, overlay, red, green, blue, alpha);
    }

    public void renderToBuffer(PoseStack pose, VertexConsumer consumer, int light, int overlay, float red, float green, float blue, float alpha) {
        // Head and body parts are drawn unscaled whatever the young flag says; the real model
        // shrinks and shifts them for young entities.
        for (ModelPart part : m_5607_()) part.m_104306_(pose, consumer, light, overlay, red, green, blue, alpha);
        for (ModelPart part : m_5608_()) part.m_104306_(pose, consumer, light, overlay, red, green, blue, alpha);
    }
}

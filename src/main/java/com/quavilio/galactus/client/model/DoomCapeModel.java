/*
 * Registers a layer with an empty mesh and a model whose m_7695_ draws nothing. Anything built on
 * it gets a valid layer key and texture size but no visible geometry.
 */
package com.quavilio.galactus.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public final class DoomCapeModel extends Model {
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(new ResourceLocation("galaxy", "doom_physics_cape"), "main");

    public DoomCapeModel(ModelPart root) {
        // The root is ignored because createBodyLayer adds no parts to read from it.
        super(RenderType::m_110458_);
    }

    public static LayerDefinition createBodyLayer() {
        // An empty mesh on a 16 by 16 texture, so the layer can still be baked and passed to the
        // constructor.
        return LayerDefinition.m_171565_(new MeshDefinition(), 16, 16);
    }

    @Override
    public void m_7695_(
            PoseStack poseStack,
            VertexConsumer buffer,
            int packedLight,
            int packedOverlay,
            float red,
            float green,
            float blue,
            float alpha
    ) {
        // No geometry: renders nothing.
    }
}

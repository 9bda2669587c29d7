/*
 * Builds and animates the drone. createBodyLayer defines a "core" part that holds two cubes and a
 * separate "rotor" part, and the constructor keeps the rotor by name. m_6973_ sets the rotor from
 * the entity's age each frame, and m_7695_ draws the whole root, so the core and the rotor render
 * together.
 */
package com.quavilio.galactus.client.model;

import com.quavilio.galactus.entity.DoomDroneEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;

/**
 * A hovering core with an eye in front and a rotor on top that spins with the entity's age.
 */
public class DoomDroneModel extends EntityModel<DoomDroneEntity> {
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(new ResourceLocation("galaxy", "doom_drone"), "main");

    private final ModelPart root;
    private final ModelPart rotor;

    public DoomDroneModel(ModelPart root) {
        this.root = root;
        // The name must match the rotor part created in createBodyLayer.
        this.rotor = root.m_171324_("rotor");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition parts = mesh.m_171576_();
        // The 8-unit cube and the 4 by 4 by 1 eye plate belong to one part, so they always move
        // together. The plate sits at z -5, just past the cube's face at -4, and its texture
        // starts at (0, 16), below the cube's.
        parts.m_171599_("core",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171488_(-4.0F, -4.0F, -4.0F, 8.0F, 8.0F, 8.0F, new CubeDeformation(0.0F))
                        .m_171514_(0, 16).m_171488_(-2.0F, -2.0F, -5.0F, 4.0F, 4.0F, 1.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(0.0F, 16.0F, 0.0F));
        // The bar is 14 by 1 by 2 and centred on its own pivot, so changing its rotation turns it
        // in place.
        parts.m_171599_("rotor",
                CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(-7.0F, -0.5F, -1.0F, 14.0F, 1.0F, 2.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(0.0F, 11.0F, 0.0F));
        return LayerDefinition.m_171565_(mesh, 32, 32);
    }

    @Override
    public void m_6973_(DoomDroneEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        // The rotor is the only animated part. Its value grows by 0.8 per tick of age and is never
        // reset, so at 20 ticks it is 16.
        this.rotor.f_104204_ = ageInTicks * 0.8F;
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay,
                        float red, float green, float blue, float alpha) {
        this.root.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}

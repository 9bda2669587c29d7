/*
 * Builds and draws a static pair of three-segment horns for the Surtur boss as a separate model
 * layer. createLayer nests base, mid and tip segments on each side, so each segment inherits its
 * parent's offset and rotation. The right side mirrors the left. The constructor takes the "horns"
 * part from the baked layer, and rendering draws only that part and its children.
 */
package com.quavilio.galactus.client.model;

import com.quavilio.galactus.entity.SurturBossEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;

public class SurturHornsModel extends EntityModel<SurturBossEntity> {
    /**
     * Registered under the "galaxy" namespace; the renderer that bakes createLayer must use this
     * same location for the constructor to find the "horns" part.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(new ResourceLocation("galaxy", "surtur_horns"), "main");
    private final ModelPart horns;

    public SurturHornsModel(ModelPart root) {
        // The name must match the part name given in createLayer.
        this.horns = root.m_171324_("horns");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // Empty, unrotated group that every segment hangs from, so drawing this one part draws all
        // six boxes.
        PartDefinition horns = root.m_171599_("horns", CubeListBuilder.m_171558_(), PartPose.f_171404_);

        // Each base starts 3.2 units out to the side and 5 units up, tilted 0.34 outward in the
        // last angle argument.
        PartDefinition left = horns.m_171599_("left_base", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(0.0F, -1.35F, -1.35F, 5.5F, 2.7F, 2.7F), PartPose.m_171423_(3.2F, -5.0F, 0.0F, 0.0F, 0.0F, -0.34F));
        // Offset 5.0 along the parent, just short of the base's 5.5 length, so the joints overlap;
        // the tilts add up, giving the tip 0.34 + 0.30 + 0.58 = 1.22 in total.
        PartDefinition leftMid = left.m_171599_("left_mid", CubeListBuilder.m_171558_().m_171514_(0, 7).m_171481_(0.0F, -1.0F, -1.0F, 5.0F, 2.0F, 2.0F), PartPose.m_171423_(5.0F, 0.0F, 0.0F, 0.0F, 0.0F, -0.30F));
        leftMid.m_171599_("left_tip", CubeListBuilder.m_171558_().m_171514_(0, 13).m_171481_(0.0F, -0.65F, -0.65F, 4.2F, 1.3F, 1.3F), PartPose.m_171423_(4.6F, 0.0F, 0.0F, 0.0F, 0.0F, -0.58F));

        // Mirror of the left base: x offset, box origin and angle are negated so the box extends
        // toward -x. Its texture column starts at u = 24 instead of 0.
        PartDefinition right = horns.m_171599_("right_base", CubeListBuilder.m_171558_().m_171514_(24, 0).m_171481_(-5.5F, -1.35F, -1.35F, 5.5F, 2.7F, 2.7F), PartPose.m_171423_(-3.2F, -5.0F, 0.0F, 0.0F, 0.0F, 0.34F));
        PartDefinition rightMid = right.m_171599_("right_mid", CubeListBuilder.m_171558_().m_171514_(24, 7).m_171481_(-5.0F, -1.0F, -1.0F, 5.0F, 2.0F, 2.0F), PartPose.m_171423_(-5.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.30F));
        rightMid.m_171599_("right_tip", CubeListBuilder.m_171558_().m_171514_(24, 13).m_171481_(-4.2F, -0.65F, -0.65F, 4.2F, 1.3F, 1.3F), PartPose.m_171423_(-4.6F, 0.0F, 0.0F, 0.0F, 0.0F, 0.58F));
        // Texture sheet is 64 by 32. Both sides use rows v = 0, 7 and 13.
        return LayerDefinition.m_171565_(mesh, 64, 32);
    }

    /**
     * Left empty, so the horns keep the pose fixed in createLayer on every frame.
     */
    @Override
    public void m_6973_(SurturBossEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        horns.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}

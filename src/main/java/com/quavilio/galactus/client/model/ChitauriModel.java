/*
 * Defines one mesh of head, body, two arms and two legs, and animates it with a walk cycle.
 * createBodyLayer builds the parts under fixed names, and the constructor looks five of them up in
 * the baked root, so those names must match. m_6973_ turns head angles and limb swing into part
 * rotations each frame, and m_7695_ draws the whole root tree. The four layer locations all sit in
 * the "galaxy" namespace with the layer name "main".
 */
package com.quavilio.galactus.client.model;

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
import net.minecraft.world.entity.Mob;

/**
 * Six-part humanoid shared by the Chitauri soldier, shooter, flyer, brute and demolisher; each
 * layer bakes the same mesh.
 */
public class ChitauriModel<T extends Mob> extends EntityModel<T> {
    public static final ModelLayerLocation SOLDIER_LAYER =
            new ModelLayerLocation(new ResourceLocation("galaxy", "chitauri_soldier"), "main");
    public static final ModelLayerLocation SHOOTER_LAYER =
            new ModelLayerLocation(new ResourceLocation("galaxy", "chitauri_shooter"), "main");
    public static final ModelLayerLocation FLYER_LAYER =
            new ModelLayerLocation(new ResourceLocation("galaxy", "chitauri_flyer"), "main");
    public static final ModelLayerLocation BRUTE_LAYER =
            new ModelLayerLocation(new ResourceLocation("galaxy", "chitauri_brute"), "main");

    /**
     * Kept so the whole tree can be drawn, including the body part, which has no field of its own
     * because nothing here animates it.
     */
    private final ModelPart root;
    private final ModelPart head;
    private final ModelPart rightArm;
    private final ModelPart leftArm;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;

    /**
     * Each name looked up here must be one created in createBodyLayer.
     */
    public ChitauriModel(ModelPart root) {
        this.root = root;
        this.head = root.m_171324_("head");
        this.rightArm = root.m_171324_("right_arm");
        this.leftArm = root.m_171324_("left_arm");
        this.rightLeg = root.m_171324_("right_leg");
        this.leftLeg = root.m_171324_("left_leg");
    }

    /**
     * Builds the mesh on a 64 by 32 texture. Each m_171514_ call picks the texture corner of the
     * next cube: the arms share (40, 16) and the legs share (0, 16), with m_171480_ added on the
     * left-hand copies. Arm pivots sit 5 units to either side at height 2, and leg pivots sit 1.9
     * to either side at 12, which is where the 12-unit body cube ends.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition parts = mesh.m_171576_();
        parts.m_171599_("head",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));
        parts.m_171599_("body",
                CubeListBuilder.m_171558_().m_171514_(16, 16).m_171488_(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));
        parts.m_171599_("right_arm",
                CubeListBuilder.m_171558_().m_171514_(40, 16).m_171488_(-3.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(-5.0F, 2.0F, 0.0F));
        parts.m_171599_("left_arm",
                CubeListBuilder.m_171558_().m_171514_(40, 16).m_171480_().m_171488_(-1.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(5.0F, 2.0F, 0.0F));
        parts.m_171599_("right_leg",
                CubeListBuilder.m_171558_().m_171514_(0, 16).m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(-1.9F, 12.0F, 0.0F));
        parts.m_171599_("left_leg",
                CubeListBuilder.m_171558_().m_171514_(0, 16).m_171480_().m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(1.9F, 12.0F, 0.0F));
        return LayerDefinition.m_171565_(mesh, 64, 32);
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Head angles arrive in degrees and are scaled by pi/180, so a 90 degree yaw becomes about
        // 1.571.
        this.head.f_104204_ = netHeadYaw * ((float) Math.PI / 180F);
        this.head.f_104203_ = headPitch * ((float) Math.PI / 180F);
        // The swing strength is capped at 1, so fast movement cannot stretch the stride past full
        // amplitude.
        float walk = Math.min(1.0F, limbSwingAmount);
        // All four limbs use the frequency 0.6662, opposite limbs differ in phase by pi, and the
        // legs swing at 1.4 times the arms' amplitude. At limbSwing 0 and full strength the right
        // arm gets -1, the left arm 1, the right leg 1.4 and the left leg -1.4, so each arm moves
        // against the leg on its own side.
        this.rightArm.f_104203_ = (float) Math.cos(limbSwing * 0.6662F + Math.PI) * walk;
        this.leftArm.f_104203_ = (float) Math.cos(limbSwing * 0.6662F) * walk;
        this.rightLeg.f_104203_ = (float) Math.cos(limbSwing * 0.6662F) * 1.4F * walk;
        this.leftLeg.f_104203_ = (float) Math.cos(limbSwing * 0.6662F + Math.PI) * 1.4F * walk;
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay,
                        float red, float green, float blue, float alpha) {
        this.root.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}

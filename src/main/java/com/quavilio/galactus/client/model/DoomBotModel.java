/*
 * Defines and animates a robot body for DoomBotEntity, made of a head, a torso, two arms and two
 * legs, on a 96 by 96 texture. createBodyLayer builds the part tree. The constructor keeps the
 * baked root and looks up each of the six parts by name, so these names must match
 * createBodyLayer. m_6973_ writes head and limb rotations into those parts. m_7695_ draws the
 * whole tree from the root, so the rotations last set by m_6973_ show in that draw.
 */
package com.quavilio.galactus.client.model;

import com.quavilio.galactus.entity.DoomBotEntity;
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

public class DoomBotModel extends EntityModel<DoomBotEntity> {
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(new ResourceLocation("galaxy", "doom_bot"), "main");

    /**
     * The root is kept so that m_7695_ can draw all six parts in one call. The other fields are
     * children fetched from it, so rotations set on them appear when the root is drawn.
     */
    private final ModelPart root;
    private final ModelPart head;
    private final ModelPart body;
    private final ModelPart rightArm;
    private final ModelPart leftArm;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;

    public DoomBotModel(ModelPart root) {
        this.root = root;
        this.head = root.m_171324_("head");
        this.body = root.m_171324_("body");
        this.rightArm = root.m_171324_("right_arm");
        this.leftArm = root.m_171324_("left_arm");
        this.rightLeg = root.m_171324_("right_leg");
        this.leftLeg = root.m_171324_("left_leg");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition parts = mesh.m_171576_();

        // The head cube runs from y -9 to 0 about a pivot at y -8, so its base meets the torso
        // top, which also pivots at -8. The 7x2x1 plate at z -5.6 sticks 0.6 out of the 10-deep
        // face.
        parts.m_171599_("head",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171488_(-5.0F, -9.0F, -5.0F, 10.0F, 9.0F, 10.0F, new CubeDeformation(0.15F))
                        .m_171514_(40, 0).m_171488_(-3.5F, -5.5F, -5.6F, 7.0F, 2.0F, 1.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(0.0F, -8.0F, 0.0F));

        // The torso spans y -8 to 8 in model space. Its two front plates sit at z -4.8 and z -5.2,
        // each one further forward than the cube behind it.
        parts.m_171599_("body",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 20).m_171488_(-7.0F, 0.0F, -4.0F, 14.0F, 16.0F, 8.0F, new CubeDeformation(0.25F))
                        .m_171514_(44, 22).m_171488_(-4.0F, 3.0F, -4.8F, 8.0F, 7.0F, 1.0F, new CubeDeformation(0.0F))
                        .m_171514_(44, 32).m_171488_(-2.0F, 5.0F, -5.2F, 4.0F, 3.0F, 1.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(0.0F, -8.0F, 0.0F));

        // With the pivot at x -7.2, the arm cube covers x -12.7 to -6.7. The 7x5x7 block at local
        // y 11 to 16 is wider than the arm and caps its lower end.
        parts.m_171599_("right_arm",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 45).m_171488_(-5.5F, -1.5F, -3.0F, 6.0F, 17.0F, 6.0F, new CubeDeformation(0.18F))
                        .m_171514_(24, 45).m_171488_(-6.4F, 11.0F, -3.6F, 7.0F, 5.0F, 7.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(-7.2F, -7.0F, 0.0F));

        // The left arm mirrors the right: its pivot is at +7.2 and its cube covers x 6.7 to 12.7.
        // It reuses texture offsets (0,45) and (24,45), with m_171480_ called before each cube.
        parts.m_171599_("left_arm",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 45).m_171480_().m_171488_(-0.5F, -1.5F, -3.0F, 6.0F, 17.0F, 6.0F, new CubeDeformation(0.18F))
                        .m_171514_(24, 45).m_171480_().m_171488_(-0.6F, 11.0F, -3.6F, 7.0F, 5.0F, 7.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(7.2F, -7.0F, 0.0F));

        // The legs pivot at y 8, the bottom of the torso, and extend 16 down to y 24. The right
        // leg spans x -6.7 to -0.7 and the left leg spans 0.7 to 6.7.
        parts.m_171599_("right_leg",
                CubeListBuilder.m_171558_()
                        .m_171514_(52, 42).m_171488_(-3.2F, 0.0F, -3.0F, 6.0F, 16.0F, 6.0F, new CubeDeformation(0.15F)),
                PartPose.m_171419_(-3.5F, 8.0F, 0.0F));

        parts.m_171599_("left_leg",
                CubeListBuilder.m_171558_()
                        .m_171514_(52, 42).m_171480_().m_171488_(-2.8F, 0.0F, -3.0F, 6.0F, 16.0F, 6.0F, new CubeDeformation(0.15F)),
                PartPose.m_171419_(3.5F, 8.0F, 0.0F));

        return LayerDefinition.m_171565_(mesh, 96, 96);
    }

    @Override
    public void m_6973_(DoomBotEntity entity,
                        float limbSwing,
                        float limbSwingAmount,
                        float ageInTicks,
                        float netHeadYaw,
                        float headPitch) {
        // Converts the angles from degrees to radians before storing them; for example, a yaw of
        // 90 becomes about 1.571.
        this.head.f_104204_ = netHeadYaw * ((float) Math.PI / 180F);
        this.head.f_104203_ = headPitch * ((float) Math.PI / 180F);

        // Caps the scale at 1, so a full stride swings the arms at most 1.25 radians (about 72
        // degrees) and the legs at most 1.15.
        float walk = Math.min(1.0F, limbSwingAmount);
        // Adding PI flips the cosine's sign, so the right arm and left leg move opposite to the
        // left arm and right leg. At limbSwing 0 with walk 1, the values are: right arm -1.25,
        // left arm 1.25, right leg 1.15, left leg -1.15.
        this.rightArm.f_104203_ = (float) Math.cos(limbSwing * 0.6662F + Math.PI) * 1.25F * walk;
        this.leftArm.f_104203_ = (float) Math.cos(limbSwing * 0.6662F) * 1.25F * walk;
        this.rightLeg.f_104203_ = (float) Math.cos(limbSwing * 0.6662F) * 1.15F * walk;
        this.leftLeg.f_104203_ = (float) Math.cos(limbSwing * 0.6662F + Math.PI) * 1.15F * walk;
    }

    @Override
    public void m_7695_(PoseStack poseStack,
                        VertexConsumer buffer,
                        int packedLight,
                        int packedOverlay,
                        float red,
                        float green,
                        float blue,
                        float alpha) {
        // Drawing from the root applies the same light, overlay and tint to every part.
        this.root.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}

/*
 * Builds six identical 1x3x1 horn cubes as direct children of the root and draws them together on
 * a 16 by 16 texture. horn_0 to horn_2 sit on the -x side and horn_3 to horn_5 on the +x side.
 * Each horn's position and tilt come from its part pose, not from its cube. The constructor keeps
 * only the root, so this class gives no way to draw or move a single horn.
 */
package com.quavilio.galactus.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public class LokiHornsModel extends Model {
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(new ResourceLocation("galaxy", "loki_horns"), "main");

    private final ModelPart root;

    public LokiHornsModel(ModelPart root) {
        super(RenderType::m_110458_);
        this.root = root;
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer,
                        int packedLight, int packedOverlay,
                        float red, float green, float blue, float alpha) {
        // Drawing the root applies the same light, overlay and tint to all six horns.
        this.root.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // horn_0 pairs with horn_4: both pivot at y -4, z 2 and tilt -25 degrees about x. The pose
        // takes radians, so -25 becomes about -0.436.
        root.m_171599_("horn_0",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0)
                        .m_171488_(-1.0F, 3.0F, -5.0F, 1.0F, 3.0F, 1.0F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(-2.0F, -4.0F, 2.0F, (float) Math.toRadians(-25), (float) Math.toRadians(0), (float) Math.toRadians(0)));

        // horn_1 pairs with horn_5 and has no tilt. About its pivot the cube still spans z -5 to
        // -4 and y 3 to 6, which is y -1 to 2 in model space.
        root.m_171599_("horn_1",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 4)
                        .m_171488_(-1.0F, 3.0F, -5.0F, 1.0F, 3.0F, 1.0F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(-2.0F, -4.0F, 0.0F, (float) Math.toRadians(0), (float) Math.toRadians(0), (float) Math.toRadians(0)));

        // horn_2 pairs with horn_3: both pivot one unit higher at y -3, z -2 and tilt +27.5
        // degrees (about 0.480 radians), the opposite direction to the -25 of the pair at z 2.
        root.m_171599_("horn_2",
                CubeListBuilder.m_171558_()
                        .m_171514_(4, 0)
                        .m_171488_(-1.0F, 3.0F, -5.0F, 1.0F, 3.0F, 1.0F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(-2.0F, -3.0F, -2.0F, (float) Math.toRadians(27.5F), (float) Math.toRadians(0), (float) Math.toRadians(0)));

        // Starting this cube at x 0 instead of -1 puts it at x 2 to 3 about its pivot, mirroring
        // horn_2's x -3 to -2 about x 0.
        root.m_171599_("horn_3",
                CubeListBuilder.m_171558_()
                        .m_171514_(4, 4)
                        .m_171488_(0.0F, 3.0F, -5.0F, 1.0F, 3.0F, 1.0F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(2.0F, -3.0F, -2.0F, (float) Math.toRadians(27.5F), (float) Math.toRadians(0), (float) Math.toRadians(0)));

        root.m_171599_("horn_4",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 8)
                        .m_171488_(0.0F, 3.0F, -5.0F, 1.0F, 3.0F, 1.0F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(2.0F, -4.0F, 2.0F, (float) Math.toRadians(-25), (float) Math.toRadians(0), (float) Math.toRadians(0)));

        root.m_171599_("horn_5",
                CubeListBuilder.m_171558_()
                        .m_171514_(8, 0)
                        .m_171488_(0.0F, 3.0F, -5.0F, 1.0F, 3.0F, 1.0F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(2.0F, -4.0F, 0.0F, (float) Math.toRadians(0), (float) Math.toRadians(0), (float) Math.toRadians(0)));

        // Each 1x3x1 cube takes a 4 by 4 texture block (width 2 times (1+1), height 1+3). The six
        // offsets (0,0), (0,4), (4,0), (4,4), (0,8) and (8,0) therefore never overlap on the 16 by
        // 16 sheet.
        return LayerDefinition.m_171565_(mesh, 16, 16);
    }
}

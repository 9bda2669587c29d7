/*
 * Defines a one-part head for DormammuBossEntity on a 128 by 64 texture and turns it with the
 * entity's look angles. createLayer packs all fourteen cubes into a single part named "head". As a
 * result, m_6973_ rotates every cube together as one piece, and m_7695_ draws them in one call.
 */
package com.quavilio.galactus.client.model;

import com.quavilio.galactus.entity.DormammuBossEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.resources.ResourceLocation;

public class DormammuHeadModel extends EntityModel<DormammuBossEntity> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            new ResourceLocation("galaxy", "dormammu_head"), "main"
    );

    private final ModelPart head;

    public DormammuHeadModel(ModelPart root) {
        this.head = root.m_171324_("head");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        // Cubes that repeat a texture offset, such as (80,0), (80,12), (112,32) and (112,0), read
        // the same region of the sheet. The two (80,0) cubes cover x -13 to -2 and 2 to 13, mirror
        // images about x 0.
        CubeListBuilder face = CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-13, -13, -3, 26, 24, 6)
                .m_171514_(0, 34).m_171481_(-11, 11, -2, 22, 5, 5)
                .m_171514_(54, 34).m_171481_(-7, 16, -1.5F, 14, 4, 4)
                .m_171514_(80, 0).m_171481_(-13, -7, -5, 11, 3, 3)
                .m_171514_(80, 0).m_171481_(2, -7, -5, 11, 3, 3)
                .m_171514_(96, 0).m_171481_(-2, -6, -6, 4, 14, 4)
                .m_171514_(80, 12).m_171481_(-13, -3, -4.5F, 9, 9, 3)
                .m_171514_(80, 12).m_171481_(4, -3, -4.5F, 9, 9, 3)
                .m_171514_(112, 32).m_171481_(-9, -2.5F, -7, 6, 2, 1)
                .m_171514_(112, 32).m_171481_(3, -2.5F, -7, 6, 2, 1)
                .m_171514_(112, 0).m_171481_(-12, -18, -1, 4, 6, 4)
                .m_171514_(112, 0).m_171481_(-5, -21, -1, 4, 9, 4)
                .m_171514_(112, 0).m_171481_(2, -20, -1, 4, 8, 4)
                .m_171514_(112, 0).m_171481_(9, -17, -1, 4, 5, 4);
        // With the pivot at y -14, the highest cube top (local y -21) ends up at y -35 and the
        // lowest cube bottom (16 + 4 = 20) at y 6.
        mesh.m_171576_().m_171599_("head", face, PartPose.m_171419_(0, -14, 0));
        return LayerDefinition.m_171565_(mesh, 128, 64);
    }

    @Override
    public void m_6973_(DormammuBossEntity entity, float limbSwing, float limbAmount, float age, float yaw, float pitch) {
        // 0.017453292 is PI/180, which turns the yaw and pitch degrees into the radians the parts
        // store.
        head.f_104204_ = yaw * 0.017453292F;
        head.f_104203_ = pitch * 0.017453292F;
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer vertices, int light, int overlay, float r, float g, float b, float alpha) {
        head.m_104306_(pose, vertices, light, overlay, r, g, b, alpha);
    }
}

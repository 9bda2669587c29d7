package com.quavilio.galactus.client.model;

import com.quavilio.galactus.entity.SurturBossEntity;

import net.minecraft.client.model.PlayerModel;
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
 * Extends the player model, so it keeps all standard player parts and animation and adds
 * decorative child boxes to them.
 */
public class SurturModel extends PlayerModel<SurturBossEntity> {
    /**
     * Uses the same "galaxy" namespace as the horns layer and must not collide with its
     * "surtur_horns" path.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(new ResourceLocation("galaxy", "surtur"), "main");

    public SurturModel(ModelPart root) {
        // The false flag matches the one passed when building the mesh, so the constructor and the
        // layer agree on the arm parts.
        super(root, false);
    }

    public static LayerDefinition createBodyLayer() {
        // Starts from the stock player mesh with no inflation, then looks up its existing
        // left_arm, right_arm and body parts and attaches extra cubes under them.
        MeshDefinition mesh = PlayerModel.m_170825_(CubeDeformation.f_171458_, false);
        PartDefinition leftArm = mesh.m_171576_().m_171597_("left_arm");
        // As a child of the arm, the shoulder swings with the arm animation. The 6×4×6 box spans x
        // from -4.5 to 1.5 and is inflated by 0.25.
        leftArm.m_171599_("left_magma_shoulder",
                CubeListBuilder.m_171558_().m_171514_(32, 0).m_171488_(-4.5F, -3.0F, -3.0F, 6.0F, 4.0F, 6.0F, new CubeDeformation(0.25F)),
                PartPose.f_171404_);
        PartDefinition rightArm = mesh.m_171576_().m_171597_("right_arm");
        // Mirror of the left shoulder: x spans -1.5 to 4.5, and the texture starts at v = 10
        // instead of 0.
        rightArm.m_171599_("right_magma_shoulder",
                CubeListBuilder.m_171558_().m_171514_(32, 10).m_171488_(-1.5F, -3.0F, -3.0F, 6.0F, 4.0F, 6.0F, new CubeDeformation(0.25F)),
                PartPose.f_171404_);
        PartDefinition body = mesh.m_171576_().m_171597_("body");
        // The pectorals sit at z = -2.7, just in front of the torso, and tilt 0.08 in opposite
        // directions.
        body.m_171599_("left_obsidian_pectoral",
                CubeListBuilder.m_171558_().m_171514_(16, 32).m_171488_(0.1F, 0.2F, -2.7F, 4.4F, 4.0F, 1.2F, new CubeDeformation(0.15F)),
                PartPose.m_171423_(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, -0.08F));
        body.m_171599_("right_obsidian_pectoral",
                CubeListBuilder.m_171558_().m_171514_(16, 38).m_171488_(-4.5F, 0.2F, -2.7F, 4.4F, 4.0F, 1.2F, new CubeDeformation(0.15F)),
                PartPose.m_171423_(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.08F));
        // A 3-wide plate centred on x = 0, starting at y = 3.6, below the pectorals.
        body.m_171599_("magma_core_plate",
                CubeListBuilder.m_171558_().m_171514_(32, 22).m_171488_(-1.5F, 3.6F, -2.85F, 3.0F, 5.2F, 1.0F, new CubeDeformation(0.10F)),
                PartPose.f_171404_);
        // Uses a 64×64 texture. All added cubes take UVs at u ≥ 16, v ≥ 0 regions chosen not to
        // overlap each other.
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }
}

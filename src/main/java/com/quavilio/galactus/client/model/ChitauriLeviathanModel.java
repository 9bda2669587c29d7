/*
 * Defines a segmented creature model for ChitauriLeviathanEntity: createBodyLayer builds the mesh,
 * and the constructor looks up the baked parts by the same names. The parts form a chain along the
 * z axis from head to tail, with the jaw nested under the head and one fin on each side. The
 * animation method sets rotations only from age and the head angles, so the body ripples
 * continuously and limb swing values are ignored.
 */
package com.quavilio.galactus.client.model;

import com.quavilio.galactus.entity.ChitauriLeviathanEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class ChitauriLeviathanModel extends HierarchicalModel<ChitauriLeviathanEntity> {

    /**
     * The part names looked up in the constructor must match those built by createBodyLayer.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(new ResourceLocation("galaxy", "chitauri_leviathan"), "main");

    private final ModelPart root;
    private final ModelPart head;
    private final ModelPart jaw;
    private final ModelPart body1;
    private final ModelPart body2;
    private final ModelPart body3;
    private final ModelPart tail;
    private final ModelPart leftFin;
    private final ModelPart rightFin;

    /**
     * Each name must match createBodyLayer exactly; jaw is looked up through head because it was
     * added as head's child, so it moves with the head.
     */
    public ChitauriLeviathanModel(ModelPart root) {
        this.root = root;
        this.head = root.m_171324_("head");
        this.jaw = this.head.m_171324_("jaw");
        this.body1 = root.m_171324_("body1");
        this.body2 = root.m_171324_("body2");
        this.body3 = root.m_171324_("body3");
        this.tail = root.m_171324_("tail");
        this.leftFin = root.m_171324_("left_fin");
        this.rightFin = root.m_171324_("right_fin");
    }

    /**
     * Pivots run from the head at z = -22 through body1 (-4), body2 (17) and body3 (36) to the
     * tail (51), with the fins at x = ±9. Boxes are relative to each pivot, e.g. body1's main box
     * spans absolute z -16 to 8.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        PartDefinition head = root.m_171599_("head", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171488_(-8.0F, -7.0F, -16.0F, 16.0F, 12.0F, 16.0F, new CubeDeformation(0.25F))
                .m_171514_(64, 0).m_171488_(-5.0F, -3.0F, -22.0F, 10.0F, 7.0F, 8.0F, new CubeDeformation(0.1F))
                .m_171514_(0, 80).m_171488_(-9.0F, -9.0F, -10.0F, 18.0F, 3.0F, 12.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(0.0F, 0.0F, -22.0F));
        // The zero pose puts the jaw at the head's pivot, so its box coordinates share the head's
        // origin.
        head.m_171599_("jaw", CubeListBuilder.m_171558_()
                .m_171514_(64, 16).m_171488_(-6.0F, 3.5F, -19.0F, 12.0F, 3.0F, 13.0F, new CubeDeformation(0.0F)),
                PartPose.f_171404_);

        root.m_171599_("body1", CubeListBuilder.m_171558_()
                .m_171514_(0, 28).m_171488_(-10.0F, -8.0F, -12.0F, 20.0F, 16.0F, 24.0F, new CubeDeformation(0.35F))
                .m_171514_(88, 32).m_171488_(-12.0F, -10.0F, -8.0F, 24.0F, 4.0F, 18.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(0.0F, 0.0F, -4.0F));
        root.m_171599_("body2", CubeListBuilder.m_171558_()
                .m_171514_(0, 96).m_171488_(-8.0F, -6.5F, -10.0F, 16.0F, 13.0F, 22.0F, new CubeDeformation(0.25F))
                .m_171514_(92, 58).m_171488_(-9.0F, -8.5F, -5.0F, 18.0F, 3.0F, 14.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(0.0F, 0.0F, 17.0F));
        root.m_171599_("body3", CubeListBuilder.m_171558_()
                .m_171514_(76, 96).m_171488_(-6.0F, -5.0F, -8.0F, 12.0F, 10.0F, 18.0F, new CubeDeformation(0.15F))
                .m_171514_(110, 80).m_171488_(-6.5F, -7.0F, -4.0F, 13.0F, 2.0F, 10.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(0.0F, 0.0F, 36.0F));
        root.m_171599_("tail", CubeListBuilder.m_171558_()
                .m_171514_(0, 132).m_171488_(-3.5F, -3.0F, -4.0F, 7.0F, 6.0F, 24.0F, new CubeDeformation(0.0F))
                .m_171514_(64, 132).m_171488_(-1.5F, -1.5F, 18.0F, 3.0F, 3.0F, 15.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(0.0F, 0.0F, 51.0F));

        // left_fin extends outward from its pivot over x 0 to 22, and a thinner trailing box
        // reaches to x 26.
        root.m_171599_("left_fin", CubeListBuilder.m_171558_()
                .m_171514_(116, 0).m_171488_(0.0F, -1.0F, -8.0F, 22.0F, 2.0F, 16.0F, new CubeDeformation(0.0F))
                .m_171514_(120, 20).m_171488_(8.0F, -0.5F, 5.0F, 18.0F, 1.0F, 8.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(9.0F, 2.0F, 0.0F));
        // This fin mirrors left_fin: it uses the same texture offsets, its x ranges are negated
        // (0..22 becomes -22..0) and its pivot is at x = -9.
        root.m_171599_("right_fin", CubeListBuilder.m_171558_()
                .m_171514_(116, 0).m_171480_().m_171488_(-22.0F, -1.0F, -8.0F, 22.0F, 2.0F, 16.0F, new CubeDeformation(0.0F))
                .m_171514_(120, 20).m_171480_().m_171488_(-26.0F, -0.5F, 5.0F, 18.0F, 1.0F, 8.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(-9.0F, 2.0F, 0.0F));
        // The UV offsets above index into this 192 by 192 texture.
        return LayerDefinition.m_171565_(mesh, 192, 192);
    }

    @Override
    public ModelPart m_142109_() {
        return this.root;
    }

    @Override
    public void m_6973_(ChitauriLeviathanEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        // One shared wave (±0.10, period 2π/0.08 ≈ 78.5 ticks) drives every segment, with signs
        // alternating and scale rising toward the tail: body1 ±0.045, body2 ∓0.07, body3 ±0.10,
        // tail ∓0.135.
        float wave = Mth.m_14031_(ageInTicks * 0.08F) * 0.10F;
        // 0.017453292 is π/180, which turns degrees into radians; e.g. a 40° yaw gives 40 ·
        // 0.01745 · 0.25 ≈ 0.175 rad.
        this.head.f_104204_ = netHeadYaw * 0.017453292F * 0.25F;
        this.head.f_104203_ = headPitch * 0.017453292F * 0.18F;
        // The jaw value stays between 0.05 and 0.15 and runs on its own faster cycle (0.15 per
        // tick).
        this.jaw.f_104203_ = 0.10F + Mth.m_14031_(ageInTicks * 0.15F) * 0.05F;
        this.body1.f_104204_ = wave * 0.45F;
        this.body2.f_104204_ = -wave * 0.70F;
        this.body3.f_104204_ = wave;
        this.tail.f_104204_ = -wave * 1.35F;
        // Both fins use the same sine with opposite signs, so their values stay mirrored; at the
        // peak left is -0.12 and right 0.12, at the trough -0.24 and 0.24.
        this.leftFin.f_104205_ = -0.18F + Mth.m_14031_(ageInTicks * 0.10F) * 0.06F;
        this.rightFin.f_104205_ = 0.18F - Mth.m_14031_(ageInTicks * 0.10F) * 0.06F;
    }
}

/*
 * Builds and draws a visor made of a five-bar frame and a separate lens panel on a 16 by 16
 * texture. createBodyLayer defines the part tree. The constructor then pulls the "frame" and
 * "lens" children out of the baked root by name, so those strings must match the names used in
 * createBodyLayer. Callers can draw each part alone through renderFrame and renderLens, for
 * example with a different tint or buffer per part, or draw both through m_7695_.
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

public class CyclopsVisorModel extends Model {
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(new ResourceLocation("galaxy", "cyclops_visor"), "main");

    private final ModelPart frame;
    private final ModelPart lens;

    public CyclopsVisorModel(ModelPart root) {
        super(RenderType::m_110458_);
        this.frame = root.m_171324_("frame");
        this.lens = root.m_171324_("lens");
    }

    /**
     * Draws only the frame group and its five bars with the caller's light, overlay and RGBA tint;
     * the lens is not included because it hangs off the root, not off the frame.
     */
    public void renderFrame(PoseStack poseStack, VertexConsumer buffer,
                            int packedLight, int packedOverlay,
                            float red, float green, float blue, float alpha) {
        this.frame.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
    }

    /**
     * Draws only the lens cube, so a caller can give it its own alpha or buffer apart from the
     * frame.
     */
    public void renderLens(PoseStack poseStack, VertexConsumer buffer,
                           int packedLight, int packedOverlay,
                           float red, float green, float blue, float alpha) {
        this.lens.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer,
                        int packedLight, int packedOverlay,
                        float red, float green, float blue, float alpha) {
        // The frame is drawn first and the lens second, both into the same buffer with identical
        // light and tint.
        renderFrame(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
        renderLens(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // The frame part holds no cubes of its own and sits at the zero pose; it only groups the
        // five bars so that one call draws them all.
        PartDefinition frame = root.m_171599_("frame",
                CubeListBuilder.m_171558_(),
                PartPose.f_171404_);
        // Top bar: x from -4.35 to 4.35 (start -4.35 plus width 8.70) and y from -5.25 to -4.73.
        // The bottom bar below uses the same x span at y -3.45 to -2.89.
        frame.m_171599_("top",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0)
                        .m_171488_(-4.35F, -5.25F, -4.76F, 8.70F, 0.52F, 0.78F, new CubeDeformation(0.0F)),
                PartPose.f_171404_);
        frame.m_171599_("bottom",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 3)
                        .m_171488_(-4.35F, -3.45F, -4.76F, 8.70F, 0.56F, 0.78F, new CubeDeformation(0.0F)),
                PartPose.f_171404_);
        // The side bars fill the gap between the top and bottom bars, at y -4.95 to -3.25. The
        // left bar covers x -4.35 to -3.70 and the right bar covers 3.70 to 4.35, mirror images
        // about x 0.
        frame.m_171599_("left",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 6)
                        .m_171488_(-4.35F, -4.95F, -4.80F, 0.65F, 1.70F, 0.84F, new CubeDeformation(0.0F)),
                PartPose.f_171404_);
        frame.m_171599_("right",
                CubeListBuilder.m_171558_()
                        .m_171514_(4, 6)
                        .m_171488_(3.70F, -4.95F, -4.80F, 0.65F, 1.70F, 0.84F, new CubeDeformation(0.0F)),
                PartPose.f_171404_);
        // The bridge is centred on x 0 (-0.36 to 0.36) and starts at z -4.84, a little in front of
        // the other bars.
        frame.m_171599_("bridge",
                CubeListBuilder.m_171558_()
                        .m_171514_(8, 6)
                        .m_171488_(-0.36F, -4.90F, -4.84F, 0.72F, 1.45F, 0.88F, new CubeDeformation(0.0F)),
                PartPose.f_171404_);

        // The lens spans x -3.7 to 3.7, exactly between the inner edges of the side bars. Its
        // front at z -4.92 lies ahead of every frame bar, so the lens is not hidden behind them.
        root.m_171599_("lens",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 10)
                        .m_171488_(-3.7F, -4.9F, -4.92F, 7.40F, 1.42F, 0.42F, new CubeDeformation(0.0F)),
                PartPose.f_171404_);

        // Every texture offset above, up to (0,10), has to fit inside this 16 by 16 sheet.
        return LayerDefinition.m_171565_(mesh, 16, 16);
    }
}

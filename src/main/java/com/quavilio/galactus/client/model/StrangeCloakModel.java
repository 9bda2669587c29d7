/*
 * Builds and animates a layered cloak model: a back collar, two side collars, two clasps and a
 * four-segment cape. createBodyLayer bakes the part tree on a 64x64 texture, and the constructor
 * looks the parts up from that tree by the same names. setupAnim turns the player's interpolated
 * body yaw, the gap between the two interpolated position triples, limb motion and the velocity
 * from m_20184_() into one bend angle and one sway angle. It then writes per-part angles, which
 * m_7695_ draws by rendering the root.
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
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class StrangeCloakModel extends Model {
    /**
     * Registration key for the layer built by createBodyLayer, under the "galaxy" namespace.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(new ResourceLocation("galaxy", "strange_cloak"), "main");

    private final ModelPart root;
    private final ModelPart collarBack;
    private final ModelPart collarLeft;
    private final ModelPart collarRight;
    private final ModelPart claspLeft;
    private final ModelPart claspRight;
    private final ModelPart cape1;
    private final ModelPart cape2;
    private final ModelPart cape3;
    private final ModelPart cape4;

    public StrangeCloakModel(ModelPart root) {
        super(RenderType::m_110458_);
        this.root = root;
        this.collarBack = root.m_171324_("collar_back");
        this.collarLeft = root.m_171324_("collar_left");
        this.collarRight = root.m_171324_("collar_right");
        this.claspLeft = root.m_171324_("clasp_left");
        this.claspRight = root.m_171324_("clasp_right");
        this.cape1 = root.m_171324_("cape_1");
        // The cape segments are looked up through their parents, not from root, because
        // createBodyLayer adds cape_2 under cape_1, cape_3 under cape_2 and cape_4 under cape_3; a
        // lookup of "cape_2" from root would not follow that nesting.
        this.cape2 = this.cape1.m_171324_("cape_2");
        this.cape3 = this.cape2.m_171324_("cape_3");
        this.cape4 = this.cape3.m_171324_("cape_4");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshDefinition = new MeshDefinition();
        PartDefinition root = meshDefinition.m_171576_();

        // The angles baked here are only a rest pose: setupAnim overwrites the collar and clasp
        // angles on every call.
        root.m_171599_(
                "collar_back",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-4.5F, -2.4F, 0.0F, 9.0F, 3.0F, 1.0F, CubeDeformation.f_171458_),
                PartPose.m_171423_(0.0F, -0.3F, 2.15F, (float) Math.toRadians(-10.0), 0.0F, 0.0F)
        );

        root.m_171599_(
                "collar_left",
                CubeListBuilder.m_171558_().m_171514_(0, 5).m_171488_(0.0F, -3.5F, -0.2F, 2.0F, 4.0F, 1.0F, CubeDeformation.f_171458_),
                PartPose.m_171423_(3.6F, 0.2F, 1.6F, (float) Math.toRadians(-10.0), (float) Math.toRadians(-10.0), (float) Math.toRadians(12.0))
        );

        root.m_171599_(
                "collar_right",
                CubeListBuilder.m_171558_().m_171514_(8, 5).m_171488_(-2.0F, -3.5F, -0.2F, 2.0F, 4.0F, 1.0F, CubeDeformation.f_171458_),
                PartPose.m_171423_(-3.6F, 0.2F, 1.6F, (float) Math.toRadians(-10.0), (float) Math.toRadians(10.0), (float) Math.toRadians(-12.0))
        );

        // The clasps sit at z -2.1, ahead of the collars at 1.6 to 2.15, with mirrored x offsets
        // of 2.2 and -2.2.
        root.m_171599_(
                "clasp_left",
                CubeListBuilder.m_171558_().m_171514_(18, 0).m_171488_(-1.0F, -1.0F, -0.5F, 2.0F, 2.0F, 1.0F, CubeDeformation.f_171458_),
                PartPose.m_171419_(2.2F, 1.4F, -2.1F)
        );

        root.m_171599_(
                "clasp_right",
                CubeListBuilder.m_171558_().m_171514_(18, 3).m_171488_(-1.0F, -1.0F, -0.5F, 2.0F, 2.0F, 1.0F, CubeDeformation.f_171458_),
                PartPose.m_171419_(-2.2F, 1.4F, -2.1F)
        );

        // Each lower segment is pivoted 3.9 below its parent's pivot, and the parent cube is 4
        // tall, so segments overlap by 0.1 and hang end to end. Widths taper 10, 8.4, 8.4, 7.2,
        // and the texture rows 13, 19, 25 and 31 step by 6.
        PartDefinition cape1 = root.m_171599_(
                "cape_1",
                CubeListBuilder.m_171558_().m_171514_(0, 13).m_171488_(-5.0F, 0.0F, -0.45F, 10.0F, 4.0F, 1.0F, CubeDeformation.f_171458_),
                PartPose.m_171419_(0.0F, 0.8F, 2.2F)
        );

        PartDefinition cape2 = cape1.m_171599_(
                "cape_2",
                CubeListBuilder.m_171558_().m_171514_(0, 19).m_171488_(-4.2F, 0.0F, -0.45F, 8.4F, 4.0F, 1.0F, CubeDeformation.f_171458_),
                PartPose.m_171419_(0.0F, 3.9F, 0.08F)
        );

        PartDefinition cape3 = cape2.m_171599_(
                "cape_3",
                CubeListBuilder.m_171558_().m_171514_(0, 25).m_171488_(-4.2F, 0.0F, -0.45F, 8.4F, 4.0F, 1.0F, CubeDeformation.f_171458_),
                PartPose.m_171419_(0.0F, 3.9F, 0.08F)
        );

        cape3.m_171599_(
                "cape_4",
                CubeListBuilder.m_171558_().m_171514_(0, 31).m_171488_(-3.6F, 0.0F, -0.45F, 7.2F, 5.0F, 1.0F, CubeDeformation.f_171458_),
                PartPose.m_171419_(0.0F, 3.9F, 0.08F)
        );

        return LayerDefinition.m_171565_(meshDefinition, 64, 64);
    }

    /**
     * Must run before rendering so that the angles it writes are the ones drawn; nothing here
     * resets them between frames.
     */
    public void setupAnim(AbstractClientPlayer player, float partialTick, float limbSwing, float limbSwingAmount, float ageInTicks) {
        float bodyYaw = Mth.m_14189_(partialTick, player.f_20884_, player.f_20883_);
        // Each delta is one interpolated position triple minus another at the same partialTick, so
        // the cloak reacts to how far the first triple trails the second.
        double cloakDx = Mth.m_14139_(partialTick, player.f_36102_, player.f_36105_) - Mth.m_14139_(partialTick, player.f_19854_, player.m_20185_());
        double cloakDy = Mth.m_14139_(partialTick, player.f_36103_, player.f_36106_) - Mth.m_14139_(partialTick, player.f_19855_, player.m_20186_());
        double cloakDz = Mth.m_14139_(partialTick, player.f_36104_, player.f_36075_) - Mth.m_14139_(partialTick, player.f_19856_, player.m_20189_());

        float sin = Mth.m_14031_(bodyYaw * ((float) Math.PI / 180F));
        float cos = -Mth.m_14089_(bodyYaw * ((float) Math.PI / 180F));
        float vertical = (float) cloakDy * 10.0F;
        vertical = Mth.m_14036_(vertical, -6.0F, 18.0F);
        // Projects the delta onto the body's facing. With bodyYaw 0, sin is 0 and cos is -1, so
        // forward = -cloakDz*100; a cloakDz of -0.3 gives 30, which adds 4.2 to baseBend.
        float forward = (float) (cloakDx * sin + cloakDz * cos) * 100.0F;
        forward = Mth.m_14036_(forward, 0.0F, 110.0F);
        float side = (float) (cloakDx * cos - cloakDz * sin) * 100.0F;
        side = Mth.m_14036_(side, -14.0F, 14.0F);

        float speedBoost = Mth.m_14036_(limbSwingAmount * 18.0F, 0.0F, 18.0F);
        // Negated and scaled, so a downward value of f_82480_ raises the bend. The bounds -3 and
        // 12 cap its effect.
        float fallBoost = Mth.m_14036_((float) (-player.m_20184_().f_82480_ * 42.0), -3.0F, 12.0F);
        float flutter = Mth.m_14031_(ageInTicks * 0.12F) * (0.75F + limbSwingAmount * 0.9F);

        // With every input at zero the bend is 6; when m_6047_() holds, 12 more is added before
        // the 3 to 42 bounds are applied.
        float baseBend = 6.0F + forward * 0.14F + vertical + speedBoost * 0.34F + fallBoost;
        if (player.m_6047_()) {
            baseBend += 12.0F;
        }
        baseBend = Mth.m_14036_(baseBend, 3.0F, 42.0F);
        // The idle term's amplitude is limbSwingAmount*3.5 held within 0 to 1.8, so it reaches its
        // cap once limbSwingAmount hits about 0.51.
        float sideSway = side * 0.38F + Mth.m_14031_(ageInTicks * 0.08F) * Mth.m_14036_(limbSwingAmount * 3.5F, 0.0F, 1.8F);

        this.collarBack.f_104203_ = deg(-10.0F + baseBend * 0.05F);
        this.collarBack.f_104204_ = deg(sideSway * 0.08F);

        this.collarLeft.f_104203_ = deg(-10.0F + baseBend * 0.04F);
        this.collarLeft.f_104204_ = deg(-10.0F);
        this.collarLeft.f_104205_ = deg(14.0F - sideSway * 0.09F);

        this.collarRight.f_104203_ = deg(-10.0F + baseBend * 0.04F);
        this.collarRight.f_104204_ = deg(10.0F);
        this.collarRight.f_104205_ = deg(-14.0F - sideSway * 0.09F);

        this.claspLeft.f_104203_ = deg(6.0F);
        this.claspLeft.f_104204_ = deg(-8.0F);
        this.claspRight.f_104203_ = deg(6.0F);
        this.claspRight.f_104204_ = deg(8.0F);

        // The factors grow down the cape. Since each segment is nested in the one above, angles
        // add along the chain: at baseBend 6 with no flutter, the segments get 1.56, 2.52, 3.48
        // and 4.56 degrees, and the tip ends 12.12 degrees from the collar line.
        applyCapeSegment(this.cape1, baseBend * 0.26F + flutter * 0.1F, sideSway * 0.18F);
        applyCapeSegment(this.cape2, baseBend * 0.42F + flutter * 0.18F, sideSway * 0.25F);
        applyCapeSegment(this.cape3, baseBend * 0.58F + flutter * 0.24F, sideSway * 0.32F);
        applyCapeSegment(this.cape4, baseBend * 0.76F + flutter * 0.34F, sideSway * 0.4F);
    }

    /**
     * Writes only two of the part's rotation fields; the third keeps whatever value it already
     * had.
     */
    private static void applyCapeSegment(ModelPart part, float xDeg, float zDeg) {
        part.f_104203_ = deg(xDeg);
        part.f_104205_ = deg(zDeg);
    }

    /**
     * Converts degrees to radians, so 180 becomes pi.
     */
    private static float deg(float degrees) {
        return degrees * ((float) Math.PI / 180F);
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // Rendering the root also draws every part created under it in createBodyLayer.
        this.root.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}

/*
 * Draws the thrown or dropped hammer entity in one of two forms: a Stormbreaker model drawn
 * through StormbreakerItemRenderer, or the hammer model drawn through a MjolnirItemRenderer with a
 * plain or enchanted texture. The render override builds one transform from the entity's state.
 * When isDropMode and isGroundedHammer both hold it uses a fixed resting orientation. Otherwise it
 * orients by the entity's motion, and Stormbreaker also spins. Enchanted hammers get a second pass
 * with a glow texture, and m_5478_ reports the same base texture the render pass uses.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.entity.MjolnirEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class MjolnirEntityRenderer extends EntityRenderer<MjolnirEntity>
{
    /**
     * These three paths repeat those in MjolnirItemRenderer, so the thrown and held views match
     * only while both copies agree.
     */
    private static final ResourceLocation TEXTURE = new ResourceLocation("galaxy", "textures/item/mjolnir.png");
    private static final ResourceLocation ENCHANTED_TEXTURE = new ResourceLocation("galaxy", "textures/item/mjolnir_enchanted.png");
    private static final ResourceLocation GLOW_TEXTURE = new ResourceLocation("galaxy", "textures/item/mjolnir_enchanted_glow.png");
    /**
     * Light value passed to the glow pass in place of the incoming light argument.
     */
    private static final int FULL_BRIGHT = 15_728_880;

    /**
     * One instance is reused for every hammer drawn here; only its renderCurrentModel is called,
     * with the texture picked per entity.
     */
    private final MjolnirItemRenderer model = new MjolnirItemRenderer();
    private final StormbreakerItemRenderer stormbreakerModel = new StormbreakerItemRenderer();

    public MjolnirEntityRenderer(EntityRendererProvider.Context context)
    {
        super(context);
        this.f_114477_ = 0.15F;
    }

    @Override
    public void m_7392_(MjolnirEntity entity, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light)
    {
        // Opened once here; each of the two exits below calls m_85849_ exactly once to match it,
        // and the glow pass nests its own pair inside.
        pose.m_85836_();
        pose.m_85837_(0.0D, 0.10D, 0.0D);
        // Resting pose: Stormbreaker gets three rotations and a -0.2 shift here, then one more
        // 90-degree rotation further down; the hammer is instead turned 180 degrees and shifted by
        // -0.48.
        if(entity.isDropMode() && entity.isGroundedHammer())
        {
            if(entity.isStormbreaker())
            {
                pose.m_252781_(Axis.f_252529_.m_252977_(90.0F));
                pose.m_252781_(Axis.f_252403_.m_252977_(0.0F));
                pose.m_252781_(Axis.f_252436_.m_252977_(90.0F));
                pose.m_85837_(0.0D, -0.2D, 0.0D);
            }
            else
            {
            pose.m_252781_(Axis.f_252403_.m_252977_(180.0F));
            pose.m_85837_(0.0D, -0.48D, 0.0D);
            }
        }
        else if(!entity.isStormbreaker())
        {
            // Point the hammer along its flight direction
            Vec3 motion = entity.m_20184_();
            // Motion whose m_82556_ is at or below 1.0E-5 leaves the pose unrotated, so m_82541_
            // is only applied to non-negligible motion.
            if(motion.m_82556_() > 1.0E-5D)
            {
                Vec3 direction = motion.m_82541_();
                // Length of the horizontal part of the unit direction; e.g. direction (0.6, 0,
                // 0.8) gives sqrt(0.36 + 0.64) = 1.0, and pitch then depends on that against the
                // vertical component 0.
                double horizontal = Math.sqrt(direction.f_82479_ * direction.f_82479_ + direction.f_82481_ * direction.f_82481_);
                float pitch = (float)Math.toDegrees(-Mth.m_14136_(horizontal, direction.f_82480_));
                float yaw = (float)Math.toDegrees(Mth.m_14136_(-direction.f_82481_, direction.f_82479_));
                pose.m_252781_(Axis.f_252436_.m_252977_(yaw));
                pose.m_252781_(Axis.f_252403_.m_252977_(pitch));
            }
        }
        if(entity.isStormbreaker())
        {
            if(entity.isDropMode() && entity.isGroundedHammer())
            {
                pose.m_252781_(Axis.f_252436_.m_252977_(90.0F));
            }
            else
            {
                // In flight Stormbreaker takes only the yaw from its motion, not the pitch the
                // hammer uses.
                Vec3 motion = entity.m_20184_();
                if(motion.m_82556_() > 1.0E-5D)
                {
                    Vec3 direction = motion.m_82541_();
                    float yaw = (float)Math.toDegrees(Mth.m_14136_(-direction.f_82481_, direction.f_82479_));
                    pose.m_252781_(Axis.f_252436_.m_252977_(yaw));
                }
                // Spin grows 31 degrees per unit of f_19797_, with partialTick filling in between;
                // f_19797_ = 10 and partialTick 0.5 give 10.5 * 31 = 325.5 degrees.
                pose.m_252781_(Axis.f_252403_.m_252977_((entity.f_19797_ + partialTick) * 31.0F));
            }
            // Stormbreaker is scaled to 0.88 against the hammer's 0.72 and returns early, so it
            // never reaches the hammer drawing below.
            pose.m_85841_(0.88F, 0.88F, 0.88F);
            stormbreakerModel.renderEntityModel(pose, buffers, light, OverlayTexture.f_118083_);
            pose.m_85849_();
            super.m_7392_(entity, entityYaw, partialTick, pose, buffers, light);
            return;
        }
        pose.m_85841_(0.72F, 0.72F, 0.72F);
        boolean enchanted = entity.isEnchantedHammer();
        model.renderCurrentModel(pose, buffers, light, OverlayTexture.f_118083_, enchanted ? ENCHANTED_TEXTURE : TEXTURE);
        if(enchanted)
        {
            pose.m_85836_();
            // Same model and transform drawn again with GLOW_TEXTURE and FULL_BRIGHT over the base
            // pass.
            model.renderCurrentModel(pose, buffers, FULL_BRIGHT, OverlayTexture.f_118083_, GLOW_TEXTURE);
            pose.m_85849_();
        }
        pose.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(MjolnirEntity entity)
    {
        // Matches the base texture chosen in the render pass; the glow texture is never returned.
        return entity.isEnchantedHammer() ? ENCHANTED_TEXTURE : TEXTURE;
    }
}

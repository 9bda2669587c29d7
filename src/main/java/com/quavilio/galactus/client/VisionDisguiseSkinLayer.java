/*
 * Render layer that draws a texture over the player model for players tagged
 * galaxy_vision_disguise, skipping any player with an active Mystique disguise. The texture comes
 * from a skin name, looked up first in the Mystique state, then in the Vision per-player state,
 * then in entity tags carrying a galaxy_mystique_skin_ or galaxy_vision_skin_ prefix. Only names
 * that reduce to skin_ followed by three digits map to a texture under textures/entity/disguises;
 * every other name falls back to a default texture. The static getters let other renderers reuse
 * the same lookup.
 */
package com.quavilio.galactus.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Locale;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public class VisionDisguiseSkinLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>
{
    private static final String SKIN_TAG_PREFIX = "galaxy_vision_skin_";

    private static final ResourceLocation FALLBACK_TEXTURE =
            new ResourceLocation("galaxy", "textures/entity/default_disguise.png");

    private static final ResourceLocation MYSTIQUE_FALLBACK_TEXTURE =
            new ResourceLocation("galaxy", "textures/entity/mystique.png");

    public VisionDisguiseSkinLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent)
    {
        super(parent);
    }

    @Override
    public void m_6494_(
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            AbstractClientPlayer player,
            float limbSwing,
            float limbSwingAmount,
            float partialTick,
            float ageInTicks,
            float netHeadYaw,
            float headPitch
    )
    {
        // An active Mystique disguise takes precedence, so this layer draws nothing for that
        // player.
        boolean mystique = MystiqueClientDisguiseState.isActive(player.m_20148_());

        if (mystique)
        {
            return;
        }

        if (!mystique && !player.m_19880_().contains("galaxy_vision_disguise"))
        {
            return;
        }

        ResourceLocation texture = getTextureForPlayer(player, mystique);
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110458_(texture));

        // White tint at full opacity, so the texture shows unchanged.
        this.m_117386_().m_7695_(
                poseStack,
                consumer,
                packedLight,
                OverlayTexture.f_118083_,
                1.0F,
                1.0F,
                1.0F,
                1.0F
        );
    }

    private static ResourceLocation getTextureForPlayer(AbstractClientPlayer player, boolean mystique)
    {
        String skinName = getSkinName(player, mystique);

        if (skinName == null || skinName.equalsIgnoreCase("Default"))
        {
            return mystique ? MYSTIQUE_FALLBACK_TEXTURE : FALLBACK_TEXTURE;
        }

        // Example: "Skin_007" becomes "skin_007", which matches and resolves to
        // textures/entity/disguises/skin_007.png; "skin_7" and "skin_0071" do not match and fall
        // back.
        String clean = skinName.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_\\-]", "_");

        // Only bundled skins named skin_NNN are resolved to a texture.
        if (!clean.matches("skin_\\d{3}"))
        {
            return mystique ? MYSTIQUE_FALLBACK_TEXTURE : FALLBACK_TEXTURE;
        }

        return new ResourceLocation(
                "galaxy",
                "textures/entity/disguises/" + clean + ".png"
        );
    }

    public static ResourceLocation getMystiqueDisguiseTexture(AbstractClientPlayer player)
    {
        return getTextureForPlayer(player, true);
    }

    public static ResourceLocation getVisionDisguiseTexture(AbstractClientPlayer player)
    {
        return getTextureForPlayer(player, false);
    }

    private static String getSkinName(AbstractClientPlayer player, boolean mystique)
    {
        // Client state, when present, wins over tags; a player with a Vision entry never reaches
        // the tag scan.
        if (mystique && MystiqueClientDisguiseState.isActive(player.m_20148_()))
        {
            return MystiqueClientDisguiseState.getSkin(player.m_20148_());
        }

        if (!mystique && VisionClientDisguiseState.hasSelectedSkin(player.m_20148_()))
        {
            return VisionClientDisguiseState.getSelectedSkin(player.m_20148_());
        }

        String fallback = "Default";

        // The first tag naming a non-Default skin is returned; a tag whose suffix is "Default" (in
        // any case) is only remembered as the fallback, so a real name in a later tag still wins.
        for (String tag : player.m_19880_())
        {
            String prefix = mystique ? "galaxy_mystique_skin_" : "galaxy_vision_skin_";

            if (tag.startsWith(prefix))
            {
                String raw = tag.substring(prefix.length());

                if (!raw.isBlank() && !"Default".equalsIgnoreCase(raw))
                {
                    return raw;
                }

                if (!raw.isBlank())
                {
                    fallback = raw;
                }
            }
        }

        return fallback;
    }

    /**
     * The body is empty: skin names are looked up afresh on each call, and nothing is stored to
     * clear.
     */
    public static void invalidateVisionSkinCache()
    {
    }
}

/*
 * Supplies a humanoid model for the suit. Its layer is the player mesh with every cube grown by
 * 0.3, drawn on a 64 by 64 texture.
 */
package com.quavilio.galactus.client.model;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * The humanoid parts, inflated so the suit sits over the player's own model.
 */
public class GalactusSuitModel<T extends LivingEntity> extends HumanoidModel<T> {
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(new ResourceLocation("galaxy", "galactus_suit"), "main");

    public GalactusSuitModel(ModelPart root) {
        // HumanoidModel reads its standard parts from the root, and the player mesh built in
        // createBodyLayer provides those parts.
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.m_171565_(PlayerModel.m_170825_(new CubeDeformation(0.3F), false), 64, 64);
    }
}

/*
 * Poses HeimdallEntity's player-shaped model during attacks. The base pose from PlayerModel is
 * computed first. While the entity reports attack ticks, the shape chosen by getAttackKind then
 * overwrites some rotation fields of f_102810_, f_102811_, f_102812_ and f_102808_. Finally the
 * three paired parts are given the final values.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.entity.HeimdallEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;

public final class HeimdallModel extends PlayerModel<HeimdallEntity> {

    public HeimdallModel(ModelPart root) {
        super(root, false);
    }

    @Override
    public void m_6973_(HeimdallEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Runs first so every field not set below keeps the base pose; with zero or negative ticks
        // the method returns here and nothing is overridden.
        super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        int ticks = entity.getAttackAnimationTicks();
        if (ticks <= 0) {
            return;
        }
        // p rises as ticks fall: 24 or more gives 0, 12 gives 0.5, 1 gives about 0.96; swing =
        // sin(p·π) peaks at 1 when p is 0.5 and is near 0 at both ends.
        float p = 1.0F - Math.min(1.0F, ticks / 24.0F);
        float swing = (float) Math.sin(p * Math.PI);
        // Each kind sets fields to a start value plus p or swing times a span; e.g. kind 2 at 12
        // ticks gives f_102811_.f_104203_ = -1.55 + 1.8 = 0.25, while an unlisted kind takes the
        // default, -1.90 at 24 ticks and -0.90 at 12.
        switch (entity.getAttackKind()) {
            case 2 -> {
                this.f_102811_.f_104203_ = -1.55F + swing * 1.8F;
                this.f_102811_.f_104204_ = -0.65F + p * 1.3F;
                this.f_102812_.f_104203_ = -1.25F + swing * 1.25F;
                this.f_102812_.f_104204_ = 0.35F;
                this.f_102810_.f_104204_ = -0.35F + p * 0.7F;
            }
            case 3 -> {
                this.f_102811_.f_104203_ = -2.7F + p * 2.35F;
                this.f_102811_.f_104205_ = -0.18F;
                this.f_102812_.f_104203_ = -1.45F;
            }
            case 4 -> {
                this.f_102811_.f_104203_ = -3.0F + p * 3.1F;
                this.f_102812_.f_104203_ = -2.65F + p * 2.4F;
                this.f_102810_.f_104203_ = 0.18F * swing;
            }
            case 7 -> {
                this.f_102811_.f_104203_ = -3.05F + p * 0.45F;
                this.f_102811_.f_104205_ = -0.22F;
                this.f_102812_.f_104203_ = -2.35F;
                this.f_102808_.f_104203_ = -0.28F;
            }
            case 5 -> {
                this.f_102811_.f_104203_ = -1.35F + swing * 2.15F;
                this.f_102811_.f_104204_ = -1.15F + p * 2.30F;
                this.f_102812_.f_104203_ = -0.85F - swing * 0.55F;
                this.f_102810_.f_104204_ = -0.75F + p * 1.50F;
            }
            case 6 -> {
                this.f_102810_.f_104203_ = 0.42F;
                this.f_102811_.f_104203_ = -1.55F;
                this.f_102811_.f_104204_ = -0.12F;
                this.f_102812_.f_104203_ = 0.55F;
            }
            case 8 -> {
                this.f_102811_.f_104203_ = -1.35F + p * 1.10F;
                this.f_102811_.f_104204_ = -0.80F + p * 0.80F;
                this.f_102812_.f_104203_ = -1.35F + p * 1.10F;
                this.f_102812_.f_104204_ = 0.80F - p * 0.80F;
            }
            default -> this.f_102811_.f_104203_ = -1.90F + p * 2.00F;
        }

        // Placed after the switch so f_103378_, f_103375_ and f_103374_ take the overridden
        // f_102810_, f_102811_ and f_102812_ rather than the base pose.
        this.f_103378_.m_104315_(this.f_102810_);
        this.f_103375_.m_104315_(this.f_102811_);
        this.f_103374_.m_104315_(this.f_102812_);
    }
}

/*
 * Reuses the player model for mobs: after the base pose is set, it overwrites rotations on three
 * parts with a swing scaled by a sine of f_102608_, then applies a small oscillating stance while
 * the mob has a target and amount is under 0.08.
 */
package com.quavilio.galactus.client.model;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;

public final class AnimatedBossPlayerModel<T extends Mob> extends PlayerModel<T> {

    public AnimatedBossPlayerModel(ModelPart root) {
        super(root, false);
    }

    @Override
    public void m_6973_(T entity, float swing, float amount, float age, float yaw, float pitch) {
        super.m_6973_(entity, swing, amount, age, yaw, pitch);

        // sin(v·π) is 0 at v = 0 and v = 1 and peaks at 1 when v = 0.5; a non-positive v skips the
        // swing.
        float attack = this.f_102608_ <= 0.0F ? 0.0F : Mth.m_14031_(this.f_102608_ * (float)Math.PI);
        if (attack > 0.0F) {
            this.f_102811_.f_104203_ = -1.7F * attack;
            this.f_102811_.f_104204_ = -0.22F * attack;
            this.f_102812_.f_104203_ = -0.55F * attack;
            this.f_102812_.f_104204_ = 0.16F * attack;
            this.f_102810_.f_104204_ = -0.18F * attack;
        }

        // Idle "ready" stance while the mob has a target and is not moving
        if (entity.m_5448_() != null && amount < 0.08F) {
            // This runs after the swing, so it replaces the swing values on f_102811_ and
            // f_102812_; ready stays within ±0.08.
            float ready = 0.08F * Mth.m_14031_(age * 0.18F);
            this.f_102811_.f_104203_ = -0.48F + ready;
            this.f_102812_.f_104203_ = -0.38F - ready;
        }
    }
}

/*
 * Runs after HumanoidModel.setupAnim and overwrites arm and body rotations for the mod's weapons
 * on any living entity. Players are first passed to the Doom sword and injection pose handlers.
 * The code then works out which model arm holds each weapon, reads the entity's string tags, and
 * looks up the animation kind and progress from WeaponAnimationClientState by m_20148_. A fixed
 * priority chain follows: timed gun, Stormbreaker and Mjolnir animations; the Stormbreaker draw;
 * tag-driven hammer poses; the grenade; the two-hand long-gun hold; and last, pistols. Each pose
 * branch ends with a return, so a later branch cannot overwrite it.
 */
package com.quavilio.galactus.mixin;

import com.quavilio.galactus.client.DeadpoolGrenadeClientState;
import com.quavilio.galactus.client.DoomSwordAnimationClientEvents;
import com.quavilio.galactus.client.ThirdPersonInjectionClientEvents;
import com.quavilio.galactus.client.WeaponAnimationClientState;
import com.quavilio.galactus.item.ModItems;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(HumanoidModel.class)
public abstract class DeadpoolDualWieldPoseMixin {
    /**
     * With require = 0, the mixin still applies without error if no setupAnim target matches; the
     * overrides then never run.
     */
    @Inject(method = "setupAnim", at = @At("TAIL"), require = 0)
    private void galaxy$deadpoolPistolPose(LivingEntity living, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, CallbackInfo callbackInfo) {
        // Every later step reads from the entity, so a null entity skips the whole override.
        if (living == null) {
            return;
        }
        // Inside the mixin, this is the HumanoidModel instance being posed. The cast goes through
        // Object because the mixin class itself is not a HumanoidModel at compile time.
        HumanoidModel<?> model = (HumanoidModel<?>)(Object)this;
        // The Doom sword slash and the injection pose are written here, after vanilla, so they
        // show; the weapon poses below still win. ageInTicks is the tick count plus the partial tick.
        if (living instanceof Player player) {
            DoomSwordAnimationClientEvents.onRenderPlayer(player, model, ageInTicks - living.f_19797_);
            ThirdPersonInjectionClientEvents.onRenderPlayer(player, model, ageInTicks - living.f_19797_);
        }

        ModelPart rightArm = model.f_102811_;
        ModelPart leftArm = model.f_102812_;
        ModelPart body = model.f_102810_;

        // When m_5737_ returns LEFT, the two stacks swap arms. This keeps rightStack and leftStack
        // matched to the model's right and left arms, so every branch below can choose an arm
        // directly.
        boolean leftHanded = living.m_5737_() == HumanoidArm.LEFT;
        ItemStack rightStack = leftHanded ? living.m_21206_() : living.m_21205_();
        ItemStack leftStack = leftHanded ? living.m_21205_() : living.m_21206_();
        boolean deadpoolPistolRight = rightStack.m_150930_(ModItems.DEADPOOL_PISTOL.get());
        boolean deadpoolPistolLeft = leftStack.m_150930_(ModItems.DEADPOOL_PISTOL.get());
        boolean deadpoolRifleRight = rightStack.m_150930_(ModItems.DEADPOOL_RIFLE.get());
        boolean deadpoolRifleLeft = leftStack.m_150930_(ModItems.DEADPOOL_RIFLE.get());
        boolean deadpoolShotgunRight = rightStack.m_150930_(ModItems.DEADPOOL_SHOTGUN.get());
        boolean deadpoolShotgunLeft = leftStack.m_150930_(ModItems.DEADPOOL_SHOTGUN.get());
        boolean mjolnirRight = rightStack.m_150930_(ModItems.MJOLNIR.get());
        boolean mjolnirLeft = leftStack.m_150930_(ModItems.MJOLNIR.get());
        boolean stormbreakerRight = rightStack.m_150930_(ModItems.STORMBREAKER.get());
        boolean stormbreakerLeft = leftStack.m_150930_(ModItems.STORMBREAKER.get());
        // These tags are plain string entries in m_19880_. Each flag only matters together with
        // the matching weapon flag in a branch below.
        boolean thorHammerSpinVisual = living.m_19880_().contains("galaxy_thor_hammer_spin_visual");
        boolean thorHammerFlightVisual = living.m_19880_().contains("galaxy_thor_hammer_flight_visual");
        boolean thorHammerChargeVisual = living.m_19880_().contains("galaxy_thor_hammer_charge_visual");
        boolean thorHammerAttackVisual = living.m_19880_().contains("galaxy_thor_hammer_attack_visual");
        boolean stormbreakerAttackVisual = living.m_19880_().contains("galaxy_stormbreaker_attack_visual");
        // The kind code picks a branch: 301 rifle, 302 shotgun, 101 to 105 Stormbreaker stages,
        // 201 to 205 Mjolnir stages. A kind outside these, or one whose weapon is not held, falls
        // through to the tag and hold poses.
        int weaponAnimKind = WeaponAnimationClientState.kind(living.m_20148_());
        float weaponAnimProgress = WeaponAnimationClientState.progress(living.m_20148_());
        if ((deadpoolRifleRight || deadpoolRifleLeft) && weaponAnimKind == 301) {
            // If both arms hold a rifle, the right arm aims and the left supports.
            boolean rifleRightMain = deadpoolRifleRight;
            ModelPart rifleAim = rifleRightMain ? rightArm : leftArm;
            ModelPart rifleSupport = rifleRightMain ? leftArm : rightArm;
            // The sine arc rises from 0 at progress 0 to 1 at 0.5, then falls back to 0 at 1. At
            // progress 0.5, with a level head, the aim arm's f_104203_ is -1.50 + 0.18 = -1.32.
            float shot = (float)Math.sin(weaponAnimProgress * Math.PI);
            // 0.017453292 converts headPitch from degrees to radians, and only a quarter of it is
            // added. Example: a pitch of 40 adds about 0.044.
            rifleAim.f_104203_ = -1.50F + headPitch * 0.017453292F * 0.25F + shot * 0.18F;
            // Signs flip per side so a left-hand pose mirrors the right-hand one.
            rifleAim.f_104204_ = rifleRightMain ? -0.12F : 0.12F;
            rifleAim.f_104205_ = rifleRightMain ? -0.06F : 0.06F;
            rifleSupport.f_104203_ = -1.38F + shot * 0.12F;
            rifleSupport.f_104204_ = rifleRightMain ? 0.48F : -0.48F;
            rifleSupport.f_104205_ = rifleRightMain ? 0.18F : -0.18F;
            body.f_104203_ = -0.05F + shot * 0.04F;
            return;
        }
        if ((deadpoolShotgunRight || deadpoolShotgunLeft) && weaponAnimKind == 302) {
            boolean shotgunRightMain = deadpoolShotgunRight;
            ModelPart shotgunAim = shotgunRightMain ? rightArm : leftArm;
            ModelPart shotgunSupport = shotgunRightMain ? leftArm : rightArm;
            float shot = (float)Math.sin(weaponAnimProgress * Math.PI);
            shotgunAim.f_104203_ = -1.46F + shot * 0.30F;
            shotgunAim.f_104204_ = shotgunRightMain ? -0.16F : 0.16F;
            shotgunAim.f_104205_ = shotgunRightMain ? -0.10F : 0.10F;
            shotgunSupport.f_104203_ = -1.30F + shot * 0.20F;
            shotgunSupport.f_104204_ = shotgunRightMain ? 0.58F : -0.58F;
            shotgunSupport.f_104205_ = shotgunRightMain ? 0.24F : -0.24F;
            body.f_104203_ = -0.08F + shot * 0.10F;
            return;
        }
        // If both arms hold Stormbreaker, the right arm leads. A kind in range but not listed
        // below poses nothing and still returns.
        if ((stormbreakerRight || stormbreakerLeft) && weaponAnimKind >= 101 && weaponAnimKind <= 105) {
            boolean stormRightMain = stormbreakerRight;
            ModelPart stormbreakerAimArm = stormRightMain ? rightArm : leftArm;
            ModelPart stormbreakerSupportArm = stormRightMain ? leftArm : rightArm;
            if (weaponAnimKind == 101) {
                // Lift reaches 1 at one third of the progress and then holds. At progress 0.2,
                // lift is 0.6, so f_104203_ = -1.10 - 1.17 = -2.27.
                float lift = Math.min(1.0F, weaponAnimProgress * 3.0F);
                stormbreakerAimArm.f_104203_ = -1.10F + -1.95F * lift;
                stormbreakerAimArm.f_104204_ = stormRightMain ? -0.08F : 0.08F;
                stormbreakerAimArm.f_104205_ = stormRightMain ? -0.10F : 0.10F;
                stormbreakerSupportArm.f_104203_ = -0.45F + -2.10F * lift;
                stormbreakerSupportArm.f_104204_ = stormRightMain ? 0.42F : -0.42F;
                stormbreakerSupportArm.f_104205_ = stormRightMain ? -0.18F : 0.18F;
                body.f_104203_ = -0.08F * lift;
            } else if (weaponAnimKind == 102) {
                float sweep = (float)Math.sin(weaponAnimProgress * Math.PI);
                stormbreakerAimArm.f_104203_ = -1.35F + sweep * 0.55F;
                // For the right arm, f_104204_ sweeps linearly from -1.05 at progress 0 to 0.70 at
                // progress 1, and the body turns with it.
                stormbreakerAimArm.f_104204_ = (stormRightMain ? -1.05F : 1.05F) + (stormRightMain ? 1.75F : -1.75F) * weaponAnimProgress;
                stormbreakerAimArm.f_104205_ = stormRightMain ? -0.30F : 0.30F;
                body.f_104204_ = (stormRightMain ? -0.45F : 0.45F) + (stormRightMain ? 0.90F : -0.90F) * weaponAnimProgress;
            } else if (weaponAnimKind == 103) {
                stormbreakerAimArm.f_104203_ = -2.35F;
                stormbreakerAimArm.f_104204_ = stormRightMain ? -0.18F : 0.18F;
                stormbreakerAimArm.f_104205_ = stormRightMain ? -0.16F : 0.16F;
                stormbreakerSupportArm.f_104203_ = -0.65F;
                body.f_104203_ = -0.06F;
            } else if (weaponAnimKind == 104) {
                // Progress is split at 0.52 into a wind-up and a strike, and each half is rescaled
                // to 0..1. At 0.26 the phase is 0.5, giving -2.025. At 0.76 the phase is also 0.5,
                // giving -1.625. Both halves meet at -2.85 at the split.
                float phase = weaponAnimProgress < 0.52F ? weaponAnimProgress / 0.52F : (weaponAnimProgress - 0.52F) / 0.48F;
                stormbreakerAimArm.f_104203_ = weaponAnimProgress < 0.52F ? -1.20F - 1.65F * phase : -2.85F + 2.45F * phase;
                // The support arm stays 0.18 below the aim arm's f_104203_, so both hands move
                // together on the haft.
                stormbreakerSupportArm.f_104203_ = stormbreakerAimArm.f_104203_ + 0.18F;
                stormbreakerAimArm.f_104204_ = stormRightMain ? -0.16F : 0.16F;
                stormbreakerSupportArm.f_104204_ = stormRightMain ? 0.22F : -0.22F;
                body.f_104203_ = weaponAnimProgress < 0.52F ? -0.08F : 0.28F * phase;
            } else if (weaponAnimKind == 105) {
                float sweep = (float)Math.sin(weaponAnimProgress * Math.PI);
                stormbreakerAimArm.f_104203_ = -1.65F + sweep * 0.45F;
                stormbreakerSupportArm.f_104203_ = -1.35F + sweep * 0.30F;
                stormbreakerAimArm.f_104204_ = stormRightMain ? -0.65F + weaponAnimProgress * 1.15F : 0.65F - weaponAnimProgress * 1.15F;
                stormbreakerSupportArm.f_104204_ = stormRightMain ? 0.28F : -0.28F;
                body.f_104204_ = stormRightMain ? -0.25F + weaponAnimProgress * 0.50F : 0.25F - weaponAnimProgress * 0.50F;
            }
            return;
        }
        if ((mjolnirRight || mjolnirLeft) && weaponAnimKind >= 201 && weaponAnimKind <= 205) {
            boolean mjolnirAnimRight = mjolnirRight;
            ModelPart mjolnirAimArm = mjolnirAnimRight ? rightArm : leftArm;
            ModelPart mjolnirSupportArm = mjolnirAnimRight ? leftArm : rightArm;
            if (weaponAnimKind == 201) {
                float lift = Math.min(1.0F, weaponAnimProgress * 3.0F);
                mjolnirAimArm.f_104203_ = -1.10F + -1.85F * lift;
                mjolnirAimArm.f_104204_ = mjolnirAnimRight ? -0.08F : 0.08F;
                mjolnirAimArm.f_104205_ = mjolnirAnimRight ? -0.12F : 0.12F;
                body.f_104203_ = -0.06F * lift;
            } else if (weaponAnimKind == 202) {
                // Same two-phase pattern as the Stormbreaker strike, split at 0.50. The raise ends
                // at -2.80 and the drop starts there, so the arm does not jump.
                float phase = weaponAnimProgress < 0.50F ? weaponAnimProgress * 2.0F : (weaponAnimProgress - 0.50F) * 2.0F;
                mjolnirAimArm.f_104203_ = weaponAnimProgress < 0.50F ? -1.15F - 1.65F * phase : -2.80F + 2.35F * phase;
                mjolnirAimArm.f_104204_ = mjolnirAnimRight ? -0.12F : 0.12F;
                body.f_104203_ = weaponAnimProgress < 0.50F ? -0.06F : 0.24F * phase;
            } else if (weaponAnimKind == 203) {
                mjolnirAimArm.f_104203_ = -2.78F;
                mjolnirAimArm.f_104204_ = mjolnirAnimRight ? -0.22F : 0.22F;
                mjolnirAimArm.f_104205_ = mjolnirAnimRight ? -0.10F : 0.10F;
                mjolnirSupportArm.f_104203_ = -0.55F;
            } else if (weaponAnimKind == 204) {
                mjolnirAimArm.f_104203_ = -2.92F;
                mjolnirAimArm.f_104204_ = mjolnirAnimRight ? -0.08F : 0.08F;
                mjolnirSupportArm.f_104203_ = -2.35F;
                mjolnirSupportArm.f_104204_ = mjolnirAnimRight ? 0.35F : -0.35F;
                body.f_104203_ = -0.08F;
            } else if (weaponAnimKind == 205) {
                // The arm moves linearly from -2.15 at progress 0 to -0.40 at progress 1.
                mjolnirAimArm.f_104203_ = -2.15F + weaponAnimProgress * 1.75F;
                mjolnirAimArm.f_104204_ = mjolnirAnimRight ? -0.42F + weaponAnimProgress * 0.35F : 0.42F - weaponAnimProgress * 0.35F;
                mjolnirAimArm.f_104205_ = mjolnirAnimRight ? 0.14F : -0.14F;
            }
            return;
        }
        // This needs both m_6117_ to be true and m_21211_ to be Stormbreaker. Only the arms
        // flagged as holding Stormbreaker are posed.
        if (living.m_6117_() && living.m_21211_().m_150930_(ModItems.STORMBREAKER.get())) {
            float pull = Math.min(1.0F, living.m_21252_() / 12.0F);
            // Smoothstep eases the linear pull. At m_21252_ = 6, pull is 0.5 both before and
            // after, so f_104203_ = -0.65 - 1.05 = -1.70. Values of 12 or more clamp to 1, giving
            // -2.75.
            pull = pull * pull * (3.0F - 2.0F * pull);
            float overheadPull = -0.65F + -2.10F * pull;
            if (stormbreakerRight) {
                rightArm.f_104203_ = overheadPull;
                rightArm.f_104204_ = -0.48F * pull;
                rightArm.f_104205_ = 0.28F * pull;
            }
            if (stormbreakerLeft) {
                leftArm.f_104203_ = overheadPull;
                leftArm.f_104204_ = 0.48F * pull;
                leftArm.f_104205_ = -0.28F * pull;
            }
            return;
        }
        if ((mjolnirRight || mjolnirLeft) && (thorHammerChargeVisual || thorHammerAttackVisual)) {
            // The charge tag wins when both tags are set and holds a fixed -2.75. The attack pose
            // oscillates between -2.25 and -1.55 as ageInTicks advances.
            float x = thorHammerChargeVisual ? -2.75F : -1.90F + (float)Math.sin(ageInTicks * 0.90F) * 0.35F;
            if (mjolnirRight) {
                rightArm.f_104203_ = x;
                rightArm.f_104204_ = -0.28F;
                rightArm.f_104205_ = 0.18F;
            }
            if (mjolnirLeft) {
                leftArm.f_104203_ = x;
                leftArm.f_104204_ = 0.28F;
                leftArm.f_104205_ = -0.18F;
            }
            return;
        }
        // Stormbreaker overhead swing, driven by its own attack tag.
        if ((stormbreakerRight || stormbreakerLeft) && stormbreakerAttackVisual) {
            // The swing ranges from -3.70 to -1.60, with a period of about 8.4 ticks.
            float x = -2.65F + (float)Math.sin(ageInTicks * 0.75F) * 1.05F;
            if (stormbreakerRight) {
                rightArm.f_104203_ = x;
                rightArm.f_104204_ = -0.35F;
            }
            if (stormbreakerLeft) {
                leftArm.f_104203_ = x;
                leftArm.f_104204_ = 0.35F;
            }
            return;
        }
        // Mjolnir flight pose (arm raised ahead) or spin pose (arm circling).
        if ((mjolnirRight || mjolnirLeft) && (thorHammerFlightVisual || thorHammerSpinVisual)) {
            // The sine and cosine of one phase drive all three spin rotations, so the arm traces a
            // loop rather than three unrelated wobbles.
            float phase = ageInTicks * 0.72F;
            float s = (float)Math.sin(phase);
            float c = (float)Math.cos(phase);
            if (mjolnirRight) {
                // The flight tag wins when both tags are set. The arm tracks 18% of head pitch and
                // 10% of head yaw.
                if (thorHammerFlightVisual) {
                    rightArm.f_104203_ = -2.55F + headPitch * 0.017453292F * 0.18F;
                    rightArm.f_104204_ = -0.18F + netHeadYaw * 0.017453292F * 0.10F;
                    rightArm.f_104205_ = -0.10F;
                } else {
                    rightArm.f_104203_ = -1.42F + s * 0.16F;
                    rightArm.f_104204_ = -0.34F + c * 0.15F;
                    rightArm.f_104205_ = -0.56F + s * 0.10F;
                }
            }
            if (mjolnirLeft) {
                if (thorHammerFlightVisual) {
                    leftArm.f_104203_ = -2.55F + headPitch * 0.017453292F * 0.18F;
                    leftArm.f_104204_ = 0.18F + netHeadYaw * 0.017453292F * 0.10F;
                    leftArm.f_104205_ = 0.10F;
                } else {
                    leftArm.f_104203_ = -1.42F + s * 0.16F;
                    leftArm.f_104204_ = 0.34F - c * 0.15F;
                    leftArm.f_104205_ = 0.56F - s * 0.10F;
                }
            }
            return;
        }

        // Only the m_21205_ stack is checked, and only rightArm is raised or thrown. If the
        // grenade is neither cooking nor mid-throw, control falls through to the gun poses.
        if (living.m_21205_().m_150930_(ModItems.DEADPOOL_GRENADE.get())) {
            // A negative progress means no throw is in progress, so the throw pose below is
            // skipped.
            float throwProgress = DeadpoolGrenadeClientState.progress(living.m_20148_());

            // Cooking is checked before the throw, so it wins when both apply. The pull uses the
            // same 12-unit clamp and smoothstep as the Stormbreaker draw.
            if (living.m_6117_() && living.m_21211_().m_150930_(ModItems.DEADPOOL_GRENADE.get())) {
                float pull = Math.min(1.0F, living.m_21252_() / 12.0F);
                float lift = pull * pull * (3.0F - 2.0F * pull);

                // Raise the grenade hand while cooking; this runs at the tail of setupAnim, so this pose wins.
                rightArm.f_104203_ = -0.85F + (-1.70F * lift);
                rightArm.f_104204_ = -0.18F - (0.32F * lift);
                rightArm.f_104205_ = 0.08F + (0.20F * lift);

                // Hold the off hand in a fixed pose.
                leftArm.f_104203_ = -0.42F;
                leftArm.f_104204_ = 0.18F;
                leftArm.f_104205_ = -0.08F;
                return;
            }

            if (throwProgress >= 0.0F) {
                // Smoothstep of the throw progress. At 0.5, snap is 0.5, so f_104203_ = -2.55 +
                // 1.075 = -1.475. At 1, the arm ends at -0.40 with f_104205_ of 0.
                float snap = throwProgress * throwProgress * (3.0F - 2.0F * throwProgress);

                // Snap from the high cooked-raise position into an overhand throw path.
                rightArm.f_104203_ = -2.55F + (2.15F * snap);
                rightArm.f_104204_ = -0.50F + (0.42F * snap);
                rightArm.f_104205_ = 0.28F * (1.0F - snap);
                return;
            }
        }

        // Two-hand posture for rifles and shotguns: both hands stay on the long gun.
        if (deadpoolRifleRight || deadpoolRifleLeft || deadpoolShotgunRight || deadpoolShotgunLeft) {
            // A long gun in the right hand takes priority over one in the left hand.
            boolean rightIsGun = deadpoolRifleRight || deadpoolShotgunRight;
            ModelPart gunArm = rightIsGun ? rightArm : leftArm;
            ModelPart supportArm = rightIsGun ? leftArm : rightArm;

            // The gun arm follows 28% of head pitch and the support arm follows 20%, so aiming up
            // or down tilts both hands together.
            gunArm.f_104203_ = -1.50F + headPitch * 0.017453292F * 0.28F;
            gunArm.f_104204_ = rightIsGun ? -0.12F : 0.12F;
            gunArm.f_104205_ = rightIsGun ? -0.05F : 0.05F;

            supportArm.f_104203_ = -1.38F + headPitch * 0.017453292F * 0.20F;
            supportArm.f_104204_ = rightIsGun ? 0.48F : -0.48F;
            supportArm.f_104205_ = rightIsGun ? 0.18F : -0.18F;
            body.f_104203_ = -0.05F;
            return;
        }

        // The two pistol checks are independent and have no return. With a pistol in each hand,
        // both arms aim, and each follows 35% of pitch and 8% of yaw.
        if (deadpoolPistolRight) {
            rightArm.f_104203_ = -1.50F + headPitch * 0.017453292F * 0.35F;
            rightArm.f_104204_ = netHeadYaw * 0.017453292F * 0.08F;
            rightArm.f_104205_ = 0.00F;
        }
        if (deadpoolPistolLeft) {
            leftArm.f_104203_ = -1.50F + headPitch * 0.017453292F * 0.35F;
            leftArm.f_104204_ = netHeadYaw * 0.017453292F * 0.08F;
            leftArm.f_104205_ = 0.00F;
        }
    }
}

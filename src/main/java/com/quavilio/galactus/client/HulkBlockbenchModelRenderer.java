/*
 * Draws a Blockbench mesh, inherited as this.mesh from SurturCrownItemRenderer, either over a
 * player or for a LivingEntity boss, posing each cube separately. Both render methods work out the
 * per-frame inputs once: attack progress, an airborne flag, vertical speed, and an animation or
 * action. They then loop over the cubes, route each one by its lowercased name to head, arm, leg
 * or torso rules, and rotate it about a fixed pivot through rotateAround. The player path first
 * maps armour cube names to body parts and layers client animation state, injection use and
 * PlayerModel angles. The boss path uses limb swing and RedHulkBossEntity actions, with every pose
 * curve built from smooth01 ramps.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.entity.RedHulkBossEntity;
import com.quavilio.galactus.item.InjectionItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Locale;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

/**
 * The texture comes from the constructor. Only when it equals TEXTURE does the player path pick
 * between TEXTURE and RED_TEXTURE per frame; the boss path always draws RED_TEXTURE.
 */
public final class HulkBlockbenchModelRenderer extends SurturCrownItemRenderer {
	private static final ResourceLocation MODEL = new ResourceLocation("galaxy", "models/entity/hulk_mutant.bbmodel");
	private static final ResourceLocation TEXTURE = new ResourceLocation("galaxy", "textures/entity/hulk_mutant.png");
	private static final ResourceLocation RED_TEXTURE = new ResourceLocation("galaxy", "textures/entity/red_hulk_mutant.png");
	/**
	 * This is the texture given at construction, kept so renderHulk can tell whether per-player
	 * red swapping applies.
	 */
	private final ResourceLocation fixedTexture;

	/**
	 * Uses the default model and TEXTURE, which turns on the red variant check in renderHulk.
	 */
	public HulkBlockbenchModelRenderer() {
		this(MODEL, TEXTURE);
	}

	public HulkBlockbenchModelRenderer(ResourceLocation model, ResourceLocation texture) {
		super(model, texture);
		this.fixedTexture = texture;
	}

	/**
	 * Draws every mesh cube with one vertex consumer. Each cube's pose is shaped by
	 * applyBodyAnimation before its current matrices go to renderCube.
	 */
	public void renderHulk(PoseStack pose, MultiBufferSource buffers, int light, PlayerModel<AbstractClientPlayer> playerModel, AbstractClientPlayer player, float partialTick) {
		String preview = SkinographPreviewState.get(player.m_20148_());
		ResourceLocation activeTexture = this.fixedTexture;
		// A renderer built with any other texture ignores the preview string and the token
		// resolver.
		if (this.fixedTexture.equals(TEXTURE)) {
			// Calling equals on the literal keeps this false when the preview lookup returns null.
			boolean redHulk = "red_hulk".equals(preview) || SuperpowerTokenSkinResolver.usesRedHulkVariant(player);
			activeTexture = redHulk ? RED_TEXTURE : TEXTURE;
		}
		VertexConsumer out = buffers.m_6299_(RenderType.m_110458_(activeTexture));
		// A non-null animation forces attack to 0 and both airborne and injecting to false, so the
		// animation outranks the punch, jump and injection poses.
		HulkAnimationClientState.State animation = HulkAnimationClientState.get(player.m_20148_());
		float attack = animation == null ? player.m_21324_(partialTick) : 0.0F;
		boolean airborne = animation == null && !player.m_20096_() && !player.m_20159_() && !player.m_21255_() && !player.m_20072_();
		boolean mainRight = player.m_5737_() == HumanoidArm.RIGHT;
		float verticalSpeed = (float)player.m_20184_().f_82480_;
		boolean injecting = animation == null && player.m_6117_() && player.m_21211_().m_41720_() instanceof InjectionItem;
		for (SurturCrownItemRenderer.Cube cube : this.mesh.cubes()) {
			pose.m_85836_();
			// Names are remapped before animating, so armour pieces move with the body part they
			// are attached to.
			applyBodyAnimation(pose, animationPartName(cube.name()), playerModel, animation, attack, airborne, verticalSpeed, mainRight, injecting);
			PoseStack.Pose current = pose.m_85850_();
			this.renderCube(cube, current.m_252922_(), current.m_252943_(), out, light, OverlayTexture.f_118083_);
			pose.m_85849_();
		}
	}

	/**
	 * The first matching rule wins. For example, "Helmet_Visor" lowercases to "helmet_visor" and
	 * maps to "head". "pauldron_layer2" maps to "right_upper_arm", which applyBodyAnimation treats
	 * as a right arm because it starts with "right_" and contains "arm". Names that match nothing
	 * come back unchanged, not lowercased.
	 */
	private static String animationPartName(String raw) {
		String n = raw.toLowerCase(Locale.ROOT);
		if (n.startsWith("helmet_") || n.equals("helmet")) {
			return "head";
		} else if (n.startsWith("pauldron_main") || n.startsWith("pauldron_layer")) {
			return "right_upper_arm";
		} else if (n.startsWith("small_pauldron")) {
			return "left_upper_arm";
		} else if (n.contains("shin_guard_right") || n.contains("knee_pad_right") || n.contains("greave_side_right")) {
			return "right_lower_leg";
		} else if (n.contains("shin_guard_left") || n.contains("knee_pad_left") || n.contains("greave_side_left")) {
			return "left_lower_leg";
		} else if (n.startsWith("chest_") || n.startsWith("strap_") || n.startsWith("belt_") || n.startsWith("skirt_") || n.startsWith("side_cloth_")) {
			return "torso";
		}
		return raw;
	}

	/**
	 * The boss path uses limb swing instead of PlayerModel angles. It reads the action code and
	 * progress only when the entity is a RedHulkBossEntity.
	 */
	public void renderRedHulkBoss(PoseStack pose, MultiBufferSource buffers, int light, LivingEntity entity, float limbSwing, float limbAmount, float partialTick) {
		VertexConsumer out = buffers.m_6299_(RenderType.m_110458_(RED_TEXTURE));
		// The right arm and the left leg use +walk while the left arm and the right leg use -walk,
		// so opposite limbs swing against each other.
		float walk = Mth.m_14031_(limbSwing * 0.6662F) * 0.92F * limbAmount;
		float attack = entity.m_21324_(partialTick);
		float punch = heavyPunchCurve(attack);
		float headPitch = -(float)Math.toRadians(Mth.m_14179_(partialTick, entity.f_19860_, entity.m_146909_()));
		float bodyYaw = Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_);
		float headYaw = Mth.m_14189_(partialTick, entity.f_20886_, entity.f_20885_);
		// Head yaw is taken relative to body yaw through Mth.m_14177_, then negated and converted
		// to radians for the head cube.
		float relativeHeadYaw = -(float)Math.toRadians(Mth.m_14177_(headYaw - bodyYaw));
		boolean airborne = !entity.m_20096_() && !entity.m_20159_() && !entity.m_20072_();
		float verticalSpeed = (float)entity.m_20184_().f_82480_;
		// For any other entity, action stays 0 and progress stays 0, so only walk, attack and
		// airborne posing apply.
		int action = 0;
		float actionProgress = 0.0F;
		if (entity instanceof RedHulkBossEntity red) {
			action = red.getRedHulkAction();
			actionProgress = red.getRedHulkActionProgress(partialTick);
		}
		for (SurturCrownItemRenderer.Cube cube : this.mesh.cubes()) {
			pose.m_85836_();
			// Cube names are lowercased here directly, with no animationPartName remapping, so
			// armour cubes not named after a body part are drawn without extra rotation.
			String name = cube.name().toLowerCase(Locale.ROOT);
			if (name.equals("head")) {
				float x = headPitch;
				float y = relativeHeadYaw;
				// The head checks action 3, then action 1, then actions 4–6 as a fixed tilt, and
				// only then the punch nudge.
				if (action == 3) {
					x += (float)Math.toRadians(-18.0) * Mth.m_14031_(actionProgress * (float)Math.PI);
				} else if (action == 1) {
					x += (float)Math.toRadians(8.0) * Mth.m_14031_(actionProgress * (float)Math.PI);
				} else if (action == 4 || action == 5 || action == 6) {
					x += (float)Math.toRadians(8.0);
					y += (float)Math.toRadians(-5.0);
				} else if (attack > 0.001F) {
					x += (float)Math.toRadians(5.0) * punch;
				}
				rotateAround(pose, 0.0F, 45.0F, -9.25F, x, y, 0.0F);
			} else if (name.startsWith("right_") && name.contains("arm")) {
				float x = walk;
				float y = 0.0F;
				float z = 0.0F;
				// For the right arm, any non-zero action beats an attack, which beats the airborne
				// pose, which beats walking.
				if (action != 0) {
					float[] special = redBossArmPose(action, actionProgress, true);
					x = special[0];
					y = special[1];
					z = special[2];
				} else if (attack > 0.001F) {
					float[] hit = punchArmOffsets(attack, true);
					x = hit[0];
					y = hit[1];
					z = hit[2];
				} else if (airborne) {
					float[] air = airArmPose(true, verticalSpeed);
					x = air[0];
					y = air[1];
					z = air[2];
				}
				// The pivot is given in sixteenths: (-14.7, 38, -1.2) becomes (-0.91875, 2.375,
				// -0.075) once rotateAround divides by 16.
				rotateAround(pose, -14.7F, 38.0F, -1.2F, x, y, z);
			} else if (name.startsWith("left_") && name.contains("arm")) {
				float x = -walk;
				float y = 0.0F;
				float z = 0.0F;
				// The left arm checks the airborne pose before the attack brace, the reverse of
				// the right arm's order.
				if (action != 0) {
					float[] special = redBossArmPose(action, actionProgress, false);
					x = special[0];
					y = special[1];
					z = special[2];
				} else if (airborne) {
					float[] air = airArmPose(false, verticalSpeed);
					x = air[0];
					y = air[1];
					z = air[2];
				} else if (attack > 0.001F) {
					float brace = Mth.m_14031_(attack * (float)Math.PI);
					x = (float)Math.toRadians(12.0) * brace;
					y = (float)Math.toRadians(5.0) * brace;
					z = (float)Math.toRadians(10.0) * brace;
				}
				rotateAround(pose, 14.7F, 38.0F, -1.2F, x, y, z);
			} else if (name.startsWith("right_") && name.contains("leg")) {
				// While airborne, the fixed air pose replaces the walk swing. Actions 1 and 6 then
				// add a forward bend on top of either pose.
				float x = airborne ? airLegX(verticalSpeed, true) : -walk;
				float y = airborne ? (float)Math.toRadians(-5.0) : 0.0F;
				float z = airborne ? (float)Math.toRadians(-3.0) : 0.0F;
				if (action == 1 || action == 6) {
					x += (float)Math.toRadians(8.0) * Mth.m_14031_(actionProgress * (float)Math.PI);
				}
				rotateAround(pose, -5.0F, 21.0F, 0.0F, x, y, z);
			} else if (name.startsWith("left_") && name.contains("leg")) {
				float x = airborne ? airLegX(verticalSpeed, false) : walk;
				float y = airborne ? (float)Math.toRadians(5.0) : 0.0F;
				float z = airborne ? (float)Math.toRadians(3.0) : 0.0F;
				if (action == 1 || action == 6) {
					x += (float)Math.toRadians(8.0) * Mth.m_14031_(actionProgress * (float)Math.PI);
				}
				rotateAround(pose, 5.0F, 21.0F, 0.0F, x, y, z);
			} else if (name.equals("torso") || name.equals("shoulders")) {
				// The default bend depends on air state and the twist follows the punch curve.
				// Actions 1, 2, 3, 5, 6 and 4 override both, while action 0, action 7 and unknown
				// codes keep the defaults.
				float bend = airborne ? (verticalSpeed > 0.0F ? (float)Math.toRadians(-5.0) : (float)Math.toRadians(6.0)) : 0.0F;
				float twist = -(float)Math.toRadians(18.0) * punch;
				if (action == 1) {
					bend = (float)Math.toRadians(20.0) * redSmashCurve(actionProgress);
					twist = 0.0F;
				} else if (action == 2) {
					bend = (float)Math.toRadians(8.0) * redClapCurve(actionProgress);
					twist = 0.0F;
				} else if (action == 3) {
					bend = -(float)Math.toRadians(9.0) * Mth.m_14031_(actionProgress * (float)Math.PI);
					twist = 0.0F;
				} else if (action == 5) {
					twist = (float)Math.toRadians(16.0) * Mth.m_14031_(actionProgress * (float)Math.PI);
					bend = (float)Math.toRadians(5.0);
				} else if (action == 6) {
					bend = (float)Math.toRadians(24.0) * Mth.m_14031_(actionProgress * (float)Math.PI);
					twist = 0.0F;
				} else if (action == 4) {
					bend = (float)Math.toRadians(4.0);
					twist = (float)Math.toRadians(-5.0);
				}
				// When both angles are zero the torso is left unrotated, so the pivot shift and
				// rotation are skipped.
				if (bend != 0.0F || twist != 0.0F) {
					rotateAround(pose, 0.0F, 29.0F, -2.0F, bend, twist, 0.0F);
				}
			}
			PoseStack.Pose current = pose.m_85850_();
			this.renderCube(cube, current.m_252922_(), current.m_252943_(), out, light, OverlayTexture.f_118083_);
			pose.m_85849_();
		}
	}

	/**
	 * Returns {x, y, z} in radians. For most actions the left arm mirrors the right by flipping
	 * the sign of y and z. Codes outside 1–7 return zeros.
	 */
	private static float[] redBossArmPose(int action, float p, boolean right) {
		float x = 0.0F;
		float y = 0.0F;
		float z = 0.0F;
		if (action == 1) {
			float wind = p < 0.36F ? smooth01(p / 0.36F) : 1.0F;
			float strike = redSmashCurve(p);
			// wind reaches 1 at p=0.36 and strike is 1 from p=0.58 to 0.72. So x is 118° at
			// p=0.36, 0 around p=0.65, and 118° again at p=1 once strike has fallen back to 0.
			x = (float)Math.toRadians(118.0) * wind - (float)Math.toRadians(118.0) * strike;
			z = (right ? -1.0F : 1.0F) * (float)Math.toRadians(16.0) * Mth.m_14031_(p * (float)Math.PI);
		} else if (action == 2) {
			float open = p < 0.24F ? smooth01(p / 0.24F) : 1.0F;
			float meet = redClapCurve(p);
			// During the hold between p=0.52 and 0.68, both open and meet are 1. That gives x =
			// 18+98 = 116°, y = ±4° and z = ±65°.
			x = (float)Math.toRadians(18.0) * open + (float)Math.toRadians(98.0) * meet;
			y = (right ? -1.0F : 1.0F) * ((float)Math.toRadians(22.0) * open - (float)Math.toRadians(18.0) * meet);
			z = (right ? -1.0F : 1.0F) * ((float)Math.toRadians(72.0) * open - (float)Math.toRadians(7.0) * meet);
		} else if (action == 3) {
			float wave = Mth.m_14031_(p * (float)Math.PI);
			x = (float)Math.toRadians(26.0) * wave;
			y = (right ? -1.0F : 1.0F) * (float)Math.toRadians(12.0) * wave;
			z = (right ? -1.0F : 1.0F) * (float)Math.toRadians(52.0) * wave;
		} else if (action == 4) {
			// Action 4 is a static pose for both arms. Action 5 reuses the same right-arm pose and
			// animates only the left arm.
			if (right) {
				return new float[]{(float)Math.toRadians(82.0), (float)Math.toRadians(-28.0), (float)Math.toRadians(-24.0)};
			}
			return new float[]{(float)Math.toRadians(8.0), (float)Math.toRadians(5.0), (float)Math.toRadians(10.0)};
		} else if (action == 5) {
			if (right) {
				return new float[]{(float)Math.toRadians(82.0), (float)Math.toRadians(-28.0), (float)Math.toRadians(-24.0)};
			}
			float hit = Mth.m_14031_(Mth.m_14036_(p, 0.0F, 1.0F) * (float)Math.PI);
			// As hit goes from 0 to 1, the left arm moves from -34° to 112° on x.
			x = -(float)Math.toRadians(34.0) * (1.0F - hit) + (float)Math.toRadians(112.0) * hit;
			y = (float)Math.toRadians(12.0) * hit;
			z = (float)Math.toRadians(8.0) * hit;
		} else if (action == 6) {
			float swing = Mth.m_14031_(Mth.m_14036_(p, 0.0F, 1.0F) * (float)Math.PI);
			if (right) {
				x = (float)Math.toRadians(105.0) - (float)Math.toRadians(130.0) * swing;
				y = (float)Math.toRadians(-18.0);
				z = (float)Math.toRadians(-18.0);
			} else {
				x = (float)Math.toRadians(80.0) - (float)Math.toRadians(105.0) * swing;
				y = (float)Math.toRadians(10.0);
				z = (float)Math.toRadians(14.0);
			}
		} else if (action == 7) {
			// Action 7 reuses the airborne arm pose with a fixed speed of 0.55. That gives rise
			// 0.77 and x = 20+12·0.77 = 29.24°.
			return airArmPose(right, 0.55F);
		}
		return new float[]{x, y, z};
	}

	/**
	 * The curve is 0 before p=0.40, eases to 1 by 0.58, holds until 0.72, then eases back to 0 at
	 * 1.0. For example, p=0.49 gives smooth01(0.09/0.18) = smooth01(0.5) = 0.5.
	 */
	private static float redSmashCurve(float p) {
		if (p < 0.40F) return 0.0F;
		if (p < 0.58F) return smooth01((p - 0.40F) / 0.18F);
		if (p < 0.72F) return 1.0F;
		return 1.0F - smooth01((p - 0.72F) / 0.28F);
	}

	/**
	 * The curve is 0 before p=0.28, eases to 1 by 0.52, holds until 0.68, then eases back to 0 at
	 * 1.0. For example, p=0.40 gives smooth01(0.5) = 0.5.
	 */
	private static float redClapCurve(float p) {
		if (p < 0.28F) return 0.0F;
		if (p < 0.52F) return smooth01((p - 0.28F) / 0.24F);
		if (p < 0.68F) return 1.0F;
		return 1.0F - smooth01((p - 0.68F) / 0.32F);
	}

	/**
	 * Each part starts from the matching PlayerModel angles. A client animation takes priority,
	 * then injection use, then the airborne pose, then a punch, but each part orders these in its
	 * own way.
	 */
	private static void applyBodyAnimation(PoseStack pose, String name, PlayerModel<AbstractClientPlayer> model, HulkAnimationClientState.State animation, float attack, boolean airborne, float verticalSpeed, boolean mainRight, boolean injecting) {
		if (name.equals("head")) {
			// The head negates the model's x and y angles but keeps z, while the arms and legs
			// pass model angles through unchanged.
			float x = -model.f_102808_.f_104203_;
			float y = -model.f_102808_.f_104204_;
			float z = model.f_102808_.f_104205_;
			if (animation != null) {
				float p = animation.progress();
				if (animation.type() == HulkAnimationClientState.Type.ROAR) {
					x += (float)Math.toRadians(-16.0) * Mth.m_14031_(p * (float)Math.PI);
				} else if (animation.type() == HulkAnimationClientState.Type.SMASH) {
					x += (float)Math.toRadians(8.0) * Mth.m_14031_(p * (float)Math.PI);
				} else if (animation.type() == HulkAnimationClientState.Type.TRANSFORM_IN) {
					x += (float)Math.toRadians(18.0) * (1.0F - smooth01(p)) - (float)Math.toRadians(8.0) * smooth01(p);
				} else if (animation.type() == HulkAnimationClientState.Type.TRANSFORM_OUT) {
					x += (float)Math.toRadians(-6.0) * smooth01(p);
				} else if (animation.type() == HulkAnimationClientState.Type.GRAB) {
					x += (float)Math.toRadians(10.0);
					y += (float)Math.toRadians(-5.0);
				} else if (animation.type() == HulkAnimationClientState.Type.GRAB_PUNCH) {
					x += (float)Math.toRadians(5.0) * Mth.m_14031_(p * (float)Math.PI);
					y += (float)Math.toRadians(-7.0);
				}
			} else if (injecting) {
				x += (float)Math.toRadians(12.0);
				y += (float)Math.toRadians(8.0);
			} else if (airborne) {
				x += verticalSpeed > 0.0F ? (float)Math.toRadians(5.0) : (float)Math.toRadians(-4.0);
			}
			rotateAround(pose, 0.0F, 45.0F, -9.25F, x, y, z);
		} else if (name.startsWith("right_") && name.contains("arm")) {
			float x = model.f_102811_.f_104203_;
			float y = model.f_102811_.f_104204_;
			float z = model.f_102811_.f_104205_;
			if (animation != null) {
				// During an animation, the model's arm swing is thrown away and the pose comes
				// wholly from actionArmOffsets.
				x = 0.0F;
				y = 0.0F;
				z = 0.0F;
				float[] extra = actionArmOffsets(animation, true);
				x += extra[0];
				y += extra[1];
				z += extra[2];
			} else if (injecting) {
				float[] inj = injectionArmPose(true);
				x = inj[0];
				y = inj[1];
				z = inj[2];
			} else if (airborne) {
				float[] air = airArmPose(true, verticalSpeed);
				x = air[0];
				y = air[1];
				z = air[2];
			} else if (attack > 0.001F && mainRight) {
				float[] punch = punchArmOffsets(attack, true);
				x = punch[0];
				y = punch[1];
				z = punch[2];
			}
			rotateAround(pose, -14.7F, 38.0F, -1.2F, x, y, z);
		} else if (name.startsWith("left_") && name.contains("arm")) {
			float x = model.f_102812_.f_104203_;
			float y = model.f_102812_.f_104204_;
			float z = model.f_102812_.f_104205_;
			if (animation != null) {
				x = 0.0F;
				y = 0.0F;
				z = 0.0F;
				float[] extra = actionArmOffsets(animation, false);
				x += extra[0];
				y += extra[1];
				z += extra[2];
			} else if (injecting) {
				float[] inj = injectionArmPose(false);
				x = inj[0];
				y = inj[1];
				z = inj[2];
			} else if (airborne) {
				float[] air = airArmPose(false, verticalSpeed);
				x = air[0];
				y = air[1];
				z = air[2];
			} else if (attack > 0.001F && !mainRight) {
				float[] punch = punchArmOffsets(attack, false);
				x = punch[0];
				y = punch[1];
				z = punch[2];
			}
			rotateAround(pose, 14.7F, 38.0F, -1.2F, x, y, z);
		} else if (name.startsWith("right_") && name.contains("leg")) {
			// Legs ignore animation, injection and attack. Only the airborne flag replaces the
			// model angles.
			float x = airborne ? airLegX(verticalSpeed, true) : model.f_102813_.f_104203_;
			float y = airborne ? (float)Math.toRadians(-5.0) : model.f_102813_.f_104204_;
			float z = airborne ? (float)Math.toRadians(-3.0) : model.f_102813_.f_104205_;
			rotateAround(pose, -5.0F, 21.0F, 0.0F, x, y, z);
		} else if (name.startsWith("left_") && name.contains("leg")) {
			float x = airborne ? airLegX(verticalSpeed, false) : model.f_102814_.f_104203_;
			float y = airborne ? (float)Math.toRadians(5.0) : model.f_102814_.f_104204_;
			float z = airborne ? (float)Math.toRadians(3.0) : model.f_102814_.f_104205_;
			rotateAround(pose, 5.0F, 21.0F, 0.0F, x, y, z);
		} else if (name.equals("torso") || name.equals("shoulders")) {
			// The torso applies attack before airborne, unlike the arms. Animation types with no
			// branch leave it unrotated.
			float bend = 0.0F;
			float twist = 0.0F;
			if (animation != null) {
				float p = animation.progress();
				if (animation.type() == HulkAnimationClientState.Type.SMASH) {
					bend = (float)Math.toRadians(18.0) * smashStrikeCurve(p);
				} else if (animation.type() == HulkAnimationClientState.Type.ROAR) {
					bend = (float)Math.toRadians(-7.0) * Mth.m_14031_(p * (float)Math.PI);
				} else if (animation.type() == HulkAnimationClientState.Type.CLAP) {
					bend = (float)Math.toRadians(9.0) * clapCurve(p);
				} else if (animation.type() == HulkAnimationClientState.Type.TRANSFORM_IN) {
					bend = (float)Math.toRadians(14.0) * (1.0F - smooth01(p)) - (float)Math.toRadians(5.0) * smooth01(p);
				} else if (animation.type() == HulkAnimationClientState.Type.TRANSFORM_OUT) {
					bend = (float)Math.toRadians(8.0) * smooth01(p);
				} else if (animation.type() == HulkAnimationClientState.Type.GRAB) {
					bend = (float)Math.toRadians(4.0);
					twist = (float)Math.toRadians(-6.0);
				} else if (animation.type() == HulkAnimationClientState.Type.GRAB_PUNCH) {
					// hit eases to 1 at p=0.42 and back to 0 at p=1.0.
					float hit = p < 0.42F ? smooth01(p / 0.42F) : 1.0F - smooth01((p - 0.42F) / 0.58F);
					bend = (float)Math.toRadians(7.0) * hit;
					twist = (float)Math.toRadians(18.0) * hit;
				} else if (animation.type() == HulkAnimationClientState.Type.GRAB_SLAM) {
					float slam = p < 0.30F ? smooth01(p / 0.30F) : (p < 0.62F ? 1.0F : 1.0F - smooth01((p - 0.62F) / 0.38F));
					bend = (float)Math.toRadians(24.0) * slam;
					twist = (float)Math.toRadians(-7.0) * slam;
				} else if (animation.type() == HulkAnimationClientState.Type.PUNCH) {
					// hit stays 0 until p=0.34, peaks at 0.68 and returns to 0 at 1.0.
					float hit = p < 0.34F ? 0.0F : (p < 0.68F ? smooth01((p - 0.34F) / 0.34F) : 1.0F - smooth01((p - 0.68F) / 0.32F));
					bend = (float)Math.toRadians(5.0) * hit;
					twist = (float)Math.toRadians(-20.0) * hit;
				}
			} else if (injecting) {
				bend = (float)Math.toRadians(10.0);
				twist = (float)Math.toRadians(10.0);
			} else if (attack > 0.001F) {
				float hit = heavyPunchCurve(attack);
				// The twist direction follows the main arm, so a left-handed punch twists the
				// opposite way.
				twist = (mainRight ? -1.0F : 1.0F) * (float)Math.toRadians(16.0) * hit;
				bend = (float)Math.toRadians(4.0) * hit;
			} else if (airborne) {
				bend = verticalSpeed > 0.0F ? (float)Math.toRadians(-5.0) : (float)Math.toRadians(6.0);
			}
			if (bend != 0.0F || twist != 0.0F) {
				rotateAround(pose, 0.0F, 29.0F, -2.0F, bend, twist, 0.0F);
			}
		}
	}

	/**
	 * Returns {x, y, z} radians for one arm during a client animation. A null state, or a type
	 * with no branch, gives zeros.
	 */
	private static float[] actionArmOffsets(HulkAnimationClientState.State animation, boolean right) {
		if (animation == null) {
			return new float[]{0.0F, 0.0F, 0.0F};
		}
		float p = animation.progress();
		float x = 0.0F;
		float y = 0.0F;
		float z = 0.0F;
		if (animation.type() == HulkAnimationClientState.Type.SMASH) {
			float strike = smashStrikeCurve(p);
			float windup = p < 0.32F ? smooth01(p / 0.32F) : 1.0F;
			float recover = p > 0.68F ? 1.0F - smooth01((p - 0.68F) / 0.32F) : 1.0F;
			// recover only falls after p=0.68. At p=0.6, windup is 1, recover is 1 and strike is
			// 1, so x = 112−100 = 12°. At p=1, x is 0.
			x = (float)Math.toRadians(112.0) * windup * recover - (float)Math.toRadians(100.0) * strike;
			z = (right ? -1.0F : 1.0F) * (float)Math.toRadians(14.0) * Mth.m_14031_(p * (float)Math.PI);
		} else if (animation.type() == HulkAnimationClientState.Type.ROAR) {
			float wave = Mth.m_14031_(p * (float)Math.PI);
			x = (float)Math.toRadians(30.0) * wave;
			y = (right ? -1.0F : 1.0F) * (float)Math.toRadians(10.0) * wave;
			z = (right ? -1.0F : 1.0F) * (float)Math.toRadians(44.0) * wave;
		} else if (animation.type() == HulkAnimationClientState.Type.CLAP) {
			float open = p < 0.24F ? smooth01(p / 0.24F) : 1.0F;
			// swing stays 0 while the arms open (p<0.24), peaks at 0.62 and is back to 0 at 1.0.
			// open stays 1, so the arms end spread.
			float swing = p < 0.24F ? 0.0F : (p < 0.62F ? smooth01((p - 0.24F) / 0.38F) : 1.0F - smooth01((p - 0.62F) / 0.38F));
			x = (float)Math.toRadians(16.0) * open + (float)Math.toRadians(102.0) * swing;
			y = (right ? -1.0F : 1.0F) * ((float)Math.toRadians(24.0) * open - (float)Math.toRadians(20.0) * swing);
			z = (right ? -1.0F : 1.0F) * ((float)Math.toRadians(74.0) * open - (float)Math.toRadians(8.0) * swing);
		} else if (animation.type() == HulkAnimationClientState.Type.TRANSFORM_IN) {
			float rise = smooth01(p);
			x = (float)Math.toRadians(-42.0) * (1.0F - rise) + (float)Math.toRadians(26.0) * rise;
			y = (right ? -1.0F : 1.0F) * (float)Math.toRadians(8.0) * rise;
			z = (right ? -1.0F : 1.0F) * ((float)Math.toRadians(-18.0) * (1.0F - rise) + (float)Math.toRadians(48.0) * rise);
		} else if (animation.type() == HulkAnimationClientState.Type.TRANSFORM_OUT) {
			float fold = smooth01(p);
			x = (float)Math.toRadians(18.0) * (1.0F - fold) - (float)Math.toRadians(36.0) * fold;
			y = (right ? -1.0F : 1.0F) * (float)Math.toRadians(4.0) * (1.0F - fold);
			z = (right ? -1.0F : 1.0F) * ((float)Math.toRadians(24.0) * (1.0F - fold) - (float)Math.toRadians(22.0) * fold);
		} else if (animation.type() == HulkAnimationClientState.Type.GRAB) {
			// GRAB holds both arms still. GRAB_PUNCH keeps the same right-arm hold and animates
			// only the left.
			if (right) {
				x = (float)Math.toRadians(76.0);
				y = (float)Math.toRadians(-18.0);
				z = (float)Math.toRadians(-10.0);
			} else {
				x = (float)Math.toRadians(14.0);
				y = (float)Math.toRadians(4.0);
				z = (float)Math.toRadians(12.0);
			}
		} else if (animation.type() == HulkAnimationClientState.Type.GRAB_PUNCH) {
			if (right) {
				x = (float)Math.toRadians(76.0);
				y = (float)Math.toRadians(-18.0);
				z = (float)Math.toRadians(-10.0);
			} else {
				float wind = p < 0.28F ? smooth01(p / 0.28F) : 1.0F;
				// The left fist winds back to -38° by p=0.28. It then swings through to about 74°
				// at p=0.58, where wind and hit are both 1.
				float hit = p < 0.28F ? 0.0F : (p < 0.58F ? smooth01((p - 0.28F) / 0.30F) : 1.0F - smooth01((p - 0.58F) / 0.42F));
				x = -(float)Math.toRadians(38.0) * wind + (float)Math.toRadians(112.0) * hit;
				y = (float)Math.toRadians(24.0) * wind - (float)Math.toRadians(36.0) * hit;
				z = (float)Math.toRadians(24.0) * wind - (float)Math.toRadians(18.0) * hit;
			}
		} else if (animation.type() == HulkAnimationClientState.Type.GRAB_SLAM) {
			if (right) {
				float pull = p < 0.24F ? smooth01(p / 0.24F) : 1.0F;
				// pull completes by p=0.24, then slam peaks at p=0.58. That takes x from 72° down
				// to 72−118 = -46°.
				float slam = p < 0.24F ? 0.0F : (p < 0.58F ? smooth01((p - 0.24F) / 0.34F) : 1.0F - smooth01((p - 0.58F) / 0.42F));
				x = (float)Math.toRadians(72.0) * pull - (float)Math.toRadians(118.0) * slam;
				y = (float)Math.toRadians(-16.0) * pull;
				z = (float)Math.toRadians(-12.0) * pull;
			} else {
				float brace = Mth.m_14031_(p * (float)Math.PI);
				x = (float)Math.toRadians(24.0) * brace;
				y = (float)Math.toRadians(6.0) * brace;
				z = (float)Math.toRadians(18.0) * brace;
			}
		} else if (animation.type() == HulkAnimationClientState.Type.PUNCH) {
			if (right) {
				float wind = p < 0.34F ? smooth01(p / 0.34F) : 1.0F;
				float hit = p < 0.34F ? 0.0F : (p < 0.7F ? smooth01((p - 0.34F) / 0.36F) : 1.0F - smooth01((p - 0.7F) / 0.30F));
				x = -(float)Math.toRadians(36.0) * wind + (float)Math.toRadians(118.0) * hit;
				y = -(float)Math.toRadians(12.0) * hit;
				z = -(float)Math.toRadians(8.0) * hit;
			} else {
				float brace = Mth.m_14031_(p * (float)Math.PI);
				x = (float)Math.toRadians(12.0) * brace;
				y = (float)Math.toRadians(5.0) * brace;
				z = (float)Math.toRadians(10.0) * brace;
			}
		}
		return new float[]{x, y, z};
	}

	/**
	 * rise is verticalSpeed·1.4 kept within -1..1, so x ranges from 8° to 32°. For example, a
	 * speed of 0.5 gives rise 0.7 and x = 28.4°, with y = ∓5° and z = ∓13° for right/left.
	 */
	private static float[] airArmPose(boolean right, float verticalSpeed) {
		float rise = Mth.m_14036_(verticalSpeed * 1.4F, -1.0F, 1.0F);
		float x = (float)Math.toRadians(20.0F + 12.0F * rise);
		float y = (right ? -1.0F : 1.0F) * (float)Math.toRadians(5.0);
		float z = (right ? -1.0F : 1.0F) * (float)Math.toRadians(13.0);
		return new float[]{x, y, z};
	}

	/**
	 * This is a fixed pose for both arms, used while the player is using an InjectionItem with no
	 * animation running.
	 */
	private static float[] injectionArmPose(boolean right) {
		if (right) {
			return new float[]{(float)Math.toRadians(82.0), (float)Math.toRadians(-18.0), (float)Math.toRadians(-18.0)};
		}
		return new float[]{(float)Math.toRadians(34.0), (float)Math.toRadians(22.0), (float)Math.toRadians(58.0)};
	}

	/**
	 * rise is verticalSpeed·1.3 kept within -1..1, and the right leg gets +5° while the left gets
	 * -5°. At zero vertical speed the right leg is at -3° and the left at -13°.
	 */
	private static float airLegX(float verticalSpeed, boolean right) {
		float rise = Mth.m_14036_(verticalSpeed * 1.3F, -1.0F, 1.0F);
		float base = (float)Math.toRadians(-8.0F + 7.0F * rise);
		return base + (right ? 1.0F : -1.0F) * (float)Math.toRadians(5.0);
	}

	/**
	 * For attack 0.58, windup is 1 and strike is 0.5, so x = -32+53 = 21°. y is ∓5° and z is
	 * ∓3.5°, with the right arm negative.
	 */
	private static float[] punchArmOffsets(float attack, boolean right) {
		float p = Mth.m_14036_(attack, 0.0F, 1.0F);
		float windup = p < 0.4F ? smooth01(p / 0.4F) : 1.0F;
		float strike = heavyPunchCurve(p);
		float x = -(float)Math.toRadians(32.0) * windup + (float)Math.toRadians(106.0) * strike;
		float y = (right ? -1.0F : 1.0F) * (float)Math.toRadians(10.0) * strike;
		float z = (right ? -1.0F : 1.0F) * (float)Math.toRadians(7.0) * strike;
		return new float[]{x, y, z};
	}

	/**
	 * The curve stays 0 until 0.4 to leave room for the windup, eases to a peak of 1 at 0.76, and
	 * returns to 0 at 1.0. For example, p=0.58 gives smooth01(0.5) = 0.5.
	 */
	private static float heavyPunchCurve(float p) {
		p = Mth.m_14036_(p, 0.0F, 1.0F);
		if (p < 0.4F) {
			return 0.0F;
		} else if (p < 0.76F) {
			return smooth01((p - 0.4F) / 0.36F);
		}
		return 1.0F - smooth01((p - 0.76F) / 0.24F);
	}

	/**
	 * The curve is 0 before p=0.32, eases to 1 by 0.52, holds until 0.68, then eases to 0 at 1.0.
	 * For example, p=0.42 gives 0.5.
	 */
	private static float smashStrikeCurve(float p) {
		if (p < 0.32F) return 0.0F;
		if (p < 0.52F) return smooth01((p - 0.32F) / 0.20F);
		if (p < 0.68F) return 1.0F;
		return 1.0F - smooth01((p - 0.68F) / 0.32F);
	}

	/**
	 * Unlike the other curves, this one rises from p=0. It reaches 1 at 0.36, holds until 0.56 and
	 * falls to 0 at 1.0. For example, p=0.18 gives 0.5.
	 */
	private static float clapCurve(float p) {
		if (p < 0.36F) return smooth01(p / 0.36F);
		if (p < 0.56F) return 1.0F;
		return 1.0F - smooth01((p - 0.56F) / 0.44F);
	}

	/**
	 * Smoothstep on input bounded to 0..1, so the output runs from 0 to 1 with flat ends. For
	 * example, 0.25 gives 0.0625·2.5 = 0.15625 and 0.5 gives 0.5.
	 */
	private static float smooth01(float v) {
		v = Mth.m_14036_(v, 0.0F, 1.0F);
		return v * v * (3.0F - 2.0F * v);
	}

	/**
	 * Shifts by the pivot (given in sixteenths, so divided by 16), appends the z, then y, then x
	 * rotations, and undoes the shift. Each cube therefore turns about that pivot rather than the
	 * origin. Zero angles add no rotation.
	 */
	private static void rotateAround(PoseStack pose, float x, float y, float z, float xRot, float yRot, float zRot) {
		pose.m_252880_(x / 16.0F, y / 16.0F, z / 16.0F);
		if (zRot != 0.0F) {
			pose.m_252781_(Axis.f_252403_.m_252961_(zRot));
		}
		if (yRot != 0.0F) {
			pose.m_252781_(Axis.f_252436_.m_252961_(yRot));
		}
		if (xRot != 0.0F) {
			pose.m_252781_(Axis.f_252529_.m_252961_(xRot));
		}
		pose.m_252880_(-x / 16.0F, -y / 16.0F, -z / 16.0F);
	}
}

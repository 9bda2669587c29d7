/*
 * Registers one harmful mob effect, inhibitor_disruption, with a cyan-like tint. The effect class
 * adds no behaviour of its own, so any gameplay impact must come from code that checks for it.
 */
package com.quavilio.galactus.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEffects {
    /**
     * Must be attached to the mod event bus before the effect exists.
     */
    public static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "galaxy");
    public static final RegistryObject<MobEffect> INHIBITOR_DISRUPTION = EFFECTS.register("inhibitor_disruption", InhibitorDisruptionEffect::new);

    private ModEffects() {}

    private static final class InhibitorDisruptionEffect extends MobEffect {
        /**
         * Only category and colour are set; there are no tick overrides.
         */
        private InhibitorDisruptionEffect() { super(MobEffectCategory.HARMFUL, 0x28E6FF); }
    }
}

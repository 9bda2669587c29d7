/*
 * Radar block entity that gives GeckoLib an animation cache and a single controller looping the
 * rotate animation.
 */
package com.quavilio.galactus.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class DoomRadarBlockEntity extends BlockEntity implements GeoBlockEntity {
    private static final RawAnimation ROTATE = RawAnimation.begin().thenLoop("animation.radar.rotate");
    /**
     * The cache is per block entity, so each placed radar keeps its own animation timing.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public DoomRadarBlockEntity(BlockPos pos, BlockState state) {
        // The type comes from a registry supplier, so a radar can only be built after
        // registration.
        super(ModBlockEntities.DOOM_RADAR.get(), pos, state);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A transition of 0 ticks starts the loop with no blend, and setAndContinue keeps ROTATE
        // playing.
        controllers.add(new AnimationController<>(this, "radar_controller", 0, state -> state.setAndContinue(ROTATE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

}

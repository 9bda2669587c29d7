// Stand-in for GeckoLib (host library): only what galaxy calls.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

/**
 * The stored tick is never read; setAndContinue only hands the animation to the controller.
 */
public class AnimationState<T extends GeoAnimatable> {
    private final T animatable;
    private final AnimationController<T> controller;
    private final double animationTick;

    public AnimationState(T animatable, AnimationController<T> controller, double animationTick) {
        this.animatable = animatable;
        this.controller = controller;
        this.animationTick = animationTick;
    }

    public PlayState setAndContinue(RawAnimation animation) {
        controller.setAnimation(animation);
        return PlayState.CONTINUE;
    }
}

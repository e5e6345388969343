// Stand-in for GeckoLib: what a controller's handler sees each time it runs.
package com.geckolib.animation;

import com.geckolib.animation.object.PlayState;

public record AnimationState<T>(T animatable, AnimationController<T> controller) {
    public PlayState setAndContinue(RawAnimation animation) {
        controller.setAnimation(animation);
        return PlayState.CONTINUE;
    }
}

// Stand-in for GeckoLib: a named animation controller; its handler picks the animation each time it runs.
package com.geckolib.animation;

import com.geckolib.animation.object.PlayState;

public class AnimationController<T> {
    @FunctionalInterface
    public interface AnimationStateHandler<A> {
        PlayState handle(AnimationState<A> state);
    }

    private final String name;
    private final AnimationStateHandler<T> handler;
    /**
     * Stored but never read in this stub; in GeckoLib it sets how many ticks the blend into a new
     * animation lasts.
     */
    private int transitionTicks;
    private PlayState playState = PlayState.STOP;
    private RawAnimation currentAnimation;
    private Double animationPoint;

    public AnimationController(String name, int transitionTicks, AnimationStateHandler<T> handler) {
        this.name = name;
        this.transitionTicks = transitionTicks;
        this.handler = handler;
    }

    public String getName() {
        return name;
    }

    /** Runs the handler once, as a renderer does each frame. */
    public void process(T animatable) {
        playState = handler.handle(new AnimationState<>(animatable, this));
        if (playState == PlayState.STOP) {
            currentAnimation = null;
            animationPoint = null;
        } else {
            animationPoint = animationPoint == null ? 0.0 : animationPoint + 1.0;
        }
    }

    void setAnimation(RawAnimation animation) {
        if (currentAnimation == null || !currentAnimation.toString().equals(animation.toString())) {
            animationPoint = null;
        }
        currentAnimation = animation;
    }

    public void reset() {
        playState = PlayState.STOP;
        currentAnimation = null;
        animationPoint = null;
    }

    public void setTransitionTicks(int ticks) {
        transitionTicks = ticks;
    }

    public PlayState getPlayState() {
        return playState;
    }

    public RawAnimation getCurrentRawAnimation() {
        return currentAnimation;
    }

    /** Frames played of the current animation, or null when none plays. */
    public Double getCurrentAnimationPoint() {
        return animationPoint;
    }
}

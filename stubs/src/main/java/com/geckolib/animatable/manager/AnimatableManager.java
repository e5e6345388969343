// Stand-in for GeckoLib: the animation controllers of one animatable, by name.
package com.geckolib.animatable.manager;

import com.geckolib.animation.AnimationController;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AnimatableManager<T> {
    /** Collects the controllers an animatable registers. */
    public record ControllerRegistrar(List<AnimationController<?>> controllers) {
        public ControllerRegistrar remove(String name) {
            controllers.removeIf(controller -> controller.getName().equals(name));
            return this;
        }
    }

    private final Map<String, AnimationController<T>> controllers = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public AnimatableManager(ControllerRegistrar registrar) {
        for (AnimationController<?> controller : registrar.controllers()) {
            controllers.put(controller.getName(), (AnimationController<T>) controller);
        }
    }

    public Map<String, AnimationController<T>> getAnimationControllers() {
        return controllers;
    }
}

// Stand-in for GeckoLib: the animation managers of an animatable, made on first use.
package com.geckolib.animatable.instance;

import com.geckolib.animatable.manager.AnimatableManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public class AnimatableInstanceCache<T> {
    private final Consumer<AnimatableManager.ControllerRegistrar> registerControllers;
    private final Map<Long, AnimatableManager<T>> managers = new HashMap<>();

    public AnimatableInstanceCache(Consumer<AnimatableManager.ControllerRegistrar> registerControllers) {
        this.registerControllers = registerControllers;
    }

    /** The manager for the id; the controllers are registered the first time it is asked for. */
    public AnimatableManager<T> getManagerForId(long id) {
        return managers.computeIfAbsent(id, key -> {
            AnimatableManager.ControllerRegistrar registrar = new AnimatableManager.ControllerRegistrar(new ArrayList<>());
            registerControllers.accept(registrar);
            return new AnimatableManager<>(registrar);
        });
    }
}

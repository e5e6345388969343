// Stand-in for Dragon Survival: a player's dragon state.
package by.dragonsurvivalteam.dragonsurvival.common.capability;

import by.dragonsurvivalteam.dragonsurvival.registry.dragon.body.DragonBody;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;

public class DragonStateHandler {
    /** Set when the body changed, until the renderers took it in. */
    public boolean refreshBody;
    private ResourceKey<?> speciesKey;
    private Holder<DragonBody> body;

    /** Makes the player a dragon of this species and body; a null species makes it human. */
    public void setType(ResourceKey<?> species, Holder<DragonBody> body) {
        this.speciesKey = species;
        this.body = body;
        this.refreshBody = true;
    }

    public ResourceKey<?> speciesKey() {
        return speciesKey;
    }

    public Holder<DragonBody> body() {
        return body;
    }

    public boolean isDragon() {
        return speciesKey != null;
    }
}

// Stand-in for Dragon Survival: its client-side singletons.
package by.dragonsurvivalteam.dragonsurvival.client;

import by.dragonsurvivalteam.dragonsurvival.client.models.DragonModel;

public final class DragonSurvivalClient {
    public static final DragonModel DRAGON_MODEL = new DragonModel();

    private DragonSurvivalClient() {}
}

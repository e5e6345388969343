// Stand-in for Dragon Survival: a player that exists only to own a preview dragon; it lives in the client's level.
package by.dragonsurvivalteam.dragonsurvival.client.util;

import by.dragonsurvivalteam.dragonsurvival.common.capability.DragonStateHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

public class FakeClientPlayer extends Player {
    public DragonStateHandler handler;
    public boolean useVisualScale;
    public float scale;

    public FakeClientPlayer(int number) {
        super(Minecraft.getInstance().level);
    }
}

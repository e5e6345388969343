// Stand-in for Minecraft: a player.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Player extends Entity {
    public static final EntityType<Player> TYPE = new EntityType<>("minecraft:player");

    private boolean spectator;

    public Player(Level level) {
        super(TYPE, level);
    }

    /**
     * Minecraft derives this from the game mode; in this stub it is a plain flag.
     */
    public boolean isSpectator() {
        return spectator;
    }

    public void setSpectator(boolean spectator) {
        this.spectator = spectator;
    }
}

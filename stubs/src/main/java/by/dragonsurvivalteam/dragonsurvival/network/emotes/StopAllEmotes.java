// Stand-in for Dragon Survival: tells the server every emote of the player stopped.
package by.dragonsurvivalteam.dragonsurvival.network.emotes;

public record StopAllEmotes(int playerId) {
    @Override
    public String toString() {
        return "StopAllEmotes";
    }
}

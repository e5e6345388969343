// Stand-in for Dragon Survival: tells the server an emote started or stopped.
package by.dragonsurvivalteam.dragonsurvival.network.emotes;

import by.dragonsurvivalteam.dragonsurvival.registry.dragon.body.emotes.DragonEmote;

public record SyncEmote(int playerId, DragonEmote emote, boolean stop) {
    @Override
    public String toString() {
        return "SyncEmote " + emote.key() + (stop ? " stop" : " start");
    }
}

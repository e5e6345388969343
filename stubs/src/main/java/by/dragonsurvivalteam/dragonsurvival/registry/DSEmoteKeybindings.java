// Stand-in for Dragon Survival: holds its emote keybinds.
package by.dragonsurvivalteam.dragonsurvival.registry;

import by.dragonsurvivalteam.dragonsurvival.client.emotes.EmoteKeybinds;

public final class DSEmoteKeybindings {
    public static EmoteKeybinds EMOTE_KEYBINDS = new EmoteKeybinds();

    private DSEmoteKeybindings() {}
}

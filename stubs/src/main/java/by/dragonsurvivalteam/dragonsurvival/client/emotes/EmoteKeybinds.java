// Stand-in for Dragon Survival: its keybinds that play emotes.
package by.dragonsurvivalteam.dragonsurvival.client.emotes;

public class EmoteKeybinds {
}

// Stand-in for NeoForge: when a key mapping counts.
package net.neoforged.neoforge.client.settings;

public enum KeyConflictContext {
    IN_GAME
}

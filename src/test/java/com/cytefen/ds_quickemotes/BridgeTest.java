/*
 * Checks DSEmoteBridge's group toggling, emote lookup and keybind suspension, and the info lines
 * EmoteAttributeLines builds for an emote, on the fixture from GameTest, with packets recording
 * what was sent.
 */
package com.cytefen.ds_quickemotes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import by.dragonsurvivalteam.dragonsurvival.registry.DSEmoteKeybindings;
import by.dragonsurvivalteam.dragonsurvival.registry.dragon.body.emotes.DragonEmote;

import com.cytefen.ds_quickemotes.bridge.DSEmoteBridge;
import com.cytefen.ds_quickemotes.client.util.EmoteAttributeLines;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;

/** The bridge to Dragon Survival and the emote attribute lines. */
class BridgeTest extends GameTest {
    @Test
    void toggleGroupStopsWhenAllPlayElseStartsOnlyTheMissing() {
        DragonEmote sit = pose("sit");
        DragonEmote wave = gesture("wave");
        dragon(sit, wave);
        // An empty group sends nothing, as the first packet assertion shows.
        DSEmoteBridge.toggleGroup(MC.player, List.of());
        dragonEntity().beginPlayingEmote(sit);
        // With sit already playing, toggling sit and wave starts only wave.
        DSEmoteBridge.toggleGroup(MC.player, List.of(sit, wave));
        assertEquals(List.of("SyncEmote wave start"), packets);
        // Once both play, the same toggle stops both, in group order.
        DSEmoteBridge.toggleGroup(MC.player, List.of(sit, wave));
        assertEquals(List.of("SyncEmote wave start", "SyncEmote sit stop", "SyncEmote wave stop"), packets);
        assertEquals(List.of(), playing());
    }

    @Test
    void findEmoteMatchesKeyOrAnimationKeyAndTheFirstWins() {
        DragonEmote hello = new DragonEmote("wave_anim", Optional.of("hello"), 1.0, -1, true, true, false, false, false, false, Optional.empty());
        DragonEmote second = new DragonEmote("other_anim", Optional.of("hello"), 1.0, -1, true, true, false, false, false, false, Optional.empty());
        List<DragonEmote> emotes = List.of(hello, second);
        // Both emotes carry hello in their second field and the first in list order wins; plain
        // keys match the first field.
        assertSame(hello, DSEmoteBridge.findEmote(emotes, "hello"));
        assertSame(hello, DSEmoteBridge.findEmote(emotes, "wave_anim"));
        assertSame(second, DSEmoteBridge.findEmote(emotes, "other_anim"));
    }

    @Test
    void suspendingTwiceThenRestoringBringsBackTheOriginalKeybinds() {
        DSEmoteBridge.suspendEmoteKeybinds();
        DSEmoteBridge.suspendEmoteKeybinds();
        // One restore after two suspends must still give back the object captured before the mod
        // loaded.
        DSEmoteBridge.restoreEmoteKeybinds();
        assertSame(OWN_EMOTE_KEYBINDS, DSEmoteKeybindings.EMOTE_KEYBINDS);
    }

    private static List<String> lines(DragonEmote emote) {
        return EmoteAttributeLines.of(MC.player, emote).stream().map(Component::getString).toList();
    }

    @Test
    void durationComesFromTheAnimationWhenUnsetAndIsEndlessPastAMillionTicks() {
        DragonEmote roar = emote("roar", false, false, -1);
        dragon("center", Map.of("roar", 50.0), roar);
        // No duration of its own, so the 50-tick animation length is used: 50 / 20 ticks a second
        // gives 2.5s; index 1 skips the loops line.
        assertEquals("Duration: 2.5s", lines(roar).get(1));
        // 1,000,001 ticks is past a million, so it prints as Endless.
        assertEquals("Duration: Endless", lines(emote("roar", false, false, 1_000_001)).get(1));
    }

    @Test
    void speedAndFlagLinesShowOnlyWhenTheyMatter() {
        dragon();
        // Speed 1.0 and unset flags add no line; in the flagged emote speed 1.5 adds one and 20
        // ticks prints as 1.0s.
        assertEquals(List.of("Loops: Yes", "Duration: anim", "Blends: No", "Can move: No", "Sound: No"), lines(pose("sit")));
        DragonEmote flagged = new DragonEmote("x", Optional.empty(), 1.5, 20, false, true, true, false, true, true, Optional.of("s"));
        assertEquals(List.of("Loops: No", "Duration: 1.0s", "Speed: ×1.5", "Blends: Yes", "Can move: Yes", "Sound: Yes",
                "Locks the head", "Third person"), lines(flagged));
    }
}

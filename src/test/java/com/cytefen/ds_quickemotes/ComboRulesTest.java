/*
 * Checks the combo rules directly, without opening any screen: how a combo's key is formed, which
 * groups ForceLoop accepts, which lock its tick drops, and how EmoteComboStore reads and writes
 * per-species files under the working directory.
 */
package com.cytefen.ds_quickemotes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import by.dragonsurvivalteam.dragonsurvival.registry.dragon.body.emotes.DragonEmote;

import com.cytefen.ds_quickemotes.combo.ComboActivation;
import com.cytefen.ds_quickemotes.combo.EmoteCombo;
import com.cytefen.ds_quickemotes.combo.EmoteComboStore;
import com.cytefen.ds_quickemotes.combo.ForceLoop;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

/** Combo keys, force-loop limits and ticks, and the combo files. */
class ComboRulesTest extends GameTest {
    @Test
    void comboKeyIgnoresOrderAndDuplicatesAndTheEmptyKeyIsNeverActive() {
        String key = ComboActivation.keyOf(new EmoteCombo("x", List.of("b", "a", "a")));
        // b, a, a and a, b give the same key, so order and repeats do not count.
        assertEquals(key, ComboActivation.keyOf(new EmoteCombo("y", List.of("a", "b"))));
        String empty = ComboActivation.keyOf(new EmoteCombo("z", List.of()));
        ComboActivation.activate(empty);
        // Activating the key of an empty combo has no effect.
        assertFalse(ComboActivation.isActive(empty));
    }

    @Test
    void forceLoopRefusesEmptyGroupsSecondNonBlendAndMoreThanFourEmotes() {
        assertFalse(ForceLoop.setForced(List.of(), true));
        // Two non-blending emotes in one group are refused.
        assertFalse(ForceLoop.setForced(List.of(pose("sit"), pose("lie")), true));
        assertTrue(ForceLoop.setForced(List.of(pose("sit"), gesture("a"), gesture("b")), true));
        // The same three emotes in another order replace that lock rather than adding a second, so
        // three stay locked.
        assertTrue(ForceLoop.setForced(List.of(gesture("b"), gesture("a"), pose("sit")), true), "locking again replaces");
        assertTrue(ForceLoop.setForced(List.of(gesture("c")), true));
        // sit, a, b and c make four locked emotes; d would be the fifth, so it is refused and not
        // locked.
        assertFalse(ForceLoop.setForced(List.of(gesture("d")), true));
        assertFalse(ForceLoop.isForced(List.of(gesture("d"))));
    }

    @Test
    void tickDropsADisplacedLockAndLeavesAPlayingGroupAlone() {
        DragonEmote sit = pose("sit");
        DragonEmote wave = gesture("wave");
        DragonEmote roar = pose("roar");
        dragon(sit, wave, roar, pose("lie"));
        ForceLoop.setForced(List.of(sit, wave), true);
        ForceLoop.setForced(List.of(pose("lie")), true);
        dragonEntity().beginPlayingEmote(sit);
        dragonEntity().beginPlayingEmote(wave);
        dragonEntity().beginPlayingEmote(roar);
        // One tick with sit, wave and roar playing keeps the sit and wave lock, drops the lie lock
        // and sends no packet.
        ForceLoop.tick(MC.player);
        assertTrue(ForceLoop.isForced(List.of(sit, wave)));
        assertFalse(ForceLoop.isForced(List.of(pose("lie"))));
        assertEquals(List.of(), packets);
    }

    @Test
    void unreadableFileReadsAsNoCombos() throws Exception {
        // Combo files live at ds_quickemotes/emote_combos/namespace/path.json, relative to the
        // working directory.
        Path file = Path.of("ds_quickemotes/emote_combos/dragonsurvival/cave.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "{ not json");
        assertEquals(List.of(), EmoteComboStore.getCombos(SPECIES));
    }

    @Test
    void idClimbingOutOfTheFolderStaysInside() {
        Identifier escaping = Identifier.fromNamespaceAndPath("dragonsurvival", "../../escape");
        EmoteComboStore.setCombos(escaping, List.of(new EmoteCombo("A", List.of("sit"))));
        EmoteComboStore.save(escaping);
        assertTrue(Files.exists(Path.of("ds_quickemotes/emote_combos/dragonsurvival/______escape.json")));
        assertFalse(Files.exists(Path.of("ds_quickemotes/escape.json")));
    }

    @Test
    void speciesNeverLoadedOrSetWritesNoFile() {
        // forest was neither read nor set, so save has nothing to write.
        EmoteComboStore.save(Identifier.fromNamespaceAndPath("dragonsurvival", "forest"));
        assertFalse(Files.exists(Path.of("ds_quickemotes/emote_combos/dragonsurvival/forest.json")));
    }
}

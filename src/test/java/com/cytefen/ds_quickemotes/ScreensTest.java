/*
 * Drives the combo editor and the emote wheel through the client using helpers inherited from
 * GameTest. Each test builds a dragon with emotes (or none), opens a screen, then clicks, scrolls,
 * presses keys or ticks. It then renders a frame and checks the frame's texts, tooltips or mesh
 * colours. Combo state is set and read through EmoteComboStore and ComboActivation around these
 * steps.
 */
package com.cytefen.ds_quickemotes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytefen.ds_quickemotes.client.screen.ComboEditorScreen;
import com.cytefen.ds_quickemotes.combo.ComboActivation;
import com.cytefen.ds_quickemotes.combo.EmoteCombo;
import com.cytefen.ds_quickemotes.combo.EmoteComboStore;
import com.cytefen.ds_quickemotes.config.QuickEmotesConfig;

import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The combo editor's and the wheel's rules, and how the wheel fits its labels. */
class ScreensTest extends GameTest {
    /**
     * Indicator colours as 24-bit RGB, matched against frame.meshColors in
     * forcedIndicatorWinsOverFullAndPartial.
     */
    private static final int FULL = 0xFFD84D;
    private static final int PARTIAL = 0xFF9800;
    private static final int FORCED = 0xFF3B30;

    /**
     * Returns the combo names for SPECIES, calling forgetCombos before getCombos reads them;
     * cancelThrowsTheEditsAway compares this list with what was saved.
     */
    private static List<String> savedNames() throws ReflectiveOperationException {
        forgetCombos();
        return EmoteComboStore.getCombos(SPECIES).stream().map(EmoteCombo::name).toList();
    }

    @Test
    void editorIgnoresAFifthMemberAndSaysWhy() {
        // Five gestures for a four-slot combo, so the click on "e" is the one the editor must
        // refuse.
        dragon(gesture("a"), gesture("b"), gesture("c"), gesture("d"), gesture("e"));
        MC.setScreen(new ComboEditorScreen());
        clickText(frame(), "New", 0);
        for (String key : List.of("a", "b", "c", "d", "e")) {
            clickText(frame(), key, 0);
        }
        GuiGraphicsExtractor frame = frame();
        assertTrue(texts(frame).contains("4 / 4 emotes"), texts(frame).toString());
        // The refusal shows as a tooltip on a fresh frame, while the count stays at 4 / 4.
        assertTrue(frame().tooltips.contains(List.of("A combo holds at most 4 emotes")));
    }

    @Test
    void editorRefusesASecondNonBlendMemberAndShowsUnknownOnesInRed() {
        // "lie" is a pose like "sit", and "ghost" is not among the dragon's emotes at all.
        dragon(pose("sit"), pose("lie"));
        EmoteComboStore.setCombos(SPECIES, List.of(new EmoteCombo("A", List.of("sit", "ghost"))));
        MC.setScreen(new ComboEditorScreen());
        // Adding "lie" would put a second non-blend emote next to "sit", so the count stays 2 / 4
        // (sit and ghost).
        clickText(frame(), "lie", 0);
        GuiGraphicsExtractor frame = frame();
        assertTrue(texts(frame).contains("2 / 4 emotes"));
        assertTrue(frame().tooltips.contains(List.of("A combo holds only one emote that does not blend")));
        // The mask drops the alpha byte, so only the RGB of the "· ghost" line is compared.
        assertEquals(0xFF6B6B, frame.texts.stream().filter(text -> text.text().equals("· ghost")).findFirst().orElseThrow().color() & 0xFFFFFF);
    }

    @Test
    void deletingTheLastComboSelectsTheOneAbove() {
        dragon(pose("sit"));
        EmoteComboStore.setCombos(SPECIES, List.of(new EmoteCombo("First", List.of()), new EmoteCombo("Last", List.of())));
        MC.setScreen(new ComboEditorScreen());
        clickText(frame(), "Last", 0);
        clickText(frame(), "Delete", 0);
        // No text may start with "Last" after the delete, and "First" must appear twice for the
        // remaining combo to count as selected.
        assertEquals(List.of("First", "First"), texts(frame()).stream().filter(text -> text.startsWith("First") || text.startsWith("Last")).toList());
    }

    @Test
    void editorWithoutASpeciesMakesNoCombo() {
        // No dragon() call here, so there is no species; "New" must leave the list empty.
        MC.setScreen(new ComboEditorScreen());
        clickText(frame(), "New", 0);
        assertTrue(texts(frame()).contains("No combos"));
    }

    @Test
    void cancelThrowsTheEditsAway() throws Exception {
        dragon(pose("sit"));
        EmoteComboStore.setCombos(SPECIES, List.of(new EmoteCombo("Kept", List.of("sit"))));
        // Only "Kept" reaches storage; the combo that "New" adds later exists only in the editor
        // until Cancel drops it.
        EmoteComboStore.save(SPECIES);
        MC.setScreen(new ComboEditorScreen());
        clickText(frame(), "New", 0);
        clickText(frame(), "Cancel", 0);
        assertEquals(List.of("Kept"), savedNames());
    }

    @Test
    void pagesHoldPageSizeEntriesAndStopAtBothEnds() {
        // With 11 gestures and 4 per page there are 3 pages: e1-e4, e5-e8 and e9-e11.
        QuickEmotesConfig.PAGE_SIZE.set(4);
        dragon("four", Map.of(), gesture("e1"), gesture("e2"), gesture("e3"), gesture("e4"), gesture("e5"),
                gesture("e6"), gesture("e7"), gesture("e8"), gesture("e9"), gesture("e10"), gesture("e11"));
        open(GLFW.GLFW_KEY_X);
        // Scrolling by +1 on page 1 must not move, since paging stops at the first page.
        MC.mouseHandler.onScroll(1);
        assertTrue(texts(frame()).containsAll(List.of("1/3", "e1", "e4")));
        // Three scrolls by -1 go from page 1 to 2 to 3, and the third must stay on 3.
        for (int scroll = 0; scroll < 3; scroll++) {
            MC.mouseHandler.onScroll(-1);
        }
        // Waits 150 ms before the frame is read.
        sleep(150);
        List<String> last = texts(frame());
        assertTrue(last.containsAll(List.of("3/3", "e9", "e10", "e11")), last.toString());
        assertFalse(last.contains("e8"));
    }

    @Test
    void runningComboWhoseEmotesEndedIsMarkedStopped() {
        dragon(emote("wave", true, false, 5));
        EmoteComboStore.setCombos(SPECIES, List.of(new EmoteCombo("Hi", List.of("wave"))));
        open(GLFW.GLFW_KEY_Z);
        clickSector(1, 2, 0);
        // A new EmoteCombo equal to the saved one is built only to look up the same activation
        // key.
        String key = ComboActivation.keyOf(new EmoteCombo("Hi", List.of("wave")));
        assertTrue(ComboActivation.isActive(key));
        // Ten client ticks let the dragon's emote run out.
        for (int tick = 0; tick < 10; tick++) {
            MC.tick();
        }
        // The frame is discarded; it is drawn so the wheel renders between the ticks and the
        // check.
        frame();
        assertFalse(ComboActivation.isActive(key));
    }

    @Test
    void forcedIndicatorWinsOverFullAndPartial() {
        dragon(pose("sit"), gesture("wave"), gesture("nod"));
        EmoteComboStore.setCombos(SPECIES, List.of(new EmoteCombo("A", List.of("sit", "wave")), new EmoteCombo("B", List.of("nod"))));
        open(GLFW.GLFW_KEY_Z);
        clickSector(1, 3, 1);
        clickSector(2, 3, 1);
        // Stops "wave" on the entity directly rather than through the wheel, while combo A that
        // holds it is still active.
        dragonEntity().stopEmote(gesture("wave"));
        press(GLFW.GLFW_KEY_ESCAPE);
        open(GLFW.GLFW_KEY_Z);
        GuiGraphicsExtractor frame = frame();
        // With A left part-played and B running, only the forced colour may show.
        assertTrue(frame.meshColors.contains(FORCED));
        assertFalse(frame.meshColors.contains(FULL) || frame.meshColors.contains(PARTIAL));
    }

    @Test
    void longLabelsAreWrappedOrCutWithAnEllipsis() {
        dragon(gesture("big happy dance"), gesture("abcdefghijklmnopqrstuvwxyz0123456789"));
        open(GLFW.GLFW_KEY_X);
        List<String> texts = texts(frame());
        // "big happy dance" wraps into one line per word, and the 36-character name is cut to its
        // first 15 characters plus U+2026.
        assertTrue(texts.containsAll(List.of("big", "happy", "dance", "abcdefghijklmno\u2026")), texts.toString());
    }
}

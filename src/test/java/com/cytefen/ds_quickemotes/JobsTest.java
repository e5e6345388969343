/*
 * Exercises each feature end to end as a player would: keys, clicks, scrolls and typed text go
 * through the client's input handlers, time passes through ticks and real sleeps, and results are
 * read from the packets sent, the emotes playing, the texts and entities of drawn frames, the
 * config file and the combo file. Each test starts from GameTest's fresh client, with Z and X as
 * the wheel keys and a dragon of the cave species.
 */
package com.cytefen.ds_quickemotes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import by.dragonsurvivalteam.dragonsurvival.client.render.entity.dragon.DragonRenderer;
import by.dragonsurvivalteam.dragonsurvival.common.capability.DragonStateProvider;
import by.dragonsurvivalteam.dragonsurvival.registry.DSEmoteKeybindings;

import com.cytefen.ds_quickemotes.client.QuickEmoteKeybinds;
import com.cytefen.ds_quickemotes.client.screen.ComboEditorScreen;
import com.cytefen.ds_quickemotes.client.screen.EmoteWheelScreen;
import com.cytefen.ds_quickemotes.combo.ComboActivation;
import com.cytefen.ds_quickemotes.combo.EmoteCombo;
import com.cytefen.ds_quickemotes.combo.EmoteComboStore;
import com.cytefen.ds_quickemotes.combo.ForceLoop;
import com.cytefen.ds_quickemotes.config.QuickEmotesConfig;
import com.mojang.blaze3d.platform.InputConstants;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** One test for each job of shared/jobs.md, driven through the host's input, ticks and frames. */
class JobsTest extends GameTest {
    /**
     * Where the cave species' combos are saved, relative to the working directory.
     */
    private static final Path COMBO_FILE = Path.of("ds_quickemotes/emote_combos/dragonsurvival/cave.json");

    @Test
    void loadRegistersKeyMappingsConfigAndConfigScreen() {
        KeyMapping.Category main = new KeyMapping.Category(Identifier.fromNamespaceAndPath("ds_quickemotes", "main"));
        // The three mappings share the single ds_quickemotes:main category, in this order, with Z,
        // X and left control as defaults.
        assertEquals(List.of(main), keys.getCategories());
        assertEquals(List.of("key.ds_quickemotes.quick_wheel", "key.ds_quickemotes.full_wheel", "key.ds_quickemotes.modifier"),
                keys.getMappings().stream().map(KeyMapping::getName).toList());
        assertEquals(List.of(GLFW.GLFW_KEY_Z, GLFW.GLFW_KEY_X, GLFW.GLFW_KEY_LEFT_CONTROL),
                keys.getMappings().stream().map(mapping -> mapping.getKey().getValue()).toList());
        assertTrue(keys.getMappings().stream().allMatch(mapping -> mapping.getCategory().equals(main)));
        assertSame(QuickEmotesConfig.SPEC, container.getConfigs().get(ModConfig.Type.CLIENT));
        assertTrue(container.getCustomExtension(IConfigScreenFactory.class).isPresent());
    }

    @Test
    void wheelKeysOpenTheirWheelOnlyForAPlayingDragon() {
        dragon(pose("sit"));
        open(GLFW.GLFW_KEY_Z);
        assertFalse(texts(frame()).contains("Save combo"), "the quick wheel has no save button");
        press(GLFW.GLFW_KEY_ESCAPE);
        // Holding the modifier, left control, while pressing the quick key opens the full wheel,
        // the one with Save combo.
        press(GLFW.GLFW_KEY_LEFT_CONTROL);
        open(GLFW.GLFW_KEY_Z);
        release(GLFW.GLFW_KEY_LEFT_CONTROL);
        assertTrue(texts(frame()).contains("Save combo"));
        press(GLFW.GLFW_KEY_ESCAPE);
        // Once the full wheel is on mouse button 3, a button press opens it as a key press would.
        QuickEmoteKeybinds.FULL_WHEEL.setKey(new InputConstants.Key(InputConstants.Type.MOUSE, 3));
        MC.mouseHandler.onButton(3, InputConstants.PRESS);
        assertTrue(texts(frame()).contains("Save combo"));

        // Pressing Z while the full wheel is still open leaves that screen in place.
        open(GLFW.GLFW_KEY_Z);
        assertInstanceOf(EmoteWheelScreen.class, MC.screen, "refused while a screen is open");
        press(GLFW.GLFW_KEY_ESCAPE);
        // Spectators and players with no dragon type get no wheel.
        MC.player.setSpectator(true);
        open(GLFW.GLFW_KEY_Z);
        assertNull(MC.screen);
        MC.player.setSpectator(false);
        DragonStateProvider.getData(MC.player).setType(null, null);
        open(GLFW.GLFW_KEY_Z);
        assertNull(MC.screen);
    }

    @Test
    void fullWheelTogglesHoveredEmoteAndCentreSectorStopsAll() {
        dragon(pose("sit"), gesture("wave"));
        // Two emotes make three sectors: 0 cancels everything, 1 is sit and 2 is wave, in the
        // dragon's emote order.
        open(GLFW.GLFW_KEY_X);
        hover(2, 3);
        // Releasing the wheel key plays the hovered emote.
        release(GLFW.GLFW_KEY_X);
        assertEquals(List.of("SyncEmote wave start"), packets);
        assertEquals(List.of("wave"), playing());

        press(GLFW.GLFW_KEY_X);
        // 120 ms into the closing fade the wheel is still the screen, and this press keeps it
        // open.
        sleep(120);
        MC.renderFrame();
        assertInstanceOf(EmoteWheelScreen.class, MC.screen, "pressing again during the fade reopens");
        clickSector(2, 3, 0);
        // Clicking wave again stops it, and clicking sit starts it.
        clickSector(1, 3, 0);
        assertEquals(List.of("SyncEmote wave start", "SyncEmote wave stop", "SyncEmote sit start"), packets);
        ForceLoop.setForced(List.of(pose("sit")), true);
        ComboActivation.activate("sit");
        // Sector 0 sends a single StopAllEmotes, the fourth packet, and also clears force loops
        // and active combos.
        clickSector(0, 3, 0);
        assertEquals("StopAllEmotes", packets.get(3));
        assertEquals(List.of(), playing());
        assertFalse(ForceLoop.isForced(List.of(pose("sit"))));
        assertFalse(ComboActivation.isActive("sit"));

        // Releasing X now closes the wheel; after the 120 ms fade no screen is left.
        release(GLFW.GLFW_KEY_X);
        sleep(120);
        MC.renderFrame();
        assertNull(MC.screen);
    }

    @Test
    void rightClickForceLoopsUntilReleased() {
        dragon(emote("wave", true, false, 20));
        open(GLFW.GLFW_KEY_X);
        // A right click, button 1, force-loops the only emote, in sector 1 of 2.
        clickSector(1, 2, 1);
        for (int tick = 0; tick < 25; tick++) {
            MC.tick();
        }
        assertEquals(List.of("wave"), playing());
        // The emote lasts 20 ticks, so within 25 ticks it ended once and was restarted, giving a
        // second start packet.
        assertEquals(List.of("SyncEmote wave start", "SyncEmote wave start"), packets);

        // A second right click releases the lock and stops the emote; with no lock the next 25
        // ticks bring no restart.
        clickSector(1, 2, 1);
        for (int tick = 0; tick < 25; tick++) {
            MC.tick();
        }
        assertEquals(List.of(), playing());
        assertEquals("SyncEmote wave stop", packets.get(2));
    }

    @Test
    void quickWheelTogglesSavedCombosAndHintsWhenEmpty() {
        dragon(pose("sit"), gesture("wave"), gesture("nod"));
        EmoteComboStore.setCombos(SPECIES, List.of(new EmoteCombo("Greet", List.of("sit", "wave"))));
        open(GLFW.GLFW_KEY_Z);
        assertTrue(texts(frame()).contains("Greet"));
        // One combo makes two sectors, with the combo in sector 1; clicking it starts both emotes,
        // clicking again stops both.
        clickSector(1, 2, 0);
        assertEquals(List.of("sit", "wave"), playing());
        clickSector(1, 2, 0);
        assertEquals(List.of(), playing());
        // Two starts and two stops: four packets.
        assertEquals(4, packets.size());

        press(GLFW.GLFW_KEY_ESCAPE);
        EmoteComboStore.setCombos(SPECIES, List.of());
        open(GLFW.GLFW_KEY_Z);
        assertTrue(texts(frame()).contains("No combos yet: save one from the full wheel or the editor"));
    }

    @Test
    void scrollingChangesPageAndThePageIsRemembered() {
        // Eleven emotes at nine a page make two pages, the second holding e10 and e11.
        dragon("paged", Map.of(), gesture("e1"), gesture("e2"), gesture("e3"), gesture("e4"), gesture("e5"),
                gesture("e6"), gesture("e7"), gesture("e8"), gesture("e9"), gesture("e10"), gesture("e11"));
        open(GLFW.GLFW_KEY_X);
        assertTrue(texts(frame()).contains("1/2"));
        // Scrolling down, -1, moves to the next page.
        MC.mouseHandler.onScroll(-1);
        assertTrue(texts(frame()).contains("2/2"));
        press(GLFW.GLFW_KEY_ESCAPE);
        // Reopening lands on the page last shown.
        open(GLFW.GLFW_KEY_X);
        assertTrue(texts(frame()).containsAll(List.of("2/2", "e10", "e11")));
    }

    @Test
    void hoverShowsNameInfoIndicatorAndPreviewAndTheLockKeepsIt() throws Exception {
        dragon(emote("roar", false, false, 30), gesture("wave"));
        open(GLFW.GLFW_KEY_X);
        // Clicking roar, sector 1 of 3, plays it; its 30 ticks show as 1.5s.
        clickSector(1, 3, 0);
        frame();
        // Two frames with sleeps between them let the hover info and preview fade in before
        // anything is checked.
        sleep(100);
        GuiGraphicsExtractor frame = frame();
        assertTrue(texts(frame).containsAll(List.of("roar", "Loops: No", "Duration: 1.5s", "Running")), texts(frame).toString());
        // The assertion looks for this exact colour among the drawn meshes.
        assertTrue(frame.meshColors.contains(0xFFD84D), "full indicator band");
        assertEquals(List.of("roar"), ((DragonRenderer.DragonRenderState) frame.entities.get(0)).emotes);

        // After the click the mouse is on the button, not on a sector, yet the preview still shows
        // roar, and the setting is written to the client config file at once.
        clickText(frame, "Lock preview", 0);
        sleep(300);
        frame();
        assertEquals(List.of("roar"), ((DragonRenderer.DragonRenderState) frame().entities.get(0)).emotes);
        assertTrue(QuickEmotesConfig.PREVIEW_LOCK.get());
        assertTrue(Files.readString(Path.of("config/ds_quickemotes-client.toml")).contains("previewLock = true"));
    }

    @Test
    void styleButtonSwitchesLabelsAndSavesTheStyle() throws Exception {
        dragon(gesture("wave"));
        open(GLFW.GLFW_KEY_X);
        GuiGraphicsExtractor frame = frame();
        // Radial labels are split across lines, so the cancel label is never drawn as one whole
        // text.
        assertFalse(texts(frame).contains("Cancel all emotes"), "radial labels wrap in their sector");
        // The style button's label names the current style, so after the click it reads Floating
        // labels.
        clickText(frame, "Radial labels", 0);
        assertEquals(QuickEmotesConfig.LabelStyle.FLOATING, QuickEmotesConfig.LABEL_STYLE.get());
        assertTrue(Files.readString(Path.of("config/ds_quickemotes-client.toml")).contains("labelStyle = \"FLOATING\""));
        assertTrue(texts(frame()).containsAll(List.of("Cancel all emotes", "Floating labels")));
    }

    @Test
    void saveComboStoresThePlayingEmotesOnce() throws Exception {
        dragon(pose("sit"), gesture("wave"));
        open(GLFW.GLFW_KEY_X);
        // Nothing plays yet, so this click saves nothing.
        clickText(frame(), "Save combo", 0);
        assertFalse(Files.exists(COMBO_FILE), "nothing plays, so the button is inactive");
        clickSector(1, 3, 0);
        clickSector(2, 3, 0);
        GuiGraphicsExtractor frame = frame();
        // Both clicks use one frame's positions; the second must not add a copy, so the file holds
        // one combo with an empty name.
        clickText(frame, "Save combo", 0);
        clickText(frame, "Save combo", 0);
        forgetCombos();
        assertEquals(List.of(new EmoteCombo("", List.of("sit", "wave"))), EmoteComboStore.getCombos(SPECIES));
        // The saved combo is marked active, found through the same emotes in another order.
        assertTrue(ComboActivation.isActive(ComboActivation.keyOf(new EmoteCombo("", List.of("wave", "sit")))));
    }

    @Test
    void editorMakesNamesAndSavesACombo() throws Exception {
        dragon(pose("sit"), gesture("wave"));
        open(GLFW.GLFW_KEY_X);
        clickText(frame(), "Edit combos", 0);
        assertInstanceOf(ComboEditorScreen.class, MC.screen);
        clickText(frame(), "New", 0);
        clickText(frame(), "sit", 0);
        clickText(frame(), "wave", 0);
        // These points depend on the editor layout at 480x270: (200, 95) must be on the wave row,
        // and the click at (200, 165) must focus the name field for the typed Hi to become the
        // name.
        MC.mouseHandler.moveTo(200, 95);
        frame();
        assertEquals(List.of("wave"), ((DragonRenderer.DragonRenderState) frame().entities.get(0)).emotes, "hovered row previews");
        click(200, 165, 0);
        "Hi".chars().forEach(c -> MC.keyboardHandler.onChar((char) c));
        // Done saves the combo and closes the editor without going back to the wheel.
        clickText(frame(), "Done", 0);
        assertNull(MC.screen);
        forgetCombos();
        assertEquals(List.of(new EmoteCombo("Hi", List.of("sit", "wave"))), EmoteComboStore.getCombos(SPECIES));
    }

    @Test
    void combosAreWrittenPerSpeciesAndReadBackAfterARestart() throws Exception {
        EmoteComboStore.setCombos(SPECIES, List.of(new EmoteCombo("A", List.of("sit"))));
        EmoteComboStore.save(SPECIES);
        assertTrue(Files.exists(COMBO_FILE));
        // With the cache dropped, the read must come from the file just written.
        forgetCombos();
        assertEquals(List.of(new EmoteCombo("A", List.of("sit"))), EmoteComboStore.getCombos(SPECIES));
    }

    @Test
    void emoteKeybindsAreSuspendedWhileWheelOrEditorIsOpen() {
        dragon(pose("sit"));
        open(GLFW.GLFW_KEY_X);
        assertNotSame(OWN_EMOTE_KEYBINDS, DSEmoteKeybindings.EMOTE_KEYBINDS);
        clickText(frame(), "Edit combos", 0);
        // The keybinds stay swapped when moving from the wheel to the editor, and return only once
        // the editor closes.
        assertNotSame(OWN_EMOTE_KEYBINDS, DSEmoteKeybindings.EMOTE_KEYBINDS);
        press(GLFW.GLFW_KEY_ESCAPE);
        assertSame(OWN_EMOTE_KEYBINDS, DSEmoteKeybindings.EMOTE_KEYBINDS);
    }

    @Test
    void configValuesShapeTheWheelAndTheConfigScreenShowsThem() {
        dragon(gesture("a"), gesture("b"), gesture("c"), gesture("d"), gesture("e"));
        // At four a page, five emotes need two pages.
        QuickEmotesConfig.PAGE_SIZE.set(4);
        open(GLFW.GLFW_KEY_X);
        assertTrue(texts(frame()).contains("1/2"));
        press(GLFW.GLFW_KEY_ESCAPE);
        MC.setScreen(container.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(container, null));
        assertInstanceOf(ConfigurationScreen.class, MC.screen);
        // The screen shows the page size just set and the default radial style.
        assertTrue(texts(frame()).containsAll(List.of("Emotes per page: 4", "Label style: Radial")));
    }
}

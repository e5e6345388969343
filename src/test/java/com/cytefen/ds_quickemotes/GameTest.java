/*
 * Base for the client tests: the mod is loaded once, its key-mapping registration is kept, and
 * every sent packet is recorded as text. Before each test the screen, level, player, force loops,
 * active combos, wheel keys, config values, on-disk folders and combo cache are reset. Subclasses
 * build a dragon with dragon, drive it with press, click, hover and the sector helpers, and
 * inspect drawn frames through texts and clickText, so a test reads like a player's own steps.
 */
package com.cytefen.ds_quickemotes;

import by.dragonsurvivalteam.dragonsurvival.client.emotes.EmoteKeybinds;
import by.dragonsurvivalteam.dragonsurvival.client.render.ClientDragonRenderer;
import by.dragonsurvivalteam.dragonsurvival.common.capability.DragonStateProvider;
import by.dragonsurvivalteam.dragonsurvival.common.entity.DragonEntity;
import by.dragonsurvivalteam.dragonsurvival.registry.DSEmoteKeybindings;
import by.dragonsurvivalteam.dragonsurvival.registry.dragon.body.DragonBody;
import by.dragonsurvivalteam.dragonsurvival.registry.dragon.body.emotes.DragonEmote;
import by.dragonsurvivalteam.dragonsurvival.registry.dragon.body.emotes.DragonEmoteSet;

import com.cytefen.ds_quickemotes.client.QuickEmoteKeybinds;
import com.cytefen.ds_quickemotes.combo.ComboActivation;
import com.cytefen.ds_quickemotes.combo.EmoteComboStore;
import com.cytefen.ds_quickemotes.combo.ForceLoop;
import com.cytefen.ds_quickemotes.config.QuickEmotesConfig;
import com.mojang.blaze3d.platform.InputConstants;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.lwjgl.glfw.GLFW;

/** Loads the mod once as the host does and gives each test a fresh client player in a fresh game directory. */
abstract class GameTest {
    static final Minecraft MC = Minecraft.getInstance();
    /**
     * Taken at class initialisation, before loadMod runs, so tests can check the keybinds object
     * is back to this one.
     */
    static final EmoteKeybinds OWN_EMOTE_KEYBINDS = DSEmoteKeybindings.EMOTE_KEYBINDS;
    static final Identifier SPECIES = Identifier.fromNamespaceAndPath("dragonsurvival", "cave");
    /**
     * Filled by the packet listener with each payload's text and cleared before each test, so a
     * test sees only its own packets, in order.
     */
    static final List<String> packets = new ArrayList<>();
    static ModContainer container;
    static RegisterKeyMappingsEvent keys;

    @BeforeAll
    static void loadMod() throws Exception {
        // Every subclass runs this, but the shared static container lets only the first call load
        // the mod.
        if (container == null) {
            IEventBus modBus = BusBuilder.builder().build();
            container = ModLoader.load(DragonSurvivalQuickEmotes.class, modBus);
            keys = modBus.post(new RegisterKeyMappingsEvent());
            ClientPacketDistributor.listener = payload -> packets.add(payload.toString());
        }
    }

    @BeforeEach
    void freshClient() throws Exception {
        // Closes any screen a previous test left open before the level and player are replaced.
        MC.setScreen(null);
        MC.level = new Level();
        MC.player = new LocalPlayer(MC.level);
        MC.level.addFreshEntity(MC.player);
        packets.clear();
        ForceLoop.clear();
        ComboActivation.clear();
        // Tests press Z and X for the quick and full wheel, so both are reset in case a test
        // rebound them.
        QuickEmoteKeybinds.QUICK_WHEEL.setKey(new InputConstants.Key(InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Z));
        QuickEmoteKeybinds.FULL_WHEEL.setKey(new InputConstants.Key(InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_X));
        // Back to what the tests assume: nine emotes a page, radial labels and both preview locks
        // off.
        QuickEmotesConfig.PAGE_SIZE.set(9);
        QuickEmotesConfig.LABEL_STYLE.set(QuickEmotesConfig.LabelStyle.RADIAL);
        QuickEmotesConfig.PREVIEW_LOCK.set(false);
        QuickEmotesConfig.EDITOR_PREVIEW_LOCK.set(false);
        // Combo files and the client config file written by earlier tests live in these folders,
        // relative to the working directory.
        for (String dir : new String[] {"ds_quickemotes", "config"}) {
            deleteTree(Path.of(dir));
        }
        forgetCombos();
    }

    /** Drops the combo cache, as a restart does. */
    static void forgetCombos() throws ReflectiveOperationException {
        // Reaches the store's private static CACHE map by reflection and empties it, so the next
        // read comes from disk.
        var cache = EmoteComboStore.class.getDeclaredField("CACHE");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    static void deleteTree(Path dir) throws IOException {
        if (Files.exists(dir)) {
            try (Stream<Path> walk = Files.walk(dir)) {
                // A parent path is a prefix of its children, so reverse order lists children
                // first; Files.delete refuses a directory that still has entries.
                for (Path path : walk.sorted(Comparator.reverseOrder()).toList()) {
                    Files.delete(path);
                }
            }
        }
    }

    static DragonEmote emote(String key, boolean blend, boolean loops, int duration) {
        // Speed 1.0, no other flags and no sound; loops and blend go in the constructor's fifth
        // and sixth places.
        return new DragonEmote(key, Optional.empty(), 1.0, duration, loops, blend, false, false, false, false, Optional.empty());
    }

    /** A looping emote that does not blend. */
    static DragonEmote pose(String key) {
        return emote(key, false, true, -1);
    }

    /** A looping emote that blends. */
    static DragonEmote gesture(String key) {
        return emote(key, true, true, -1);
    }

    static void dragon(String body, Map<String, Double> animationLengths, DragonEmote... emotes) {
        // The species is always SPECIES; only the body name, animation lengths and emotes vary,
        // and the emote set's holder has no key.
        DragonStateProvider.getData(MC.player).setType(new ResourceKey<>(SPECIES),
                new Holder<>(new ResourceKey<>(Identifier.fromNamespaceAndPath("dragonsurvival", body)),
                        new DragonBody(new Holder<>(null, new DragonEmoteSet(List.of(emotes))), animationLengths)));
    }

    static void dragon(DragonEmote... emotes) {
        dragon("center", Map.of(), emotes);
    }

    static DragonEntity dragonEntity() {
        return ClientDragonRenderer.getDragon(MC.player);
    }

    static List<String> playing() {
        // Empty slots are skipped and keys come in slot order.
        return Arrays.stream(dragonEntity().getCurrentlyPlayingEmotes()).filter(Objects::nonNull).map(DragonEmote::key).toList();
    }

    static void press(int key) {
        MC.keyboardHandler.onKey(key, InputConstants.PRESS);
    }

    static void release(int key) {
        MC.keyboardHandler.onKey(key, InputConstants.RELEASE);
    }

    static void click(double x, double y, int button) {
        MC.mouseHandler.moveTo(x, y);
        MC.mouseHandler.onButton(button, InputConstants.PRESS);
        MC.mouseHandler.onButton(button, InputConstants.RELEASE);
    }

    /** The GUI point 50 px out on the centre line of a wheel sector (the wheel's radius is 78 at 480x270). */
    static double[] sector(int sector, int sectorCount) {
        // Angles start on the +x axis and GUI y grows downward, so higher sectors go clockwise:
        // sector(1, 3) is 120° and about (215, 178.3).
        double angle = Math.toRadians(sector * 360.0 / sectorCount);
        return new double[] {240 + 50 * Math.cos(angle), 135 + 50 * Math.sin(angle)};
    }

    static void hover(int sector, int sectorCount) {
        double[] at = sector(sector, sectorCount);
        MC.mouseHandler.moveTo(at[0], at[1]);
    }

    static void clickSector(int sector, int sectorCount, int button) {
        double[] at = sector(sector, sectorCount);
        click(at[0], at[1], button);
    }

    /** A frame drawn after some real time passed, so that opening fades have begun. */
    static GuiGraphicsExtractor frame() {
        sleep(30);
        return MC.renderFrame();
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException exception) {
            throw new IllegalStateException(exception);
        }
    }

    static List<String> texts(GuiGraphicsExtractor frame) {
        return frame.texts.stream().map(GuiGraphicsExtractor.Text::text).toList();
    }

    /** Clicks the middle of a text the last frame drew, such as a button's label or a row. */
    static void clickText(GuiGraphicsExtractor frame, String text, int button) {
        GuiGraphicsExtractor.Text found = frame.texts.stream().filter(drawn -> drawn.text().equals(text)).findFirst()
                .orElseThrow(() -> new AssertionError("no text " + text + " in " + texts(frame)));
        // Half the text's width finds its middle, and 4 px down lands inside the line rather than
        // on its top edge.
        click(found.x() + MC.font.width(text) / 2.0, found.y() + 4, button);
    }

    /** Opens a wheel with a key, as the player does. */
    static void open(int key) {
        press(key);
        // One frame right after the press, so the screen has drawn once before the test moves or
        // clicks.
        MC.renderFrame();
    }
}

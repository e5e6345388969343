/*
 * Starts the mod the way the loader would, gives the client a level and a local player, then reads
 * standard input one line at a time and turns each line into simulated input, ticks, frames or
 * state changes. The constructor must run first: it wires the packet listener, loads the mod on
 * its own event bus, collects the key mappings the mod registers and builds the world every later
 * command acts on. main strips and echoes each line and run dispatches on its first word;
 * becomeDragon and key parse the richer arguments.
 */
package com.cytefen.ds_quickemotes.example;

import by.dragonsurvivalteam.dragonsurvival.client.emotes.EmoteKeybinds;
import by.dragonsurvivalteam.dragonsurvival.client.render.ClientDragonRenderer;
import by.dragonsurvivalteam.dragonsurvival.common.capability.DragonStateProvider;
import by.dragonsurvivalteam.dragonsurvival.common.entity.DragonEntity;
import by.dragonsurvivalteam.dragonsurvival.registry.DSEmoteKeybindings;
import by.dragonsurvivalteam.dragonsurvival.registry.dragon.body.DragonBody;
import by.dragonsurvivalteam.dragonsurvival.registry.dragon.body.emotes.DragonEmote;
import by.dragonsurvivalteam.dragonsurvival.registry.dragon.body.emotes.DragonEmoteSet;

import com.cytefen.ds_quickemotes.DragonSurvivalQuickEmotes;
import com.mojang.blaze3d.platform.InputConstants;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.client.KeyMapping;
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
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.lwjgl.glfw.GLFW;

/**
 * Plays the host: starts the mod as NeoForge would, sets up a client with a level and a player,
 * and drives it with one command a line read from standard input (see the README).
 */
public final class Host {
    /**
     * GLFW key names that are not a single letter or digit, written without their GLFW_KEY_
     * prefix; key consults this map before its single-character rule.
     */
    private static final Map<String, Integer> NAMED_KEYS = Map.ofEntries(
            Map.entry("ESCAPE", GLFW.GLFW_KEY_ESCAPE), Map.entry("BACKSPACE", GLFW.GLFW_KEY_BACKSPACE),
            Map.entry("ENTER", GLFW.GLFW_KEY_ENTER), Map.entry("TAB", GLFW.GLFW_KEY_TAB),
            Map.entry("SPACE", GLFW.GLFW_KEY_SPACE), Map.entry("LEFT_CONTROL", GLFW.GLFW_KEY_LEFT_CONTROL),
            Map.entry("RIGHT_CONTROL", GLFW.GLFW_KEY_RIGHT_CONTROL), Map.entry("LEFT_SHIFT", GLFW.GLFW_KEY_LEFT_SHIFT),
            Map.entry("RIGHT_SHIFT", GLFW.GLFW_KEY_RIGHT_SHIFT), Map.entry("LEFT_ALT", GLFW.GLFW_KEY_LEFT_ALT));

    private final Minecraft minecraft = Minecraft.getInstance();
    /**
     * Field initialisers run before the constructor body loads the mod, so this holds the keybinds
     * object from before loading and the state command can tell whether it has since been swapped
     * out.
     */
    private final EmoteKeybinds ownEmoteKeybinds = DSEmoteKeybindings.EMOTE_KEYBINDS;
    private final ModContainer container;
    private final List<KeyMapping> keyMappings;

    private Host() throws Exception {
        // Set before the mod loads, so packets sent at any point, loading included, are printed as
        // they go out.
        ClientPacketDistributor.listener = payload -> System.out.println("packet " + payload);
        IEventBus modBus = BusBuilder.builder().build();
        container = ModLoader.load(DragonSurvivalQuickEmotes.class, modBus);
        // Posting the registration event on the mod bus is what lets the mod add its mappings; the
        // list is kept so bind can find them by name.
        keyMappings = modBus.post(new RegisterKeyMappingsEvent()).getMappings();
        minecraft.level = new Level();
        minecraft.player = new LocalPlayer(minecraft.level);
        minecraft.level.addFreshEntity(minecraft.player);
    }

    public static void main(String[] args) throws Exception {
        // Autoflush in UTF-8, so each echoed command and its output appear in order and non-ASCII
        // text prints intact.
        System.setOut(new PrintStream(System.out, true, StandardCharsets.UTF_8));
        Host host = new Host();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            line = line.strip();
            // Blank lines and lines starting with # are skipped without an echo, so a script can
            // carry comments.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                host.run(line.split("\\s+"), line);
            } catch (RuntimeException exception) {
                System.out.println("error: " + exception);
            }
        }
    }

    private void run(String[] words, String line) throws InterruptedException {
        LocalPlayer player = minecraft.player;
        switch (words[0]) {
            case "dragon" -> becomeDragon(Arrays.copyOfRange(words, 1, words.length));
            case "human" -> {
                player.setSpectator(false);
                DragonStateProvider.getData(player).setType(null, null);
            }
            case "spectator" -> player.setSpectator(true);
            // The name is the mapping id without its key.ds_quickemotes. prefix, e.g. bind
            // full_wheel mouse3 moves the full wheel to mouse button 3.
            case "bind" -> keyMapping(words[1]).setKey(key(words[2]));
            case "press", "release" -> {
                int action = words[0].equals("press") ? InputConstants.PRESS : InputConstants.RELEASE;
                InputConstants.Key key = key(words[1]);
                if (key.getType() == InputConstants.Type.MOUSE) {
                    minecraft.mouseHandler.onButton(key.getValue(), action);
                } else {
                    minecraft.keyboardHandler.onKey(key.getValue(), action);
                }
            }
            case "mouse" -> minecraft.mouseHandler.moveTo(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
            case "drag" -> minecraft.mouseHandler.onDrag(Integer.parseInt(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
            case "resize" -> minecraft.resizeDisplay(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
            case "scroll" -> minecraft.mouseHandler.onScroll(Double.parseDouble(words[1]));
            // Types each character after the first space of the raw line, keeping inner spaces;
            // with no space indexOf gives -1, so the word type itself is typed.
            case "type" -> line.substring(line.indexOf(' ') + 1).chars().forEach(c -> minecraft.keyboardHandler.onChar((char) c));
            case "frame" -> printFrame();
            case "wait" -> Thread.sleep(Long.parseLong(words[1]));
            case "tick" -> {
                // Runs the given number of client ticks, one when no count is given; zero or a
                // negative count runs none.
                for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) {
                    minecraft.tick();
                }
            }
            case "state" -> {
                DragonEntity dragon = ClientDragonRenderer.getDragon(player);
                // Empty emote slots are dropped, and keybinds print as own only while the Dragon
                // Survival keybinds object is still the one captured at start.
                System.out.println("state screen=" + (minecraft.screen == null ? "none" : minecraft.screen.getClass().getSimpleName())
                        + " emotes=" + (dragon == null ? "[]" : Arrays.stream(dragon.getCurrentlyPlayingEmotes())
                                .filter(Objects::nonNull).map(DragonEmote::key).toList())
                        + " emote-keybinds=" + (DSEmoteKeybindings.EMOTE_KEYBINDS == ownEmoteKeybinds ? "own" : "suspended"));
            }
            // Opens the config screen over the current one; if no config screen factory was
            // registered, orElseThrow fails and main prints an error line.
            case "config" -> minecraft.setScreen(container.getCustomExtension(IConfigScreenFactory.class).orElseThrow()
                    .createScreen(container, minecraft.screen));
            default -> throw new IllegalArgumentException("unknown command " + words[0]);
        }
    }

    /** dragon SPECIES BODY EMOTE...: each EMOTE is key or key:flags (see the README). */
    private void becomeDragon(String[] args) {
        List<DragonEmote> emotes = new ArrayList<>();
        Map<String, Double> animationLengths = new HashMap<>();
        for (String spec : Arrays.copyOfRange(args, 2, args.length)) {
            // Limit 2 keeps everything after the first colon as the flag list: wave:bl,d20,x1.5
            // gives key wave, letters b and l, duration 20 and speed 1.5.
            String[] parts = spec.split(":", 2);
            String key = parts[0];
            // One slot per letter of blmshtp, chosen by the letter's position in that string; a
            // slot no letter names stays false.
            boolean[] flags = new boolean[7];
            int duration = -1;
            double speed = 1.0;
            for (String flag : parts.length > 1 ? parts[1].split(",") : new String[0]) {
                // The first character picks the flag kind; an empty flag, as in wave: or a,,b,
                // makes charAt throw, which main prints as an error.
                switch (flag.charAt(0)) {
                    case 'd' -> duration = Integer.parseInt(flag.substring(1));
                    case 'a' -> animationLengths.put(key, Double.parseDouble(flag.substring(1)));
                    case 'x' -> speed = Double.parseDouble(flag.substring(1));
                    // Any other flag is a run of letters, each setting its own slot, so bl sets
                    // two.
                    default -> flag.chars().forEach(letter -> {
                        int index = "blmshtp".indexOf(letter);
                        if (index < 0) {
                            throw new IllegalArgumentException("unknown emote flag " + (char) letter);
                        }
                        flags[index] = true;
                    });
                }
            }
            // The slots are not passed in string order: slot 1 (l) fills the loops argument and
            // slot 0 (b) the blend argument, as GameTest.emote orders them, and slot 3 (s) puts
            // the emote's key into the last, optional argument.
            emotes.add(new DragonEmote(key, Optional.empty(), speed, duration, flags[1], flags[0], flags[4], flags[5],
                    flags[6], flags[2], flags[3] ? Optional.of(key) : Optional.empty()));
        }
        Identifier body = Identifier.parse(args[1]);
        minecraft.player.setSpectator(false);
        // Becoming a dragon also leaves spectator mode; the body carries the emote set built above
        // together with the per-key animation lengths.
        DragonStateProvider.getData(minecraft.player).setType(new ResourceKey<>(Identifier.parse(args[0])),
                new Holder<>(new ResourceKey<>(body), new DragonBody(new Holder<>(null, new DragonEmoteSet(emotes)), animationLengths)));
    }

    private KeyMapping keyMapping(String name) {
        return keyMappings.stream().filter(mapping -> mapping.getName().equals("key.ds_quickemotes." + name))
                .findFirst().orElseThrow(() -> new IllegalArgumentException("unknown key mapping " + name));
    }

    /** A GLFW key name without GLFW_KEY_ (letters, digits and the names above), or mouseN. */
    private static InputConstants.Key key(String name) {
        // mouseN becomes mouse button N; a bare mouse has no number and fails to parse.
        if (name.startsWith("mouse")) {
            return new InputConstants.Key(InputConstants.Type.MOUSE, Integer.parseInt(name.substring(5)));
        }
        Integer code = NAMED_KEYS.get(name);
        // A single letter or digit matches case-insensitively through its upper-case character
        // code, which equals the GLFW code: z gives 'Z', 90, GLFW_KEY_Z.
        if (code == null && name.length() == 1 && Character.isLetterOrDigit(name.charAt(0))) {
            code = (int) Character.toUpperCase(name.charAt(0));
        }
        if (code == null) {
            throw new IllegalArgumentException("unknown key " + name);
        }
        return new InputConstants.Key(InputConstants.Type.KEYSYM, code);
    }

    private void printFrame() {
        if (minecraft.screen == null) {
            System.out.println("frame: no screen");
            return;
        }
        // The name is read before rendering, so the header names the screen that was open when the
        // frame was asked for.
        String screen = minecraft.screen.getClass().getSimpleName();
        GuiGraphicsExtractor frame = minecraft.renderFrame();
        System.out.println("frame " + screen);
        frame.meshQuads.forEach(quads -> System.out.println("  mesh " + quads + " quads"));
        frame.entities.forEach(entity -> System.out.println("  entity " + entity));
        frame.texts.forEach(text -> System.out.println("  text \"" + text.text() + "\" at " + text.x() + "," + text.y()));
        frame.tooltips.forEach(tooltip -> System.out.println("  tooltip " + String.join(" | ", tooltip)));
    }
}

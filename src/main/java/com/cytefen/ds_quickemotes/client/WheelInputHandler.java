package com.cytefen.ds_quickemotes.client;

import com.cytefen.ds_quickemotes.bridge.DSEmoteBridge;
import com.cytefen.ds_quickemotes.client.screen.EmoteWheelScreen;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;

import org.lwjgl.glfw.GLFW;

/**
 * Opens the emote wheel directly off key and mouse button presses.
 */
@EventBusSubscriber(value = Dist.CLIENT)
public final class WheelInputHandler {

	private WheelInputHandler() {}

	@SubscribeEvent
	public static void onKey(InputEvent.Key event) {
		// Only PRESS opens a wheel; repeat and release events are ignored.
		if (event.getAction() != InputConstants.PRESS || !canOpen()) {
			return;
		}

		// The quick key is tested first. If both keys share a binding, this branch wins, and it
		// still gives FULL when the modifier is held.
		if (QuickEmoteKeybinds.QUICK_WHEEL.matches(event.getKeyEvent())) {
			openByModifier(false);
		} else if (QuickEmoteKeybinds.FULL_WHEEL.matches(event.getKeyEvent())) {
			openByModifier(true);
		}
	}

	@SubscribeEvent
	public static void onMouse(InputEvent.MouseButton.Pre event) {
		if (event.getAction() != InputConstants.PRESS || !canOpen()) {
			return;
		}

		if (QuickEmoteKeybinds.matchesMouseButton(QuickEmoteKeybinds.QUICK_WHEEL, event.getButton())) {
			openByModifier(false);
		} else if (QuickEmoteKeybinds.matchesMouseButton(QuickEmoteKeybinds.FULL_WHEEL, event.getButton())) {
			openByModifier(true);
		}
	}

	/** The full wheel key always opens the full wheel; the quick wheel key does so only with the modifier held. */
	private static void openByModifier(boolean fullWheelKey) {
		// For example, the quick key alone gives QUICK, the quick key with the modifier gives
		// FULL, and the full key always gives FULL.
		open(fullWheelKey || modifierHeld() ? WheelMode.FULL : WheelMode.QUICK);
	}

	private static void open(WheelMode mode) {
		Minecraft minecraft = Minecraft.getInstance();
		// Setting a screen makes minecraft.screen non-null, so canOpen refuses a second open until
		// this one closes.
		minecraft.setScreen(new EmoteWheelScreen(mode));
	}

	/**
	 * Read live from the window, so the modifier works whether it is bound to a key or a mouse button.
	 */
	private static boolean modifierHeld() {
		InputConstants.Key key = QuickEmoteKeybinds.MODIFIER.getKey();
		Window window = Minecraft.getInstance().getWindow();

		return switch (key.getType()) {
			case KEYSYM -> InputConstants.isKeyDown(window, key.getValue());
			case MOUSE -> GLFW.glfwGetMouseButton(window.handle(), key.getValue()) == GLFW.GLFW_PRESS;
			// Other key types, such as scan codes, never count as held.
			default -> false;
		};
	}

	private static boolean canOpen() {
		Minecraft minecraft = Minecraft.getInstance();
		LocalPlayer player = minecraft.player;

		return minecraft.screen == null
				&& minecraft.level != null
				&& player != null
				&& !player.isSpectator()
				&& DSEmoteBridge.isDragon(player);
	}
}

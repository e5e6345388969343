package com.cytefen.ds_quickemotes.client;

import com.cytefen.ds_quickemotes.DragonSurvivalQuickEmotes;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

import org.lwjgl.glfw.GLFW;

/**
 * Wheel key mappings. IN_GAME means they count only while no screen is open, the same condition
 * canOpen checks.
 */
public final class QuickEmoteKeybinds {

	public static final KeyMapping.Category CATEGORY = new KeyMapping.Category(Identifier.fromNamespaceAndPath(DragonSurvivalQuickEmotes.MODID, "main"));

	/** GLFW_KEY_Z. Opens the quick wheel, or the full wheel while the modifier is held. */
	public static final KeyMapping QUICK_WHEEL = new KeyMapping(
			"key.ds_quickemotes.quick_wheel",
			KeyConflictContext.IN_GAME,
			InputConstants.Type.KEYSYM,
			GLFW.GLFW_KEY_Z,
			CATEGORY
	);

	/** GLFW_KEY_X. Opens the full wheel; holding the modifier with the quick wheel key does the same. */
	public static final KeyMapping FULL_WHEEL = new KeyMapping(
			"key.ds_quickemotes.full_wheel",
			KeyConflictContext.IN_GAME,
			InputConstants.Type.KEYSYM,
			GLFW.GLFW_KEY_X,
			CATEGORY
	);

	/** GLFW_KEY_LEFT_CONTROL. Held while pressing the quick wheel key to open the full wheel instead. */
	public static final KeyMapping MODIFIER = new KeyMapping(
			"key.ds_quickemotes.modifier",
			KeyConflictContext.IN_GAME,
			InputConstants.Type.KEYSYM,
			GLFW.GLFW_KEY_LEFT_CONTROL,
			CATEGORY
	);

	private QuickEmoteKeybinds() {}

	public static void register(RegisterKeyMappingsEvent event) {
		// The category is registered before the mappings that refer to it.
		event.registerCategory(CATEGORY);
		event.register(QUICK_WHEEL);
		event.register(FULL_WHEEL);
		event.register(MODIFIER);
	}

	/** {@link KeyMapping#matches} is keyboard-only, hence this. */
	public static boolean matchesMouseButton(KeyMapping mapping, int button) {
		// Position and modifier bits are zero, so only the button number is meant to decide the
		// match.
		return mapping.matchesMouse(new MouseButtonEvent(0, 0, new MouseButtonInfo(button, 0)));
	}
}

/*
 * Client-only mod entry point: the loader calls the constructor with the mod's event bus and
 * container, which wires key mapping registration to that bus and registers the client config
 * along with a generated configuration screen for it.
 */
package com.cytefen.ds_quickemotes;

import com.cytefen.ds_quickemotes.client.QuickEmoteKeybinds;
import com.cytefen.ds_quickemotes.config.QuickEmotesConfig;
import com.mojang.logging.LogUtils;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.slf4j.Logger;

// Dist.CLIENT stops the loader from even classloading this on a dedicated server — nothing here
// exists without the screen pipeline.
@Mod(value = DragonSurvivalQuickEmotes.MODID, dist = Dist.CLIENT)
public class DragonSurvivalQuickEmotes {

	public static final String MODID = "ds_quickemotes";
	public static final Logger LOGGER = LogUtils.getLogger();

	public DragonSurvivalQuickEmotes(IEventBus modEventBus, ModContainer modContainer) {
		// The listener must be added here, before the key mapping registration event fires, or the
		// wheel keys are never registered.
		modEventBus.addListener(QuickEmoteKeybinds::register);

		modContainer.registerConfig(ModConfig.Type.CLIENT, QuickEmotesConfig.SPEC);
		modContainer.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
	}
}

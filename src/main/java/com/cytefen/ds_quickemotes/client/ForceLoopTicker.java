/*
 * Hooks the client's end-of-tick event on the client side only and hands the local player to
 * ForceLoop.tick.
 */
package com.cytefen.ds_quickemotes.client;

import com.cytefen.ds_quickemotes.combo.ForceLoop;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Restarts force-looped emotes that stopped playing, once every client tick.
 */
@EventBusSubscriber(value = Dist.CLIENT)
public final class ForceLoopTicker {

	private ForceLoopTicker() {}

	@SubscribeEvent
	public static void onClientTick(ClientTickEvent.Post event) {
		LocalPlayer player = Minecraft.getInstance().player;
		// While no world is loaded there is no player, and those ticks are skipped.
		if (player != null) {
			ForceLoop.tick(player);
		}
	}
}

package com.cytefen.ds_quickemotes.bridge;

import by.dragonsurvivalteam.dragonsurvival.client.DragonSurvivalClient;
import by.dragonsurvivalteam.dragonsurvival.client.emotes.EmoteKeybinds;
import by.dragonsurvivalteam.dragonsurvival.client.render.ClientDragonRenderer;
import by.dragonsurvivalteam.dragonsurvival.common.capability.DragonStateHandler;
import by.dragonsurvivalteam.dragonsurvival.common.capability.DragonStateProvider;
import by.dragonsurvivalteam.dragonsurvival.common.entity.DragonEntity;
import by.dragonsurvivalteam.dragonsurvival.network.emotes.StopAllEmotes;
import by.dragonsurvivalteam.dragonsurvival.network.emotes.SyncEmote;
import by.dragonsurvivalteam.dragonsurvival.registry.DSEmoteKeybindings;
import by.dragonsurvivalteam.dragonsurvival.registry.dragon.body.DragonBody;
import by.dragonsurvivalteam.dragonsurvival.registry.dragon.body.emotes.DragonEmote;
import by.dragonsurvivalteam.dragonsurvival.registry.dragon.body.emotes.DragonEmoteSet;
import by.dragonsurvivalteam.dragonsurvival.util.AnimationUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * The single place that reaches into Dragon Survival. It maps emote keys to live
 * {@code DragonEmote} instances and wraps the emote playback and keybind calls.
 */
public final class DSEmoteBridge {

	/**
	 * Dragon Survival's emote keybinds while they are suspended, put back by
	 * {@link #restoreEmoteKeybinds()}. {@code null} while untouched.
	 */
	@Nullable
	private static EmoteKeybinds suspendedKeybinds;

	private DSEmoteBridge() {}

	public static boolean isDragon(Player player) {
		return DragonStateProvider.isDragon(player);
	}

	public static List<DragonEmote> emotesOf(Player player) {
		if (!isDragon(player)) {
			return List.of();
		}

		DragonStateHandler handler = DragonStateProvider.getData(player);
		// Reached only for dragons, so the body and its emote set are read from live dragon data.
		return handler.body().value().emotes().value().emotes();
	}

	/** The player's active body, as a registry id. */
	@Nullable
	public static Identifier bodyIdOf(Player player) {
		Optional<ResourceKey<DragonBody>> key = DragonStateProvider.getData(player).body().unwrapKey();

		// Null when the body holder has no registry key, such as a directly held value.
		return key.map(ResourceKey::identifier).orElse(null);
	}

	public static double animationLengthTicks(Player player, DragonEmote emote) {
		DragonEntity dragon = dragonOf(player);
		if (dragon == null) {
			// Zero when no dragon entity is rendered for this player, so callers get a length
			// rather than null.
			return 0.0;
		}

		return AnimationUtils.animationDuration(DragonSurvivalClient.DRAGON_MODEL, dragon, emote.animationKey());
	}

	/**
	 * Swaps Dragon Survival's emote keybinds for an empty set, keeping the originals until they are
	 * restored. Does nothing if they are already suspended.
	 */
	public static void suspendEmoteKeybinds() {
		// This guard stops a second suspend from overwriting the saved originals with the empty
		// set.
		if (suspendedKeybinds != null) {
			return;
		}

		// The original instance is kept by reference, so restoring brings back the exact object
		// Dragon Survival had.
		suspendedKeybinds = DSEmoteKeybindings.EMOTE_KEYBINDS;
		DSEmoteKeybindings.EMOTE_KEYBINDS = new EmoteKeybinds();
	}

	/** Puts back the keybinds taken by {@link #suspendEmoteKeybinds()}, if any. */
	public static void restoreEmoteKeybinds() {
		if (suspendedKeybinds == null) {
			return;
		}

		DSEmoteKeybindings.EMOTE_KEYBINDS = suspendedKeybinds;
		// Cleared so that a later suspend saves the current keybinds again.
		suspendedKeybinds = null;
	}

	/** The player's species as a registry id, or {@code null} if there is none. */
	@Nullable
	public static Identifier speciesIdOf(Player player) {
		ResourceKey<?> key = DragonStateProvider.getData(player).speciesKey();

		return key != null ? key.identifier() : null;
	}

	@Nullable
	public static DragonEmote findEmote(List<DragonEmote> emotes, String key) {
		for (DragonEmote emote : emotes) {
			// Either the emote key or the animation key matches. The first match in list order
			// wins, so a duplicate resolves to the earlier emote.
			if (emote.key().equals(key) || emote.animationKey().equals(key)) {
				return emote;
			}
		}

		return null;
	}

	@Nullable
	public static DragonEntity dragonOf(Player player) {
		return ClientDragonRenderer.getDragon(player);
	}

	public static boolean isPlaying(Player player, DragonEmote emote) {
		DragonEntity dragon = dragonOf(player);
		return dragon != null && dragon.isPlayingEmote(emote);
	}

	public static List<DragonEmote> activeEmotes(Player player) {
		DragonEntity dragon = dragonOf(player);
		if (dragon == null) {
			return List.of();
		}

		// The array has fixed slots, with null for free ones, so those are dropped. The result may
		// be empty.
		DragonEmote[] slots = dragon.getCurrentlyPlayingEmotes();
		List<DragonEmote> active = new ArrayList<>(slots.length);
		for (DragonEmote emote : slots) {
			if (emote != null) {
				active.add(emote);
			}
		}

		return active;
	}

	public static void startGroup(Player player, List<DragonEmote> emotes) {
		DragonEntity dragon = dragonOf(player);
		if (dragon == null) {
			return;
		}

		for (DragonEmote emote : emotes) {
			// Already playing emotes are skipped, so they are not restarted and no duplicate sync
			// packet is sent.
			if (dragon.isPlayingEmote(emote)) {
				continue;
			}

			dragon.beginPlayingEmote(emote);
			// The local dragon starts at once and the server is told. The flag is false here for a
			// start and true in stopGroup for a stop.
			ClientPacketDistributor.sendToServer(new SyncEmote(player.getId(), emote, false));
		}
	}

	public static void stopGroup(Player player, List<DragonEmote> emotes) {
		DragonEntity dragon = dragonOf(player);
		if (dragon == null) {
			return;
		}

		for (DragonEmote emote : emotes) {
			if (!dragon.isPlayingEmote(emote)) {
				continue;
			}

			dragon.stopEmote(emote);
			ClientPacketDistributor.sendToServer(new SyncEmote(player.getId(), emote, true));
		}
	}

	/**
	 * Toggles the emotes as one group: if every one is already playing they are all stopped,
	 * otherwise the ones not yet playing are started alongside the rest.
	 */
	public static void toggleGroup(Player player, List<DragonEmote> emotes) {
		DragonEntity dragon = dragonOf(player);
		// Without this check, an empty list would leave allPlaying true and run stopGroup on
		// nothing.
		if (dragon == null || emotes.isEmpty()) {
			return;
		}

		boolean allPlaying = true;
		for (DragonEmote emote : emotes) {
			if (!dragon.isPlayingEmote(emote)) {
				allPlaying = false;
				break;
			}
		}

		if (allPlaying) {
			stopGroup(player, emotes);
		} else {
			startGroup(player, emotes);
		}
	}

	public static void stopAll(Player player) {
		DragonEntity dragon = dragonOf(player);
		if (dragon == null) {
			return;
		}

		dragon.stopAllEmotes();
		// One packet clears every emote, rather than one packet per playing emote.
		ClientPacketDistributor.sendToServer(new StopAllEmotes(player.getId()));
	}
}

package com.cytefen.ds_quickemotes.client.util;

import by.dragonsurvivalteam.dragonsurvival.registry.dragon.body.emotes.DragonEmote;

import com.cytefen.ds_quickemotes.bridge.DSEmoteBridge;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/**
 * Builds the readable attribute lines for a {@link DragonEmote}, each one named explicitly
 * ({@code attr.loops: No}) rather than a bare value the player has to interpret.
 */
public final class EmoteAttributeLines {

    /** Everything worth surfacing for {@link DragonEmote}, in a stable order. Always non-empty ({@code Loops} first). */
    public static List<Component> of(Player player, DragonEmote emote) {
        List<Component> lines = new ArrayList<>();
        lines.add(attr("loops", yesNo(emote.loops())));

        // Duration: -1 means "play the animation's own length". When a player is available we read the
        // animation length; without one we can only say it's animation-driven.
        double raw = emote.duration();
        // Only -1 with a player asks the bridge for the animation length. With no player the -1
        // stays, and like any non-positive value it ends in the "animation" branch below.
        double durationTicks = raw == -1 && player != null ? DSEmoteBridge.animationLengthTicks(player, emote)
                : raw;
        Component duration;
        // Lengths over a million ticks are shown as endless rather than as a huge count of
        // seconds.
        if (durationTicks > 1_000_000) {
            duration = Component.translatable("ds_quickemotes.attr.duration_endless");
        } else if (durationTicks > 0) {
            // Ticks become seconds at 20 per second with one decimal, e.g. 50 ticks shows "2.5".
            duration = Component.translatable("ds_quickemotes.attr.seconds",
                    Component.literal(String.format("%.1f", durationTicks / 20.0)));
        } else {
            // No positive length known: it follows the animation.
            duration = Component.translatable("ds_quickemotes.attr.duration_animation");
        }
        lines.add(attr("duration", duration));

        // Speed only matters when it changes something.
        if (emote.speed() != 1.0) {
            // The raw double is printed, e.g. a speed of 1.5 shows "×1.5".
            lines.add(attr("speed", Component.literal("×" + emote.speed())));
        }

        lines.add(attr("blend", yesNo(emote.blend())));
        lines.add(attr("can_move", yesNo(emote.canMove())));
        lines.add(attr("sound", yesNo(emote.sound().isPresent())));

        // These flags add a line only when set; there is no "no" line for them.
        if (emote.locksHead()) {
            lines.add(Component.translatable("ds_quickemotes.attr.locks_head"));
        }
        if (emote.locksTail()) {
            lines.add(Component.translatable("ds_quickemotes.attr.locks_tail"));
        }
        if (emote.thirdPerson()) {
            lines.add(Component.translatable("ds_quickemotes.attr.third_person"));
        }
        return lines;
    }

    private static Component attr(String key, Component value) {
        return Component.translatable("ds_quickemotes.attr." + key, value);
    }

    private static Component yesNo(boolean value) {
        return Component.translatable(value ? "ds_quickemotes.attr.yes" : "ds_quickemotes.attr.no");
    }

    private EmoteAttributeLines() {}
}

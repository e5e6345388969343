package com.cytefen.ds_quickemotes.client.anim;

import net.minecraft.util.Mth;

/**
 * Timing and easing constants plus the tiny math helpers the wheel animates with.
 *
 * <p>Every constant is in <b>milliseconds</b>. Continuously tracking quantities
 * chase their target via a frame-rate-independent exponential follow:
 * {@code value += (target - value) * (1 - e^(-dt/tau))}, where a smaller {@code tau}
 * settles faster.
 */
public final class WheelAnim {

	private WheelAnim() {}

	// ── Open ──────────────────────────────────────────────────────────────────
	/** Scale + translate grow duration. */
	public static final float OPEN_MS = 150f;
	/** Alpha fade in duration. */
	public static final float OPEN_ALPHA_MS = 80f;

	// ── Close ─────────────────────────────────────────────────────────────────
	/** Shrink + fade out duration. */
	public static final float CLOSE_MS = 90f;
	/** Scale delta the wheel shrinks by on close. */
	public static final float CLOSE_SHRINK = 0.08f;
	/** Per-frame clamp on the frame delta. */
	public static final float MAX_FRAME_MS = 100f;

	// ── Hover ─────────────────────────────────────────────────────────────────
	/** Slide-follow constant: lower settles faster. */
	public static final float HOVER_SLIDE_TAU = 50f;
	/** Grace window before hover-out starts. */
	public static final float HOVER_HOLD_MS = 250f;
	/** Fade constant for the hover card (smaller = faster). */
	public static final float HOVER_FADE_TAU = 60f;
	/** Hover colour blend constant. */
	public static final float HOVER_COLOR_TAU = 70f;

	// ── Direction indicator ───────────────────────────────────────────────────
	/** Indicator follow constant (smaller = faster). */
	public static final float INDICATOR_TAU = 60f;

	// ── Title text follow ─────────────────────────────────────────────────────
	/** Title follow constant. */
	public static final float TITLE_TAU = 45f;

	// ── Per-sector button ─────────────────────────────────────────────────────
	/** Button hover follow constant. */
	public static final float BUTTON_TAU = 40f;
	/** Per-button label size follow constant. */
	public static final float LABEL_GROW_TAU = 60f;

	// ── Wheel paging ──────────────────────────────────────────────────────────
	/** Duration of a page slide animation. */
	public static final float PAGE_MS = 120f;
	/** Label text grows by this fraction when fully hovered (1.0 + this = max scale). */
	public static final float LABEL_GROW = 0.15f;

	// ── Shared helpers ────────────────────────────────────────────────────────

	/** Cubic ease-out: {@code 1 - (1-t)^3}. */
	public static float easeOutCubic(float t) {
		// t is expected in 0..1 and is not clamped. At t = 0.5 the result is 0.875, so most of the
		// motion happens early.
		float u = 1f - t;
		return 1f - u * u * u;
	}

	/** Frame-rate-independent exponential follow toward {@code target}; mutates nothing. */
	public static float smooth(float current, float target, float tauMs, float dtMs) {
		// tauMs must be positive. When dtMs equals tauMs, the value covers about 63% of the gap.
		// With tau 50 and a 16 ms frame, it covers about 27%.
		float factor = 1f - (float) Math.exp(-dtMs / tauMs);
		return current + (target - current) * factor;
	}

	/** Multiplies an ARGB colour's alpha channel by {@code mul}. A zero alpha is treated as
	 *  opaque, and small non-zero results are raised to 4/255. */
	public static int mulAlpha(int argb, float mul) {
		int a = argb >>> 24;
		// An int with no alpha byte, such as 0xRRGGBB, is faded as if it were fully opaque.
		if (a == 0) a = 255;
		// The clamp keeps a multiplier above 1 or below 0 inside 0..255. For example, alpha 128
		// times 0.5 gives 64.
		a = Mth.clamp((int) (a * mul), 0, 255);
		// Results of 1 to 3 become 4, while a result of 0 stays fully transparent.
		if (a > 0 && a < 4) a = 4;
		return (a << 24) | (argb & 0x00FFFFFF);
	}
}

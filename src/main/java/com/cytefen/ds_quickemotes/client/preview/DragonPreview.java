package com.cytefen.ds_quickemotes.client.preview;

import by.dragonsurvivalteam.dragonsurvival.client.DragonSurvivalClient;
import by.dragonsurvivalteam.dragonsurvival.client.render.ClientDragonRenderer;
import by.dragonsurvivalteam.dragonsurvival.client.render.entity.dragon.DragonRenderer;
import by.dragonsurvivalteam.dragonsurvival.client.util.FakeClientPlayer;
import by.dragonsurvivalteam.dragonsurvival.common.capability.DragonStateHandler;
import by.dragonsurvivalteam.dragonsurvival.common.capability.DragonStateProvider;
import by.dragonsurvivalteam.dragonsurvival.common.entity.DragonEntity;
import by.dragonsurvivalteam.dragonsurvival.registry.DSEntities;
import by.dragonsurvivalteam.dragonsurvival.registry.dragon.body.emotes.DragonEmote;

import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.animation.object.PlayState;
import com.geckolib.renderer.base.GeoRenderState;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Live render of the full dragon model in the selection screen.
 *
 * <p>Uses DS's extracting-renderer path + {@code GuiGraphicsExtractor.entity}. A
 * {@link FakeClientPlayer} is used as the dragon's owner so
 * {@code DragonEntity.getPlayer()} resolves without touching the real player.
 *
 * <p>{@link #setTarget} plays the given emotes on the preview dragon; when no
 * non-blending emote plays, the main controller loops {@link #IDLE_RAW}.
 */
public final class DragonPreview {
	private static final int FAKE_PLAYER_NUMBER = 20;
	private static final float DEFAULT_YAW = 4.4701557f;
	private static final float DEFAULT_PITCH = -2.737381f;

	private static final RawAnimation IDLE_RAW = RawAnimation.begin().thenLoop("idle");
	private static final int EMOTE_SLOTS = 4;

	private static FakeClientPlayer fakePlayer;
	private static DragonEntity dragon;
	private static Player boundPlayer;
	/** Emotes currently installed on `dragon`. */
	private static List<DragonEmote> currentTarget = List.of();
	/** The model's last seen animation resource, used to detect a model swap. */
	private static Identifier lastAnimationResource;

	// View orientation, adjusted by drag-to-rotate.
	private static float yaw = DEFAULT_YAW;
	private static float pitch = DEFAULT_PITCH;
	/** Manual preview translation applied around the fixed model center. */
	private static double panX;
	private static double panY;

	private static final int PREVIEW_PADDING = 96;
	private static final int PREVIEW_MIN_WIDTH = 320;
	private static final int PREVIEW_MIN_HEIGHT = 360;

	/** Transition ticks for controllers that have a previous pose to blend from. */
	private static final int PREVIEW_TRANSITION_TICKS = 3;

	private DragonPreview() {}

	// ── View ──────────────────────────────────────────────────────────────────

	public static void addRotation(float yawDelta, float pitchDelta) {
		yaw += yawDelta;
		pitch += pitchDelta;
	}

	public static void addPan(double deltaX, double deltaY) {
		panX += deltaX;
		panY += deltaY;
	}

	public static void resetView() {
		yaw = DEFAULT_YAW;
		pitch = DEFAULT_PITCH;
		panX = 0;
		panY = 0;
	}

	public static boolean isMouseOverModel(int anchorX, int anchorY, float modelScale, double mouseX, double mouseY) {
		// The hit box follows the pan and spans 4.5 scale units above the anchor and 0.5 below. At
		// scale 20 that is 52 px either side, from cy-90 to cy+10. The half width never drops
		// below 12 px.
		double cx = anchorX + panX;
		double cy = anchorY + panY;
		double halfWidth = Math.max(12.0, modelScale * 2.6);
		double top = cy - modelScale * 4.5;
		double bottom = cy + modelScale * 0.5;
		return mouseX >= cx - halfWidth
				&& mouseX <= cx + halfWidth
				&& mouseY >= top
				&& mouseY <= bottom;
	}

	// ── Emotes ────────────────────────────────────────────────────────────────

	/**
	 * Reconciles the preview to show exactly `realEmotes`: emotes no longer wanted are
	 * stopped and newly wanted ones are started.
	 *
	 * <p>If the resulting list equals `currentTarget`, nothing is replayed.
	 */
	public static void setTarget(@Nullable Player player, List<DragonEmote> realEmotes) {
		ensure(player);
		// With a null player or level, ensure builds nothing, so every call is a no-op until a
		// usable player arrives.
		if (dragon == null) return;

		// Same emote → same live instance, so it keeps animating continuously.
		// A new one enters as a silentCopy rather than the real instance.
		List<DragonEmote> desired = new ArrayList<>(realEmotes.size());
		for (DragonEmote real : realEmotes) {
			DragonEmote running = findCurrent(real.key());
			desired.add(running != null ? running : silentCopy(real));
		}
		// Order counts here. A reordered list replaces currentTarget, but both loops below go by
		// key, so nothing is stopped or restarted.
		if (desired.equals(currentTarget)) return;

		List<DragonEmote> previous = currentTarget;
		currentTarget = desired;

		// Stop anything no longer wanted.
		for (DragonEmote old : previous) {
			// Membership is tested against the other list by key, so an emote kept between calls
			// is neither stopped nor begun again.
			if (!containsKey(desired, old.key())) {
				dragon.stopEmote(old);
			}
		}

		for (DragonEmote emote : desired) {
			if (!containsKey(previous, emote.key())) {
				dragon.beginPlayingEmote(emote);
			}
		}
	}

	@Nullable
	private static DragonEmote findCurrent(String key) {
		for (DragonEmote existing : currentTarget) {
			if (existing.key().equals(key)) return existing;
		}
		return null;
	}

	private static boolean containsKey(List<DragonEmote> emotes, String key) {
		for (DragonEmote emote : emotes) {
			if (emote.key().equals(key)) return true;
		}
		return false;
	}

	// ── Render ────────────────────────────────────────────────────────────────

	/**
	 * Renders one frame of the dragon model through {@code graphics.entity(...)}, then
	 * moves to the next GUI stratum so later drawing sits above it.
	 */
	public static void render(GuiGraphicsExtractor graphics, @Nullable Player player,
							  float partialTick, int panelLeft, int panelTop,
							  int panelRight, int panelBottom, int anchorY,
							  float modelScale) {
		ensure(player);
		if (dragon == null) return;

		ClientDragonRenderer.partialTick = partialTick;
		// reapplyTarget clears this flag, so the re-apply runs once per refresh request rather
		// than every frame.
		if (fakePlayer.handler.refreshBody) {
			// The body needs a refresh — re-apply the emotes from scratch.
			reapplyTarget();
		}

		Quaternionf rotation = Axis.ZP.rotationDegrees(180f);
		// Yaw and pitch are stored in tenths of degrees. The default pitch -2.737 gives about
		// -27.4 degrees. The default yaw 4.47 gives a Y turn of about 135.3 degrees.
		rotation.mul(Axis.XP.rotationDegrees(pitch * 10f));
		rotation.rotateY((float) Math.toRadians(180f - yaw * 10f));

		Identifier animationResource = DragonSurvivalClient.DRAGON_MODEL.getAnimationResource(dragon);
		// lastAnimationResource is null right after ensure, so the first frame never counts as a
		// change.
		if (lastAnimationResource != null && !lastAnimationResource.equals(animationResource)) {
			// The animation resource changed — re-apply the emotes, or reset the main
			// controller when there are none.
			if (!currentTarget.isEmpty()) {
				reapplyTarget();
			} else if (dragon.mainAnimationController != null) {
				dragon.mainAnimationController.reset();
			}
		}
		lastAnimationResource = animationResource;
		// This runs every frame. A stopped or never-started controller gets 0 transition ticks
		// instead of blending from an empty pose.
		updatePreviewTransitionTicks();

		EntityRenderState renderState = createRenderState(player, partialTick);
		if (renderState == null) return;

		int centerX = (panelLeft + panelRight) / 2;
		int centerY = (panelTop + panelBottom) / 2;
		// The rect is the panel plus 96 px on each side, at least 320x360 and at least 8 model
		// scales. Example: a 200 px panel at scale 40 gives a width of max(392, 320, 320) = 392.
		int rectWidth = Math.max(panelRight - panelLeft + PREVIEW_PADDING * 2, PREVIEW_MIN_WIDTH);
		int rectHeight = Math.max(panelBottom - panelTop + PREVIEW_PADDING * 2, PREVIEW_MIN_HEIGHT);
		rectWidth = Math.max(rectWidth, (int) (modelScale * 8f));
		rectHeight = Math.max(rectHeight, (int) (modelScale * 8f));
		// The rect is widened on the right only. For the example above, the widening is max(96,
		// 160) = 160, so the rect centre moves 80 px right.
		int fitWidthOffset = Math.max(PREVIEW_PADDING, (int) (modelScale * 4f));
		// Only whole pixels of pan move the rect. With panX 3.7 the rect moves 4 px and the
		// translation carries -0.3.
		int modelPanX = (int) Math.round(panX);
		int modelPanY = (int) Math.round(panY);
		int entityX1 = centerX - rectWidth / 2 + modelPanX;
		int entityX2 = centerX + rectWidth / 2 + modelPanX + fitWidthOffset;
		int entityY1 = centerY - rectHeight / 2 + modelPanY;
		int entityY2 = centerY + rectHeight / 2 + modelPanY;

		// The sub-pixel part of the pan and the anchor offset go into the model translation.
		float scaleForTranslation = Math.max(modelScale, 1.0f);
		Vector3f translate = new Vector3f(
				((float) panX - modelPanX - fitWidthOffset / 2.0f) / scaleForTranslation,
				((float) (anchorY - centerY) + (float) panY - modelPanY) / scaleForTranslation,
				0f
		);

		graphics.entity(renderState,
				modelScale,
				translate,
				rotation,
				null,
				entityX1,
				entityY1,
				entityX2,
				entityY2);
		graphics.nextStratum();
	}

	private static @Nullable EntityRenderState createRenderState(Player player, float partialTick) {
		EntityRenderer<? super DragonEntity, ?> renderer = Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(dragon);
		EntityRenderState renderState = renderer.createRenderState(dragon, partialTick);

		// Shadow pieces and outline colour are cleared on this state only, so the preview draws
		// neither.
		renderState.shadowPieces.clear();
		renderState.outlineColor = 0x00000000;

		if (renderState instanceof GeoRenderState geoRenderState) {
			DragonRenderer.DragonRenderData renderData =
					geoRenderState.getGeckolibData(DragonRenderer.DRAGON_RENDER_DATA);

			if (renderData != null) {
				renderData = renderData.forUIRender(0, 0, 0, player, null, null);
				geoRenderState.addGeckolibData(DragonRenderer.DRAGON_RENDER_DATA, renderData);
			}

			DragonRenderer.overrideMolangQueryValues(geoRenderState);
		}
		return renderState;
	}

	// ── Internals ─────────────────────────────────────────────────────────────

	private static void ensure(@Nullable Player player) {
		if (player == null || player.level() == null) return;
		// The preview is rebuilt when the player or its level changes. Rebuilding drops
		// currentTarget and pan but keeps yaw and pitch.
		if (dragon != null && boundPlayer == player && dragon.level() == player.level()) {
			return;
		}

		DragonStateHandler handler = DragonStateProvider.getData(player);
		// onGround always returns true for this fake owner.
		fakePlayer = new FakeClientPlayer(FAKE_PLAYER_NUMBER) { public boolean onGround() { return true; } };
		fakePlayer.handler = handler;
		fakePlayer.useVisualScale = true;
		fakePlayer.scale = 1;

		dragon = new DragonEntity(DSEntities.DRAGON.get(), fakePlayer.level()) {
			@Override public Player getPlayer() { return fakePlayer; }
			// Replaces the "main" controller with one that loops the idle animation.
			@Override public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
				super.registerControllers(controllers);
				controllers.remove("main");
				AnimationController<DragonEntity> main = new AnimationController<>("main", 2, state -> {
					for (DragonEmote emote : getCurrentlyPlayingEmotes()) {
						// A single non-blending emote stops the idle loop. Null entries are
						// skipped, and blending emotes leave it running.
						if (emote == null) continue;
						// A non-blending emote takes over: stop the main controller.
						if (!emote.blend()) {
							state.controller().reset();
							return PlayState.STOP;
						}
					}
					return state.setAndContinue(IDLE_RAW);
				});
				this.mainAnimationController = main;
				controllers.controllers().add(0, main);
			}
		};
		dragon.playerId = player.getId();
		boundPlayer = player;
		currentTarget = List.of();
		lastAnimationResource = null;
		panX = 0;
		panY = 0;
		updatePreviewTransitionTicks();
	}

	private static void updatePreviewTransitionTicks() {
		if (dragon == null) return;
		var manager = dragon.getAnimatableInstanceCache().getManagerForId(dragon.getId());
		if (manager == null) return;

		// Only slots emote_0 to emote_3 are touched. A missing slot controller is skipped.
		for (int slot = 0; slot < EMOTE_SLOTS; slot++) {
			var controller = manager.getAnimationControllers().get("emote_" + slot);
			if (controller != null) {
				controller.setTransitionTicks(hasPreviousPose(controller) ? PREVIEW_TRANSITION_TICKS : 0);
			}
		}

		if (dragon.mainAnimationController != null) {
			dragon.mainAnimationController.setTransitionTicks(hasPreviousPose(dragon.mainAnimationController) ? PREVIEW_TRANSITION_TICKS : 0);
		}
	}

	private static boolean hasPreviousPose(AnimationController<DragonEntity> controller) {
		return controller.getPlayState() != PlayState.STOP
				&& controller.getCurrentRawAnimation() != null
				&& controller.getCurrentAnimationPoint() != null;
	}

	/** A looping copy of {@code emote} for the preview, without its sound. */
	private static DragonEmote silentCopy(DragonEmote emote) {
		return new DragonEmote(
				emote.animationKey(),
				emote.translationOverride(),
				emote.speed(),
				emote.duration(),
				true,
				emote.blend(),
				emote.locksHead(),
				emote.locksTail(),
				emote.thirdPerson(),
				emote.canMove(),
				Optional.empty()
		);
	}

	/** Re-applies the current target onto the preview dragon: stop, play, reset controllers. */
	private static void reapplyTarget() {
		// All stops run before any begin, so no emote is begun while its earlier run is still
		// active.
		for (DragonEmote emote : currentTarget) dragon.stopEmote(emote);
		for (DragonEmote emote : currentTarget) dragon.beginPlayingEmote(emote);
		if (dragon.mainAnimationController != null) dragon.mainAnimationController.reset();
		armEmoteControllers();
		fakePlayer.handler.refreshBody = false;
	}

	/** Resets every emote slot controller. */
	private static void armEmoteControllers() {
		var manager = dragon.getAnimatableInstanceCache().getManagerForId(dragon.getId());
		if (manager == null) return;
		for (int slot = 0; slot < EMOTE_SLOTS; slot++) {
			var controller = manager.getAnimationControllers().get("emote_" + slot);
			if (controller != null) controller.reset();
		}
	}
}

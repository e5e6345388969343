package com.cytefen.ds_quickemotes.client.screen;

import by.dragonsurvivalteam.dragonsurvival.registry.dragon.body.emotes.DragonEmote;

import com.cytefen.ds_quickemotes.bridge.DSEmoteBridge;
import com.cytefen.ds_quickemotes.client.QuickEmoteKeybinds;
import com.cytefen.ds_quickemotes.client.WheelMode;
import com.cytefen.ds_quickemotes.client.anim.WheelAnim;
import com.cytefen.ds_quickemotes.client.preview.DragonPreview;
import com.cytefen.ds_quickemotes.client.util.EmoteAttributeLines;
import com.cytefen.ds_quickemotes.client.wheel.WheelLayout;
import com.cytefen.ds_quickemotes.client.wheel.WheelMemory;
import com.cytefen.ds_quickemotes.client.wheel.WheelRenderer;
import com.cytefen.ds_quickemotes.client.widget.FadingWidget;
import com.cytefen.ds_quickemotes.client.widget.SimpleButton;
import com.cytefen.ds_quickemotes.client.widget.SimpleToggle;
import com.cytefen.ds_quickemotes.client.widget.WheelStyle;
import com.cytefen.ds_quickemotes.combo.ComboActivation;
import com.cytefen.ds_quickemotes.combo.EmoteCombo;
import com.cytefen.ds_quickemotes.combo.EmoteComboStore;
import com.cytefen.ds_quickemotes.combo.ForceLoop;
import com.cytefen.ds_quickemotes.config.QuickEmotesConfig;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.entity.player.Player;

import org.joml.Matrix3x2fStack;

/**
 * The radial emote wheel UI. Sector count, pagination, label style and wheel
 * size come from {@link QuickEmotesConfig}.
 *
 * Opens while the trigger key is held; releasing the key applies the hovered
 * sector (unless a sector was already clicked in this session) and closes.
 */
public class EmoteWheelScreen extends Screen {

    /**
     * Vertical space kept free above the wheel by computeRadius.
     */
    private static final int TOP_RESERVE = 42;   // title area above the wheel
    /**
     * Vertical space kept free below the wheel by computeRadius, for the page line and the two
     * tool rows.
     */
    private static final int BOTTOM_RESERVE = 72; // page/hint/widget area below
    private static final int EDIT_BUTTON_WIDTH = 120;

    private final WheelMode mode;
    /**
     * Current page (0-based); remembered per mode and body when the screen closes. -1 until the
     * first init() restores it.
     */
    private int page = -1;
    /**
     * Placeholder until init() computes the radius from the screen size.
     */
    private double wheelRadius = 80.0;
    /** Whether the current trigger session already performed an action (click-latch). */
    private boolean clickedThisSession;
    /** Open/close animation phases. */
    private enum Phase { OPENING, OPEN, CLOSING }
    private Phase phase = Phase.OPENING;
    /**
     * The opening animation is timed from construction, not from init().
     */
    private long phaseStartMs = Util.getMillis();
    private float openScale, openAlpha;
    private float closeStartA, closeStartS;
    private boolean finishingClose;
    /** True while the trigger key is physically held (set from the release/press intercepts). */
    private boolean triggerHeld = true;
    private final List<FadingWidget> hudWidgets = new ArrayList<>();
    private long lastFrameMs;
    /** Hover state (continuous wedge). */
    private int hoveredSector = -1, lastHovered = -1;
    private float hoverPosDeg, hoverTargetDeg, hoverAlpha, redness, redTarget;
    /**
     * This sits far in the past so that the 250 ms grace check in displaySector stays false until
     * the pointer actually leaves a sector.
     */
    private static final long NO_TARGET_SINCE = -1_000_000_000L;
    private long noTargetSince = NO_TARGET_SINCE;
    /** Per-sector indicator crossfade. */
    private final float[] indicatorAlpha = new float[WheelLayout.MAX_SECTORS];
    private final float[] indicatorR = new float[WheelLayout.MAX_SECTORS],
            indicatorG = new float[WheelLayout.MAX_SECTORS], indicatorB = new float[WheelLayout.MAX_SECTORS];
    private boolean indicatorsInitialized;
    private float titleAlpha, panelAlpha;
    private String lastHeaderText = "";
    private WheelEntry lastPanelEntry;
    /** Shared grow animation for all slot labels (driven by displaySector). */
    private final float[] labelGrow = new float[WheelLayout.MAX_SECTORS];

    /**
     * This sits far enough in the past that the 120 ms page crossfade counts as finished before
     * any scroll.
     */
    private static final long PAGE_NONE = -1_000_000_000L;
    private long pageT0 = PAGE_NONE;
    private WheelLayout prevPageLayout;
    private float prevPageScale = 1.0f;
    private List<WheelRenderer.Slot> prevPageSlots;
    /** Snap the hover wedge to its target on the next hover after a page change. */
    private boolean snapWedge;

    /** Screen-space anchor of the dragon preview, for model drag interaction. */
    private boolean previewVisible;
    /**
     * Set each frame by the render pass and read by mouseClicked for the model hit test. Drag only
     * starts while previewVisible is true.
     */
    private int previewAnchorX, previewAnchorY;
    private float previewScale;

    private boolean draggingRotate;
    private boolean draggingPan;

    public EmoteWheelScreen(WheelMode mode) {
        super(Component.empty());
        this.mode = mode;
    }

    @Override
    protected void init() {
        // Release the mouse cursor and place it at the screen center.
        Window win = this.minecraft.getWindow();
        // The GUI-scaled center is converted to window pixels. For example, a GUI width of 480 on
        // a 1920 px window gives 240 × 1920 / 480 = 960.
        double cx = this.width / 2.0 * win.getScreenWidth() / win.getGuiScaledWidth();
        double cy = this.height / 2.0 * win.getScreenHeight() / win.getGuiScaledHeight();
        InputConstants.grabOrReleaseMouse(win, InputConstants.CURSOR_NORMAL, cx, cy);

        this.wheelRadius = computeRadius();
        // The remembered page is clamped because the entry count may have shrunk since it was
        // stored. pageCount is at least 1, so the range is never empty. A later init (for example
        // on resize) keeps the page chosen in this session.
        this.page = Mth.clamp(this.page < 0 ? WheelMemory.get(memoryKey()) : this.page, 0, pageCount() - 1);
        // Paired with restoreEmoteKeybinds in removed(), which runs whenever this screen is left,
        // including when the combo editor replaces it.
        DSEmoteBridge.suspendEmoteKeybinds();

        int centerY = this.height / 2;
        int spacing = 3;
        int infoSize = 18;
        int styleWidth = 80;
        SimpleButton infoButton = new SimpleButton(0, 0, infoSize, infoSize, Component.literal("\u24D8"), () -> {});
        infoButton.setTooltip(Tooltip.create(Component.translatable(
                this.mode == WheelMode.QUICK ? "ds_quickemotes.wheel.info_tooltip_quick"
                                             : "ds_quickemotes.wheel.info_tooltip_full")));
        this.styleButton = new SimpleButton(0, 0, styleWidth, infoSize,
                styleLabel(QuickEmotesConfig.LABEL_STYLE.get()), this::toggleLabelStyle);
        this.styleButton.setTooltip(Tooltip.create(Component.translatable("ds_quickemotes.wheel.style_tooltip")));
        SimpleToggle lockToggle = new SimpleToggle(0, 0,
                Component.translatable("ds_quickemotes.wheel.lock_preview"),
                QuickEmotesConfig.PREVIEW_LOCK.get(), v -> {
                    QuickEmotesConfig.PREVIEW_LOCK.set(v);
                    QuickEmotesConfig.SPEC.save();
                });
        lockToggle.setTooltip(Tooltip.create(Component.translatable("ds_quickemotes.wheel.lock_preview_tooltip")));
        // Top row: Info + label style + lock, centered below the wheel.
        int rowWidth = infoButton.getWidth() + spacing + this.styleButton.getWidth()
                + spacing + lockToggle.getWidth();
        int stackX = this.width / 2 - rowWidth / 2;
        int stackHeight = infoSize + spacing + infoSize; // y range of both rows
        // The rows sit 26 px below the wheel's bottom edge but are pulled up to stay on screen.
        // The outer max keeps them at y = 4 or lower on very short screens.
        int stackY = Math.max(4, Math.min(centerY + (int) this.wheelRadius + 26,
                this.height - stackHeight - 4));
        this.toolsTop = stackY;
        int x = stackX;
        infoButton.setPosition(x, stackY);
        x += infoButton.getWidth() + spacing;
        this.styleButton.setPosition(x, stackY);
        x += this.styleButton.getWidth() + spacing;
        lockToggle.setPosition(x, stackY);

        // Bottom row: "Edit combos" + (Full wheel only) "Save combo".
        boolean canSaveCombo = this.mode == WheelMode.FULL;
        // With the save button, the row is split roughly in half. For example, rowWidth 200 and
        // spacing 3 give an edit width of 98 and a save width of 200 - 98 - 3 = 99.
        int editWidth = canSaveCombo ? (rowWidth - spacing) / 2 : rowWidth;
        int editX = this.width / 2 - rowWidth / 2;
        int editY = stackY + infoSize + spacing;
        SimpleButton editButton = new SimpleButton(editX, editY, editWidth, infoSize,
                Component.translatable("ds_quickemotes.wheel.edit_combos"),
                () -> this.minecraft.setScreen(new ComboEditorScreen()));
        this.addRenderableWidget(infoButton);
        this.addRenderableWidget(this.styleButton);
        this.addRenderableWidget(lockToggle);
        this.addRenderableWidget(editButton);
        // init can run again for the same screen (for example on resize), so the list is rebuilt
        // rather than appended to.
        this.hudWidgets.clear();
        this.hudWidgets.add(infoButton);
        this.hudWidgets.add(this.styleButton);
        this.hudWidgets.add(lockToggle);
        this.hudWidgets.add(editButton);
        // The button is left null in Quick mode. The render pass only updates its active state
        // when it exists.
        this.saveComboButton = null;
        if (canSaveCombo) {
            this.saveComboButton = new SimpleButton(editX + editWidth + spacing, editY,
                    rowWidth - editWidth - spacing, infoSize,
                    Component.translatable("ds_quickemotes.wheel.save_combo"), this::saveActiveAsCombo);
            this.saveComboButton.setTooltip(Tooltip.create(
                    Component.translatable("ds_quickemotes.wheel.save_combo_tooltip")));
            this.addRenderableWidget(this.saveComboButton);
            this.hudWidgets.add(this.saveComboButton);
        }
    }

    /** Top Y of the tool button rows below the wheel. */
    private int toolsTop;

    private SimpleButton styleButton;
    private SimpleButton saveComboButton;

    /**
     * Stores the currently active body emotes as a combo and marks it as
     * running. Saving an identical combo again only marks the existing one as
     * running.
     */
    private void saveActiveAsCombo() {
        Player player = this.minecraft.player;
        if (player == null) {
            return;
        }
        List<DragonEmote> active = DSEmoteBridge.activeEmotes(player);
        if (active.isEmpty()) {
            return;
        }
        Identifier speciesId = DSEmoteBridge.speciesIdOf(player);
        if (speciesId == null) {
            return;
        }
        // Duplicate active emotes collapse to one key. Existing combos are matched by
        // ComboActivation.keyOf, not by name.
        List<String> emoteKeys = active.stream().map(DragonEmote::key).distinct().toList();
        // The empty name makes entryLabel fall back to the single member's name or the generic
        // combo label.
        EmoteCombo draft = new EmoteCombo("", emoteKeys);
        String draftKey = ComboActivation.keyOf(draft);
        List<EmoteCombo> combos = EmoteComboStore.getCombos(speciesId);
        for (EmoteCombo existing : combos) {
            if (ComboActivation.keyOf(existing).equals(draftKey)) {
                // Combo already exists — "saving" means: mark it as running.
                ComboActivation.activate(draftKey);
                return;
            }
        }
        List<EmoteCombo> updated = new ArrayList<>(combos);
        updated.add(draft);
        EmoteComboStore.setCombos(speciesId, updated);
        EmoteComboStore.save(speciesId);
        // The combo is running, since its keys are the active ones.
        ComboActivation.activate(draftKey);
    }

    private void toggleLabelStyle() {
        QuickEmotesConfig.LabelStyle next = QuickEmotesConfig.LABEL_STYLE.get() == QuickEmotesConfig.LabelStyle.RADIAL
                ? QuickEmotesConfig.LabelStyle.FLOATING : QuickEmotesConfig.LabelStyle.RADIAL;
        QuickEmotesConfig.LABEL_STYLE.set(next);
        QuickEmotesConfig.SPEC.save();
        if (this.styleButton != null) {
            this.styleButton.setMessage(styleLabel(next));
        }
    }

    private static Component styleLabel(QuickEmotesConfig.LabelStyle style) {
        return Component.translatable(style == QuickEmotesConfig.LabelStyle.FLOATING
                ? "ds_quickemotes.wheel.style_floating" : "ds_quickemotes.wheel.style_radial");
    }

    @Override
    public void removed() {
        WheelMemory.set(memoryKey(), this.page);
        DSEmoteBridge.restoreEmoteKeybinds();
        DragonPreview.resetView();
        super.removed();
    }

    @Override
    public boolean isPauseScreen() {
        return false; // single-player keeps running while the wheel is open
    }

    // ---------------------------------------------------------------------
    // Animation phases:
    //   OPENING 150 ms (ease-out), OPEN until key-up, CLOSING 90 ms (ease-out).
    //   If the trigger is held again when CLOSING ends, OPENING restarts.
    // ---------------------------------------------------------------------

    private void updatePhase(long now) {
        float t = now - this.phaseStartMs;
        switch (this.phase) {
            case OPENING -> {
                // The scale eases over 150 ms while alpha rises linearly over 80 ms, so the wheel
                // is opaque before it reaches full size. For example, at t = 75 ms alpha is
                // already 0.94.
                float p = Mth.clamp(t / WheelAnim.OPEN_MS, 0, 1);
                this.openScale = WheelAnim.easeOutCubic(p);
                this.openAlpha = Mth.clamp(t / WheelAnim.OPEN_ALPHA_MS, 0, 1);
                if (p >= 1) {
                    this.phase = Phase.OPEN;
                }
            }
            case OPEN -> {
                this.openScale = 1;
                this.openAlpha = 1;
            }
            case CLOSING -> {
                float e = WheelAnim.easeOutCubic(Mth.clamp(t / WheelAnim.CLOSE_MS, 0, 1));
                this.openAlpha = this.closeStartA * (1 - e);
                // The wheel shrinks by at most 8 %: at the end of the fade the scale is 0.92 × its
                // value when closing began.
                this.openScale = this.closeStartS * (1 - WheelAnim.CLOSE_SHRINK * e);
                // If the trigger is held when the fade ends, OPENING restarts from its beginning
                // rather than from the current scale.
                if (t >= WheelAnim.CLOSE_MS) {
                    if (this.triggerHeld) {
                        this.phase = Phase.OPENING; // reopen instead of closing
                        this.phaseStartMs = now;
                    } else {
                        // The actual setScreen(null) is deferred to the start of the next render
                        // pass.
                        this.finishingClose = true;
                    }
                }
            }
        }
    }

    /** Called when the trigger is released (keyReleased/mouseReleased). */
    private void startClosing() {
        // Repeated releases while closing must not restart the fade timer.
        if (this.phase == Phase.CLOSING) {
            return;
        }
        this.phaseStartMs = Util.getMillis();
        // The current alpha and scale are captured, so closing mid-opening fades from the partial
        // values without a jump.
        this.closeStartA = this.openAlpha;
        this.closeStartS = this.openScale;
        this.phase = Phase.CLOSING;
    }

    /** Layout for drawing: radius scaled by the open/close animation. */
    private WheelLayout visualLayout() {
        boolean narrowRing = QuickEmotesConfig.LABEL_STYLE.get() == QuickEmotesConfig.LabelStyle.FLOATING;
        // Drawing uses the radius scaled by the open animation, while hit-testing in currentLayout
        // uses the full radius. A click during OPENING therefore lands on the final sector
        // geometry.
        return new WheelLayout(this.wheelRadius * this.openScale, 1 + entriesOnPage(this.page), narrowRing);
    }

    private boolean isOpenish() {
        return this.phase != Phase.CLOSING;
    }

    /** Sector being displayed (hover, or the last hovered one for a short grace time). */
    private int displaySector(long now) {
        if (!isOpenish()) {
            return -1;
        }
        if (this.hoveredSector >= 0) {
            return this.hoveredSector;
        }
        // The last hovered sector stays displayed for 250 ms after the pointer leaves, so the
        // title and panel do not flicker across gaps.
        return now - this.noTargetSince < WheelAnim.HOVER_HOLD_MS ? this.lastHovered : -1;
    }

    /** Updates hover wedge, redness, indicator crossfades and label/title/panel fades. */
    private void updateAnimations(long now, float dt, WheelLayout layout, List<WheelEntry> entries, double dx,
            double dy) {
        int prevHover = this.hoveredSector;
        this.hoveredSector = isOpenish() ? layout.sectorAt(dx, dy) : -1;
        if (this.hoveredSector >= 0) {
            this.noTargetSince = NO_TARGET_SINCE;
            this.hoverTargetDeg = (float) (this.hoveredSector * layout.sectorDegrees());
            this.redTarget = this.hoveredSector == 0 ? 1 : 0; // center (cancel-all) is red
            // When the wedge is nearly invisible, or right after a page change, it appears at its
            // target instead of sliding in from an old angle.
            if (this.snapWedge || this.hoverAlpha < 0.05f) {
                this.hoverPosDeg = this.hoverTargetDeg;
                this.redness = this.redTarget;
                this.snapWedge = false;
            }
            this.lastHovered = this.hoveredSector;
        } else if (prevHover >= 0) {
            this.noTargetSince = now;
        }
        // wrapDegrees makes the wedge take the short way across the 0/360 seam. The factor is
        // frame-rate independent: with dt = 16 ms it covers 1 - e^-0.32, about 27 %, of the
        // remaining angle.
        float diff = Mth.wrapDegrees(this.hoverTargetDeg - this.hoverPosDeg);
        this.hoverPosDeg += diff * (1 - (float) Math.exp(-dt / WheelAnim.HOVER_SLIDE_TAU));
        // Snap when within 0.05° so the exponential approach ends instead of creeping forever.
        if (Math.abs(diff) < 0.05f) {
            this.hoverPosDeg = this.hoverTargetDeg;
        }
        float hoverTargetA = 0;
        if (isOpenish()) {
            if (this.hoveredSector >= 0) {
                hoverTargetA = 1;
            } else if (now - this.noTargetSince < WheelAnim.HOVER_HOLD_MS) {
                hoverTargetA = 1;
            }
        }
        this.hoverAlpha = WheelAnim.smooth(this.hoverAlpha, hoverTargetA, WheelAnim.HOVER_FADE_TAU, dt);
        this.redness = WheelAnim.smooth(this.redness, this.redTarget, WheelAnim.HOVER_COLOR_TAU, dt);
        // Sector 0 (the center) never gets an indicator. Sectors past the entry list are treated
        // as OFF.
        for (int sector = 1; sector < layout.sectorCount(); sector++) {
            int index = sector - 1;
            WheelRenderer.IndicatorState state = index < entries.size() ? indicatorState(entries.get(index))
                    : WheelRenderer.IndicatorState.OFF;
            // On the first frame alpha and color are set directly, so indicators for already
            // running entries do not fade in on open.
            if (!this.indicatorsInitialized) {
                this.indicatorAlpha[sector] = state == WheelRenderer.IndicatorState.OFF ? 0 : 1;
                setIndicatorColor(sector, state);
            } else {
                float visibilityBefore = this.indicatorAlpha[sector];
                this.indicatorAlpha[sector] = WheelAnim.smooth(this.indicatorAlpha[sector],
                        state == WheelRenderer.IndicatorState.OFF ? 0 : 1, WheelAnim.INDICATOR_TAU, dt);
                // When an entry turns OFF the color is left as is, so the indicator fades out in
                // its last color.
                if (state != WheelRenderer.IndicatorState.OFF) {
                    if (visibilityBefore < 0.05f) {
                        // Invisible before: jump to the new color instead of fading.
                        setIndicatorColor(sector, state);
                    } else {
                        int color = indicatorRgb(state);
                        // The shift binds before the mask and the alpha byte is dropped. For
                        // example, 0xFFFFD84D gives R = 0xFF, G = 0xD8, B = 0x4D.
                        this.indicatorR[sector] = WheelAnim.smooth(this.indicatorR[sector], color >> 16 & 0xFF,
                                WheelAnim.INDICATOR_TAU, dt);
                        this.indicatorG[sector] = WheelAnim.smooth(this.indicatorG[sector], color >> 8 & 0xFF,
                                WheelAnim.INDICATOR_TAU, dt);
                        this.indicatorB[sector] = WheelAnim.smooth(this.indicatorB[sector], color & 0xFF,
                                WheelAnim.INDICATOR_TAU, dt);
                    }
                }
            }
        }
        this.indicatorsInitialized = true;
        int display = displaySector(now);
        this.titleAlpha = WheelAnim.smooth(this.titleAlpha, display >= 0 ? 1 : 0, WheelAnim.TITLE_TAU, dt);
        // The title shows for the center too (display 0), but the panel only shows for entry
        // sectors (display > 0).
        this.panelAlpha = WheelAnim.smooth(this.panelAlpha, display > 0 ? 1 : 0, WheelAnim.TITLE_TAU, dt);
        for (int sector = 0; sector < WheelLayout.MAX_SECTORS; sector++) {
            this.labelGrow[sector] = WheelAnim.smooth(this.labelGrow[sector], display == sector ? 1 : 0,
                    WheelAnim.LABEL_GROW_TAU, dt);
        }
    }

    private static int indicatorRgb(WheelRenderer.IndicatorState state) {
        return switch (state) {
            case FULL -> WheelRenderer.COLOR_INDICATOR;
            case PARTIAL -> WheelRenderer.COLOR_INDICATOR_PARTIAL;
            case FORCED -> WheelRenderer.COLOR_INDICATOR_FORCED;
            case OFF -> 0;
        };
    }

    private void setIndicatorColor(int sector, WheelRenderer.IndicatorState state) {
        int color = indicatorRgb(state);
        this.indicatorR[sector] = color >> 16 & 0xFF;
        this.indicatorG[sector] = color >> 8 & 0xFF;
        this.indicatorB[sector] = color & 0xFF;
    }

    // ---------------------------------------------------------------------

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // No blur or tint: the wheel draws its own panels.
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        long now = Util.getMillis();
        // dt is 0 on the first frame, and a stall counts as at most 100 ms.
        float dt = this.lastFrameMs == 0 ? 0 : Mth.clamp(now - this.lastFrameMs, 0, WheelAnim.MAX_FRAME_MS);
        this.lastFrameMs = now;
        updatePhase(now);
        // The close is finished before anything is drawn, and the method returns because the
        // screen is being replaced.
        if (this.finishingClose) {
            this.finishingClose = false;
            this.minecraft.setScreen(null);
            return;
        }
        for (FadingWidget w : this.hudWidgets) {
            w.setAlpha(this.openAlpha);
        }
        Player player = this.minecraft.player;
        if (this.saveComboButton != null) {
            // Only offer saving when there is actually something to save.
            this.saveComboButton.active = player != null && !DSEmoteBridge.activeEmotes(player).isEmpty();
        }
        int centerX = this.width / 2;
        int centerY = this.height / 2;
        WheelLayout layout = currentLayout();
        List<WheelEntry> entries = currentEntries();

        // 1) State updates (hover/redness/indicators/labels).
        updateAnimations(now, dt, layout, entries, mouseX - centerX, mouseY - centerY);

        // 2) Draw: wheel, title above, info panel left, dragon preview right.
        List<WheelRenderer.Slot> slots = buildSlots(layout, entries);
        int display = displaySector(now);
        WheelEntry displayEntry = display > 0 && display - 1 < entries.size() ? entries.get(display - 1) : null;

        QuickEmotesConfig.LabelStyle style = QuickEmotesConfig.LABEL_STYLE.get();
        boolean floating = style == QuickEmotesConfig.LabelStyle.FLOATING;
        int outerR = (int) layout.outerRadius();

        // Side panel space: strictly left/right of the wheel.
        int sideHeight = Mth.clamp((int) (layout.outerRadius() * 1.5), 80, Math.max(80, this.height - 24));
        int panelTop = Mth.clamp(centerY - sideHeight / 2, 4, Math.max(4, this.height - sideHeight - 4));
        int panelBottom = panelTop + sideHeight;
        // For example, an outer radius of 100 gives 130 px, inside the 100 to 140 range.
        int panelWidth = Mth.clamp((int) (layout.outerRadius() * 1.3), 100, 140);
        // Floating labels need room between the wheel and the panels.
        int panelGap = floating ? 120 : 12;
        int leftPanelRight = centerX - outerR - panelGap;
        int leftPanelLeft = leftPanelRight - panelWidth;
        // Pushing the panel back on screen can make it overlap the wheel. hasLeft below then drops
        // it.
        if (leftPanelLeft < 4) {
            leftPanelLeft = 4;
            leftPanelRight = leftPanelLeft + panelWidth;
        }
        int rightPanelLeft = centerX + outerR + panelGap;
        int rightPanelRight = rightPanelLeft + panelWidth;
        if (rightPanelRight > this.width - 8) {
            rightPanelRight = this.width - 8;
            rightPanelLeft = rightPanelRight - panelWidth;
        }
        // No panel/preview when it would overlap the wheel.
        boolean hasLeft = leftPanelRight <= centerX - outerR - 2;
        // The right panel holds the dragon preview, so it also needs a player.
        boolean hasRight = rightPanelLeft >= centerX + outerR + 2 && player != null;
        // Floating labels stay between the panels.
        int labelMinX = hasLeft ? leftPanelRight + 6 : 4;
        int labelMaxX = hasRight ? rightPanelLeft - 6 : this.width - 4;
        // If the band between the panels is under 60 px, labels may use the full width instead.
        if (labelMaxX - labelMinX < 60) { // too little space → use the full screen width
            labelMinX = 4;
            labelMaxX = this.width - 4;
        }

        // Dragon preview in the right panel.
        this.previewVisible = hasRight;
        if (hasRight) {
            List<DragonEmote> previewEmotes;
            // null means "keep the current preview target".
            if (!isOpenish()) {
                previewEmotes = null; // closing: keep last target
            } else if (display == 0) {
                // Hovering the center (cancel-all) previews no emotes.
                previewEmotes = List.of();
            } else if (displayEntry != null) {
                previewEmotes = displayEntry.emotes();
            } else {
                // With the preview lock on and nothing hovered, the last previewed emotes stay.
                previewEmotes = QuickEmotesConfig.PREVIEW_LOCK.get() ? null : List.of();
            }
            if (previewEmotes != null) {
                DragonPreview.setTarget(player, previewEmotes);
            }
            this.previewAnchorX = (rightPanelLeft + rightPanelRight) / 2;
            this.previewAnchorY = panelBottom - 18;
            // The scale is 40 % of the panel width, clamped to 20 to 45. For example, 130 px gives
            // 52, clamped to 45, and 45 × 0.9 = 40.5 while fully transparent.
            this.previewScale = Mth.clamp((rightPanelRight - rightPanelLeft) * 0.40f, 20f, 45f);
            this.previewScale *= 0.9f + 0.1f * this.openAlpha; // grows slightly while opening
            DragonPreview.render(graphics, player, partialTick, rightPanelLeft, panelTop, rightPanelRight, panelBottom,
                    this.previewAnchorY, this.previewScale);
        }

        // Page crossfade over 120 ms. While pageT0 is PAGE_NONE the elapsed time is huge, so pT is
        // 1 and the current page draws at full alpha.
        float pT = WheelAnim.easeOutCubic(Mth.clamp((now - this.pageT0) / WheelAnim.PAGE_MS, 0, 1));
        if (this.prevPageSlots != null && pT < 0.999f) {
            // The old page is drawn first and without a hover wedge (alpha 0), so the fading-in
            // new page sits on top.
            WheelRenderer.render(graphics, this.prevPageLayout, centerX, centerY, this.prevPageSlots, style,
                    labelMinX, labelMaxX, this.openAlpha * (1 - pT), this.prevPageScale,
                    0, 0, 0);
        }
        WheelRenderer.render(graphics, visualLayout(), centerX, centerY, slots, style, labelMinX, labelMaxX,
                this.openAlpha * pT, this.openScale, this.hoverPosDeg, this.hoverAlpha, this.redness);
        // Title text without a background panel; the last text is kept so it can fade out.
        if (display >= 0 && display < slots.size()) {
            this.lastHeaderText = slots.get(display).label();
        }
        // The title sits 25 px above the wheel's outer edge, but never above y = 4.
        drawHeaderLabel(graphics, this.lastHeaderText, centerX, Math.max(4, centerY - outerR - 25));
        if (displayEntry != null) {
            this.lastPanelEntry = displayEntry;
        }
        if (hasLeft) {
            renderInfoPanel(graphics, leftPanelRight, leftPanelRight - leftPanelLeft, this.lastPanelEntry);
        }

        // Page indicator; an empty Quick wheel shows a hint instead.
        if (this.openAlpha > 0.004f) {
            // The page line uses the unscaled radius so it does not move during the open
            // animation. It stays 12 px below the wheel and at least 10 px above the tool rows.
            int pageY = Math.max(2, Math.min(centerY + (int) this.wheelRadius + 12, this.toolsTop - 10));
            if (this.mode == WheelMode.QUICK && totalEntryCount() == 0) {
                graphics.centeredText(this.font,
                        Component.translatable("ds_quickemotes.wheel.quick_empty_hint"),
                        centerX, pageY, WheelAnim.mulAlpha(0xD0D0D0, this.openAlpha));
            } else {
                graphics.centeredText(this.font, (this.page + 1) + "/" + pageCount(),
                        centerX, pageY, WheelAnim.mulAlpha(0xFFFFFF, this.openAlpha));
            }
        }
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Draws the title text above the wheel (without a background panel),
     * visually larger by the 1.5x pose scale. Fades with {@code titleAlpha}.
     */
    private void drawHeaderLabel(GuiGraphicsExtractor graphics, String text, int centerX, int topY) {
        float a = this.openAlpha * this.titleAlpha;
        if (text.isEmpty() || a <= 0.004f) {
            return;
        }
        float s = 1.5f; // larger scale
        // The scaled width is used for centering, because the translation is applied before the
        // scale.
        int w = (int) (this.font.width(text) * s);
        Matrix3x2fStack pose = graphics.pose();
        pose.pushMatrix();
        pose.translate(centerX - w / 2f, topY);
        pose.scale(s, s);
        graphics.text(this.font, text, 0, 0, WheelAnim.mulAlpha(0xFFFFFF, a), true);
        pose.popMatrix();
    }

    /** Attribute panel left of the wheel; content fades with {@code panelAlpha}. */
    private void renderInfoPanel(GuiGraphicsExtractor graphics, int right, int maxWidth, WheelEntry entry) {
        float a = this.openAlpha * this.panelAlpha;
        if (entry == null || a <= 0.004f) {
            return;
        }
        List<AttrLine> lines = new ArrayList<>();
        int widest = 0;
        for (AttrLine src : attributeLines(entry)) {
            String t = src.text();
            String cut = this.font.plainSubstrByWidth(t, maxWidth - 14);
            if (!cut.equals(t)) {
                cut = cut + "\u2026";
            }
            lines.add(new AttrLine(cut, src.color()));
            widest = Math.max(widest, this.font.width(cut));
        }
        // Panel width is the widest line plus 6 px padding on each side, kept between 60 and
        // maxWidth.
        int width = Mth.clamp(widest + 12, 60, maxWidth);
        int lineHeight = 10;
        int height = lines.size() * lineHeight + 8;
        int x0 = right - width;
        // The panel is centered vertically on the screen and kept 4 px from both edges.
        int y0 = Mth.clamp(this.height / 2 - height / 2, 4, Math.max(4, this.height - 4 - height));
        WheelStyle.panel(graphics, x0, y0, right, y0 + height,
                WheelAnim.mulAlpha(0x98101010, a), WheelAnim.mulAlpha(0x30FFFFFF, a));
        int y = y0 + 5;
        for (AttrLine ln : lines) {
            graphics.text(this.font, ln.text(), x0 + 6, y, WheelAnim.mulAlpha(ln.color(), a), true);
            y += lineHeight;
        }
    }

    /** One info panel line with its color. */
    private record AttrLine(String text, int color) {}

    /**
     * Info panel lines. For single emotes the attribute lines of the emote,
     * for combos the member count and member list; a status line follows when
     * the entry is forced or running.
     */
    private List<AttrLine> attributeLines(WheelEntry entry) {
        List<AttrLine> lines = new ArrayList<>();
        if (entry.emotes().isEmpty()) {
            // A combo without declared members gets its own hint; unresolved
            // members keep the generic text.
            Component text = entry.comboKey() != null && entry.declaredMembers() == 0
                    ? Component.translatable("ds_quickemotes.attr.combo_empty")
                    : Component.translatable("ds_quickemotes.attr.unavailable");
            lines.add(new AttrLine(text.getString(), 0xD0D0D0));
            return lines;
        }
        if (entry.comboKey() != null) {
            lines.add(new AttrLine(Component.translatable(
                    "ds_quickemotes.attr.combo_count", entry.emotes().size()).getString(), 0xFFFFFF));
            for (DragonEmote emote : entry.emotes()) {
                lines.add(new AttrLine("\u00b7 " + emote.name().getString(), 0xFFFFFF));
            }
        } else {
            for (Component l : EmoteAttributeLines.of(this.minecraft.player, entry.emotes().get(0))) {
                lines.add(new AttrLine(l.getString(), 0xFFFFFF));
            }
        }
        // Live status line at the end.
        Player player = this.minecraft.player;
        // A force-loop takes precedence, so the "running" line only appears for entries that are
        // not forced.
        if (ForceLoop.isForced(entry.emotes())) {
            lines.add(new AttrLine(Component.translatable("ds_quickemotes.attr.status_forced").getString(),
                    WheelRenderer.COLOR_INDICATOR_FORCED)); // forced loop = red
        } else if (player != null) {
            boolean active = entry.comboKey() != null
                    ? ComboActivation.isActive(entry.comboKey())
                    : entry.emotes().stream().anyMatch(e -> DSEmoteBridge.isPlaying(player, e));
            if (active) {
                lines.add(new AttrLine(Component.translatable("ds_quickemotes.attr.status_active").getString(),
                        WheelRenderer.COLOR_INDICATOR)); // running = yellow
            }
        }
        return lines;
    }

    // ---------------------------------------------------------------------
    // Input: trigger keys + clicks reach this screen here.
    // ---------------------------------------------------------------------

    @Override
    public boolean keyPressed(KeyEvent input) {
        // Only while closing is a trigger press intercepted; while open it goes to the default
        // handling.
        if (this.phase == Phase.CLOSING && (QuickEmoteKeybinds.QUICK_WHEEL.matches(input)
                || QuickEmoteKeybinds.FULL_WHEEL.matches(input))) {
            this.triggerHeld = true; // re-press while closing reopens the wheel
            return true;
        }
        return super.keyPressed(input);
    }

    @Override
    public boolean keyReleased(KeyEvent input) {
        // Releasing a wheel trigger key ends the hold and applies the hovered sector.
        // Other keys are swallowed while closing and handled normally otherwise.
        if (QuickEmoteKeybinds.QUICK_WHEEL.matches(input) || QuickEmoteKeybinds.FULL_WHEEL.matches(input)) {
            this.triggerHeld = false;
            applyHoveredAndClose();
            return true;
        }
        // While closing, all other key releases are swallowed.
        return this.phase == Phase.CLOSING || super.keyReleased(input);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent input) {
        int button = input.button();
        // Ending a drag consumes the release before the trigger check below.
        if (this.draggingRotate && button == 0) {
            this.draggingRotate = false;
            return true;
        }
        if (this.draggingPan && button == 1) {
            this.draggingPan = false;
            return true;
        }
        // A wheel trigger bound to a mouse button let go → end the hold and apply.
        if (QuickEmoteKeybinds.QUICK_WHEEL.matchesMouse(input) || QuickEmoteKeybinds.FULL_WHEEL.matchesMouse(input)) {
            this.triggerHeld = false;
            applyHoveredAndClose();
            return true;
        }
        return this.phase == Phase.CLOSING || super.mouseReleased(input);
    }

    /** Drags the preview model: left button rotates, right button pans. */
    @Override
    public boolean mouseDragged(MouseButtonEvent input, double dragX, double dragY) {
        int button = input.button();
        // Drags are swallowed while closing and do nothing.
        if (this.phase == Phase.CLOSING) {
            return true;
        }
        if (this.draggingRotate && button == 0) {
            // Every 5 px of drag turns the model by one unit, opposite to the drag direction.
            DragonPreview.addRotation((float) (-dragX / 5.0), (float) (-dragY / 5.0));
            return true;
        }
        if (this.draggingPan && button == 1) {
            DragonPreview.addPan(dragX, dragY);
            return true;
        }
        return super.mouseDragged(input, dragX, dragY);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent input, boolean doubleClick) {
        double mx = input.x();
        double my = input.y();
        int button = input.button();
        // While closing, all clicks are swallowed; only a trigger press takes effect.
        if (this.phase == Phase.CLOSING) {
            // A press of the trigger button reopens the wheel (parity with keyPressed).
            if (QuickEmoteKeybinds.QUICK_WHEEL.matchesMouse(input)
                    || QuickEmoteKeybinds.FULL_WHEEL.matchesMouse(input)) {
                this.triggerHeld = true;
            }
            return true;
        }
        if (super.mouseClicked(input, doubleClick)) {
            return true; // own buttons (Info/toggle/edit/save) first
        }
        // A trigger bound to a mouse button must not act on the sector underneath.
        if ((button == 0 || button == 1)
                && !QuickEmoteKeybinds.QUICK_WHEEL.matchesMouse(input)
                && !QuickEmoteKeybinds.FULL_WHEEL.matchesMouse(input)) {
            int sector = currentLayout().sectorAt(mx - this.width / 2.0, my - this.height / 2.0);
            if (sector >= 0) {
                applySector(sector, button == 1); // RMB → toggle force-loop, LMB → toggle
                // This latch stops the later trigger release from applying the hovered sector a
                // second time in the same session.
                this.clickedThisSession = true;
                this.minecraft.getSoundManager().play(
                        SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
                return true;
            }
        }
        // Start dragging the preview model (LMB rotates, RMB pans).
        if (this.previewVisible
                && (button == 0 || button == 1)
                && !QuickEmoteKeybinds.QUICK_WHEEL.matchesMouse(input)
                && !QuickEmoteKeybinds.FULL_WHEEL.matchesMouse(input)
                && DragonPreview.isMouseOverModel(this.previewAnchorX, this.previewAnchorY,
                        this.previewScale, mx, my)) {
            if (button == 0) {
                this.draggingRotate = true;
            } else {
                this.draggingPan = true;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (this.phase == Phase.CLOSING) {
            return true;
        }
        if (scrollY != 0 && pageCount() > 1) {
            // Scrolling down (negative) goes to the next page. Pages clamp at both ends and do not
            // wrap.
            int target = Mth.clamp(this.page + (scrollY < 0 ? 1 : -1), 0, pageCount() - 1);
            if (target != this.page) {
                // Old page: keep its geometry and slots for the crossfade.
                this.prevPageLayout = visualLayout();
                this.prevPageScale = this.openScale;
                this.prevPageSlots = buildSlots(currentLayout(), currentEntries());
                this.pageT0 = Util.getMillis();
                // The old page's wedge angle is meaningless on the new layout.
                this.snapWedge = true; // the wedge jumps instead of sliding on the new page
                this.page = target;
            }
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /** Release action for the currently hovered sector (keyboard/button). */
    private void applyHoveredAndClose() {
        if (this.phase == Phase.CLOSING) {
            return;
        }
        if (!this.clickedThisSession) {
            WheelLayout layout = currentLayout();
            // A key release carries no pointer position, so the hovered sector is found from the
            // window mouse position converted to GUI units.
            applySector(layout.sectorAt(mouseGuiX() - this.width / 2.0, mouseGuiY() - this.height / 2.0), false);
        }
        // The latch is reset on every release, so the next hold starts without it.
        this.clickedThisSession = false;
        startClosing(); // fade-out; re-press before WheelAnim.CLOSE_MS reopens
    }

    /** Toggles the emotes of a sector (by current page entries). {@code forceToggle} = RMB → force-loop. */
    private void applySector(int sector, boolean forceToggle) {
        Player player = this.minecraft.player;
        // A negative sector means the pointer is outside the wheel, so nothing is applied.
        if (player == null || sector < 0) {
            return;
        }
        // The center clears the running combos and the force-loops before stopping every emote on
        // the player.
        if (sector == 0) { // center: cancel all
            ComboActivation.clear();
            ForceLoop.clear();
            DSEmoteBridge.stopAll(player);
            return;
        }
        List<WheelEntry> entries = currentEntries();
        int index = sector - 1;
        if (index >= entries.size()) {
            return; // empty sector slot
        }
        WheelEntry entry = entries.get(index);
        List<DragonEmote> emotes = entry.emotes();
        if (forceToggle) {
            // RMB sets the force-loop, RMB again removes it.
            if (ForceLoop.isForced(emotes)) {
                DSEmoteBridge.stopGroup(player, emotes);
                ForceLoop.setForced(emotes, false);
                if (entry.comboKey() != null) {
                    ComboActivation.deactivate(entry.comboKey());
                }
            } else if (ForceLoop.setForced(emotes, true)) {
                DSEmoteBridge.startGroup(player, emotes);
                if (entry.comboKey() != null) {
                    ComboActivation.activate(entry.comboKey()); // a forced combo also counts as running
                }
            }
            return;
        }
        // Single emotes return early, so the force-loop reset at the end of this method only runs
        // for combos.
        if (entry.comboKey() == null) {
            // Single emote: toggle it and drop any force-loop containing it.
            DSEmoteBridge.toggleGroup(player, emotes);
            for (DragonEmote e : emotes) {
                ForceLoop.removeContaining(e);
            }
            return;
        } else if (ComboActivation.isActive(entry.comboKey())) {
            // Running combo: stop it.
            DSEmoteBridge.stopGroup(player, emotes);
            ComboActivation.deactivate(entry.comboKey());
        } else {
            // Stopped combo: start it.
            DSEmoteBridge.startGroup(player, emotes);
            ComboActivation.activate(entry.comboKey());
        }
        ForceLoop.setForced(emotes, false); // a normal toggle ends a force-loop
    }

    /** Current GUI mouse x/y, for keyboard/button close. */
    private double mouseGuiX() {
        Window w = this.minecraft.getWindow();
        // This is the inverse of the conversion in init: window pixels to GUI units.
        return this.minecraft.mouseHandler.xpos() * w.getGuiScaledWidth() / w.getScreenWidth();
    }

    private double mouseGuiY() {
        Window w = this.minecraft.getWindow();
        return this.minecraft.mouseHandler.ypos() * w.getGuiScaledHeight() / w.getScreenHeight();
    }

    // ---------------------------------------------------------------------

    private WheelLayout currentLayout() {
        boolean narrowRing = QuickEmotesConfig.LABEL_STYLE.get() == QuickEmotesConfig.LabelStyle.FLOATING;
        // 1 center sector + actual page entries.
        return new WheelLayout(this.wheelRadius, 1 + entriesOnPage(this.page), narrowRing);
    }

    /** Radius from screen size × multiplier, clamped to [40, max radius]. */
    private double computeRadius() {
        // For example, a 427 × 240 GUI with multiplier 1.0: available = (240 - 42 - 72) / 2 = 63,
        // screen bound = 201.5, so the radius is 63. The result is never below 40.
        double available = (this.height - TOP_RESERVE - BOTTOM_RESERVE) / 2.0;
        double screenBound = this.width / 2.0 - 12;
        double base = Math.min(available, screenBound);
        return Mth.clamp(base * QuickEmotesConfig.WHEEL_SIZE_MULTIPLIER.get(), 40, QuickEmotesConfig.MAX_WHEEL_RADIUS.get());
    }

    /**
     * A wheel entry. A Full wheel entry has exactly one emote; a Quick wheel
     * entry is a combo with {@code comboKey != null}. Only the combo's
     * resolvable members are kept; {@code declaredMembers} is the number of
     * keys the combo declares.
     */
    private record WheelEntry(String label, List<DragonEmote> emotes, String comboKey, int declaredMembers) {}

    /** Entries of the current page. */
    private List<WheelEntry> currentEntries() {
        Player player = this.minecraft.player;
        if (player == null || !DSEmoteBridge.isDragon(player)) {
            return List.of();
        }
        int size = pageSize();
        // The first entry index on this page is page × pageSize.
        int start = this.page * size;
        List<WheelEntry> entries = new ArrayList<>();
        if (this.mode == WheelMode.FULL) {
            List<DragonEmote> emotes = DSEmoteBridge.emotesOf(player);
            int end = Math.min(start + size, emotes.size());
            for (int i = start; i < end; i++) {
                DragonEmote emote = emotes.get(i);
                entries.add(new WheelEntry(emote.name().getString(), List.of(emote), null, 1));
            }
        } else {
            Identifier species = DSEmoteBridge.speciesIdOf(player);
            if (species == null) {
                return entries;
            }
            List<EmoteCombo> combos = EmoteComboStore.getCombos(species);
            // One lookup list for all combos.
            List<DragonEmote> catalog = DSEmoteBridge.emotesOf(player);
            int end = Math.min(start + size, combos.size());
            for (int i = start; i < end; i++) {
                EmoteCombo combo = combos.get(i);
                // Keep only known emotes, each once; unknown keys are skipped.
                List<DragonEmote> members = new ArrayList<>();
                for (String key : combo.emoteKeys()) {
                    DragonEmote emote = DSEmoteBridge.findEmote(catalog, key);
                    if (emote != null && !members.contains(emote)) {
                        members.add(emote);
                    }
                }
                // declaredMembers counts every declared key, including unknown and repeated ones.
                // A combo whose keys all fail to resolve therefore shows the generic "unavailable"
                // text rather than the empty-combo hint.
                entries.add(new WheelEntry(entryLabel(combo, members), List.copyOf(members),
                        ComboActivation.keyOf(combo), combo.emoteKeys().size()));
            }
        }
        return entries;
    }

    /**
     * Name of a wheel entry: custom name, or the single member's name,
     * otherwise the generic combo label.
     */
    private static String entryLabel(EmoteCombo combo, List<DragonEmote> members) {
        if (!combo.name().isBlank()) {
            return combo.name();
        }
        if (members.size() == 1) {
            return members.get(0).name().getString();
        }
        return Component.translatable("ds_quickemotes.combo.default_name").getString();
    }

    private List<WheelRenderer.Slot> buildSlots(WheelLayout layout, List<WheelEntry> entries) {
        List<WheelRenderer.Slot> slots = new ArrayList<>(layout.sectorCount());
        // Center: cancel-all, without an indicator color.
        slots.add(new WheelRenderer.Slot(Component.translatable("ds_quickemotes.wheel.cancel_all").getString(),
                0, 0f, this.labelGrow[0]));
        for (int i = 1; i < layout.sectorCount(); i++) {
            int ei = i - 1;
            if (ei >= entries.size()) {
                // Empty slots keep the list aligned so that slot i always belongs to sector i.
                slots.add(new WheelRenderer.Slot("", 0, 0f, 0f));
                continue;
            }
            // Fill color: current indicator color (crossfade) at slot alpha.
            float a = this.indicatorAlpha[i];
            // For example, a = 0.5 gives an alpha byte of 127.
            int ai = Mth.clamp((int) (a * 255f), 0, 255);
            int color = ai << 24 | ((int) this.indicatorR[i]) << 16 | ((int) this.indicatorG[i]) << 8
                    | (int) this.indicatorB[i];
            slots.add(new WheelRenderer.Slot(entries.get(ei).label(), color, a, this.labelGrow[i]));
        }
        return slots;
    }

    /** Live state of a wheel entry from the dragon emotes plus the force-loop register. */
    private WheelRenderer.IndicatorState indicatorState(WheelEntry entry) {
        Player player = this.minecraft.player;
        if (player == null || entry.emotes().isEmpty()) {
            return WheelRenderer.IndicatorState.OFF;
        }
        // A force-loop wins regardless of which members are playing.
        if (ForceLoop.isForced(entry.emotes())) {
            return WheelRenderer.IndicatorState.FORCED;
        }
        int playing = 0;
        for (DragonEmote emote : entry.emotes()) {
            if (DSEmoteBridge.isPlaying(player, emote)) {
                playing++;
            }
        }
        // A combo marked as running with no member playing anymore has ended → deactivate it.
        if (entry.comboKey() != null) {
            if (!ComboActivation.isActive(entry.comboKey())) {
                return WheelRenderer.IndicatorState.OFF;
            }
            if (playing == 0) {
                ComboActivation.deactivate(entry.comboKey());
                return WheelRenderer.IndicatorState.OFF;
            }
        } else if (playing == 0) {
            return WheelRenderer.IndicatorState.OFF;
        }
        return playing == entry.emotes().size()
                ? WheelRenderer.IndicatorState.FULL
                : WheelRenderer.IndicatorState.PARTIAL;
    }

    private int pageSize() {
        return QuickEmotesConfig.PAGE_SIZE.get();
    }

    private int pageCount() {
        // Rounds up and is never 0. For example, 23 entries with 9 per page give 3 pages, and no
        // entries give 1.
        return Math.max(1, (int) Math.ceil((double) totalEntryCount() / pageSize()));
    }

    private int entriesOnPage(int page) {
        // For example, 23 entries with 9 per page give 5 entries on page 2. Pages past the end
        // give 0.
        return Mth.clamp(totalEntryCount() - page * pageSize(), 0, pageSize());
    }

    private int totalEntryCount() {
        Player player = this.minecraft.player;
        if (player == null || !DSEmoteBridge.isDragon(player)) {
            return 0;
        }
        if (this.mode == WheelMode.FULL) {
            return DSEmoteBridge.emotesOf(player).size();
        }
        Identifier species = DSEmoteBridge.speciesIdOf(player);
        return species != null ? EmoteComboStore.getCombos(species).size() : 0;
    }

    private String memoryKey() {
        Player player = this.minecraft.player;
        Identifier body = player != null ? DSEmoteBridge.bodyIdOf(player) : null;
        // The page is remembered separately per mode and per body, with "none" when there is no
        // body.
        return this.mode.name() + "|" + (body != null ? body : "none");
    }
}

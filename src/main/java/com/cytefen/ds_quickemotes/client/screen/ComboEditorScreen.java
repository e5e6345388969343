/*
 * Provides a three-column editor for the emote combos of the player's current dragon species: a
 * combo list on the left, the selected combo's members with a name box, a preview-lock toggle and
 * a 3D preview in the middle, and the body's emote library on the right. Combos are copied from
 * EmoteComboStore once, and every edit replaces the EmoteCombo at `selected` and then calls
 * rebuildRows to regenerate the row widgets. Only the Done button writes the copy back through
 * persist; Cancel closes without saving. Each frame smooths the scroll offsets, renders the
 * preview from the previous frame's hover target, and then draws the lists, which choose the next
 * target and tooltip from the hovered row. Emote keybinds are suspended in init and restored in
 * removed.
 */
package com.cytefen.ds_quickemotes.client.screen;

import by.dragonsurvivalteam.dragonsurvival.registry.dragon.body.emotes.DragonEmote;

import com.cytefen.ds_quickemotes.bridge.DSEmoteBridge;
import com.cytefen.ds_quickemotes.client.anim.WheelAnim;
import com.cytefen.ds_quickemotes.client.preview.DragonPreview;
import com.cytefen.ds_quickemotes.client.util.EmoteAttributeLines;
import com.cytefen.ds_quickemotes.client.widget.FadingWidget;
import com.cytefen.ds_quickemotes.client.widget.SimpleButton;
import com.cytefen.ds_quickemotes.client.widget.SimpleRow;
import com.cytefen.ds_quickemotes.client.widget.SimpleToggle;
import com.cytefen.ds_quickemotes.client.widget.WheelStyle;
import com.cytefen.ds_quickemotes.combo.EmoteCombo;
import com.cytefen.ds_quickemotes.combo.EmoteComboStore;
import com.cytefen.ds_quickemotes.config.QuickEmotesConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.entity.player.Player;

public class ComboEditorScreen extends Screen {
    /**
     * Three columns of 150 with two gaps of 10 give a total width of 470, which init centres on
     * the screen.
     */
    private static final int COLUMN_WIDTH = 150;
    private static final int COLUMN_GAP = 10;
    private static final int ROW_HEIGHT = 18;
    private static final int PANEL_PADDING = 6;
    private static final int HEADER_HEIGHT = 15;
    /**
     * Member cap per combo. addMember enforces it, and rebuildRows disables every library row once
     * it is reached.
     */
    private static final int MAX_MEMBERS = 4;
    private static final int BOTTOM_BUTTON_WIDTH = 72;
    private static final int BOTTOM_BUTTON_GAP = 6;
    /** Height of the combo name input row, placed just below the members panel. */
    private static final int NAME_ROW_HEIGHT = 18;
    /** Preview-lock toggle button width inside the name row. */
    private static final int LOCK_BUTTON_WIDTH = 50;
    /** Name EditBox width inside the name row (left of the lock button). */
    private static final int NAME_BOX_WIDTH = 94;
    /** Vertical gap between the panel sections stacked in the middle column. */
    private static final int STACK_GAP = 4;
    private static final int MEMBER_COUNT_HEIGHT = 12;
    /** Height of the members PANEL: header, member count and rows, bordered tightly so it
     *  doesn't bleed into the name row. */
    private static final int MEMBER_PANEL_HEIGHT = 107;

    /**
     * Start time of the open fade. openAlpha eases from 0 to 1 over WheelAnim.OPEN_MS measured
     * from this value.
     */
    private final long openedAt = Util.getMillis();
    /**
     * Stays 0 until the first frame, which makes the first frame's delta 0 so the scroll smoothing
     * does not jump.
     */
    private long lastFrameMs;

    /**
     * Null when there is no player or no species can be resolved. Creating, deleting and
     * persisting combos are all skipped in that case.
     */
    private Identifier speciesId;
    /**
     * Working copy of the species' combos. The store is only changed when persist runs.
     */
    private List<EmoteCombo> combos = new ArrayList<>();
    /**
     * Emotes of the player's current body. Used to resolve member keys, build the library rows and
     * apply the blend rule.
     */
    private List<DragonEmote> bodyEmotes = List.of();

    /** Selected combo index, or -1. */
    private int selected = -1;

    /**
     * Left x of each of the three columns, recomputed in every init.
     */
    private final int[] columnLeft = new int[3];
    private int panelTop;
    private int panelBottom;
    private int bottomY;
    /** Bottom edge of the MEMBERS panel (short — count + rows, bordered). */
    private int memberPanelBottom;
    /** Top/bottom of the combo-name input row in the middle column. */
    private int inputY;
    private int inputBottom;
    /** Top of the 3D dragon area inside the middle column (below the name row) — derived
     *  from the panel geometry, so the model can never overlap the input/name text. */
    private int dragonTop;
    private int dragonBottom;
    /** Panels are too short to host the 3D model at all → skip the preview entirely so
     *  the model can't overlap the panel border/content on very short GUI scales. */
    private boolean previewVisible;

    /** Anchor for 3D-preview hit-testing/dragging (dragon foot position for the current frame). */
    private int previewAnchorX;
    private int previewAnchorY;
    private float previewScale;

    /**
     * Row widgets are not registered with the Screen, so the draw methods lay them out and render
     * them each frame, and mouseClicked forwards clicks to them. comboRows shares its indices with
     * combos.
     */
    private final List<SimpleRow> comboRows = new ArrayList<>();
    private final List<SimpleRow> memberRows = new ArrayList<>();
    private final List<SimpleRow> libraryRows = new ArrayList<>();
    /** Library emote per entry, parallel to libraryRows (for the preview hover). */
    private final List<DragonEmote> libraryEmotes = new ArrayList<>();
    private final List<FadingWidget> hudWidgets = new ArrayList<>();

    /**
     * Emotes the preview model plays. The draw methods set it from the hovered row, and
     * renderPreview consumes it on the next frame.
     */
    private List<DragonEmote> previewTarget = List.of();
    /**
     * Set when a left or right click lands on the model, and cleared when that same button is
     * released.
     */
    private boolean draggingRotate;
    private boolean draggingPan;
    /**
     * User zoom multiplier changed by the scroll wheel over the preview, kept within 0.5 to 2.5.
     */
    private float previewZoom = 1.0F;
    private SimpleButton deleteButton;
    private EditBox nameBox;
    /** Guard so programmatic setValue doesn't echo into the combo. */
    private boolean syncingName;
    private List<Component> tooltipHint;
    /**
     * init runs again on every resize, so this flag keeps the store from reloading and discarding
     * unsaved edits.
     */
    private boolean loaded;

    /**
     * scrollGoal is the target pixel offset of the combo list, and scroll eases toward it each
     * frame. The library pair works the same way.
     */
    private float scrollGoal;
    private float scroll;
    private float libraryScrollGoal;
    private float libraryScroll;

    public ComboEditorScreen() {
        super(Component.translatable("ds_quickemotes.editor.title"));
    }

    @Override
    protected void init() {
        // Paired with restoreEmoteKeybinds in removed, so the emote keybinds stay suspended for as
        // long as this screen is open.
        DSEmoteBridge.suspendEmoteKeybinds();
        Player player = minecraft.player;
        speciesId = player != null ? DSEmoteBridge.speciesIdOf(player) : null;
        if (!loaded) {
            combos = speciesId != null
                    ? new ArrayList<>(EmoteComboStore.getCombos(speciesId))
                    : new ArrayList<>();
            loaded = true;
        }
        bodyEmotes = player != null ? DSEmoteBridge.emotesOf(player) : List.of();
        // Keeps the selection valid after a reload or a change in the list. For example, -1 with
        // three combos clamps to 0, so the first combo is selected on open; with no combos it is
        // forced to -1.
        selected = combos.isEmpty() ? -1 : Mth.clamp(selected, 0, combos.size() - 1);

        int totalWidth = COLUMN_WIDTH * 3 + COLUMN_GAP * 2;
        // At a GUI width of 854, startX = 427 - 235 = 192, which puts the columns at 192, 352 and
        // 512.
        int startX = width / 2 - totalWidth / 2;
        for (int i = 0; i < 3; i++) {
            columnLeft[i] = startX + i * (COLUMN_WIDTH + COLUMN_GAP);
        }

        panelTop = 44;
        // Cap the panels so short GUI scales keep room for the bottom button row; space
        // above/below the panels shrinks gracefully rather than overlapping.
        int panelHeight = Math.max(90, Math.min(220, height - panelTop - 72));
        panelBottom = panelTop + panelHeight;
        // The button row sits 14 below the panels, is pulled up to height - 22 if that would go
        // off screen, and never rises above panelTop + 20. At a height of 240 this is min(182,
        // 218) = 182.
        bottomY = Math.max(panelTop + 20, Math.min(panelBottom + 14, height - 22));

        // Middle-column vertical stack: MEMBERS panel (short, bordered) → NAME ROW a small
        // gap below it → 3D PREVIEW fills whatever remains down to the panel bottom.
        memberPanelBottom = panelTop + MEMBER_PANEL_HEIGHT;
        inputY = memberPanelBottom + STACK_GAP;
        inputBottom = inputY + NAME_ROW_HEIGHT;
        dragonTop = inputBottom + STACK_GAP;
        dragonBottom = panelBottom;
        // If the panel is too short for a usable model area, drop the preview entirely so the
        // model can't overlap the border/content on short scales.
        // The name/lock row above stays either way.
        previewVisible = dragonBottom - dragonTop >= 20;

        int buttonsHeight = 18;
        SimpleButton newButton = new SimpleButton(0, 0, BOTTOM_BUTTON_WIDTH, buttonsHeight,
                Component.translatable("ds_quickemotes.editor.new"), this::createCombo);
        // New sits at the left edge of the first column and Delete at its right edge; Cancel and
        // Done mirror this in the third column.
        newButton.setPosition(columnLeft[0], bottomY);

        deleteButton = new SimpleButton(0, 0, BOTTOM_BUTTON_WIDTH, buttonsHeight,
                Component.translatable("ds_quickemotes.editor.delete"), this::deleteCombo);
        deleteButton.setPosition(columnLeft[0] + COLUMN_WIDTH - BOTTOM_BUTTON_WIDTH, bottomY);

        SimpleButton cancel = new SimpleButton(0, 0, BOTTOM_BUTTON_WIDTH, buttonsHeight,
                Component.translatable("ds_quickemotes.editor.cancel"), this::onClose);
        cancel.setPosition(columnLeft[2], bottomY);

        SimpleButton done = new SimpleButton(0, 0, BOTTOM_BUTTON_WIDTH, buttonsHeight,
                Component.translatable("ds_quickemotes.editor.done"), this::commitAndClose);
        done.setPosition(columnLeft[2] + COLUMN_WIDTH - BOTTOM_BUTTON_WIDTH, bottomY);

        // Name EditBox — an input field INSIDE the name row, sitting BEFORE the lock button,
        // with side padding so text doesn't touch the field border.
        int nameBoxX = columnLeft[1] + PANEL_PADDING;
        int nameBoxY = inputY + 5;
        // The box is inset by PANEL_PADDING on both sides of the 94-pixel name row, leaving it 82
        // wide, and it is 13 tall, starting 5 below the row top.
        int nameBoxWidth = NAME_BOX_WIDTH - PANEL_PADDING * 2;
        int nameBoxHeight = NAME_ROW_HEIGHT - 5;
        nameBox = new EditBox(font, nameBoxX, nameBoxY, nameBoxWidth, nameBoxHeight, Component.empty());
        nameBox.setBordered(false);
        nameBox.setMaxLength(48);
        nameBox.setTextColor(0xFFFFFF);
        nameBox.setTextColorUneditable(0x8A9098);
        // The responder fires on every text change, including the setValue calls in rebuildRows,
        // which syncingName filters out.
        nameBox.setResponder(this::onNameChanged);

        // Preview-lock toggle pinned right of the name box: holds the 3D model on the last
        // hovered selection when un-hovering. Saved to the config when toggled.
        SimpleToggle lockToggle = new SimpleToggle(columnLeft[1] + NAME_BOX_WIDTH + PANEL_PADDING,
                inputY, LOCK_BUTTON_WIDTH,
                Component.translatable("ds_quickemotes.editor.lock_preview"),
                QuickEmotesConfig.EDITOR_PREVIEW_LOCK.get(), checked -> {
                    // The lock setting is written and saved to the config immediately, independent
                    // of whether the combos are later saved with Done or discarded with Cancel.
                    QuickEmotesConfig.EDITOR_PREVIEW_LOCK.set(checked);
                    QuickEmotesConfig.SPEC.save();
                });
        lockToggle.setTooltip(Tooltip.create(
                Component.translatable("ds_quickemotes.editor.lock_preview_tooltip")));

        // Registered widgets are rendered by super.extractRenderState and get clicks from
        // super.mouseClicked before any row does.
        addRenderableWidget(newButton);
        addRenderableWidget(deleteButton);
        addRenderableWidget(cancel);
        addRenderableWidget(done);
        addRenderableWidget(nameBox); // drawn after the panels in extractRenderState → over them
        addRenderableWidget(lockToggle);
        // Cleared first because init runs again on resize and would otherwise keep the previous
        // buttons alongside the new ones.
        hudWidgets.clear();
        hudWidgets.add(newButton);
        hudWidgets.add(deleteButton);
        hudWidgets.add(cancel);
        hudWidgets.add(done);
        hudWidgets.add(lockToggle);

        // Runs after deleteButton and nameBox exist so that their enabled, visible and text state
        // matches the selection.
        rebuildRows();
    }

    @Override
    public void removed() {
        // Runs however the screen is left, so the keybinds and the preview camera are reset on
        // both the Done and Cancel paths.
        DSEmoteBridge.restoreEmoteKeybinds();
        DragonPreview.resetView();
        super.removed();
    }

    @Override
    public void onClose() {
        // Closes without calling persist, so the Cancel button discards every unsaved edit in the
        // working copy.
        minecraft.setScreen(null);
    }

    private void persist() {
        // Replaces the whole stored list for the species and saves it. Nothing is written when no
        // species is known.
        if (speciesId != null) {
            EmoteComboStore.setCombos(speciesId, combos);
            EmoteComboStore.save(speciesId);
        }
    }

    private void commitAndClose() {
        persist();
        onClose();
    }

    private void createCombo() {
        if (speciesId == null) return;
        // New combos start unnamed and empty, so comboLabel shows the default-name translation for
        // them.
        combos.add(new EmoteCombo("", List.of()));
        selected = combos.size() - 1;
        rebuildRows();
        // Scrolls the list to its end so the new row is visible. For example, 12 combos take 216
        // pixels in a 197-pixel content area, so scrollGoal becomes 19.
        scrollGoal = Math.max(0, combos.size() * ROW_HEIGHT - contentHeight());
    }

    private void deleteCombo() {
        if (speciesId == null || selected < 0 || selected >= combos.size()) return;
        combos.remove(selected);
        // Keeps the same index unless the last row was removed. Deleting index 2 of 3 selects 1,
        // and deleting the only combo gives -1.
        selected = Math.min(selected, combos.size() - 1);
        rebuildRows();
    }

    private void selectCombo(int index) {
        selected = index;
        rebuildRows();
    }

    private void onNameChanged(String value) {
        // Skipped while rebuildRows sets the text itself, so a programmatic update never writes
        // back into the combo.
        if (syncingName || selected < 0 || selected >= combos.size()) return;
        EmoteCombo current = combos.get(selected);
        combos.set(selected, new EmoteCombo(value, current.emoteKeys()));
        // Keep the left list label live.
        if (selected < comboRows.size()) comboRows.get(selected).setMessage(comboLabel(combos.get(selected)));
    }

    private void addMember(String key) {
        if (selected < 0 || selected >= combos.size()) return;
        EmoteCombo current = combos.get(selected);
        // Rejects the key if the combo is already full or already contains it.
        if (current.emoteKeys().size() >= MAX_MEMBERS || current.emoteKeys().contains(key)) return;
        // A key that no longer resolves to a body emote gives null and skips the blend check
        // below.
        DragonEmote candidate = DSEmoteBridge.findEmote(bodyEmotes, key);
        // At most one non-blend emote per combo: block adding a non-blend emote when the
        // combo already contains one.
        boolean containsNonBlend = current.emoteKeys().stream()
                .map(k -> DSEmoteBridge.findEmote(bodyEmotes, k))
                .anyMatch(e -> e != null && !e.blend());
        // Example: with a non-blend emote already in the combo, adding another non-blend one is
        // refused, but adding any blend emote is allowed.
        if (candidate != null && !candidate.blend() && containsNonBlend) return;
        // A mutable copy is needed because a new combo holds the immutable List.of().
        List<String> keys = new ArrayList<>(current.emoteKeys());
        keys.add(key);
        combos.set(selected, new EmoteCombo(current.name(), keys));
        rebuildRows();
    }

    private void removeMember(String key) {
        if (selected < 0 || selected >= combos.size()) return;
        EmoteCombo current = combos.get(selected);
        List<String> keys = new ArrayList<>(current.emoteKeys());
        // A key that is not present leaves the combo unchanged and skips the rebuild.
        if (!keys.remove(key)) return;
        combos.set(selected, new EmoteCombo(current.name(), keys));
        rebuildRows();
    }

    /**
     * Regenerates all three row lists from combos, the selection and bodyEmotes, then syncs the
     * buttons and the name box and clamps the scroll offsets to the new list lengths.
     */
    private void rebuildRows() {
        comboRows.clear();
        for (int i = 0; i < combos.size(); i++) {
            // Copies the loop index into an effectively final local so the click lambda captures
            // it.
            int index = i;
            SimpleRow row = new SimpleRow(0, 0, COLUMN_WIDTH - PANEL_PADDING * 2, ROW_HEIGHT,
                    comboLabel(combos.get(i)), () -> selectCombo(index));
            row.setSelected(i == selected);
            comboRows.add(row);
        }

        memberRows.clear();
        libraryRows.clear();
        libraryEmotes.clear();
        if (selected >= 0 && selected < combos.size()) {
            EmoteCombo combo = combos.get(selected);
            List<String> members = combo.emoteKeys();
            for (String key : members) {
                DragonEmote emote = DSEmoteBridge.findEmote(bodyEmotes, key);
                // A key that cannot be resolved shows its raw key and is coloured red with an
                // invalid-member hint below, but it can still be clicked to remove it.
                Component label = Component.literal("· " + (emote != null ? emote.name().getString() : key));
                SimpleRow row = new SimpleRow(0, 0, COLUMN_WIDTH - PANEL_PADDING * 2, ROW_HEIGHT,
                        label, () -> removeMember(key));
                // Members box reads as a second list → its click affordance is an arrow
                // pointing OUT of the box (right), intuitive for "tap to remove".
                row.setHoverArrow("→");
                if (emote == null) {
                    row.setTextColorOverride(0xFFFF6B6B);
                    row.setHoverHint(Component.translatable("ds_quickemotes.editor.invalid_member"));
                }
                memberRows.add(row);
            }

            // Applies the same one-non-blend rule as addMember, so rows that addMember would
            // reject are disabled before they are clicked.
            boolean containsNonBlend = members.stream()
                    .map(k -> DSEmoteBridge.findEmote(bodyEmotes, k))
                    .anyMatch(e -> e != null && !e.blend());
            boolean comboFull = members.size() >= MAX_MEMBERS;
            for (DragonEmote emote : bodyEmotes) {
                // Current members are left out, so the library never offers a duplicate.
                if (members.contains(emote.key())) continue;
                SimpleRow row = new SimpleRow(0, 0, COLUMN_WIDTH - PANEL_PADDING * 2, ROW_HEIGHT,
                        emote.name(), () -> addMember(emote.key()));
                // Library → member box: arrow points IN (left).
                row.setHoverArrow("←");
                // The full check comes first, so a full combo shows the full reason even on a
                // non-blend row. addMember still checks both rules on click.
                if (comboFull) {
                    row.active = false;
                    row.setHoverHint(Component.translatable("ds_quickemotes.editor.reason_full",
                            MAX_MEMBERS));
                } else if (!emote.blend() && containsNonBlend) {
                    row.active = false;
                    row.setTextColorOverride(0xFFFF6B6B);
                    row.setHoverHint(Component.translatable("ds_quickemotes.editor.reason_nonblend"));
                } else {
                    // Only enabled rows get the attribute tooltip; disabled rows show their reason
                    // instead.
                    row.setHoverLines(attributeLines(emote));
                }
                libraryRows.add(row);
                // Kept at the same index as libraryRows so that drawLibrary can map a hovered row
                // to its emote.
                libraryEmotes.add(emote);
            }
        }

        // Null checks cover a call made before init has created these widgets.
        if (deleteButton != null) {
            deleteButton.active = selected >= 0 && selected < combos.size();
        }
        if (nameBox != null) {
            // Raised around setValue so that onNameChanged ignores the echo of this update.
            syncingName = true;
            boolean has = selected >= 0 && selected < combos.size();
            // The name box is hidden without a selection, matching the name-row panel drawn in
            // drawPanels.
            nameBox.setVisible(has);
            nameBox.setValue(has ? combos.get(selected).name() : "");
            syncingName = false;
        }

        // Clamps the offsets after a list shrinks, for example after a delete, so the list is
        // never scrolled past its end.
        float maxScroll = Math.max(0, combos.size() * ROW_HEIGHT - contentHeight());
        scrollGoal = Mth.clamp(scrollGoal, 0.0F, maxScroll);
        scroll = Mth.clamp(scroll, 0.0F, maxScroll);
        float maxLibrary = Math.max(0, libraryRows.size() * ROW_HEIGHT - contentHeight());
        libraryScrollGoal = Mth.clamp(libraryScrollGoal, 0.0F, maxLibrary);
        libraryScroll = Mth.clamp(libraryScroll, 0.0F, maxLibrary);
    }

    /**
     * Hover lines describing the emote's attributes, shown for rows in the library column.
     */
    private List<Component> attributeLines(DragonEmote emote) {
        return EmoteAttributeLines.of(minecraft.player, emote);
    }

    private Component comboLabel(EmoteCombo combo) {
        // Label order: a non-blank name comes first. A single member shows that emote's name, or
        // its raw key if unresolved. Anything else, including zero or several members, shows the
        // default-name translation.
        if (!combo.name().isBlank()) return Component.literal(combo.name());
        List<String> members = combo.emoteKeys();
        if (members.size() == 1) {
            DragonEmote emote = DSEmoteBridge.findEmote(bodyEmotes, members.get(0));
            return Component.literal(emote != null ? emote.name().getString() : members.get(0));
        }
        return Component.translatable("ds_quickemotes.combo.default_name");
    }

    private int contentTop() {
        // Rows start 2 below the 1-pixel header separator drawn at panelTop + HEADER_HEIGHT.
        return panelTop + HEADER_HEIGHT + 2;
    }

    private int contentBottom() {
        return panelBottom - PANEL_PADDING;
    }

    private int contentHeight() {
        return contentBottom() - contentTop();
    }

    private boolean overColumn(int index, double mouseX, double mouseY) {
        // The members column stops at its short bordered panel end (above the input row).
        int bottom = index == 1
                ? Math.min(contentBottom(), memberPanelBottom - PANEL_PADDING)
                : contentBottom();
        return mouseX >= columnLeft[index] && mouseX < columnLeft[index] + COLUMN_WIDTH
                && mouseY >= contentTop() && mouseY < bottom;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Full-screen wash only; the panels are drawn in extractRenderState (drawPanels).
        graphics.fill(0, 0, width, height, 0xD0090A0E);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        long now = Util.getMillis();
        // Frame delta in milliseconds, capped at WheelAnim.MAX_FRAME_MS so a stall does not snap
        // the scroll easing.
        float delta = lastFrameMs == 0 ? 0 : Mth.clamp(now - lastFrameMs, 0, WheelAnim.MAX_FRAME_MS);
        lastFrameMs = now;
        float openAlpha = WheelAnim.easeOutCubic(Mth.clamp((now - openedAt) / WheelAnim.OPEN_MS, 0.0F, 1.0F));
        scroll = WheelAnim.smooth(scroll, scrollGoal, 60.0F, delta);
        libraryScroll = WheelAnim.smooth(libraryScroll, libraryScrollGoal, 60.0F, delta);

        // Drawn before the panels using the target chosen in the previous frame, because this
        // frame's hover is only resolved by the draw calls below.
        renderPreview(graphics, minecraft.player, partialTick, openAlpha);

        // Resolve hover targets for the preview; the model uses the target set during the previous frame.
        List<DragonEmote> previousTarget = previewTarget;
        // Cleared so that only a row hovered during this frame sets the new target.
        previewTarget = List.of();
        // Drive the buttons' per-frame alpha for the open fade.
        for (FadingWidget widget : hudWidgets) widget.setAlpha(openAlpha);

        // Skips the title while it is still practically invisible at the start of the fade; the
        // draw methods use the same threshold.
        if (openAlpha > 0.004F) {
            graphics.centeredText(font, title, width / 2, panelTop - 20, WheelAnim.mulAlpha(0xFFFFFF, openAlpha));
        }
        // Reset every frame; drawMembers and drawLibrary set it only while a row with a hint is
        // hovered.
        tooltipHint = null;
        drawPanels(graphics, openAlpha);
        drawComboList(graphics, mouseX, mouseY, partialTick, openAlpha);
        drawMembers(graphics, mouseX, mouseY, partialTick, openAlpha);
        drawLibrary(graphics, mouseX, mouseY, partialTick, openAlpha);

        // Preview sticks to the last hovered set when the cursor leaves a list,
        // unless the lock toggle disabled that stickiness. Only applies when NOT hovering.
        if (previewTarget.isEmpty() && QuickEmotesConfig.EDITOR_PREVIEW_LOCK.get()) {
            previewTarget = previousTarget;
        }

        // Registered widgets such as the name box and buttons are drawn after the panels, so they
        // appear on top of them.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        if (tooltipHint != null) {
            // Queued after all drawing so the hovered row's hint shows over everything else.
            graphics.setTooltipForNextFrame(font, tooltipHint, Optional.empty(), mouseX, mouseY);
        }
    }

    private void renderPreview(GuiGraphicsExtractor graphics, Player player, float partialTick, float openAlpha) {
        if (player == null || !previewVisible) return;
        int top = dragonTop;
        int bottom = dragonBottom;
        int availHeight = bottom - top;
        // Same minimum height as previewVisible, checked again here because the area is read at
        // render time.
        if (availHeight < 20) return;
        // The model scale follows the available height (clamped); the user's scroll zoom
        // scales on top (previewZoom).
        float base = Mth.clamp(availHeight / 3.4F, 12.0F, 40.0F);
        // During the open fade the model grows from 0.9 to 1.0 of its scale.
        previewScale = base * previewZoom * (0.9F + 0.1F * openAlpha);
        previewAnchorX = columnLeft[1] + COLUMN_WIDTH / 2;
        // The anchor and scale are stored so that mouseClicked can hit-test the model as it was
        // last drawn.
        previewAnchorY = bottom - 4;

        DragonPreview.setTarget(player, previewTarget);
        DragonPreview.render(graphics, player, partialTick, columnLeft[1], top,
                columnLeft[1] + COLUMN_WIDTH, bottom, previewAnchorY, previewScale);
    }

    private List<DragonEmote> emotesOfCombo(EmoteCombo combo) {
        // Resolves the combo's keys in order, dropping keys with no body emote and any emote
        // already added.
        List<DragonEmote> result = new ArrayList<>(combo.emoteKeys().size());
        for (String key : combo.emoteKeys()) {
            DragonEmote emote = DSEmoteBridge.findEmote(bodyEmotes, key);
            if (emote != null && !result.contains(emote)) result.add(emote);
        }
        return result;
    }

    private void drawPanels(GuiGraphicsExtractor graphics, float openAlpha) {
        if (openAlpha <= 0.004F) return;
        Component[] titles = {
                Component.translatable("ds_quickemotes.editor.combo_list"),
                Component.translatable("ds_quickemotes.editor.members"),
                Component.translatable("ds_quickemotes.editor.emotes")
        };
        // All panel colours are scaled by the fade alpha so the panels fade in with the screen.
        int panelFill = WheelAnim.mulAlpha(0x98101010, openAlpha);
        int panelBorder = WheelAnim.mulAlpha(0x30FFFFFF, openAlpha);
        int headerColor = WheelAnim.mulAlpha(0xD0D0D0, openAlpha);
        for (int i = 0; i < 3; i++) {
            int left = columnLeft[i];
            int right = left + COLUMN_WIDTH;
            // The MEMBERS panel is short (count + rows, bordered) so it doesn't bleed into the
            // name row below; the comboList and EMOTES columns run to the shared panelBottom.
            int bottom = (i == 1) ? memberPanelBottom : panelBottom;
            WheelStyle.panel(graphics, left, panelTop, right, bottom, panelFill, panelBorder);
            graphics.text(font, titles[i], left + PANEL_PADDING, panelTop + 5, headerColor, false);
            // Thin separator under the header.
            graphics.fill(left + PANEL_PADDING, panelTop + HEADER_HEIGHT,
                    right - PANEL_PADDING, panelTop + HEADER_HEIGHT + 1,
                    WheelAnim.mulAlpha(0x30FFFFFF, openAlpha * 0.6F));
        }

        // Name row backing panel behind the name box; the EditBox itself is drawn on top of it
        // in extractRenderState (it is a rendered widget, drawn after the panels).
        if (selected >= 0 && selected < combos.size()) {
            int left = columnLeft[1];
            WheelStyle.panel(graphics, left, inputY, left + NAME_BOX_WIDTH, inputBottom,
                    panelFill, panelBorder);
        }
    }

    private void drawComboList(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick, float openAlpha) {
        if (openAlpha <= 0.004F) return;
        int left = columnLeft[0] + PANEL_PADDING;
        int top = contentTop();
        int bottom = contentBottom();
        if (combos.isEmpty()) {
            graphics.text(font, Component.translatable("ds_quickemotes.editor.empty_list"), left, top + 2,
                    WheelAnim.mulAlpha(0xD0D0D0, openAlpha), false);
            return;
        }
        // When the cursor is outside the column's content area, the rows are given -1, -1, so a
        // row scrolled under the header or below the panel never reads as hovered.
        boolean hovering = overColumn(0, mouseX, mouseY);
        int y = top - (int) scroll;
        // Clips rows that scroll above the content top or below the panel bottom.
        graphics.enableScissor(columnLeft[0] + 1, top, columnLeft[0] + COLUMN_WIDTH - 1, bottom);
        for (int i = 0; i < comboRows.size(); i++) {
            SimpleRow row = comboRows.get(i);
            row.setX(left);
            row.setY(y);
            row.setAlpha(openAlpha);
            row.extractRenderState(graphics, hovering ? mouseX : -1, hovering ? mouseY : -1, partialTick);
            // Hovering a combo previews all of its resolvable emotes together.
            if (hovering && row.isHovered()) previewTarget = emotesOfCombo(combos.get(i));
            y += ROW_HEIGHT;
        }
        graphics.disableScissor();
    }

    private void drawMembers(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick, float openAlpha) {
        if (openAlpha <= 0.004F) return;
        int left = columnLeft[1] + PANEL_PADDING;
        int muted = WheelAnim.mulAlpha(0xD0D0D0, openAlpha);
        int countY = contentTop();
        // The count line sits at the content top, and the rows start MEMBER_COUNT_HEIGHT below it.
        int rowsTop = countY + MEMBER_COUNT_HEIGHT;
        if (selected < 0 || selected >= combos.size()) {
            graphics.text(font, Component.translatable("ds_quickemotes.editor.select_hint"), left,
                    rowsTop, muted, false);
            return;
        }
        EmoteCombo combo = combos.get(selected);
        graphics.text(font, Component.translatable("ds_quickemotes.editor.member_count",
                combo.emoteKeys().size(), MAX_MEMBERS), left, countY,
                WheelAnim.mulAlpha(0xFFFFFF, openAlpha), false);
        if (memberRows.isEmpty()) {
            graphics.text(font, Component.translatable("ds_quickemotes.editor.empty_members"), left,
                    rowsTop, muted, false);
            return;
        }

        // The members list has no scroll offset; the panel height holds exactly MAX_MEMBERS rows.
        boolean hovering = overColumn(1, mouseX, mouseY);
        // Clip the rows to the short panel's bottom.
        graphics.enableScissor(columnLeft[1] + 1, rowsTop, columnLeft[1] + COLUMN_WIDTH - 1,
                memberPanelBottom - PANEL_PADDING);
        int y = rowsTop;
        for (int i = 0; i < memberRows.size(); i++) {
            SimpleRow row = memberRows.get(i);
            row.setX(left);
            row.setY(y);
            row.setAlpha(openAlpha);
            row.extractRenderState(graphics, hovering ? mouseX : -1, hovering ? mouseY : -1, partialTick);
            if (hovering && row.isHovered()) {
                if (row.getHoverHint() != null) tooltipHint = row.getHoverHint();
                // The index lookup works because memberRows is built in the same order as
                // emoteKeys.
                DragonEmote emote = DSEmoteBridge.findEmote(bodyEmotes, combo.emoteKeys().get(i));
                previewTarget = emote != null ? List.of(emote) : List.of();
            }
            y += ROW_HEIGHT;
        }
        graphics.disableScissor();
    }

    private void drawLibrary(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick, float openAlpha) {
        if (openAlpha <= 0.004F) return;
        int left = columnLeft[2] + PANEL_PADDING;
        int top = contentTop();
        int bottom = contentBottom();
        if (bodyEmotes.isEmpty()) {
            graphics.text(font, Component.translatable("ds_quickemotes.editor.no_body"), left, top + 2,
                    WheelAnim.mulAlpha(0xD0D0D0, openAlpha), false);
            return;
        }
        // No library rows are built while no combo is selected → show the selection hint.
        if (libraryRows.isEmpty()) {
            graphics.text(font, Component.translatable("ds_quickemotes.editor.select_hint"), left, top + 2,
                    WheelAnim.mulAlpha(0xD0D0D0, openAlpha), false);
            return;
        }

        boolean hovering = overColumn(2, mouseX, mouseY);
        graphics.enableScissor(columnLeft[2] + 1, top, columnLeft[2] + COLUMN_WIDTH - 1, bottom);
        int y = top - (int) libraryScroll;
        for (int i = 0; i < libraryRows.size(); i++) {
            SimpleRow row = libraryRows.get(i);
            row.setX(left);
            row.setY(y);
            row.setAlpha(openAlpha);
            row.extractRenderState(graphics, hovering ? mouseX : -1, hovering ? mouseY : -1, partialTick);
            if (hovering && row.isHovered()) {
                if (row.getHoverHint() != null) tooltipHint = row.getHoverHint();
                // Looks up the emote by the row's index in the parallel libraryEmotes list.
                previewTarget = List.of(libraryEmotes.get(i));
            }
            y += ROW_HEIGHT;
        }
        graphics.disableScissor();
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean isDoubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();
        // Clicking anywhere outside the name box drops its focus so typing can't get stuck.
        if (nameBox != null && nameBox.isFocused() && !nameBox.isMouseOver(mouseX, mouseY)) {
            nameBox.setFocused(false);
        }
        // Registered widgets get the click first, then rows in the column under the cursor, then
        // the preview drag.
        if (super.mouseClicked(event, isDoubleClick)) return true;
        // Rows react only to the left button, and only in the column whose content area contains
        // the cursor. They use the positions set in the last frame.
        if (button == 0) {
            if (overColumn(0, mouseX, mouseY)) {
                for (SimpleRow row : comboRows) {
                    if (row.mouseClicked(event, isDoubleClick)) return true;
                }
            } else if (overColumn(1, mouseX, mouseY)) {
                for (SimpleRow row : memberRows) {
                    if (row.mouseClicked(event, isDoubleClick)) return true;
                }
            } else if (overColumn(2, mouseX, mouseY)) {
                for (SimpleRow row : libraryRows) {
                    if (row.mouseClicked(event, isDoubleClick)) return true;
                }
            }
        }
        // A left click on the model starts rotation and a right click starts panning, hit-tested
        // with the anchor and scale stored by renderPreview.
        if (previewVisible && (button == 0 || button == 1)
                && DragonPreview.isMouseOverModel(previewAnchorX, previewAnchorY, previewScale, mouseX, mouseY)) {
            if (button == 0) draggingRotate = true;
            else draggingPan = true;
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        int button = event.button();
        if (draggingRotate && button == 0) {
            // The drag deltas are negated and divided by 5 before they are passed on as rotation.
            DragonPreview.addRotation((float) (-dragX / 5.0), (float) (-dragY / 5.0));
            return true;
        }
        if (draggingPan && button == 1) {
            DragonPreview.addPan(dragX, dragY);
            return true;
        }
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        int button = event.button();
        // Each drag flag is cleared only by releasing the button that set it; any other release
        // goes to super.
        if (draggingRotate && button == 0) {
            draggingRotate = false;
            return true;
        }
        if (draggingPan && button == 1) {
            draggingPan = false;
            return true;
        }
        return super.mouseReleased(event);
    }

    private boolean inPreviewArea(double mouseX, double mouseY) {
        // The same rectangle renderPreview draws into, from dragonTop to dragonBottom across the
        // middle column.
        return mouseX >= columnLeft[1] && mouseX < columnLeft[1] + COLUMN_WIDTH
                && mouseY >= dragonTop && mouseY < dragonBottom;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Horizontal-only scrolling is passed straight to super.
        if (scrollY == 0) return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        if (previewVisible && inPreviewArea(mouseX, mouseY)) {
            // Each notch multiplies the zoom by 1.1, for example 1.0 to 1.1 to 1.21, and the
            // result is clamped to 0.5–2.5.
            previewZoom = Mth.clamp((float) (previewZoom * Math.pow(1.1, scrollY)), 0.5F, 2.5F);
            return true;
        }
        if (overColumn(0, mouseX, mouseY)) {
            float max = Math.max(0, combos.size() * ROW_HEIGHT - contentHeight());
            // Each notch moves the target by 14 pixels; scrolling up (positive scrollY) lowers the
            // offset, and the result is clamped between 0 and the list's overflow.
            scrollGoal = Mth.clamp(scrollGoal - (float) scrollY * 14.0F, 0.0F, max);
            return true;
        }
        if (overColumn(2, mouseX, mouseY)) {
            float max = Math.max(0, libraryRows.size() * ROW_HEIGHT - contentHeight());
            libraryScrollGoal = Mth.clamp(libraryScrollGoal - (float) scrollY * 14.0F, 0.0F, max);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }
}

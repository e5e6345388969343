package com.cytefen.ds_quickemotes.client.wheel;

import com.cytefen.ds_quickemotes.client.anim.WheelAnim;
import com.cytefen.ds_quickemotes.config.QuickEmotesConfig;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;
import org.joml.Matrix3x2fc;
import org.jspecify.annotations.Nullable;

/**
 * Draws one wheel frame: sector fills, the cancel sector, the hover highlight, indicator bands and
 * labels.
 *
 * <p>All fills go through one {@code GUI} pipeline mesh ({@link WheelMesh}): gradient quads need
 * per vertex colors, and submitting the geometry before the labels keeps every label on top of it.
 */
public final class WheelRenderer {

    public enum IndicatorState {
        OFF,
        FULL,
        PARTIAL,
        FORCED
    }

    /**
     * One sector's resolved look.
     *
     * @param label              text to draw; empty draws nothing
     * @param indicatorColor     ARGB color of the indicator band
     * @param indicatorIntensity 0..1; fades the sector fill toward its active color and shows the
     *                           indicator band when above zero
     * @param labelGrow          0..1 growth of a floating label
     */
    public record Slot(String label, int indicatorColor, float indicatorIntensity, float labelGrow) {}

    private WheelRenderer() {}

    /** Resting sector fill. */
    public static final int COLOR_BACKGROUND = 0x80101010;

    /** Sector fill at full indicator intensity. */
    public static final int COLOR_BACKGROUND_ACTIVE = 0xB00A0A0A;

    /** Tint laid over the cancel sector. */
    public static final int COLOR_CANCEL_TINT = 0x20FFFFFF;

    /** Floating style: gradient start color of a resting sector. */
    public static final int COLOR_SECTOR_GRADIENT_LIGHT = 0x80262626;

    /** Floating style: gradient end color of a resting sector. */
    public static final int COLOR_SECTOR_GRADIENT_DARK = 0x800C0C0C;

    /** Floating style: sector color at full indicator intensity. */
    public static final int COLOR_SECTOR_ACTIVE_FLOATING = 0x90040404;

    /** Hover highlight color, lerped toward {@link #COLOR_CANCEL} by the hover redness. */
    public static final int COLOR_HIGHLIGHT = 0xFF00B2FF;

    /** Hover highlight color at full redness. */
    public static final int COLOR_CANCEL = 0xFFCE3535;

    public static final int COLOR_INDICATOR = 0xFFFFD84D;

    public static final int COLOR_INDICATOR_PARTIAL = 0xFFFF9800;

    public static final int COLOR_INDICATOR_FORCED = 0xFFFF3B30;

    private static final int TEXT_COLOR = 0xFFFFFFFF;

    private static final float TEXT_MIN_SCALE = 0.4f;
    private static final float TEXT_MAX_SCALE = 1.2f;
    /** Scale at which a label counts as comfortably readable, ending the search for more lines. */
    private static final float TEXT_COMFORT_SCALE = 0.9f;
    /** Maximum number of lines a sector label is wrapped into. */
    private static final int TEXT_MAX_LINES = 3;
    /** Extra width charged for a break that falls inside a word. */
    private static final double TEXT_BREAK_PENALTY = 8.0;

    /** Radial gap between the label and the inner and outer edges of a sector, in px. */
    private static final double TEXT_PADDING = 6.0;

    /**
     * Draws the whole wheel.
     *
     * @param slots         per sector look, indexed by sector
     * @param alpha         overall opacity; nothing is drawn at or below 0.004
     * @param geometryScale current scale of the wheel geometry, used to fit sector text
     * @param hoverPosDeg   center angle of the hover highlight
     * @param hoverAlpha    opacity of the hover highlight
     * @param hoverRedness  0..1 lerp of the hover color toward {@link #COLOR_CANCEL}
     */
    public static void render(GuiGraphicsExtractor graphics, WheelLayout layout, int centerX, int centerY,
                              List<Slot> slots, QuickEmotesConfig.LabelStyle labelStyle,
                              int labelLeftBound, int labelRightBound, float alpha, float geometryScale,
                              float hoverPosDeg, float hoverAlpha, float hoverRedness) {
        // At or below roughly one 8-bit alpha step the frame would be invisible, so nothing is
        // built.
        if (alpha <= 0.004f) { return; }
        int textColor = WheelAnim.mulAlpha(TEXT_COLOR, alpha);
        List<Quad> quads = new ArrayList<>();

        // Sector fills (sector 0, the cancel sector, is drawn separately below).
        for (int sector = 1; sector < layout.sectorCount(); sector++) {
            // Slots may be fewer than sectors. A missing slot is drawn at resting intensity 0.
            float intensity = slots.size() > sector ? slots.get(sector).indicatorIntensity() : 0.0f;
            double startDeg = layout.startAngleDeg(sector);
            double endDeg = layout.endAngleDeg(sector);
            if (labelStyle == QuickEmotesConfig.LabelStyle.FLOATING) {
                // Both gradient ends lerp toward the same active color, so at intensity 1 the
                // gradient is flat.
                int light = ARGB.srgbLerp(intensity, COLOR_SECTOR_GRADIENT_LIGHT, COLOR_SECTOR_ACTIVE_FLOATING);
                int dark = ARGB.srgbLerp(intensity, COLOR_SECTOR_GRADIENT_DARK, COLOR_SECTOR_ACTIVE_FLOATING);
                emitGradientAnnulus(quads, centerX, centerY, layout.centerHoleRadius(), layout.outerRadius(),
                        startDeg, endDeg, WheelAnim.mulAlpha(light, alpha), WheelAnim.mulAlpha(dark, alpha));
            } else {
                int background = ARGB.srgbLerp(intensity, COLOR_BACKGROUND, COLOR_BACKGROUND_ACTIVE);
                emitAnnulus(quads, centerX, centerY, layout.centerHoleRadius(), layout.outerRadius(),
                        startDeg, endDeg, WheelAnim.mulAlpha(background, alpha));
            }
        }

        // Cancel sector: resting fill plus a light tint on top.
        emitAnnulus(quads, centerX, centerY, layout.centerHoleRadius(), layout.outerRadius(),
                layout.startAngleDeg(0), layout.endAngleDeg(0), WheelAnim.mulAlpha(COLOR_BACKGROUND, alpha));
        // This is the same area as the fill above. Quads are drawn in list order, so the tint must
        // come after the fill to lie on top.
        emitAnnulus(quads, centerX, centerY, layout.centerHoleRadius(), layout.outerRadius(),
                layout.startAngleDeg(0), layout.endAngleDeg(0), WheelAnim.mulAlpha(COLOR_CANCEL_TINT, alpha));

        // Hover highlight, one sector wide, centered on the animated hover angle.
        if (hoverAlpha > 0.004f) {
            // The highlight spans hoverPosDeg plus or minus half a sector. It is not snapped to
            // sector edges, so it can sit between two sectors while animating.
            int color = ARGB.srgbLerp(hoverRedness, COLOR_HIGHLIGHT, COLOR_CANCEL);
            double half = layout.sectorDegrees() / 2.0;
            emitAnnulus(quads, centerX, centerY, layout.centerHoleRadius(), layout.outerRadius(),
                    hoverPosDeg - half, hoverPosDeg + half, WheelAnim.mulAlpha(color, alpha * hoverAlpha));
        }

        // Indicator bands along the outer edge.
        for (int sector = 1; sector < layout.sectorCount(); sector++) {
            // A band overlaps the outer edge of its sector fill, so bands are emitted after all
            // fills. A missing slot or near-zero intensity draws no band.
            if (slots.size() <= sector || slots.get(sector).indicatorIntensity() <= 0.004f) {
                continue;
            }
            emitAnnulus(quads, centerX, centerY, layout.bandInnerRadius(), layout.outerRadius(),
                    layout.startAngleDeg(sector), layout.endAngleDeg(sector),
                    WheelAnim.mulAlpha(slots.get(sector).indicatorColor(), alpha));
        }

        submitGeometry(graphics, centerX, centerY, layout.outerRadius(), quads);

        // Unlike the fill and band loops, labels include sector 0. The loop is bounded by both the
        // sector count and the slot count.
        for (int sector = 0; sector < layout.sectorCount() && sector < slots.size(); sector++) {
            String label = slots.get(sector).label();
            if (label.isEmpty()) {
                continue;
            }
            if (labelStyle == QuickEmotesConfig.LabelStyle.FLOATING) {
                drawFloatingLabel(graphics, layout, centerX, centerY, sector, label, labelLeftBound,
                        labelRightBound, textColor, slots.get(sector).labelGrow());
            } else {
                drawSectorText(graphics, layout, centerX, centerY, sector, label, textColor, geometryScale);
            }
        }
    }

    /**
     * One four-cornered piece of an annulus in screen space. Corners 0 and 3 carry {@code colorA},
     * corners 1 and 2 carry {@code colorB}.
     */
    private record Quad(
            float x0, float y0, float x1, float y1,
            float x2, float y2, float x3, float y3,
            int colorA, int colorB) {}

    /**
     * Submits the wheel's geometry as one custom {@code GUI} pipeline element, clipped to the current
     * scissor area if there is one.
     *
     * @param cx      center x (screen px)
     * @param cy      center y (screen px)
     * @param radius  outer wheel radius; bounds the submitted geometry
     * @param quads   pre-tessellated pieces; nothing is submitted when empty
     */
    private static void submitGeometry(GuiGraphicsExtractor graphics, int cx, int cy, double radius,
                                       List<Quad> quads) {
        if (quads.isEmpty()) { return; }
        // The mesh builds its vertices later, so the current pose is copied now. The label code
        // below pushes and pops the same stack.
        Matrix3x2f pose = new Matrix3x2f(graphics.pose());
        ScreenRectangle outerScissor = graphics.peekScissorStack();
        // Square around the wheel with a small margin, transformed to screen space.
        int ceil = (int) Math.ceil(radius) + 2;
        ScreenRectangle bounds = new ScreenRectangle(cx - ceil, cy - ceil, ceil * 2, ceil * 2)
                .transformMaxBounds(pose);
        // With an outer scissor active, the bounds shrink to its overlap with the wheel square.
        if (outerScissor != null) { bounds = outerScissor.intersection(bounds); }
        graphics.submitGuiElementRenderState(new WheelMesh(pose, quads, outerScissor, bounds));
    }

    private record WheelMesh(Matrix3x2fc pose, List<Quad> quads,
                             @Nullable ScreenRectangle scissorArea, @Nullable ScreenRectangle bounds)
            implements GuiElementRenderState {

        @Override
        public void buildVertices(VertexConsumer vertices) {
            // Corners run inner a0, inner a1, outer a1, outer a0. colorA sits on the a0 edge and
            // colorB on the a1 edge, so a gradient runs around the ring, not outward.
            for (Quad q : quads) {
                vertices.addVertexWith2DPose(pose, q.x0(), q.y0()).setColor(q.colorA());
                vertices.addVertexWith2DPose(pose, q.x1(), q.y1()).setColor(q.colorB());
                vertices.addVertexWith2DPose(pose, q.x2(), q.y2()).setColor(q.colorB());
                vertices.addVertexWith2DPose(pose, q.x3(), q.y3()).setColor(q.colorA());
            }
        }

        @Override
        public RenderPipeline pipeline() { return RenderPipelines.GUI; }

        @Override
        public TextureSetup textureSetup() { return TextureSetup.noTexture(); }
    }

    /**
     * Adds a single-colored annulus segment, split into slices of at most 4 degrees.
     *
     * @param cx          center x (screen px)
     * @param cy          center y (screen px)
     * @param innerRadius inner radius, px
     * @param outerRadius outer radius, px
     * @param startDeg    screen angle start, degrees
     * @param endDeg      screen angle end, degrees
     * @param argb        fill color
     */
    private static void emitAnnulus(List<Quad> quads, int cx, int cy, double innerRadius, double outerRadius,
                                    double startDeg, double endDeg, int argb) {
        double span = endDeg - startDeg;
        // Slices are at most 4°, e.g. a 90° sector gives ceil(22.5) = 23 slices of about 3.91°. A
        // span of zero or less still yields one slice.
        int slices = Math.max(1, (int) Math.ceil(span / 4.0));
        double step = Math.toRadians(span / slices);
        double a0 = Math.toRadians(startDeg);
        for (int slice = 0; slice < slices; slice++) {
            double a1 = a0 + step;
            emitQuad(quads, cx, cy, innerRadius, outerRadius,
                    (float) Math.cos(a0), (float) Math.sin(a0),
                    (float) Math.cos(a1), (float) Math.sin(a1), argb, argb);
            a0 = a1;
        }
    }

    /**
     * Like {@link #emitAnnulus}, but the color runs from {@code argbA} at {@code startDeg} to
     * {@code argbB} at {@code endDeg}.
     */
    private static void emitGradientAnnulus(List<Quad> quads, int cx, int cy, double innerRadius, double outerRadius,
                                            double startDeg, double endDeg, int argbA, int argbB) {
        double span = endDeg - startDeg;
        int slices = Math.max(1, (int) Math.ceil(span / 4.0));
        double step = Math.toRadians(span / slices);
        double a0 = Math.toRadians(startDeg);
        for (int slice = 0; slice < slices; slice++) {
            double a1 = a0 + step;
            // Neighbouring slices share the color at their common edge, so the gradient has no
            // steps at slice seams.
            float t0 = (float) slice / slices;
            float t1 = (float) (slice + 1) / slices;
            emitQuad(quads, cx, cy, innerRadius, outerRadius,
                    (float) Math.cos(a0), (float) Math.sin(a0),
                    (float) Math.cos(a1), (float) Math.sin(a1),
                    ARGB.srgbLerp(t0, argbA, argbB), ARGB.srgbLerp(t1, argbA, argbB));
            a0 = a1;
        }
    }

    /** One slice between the direction vectors {@code (c0, s0)} and {@code (c1, s1)}, from the inner to the outer radius. */
    private static void emitQuad(List<Quad> quads, int cx, int cy, double innerRadius, double outerRadius,
                                 float c0, float s0, float c1, float s1, int colorA, int colorB) {
        // colorA goes on the corners at angle a0 (0 and 3), colorB on the corners at a1 (1 and 2).
        quads.add(new Quad(
                (float) (cx + innerRadius * c0), (float) (cy + innerRadius * s0),
                (float) (cx + innerRadius * c1), (float) (cy + innerRadius * s1),
                (float) (cx + outerRadius * c1), (float) (cy + outerRadius * s1),
                (float) (cx + outerRadius * c0), (float) (cy + outerRadius * s0),
                colorA, colorB));
    }

    /**
     * Floating label: horizontal text placed just outside the wheel edge on the sector's center ray.
     * On the right half the text starts at the anchor, on the left half it ends there. Long text is
     * shortened with an ellipsis to fit between {@code labelStart} and {@code labelEnd}, and
     * {@code labelGrow} enlarges it by up to 15%.
     */
    private static void drawFloatingLabel(GuiGraphicsExtractor graphics, WheelLayout layout,
                                          int cx, int cy, int sector, String text,
                                          int labelStart, int labelEnd, int textColor, float labelGrow) {
        Font font = Minecraft.getInstance().font;
        double angle = Math.toRadians(layout.centerAngleDeg(sector));
        double rayX = Math.cos(angle);
        double rayY = Math.sin(angle);
        double anchorR = layout.outerRadius() + 4.0; // 4px gap next to the edge
        double anchorX = cx + rayX * anchorR;
        double anchorY = cy + rayY * anchorR;

        // The corridor is at least 20 px even when the bounds are close or inverted. Truncating to
        // corridor - 6 leaves room for the ellipsis.
        int corridor = Math.max(20, labelEnd - labelStart);
        String drawn = text;
        if (font.width(drawn) > corridor) {
            drawn = font.plainSubstrByWidth(drawn, corridor - 6) + "\u2026";
        }
        int textWidth = font.width(drawn);
        int textHeight = font.lineHeight;
        float scale = 1.0f + WheelAnim.LABEL_GROW * labelGrow;
        double scaledWidth = textWidth * scale;
        double scaledHeight = textHeight * scale;

        // Keep the label inside the horizontal corridor and roughly within the wheel's height.
        double leftX = anchorX >= cx ? anchorX : anchorX - scaledWidth;
        double topY = anchorY - scaledHeight / 2.0;
        leftX = Mth.clamp(leftX, labelStart, labelEnd - scaledWidth);
        // Vertically the label may reach 1 px inside the top edge and up to 8 px past the bottom
        // edge.
        topY = Mth.clamp(topY, cy - layout.outerRadius() + 1, cy + layout.outerRadius() + 8 - scaledHeight);

        boolean upright = anchorX >= cx;
        Matrix3x2fStack pose = graphics.pose();
        pose.pushMatrix();
        // The pose is anchored at the label's inner end, so labelGrow enlarges it away from the
        // wheel. On the left half the text is drawn at -textWidth so it ends at that point.
        pose.translate((float) (upright ? leftX : leftX + scaledWidth), (float) (topY + scaledHeight / 2.0));
        pose.scale(scale, scale);
        graphics.text(font, drawn, upright ? 0 : -textWidth,
                (int) (-textHeight / 2.0), textColor, true);
        pose.popMatrix();
    }

    /**
     * Draws the (possibly wrapped) label of one sector inside the sector, running radially between
     * the center hole and the indicator band. Sectors on the left half are rotated by a further 180
     * degrees so their text is not upside down.
     *
     * <p>Fitting is done in unscaled units (dividing the radii by {@code geometryScale}) and the
     * result is scaled back, so the chosen wrapping stays the same while the wheel zooms.</p>
     */
    private static void drawSectorText(GuiGraphicsExtractor graphics, WheelLayout layout, int cx, int cy,
                                       int sector, String text, int textColor, float geometryScale) {
        Font font = Minecraft.getInstance().font;
        double centerRad = Math.toRadians(layout.centerAngleDeg(sector));
        boolean flipped = Math.cos(centerRad) < 0;
        double innerEdge = layout.centerHoleRadius() + WheelRenderer.TEXT_PADDING;
        double outerEdge = layout.bandInnerRadius() - WheelRenderer.TEXT_PADDING;

        double available = outerEdge - innerEdge;
        if (available <= 0) { return; }
        // Dividing the radii by the geometry scale gives unscaled lengths, e.g. a band inner
        // radius of 60 at scale 0.5 fits against 120.
        float boundaryFactor = Math.max(geometryScale, 0.05f); // guard against division by ~0
        double boundaryInner = (layout.centerHoleRadius() / boundaryFactor) + WheelRenderer.TEXT_PADDING;
        double boundaryOuter = (layout.bandInnerRadius() / boundaryFactor) - WheelRenderer.TEXT_PADDING;
        double boundaryAvailable = boundaryOuter - boundaryInner;
        if (boundaryAvailable <= 0) { return; }
        FittedText fitted = fitText(font, text, boundaryAvailable, boundaryInner, layout.sectorDegrees());
        List<String> lines = fitted.lines();
        // The fitted scale applies in unscaled units, e.g. 0.9 × a geometry scale of 0.5 draws at
        // 0.45.
        float renderScale = fitted.scale() * boundaryFactor;
        double lineStep = font.lineHeight * renderScale;
        double blockHeight = lines.size() * lineStep;

        Matrix3x2fStack pose = graphics.pose();
        pose.pushMatrix();
        pose.translate(cx, cy);
        pose.rotate(flipped ? (float) (centerRad + Math.PI) : (float) centerRad);
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            // Lines still too wide at the chosen scale are cut with an ellipsis.
            if (font.width(line) * fitted.scale() > boundaryAvailable + 0.001) {
                String ellipsis = "\u2026";
                int fit = (int) Math.floor(boundaryAvailable / fitted.scale()) - font.width(ellipsis);
                if (fit > 0) {
                    line = font.plainSubstrByWidth(line, fit) + ellipsis;
                }
            }
            double lineWidth = font.width(line) * renderScale;
            // Centers the line between the padded edges along the ray.
            double along = (outerEdge - innerEdge - lineWidth) / 2.0;
            // After the extra 180° turn the sector lies along negative x. Starting at -(outerEdge
            // - along) makes the text run inward and end at -(innerEdge + along), mirroring the
            // upright case.
            double lineRadial = flipped ? -(outerEdge - along) : innerEdge + along;
            // Lines stack across the ray, with the block centered on it.
            double lineCross = -blockHeight / 2.0 + i * lineStep;
            pose.pushMatrix();
            pose.translate((float) lineRadial, (float) lineCross);
            pose.scale(renderScale, renderScale);
            graphics.text(font, line, 0, 0, textColor, true);
            pose.popMatrix();
        }
        pose.popMatrix();
    }

    /** Chosen label breakup + its scale. */
    private record FittedText(List<String> lines, float scale) {}

    /**
     * Picks how many lines (1..{@link #TEXT_MAX_LINES}) to wrap a label into and at which scale.
     * Each line count is split by {@link #splitBalanced}, scaled to fit the available length and
     * rejected if the stacked lines are taller than the chord at {@code innerRadius}. The largest scale
     * wins; the search stops once the scale reaches the maximum, or the comfort scale for single-word
     * labels or multi-line splits.
     */
    private static FittedText fitText(Font font, String text, double available, double innerRadius,
                                      double sectorDegrees) {
        FittedText best = null;
        // A label with whitespace that reaches the comfort scale on one line still tries wrapping.
        // The comfort stop then applies only at 2 or more lines.
        boolean preferWrap = text.chars().anyMatch(Character::isWhitespace);
        for (int depth = 1; depth <= TEXT_MAX_LINES; depth++) {
            List<String> lines = splitBalanced(font, text, depth);
            // splitBalanced returns the whole text when it cannot make this many parts, so no
            // larger count can work either.
            if (lines.size() != depth) {
                break; // no split into this many lines
            }
            // Starting at 1 keeps the division below finite even when every line has zero width.
            int widest = 1;
            for (String line : lines) {
                widest = Math.max(widest, font.width(line));
            }
            // For example, 80 units available for a widest line of 100 gives 0.8, clamped to
            // 0.4..1.2.
            float fitScale = (float) Mth.clamp(available / widest, TEXT_MIN_SCALE, TEXT_MAX_SCALE);
            // Capping at 180° keeps the chord at the full diameter. With one sector, 360° would
            // give sin(180°) = 0 and reject every split.
            double cappedDegrees = Math.min(sectorDegrees, 180.0);
            // Chord across the sector at the inner fitting radius, e.g. 36° sectors at radius 40
            // give 2 × 40 × sin 18° ≈ 24.7.
            double chordWidth = 2.0 * innerRadius * Math.sin(Math.toRadians(cappedDegrees) / 2.0);
            if (depth * font.lineHeight * fitScale > chordWidth) {
                continue; // too tall for the sector at its narrow end
            }
            if (best == null || fitScale > best.scale()) {
                best = new FittedText(lines, fitScale);
            }
            if (fitScale >= TEXT_MAX_SCALE || (!preferWrap || depth > 1) && fitScale >= TEXT_COMFORT_SCALE) {
                break;
            }
        }
        // When no line count fits, one line at minimum scale is used. drawSectorText then cuts it
        // with an ellipsis if it is still too wide.
        return best != null ? best : new FittedText(List.of(text), TEXT_MIN_SCALE);
    }

    /**
     * Splits {@code text} into exactly {@code lines} parts, minimizing the widest part (including
     * {@link #breakPenalty}). Only positions accepted by {@link #canBreakAt} are used.
     *
     * <p>Returns the text whole when fewer than two lines are asked for, when the text is shorter
     * than the line count, or when no valid split exists.</p>
     */
    private static List<String> splitBalanced(Font font, String text, int lines) {
        int n = text.length();
        // Fewer characters than lines cannot yield non-empty parts.
        if (lines <= 1 || n < lines) {
            return List.of(text);
        }
        // dp[k][j] is the smallest possible widest part when the first j characters form k parts.
        // cut[k][j] is where that last part starts.
        double[][] dp = new double[lines + 1][n + 1];
        int[][] cut = new int[lines + 1][n + 1];
        for (double[] row : dp) {
            Arrays.fill(row, Double.MAX_VALUE);
        }
        dp[0][0] = 0;
        for (int k = 1; k <= lines; k++) {
            for (int j = k; j <= n; j++) {
                for (int i = k - 1; i < j; i++) {
                    // dp[0][i] is finite only at i = 0, so the first part always starts at the
                    // beginning of the text.
                    if (dp[k - 1][i] == Double.MAX_VALUE || !canBreakAt(text, i)) {
                        continue;
                    }
                    // The penalty is charged to the part that starts at the break, not the one
                    // ending there.
                    double penalty = breakPenalty(text, i);
                    // Widths are measured before trimming, so a space at a part's edge still
                    // counts here.
                    double width = Math.max(dp[k - 1][i], font.width(text.substring(i, j)) + penalty);
                    if (width < dp[k][j]) {
                        dp[k][j] = width;
                        cut[k][j] = i;
                    }
                }
            }
        }
        if (dp[lines][n] == Double.MAX_VALUE) {
            return List.of(text);
        }
        List<String> parts = new ArrayList<>(lines);
        int right = n;
        for (int k = lines; k >= 1; k--) {
            int i = cut[k][right];
            // Spaces at a break are dropped from the displayed part.
            String part = text.substring(i, right).trim();
            if (part.isEmpty()) {
                // A part made only of spaces: keep the text whole instead.
                return List.of(text);
            }
            parts.add(part);
            right = i;
        }
        Collections.reverse(parts);
        return parts;
    }

    /** A break is allowed at the text ends, next to a space, or next to a CJK character. */
    private static boolean canBreakAt(String s, int index) {
        // The text ends are always valid boundaries, so the first and last parts can start and end
        // there.
        if (index <= 0 || index >= s.length()) {
            return true;
        }
        char before = s.charAt(index - 1);
        char at = s.charAt(index);
        if (before == ' ' || at == ' ') {
            return true;
        }
        // CJK text has no spaces between words, so any boundary touching such a character may
        // break. breakPenalty still charges for it.
        return isCjk(before) || isCjk(at);
    }

    /** Han, Hiragana, Katakana and Hangul characters. */
    private static boolean isCjk(char c) {
        // A character outside the Basic Multilingual Plane arrives as surrogate halves, and these
        // do not count as CJK here.
        return switch (Character.UnicodeScript.of(c)) {
            case HAN, HIRAGANA, KATAKANA, HANGUL -> true;
            default -> false;
        };
    }

    /**
     * Extra width a break at {@code cutIndex} costs: {@link #TEXT_BREAK_PENALTY} when neither side is
     * a space, otherwise nothing.
     */
    private static double breakPenalty(String text, int cutIndex) {
        if (cutIndex <= 0 || cutIndex >= text.length()) {
            return 0;
        }
        char before = text.charAt(cutIndex - 1);
        char at = text.charAt(cutIndex);
        return before == ' ' || at == ' ' ? 0 : TEXT_BREAK_PENALTY;
    }

}

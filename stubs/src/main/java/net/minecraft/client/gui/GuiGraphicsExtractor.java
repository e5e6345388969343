// Stand-in for Minecraft: the draw list of one GUI frame; it keeps the texts, tooltips, meshes and entities drawn.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;
import net.minecraft.network.chat.Component;

import org.joml.Matrix3x2fStack;
import org.joml.Matrix3x2fc;
import org.joml.Quaternionf;
import org.joml.Vector2f;
import org.joml.Vector3f;

public class GuiGraphicsExtractor {
    public enum HoveredTextEffects {
        NONE
    }

    /** A text drawn at a screen position, in ARGB. */
    public record Text(String text, int x, int y, int color) {
    }

    public final List<Text> texts = new ArrayList<>();
    public final List<List<String>> tooltips = new ArrayList<>();
    public final List<Integer> meshQuads = new ArrayList<>();
    /** The RGB of every mesh vertex of the frame. */
    public final Set<Integer> meshColors = new HashSet<>();
    public final List<EntityRenderState> entities = new ArrayList<>();
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final Deque<ScreenRectangle> scissors = new ArrayDeque<>();

    public Matrix3x2fStack pose() {
        return pose;
    }

    /**
     * Draws and records nothing in this stub; in Minecraft it fills the rectangle with the colour.
     */
    public void fill(int x0, int y0, int x1, int y1, int color) {
    }

    /** Keeps the text unless it is empty, fully transparent or its start lies outside the scissor area. */
    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        Vector2f at = pose.transformPosition(new Vector2f(x, y));
        ScreenRectangle scissor = scissors.peek();
        // A text is kept or dropped whole by its start point, whereas Minecraft clips the drawn
        // text to the scissor area.
        if (text.isEmpty() || color >>> 24 == 0 || scissor != null && !scissor.containsPoint(Math.round(at.x), Math.round(at.y))) {
            return;
        }
        texts.add(new Text(text, Math.round(at.x), Math.round(at.y), color));
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        centeredText(font, text.getString(), x, y, color);
    }

    public ActiveTextCollector textRendererForWidget(AbstractWidget widget, HoveredTextEffects effects) {
        return new ActiveTextCollector(this);
    }

    public void enableScissor(int x0, int y0, int x1, int y1) {
        ScreenRectangle area = new ScreenRectangle(x0, y0, x1 - x0, y1 - y0).transformMaxBounds(pose);
        ScreenRectangle outer = scissors.peek();
        if (outer != null) {
            area = outer.intersection(area);
        }
        scissors.push(area != null ? area : new ScreenRectangle(0, 0, 0, 0));
    }

    public void disableScissor() {
        scissors.pop();
    }

    public ScreenRectangle peekScissorStack() {
        return scissors.peek();
    }

    /** Builds the element's vertices and keeps its quad count and colours. */
    public void submitGuiElementRenderState(GuiElementRenderState element) {
        int[] vertices = {0};
        element.buildVertices(new VertexConsumer() {
            @Override
            public VertexConsumer addVertexWith2DPose(Matrix3x2fc pose, float x, float y) {
                vertices[0]++;
                return this;
            }

            @Override
            public VertexConsumer setColor(int argb) {
                meshColors.add(argb & 0xFFFFFF);
                return this;
            }
        });
        meshQuads.add(vertices[0] / 4);
    }

    public void entity(EntityRenderState state, float scale, Vector3f translation, Quaternionf rotation,
                       Quaternionf cameraAngle, int x0, int y0, int x1, int y1) {
        // Only the state is kept; scale, pose and box are ignored, whereas Minecraft draws the
        // entity into that box.
        entities.add(state);
    }

    public void nextStratum() {
    }

    public void setTooltipForNextFrame(Font font, List<Component> lines, Optional<?> image, int x, int y) {
        tooltips.add(lines.stream().map(Component::getString).toList());
    }
}

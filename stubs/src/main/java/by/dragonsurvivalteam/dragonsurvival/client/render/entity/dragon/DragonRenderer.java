// Stand-in for Dragon Survival: the dragon renderer; each frame it runs the dragon's animation controllers once.
package by.dragonsurvivalteam.dragonsurvival.client.render.entity.dragon;

import by.dragonsurvivalteam.dragonsurvival.common.entity.DragonEntity;
import by.dragonsurvivalteam.dragonsurvival.registry.dragon.body.emotes.DragonEmote;

import com.geckolib.animation.AnimationController;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.base.GeoRenderState;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.player.Player;

public class DragonRenderer extends EntityRenderer<DragonEntity, DragonRenderer.DragonRenderState> {
    public static final DataTicket<DragonRenderData> DRAGON_RENDER_DATA = new DataTicket<>("dragon_render_data");

    /** How the dragon is drawn: in the world, or in a GUI. */
    public record DragonRenderData(boolean inGui) {
        public DragonRenderData forUIRender(float x, float y, float z, Player player, Object camera, Object light) {
            return new DragonRenderData(true);
        }
    }

    /** What one frame draws: the emotes the dragon plays and its main controller's animation. */
    public static class DragonRenderState extends EntityRenderState implements GeoRenderState {
        public final List<String> emotes;
        public final String mainAnimation;
        private final Map<DataTicket<?>, Object> data = new HashMap<>();

        DragonRenderState(List<String> emotes, String mainAnimation) {
            this.emotes = emotes;
            this.mainAnimation = mainAnimation;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <D> D getGeckolibData(DataTicket<D> ticket) {
            return (D) data.get(ticket);
        }

        @Override
        public <D> void addGeckolibData(DataTicket<D> ticket, D value) {
            data.put(ticket, value);
        }

        @Override
        public String toString() {
            return "dragon emotes=" + emotes + " main=" + mainAnimation;
        }
    }

    /** Molang queries need a real model; the stand-in has none to override. */
    public static void overrideMolangQueryValues(GeoRenderState state) {
    }

    @Override
    public DragonRenderState createRenderState(DragonEntity dragon, float partialTick) {
        for (AnimationController<DragonEntity> controller : dragon.getAnimatableInstanceCache()
                .getManagerForId(dragon.getId()).getAnimationControllers().values()) {
            controller.process(dragon);
        }
        AnimationController<DragonEntity> main = dragon.mainAnimationController;
        DragonRenderState state = new DragonRenderState(
                Arrays.stream(dragon.getCurrentlyPlayingEmotes()).filter(Objects::nonNull).map(DragonEmote::key).toList(),
                main != null && main.getCurrentRawAnimation() != null ? main.getCurrentRawAnimation().toString() : "none");
        state.addGeckolibData(DRAGON_RENDER_DATA, new DragonRenderData(false));
        return state;
    }
}

// Stand-in for GeckoLib (host library): only what galaxy calls.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.world.level.block.entity.BlockEntity;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.model.GeoModel;

/**
 * Unlike GeckoLib, draws nothing: rendering only runs each controller of the block entity's
 * manager once, using the partial tick as the animation tick.
 */
public class GeoBlockRenderer<T extends BlockEntity & GeoAnimatable> implements BlockEntityRenderer<T> {
    protected final GeoModel<T> model;

    public GeoBlockRenderer(GeoModel<T> model) {
        this.model = model;
    }

    @Override
    public void m_6922_(T animatable, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        AnimatableManager<?> manager = animatable.getAnimatableInstanceCache().getManagerForId(animatable.m_58899_().m_121878_());
        manager.getAnimationControllers().values().forEach(controller -> controller.process(partialTick));
    }
}

// Stand-in for GeckoLib (host library): only what galaxy calls.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.model.GeoModel;

/**
 * Unlike GeckoLib, draws nothing: rendering only runs each controller of the stack's manager with
 * tick 0. The model and the scale set by withScale are stored but never applied.
 */
public class GeoItemRenderer<T extends Item & GeoAnimatable> extends BlockEntityWithoutLevelRenderer {
    protected final GeoModel<T> model;
    protected float scale = 1.0F;

    public GeoItemRenderer(GeoModel<T> model) {
        super(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_());
        this.model = model;
    }

    public GeoItemRenderer<T> withScale(float scale) {
        this.scale = scale;
        return this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        T animatable = (T) stack.m_41720_();
        AnimatableManager<?> manager = animatable.getAnimatableInstanceCache().getManagerForId(stack.m_41782_() && stack.m_41783_().m_128441_("GeckoLibID") ? stack.m_41783_().m_128454_("GeckoLibID") : Long.MAX_VALUE);
        manager.getAnimationControllers().values().forEach(controller -> controller.process(0.0));
    }
}

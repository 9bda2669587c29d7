/*
 * Block item for the radar, animated through GeckoLib with the same looping rotate animation as
 * the placed block. On the client it is drawn by a custom renderer supplied through the client
 * extensions.
 */
package com.quavilio.galactus.item;

import com.quavilio.galactus.client.DoomRadarItemRenderer;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class DoomRadarItem extends BlockItem implements GeoItem {
    private static final RawAnimation ROTATE = RawAnimation.begin().thenLoop("animation.radar.rotate");
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public DoomRadarItem(Block block, Item.Properties properties) {
        super(block, properties);
        // Registers this item as a synced animatable so GeckoLib can track animation state per
        // stack. It runs once, when the item is constructed.
        GeoItem.registerSyncedAnimatable(this);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The controller name differs from the block entity's, but the looping animation is the
        // same.
        controllers.add(new AnimationController<>(this, "radar_item_controller", 0, state -> state.setAndContinue(ROTATE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            // Each extension object creates its renderer once and returns that same renderer on
            // every getCustomRenderer call.
            private final BlockEntityWithoutLevelRenderer renderer = new DoomRadarItemRenderer();

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return renderer;
            }
        });
    }
}

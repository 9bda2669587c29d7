/*
 * Registers the Hulk inhibitor item and passes its client render setup on to
 * HulkInhibitorItemRenderer.
 */
package com.quavilio.galactus.item;

import com.quavilio.galactus.client.HulkInhibitorItemRenderer;

import java.util.function.Consumer;

import net.minecraft.world.item.Item;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * Worn as the Curio "galaxy:hulk_inhibitor"; GalactusMod's Hulk code checks for it.
 */
public class HulkInhibitorItem extends Item {
    public HulkInhibitorItem(Properties properties) {
        super(properties);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // Forge calls this with the consumer that collects client extensions, and the consumer is
        // handed straight to the renderer class.
        HulkInhibitorItemRenderer.initialize(consumer);
    }
}

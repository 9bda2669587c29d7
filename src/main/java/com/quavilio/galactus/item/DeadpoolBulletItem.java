/*
 * Declares an item with no behaviour of its own; it only hands client rendering setup to
 * DeadpoolBulletItemRenderer through the Forge client-extension consumer.
 */
package com.quavilio.galactus.item;

import com.quavilio.galactus.client.DeadpoolBulletItemRenderer;

import java.util.function.Consumer;

import net.minecraft.world.item.Item;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public final class DeadpoolBulletItem extends Item {
    public DeadpoolBulletItem(Properties properties) {
        super(properties);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        DeadpoolBulletItemRenderer.initialize(consumer);
    }
}

/*
 * A CaptainShieldItem whose client rendering setup is handed to MagneticCaptainShieldItemRenderer
 * and whose m_5812_ check returns true for every stack.
 */
package com.quavilio.galactus.item;

import com.quavilio.galactus.client.MagneticCaptainShieldItemRenderer;

import java.util.function.Consumer;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public class MagneticCaptainShieldItem extends CaptainShieldItem {

    public MagneticCaptainShieldItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // Registers client extensions through the renderer class instead of this item.
        MagneticCaptainShieldItemRenderer.initialize(consumer);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }
}

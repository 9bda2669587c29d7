package com.quavilio.galactus.item;

import net.minecraft.world.item.Item;

/**
 * The right-click prompt, /deathnote and the written pages are handled in GalactusMod.
 */
public class DeathNoteItem extends Item {
    public DeathNoteItem(Properties properties) {
        super(properties);
    }
}

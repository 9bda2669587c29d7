/*
 * Helpers for the power and injection tests, acting on host.player. clearCooldowns walks every
 * registered item and sets the cooldown of each InjectionItem to 0, so the next inject is not
 * blocked; inject holds the item, uses it and waits 26 ticks.
 */
package com.quavilio.galactus;

import com.quavilio.galactus.item.InjectionItem;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

/** Shared steps for the power and injection tests. */
abstract class PowersHost extends GalaxyHost {
    static Item item(String id) {
        return BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(id));
    }

    static void clearCooldowns() {
        for (Item item : ForgeRegistries.ITEMS.getValues()) {
            if (item instanceof InjectionItem) host.player.m_36335_().m_41524_(item, 0);
        }
    }

    static List<String> inject(String id) {
        return run("hold " + id, "use", "tick 26");
    }

    static void removeMobs() {
        List<Entity> entities = new ArrayList<>();
        host.player.m_284548_().m_8583_().forEach(entities::add);
        // Removal runs over a copied list, so the level's own entity collection is not changed
        // while it is being walked.
        for (Entity e : entities) if (!(e instanceof Player)) e.m_146870_();
    }
}

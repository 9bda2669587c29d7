// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Only four are defined, each a bare Enchantment with no rarity, category or slots.
 */
public class Enchantments {
    public static final Enchantment f_44977_ = register("sharpness");
    public static final Enchantment f_44986_ = register("unbreaking");
    public static final Enchantment f_44962_ = register("mending");
    public static final Enchantment f_44975_ = register("binding_curse");

    private static Enchantment register(String id) {
        Enchantment enchantment = new Enchantment();
        BuiltInRegistries.ENCHANTMENT.register(new ResourceLocation("minecraft", id), enchantment);
        return enchantment;
    }
}

/*
 * Decides which items are power tokens and gives each an ordered list of skin variants. apply
 * stores a choice on the stack as the variant's texture string under SKIN_TAG. selectedIndex and
 * selectedTexture read it back by matching that string against the list, falling back to the first
 * variant. Every item accepted by isPowerToken has a non-empty list, so such stacks always resolve
 * to a texture.
 */
package com.quavilio.galactus.item;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class SkinographVariants {
    /**
     * Tag key whose string value is a texture name from variants, not a position.
     */
    public static final String SKIN_TAG = "GalaxySkinVariant";

    public record Variant(String texture, String nameKey) {}

    private SkinographVariants() {}

    /**
     * Null and empty stacks are rejected before the item is compared.
     */
    public static boolean isPowerToken(ItemStack stack) { return stack != null && !stack.m_41619_() && isPowerToken(stack.m_41720_()); }

    /**
     * Compares by identity against fourteen token items; any other item also gets an empty variant
     * list.
     */
    public static boolean isPowerToken(Item item) {
        return item == ModItems.VISION_POWER_TOKEN.get() || item == ModItems.MYSTIQUE_POWER_TOKEN.get() ||
                item == ModItems.HULK_POWER_TOKEN.get() || item == ModItems.DOOM_POWER_TOKEN.get() ||
                item == ModItems.FIRE_GOD_POWER_TOKEN.get() || item == ModItems.LOKI_POWER_TOKEN.get() ||
                item == ModItems.ANT_MAN_POWER_TOKEN.get() || item == ModItems.DEADPOOL_POWER_TOKEN.get() ||
                item == ModItems.VIBE_POWER_TOKEN.get() || item == ModItems.QUICKSILVER_POWER_TOKEN.get() ||
                item == ModItems.STRANGE_POWER_TOKEN.get() || item == ModItems.WANDA_POWER_TOKEN.get() ||
                item == ModItems.CAPTAIN_AMERICA_POWER_TOKEN.get() || item == ModItems.THOR_POWER_TOKEN.get();
    }

    public static List<Variant> variants(ItemStack stack) { return stack == null || stack.m_41619_() ? List.of() : variants(stack.m_41720_()); }

    /**
     * Each token has a fixed list whose position 0 is the fallback used by selectedIndex. The
     * number given to v is always the position plus one, so doom_2005 at position 5 ends in
     * doom.6. Unmatched items get an empty list.
     */
    public static List<Variant> variants(Item item) {
        if (item == ModItems.DEADPOOL_POWER_TOKEN.get()) return List.of(v("deadpool", "deadpool", 1), v("deadpool_variant_1", "deadpool", 2), v("deadpool_variant_2", "deadpool", 3), v("deadpool_variant_3", "deadpool", 4), v("deadpool_variant_4", "deadpool", 5));
        if (item == ModItems.STRANGE_POWER_TOKEN.get()) return List.of(v("strange", "strange", 1), v("strange_variant_1", "strange", 2), v("strange_variant_2", "strange", 3), v("strange_variant_3", "strange", 4), v("strange_variant_4", "strange", 5));
        if (item == ModItems.MYSTIQUE_POWER_TOKEN.get()) return List.of(v("mystique", "mystique", 1), v("mystique_variant_1", "mystique", 2));
        if (item == ModItems.LOKI_POWER_TOKEN.get()) return List.of(v("loki", "loki", 1), v("loki_variant_1", "loki", 2), v("loki_variant_2", "loki", 3), v("loki_variant_3", "loki", 4));
        if (item == ModItems.ANT_MAN_POWER_TOKEN.get()) return List.of(v("ant_man", "ant_man", 1), v("ant_man_variant_1", "ant_man", 2), v("ant_man_variant_2", "ant_man", 3), v("ant_man_variant_3", "ant_man", 4));
        if (item == ModItems.WANDA_POWER_TOKEN.get()) return List.of(v("wanda", "wanda", 1), v("wanda_variant_1", "wanda", 2), v("wanda_variant_2", "wanda", 3), v("wanda_variant_3", "wanda", 4));
        if (item == ModItems.QUICKSILVER_POWER_TOKEN.get()) return List.of(v("quicksilver", "quicksilver", 1), v("quicksilver_variant_1", "quicksilver", 2), v("quicksilver_variant_2", "quicksilver", 3), v("quicksilver_variant_3", "quicksilver", 4), v("quicksilver_variant_4", "quicksilver", 5));
        if (item == ModItems.DOOM_POWER_TOKEN.get()) return List.of(v("doctor_doom_player", "doom", 1), v("doom_variant_1", "doom", 2), v("doom_variant_2", "doom", 3), v("doom_variant_3", "doom", 4), v("doom_variant_4", "doom", 5), v("doom_2005", "doom", 6));
        if (item == ModItems.VISION_POWER_TOKEN.get()) return List.of(v("vision", "vision", 1));
        if (item == ModItems.HULK_POWER_TOKEN.get()) return List.of(v("hulk", "hulk", 1), v("red_hulk", "hulk", 2), v("hulk_ragnarok", "hulk", 3));
        if (item == ModItems.FIRE_GOD_POWER_TOKEN.get()) return List.of(v("fire_god_base", "fire_god", 1));
        if (item == ModItems.VIBE_POWER_TOKEN.get()) return List.of(v("vibe_cw", "vibe", 1));
        if (item == ModItems.THOR_POWER_TOKEN.get()) return List.of(v("thor", "thor", 1), v("thor_variant_1", "thor", 2), v("thor_variant_2", "thor", 3), v("thor_variant_3", "thor", 4));
        if (item == ModItems.CAPTAIN_AMERICA_POWER_TOKEN.get()) return List.of(v("captain_america", "captain_america", 1), v("captain_america_variant_1", "captain_america", 2), v("captain_america_variant_2", "captain_america", 3), v("captain_america_variant_3", "captain_america", 4), v("captain_america_variant_4", "captain_america", 5));
        return List.of();
    }

    /**
     * For example, v("red_hulk", "hulk", 2) gives the name key
     * "screen.galaxy.skinograph.variant.hulk.2".
     */
    private static Variant v(String texture, String hero, int number) { return new Variant(texture, "screen.galaxy.skinograph.variant." + hero + "." + number); }

    /**
     * Returns 0 when there are no variants, no tag, no SKIN_TAG entry or a stored texture missing
     * from the list; otherwise it returns the match's position, so a hulk token storing "red_hulk"
     * gives 1.
     */
    public static int selectedIndex(ItemStack stack) {
        List<Variant> variants = variants(stack);
        if (variants.isEmpty()) return 0;
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128441_(SKIN_TAG)) {
            String wanted = tag.m_128461_(SKIN_TAG);
            for (int i = 0; i < variants.size(); i++) if (variants.get(i).texture().equals(wanted)) return i;
        }
        return 0;
    }

    public static String selectedTexture(ItemStack stack) {
        List<Variant> variants = variants(stack);
        // Null only when the stack has no variants; the index is always in range because
        // selectedIndex returns 0 or a position in this same list.
        return variants.isEmpty() ? null : variants.get(selectedIndex(stack)).texture();
    }

    /**
     * Returns false and leaves the token untouched when there are no variants or index falls
     * outside 0 to size minus 1; for a vision token only index 0 succeeds.
     */
    public static boolean apply(ItemStack token, int index) {
        List<Variant> variants = variants(token);
        if (variants.isEmpty() || index < 0 || index >= variants.size()) return false;
        // Storing the texture rather than the index keeps a choice valid if the list is reordered;
        // a texture later removed makes selectedIndex fall back to 0.
        token.m_41784_().m_128359_(SKIN_TAG, variants.get(index).texture());
        return true;
    }

}

// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.world.item;

import java.util.Set;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Declares only a few items by hand, mostly as plain Item or BlockItem rather than the real item
 * subclasses, and their food carries no effects, so these items can act unlike the real ones
 * beyond their basic properties.
 */
public class Items {
    private static final Block BLOCKS_FIRST = Blocks.f_50016_;

    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    public static final Item f_41842_ = block("dark_oak_log", "dark_oak_log", new Item.Properties());
    public static final Item f_41959_ = block("diamond_block", "diamond_block", new Item.Properties());
    public static final Item f_41978_ = block("redstone_torch", "redstone_torch", new Item.Properties());
    public static final Item f_41999_ = block("obsidian", "obsidian", new Item.Properties());
    public static final Item f_42065_ = block("beacon", "beacon", new Item.Properties().m_41497_(Rarity.RARE));
    public static final Item f_42104_ = block("dragon_egg", "dragon_egg", new Item.Properties().m_41497_(Rarity.EPIC));
    public static final Item f_42110_ = block("emerald_block", "emerald_block", new Item.Properties());
    public static final Item f_42204_ = block("slime_block", "slime_block", new Item.Properties());
    public static final Item f_150998_ = block("amethyst_block", "amethyst_block", new Item.Properties());
    public static final Item f_42409_ = register("flint_and_steel", new FlintAndSteelItem(new Item.Properties().m_41503_(64)));
    public static final Item f_42411_ = register("bow", new BowItem(new Item.Properties().m_41503_(384)));
    /**
     * A DiggerItem stands in here for the real PickaxeItem.
     */
    public static final Item f_42395_ = register("netherite_pickaxe", new DiggerItem(1.0F, -2.8F, Tiers.NETHERITE, new Item.Properties().m_41486_()));
    public static final Item f_42398_ = item("stick", new Item.Properties());
    public static final Item f_42403_ = item("gunpowder", new Item.Properties());
    public static final Item f_42416_ = item("iron_ingot", new Item.Properties());
    public static final Item f_42418_ = item("netherite_ingot", new Item.Properties().m_41486_());
    public static final Item f_42419_ = item("netherite_scrap", new Item.Properties().m_41486_());
    public static final Item f_42436_ = item("golden_apple", new Item.Properties().m_41497_(Rarity.RARE).m_41489_(food(4, 1.2F, true)));
    public static final Item f_42437_ = item("enchanted_golden_apple", new Item.Properties().m_41497_(Rarity.EPIC).m_41489_(food(4, 1.2F, true)));
    public static final Item f_42451_ = block("redstone", "redstone_wire", new Item.Properties());
    public static final Item f_42494_ = item("blue_dye", new Item.Properties());
    public static final Item f_42497_ = item("red_dye", new Item.Properties());
    public static final Item f_42501_ = item("sugar", new Item.Properties());
    public static final Item f_42516_ = item("paper", new Item.Properties());
    public static final Item f_42518_ = item("slime_ball", new Item.Properties());
    public static final Item f_42525_ = item("glowstone_dust", new Item.Properties());
    public static final Item f_42539_ = item("yellow_dye", new Item.Properties());
    public static final Item f_42542_ = item("magma_cream", new Item.Properties());
    public static final Item f_42545_ = item("ender_eye", new Item.Properties());
    public static final Item f_42583_ = item("rotten_flesh", new Item.Properties().m_41489_(food(4, 0.1F, false)));
    public static final Item f_42584_ = item("ender_pearl", new Item.Properties().m_41487_(16));
    public static final Item f_42586_ = item("ghast_tear", new Item.Properties());
    public static final Item f_42591_ = item("spider_eye", new Item.Properties().m_41489_(food(2, 0.8F, false)));
    public static final Item f_42593_ = item("blaze_powder", new Item.Properties());
    public static final Item f_42677_ = item("golden_carrot", new Item.Properties().m_41489_(food(6, 1.2F, false)));
    public static final Item f_42686_ = item("nether_star", new Item.Properties().m_41497_(Rarity.UNCOMMON));
    public static final Item NETHER_STAR = f_42686_;
    public static final Item f_42729_ = item("end_crystal", new Item.Properties().m_41497_(Rarity.RARE));
    public static final Item f_42735_ = item("dragon_breath", new Item.Properties().m_41497_(Rarity.UNCOMMON));
    public static final Item f_42747_ = item("totem_of_undying", new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON));
    /**
     * A plain Item here, while the real honey bottle is its own drinkable class that leaves a
     * glass bottle.
     */
    public static final Item f_42787_ = item("honey_bottle", new Item.Properties().m_41487_(16).m_41489_(food(6, 0.1F, false)));
    public static final Item f_42788_ = block("honey_block", "honey_block", new Item.Properties());
    public static final Item f_151049_ = item("amethyst_shard", new Item.Properties());
    public static final Item f_220219_ = item("goat_horn", new Item.Properties().m_41487_(1));
    public static final Item f_220224_ = item("echo_shard", new Item.Properties());

    private static final Set<String> BLOCKS_WITHOUT_ITEM = Set.of("air", "cave_air", "void_air", "water", "lava", "fire",
            "soul_fire", "nether_portal", "end_portal", "end_gateway", "moving_piston", "piston_head", "bubble_column",
            "redstone_wire", "tripwire", "wheat", "carrots", "potatoes", "beetroots", "cocoa", "sweet_berry_bush",
            "melon_stem", "pumpkin_stem", "attached_melon_stem", "attached_pumpkin_stem", "kelp_plant", "tall_seagrass",
            "bamboo_sapling", "powder_snow", "frosted_ice", "cave_vines", "cave_vines_plant", "weeping_vines_plant",
            "twisting_vines_plant", "big_dripleaf_stem", "torchflower_crop", "pitcher_crop", "water_cauldron",
            "lava_cauldron", "powder_snow_cauldron", "candle_cake");

    static {
        // Gives every other minecraft-namespace block that passes hasOwnItem a plain BlockItem
        // with default properties, whereas the real Items declares each block item with its own
        // class and settings.
        for (Block block : BuiltInRegistries.f_256975_) {
            ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(block);
            if (id == null || !"minecraft".equals(id.m_135827_()) || Item.BY_BLOCK.containsKey(block)
                    || BuiltInRegistries.f_257033_.m_7804_(id) || !hasOwnItem(id.m_135815_())) continue;
            register(id.m_135815_(), new BlockItem(block, new Item.Properties()));
        }
    }

    private static boolean hasOwnItem(String path) {
        return !BLOCKS_WITHOUT_ITEM.contains(path) && !path.startsWith("potted_") && !path.endsWith("wall_torch")
                && !path.endsWith("_wall_sign") && !path.endsWith("_wall_hanging_sign") && !path.endsWith("_wall_banner")
                && !path.endsWith("_wall_head") && !path.endsWith("_wall_skull") && !path.endsWith("_wall_fan")
                && !path.endsWith("_candle_cake");
    }

    private static FoodProperties food(int nutrition, float saturation, boolean alwaysEat) {
        FoodProperties.Builder builder = new FoodProperties.Builder().m_38760_(nutrition).m_38758_(saturation);
        if (alwaysEat) builder.m_38765_();
        return builder.m_38767_();
    }

    private static Item item(String id, Item.Properties properties) { return register(id, new Item(properties)); }

    private static Item block(String itemId, String blockId, Item.Properties properties) {
        ResourceLocation key = new ResourceLocation("minecraft", blockId);
        // An unregistered block yields a plain Item here, whereas the real Items always builds
        // these as block items.
        if (!BuiltInRegistries.f_256975_.m_7804_(key)) return item(itemId, properties);
        return register(itemId, new BlockItem(BuiltInRegistries.f_256975_.m_7745_(key), properties));
    }

    private static <T extends Item> T register(String id, T item) {
        BuiltInRegistries.f_257033_.register(new ResourceLocation("minecraft", id), item);
        return item;
    }
}

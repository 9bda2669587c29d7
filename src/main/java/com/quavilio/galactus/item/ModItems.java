/*
 * Declares every item the mod registers under the "galaxy" namespace, all through one Forge
 * DeferredRegister, ITEMS. Each public constant is a RegistryObject handle. The register keeps the
 * constant's supplier and runs it only while the item registry is being filled, so no Item
 * instance exists while this class initializes. Block items reach into ModBlocks from inside those
 * suppliers, and spawn eggs hand ModEntities suppliers straight to ForgeSpawnEggItem. Two private
 * helpers, spawnEgg and powerToken, build the repeated entries, and every other constant writes
 * its Properties chain inline.
 */
package com.quavilio.galactus.item;

import com.quavilio.galactus.entity.ModEntities;

import java.util.function.Supplier;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds only static fields and two static helpers, and static initializers run top to bottom when
 * the class first loads.
 */
public class ModItems {
    /**
     * ITEMS has to stay the first field. Every later initializer calls ITEMS.register, directly or
     * through a helper, and would find it null if it came earlier. The string is the namespace for
     * each id below, so "gjallarhorn" becomes galaxy:gjallarhorn. Registering the same id twice
     * makes DeferredRegister throw, which aborts class initialization. The entries only reach the
     * game once ITEMS itself is registered on the mod event bus.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "galaxy");

    /**
     * register returns the RegistryObject at once but stores the lambda for later. Calling get()
     * on the handle before the item registry has been filled throws, so code reading these
     * constants must wait until registration has run.
     */
    public static final RegistryObject<Item> GJALLARHORN = ITEMS.register("gjallarhorn",
            () -> new Item(new Item.Properties().m_41487_(1).m_41486_().m_41497_(Rarity.EPIC)));

    /**
     * Uses the same Properties chain as the horn, so the two entries differ only in the Item
     * subclass constructed.
     */
    public static final RegistryObject<Item> ASGARD_BEER = ITEMS.register("asgard_beer",
            () -> new AsgardBeerItem(new Item.Properties().m_41487_(1).m_41486_().m_41497_(Rarity.EPIC)));
    /**
     * ModBlocks.URU_ORE.get() sits inside the supplier, which runs during item registration. Forge
     * fills the block registry before the item registry, so the block exists by then. Moving the
     * get() call out into the field initializer would throw, because no block is registered while
     * this class loads.
     */
    public static final RegistryObject<Item> URU_ORE = ITEMS.register("uru_ore",
            () -> new BlockItem(ModBlocks.URU_ORE.get(), new Item.Properties().m_41486_()));
    /**
     * If a ModBlocks handle names a block that was never registered, its get() throws inside this
     * supplier and item registration fails with it.
     */
    public static final RegistryObject<Item> URU_BLOCK = ITEMS.register("uru_block",
            () -> new BlockItem(ModBlocks.URU_BLOCK.get(), new Item.Properties().m_41486_()));
    /**
     * The crucible and casting block add Rarity.RARE to the chain, while the ore and uru block
     * pass m_41486_() alone.
     */
    public static final RegistryObject<Item> URU_CRUCIBLE = ITEMS.register("uru_crucible",
            () -> new BlockItem(ModBlocks.URU_CRUCIBLE.get(), new Item.Properties().m_41486_().m_41497_(Rarity.RARE)));
    public static final RegistryObject<Item> MJOLNIR_CASTING_BLOCK = ITEMS.register("mjolnir_casting_block",
            () -> new BlockItem(ModBlocks.MJOLNIR_CASTING_BLOCK.get(), new Item.Properties().m_41486_().m_41497_(Rarity.RARE)));

    /**
     * The gate and the lock take Rarity.EPIC, the highest rarity passed to any block item in this
     * class.
     */
    public static final RegistryObject<Item> BIFROST_GATE = ITEMS.register("bifrost_gate",
            () -> new BlockItem(ModBlocks.BIFROST_GATE.get(), new Item.Properties().m_41486_().m_41497_(Rarity.EPIC)));

    public static final RegistryObject<Item> HOFUND_LOCK = ITEMS.register("hofund_lock",
            () -> new BlockItem(ModBlocks.HOFUND_LOCK.get(), new Item.Properties().m_41486_().m_41497_(Rarity.EPIC)));

    /**
     * Ingot and raw uru are plain Items that share one chain, so only their ids tell them apart.
     */
    public static final RegistryObject<Item> URU_INGOT = ITEMS.register("uru_ingot",
            () -> new Item(new Item.Properties().m_41486_().m_41497_(Rarity.RARE)));

    public static final RegistryObject<Item> RAW_URU = ITEMS.register("raw_uru",
            () -> new Item(new Item.Properties().m_41486_().m_41497_(Rarity.RARE)));

    /**
     * ALCHEMY_RUNE, VISION_TRAP_PLATE, SPACE_GATEWAY, PRISON_SUPPRESSOR, INFINITY_STONE_STORAGE,
     * RADIO, SPEAKER and DJ_TABLE get bare Properties with no m_41486_() call, unlike the other
     * block items.
     */
    public static final RegistryObject<Item> ALCHEMY_RUNE = ITEMS.register("alchemy_rune",
            () -> new BlockItem(ModBlocks.ALCHEMY_RUNE.get(), new Item.Properties()));
    /**
     * GalactusChestplateItem, LokiHornsHelmetItem and DoomMaskHelmetItem each receive only
     * m_41487_(1).m_41486_(), so anything else about them is set by their own classes.
     */
    public static final RegistryObject<Item> GALACTUS_CHESTPLATE = ITEMS.register("galactus_chestplate",
            () -> new GalactusChestplateItem(new Item.Properties().m_41487_(1).m_41486_()));
    public static final RegistryObject<Item> LOKI_HORNS_HELMET = ITEMS.register("loki_horns_helmet",
            () -> new LokiHornsHelmetItem(new Item.Properties().m_41487_(1).m_41486_()));
    public static final RegistryObject<Item> DOOM_MASK = ITEMS.register("doom_mask",
            () -> new DoomMaskHelmetItem(new Item.Properties().m_41487_(1).m_41486_()));
    public static final RegistryObject<Item> VISION_TRAP_PLATE = ITEMS.register("vision_trap_plate",
            () -> new BlockItem(ModBlocks.VISION_TRAP_PLATE.get(), new Item.Properties()));

    public static final RegistryObject<Item> SPACE_GATEWAY = ITEMS.register("space_gateway",
            () -> new BlockItem(ModBlocks.SPACE_GATEWAY.get(), new Item.Properties()));
    public static final RegistryObject<Item> SKINOGRAPH_TABLE = ITEMS.register("skinograph_table",
            () -> new BlockItem(ModBlocks.SKINOGRAPH_TABLE.get(), new Item.Properties().m_41486_()));
    public static final RegistryObject<Item> DOOM_DEPLOYMENT_STATION = ITEMS.register("doom_deployment_station",
            () -> new BlockItem(ModBlocks.DOOM_DEPLOYMENT_STATION.get(), new Item.Properties().m_41486_()));
    /**
     * DOOM_RADAR is the one block entry built with its own item class. DoomRadarItem takes the
     * block and the Properties in the same order as BlockItem.
     */
    public static final RegistryObject<Item> DOOM_RADAR = ITEMS.register("doom_radar",
            () -> new DoomRadarItem(ModBlocks.DOOM_RADAR.get(), new Item.Properties().m_41486_()));
    public static final RegistryObject<Item> DOOM_PORTAL_GENERATOR = ITEMS.register("doom_portal_generator",
            () -> new BlockItem(ModBlocks.DOOM_PORTAL_GENERATOR.get(), new Item.Properties().m_41486_()));
    public static final RegistryObject<Item> PRISON_SUPPRESSOR = ITEMS.register("prison_suppressor",
            () -> new BlockItem(ModBlocks.PRISON_SUPPRESSOR.get(), new Item.Properties()));
    public static final RegistryObject<Item> DOOM_REALITY_ANCHOR = ITEMS.register("doom_reality_anchor",
            () -> new BlockItem(ModBlocks.DOOM_REALITY_ANCHOR.get(), new Item.Properties().m_41486_()));
    public static final RegistryObject<Item> GAMMA_CHAMBER = ITEMS.register("gamma_chamber",
            () -> new BlockItem(ModBlocks.GAMMA_CHAMBER.get(), new Item.Properties().m_41486_()));
    public static final RegistryObject<Item> INFINITY_STONE_STORAGE = ITEMS.register("infinity_stone_storage",
            () -> new BlockItem(ModBlocks.INFINITY_STONE_STORAGE.get(), new Item.Properties()));
    public static final RegistryObject<Item> SCARLET_ALTAR = ITEMS.register("scarlet_altar",
            () -> new BlockItem(ModBlocks.SCARLET_ALTAR.get(), new Item.Properties().m_41486_()));
    public static final RegistryObject<Item> DIMENSIONAL_BEACON = ITEMS.register("dimensional_beacon",
            () -> new BlockItem(ModBlocks.DIMENSIONAL_BEACON.get(), new Item.Properties().m_41486_()));
    public static final RegistryObject<Item> INTERDIMENSIONAL_DOOR = ITEMS.register("interdimensional_door",
            () -> new BlockItem(ModBlocks.INTERDIMENSIONAL_DOOR.get(), new Item.Properties().m_41486_()));
    public static final RegistryObject<Item> SKY_INVASION_GATEWAY = ITEMS.register("sky_invasion_gateway",
            () -> new BlockItem(ModBlocks.SKY_INVASION_GATEWAY.get(), new Item.Properties().m_41486_()));
    public static final RegistryObject<Item> RADIO = ITEMS.register("radio",
            () -> new BlockItem(ModBlocks.RADIO.get(), new Item.Properties()));
    public static final RegistryObject<Item> SPEAKER = ITEMS.register("speaker",
            () -> new BlockItem(ModBlocks.SPEAKER.get(), new Item.Properties()));
    public static final RegistryObject<Item> DJ_TABLE = ITEMS.register("dj_table",
            () -> new BlockItem(ModBlocks.DJ_TABLE.get(), new Item.Properties()));
    /**
     * DJ_REMOTE and EXPLORER_COMPASS are plain Items, which add no behaviour of their own.
     * Anything that reacts to them has to check for these exact handles from other code.
     */
    public static final RegistryObject<Item> DJ_REMOTE = ITEMS.register("dj_remote",
            () -> new Item(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> MUSIC_PLAYER = ITEMS.register("music_player",
            () -> new PersonalMusicPlayerItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> EXPLORER_COMPASS = ITEMS.register("explorer_compass",
            () -> new Item(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> ETERNITY = ITEMS.register("eternity",
            () -> new BlockItem(ModBlocks.ETERNITY.get(), new Item.Properties().m_41486_()));
    public static final RegistryObject<Item> ETERNITY_RIFT = ITEMS.register("eternity_rift",
            () -> new BlockItem(ModBlocks.ETERNITY_RIFT.get(), new Item.Properties().m_41486_()));
    /**
     * InjectionItem is shared by eight entries whose constructors get nothing but Properties. The
     * class can therefore only tell them apart by the item instance. EMPTY_INJECTION is the only
     * one given m_41487_(16) where the rest pass 1, and it also skips m_41486_().
     */
    public static final RegistryObject<Item> EMPTY_INJECTION = ITEMS.register("empty_injection",
            () -> new InjectionItem(new Item.Properties().m_41487_(16)));
    /**
     * The serum stages are plain Items, and nothing in this class links one stage to the next. Any
     * ordering between them exists only in their ids.
     */
    public static final RegistryObject<Item> SUPER_SOLDIER_SERUM_STAGE1 = ITEMS.register("super_soldier_serum_stage1",
            () -> new Item(new Item.Properties().m_41487_(1).m_41486_()));
    public static final RegistryObject<Item> SUPER_SOLDIER_SERUM_STAGE2 = ITEMS.register("super_soldier_serum_stage2",
            () -> new Item(new Item.Properties().m_41487_(1).m_41486_()));
    public static final RegistryObject<Item> SUPER_SOLDIER_INJECTION = ITEMS.register("super_soldier_injection",
            () -> new InjectionItem(new Item.Properties().m_41487_(1).m_41486_()));
    /**
     * The two shields have identical Properties: m_41503_(2000) with no m_41487_ call. The shield
     * entries therefore differ only in CaptainShieldItem versus MagneticCaptainShieldItem.
     */
    public static final RegistryObject<Item> CAPTAIN_SHIELD = ITEMS.register("captain_shield",
            () -> new CaptainShieldItem(new Item.Properties().m_41503_(2000).m_41486_().m_41497_(Rarity.EPIC)));
    public static final RegistryObject<Item> MAGNETIC_CAPTAIN_SHIELD = ITEMS.register("magnetic_captain_shield",
            () -> new MagneticCaptainShieldItem(new Item.Properties().m_41503_(2000).m_41486_().m_41497_(Rarity.EPIC)));
    /**
     * The three vibe stages and VIBE_INJECTION leave out m_41486_(), unlike the other serum
     * families.
     */
    public static final RegistryObject<Item> VIBE_INJECTION_STAGE1 = ITEMS.register("vibe_injection_stage1",
            () -> new Item(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> VIBE_INJECTION_STAGE2 = ITEMS.register("vibe_injection_stage2",
            () -> new Item(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> VIBE_INJECTION_STAGE3 = ITEMS.register("vibe_injection_stage3",
            () -> new Item(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> VIBE_INJECTION = ITEMS.register("vibe_injection",
            () -> new InjectionItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> DEADPOOL_SERUM_BASE = ITEMS.register("deadpool_serum_base",
            () -> new Item(new Item.Properties().m_41487_(1).m_41486_()));
    public static final RegistryObject<Item> DEADPOOL_SERUM_BLOOD = ITEMS.register("deadpool_serum_blood",
            () -> new Item(new Item.Properties().m_41487_(1).m_41486_()));
    public static final RegistryObject<Item> DEADPOOL_SERUM_REGEN = ITEMS.register("deadpool_serum_regen",
            () -> new Item(new Item.Properties().m_41487_(1).m_41486_()));
    public static final RegistryObject<Item> DEADPOOL_SERUM_HEALING = ITEMS.register("deadpool_serum_healing",
            () -> new Item(new Item.Properties().m_41487_(1).m_41486_()));
    public static final RegistryObject<Item> DEADPOOL_SERUM_ADAMANT = ITEMS.register("deadpool_serum_adamant",
            () -> new Item(new Item.Properties().m_41487_(1).m_41486_()));
    public static final RegistryObject<Item> DEADPOOL_SERUM_MUTANT = ITEMS.register("deadpool_serum_mutant",
            () -> new Item(new Item.Properties().m_41487_(1).m_41486_()));
    public static final RegistryObject<Item> DEADPOOL_SERUM_UNSTABLE = ITEMS.register("deadpool_serum_unstable",
            () -> new Item(new Item.Properties().m_41487_(1).m_41486_()));
    public static final RegistryObject<Item> GAMBIT_SERUM_STAGE1 = ITEMS.register("gambit_serum_stage1",
            () -> new Item(new Item.Properties().m_41487_(1).m_41486_()));
    public static final RegistryObject<Item> GAMBIT_SERUM_STAGE2 = ITEMS.register("gambit_serum_stage2",
            () -> new Item(new Item.Properties().m_41487_(1).m_41486_()));
    public static final RegistryObject<Item> GAMBIT_SERUM_STAGE3 = ITEMS.register("gambit_serum_stage3",
            () -> new Item(new Item.Properties().m_41487_(1).m_41486_()));
    public static final RegistryObject<Item> GAMBIT_SERUM_STAGE4 = ITEMS.register("gambit_serum_stage4",
            () -> new Item(new Item.Properties().m_41487_(1).m_41486_()));
    public static final RegistryObject<Item> GAMBIT_SERUM_STAGE5 = ITEMS.register("gambit_serum_stage5",
            () -> new Item(new Item.Properties().m_41487_(1).m_41486_()));
    public static final RegistryObject<Item> GAMBIT_SERUM_STAGE6 = ITEMS.register("gambit_serum_stage6",
            () -> new Item(new Item.Properties().m_41487_(1).m_41486_()));
    public static final RegistryObject<Item> CYCLOPS_SERUM_STAGE1 = ITEMS.register("cyclops_serum_stage1",
            () -> new Item(new Item.Properties().m_41487_(1).m_41486_()));
    public static final RegistryObject<Item> CYCLOPS_SERUM_STAGE2 = ITEMS.register("cyclops_serum_stage2",
            () -> new Item(new Item.Properties().m_41487_(1).m_41486_()));
    public static final RegistryObject<Item> CYCLOPS_SERUM_STAGE3 = ITEMS.register("cyclops_serum_stage3",
            () -> new Item(new Item.Properties().m_41487_(1).m_41486_()));
    public static final RegistryObject<Item> CYCLOPS_SERUM_STAGE4 = ITEMS.register("cyclops_serum_stage4",
            () -> new Item(new Item.Properties().m_41487_(1).m_41486_()));
    public static final RegistryObject<Item> CYCLOPS_SERUM_STAGE5 = ITEMS.register("cyclops_serum_stage5",
            () -> new Item(new Item.Properties().m_41487_(1).m_41486_()));
    public static final RegistryObject<Item> CYCLOPS_SERUM_STAGE6 = ITEMS.register("cyclops_serum_stage6",
            () -> new Item(new Item.Properties().m_41487_(1).m_41486_()));
    public static final RegistryObject<Item> CYCLOPS_SERUM_STAGE7 = ITEMS.register("cyclops_serum_stage7",
            () -> new Item(new Item.Properties().m_41487_(1).m_41486_()));
    public static final RegistryObject<Item> CYCLOPS_INJECTION = ITEMS.register("cyclops_injection",
            () -> new InjectionItem(new Item.Properties().m_41487_(1).m_41486_()));
    /**
     * CyclopsVisorHelmetItem gets the same minimal chain as the other head items above.
     */
    public static final RegistryObject<Item> CYCLOPS_VISOR = ITEMS.register("cyclops_visor",
            () -> new CyclopsVisorHelmetItem(new Item.Properties().m_41487_(1).m_41486_()));
    public static final RegistryObject<Item> HULK_GAMMA_SERUM_STAGE1 = ITEMS.register("hulk_gamma_serum_stage1",
            () -> new Item(new Item.Properties().m_41487_(1).m_41486_()));
    public static final RegistryObject<Item> HULK_GAMMA_SERUM_STAGE2 = ITEMS.register("hulk_gamma_serum_stage2",
            () -> new Item(new Item.Properties().m_41487_(1).m_41486_()));
    public static final RegistryObject<Item> HULK_GAMMA_SERUM_STAGE3 = ITEMS.register("hulk_gamma_serum_stage3",
            () -> new Item(new Item.Properties().m_41487_(1).m_41486_()));
    public static final RegistryObject<Item> HULK_INJECTION = ITEMS.register("hulk_injection",
            () -> new InjectionItem(new Item.Properties().m_41487_(1).m_41486_()));
    public static final RegistryObject<Item> MYSTIQUE_INJECTION = ITEMS.register("mystique_injection",
            () -> new InjectionItem(new Item.Properties().m_41487_(1).m_41486_()));
    /**
     * Like DEADPOOL_PISTOL, DEADPOOL_RIFLE, DEADPOOL_SHOTGUN, DOOM_SWORD and
     * INFINITY_STONE_EXTRACTOR, the inhibitor passes both m_41487_(1) and an m_41503_ value, here
     * 240.
     */
    public static final RegistryObject<Item> HULK_INHIBITOR = ITEMS.register("hulk_inhibitor",
            () -> new HulkInhibitorItem(new Item.Properties().m_41487_(1).m_41503_(240).m_41486_().m_41497_(Rarity.RARE)));
    /**
     * The arrow and the stackable ammo entries below pass 64 to m_41487_, the largest value given
     * to it in this class.
     */
    public static final RegistryObject<Item> INHIBITOR_PULSE_ARROW = ITEMS.register("inhibitor_pulse_arrow",
            () -> new InhibitorPulseArrowItem(new Item.Properties().m_41487_(64).m_41497_(Rarity.UNCOMMON)));
    public static final RegistryObject<Item> DOOM_COMPASS = ITEMS.register("doom_compass",
            () -> new DoomCompassItem(new Item.Properties().m_41487_(1).m_41486_().m_41497_(Rarity.EPIC)));
    public static final RegistryObject<Item> GAMBIT_INJECTION = ITEMS.register("gambit_injection",
            () -> new InjectionItem(new Item.Properties().m_41487_(1).m_41486_()));
    public static final RegistryObject<Item> GAMBIT_CARD = ITEMS.register("gambit_card",
            () -> new Item(new Item.Properties().m_41487_(64).m_41486_()));
    public static final RegistryObject<Item> DEADPOOL_INJECTION = ITEMS.register("deadpool_injection",
            () -> new InjectionItem(new Item.Properties().m_41487_(1).m_41486_()));
    /**
     * DeadpoolKatanaItem takes the same Tier, int, float, Properties arguments as SwordItem at
     * HEIMDALL_SWORD. What 42 and -1.6F do depends on that class's constructor.
     */
    public static final RegistryObject<Item> DEADPOOL_KATANA = ITEMS.register("deadpool_katana",
            () -> new DeadpoolKatanaItem(Tiers.NETHERITE, 42, -1.6F, new Item.Properties().m_41487_(1).m_41486_()));
    public static final RegistryObject<Item> DEADPOOL_PISTOL = ITEMS.register("deadpool_pistol",
            () -> new DeadpoolPistolItem(new Item.Properties().m_41487_(1).m_41503_(1800).m_41486_().m_41497_(Rarity.RARE)));
    public static final RegistryObject<Item> DEADPOOL_RIFLE = ITEMS.register("deadpool_rifle",
            () -> new DeadpoolRifleItem(new Item.Properties().m_41487_(1).m_41503_(2600).m_41486_().m_41497_(Rarity.EPIC)));
    /**
     * Rifle ammo and shotgun shells are plain Items, while DEADPOOL_BULLET_ITEM gets its own
     * DeadpoolBulletItem class.
     */
    public static final RegistryObject<Item> DEADPOOL_RIFLE_AMMO = ITEMS.register("deadpool_rifle_ammo",
            () -> new Item(new Item.Properties().m_41487_(64).m_41486_()));
    public static final RegistryObject<Item> DEADPOOL_SHOTGUN = ITEMS.register("deadpool_shotgun",
            () -> new DeadpoolShotgunItem(new Item.Properties().m_41487_(1).m_41503_(2200).m_41486_().m_41497_(Rarity.EPIC)));
    public static final RegistryObject<Item> DEADPOOL_SHOTGUN_SHELL = ITEMS.register("deadpool_shotgun_shell",
            () -> new Item(new Item.Properties().m_41487_(64).m_41486_()));
    public static final RegistryObject<Item> DEADPOOL_BULLET_ITEM = ITEMS.register("deadpool_bullet",
            () -> new DeadpoolBulletItem(new Item.Properties().m_41487_(64).m_41486_()));
    public static final RegistryObject<Item> DEADPOOL_GRENADE = ITEMS.register("deadpool_grenade",
            () -> new DeadpoolGrenadeItem(new Item.Properties().m_41487_(1).m_41486_().m_41497_(Rarity.RARE)));
    /**
     * NECROSWORD is registered as a plain Item, not through a sword class like the blades below.
     */
    public static final RegistryObject<Item> NECROSWORD = ITEMS.register("necrosword",
            () -> new Item(new Item.Properties().m_41487_(1).m_41486_()));
    public static final RegistryObject<Item> DOOM_SWORD = ITEMS.register("doom_sword",
            () -> new DoomSwordItem(Tiers.NETHERITE, 24, -2.2F, new Item.Properties().m_41487_(1).m_41503_(4096).m_41486_().m_41497_(Rarity.EPIC)));
    public static final RegistryObject<Item> MJOLNIR = ITEMS.register("mjolnir",
            () -> new MjolnirItem(Tiers.NETHERITE, 22, -2.7F, new Item.Properties().m_41487_(1).m_41486_().m_41497_(Rarity.EPIC)));
    /**
     * StormbreakerItem receives 28.0F as a float where the other Tier-based constructors here take
     * an int, so its constructor signature differs from theirs.
     */
    public static final RegistryObject<Item> STORMBREAKER = ITEMS.register("stormbreaker",
            () -> new StormbreakerItem(Tiers.NETHERITE, 28.0F, -3.0F, new Item.Properties().m_41487_(1).m_41486_().m_41497_(Rarity.EPIC)));
    /**
     * The only vanilla SwordItem in this class. Vanilla adds the int to the tier's damage bonus:
     * 14 plus 4 for netherite is 18, shown as 19 with the player's base 1. The float is added to
     * the base attack speed of 4: 4 - 2.35 = 1.65.
     */
    public static final RegistryObject<Item> HEIMDALL_SWORD = ITEMS.register("heimdall_sword",
            () -> new SwordItem(Tiers.NETHERITE, 14, -2.35F, new Item.Properties().m_41487_(1).m_41486_().m_41497_(Rarity.EPIC)));
    /**
     * A plain Item carrying m_41503_(256). Whatever makes use of that value has to live outside
     * this class.
     */
    public static final RegistryObject<Item> INFINITY_STONE_EXTRACTOR = ITEMS.register("infinity_stone_extractor",
            () -> new Item(new Item.Properties().m_41487_(1).m_41503_(256).m_41486_().m_41497_(Rarity.EPIC)));
    /**
     * The two molds differ only in rarity: RARE for Mjolnir's, EPIC for Stormbreaker's.
     */
    public static final RegistryObject<Item> MJOLNIR_MOLD = ITEMS.register("mjolnir_mold",
            () -> new Item(new Item.Properties().m_41487_(1).m_41486_().m_41497_(Rarity.RARE)));
    public static final RegistryObject<Item> STORMBREAKER_MOLD = ITEMS.register("stormbreaker_mold",
            () -> new Item(new Item.Properties().m_41487_(1).m_41486_().m_41497_(Rarity.EPIC)));
    /**
     * This calls powerToken before the helper's textual position. That works because static
     * methods exist as soon as the class loads, and the helper only needs ITEMS, which is already
     * assigned.
     */
    public static final RegistryObject<Item> THOR_POWER_TOKEN = powerToken("thor_power_token");
    /**
     * PYM_PARTICLES passes 16 and no m_41486_(), unlike the ANT_MAN_SUIT next to it.
     */
    public static final RegistryObject<Item> PYM_PARTICLES = ITEMS.register("pym_particles",
            () -> new Item(new Item.Properties().m_41487_(16)));
    public static final RegistryObject<Item> ANT_MAN_SUIT = ITEMS.register("ant_man_suit",
            () -> new Item(new Item.Properties().m_41487_(1).m_41486_()));
    public static final RegistryObject<Item> SUPERPOWER_SKIN_CORE = ITEMS.register("superpower_skin_core",
            () -> new Item(new Item.Properties().m_41487_(1).m_41486_().m_41497_(Rarity.RARE)));
    /**
     * Each egg passes the ModEntities handle itself rather than its get() result.
     * ForgeSpawnEggItem then resolves the entity type from that supplier only when it needs it.
     * The two ints pass unchanged into ForgeSpawnEggItem as the egg's two colours.
     */
    public static final RegistryObject<Item> CHITAURI_SOLDIER_SPAWN_EGG = spawnEgg("chitauri_soldier_spawn_egg", ModEntities.CHITAURI_SOLDIER, 5464691, 11836112);
    public static final RegistryObject<Item> CHITAURI_SHOOTER_SPAWN_EGG = spawnEgg("chitauri_shooter_spawn_egg", ModEntities.CHITAURI_SHOOTER, 4807277, 6666456);
    public static final RegistryObject<Item> CHITAURI_FLYER_SPAWN_EGG = spawnEgg("chitauri_flyer_spawn_egg", ModEntities.CHITAURI_FLYER, 3489874, 9402301);
    public static final RegistryObject<Item> CHITAURI_BRUTE_SPAWN_EGG = spawnEgg("chitauri_brute_spawn_egg", ModEntities.CHITAURI_BRUTE, 4147801, 10254020);
    public static final RegistryObject<Item> CHITAURI_LEVIATHAN_SPAWN_EGG = spawnEgg("chitauri_leviathan_spawn_egg", ModEntities.CHITAURI_LEVIATHAN, 3487813, 11705035);
    public static final RegistryObject<Item> CHITAURI_RAM_LEVIATHAN_SPAWN_EGG = spawnEgg("chitauri_ram_leviathan_spawn_egg", ModEntities.CHITAURI_RAM_LEVIATHAN, 3092794, 13663305);
    public static final RegistryObject<Item> CHITAURI_DEMOLISHER_SPAWN_EGG = spawnEgg("chitauri_demolisher_spawn_egg", ModEntities.CHITAURI_DEMOLISHER, 5397091, 14070618);
    public static final RegistryObject<Item> DOOM_BOT_SPAWN_EGG = spawnEgg("doom_bot_spawn_egg", ModEntities.DOOM_BOT, 4544589, 10201749);
    public static final RegistryObject<Item> DOCTOR_DOOM_BOSS_SPAWN_EGG = spawnEgg("doctor_doom_boss_spawn_egg", ModEntities.DOCTOR_DOOM_BOSS, 2505772, 12107461);
    public static final RegistryObject<Item> FIRE_GOD_BOSS_SPAWN_EGG = spawnEgg("fire_god_boss_spawn_egg", ModEntities.FIRE_GOD_BOSS, 5317401, 16742938);
    public static final RegistryObject<Item> RED_HULK_BOSS_SPAWN_EGG = spawnEgg("red_hulk_boss_spawn_egg", ModEntities.RED_HULK_BOSS, 9115158, 1644825);
    public static final RegistryObject<Item> SURTUR_BOSS_SPAWN_EGG = spawnEgg("surtur_boss_spawn_egg", ModEntities.SURTUR_BOSS, 3478031, 16734742);
    public static final RegistryObject<Item> DOOM_DRONE_SPAWN_EGG = spawnEgg("doom_drone_spawn_egg", ModEntities.DOOM_DRONE, 5399387, 14014417);
    public static final RegistryObject<Item> TASKMASTER_SPAWN_EGG = spawnEgg("taskmaster_spawn_egg", ModEntities.TASKMASTER, 2240577, 15132900);
    public static final RegistryObject<Item> EGO_BOSS_SPAWN_EGG = spawnEgg("ego_boss_spawn_egg", ModEntities.EGO_BOSS, 7753785, 7656703);
    public static final RegistryObject<Item> GORR_BOSS_SPAWN_EGG = spawnEgg("gorr_boss_spawn_egg", ModEntities.GORR_BOSS, 14999762, 1513239);
    public static final RegistryObject<Item> DORMAMMU_BOSS_SPAWN_EGG = spawnEgg("dormammu_boss_spawn_egg", ModEntities.DORMAMMU_BOSS, 3806798, 16738816);
    public static final RegistryObject<Item> DORMAMMU_MINION_SPAWN_EGG = spawnEgg("dormammu_minion_spawn_egg", ModEntities.DORMAMMU_MINION, 2429487, 14048511);
    /**
     * Fifteen tokens come from powerToken, this block plus THOR_POWER_TOKEN above. They all share
     * one Properties chain.
     */
    public static final RegistryObject<Item> VISION_POWER_TOKEN = powerToken("vision_power_token");
    public static final RegistryObject<Item> MYSTIQUE_POWER_TOKEN = powerToken("mystique_power_token");
    public static final RegistryObject<Item> HULK_POWER_TOKEN = powerToken("hulk_power_token");
    public static final RegistryObject<Item> DOOM_POWER_TOKEN = powerToken("doom_power_token");
    public static final RegistryObject<Item> FIRE_GOD_POWER_TOKEN = powerToken("fire_god_power_token");
    public static final RegistryObject<Item> LOKI_POWER_TOKEN = powerToken("loki_power_token");
    public static final RegistryObject<Item> ANT_MAN_POWER_TOKEN = powerToken("ant_man_power_token");
    public static final RegistryObject<Item> DEADPOOL_POWER_TOKEN = powerToken("deadpool_power_token");
    public static final RegistryObject<Item> VIBE_POWER_TOKEN = powerToken("vibe_power_token");
    public static final RegistryObject<Item> QUICKSILVER_POWER_TOKEN = powerToken("quicksilver_power_token");
    public static final RegistryObject<Item> STRANGE_POWER_TOKEN = powerToken("strange_power_token");
    public static final RegistryObject<Item> WANDA_POWER_TOKEN = powerToken("wanda_power_token");
    public static final RegistryObject<Item> CAPTAIN_AMERICA_POWER_TOKEN = powerToken("captain_america_power_token");
    public static final RegistryObject<Item> SECOND_FORM_POWER_TOKEN = powerToken("second_form_power_token");

    /**
     * The bound on entity only accepts suppliers of EntityType for Mob subclasses, so a non-Mob
     * type fails to compile here. The lambda captures the supplier and the two colours, and a
     * fresh ForgeSpawnEggItem is built only when the register runs it. The egg Properties are
     * bare, so eggs get none of the m_41486_() or rarity calls used elsewhere.
     */
    private static RegistryObject<Item> spawnEgg(String id, Supplier<? extends EntityType<? extends Mob>> entity, int primary, int secondary) {
        return ITEMS.register(id, () -> new ForgeSpawnEggItem(entity, primary, secondary, new Item.Properties()));
    }

    /**
     * Changing this chain changes all fifteen tokens at once. Each call still builds its own Item
     * in its own supplier, so every token is a separate registry entry, and a repeated id throws
     * at registration.
     */
    private static RegistryObject<Item> powerToken(String id) { return ITEMS.register(id, () -> new Item(new Item.Properties().m_41487_(1).m_41486_().m_41497_(Rarity.RARE))); }

    /**
     * FIRE_GOD_HEART is the only entry that calls m_41489_. That call receives the FoodProperties
     * returned by m_38767_ at the end of the builder chain, whose first two calls take 8 and 1.2F.
     * It sits after the helpers with no effect on order, since ITEMS is already set.
     */
    public static final RegistryObject<Item> FIRE_GOD_HEART = ITEMS.register("fire_god_heart",
            () -> new Item(new Item.Properties().m_41487_(1).m_41486_().m_41489_(new FoodProperties.Builder().m_38760_(8).m_38758_(1.2F).m_38765_().m_38767_())));
    /**
     * SurturCrownItem is the one boss drop here given Rarity.EPIC. FIRE_GOD_HEART above and
     * EGO_CORE below get no rarity call.
     */
    public static final RegistryObject<Item> SURTUR_CROWN = ITEMS.register("surtur_crown",
            () -> new SurturCrownItem(new Item.Properties().m_41487_(1).m_41486_().m_41497_(Rarity.EPIC)));
    /**
     * SLING_RING, PORTAL_RING and INVISIBILITY_CLOAK are plain Items, so any effect they have must
     * be attached to these handles from other code.
     */
    public static final RegistryObject<Item> SLING_RING = ITEMS.register("sling_ring",
            () -> new Item(new Item.Properties().m_41487_(1).m_41486_()));
    public static final RegistryObject<Item> PORTAL_RING = ITEMS.register("portal_ring",
            () -> new Item(new Item.Properties().m_41487_(1).m_41486_()));
    public static final RegistryObject<Item> DEATH_NOTE = ITEMS.register("death_note",
            () -> new DeathNoteItem(new Item.Properties().m_41487_(1).m_41486_()));
    public static final RegistryObject<Item> TASKMASTER_COMBAT_CHIP = ITEMS.register("taskmaster_combat_chip",
            () -> new TaskmasterCombatChipItem(new Item.Properties().m_41487_(1).m_41486_()));
    public static final RegistryObject<Item> INVISIBILITY_CLOAK = ITEMS.register("invisibility_cloak",
            () -> new Item(new Item.Properties().m_41487_(1).m_41486_()));
    public static final RegistryObject<Item> PORTAL_GUN = ITEMS.register("portal_gun",
            () -> new PortalGunItem(new Item.Properties().m_41487_(1).m_41486_()));
    /**
     * TaskmasterBladeItem uses the same Tier, int, float, Properties shape as the other blades.
     * The values 4 and -2.1F only mean what its constructor does with them.
     */
    public static final RegistryObject<Item> TASKMASTER_BLADE = ITEMS.register("taskmaster_blade",
            () -> new TaskmasterBladeItem(Tiers.NETHERITE, 4, -2.1F, new Item.Properties().m_41487_(1).m_41486_()));
    /**
     * EGO_CORE and EGO_CORE_BLOCK are two separate registry entries: a custom item and the block
     * item for ModBlocks.EGO_CORE_BLOCK.
     */
    public static final RegistryObject<Item> EGO_CORE = ITEMS.register("ego_core",
            () -> new EgoCoreItem(new Item.Properties().m_41487_(1).m_41486_()));
    /**
     * The only BlockItem here that passes m_41487_(1). Like the other block items, it needs
     * ModBlocks.EGO_CORE_BLOCK registered before this supplier runs.
     */
    public static final RegistryObject<Item> EGO_CORE_BLOCK = ITEMS.register("ego_core_block",
            () -> new BlockItem(ModBlocks.EGO_CORE_BLOCK.get(), new Item.Properties().m_41487_(1).m_41486_()));
}

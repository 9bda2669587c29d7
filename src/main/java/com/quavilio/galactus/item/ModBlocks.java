/*
 * Declares the mod's blocks for Forge's block registry through one DeferredRegister, BLOCKS, under
 * the "galaxy" namespace, with one RegistryObject field per block. Each field gives BLOCKS a name
 * and a supplier that builds the block from a BlockBehaviour.Properties chain. The supplier runs
 * only when Forge fires block registration, not when this class loads. Nothing is registered
 * unless BLOCKS is attached to the mod event bus. Three entries build a plain Block; the rest use
 * their own block classes, and three of those read one of their class's state properties inside a
 * per-state lambda.
 */
package com.quavilio.galactus.item;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds only static fields and is never instantiated. Static initialisers run in declaration
 * order, so BLOCKS must stay above every field that calls BLOCKS.register, or those calls would
 * see a null register.
 */
public class ModBlocks {
    /**
     * "galaxy" becomes the namespace of every id below, so "uru_ore" is registered as
     * galaxy:uru_ore. Forge rejects a second registration of the same name on one
     * DeferredRegister, so each name here must be unique.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "galaxy");

    /**
     * A plain Block with no behaviour of its own. Because the lambda is only a supplier, no Block
     * object exists until Forge calls it during registration, and get() on this field works only
     * after that.
     */
    public static final RegistryObject<Block> URU_ORE = BLOCKS.register("uru_ore",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283947_)
                    .m_60913_(6.0F, 12.0F)
                    .m_60999_()
                    .m_60918_(SoundType.f_56742_)));

    /**
     * Takes the same construction path as URU_ORE and differs only in the values passed through
     * the Properties chain.
     */
    public static final RegistryObject<Block> URU_BLOCK = BLOCKS.register("uru_block",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(8.0F, 18.0F)
                    .m_60999_()
                    .m_60918_(SoundType.f_56725_)));

    /**
     * The per-state lambda reads UruCrucibleBlock.INGOTS from the state it is given. A state with
     * INGOTS 0 yields 1, and any positive count, such as 3, yields 5, so the value changes as soon
     * as the first ingot is recorded.
     */
    public static final RegistryObject<Block> URU_CRUCIBLE = BLOCKS.register("uru_crucible",
            () -> new UruCrucibleBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(12.0F, 80.0F)
                    .m_60999_()
                    .m_60955_()
                    .m_60953_(state -> state.m_61143_(UruCrucibleBlock.INGOTS) > 0 ? 5 : 1)
                    .m_60918_(SoundType.f_56725_)));

    /**
     * STAGE is compared with exactly 1. Stage 1 yields 13, while stage 0, 2 or any other value
     * yields 2, so only that single stage gets the higher value.
     */
    public static final RegistryObject<Block> MJOLNIR_CASTING_BLOCK = BLOCKS.register("mjolnir_casting_block",
            () -> new MjolnirCastingBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(8.0F, 30.0F)
                    .m_60999_()
                    .m_60955_()
                    .m_60953_(state -> state.m_61143_(MjolnirCastingBlock.STAGE) == 1 ? 13 : 2)
                    .m_60918_(SoundType.f_56743_)));

    /**
     * ModFluids.MOLTEN_URU_SOURCE is passed without calling get(), so building this block does not
     * look the fluid up at that moment. The m_60913_ pair (-1.0F, 3600000.0F) recurs on
     * BIFROST_GATE, ETERNITY and ETERNITY_RIFT. The constant lambda returning 15 recurs on
     * ETERNITY and ETERNITY_RIFT.
     */
    public static final RegistryObject<Block> MOLTEN_URU = BLOCKS.register("molten_uru",
            () -> new MoltenUruBlock(ModFluids.MOLTEN_URU_SOURCE,
                    BlockBehaviour.Properties.m_284310_()
                            .m_284180_(MapColor.f_283750_)
                            .m_280170_()
                            .m_60910_()
                            .m_60955_()
                            .m_60913_(-1.0F, 3600000.0F)
                            .m_60953_(state -> 15)
                            .m_60918_(SoundType.f_279557_)));

    /**
     * BifrostGateBlock.ACTIVE is a boolean property: an active state yields 15 and an inactive one
     * yields 5.
     */
    public static final RegistryObject<Block> BIFROST_GATE = BLOCKS.register("bifrost_gate",
            () -> new BifrostGateBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283869_)
                    .m_60913_(-1.0F, 3600000.0F)
                    .m_60910_()
                    .m_60955_()
                    .m_60953_(s -> s.m_61143_(BifrostGateBlock.ACTIVE) ? 15 : 5)
                    .m_60918_(SoundType.f_154654_)));

    /**
     * This lambda ignores its state and returns 8 for every state of the lock, unlike the three
     * state-dependent lambdas above.
     */
    public static final RegistryObject<Block> HOFUND_LOCK = BLOCKS.register("hofund_lock",
            () -> new HofundLockBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283757_)
                    .m_60913_(8.0F, 30.0F)
                    .m_60999_()
                    .m_60955_()
                    .m_60953_(s -> 8)
                    .m_60918_(SoundType.f_56743_)));

    /**
     * This chain has no m_60999_() call, and neither do VISION_TRAP_PLATE, SPACE_GATEWAY and
     * several later entries. Those entries keep whatever the Properties builder's default is for
     * that setting.
     */
    public static final RegistryObject<Block> ALCHEMY_RUNE = BLOCKS.register("alchemy_rune",
            () -> new AlchemyRuneBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283784_)
                    .m_60913_(1.5F, 3.0F)
                    .m_60953_(state -> 8)
                    .m_60918_(SoundType.f_154654_)
                    .m_60955_()));

    public static final RegistryObject<Block> VISION_TRAP_PLATE = BLOCKS.register("vision_trap_plate",
            () -> new VisionTrapPlateBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(3.0F, 8.0F)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()));

    /**
     * Shares its name with ModItems.SPACE_GATEWAY, which ModCreativeTabs uses as the icon of the
     * GALAXY_SUPERHEROES tab.
     */
    public static final RegistryObject<Block> SPACE_GATEWAY = BLOCKS.register("space_gateway",
            () -> new SpaceGatewayBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283743_)
                    .m_60913_(5.0F, 12.0F)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()));

    public static final RegistryObject<Block> SKINOGRAPH_TABLE = BLOCKS.register("skinograph_table",
            () -> new SkinographTableBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(5.0F, 12.0F)
                    .m_60999_()
                    .m_60918_(SoundType.f_56743_)));

    /**
     * DOOM_DEPLOYMENT_STATION, DOOM_RADAR and DOOM_PORTAL_GENERATOR differ only in their block
     * class, the m_60913_ pair and the constant returned by the per-state lambda (6, 5 and 10).
     */
    public static final RegistryObject<Block> DOOM_DEPLOYMENT_STATION = BLOCKS.register("doom_deployment_station",
            () -> new DoomDeploymentStationBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283784_)
                    .m_60913_(6.0F, 18.0F)
                    .m_60999_()
                    .m_60953_(state -> 6)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()));

    public static final RegistryObject<Block> DOOM_RADAR = BLOCKS.register("doom_radar",
            () -> new DoomRadarBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283784_)
                    .m_60913_(7.0F, 24.0F)
                    .m_60999_()
                    .m_60953_(state -> 5)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()));

    public static final RegistryObject<Block> DOOM_PORTAL_GENERATOR = BLOCKS.register("doom_portal_generator",
            () -> new DoomPortalGeneratorBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283784_)
                    .m_60913_(7.0F, 1200.0F)
                    .m_60999_()
                    .m_60953_(state -> 10)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()));

    public static final RegistryObject<Block> PRISON_SUPPRESSOR = BLOCKS.register("prison_suppressor",
            () -> new PrisonSuppressorBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(6.0F, 1200.0F)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()));

    public static final RegistryObject<Block> GAMMA_CHAMBER = BLOCKS.register("gamma_chamber",
            () -> new GammaChamberBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283784_)
                    .m_60913_(9.0F, 1200.0F)
                    .m_60953_(state -> 11)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()));

    public static final RegistryObject<Block> DOOM_REALITY_ANCHOR = BLOCKS.register("doom_reality_anchor",
            () -> new DoomRealityAnchorBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283784_)
                    .m_60913_(18.0F, 1200.0F)
                    .m_60953_(state -> 12)
                    .m_60918_(SoundType.f_154654_)
                    .m_60955_()));

    public static final RegistryObject<Block> INFINITY_STONE_STORAGE = BLOCKS.register("infinity_stone_storage",
            () -> new InfinityStoneStorageBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(8.0F, 1200.0F)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()));

    public static final RegistryObject<Block> SCARLET_ALTAR = BLOCKS.register("scarlet_altar",
            () -> new ScarletAltarBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283913_)
                    .m_60913_(6.0F, 1200.0F)
                    .m_60918_(SoundType.f_154654_)
                    .m_60955_()));

    public static final RegistryObject<Block> DIMENSIONAL_BEACON = BLOCKS.register("dimensional_beacon",
            () -> new DimensionalBeaconBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283772_)
                    .m_60913_(6.0F, 1200.0F)
                    .m_60953_(state -> 8)
                    .m_60918_(SoundType.f_154654_)
                    .m_60955_()));

    public static final RegistryObject<Block> INTERDIMENSIONAL_DOOR = BLOCKS.register("interdimensional_door",
            () -> new InterdimensionalDoorBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283889_)
                    .m_60913_(5.0F, 1200.0F)
                    .m_60953_(state -> 9)
                    .m_60918_(SoundType.f_154654_)
                    .m_60955_()));

    /**
     * RADIO, SPEAKER and DJ_TABLE carry no per-state lambda and no m_60999_() call. Their chains
     * set only the map colour, the m_60913_ pair, a sound and m_60955_().
     */
    public static final RegistryObject<Block> RADIO = BLOCKS.register("radio",
            () -> new RadioBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(2.5F, 8.0F)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()));

    public static final RegistryObject<Block> SPEAKER = BLOCKS.register("speaker",
            () -> new SpeakerBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(3.5F, 10.0F)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()));

    public static final RegistryObject<Block> DJ_TABLE = BLOCKS.register("dj_table",
            () -> new DJTableBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(3.0F, 10.0F)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()));

    public static final RegistryObject<Block> SKY_INVASION_GATEWAY = BLOCKS.register("sky_invasion_gateway",
            () -> new SkyInvasionGatewayBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283743_)
                    .m_60913_(7.0F, 1200.0F)
                    .m_60953_(state -> 12)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()));

    public static final RegistryObject<Block> ETERNITY = BLOCKS.register("eternity",
            () -> new EternityBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283889_)
                    .m_60913_(-1.0F, 3600000.0F)
                    .m_60953_(state -> 15)
                    .m_60918_(SoundType.f_154654_)
                    .m_60955_()));

    public static final RegistryObject<Block> EGO_CORE_BLOCK = BLOCKS.register("ego_core_block",
            () -> new EgoCoreBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283889_)
                    .m_60913_(18.0F, 1200.0F)
                    .m_60953_(state -> 12)
                    .m_60918_(SoundType.f_154654_)
                    .m_60955_()));

    /**
     * Registered as a plain Block, the third alongside URU_ORE and URU_BLOCK, even though it sits
     * among entries that use their own block classes.
     */
    public static final RegistryObject<Block> EGO_PROTECTION_SPORE = BLOCKS.register("ego_protection_spore",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283915_)
                    .m_60913_(6.0F, 18.0F)
                    .m_60953_(state -> 8)
                    .m_60918_(SoundType.f_56740_)
                    .m_60955_()));

    /**
     * The final entry. A new block means one more field of this shape, kept below BLOCKS, with a
     * name no other field uses.
     */
    public static final RegistryObject<Block> ETERNITY_RIFT = BLOCKS.register("eternity_rift",
            () -> new EternityRiftBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283772_)
                    .m_60913_(-1.0F, 3600000.0F)
                    .m_60953_(state -> 15)
                    .m_60918_(SoundType.f_154654_)
                    .m_60955_()));
}

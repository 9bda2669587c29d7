/*
 * Declares the mod's entity types and queues each one with Forge's deferred register under the
 * "galaxy" namespace. Each public constant holds a RegistryObject whose supplier builds an
 * EntityType from a constructor reference, a MobCategory and a chain of builder calls. The chain
 * ends with m_20712_, which receives the same "galaxy:<name>" id that register receives. The
 * suppliers run when Forge processes ENTITIES during registration, not when this class loads, so
 * the constants resolve to real types only after that.
 */
package com.quavilio.galactus.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Has only static fields, so loading the class creates the register and then every RegistryObject
 * handle in declaration order; no instance is ever needed.
 */
public class ModEntities {

	/**
	 * Binding to ForgeRegistries.ENTITY_TYPES with namespace "galaxy" turns a name like "mjolnir"
	 * into the key galaxy:mjolnir. This field must stay above every field below, because Java runs
	 * static initializers in textual order and each later field calls ENTITIES.register; placed
	 * lower, ENTITIES would still be null there.
	 */
	public static final DeferredRegister<EntityType<?>> ENTITIES =
			DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "galaxy");

	/**
	 * Each register name must be unique within ENTITIES, because Forge refuses a duplicate name.
	 * The id passed to m_20712_ repeats namespace and name by hand ("galaxy:captain_shield"), so
	 * renaming an entry means changing both strings.
	 */
	public static final RegistryObject<EntityType<CaptainShieldEntity>> CAPTAIN_SHIELD = ENTITIES.register(
			"captain_shield",
			() -> EntityType.Builder.<CaptainShieldEntity>m_20704_(CaptainShieldEntity::new, MobCategory.MISC)
					.m_20699_(0.9F, 0.18F)
					.m_20702_(12)
					.m_20717_(1)
					.m_20698_()
					.m_20712_("galaxy:captain_shield")
	);

	/**
	 * Every MISC entry in this class calls m_20698_ and passes 1 to m_20717_. No MONSTER or
	 * CREATURE entry calls m_20698_.
	 */
	public static final RegistryObject<EntityType<InhibitorPulseArrowEntity>> INHIBITOR_PULSE_ARROW = ENTITIES.register(
			"inhibitor_pulse_arrow",
			() -> EntityType.Builder.<InhibitorPulseArrowEntity>m_20704_(InhibitorPulseArrowEntity::new, MobCategory.MISC)
					.m_20699_(0.5F, 0.5F)
					.m_20702_(8)
					.m_20717_(1)
					.m_20698_()
					.m_20712_("galaxy:inhibitor_pulse_arrow")
	);

	/**
	 * The bullet and grenade differ only in their float arguments (0.12 against 0.32) and their
	 * name. The 64 given to m_20702_ is what four of the seven MISC entries use; the shield uses
	 * 12, the arrow 8 and the bifrost effect 128.
	 */
	public static final RegistryObject<EntityType<DeadpoolBulletEntity>> DEADPOOL_BULLET = ENTITIES.register(
			"deadpool_bullet",
			() -> EntityType.Builder.<DeadpoolBulletEntity>m_20704_(DeadpoolBulletEntity::new, MobCategory.MISC)
					.m_20699_(0.12F, 0.12F)
					.m_20702_(64)
					.m_20717_(1)
					.m_20698_()
					.m_20712_("galaxy:deadpool_bullet")
	);

	public static final RegistryObject<EntityType<DeadpoolGrenadeEntity>> DEADPOOL_GRENADE = ENTITIES.register(
			"deadpool_grenade",
			() -> EntityType.Builder.<DeadpoolGrenadeEntity>m_20704_(DeadpoolGrenadeEntity::new, MobCategory.MISC)
					.m_20699_(0.32F, 0.32F)
					.m_20702_(64)
					.m_20717_(1)
					.m_20698_()
					.m_20712_("galaxy:deadpool_grenade")
	);

	public static final RegistryObject<EntityType<MjolnirEntity>> MJOLNIR = ENTITIES.register(
			"mjolnir",
			() -> EntityType.Builder.<MjolnirEntity>m_20704_(MjolnirEntity::new, MobCategory.MISC)
					.m_20699_(1.0F, 1.0F)
					.m_20702_(64)
					.m_20717_(1)
					.m_20698_()
					.m_20712_("galaxy:mjolnir")
	);

	/**
	 * Its second float, 14.0, is the largest in the file, just above SURTUR_BOSS's 13.5. The 128
	 * passed to m_20702_ is also the largest value any entry gives.
	 */
	public static final RegistryObject<EntityType<BifrostEffectEntity>> BIFROST_EFFECT = ENTITIES.register(
			"bifrost_effect",
			() -> EntityType.Builder.<BifrostEffectEntity>m_20704_(BifrostEffectEntity::new, MobCategory.MISC)
					.m_20699_(7.0F, 14.0F)
					.m_20702_(128)
					.m_20717_(1)
					.m_20698_()
					.m_20712_("galaxy:bifrost_effect")
	);

	/**
	 * First of five Chitauri entries (soldier, shooter, flyer, brute, demolisher) that call only
	 * m_20699_ and m_20712_, leaving every other builder setting at its default. Their id comes
	 * from new ResourceLocation("galaxy", "chitauri_soldier").toString(), which yields
	 * "galaxy:chitauri_soldier". That is the same string the literal ids elsewhere spell out.
	 */
	public static final RegistryObject<EntityType<ChitauriSoldierEntity>> CHITAURI_SOLDIER = ENTITIES.register(
			"chitauri_soldier",
			() -> EntityType.Builder.m_20704_(ChitauriSoldierEntity::new, MobCategory.MONSTER)
					.m_20699_(0.6F, 1.95F)
					.m_20712_(new ResourceLocation("galaxy", "chitauri_soldier").toString())
	);

	public static final RegistryObject<EntityType<ChitauriShooterEntity>> CHITAURI_SHOOTER = ENTITIES.register(
			"chitauri_shooter",
			() -> EntityType.Builder.m_20704_(ChitauriShooterEntity::new, MobCategory.MONSTER)
					.m_20699_(0.6F, 1.8F)
					.m_20712_(new ResourceLocation("galaxy", "chitauri_shooter").toString())
	);

	public static final RegistryObject<EntityType<ChitauriFlyerEntity>> CHITAURI_FLYER = ENTITIES.register(
			"chitauri_flyer",
			() -> EntityType.Builder.m_20704_(ChitauriFlyerEntity::new, MobCategory.MONSTER)
					.m_20699_(0.45F, 0.8F)
					.m_20712_(new ResourceLocation("galaxy", "chitauri_flyer").toString())
	);

	public static final RegistryObject<EntityType<ChitauriBruteEntity>> CHITAURI_BRUTE = ENTITIES.register(
			"chitauri_brute",
			() -> EntityType.Builder.m_20704_(ChitauriBruteEntity::new, MobCategory.MONSTER)
					.m_20699_(0.75F, 2.15F)
					.m_20712_(new ResourceLocation("galaxy", "chitauri_brute").toString())
	);

	/**
	 * Passes 3 to m_20717_, the only 3 in the file. The ram variant below passes 2, and its floats
	 * grow from 7.0/3.0 to 7.5/3.2.
	 */
	public static final RegistryObject<EntityType<ChitauriLeviathanEntity>> CHITAURI_LEVIATHAN = ENTITIES.register(
			"chitauri_leviathan",
			() -> EntityType.Builder.<ChitauriLeviathanEntity>m_20704_(ChitauriLeviathanEntity::new, MobCategory.MONSTER)
					.m_20699_(7.0F, 3.0F)
					.m_20702_(12)
					.m_20717_(3)
					.m_20712_(new ResourceLocation("galaxy", "chitauri_leviathan").toString())
	);

	public static final RegistryObject<EntityType<ChitauriRamLeviathanEntity>> CHITAURI_RAM_LEVIATHAN = ENTITIES.register(
			"chitauri_ram_leviathan",
			() -> EntityType.Builder.<ChitauriRamLeviathanEntity>m_20704_(ChitauriRamLeviathanEntity::new, MobCategory.MONSTER)
					.m_20699_(7.5F, 3.2F)
					.m_20702_(12)
					.m_20717_(2)
					.m_20712_(new ResourceLocation("galaxy", "chitauri_ram_leviathan").toString())
	);

	public static final RegistryObject<EntityType<ChitauriDemolisherEntity>> CHITAURI_DEMOLISHER = ENTITIES.register(
			"chitauri_demolisher",
			() -> EntityType.Builder.m_20704_(ChitauriDemolisherEntity::new, MobCategory.MONSTER)
					.m_20699_(0.65F, 1.9F)
					.m_20712_(new ResourceLocation("galaxy", "chitauri_demolisher").toString())
	);

	public static final RegistryObject<EntityType<DoomBotEntity>> DOOM_BOT = ENTITIES.register(
			"doom_bot",
			() -> EntityType.Builder.m_20704_(DoomBotEntity::new, MobCategory.MONSTER)
					.m_20699_(1.05F, 2.55F)
					.m_20702_(10)
					.m_20717_(2)
					.m_20712_(new ResourceLocation("galaxy", "doom_bot").toString())
	);

	/**
	 * DOCTOR_DOOM_BOSS and FIRE_GOD_BOSS use identical builder arguments (1.05, 2.65, 12, 2) and
	 * differ only in constructor and name. DOOM_BOT above shares the 1.05 but passes 2.55 and 10.
	 */
	public static final RegistryObject<EntityType<DoctorDoomBossEntity>> DOCTOR_DOOM_BOSS = ENTITIES.register(
			"doctor_doom_boss",
			() -> EntityType.Builder.m_20704_(DoctorDoomBossEntity::new, MobCategory.MONSTER)
					.m_20699_(1.05F, 2.65F)
					.m_20702_(12)
					.m_20717_(2)
					.m_20712_(new ResourceLocation("galaxy", "doctor_doom_boss").toString())
	);

	public static final RegistryObject<EntityType<FireGodBossEntity>> FIRE_GOD_BOSS = ENTITIES.register(
			"fire_god_boss",
			() -> EntityType.Builder.m_20704_(FireGodBossEntity::new, MobCategory.MONSTER)
					.m_20699_(1.05F, 2.65F)
					.m_20702_(12)
					.m_20717_(2)
					.m_20712_(new ResourceLocation("galaxy", "fire_god_boss").toString())
	);

	/**
	 * One of three entries, with HEIMDALL and SURTUR_BOSS, that call m_20719_. m_20712_ must stay
	 * last in every chain, because it returns the finished EntityType that the supplier hands to
	 * Forge.
	 */
	public static final RegistryObject<EntityType<RedHulkBossEntity>> RED_HULK_BOSS = ENTITIES.register(
			"red_hulk_boss",
			() -> EntityType.Builder.<RedHulkBossEntity>m_20704_(RedHulkBossEntity::new, MobCategory.MONSTER)
					.m_20699_(1.45F, 3.1F)
					.m_20702_(14)
					.m_20717_(2)
					.m_20719_()
					.m_20712_("galaxy:red_hulk_boss")
	);

	/**
	 * The only CREATURE entry; every other entry is MONSTER or MISC.
	 */
	public static final RegistryObject<EntityType<HeimdallEntity>> HEIMDALL = ENTITIES.register(
			"heimdall",
			() -> EntityType.Builder.<HeimdallEntity>m_20704_(HeimdallEntity::new, MobCategory.CREATURE)
					.m_20699_(0.72F, 2.15F)
					.m_20702_(12)
					.m_20717_(2)
					.m_20719_()
					.m_20712_("galaxy:heimdall")
	);

	/**
	 * Passes 24 to m_20702_, the highest among non-MISC entries, whose other values range from 10
	 * to 18.
	 */
	public static final RegistryObject<EntityType<SurturBossEntity>> SURTUR_BOSS = ENTITIES.register(
			"surtur_boss",
			() -> EntityType.Builder.<SurturBossEntity>m_20704_(SurturBossEntity::new, MobCategory.MONSTER)
					.m_20699_(5.2F, 13.5F)
					.m_20702_(24)
					.m_20717_(2)
					.m_20719_()
					.m_20712_("galaxy:surtur_boss")
	);

	/**
	 * Like the leviathans, its first float (0.9) exceeds its second (0.45), unlike the other
	 * MONSTER entries.
	 */
	public static final RegistryObject<EntityType<DoomDroneEntity>> DOOM_DRONE = ENTITIES.register(
			"doom_drone",
			() -> EntityType.Builder.m_20704_(DoomDroneEntity::new, MobCategory.MONSTER)
					.m_20699_(0.9F, 0.45F)
					.m_20702_(10)
					.m_20717_(2)
					.m_20712_(new ResourceLocation("galaxy", "doom_drone").toString())
	);

	public static final RegistryObject<EntityType<TaskmasterEntity>> TASKMASTER = ENTITIES.register(
			"taskmaster",
			() -> EntityType.Builder.m_20704_(TaskmasterEntity::new, MobCategory.MONSTER)
					.m_20699_(0.75F, 2.1F)
					.m_20702_(10)
					.m_20717_(2)
					.m_20712_(new ResourceLocation("galaxy", "taskmaster").toString())
	);

	public static final RegistryObject<EntityType<EgoBossEntity>> EGO_BOSS = ENTITIES.register(
			"ego_boss",
			() -> EntityType.Builder.m_20704_(EgoBossEntity::new, MobCategory.MONSTER)
					.m_20699_(1.2F, 3.2F)
					.m_20702_(14)
					.m_20717_(2)
					.m_20712_(new ResourceLocation("galaxy", "ego_boss").toString())
	);

	public static final RegistryObject<EntityType<GorrBossEntity>> GORR_BOSS = ENTITIES.register(
			"gorr_boss",
			() -> EntityType.Builder.m_20704_(GorrBossEntity::new, MobCategory.MONSTER)
					.m_20699_(0.8F, 2.4F)
					.m_20702_(14)
					.m_20717_(2)
					.m_20712_(new ResourceLocation("galaxy", "gorr_boss").toString())
	);

	/**
	 * Uses the literal "galaxy:dormammu_boss" instead of building a ResourceLocation. Both forms
	 * give the same string, so either works as long as it matches the register name.
	 */
	public static final RegistryObject<EntityType<DormammuBossEntity>> DORMAMMU_BOSS = ENTITIES.register(
			"dormammu_boss",
			() -> EntityType.Builder.<DormammuBossEntity>m_20704_(DormammuBossEntity::new, MobCategory.MONSTER)
					.m_20699_(6.0F, 9.0F)
					.m_20702_(18)
					.m_20717_(2)
					.m_20712_("galaxy:dormammu_boss")
	);

	public static final RegistryObject<EntityType<DormammuMinionEntity>> DORMAMMU_MINION = ENTITIES.register(
			"dormammu_minion",
			() -> EntityType.Builder.<DormammuMinionEntity>m_20704_(DormammuMinionEntity::new, MobCategory.MONSTER)
					.m_20699_(0.9F, 2.65F)
					.m_20702_(12)
					.m_20717_(2)
					.m_20712_("galaxy:dormammu_minion")
	);

	/**
	 * Its 0.1 float arguments are the smallest in the file. As the last field, it is the final
	 * RegistryObject created when the class initializes.
	 */
	public static final RegistryObject<EntityType<StrangeMagicEffectEntity>> STRANGE_MAGIC_EFFECT = ENTITIES.register(
			"strange_magic_effect",
			() -> EntityType.Builder.<StrangeMagicEffectEntity>m_20704_(StrangeMagicEffectEntity::new, MobCategory.MISC)
					.m_20699_(0.1F, 0.1F)
					.m_20702_(64)
					.m_20717_(1)
					.m_20698_()
					.m_20712_("galaxy:strange_magic_effect")
	);
}

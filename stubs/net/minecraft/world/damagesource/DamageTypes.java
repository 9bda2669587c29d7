// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.world.damagesource;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface DamageTypes {
    /**
     * Vanilla declares only these keys and loads the types from data into the registry; this map
     * is a fallback table that only the stub has.
     */
    Map<ResourceKey<DamageType>, DamageType> BUILT_IN = new LinkedHashMap<>();
    ResourceKey<DamageType> IN_FIRE = register("in_fire", "inFire", 0.1F);
    ResourceKey<DamageType> LIGHTNING_BOLT = register("lightning_bolt", "lightningBolt", 0.1F);
    ResourceKey<DamageType> ON_FIRE = register("on_fire", "onFire", 0.0F);
    ResourceKey<DamageType> LAVA = register("lava", "lava", 0.1F);
    ResourceKey<DamageType> HOT_FLOOR = register("hot_floor", "hotFloor", 0.1F);
    ResourceKey<DamageType> IN_WALL = register("in_wall", "inWall", 0.0F);
    ResourceKey<DamageType> CRAMMING = register("cramming", "cramming", 0.0F);
    ResourceKey<DamageType> DROWN = register("drown", "drown", 0.0F);
    ResourceKey<DamageType> STARVE = register("starve", "starve", 0.0F);
    ResourceKey<DamageType> CACTUS = register("cactus", "cactus", 0.1F);
    ResourceKey<DamageType> FALL = register("fall", "fall", 0.0F);
    ResourceKey<DamageType> FLY_INTO_WALL = register("fly_into_wall", "flyIntoWall", 0.0F);
    ResourceKey<DamageType> FELL_OUT_OF_WORLD = register("out_of_world", "outOfWorld", 0.0F);
    ResourceKey<DamageType> GENERIC = register("generic", "generic", 0.0F);
    ResourceKey<DamageType> MAGIC = register("magic", "magic", 0.0F);
    ResourceKey<DamageType> WITHER = register("wither", "wither", 0.0F);
    ResourceKey<DamageType> DRAGON_BREATH = register("dragon_breath", "dragonBreath", 0.0F);
    ResourceKey<DamageType> DRY_OUT = register("dry_out", "dryout", 0.1F);
    ResourceKey<DamageType> SWEET_BERRY_BUSH = register("sweet_berry_bush", "sweetBerryBush", 0.1F);
    ResourceKey<DamageType> FREEZE = register("freeze", "freeze", 0.0F);
    ResourceKey<DamageType> STALAGMITE = register("stalagmite", "stalagmite", 0.0F);
    ResourceKey<DamageType> FALLING_BLOCK = register("falling_block", "fallingBlock", 0.1F);
    ResourceKey<DamageType> FALLING_ANVIL = register("falling_anvil", "anvil", 0.1F);
    ResourceKey<DamageType> FALLING_STALACTITE = register("falling_stalactite", "fallingStalactite", 0.1F);
    ResourceKey<DamageType> STING = register("sting", "sting", 0.1F);
    ResourceKey<DamageType> MOB_ATTACK = register("mob_attack", "mob", 0.1F);
    ResourceKey<DamageType> MOB_ATTACK_NO_AGGRO = register("mob_attack_no_aggro", "mob", 0.1F);
    ResourceKey<DamageType> PLAYER_ATTACK = register("player_attack", "player", 0.1F);
    ResourceKey<DamageType> ARROW = register("arrow", "arrow", 0.1F);
    ResourceKey<DamageType> TRIDENT = register("trident", "trident", 0.1F);
    ResourceKey<DamageType> MOB_PROJECTILE = register("mob_projectile", "mob", 0.1F);
    ResourceKey<DamageType> FIREWORKS = register("fireworks", "fireworks", 0.1F);
    ResourceKey<DamageType> FIREBALL = register("fireball", "fireball", 0.1F);
    ResourceKey<DamageType> UNATTRIBUTED_FIREBALL = register("unattributed_fireball", "onFire", 0.1F);
    ResourceKey<DamageType> WITHER_SKULL = register("wither_skull", "witherSkull", 0.1F);
    ResourceKey<DamageType> THROWN = register("thrown", "thrown", 0.1F);
    ResourceKey<DamageType> INDIRECT_MAGIC = register("indirect_magic", "indirectMagic", 0.0F);
    ResourceKey<DamageType> THORNS = register("thorns", "thorns", 0.1F);
    ResourceKey<DamageType> EXPLOSION = register("explosion", "explosion", 0.1F);
    ResourceKey<DamageType> SONIC_BOOM = register("sonic_boom", "sonic_boom", 0.0F);
    ResourceKey<DamageType> BAD_RESPAWN_POINT = register("bad_respawn_point", "badRespawnPoint", 0.1F);
    ResourceKey<DamageType> OUTSIDE_BORDER = register("outside_border", "outsideBorder", 0.0F);
    ResourceKey<DamageType> GENERIC_KILL = register("generic_kill", "genericKill", 0.0F);

    private static ResourceKey<DamageType> register(String id, String msgId, float exhaustion) {
        ResourceKey<DamageType> key = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("minecraft", id));
        BUILT_IN.put(key, new DamageType(msgId, exhaustion));
        return key;
    }

    /**
     * This takes a plain consumer, whereas vanilla's bootstrap registers full types, with scaling
     * and effects, into a bootstrap context.
     */
    static void bootstrap(BiConsumer<ResourceKey<DamageType>, DamageType> register) {
        BUILT_IN.forEach(register);
    }
}

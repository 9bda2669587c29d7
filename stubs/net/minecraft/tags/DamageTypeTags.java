// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public final class DamageTypeTags {
    private static final String[] BYPASSES_ARMOR = { "on_fire", "in_wall", "cramming", "drown", "fly_into_wall", "generic", "wither",
            "dragon_breath", "starve", "fall", "freeze", "stalagmite", "magic", "indirect_magic", "out_of_world", "generic_kill",
            "sonic_boom", "outside_border" };
    /**
     * Members are listed in code; Minecraft loads damage type tags from data packs.
     */
    public static final TagKey<DamageType> f_268745_ = create("is_fire").add("in_fire", "on_fire", "lava", "hot_floor",
            "unattributed_fireball", "fireball");
    public static final TagKey<DamageType> f_268524_ = create("is_projectile").add("arrow", "trident", "mob_projectile",
            "unattributed_fireball", "fireball", "wither_skull", "thrown");
    public static final TagKey<DamageType> f_276146_ = create("bypasses_shield").add(BYPASSES_ARMOR).add("falling_anvil", "falling_stalactite");

    private DamageTypeTags() {}

    private static TagKey<DamageType> create(String name) { return TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("minecraft", name)); }
}

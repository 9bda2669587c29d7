// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class ParticleTypes {
    public static final SimpleParticleType f_123744_ = register("flame", new SimpleParticleType());
    public static final SimpleParticleType f_123745_ = register("soul_fire_flame", new SimpleParticleType());
    public static final SimpleParticleType f_123747_ = register("flash", new SimpleParticleType());
    public static final SimpleParticleType f_123748_ = register("happy_villager", new SimpleParticleType());
    public static final SimpleParticleType f_123749_ = register("composter", new SimpleParticleType());
    public static final SimpleParticleType f_123755_ = register("large_smoke", new SimpleParticleType());
    public static final SimpleParticleType f_123756_ = register("lava", new SimpleParticleType());
    public static final SimpleParticleType f_123760_ = register("portal", new SimpleParticleType());
    public static final SimpleParticleType f_123762_ = register("smoke", new SimpleParticleType());
    public static final SimpleParticleType f_123765_ = register("squid_ink", new SimpleParticleType());
    public static final SimpleParticleType f_123766_ = register("sweep_attack", new SimpleParticleType());
    public static final SimpleParticleType f_123767_ = register("totem_of_undying", new SimpleParticleType());
    public static final SimpleParticleType f_123771_ = register("witch", new SimpleParticleType());
    public static final SimpleParticleType f_123777_ = register("campfire_cosy_smoke", new SimpleParticleType());
    public static final SimpleParticleType f_123786_ = register("dripping_obsidian_tear", new SimpleParticleType());
    public static final SimpleParticleType f_123787_ = register("falling_obsidian_tear", new SimpleParticleType());
    public static final SimpleParticleType f_123789_ = register("reverse_portal", new SimpleParticleType());
    public static final SimpleParticleType f_123796_ = register("cloud", new SimpleParticleType());
    public static final SimpleParticleType CLOUD = f_123796_;
    public static final SimpleParticleType f_123797_ = register("crit", new SimpleParticleType());
    public static final SimpleParticleType f_123799_ = register("dragon_breath", new SimpleParticleType());
    public static final SimpleParticleType ENCHANTED_HIT = register("enchanted_hit", new SimpleParticleType());
    public static final SimpleParticleType f_123809_ = register("enchant", new SimpleParticleType());
    public static final SimpleParticleType ENCHANT = f_123809_;
    public static final SimpleParticleType f_123810_ = register("end_rod", new SimpleParticleType());
    public static final SimpleParticleType f_123812_ = register("explosion_emitter", new SimpleParticleType());
    public static final SimpleParticleType EXPLOSION_EMITTER = f_123812_;
    public static final SimpleParticleType f_123813_ = register("explosion", new SimpleParticleType());
    public static final SimpleParticleType EXPLOSION = f_123813_;
    public static final SimpleParticleType f_123815_ = register("firework", new SimpleParticleType());
    public static final SimpleParticleType f_175827_ = register("glow", new SimpleParticleType());
    public static final SimpleParticleType f_175830_ = register("electric_spark", new SimpleParticleType());
    public static final SimpleParticleType ELECTRIC_SPARK = f_175830_;
    public static final SimpleParticleType f_175833_ = register("spore_blossom_air", new SimpleParticleType());
    public static final SimpleParticleType f_235902_ = register("sonic_boom", new SimpleParticleType());

    /**
     * Each type here is built with no argument, while the game's SimpleParticleType takes a flag
     * that lets a type override the particle limit, so no type in this stub carries that flag.
     */
    private static <T extends ParticleType<?>> T register(String id, T type) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, new ResourceLocation("minecraft", id), type);
    }
}

// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private final Registry<DamageType> damageTypes;

    public DamageSources(RegistryAccess access) {
        Registry<DamageType> registry = null;
        try {
            // A null access or a failed lookup leaves the registry null here, whereas vanilla's
            // constructor throws when the damage-type registry is absent.
            registry = access == null ? null : access.m_175515_(Registries.f_268580_);
        } catch (RuntimeException ignored) {
        }
        this.damageTypes = registry;
    }

    public DamageSource source(ResourceKey<DamageType> key, Entity direct, Entity causing) {
        if (damageTypes != null) {
            try {
                return new DamageSource(damageTypes.m_246971_(key), direct, causing);
            } catch (RuntimeException ignored) {
            }
        }
        // A failed registry lookup falls back to the built-in table here, whereas vanilla's holder
        // lookup throws.
        return new DamageSource(key, DamageTypes.BUILT_IN.get(key), direct, causing, null);
    }
    public DamageSource source(ResourceKey<DamageType> key) { return source(key, null, null); }
    public DamageSource source(ResourceKey<DamageType> key, Entity entity) { return source(key, entity, entity); }

    /**
     * Each call builds a new source here, whereas vanilla hands out one cached instance for each
     * of these fixed sources.
     */
    public DamageSource m_269387_() { return source(DamageTypes.IN_FIRE); }
    public DamageSource m_269548_() { return source(DamageTypes.LIGHTNING_BOLT); }
    public DamageSource lightningBolt() { return m_269548_(); }
    public DamageSource onFire() { return source(DamageTypes.ON_FIRE); }
    public DamageSource m_269233_() { return source(DamageTypes.LAVA); }
    public DamageSource m_269047_() { return source(DamageTypes.HOT_FLOOR); }
    public DamageSource starve() { return source(DamageTypes.STARVE); }
    public DamageSource fall() { return source(DamageTypes.FALL); }
    public DamageSource m_269264_() { return source(DamageTypes.GENERIC); }
    public DamageSource m_269425_() { return source(DamageTypes.MAGIC); }
    public DamageSource wither() { return source(DamageTypes.WITHER); }
    public DamageSource m_269333_(LivingEntity mob) { return source(DamageTypes.MOB_ATTACK, mob); }
    public DamageSource m_269285_(LivingEntity mob) { return source(DamageTypes.MOB_ATTACK_NO_AGGRO, mob); }
    public DamageSource m_269075_(Player player) { return source(DamageTypes.PLAYER_ATTACK, player); }
    public DamageSource playerAttack(Player player) { return m_269075_(player); }
    public DamageSource arrow(Entity arrow, Entity owner) { return source(DamageTypes.ARROW, arrow, owner); }
    public DamageSource m_269299_(Entity projectile, LivingEntity thrower) { return source(DamageTypes.MOB_PROJECTILE, projectile, thrower); }
    public DamageSource fireball(Entity fireball, Entity owner) {
        return owner == null ? source(DamageTypes.UNATTRIBUTED_FIREBALL, fireball, fireball) : source(DamageTypes.FIREBALL, fireball, owner);
    }
    public DamageSource m_269390_(Entity thrown, Entity owner) { return source(DamageTypes.THROWN, thrown, owner); }
    public DamageSource m_269104_(Entity direct, Entity causing) { return source(DamageTypes.INDIRECT_MAGIC, direct, causing); }
}

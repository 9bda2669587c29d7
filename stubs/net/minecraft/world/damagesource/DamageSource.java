// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final Holder<DamageType> type;
    private final ResourceKey<DamageType> key;
    private final DamageType value;
    private final Entity causingEntity;
    private final Entity directEntity;
    private final Vec3 damageSourcePosition;

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity, Vec3 position) {
        this.type = type;
        this.key = type.m_203543_().orElse(null);
        this.value = type.m_203334_();
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.damageSourcePosition = position;
    }
    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) { this(type, directEntity, causingEntity, null); }
    public DamageSource(Holder<DamageType> type, Vec3 position) { this(type, null, null, position); }
    public DamageSource(Holder<DamageType> type, Entity entity) { this(type, entity, entity); }
    public DamageSource(Holder<DamageType> type) { this(type, null, null, null); }

    public DamageSource(ResourceKey<DamageType> key, DamageType value, Entity directEntity, Entity causingEntity, Vec3 position) {
        this.type = null;
        this.key = key;
        this.value = value;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.damageSourcePosition = position;
    }

    public Entity m_7640_() { return directEntity; }
    public Entity m_7639_() { return causingEntity; }
    public Entity getEntity() { return m_7639_(); }
    public String m_19385_() { return value.msgId(); }
    public float m_19377_() { return value.exhaustion(); }
    public Vec3 m_7270_() {
        if (damageSourcePosition != null) return damageSourcePosition;
        return directEntity != null ? directEntity.m_20182_() : null;
    }
    /**
     * Tests the key against the members written into the TagKey, and gives false when no key is
     * set; Minecraft asks the type's holder, whose tags come from loaded data.
     */
    public boolean m_269533_(TagKey<DamageType> tag) { return key != null && tag.contains(key.m_135782_()); }
    public boolean is(TagKey<DamageType> tag) { return m_269533_(tag); }
    public boolean m_276093_(ResourceKey<DamageType> other) { return key != null && key.m_135782_().equals(other.m_135782_()); }
    public boolean is(ResourceKey<DamageType> other) { return m_276093_(other); }
    public DamageType m_269415_() { return value; }
    public DamageType type() { return m_269415_(); }
    public boolean m_19390_() { return causingEntity instanceof Player player && player.m_150110_().f_35937_; }
    public boolean isCreativePlayer() { return m_19390_(); }
    public boolean scalesWithDifficulty() {
        // Ignores the damage type's scaling setting; Minecraft reads it, and other settings make
        // this always true or always false whatever caused the damage.
        return causingEntity instanceof net.minecraft.world.entity.LivingEntity && !(causingEntity instanceof Player);
    }
    public boolean bypassesInvulnerability() { return m_276093_(DamageTypes.FELL_OUT_OF_WORLD) || m_276093_(DamageTypes.GENERIC_KILL); }
    public boolean bypassesArmor() {
        return m_276093_(DamageTypes.ON_FIRE) || m_276093_(DamageTypes.IN_WALL) || m_276093_(DamageTypes.CRAMMING) || m_276093_(DamageTypes.DROWN)
            || m_276093_(DamageTypes.FLY_INTO_WALL) || m_276093_(DamageTypes.GENERIC) || m_276093_(DamageTypes.WITHER) || m_276093_(DamageTypes.DRAGON_BREATH)
            || m_276093_(DamageTypes.STARVE) || m_276093_(DamageTypes.FALL) || m_276093_(DamageTypes.FREEZE) || m_276093_(DamageTypes.STALAGMITE)
            || m_276093_(DamageTypes.MAGIC) || m_276093_(DamageTypes.INDIRECT_MAGIC) || m_276093_(DamageTypes.FELL_OUT_OF_WORLD)
            || m_276093_(DamageTypes.GENERIC_KILL) || m_276093_(DamageTypes.SONIC_BOOM) || m_276093_(DamageTypes.OUTSIDE_BORDER);
    }
    public boolean bypassesEffects() { return m_276093_(DamageTypes.FELL_OUT_OF_WORLD) || m_276093_(DamageTypes.GENERIC_KILL) || m_276093_(DamageTypes.STARVE); }
    public boolean isFire() {
        return m_276093_(DamageTypes.IN_FIRE) || m_276093_(DamageTypes.ON_FIRE) || m_276093_(DamageTypes.LAVA) || m_276093_(DamageTypes.HOT_FLOOR)
            || m_276093_(DamageTypes.UNATTRIBUTED_FIREBALL) || m_276093_(DamageTypes.FIREBALL);
    }

    @Override public String toString() { return "DamageSource (" + m_19385_() + ")"; }
}

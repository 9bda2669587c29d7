// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.world.entity;

import java.util.Optional;
import java.util.function.Function;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.DragonFireball;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }

    public static final EntityType<Zombie> f_20501_ = vanilla("zombie", Zombie::new, MobCategory.MONSTER, 0.6F, 1.95F, false);
    /**
     * In this stub every type built through monster creates the same generic mob that swims,
     * strikes in melee and hunts players. In Minecraft, skeletons, blazes, evokers and the others
     * have their own classes and behaviour.
     */
    public static final EntityType<Monster> f_20524_ = monster("skeleton", 0.6F, 1.99F, false);
    public static final EntityType<Monster> f_20481_ = monster("stray", 0.6F, 1.99F, false);
    public static final EntityType<Monster> f_20458_ = monster("husk", 0.6F, 1.95F, false);
    public static final EntityType<Monster> f_20479_ = monster("spider", 1.4F, 0.9F, false);
    public static final EntityType<Monster> f_20554_ = monster("cave_spider", 0.7F, 0.5F, false);
    public static final EntityType<Monster> f_20509_ = monster("phantom", 0.9F, 0.5F, false);
    public static final EntityType<Monster> f_20566_ = monster("enderman", 0.6F, 2.9F, false);
    public static final EntityType<Monster> f_20531_ = monster("zombified_piglin", 0.6F, 1.95F, true);
    public static final EntityType<Monster> f_20512_ = monster("piglin_brute", 0.6F, 1.95F, false);
    public static final EntityType<Monster> f_20497_ = monster("wither_skeleton", 0.7F, 2.4F, true);
    public static final EntityType<Monster> f_20468_ = monster("magma_cube", 2.04F, 2.04F, true);
    public static final EntityType<Monster> f_20551_ = monster("blaze", 0.6F, 1.8F, true);
    public static final EntityType<Monster> f_20491_ = monster("vex", 0.4F, 0.8F, true);
    public static final EntityType<Monster> f_20493_ = monster("vindicator", 0.6F, 1.95F, false);
    public static final EntityType<Monster> f_20568_ = monster("evoker", 0.6F, 1.95F, false);
    public static final EntityType<Monster> f_20518_ = monster("ravager", 1.95F, 2.2F, false);
    public static final EntityType<Monster> f_217015_ = monster("warden", 0.9F, 2.9F, true);
    public static final EntityType<Villager> f_20492_ = vanilla("villager", Villager::new, MobCategory.MISC, 0.6F, 1.95F, false);
    public static final EntityType<ArmorStand> f_20529_ = vanilla("armor_stand", ArmorStand::new, MobCategory.MISC, 0.5F, 1.975F, false);
    public static final EntityType<ItemEntity> f_20461_ = vanilla("item", ItemEntity::new, MobCategory.MISC, 0.25F, 0.25F, false);
    public static final EntityType<PrimedTnt> f_20515_ = vanilla("tnt", PrimedTnt::new, MobCategory.MISC, 0.98F, 0.98F, true);
    public static final EntityType<LightningBolt> f_20465_ = vanilla("lightning_bolt", LightningBolt::new, MobCategory.MISC, 0.0F, 0.0F, false);
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = f_20465_;
    public static final EntityType<Display.ItemDisplay> f_268643_ = vanilla("item_display", Display.ItemDisplay::new, MobCategory.MISC, 0.0F, 0.0F, false);
    public static final EntityType<Marker> f_147036_ = vanilla("marker", Marker::new, MobCategory.MISC, 0.0F, 0.0F, false);
    public static final EntityType<Arrow> f_20548_ = vanilla("arrow", Arrow::new, MobCategory.MISC, 0.5F, 0.5F, false);
    public static final EntityType<LargeFireball> f_20463_ = vanilla("fireball", LargeFireball::new, MobCategory.MISC, 1.0F, 1.0F, false);
    public static final EntityType<SmallFireball> f_20527_ = vanilla("small_fireball", SmallFireball::new, MobCategory.MISC, 0.3125F, 0.3125F, false);
    public static final EntityType<DragonFireball> f_20561_ = vanilla("dragon_fireball", DragonFireball::new, MobCategory.MISC, 1.0F, 1.0F, false);
    public static final EntityType<EvokerFangs> f_20569_ = vanilla("evoker_fangs", EvokerFangs::new, MobCategory.MISC, 0.5F, 0.8F, false);
    /**
     * In this stub the player type can be summoned, but Minecraft marks it as not summonable. As
     * in Minecraft, its create gives null.
     */
    public static final EntityType<Player> f_20532_ = vanilla("player", null, MobCategory.MISC, 0.6F, 1.8F, false, false);

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;
    private final boolean canSummon;
    private final boolean canSerialize;
    private final int clientTrackingRange;
    private final int updateInterval;
    private String descriptionId;

    public EntityType(EntityFactory<T> factory, MobCategory category, boolean canSerialize, boolean canSummon, boolean fireImmune,
                      EntityDimensions dimensions, int clientTrackingRange, int updateInterval) {
        this.factory = factory;
        this.category = category;
        this.canSerialize = canSerialize;
        this.canSummon = canSummon;
        this.fireImmune = fireImmune;
        this.dimensions = dimensions;
        this.clientTrackingRange = clientTrackingRange;
        this.updateInterval = updateInterval;
    }

    private static <T extends Entity> EntityType<T> vanilla(String id, EntityFactory<T> factory, MobCategory category, float w, float h, boolean fireImmune) {
        return vanilla(id, factory, category, w, h, fireImmune, true);
    }

    private static <T extends Entity> EntityType<T> vanilla(String id, EntityFactory<T> factory, MobCategory category, float w, float h, boolean fireImmune, boolean serialize) {
        // Every type registered here gets tracking range 8 and update interval 3. Minecraft sets
        // these per type; item entities, for instance, use 6 and 20.
        EntityType<T> type = new EntityType<>(factory, category, serialize, true, fireImmune, EntityDimensions.m_20395_(w, h), 8, 3);
        BuiltInRegistries.ENTITY_TYPE.register(new ResourceLocation("minecraft", id), type);
        return type;
    }

    private static EntityType<Monster> monster(String id, float w, float h, boolean fireImmune) {
        return vanilla(id, VanillaMonster::new, MobCategory.MONSTER, w, h, fireImmune);
    }

    public static ResourceLocation m_20613_(EntityType<?> type) { return BuiltInRegistries.ENTITY_TYPE.m_7981_(type); }
    public static ResourceLocation getKey(EntityType<?> type) { return m_20613_(type); }
    public static Optional<EntityType<?>> m_20632_(String id) {
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        return rl == null ? Optional.empty() : BuiltInRegistries.ENTITY_TYPE.m_6612_(rl);
    }
    public static Optional<EntityType<?>> m_20637_(CompoundTag tag) { return m_20632_(tag.m_128461_("id")); }

    public static Optional<Entity> m_20642_(CompoundTag tag, Level level) {
        return m_20637_(tag).map(type -> type.m_20615_(level)).map(entity -> { entity.m_20258_(tag); return entity; });
    }
    /**
     * This stub loads only the entity itself. Minecraft also loads and mounts the entities listed
     * under "Passengers" in the tag, and it logs and drops a load that throws.
     */
    public static Entity m_20645_(CompoundTag tag, Level level, Function<Entity, Entity> onLoaded) {
        Entity entity = m_20642_(tag, level).orElse(null);
        return entity == null ? null : onLoaded.apply(entity);
    }

    public T m_20615_(Level level) { return factory == null ? null : factory.m_20721_(this, level); }
    public T create(Level level) { return m_20615_(level); }
    public MobCategory m_20674_() { return category; }
    public MobCategory getCategory() { return m_20674_(); }
    public EntityDimensions m_20680_() { return dimensions; }
    public boolean m_20672_() { return fireImmune; }
    public boolean m_20584_() { return canSerialize; }
    public String m_20675_() {
        if (descriptionId == null) {
            ResourceLocation id = m_20613_(this);
            // An unregistered type gives "entity.unregistered" in this stub, but
            // "entity.unregistered_sadface" in Minecraft.
            descriptionId = id == null ? "entity.unregistered" : "entity." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
        }
        return descriptionId;
    }
    public Component m_20676_() { return Component.m_237115_(m_20675_()); }

    @Override
    public String toString() { return m_20675_(); }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6F, 1.8F);
        private boolean serialize = true;
        private boolean summon = true;
        private boolean fireImmune;
        private int clientTrackingRange = 5;
        private int updateInterval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }
        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) { return m_20704_(factory, category); }
        public Builder<T> m_20699_(float width, float height) { this.dimensions = EntityDimensions.m_20395_(width, height); return this; }
        public Builder<T> m_20702_(int range) { this.clientTrackingRange = range; return this; }
        public Builder<T> m_20717_(int interval) { this.updateInterval = interval; return this; }
        public Builder<T> m_20698_() { this.summon = false; return this; }
        public Builder<T> m_20719_() { this.fireImmune = true; return this; }
        /**
         * This stub ignores the id. Minecraft uses it to look up a data-fixer type when
         * serialization is on.
         */
        public EntityType<T> m_20712_(String id) { return new EntityType<>(factory, category, serialize, summon, fireImmune, dimensions, clientTrackingRange, updateInterval); }
        public EntityType<T> build(String id) { return m_20712_(id); }
    }

    static final class VanillaMonster extends Monster {
        VanillaMonster(EntityType<? extends Monster> type, Level level) { super(type, level); }

        @Override
        protected void m_8099_() {
            this.f_21345_.m_25352_(0, new FloatGoal(this));
            this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.0D, false));
            this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
            this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        }
    }
}

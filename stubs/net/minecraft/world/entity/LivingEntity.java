// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.world.entity;

import com.google.common.collect.Multimap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private final Brain<?> brain = new Brain<>();
    private float health;
    private float absorptionAmount;
    private float lastHurt;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private Player lastHurtByPlayer;
    private int lastHurtByPlayerTime;
    private Entity lastHurtMob;
    private int lastHurtMobTimestamp;
    private ItemStack useItem = ItemStack.f_41583_;
    private int useItemRemaining;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private int swingTime;
    protected boolean f_20890_;

    public float f_20883_;
    public float f_20884_;
    public float f_20885_;
    public float f_20886_;
    public int f_20919_;
    public int f_20916_;
    public int f_20917_;
    public boolean f_20911_;
    public InteractionHand f_20912_;
    public float f_20921_;
    public float f_20920_;
    public float f_20900_;
    public float f_20902_;
    public final WalkAnimationState f_267362_ = new WalkAnimationState();

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.m_22297_(type));
        this.health = m_21233_();
        this.f_20885_ = m_146908_();
        this.f_20883_ = m_146908_();
    }

    public static AttributeSupplier.Builder m_21183_() {
        return AttributeSupplier.m_22244_().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22278_).m_22266_(Attributes.f_22279_)
            .m_22266_(Attributes.f_22284_).m_22266_(Attributes.f_22285_);
    }

    @Override protected void m_8097_() {}

    public Brain<?> m_6274_() { return brain; }
    public RandomSource m_217043_() { return f_19796_; }

    public AttributeInstance m_21051_(Attribute attribute) { return attributes.m_22146_(attribute); }
    public double m_21133_(Attribute attribute) { return attributes.m_22181_(attribute); }

    public float m_21223_() { return health; }
    public void m_21153_(float health) { this.health = Math.max(0.0F, Math.min(m_21233_(), health)); }
    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }
    /**
     * Posts no Forge LivingHealEvent in this stub, so handlers cannot change or cancel healing as
     * they can in the game.
     */
    public void m_5634_(float amount) {
        float h = m_21223_();
        if (h > 0.0F) m_21153_(h + amount);
    }
    public float m_6103_() { return absorptionAmount; }
    public void m_7911_(float amount) { this.absorptionAmount = Math.max(0.0F, amount); }
    public boolean m_21224_() { return m_21223_() <= 0.0F; }
    @Override public boolean m_6084_() { return !m_213877_() && m_21223_() > 0.0F; }
    public boolean m_6162_() { return false; }
    @Override public boolean m_6087_() { return !m_213877_(); }
    @Override public boolean m_6097_() { return m_6084_() && !m_5833_(); }
    public boolean m_5789_() { return !m_5833_() && m_6084_(); }
    public boolean m_142066_() { return !m_20147_() && m_5789_(); }
    public boolean m_6779_(LivingEntity target) { return target.m_142066_(); }
    public boolean m_6549_(EntityType<?> type) { return true; }
    /**
     * Always false in this stub, unlike the game, which reads the entity's elytra-gliding flag.
     */
    public boolean m_21255_() { return false; }

    public LivingEntity m_21188_() { return lastHurtByMob; }
    public int m_21213_() { return lastHurtByMobTimestamp; }
    public void m_6703_(LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = f_19797_;
    }
    public void m_21335_(Entity target) {
        this.lastHurtMob = target;
        this.lastHurtMobTimestamp = f_19797_;
    }

    public float m_6080_() { return f_20885_; }
    @Override public void m_5616_(float yHeadRot) { this.f_20885_ = yHeadRot; }
    @Override public void m_5618_(float yBodyRot) { this.f_20883_ = yBodyRot; }

    public Collection<MobEffectInstance> m_21220_() { return activeEffects.values(); }
    public boolean m_21023_(MobEffect effect) { return activeEffects.containsKey(effect); }
    public boolean hasEffect(MobEffect effect) { return m_21023_(effect); }
    public MobEffectInstance m_21124_(MobEffect effect) { return activeEffects.get(effect); }
    public boolean m_7292_(MobEffectInstance instance) { return m_147207_(instance, null); }
    /**
     * Posts no Forge MobEffectEvent.Added when an effect is added or replaced, unlike the game.
     */
    public boolean m_147207_(MobEffectInstance instance, Entity source) {
        if (!m_7301_(instance)) return false;
        MobEffectInstance existing = activeEffects.get(instance.m_19544_());
        if (existing == null) {
            activeEffects.put(instance.m_19544_(), instance);
            m_7285_(instance, source);
            return true;
        }
        int oldAmplifier = existing.m_19564_();
        if (existing.m_19558_(instance)) {
            instance.m_19544_().m_6386_(this, attributes, oldAmplifier);
            existing.m_19544_().m_6385_(this, attributes, existing.m_19564_());
            return true;
        }
        return false;
    }
    /**
     * Always true in this stub, unlike the game, which refuses poison and regeneration for undead
     * mobs and lets Forge's MobEffectEvent.Applicable deny any effect.
     */
    public boolean m_7301_(MobEffectInstance instance) { return true; }
    protected void m_7285_(MobEffectInstance instance, Entity source) {
        if (!m_9236_().f_46443_) instance.m_19544_().m_6385_(this, attributes, instance.m_19564_());
    }
    protected void onEffectRemoved(MobEffectInstance instance) {
        if (!m_9236_().f_46443_) instance.m_19544_().m_6386_(this, attributes, instance.m_19564_());
    }
    public MobEffectInstance m_6234_(MobEffect effect) { return activeEffects.remove(effect); }
    /**
     * Posts no cancelable Forge MobEffectEvent.Remove, so removal cannot be vetoed here as it can
     * in the game.
     */
    public boolean m_21195_(MobEffect effect) {
        MobEffectInstance instance = m_6234_(effect);
        if (instance != null) {
            onEffectRemoved(instance);
            return true;
        }
        return false;
    }
    public boolean m_21219_() {
        if (m_9236_().f_46443_) return false;
        boolean removed = false;
        for (MobEffect effect : new ArrayList<>(activeEffects.keySet())) removed |= m_21195_(effect);
        return removed;
    }
    protected void m_21217_() {
        for (MobEffect effect : new ArrayList<>(activeEffects.keySet())) {
            MobEffectInstance instance = activeEffects.get(effect);
            if (instance == null) continue;
            // The update callback is empty, and expiry posts no Forge MobEffectEvent.Expired,
            // unlike the game.
            if (!instance.m_19552_(this, () -> {})) {
                if (!m_9236_().f_46443_ && activeEffects.get(effect) == instance) {
                    activeEffects.remove(effect);
                    onEffectRemoved(instance);
                }
            }
        }
    }

    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack == null ? ItemStack.f_41583_ : stack); }
    public Iterable<ItemStack> m_6168_() {
        List<ItemStack> armor = new ArrayList<>();
        armor.add(m_6844_(EquipmentSlot.FEET));
        armor.add(m_6844_(EquipmentSlot.LEGS));
        armor.add(m_6844_(EquipmentSlot.CHEST));
        armor.add(m_6844_(EquipmentSlot.HEAD));
        return armor;
    }
    /**
     * Fixed to the right arm in this stub, unlike the game, where each entity type reports its own
     * main arm.
     */
    public HumanoidArm m_5737_() { return HumanoidArm.RIGHT; }
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }
    public ItemStack getMainHandItem() { return m_21205_(); }
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }
    public ItemStack getOffhandItem() { return m_21206_(); }
    public ItemStack m_21120_(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? m_21205_() : m_21206_(); }
    public void m_21008_(InteractionHand hand, ItemStack stack) { m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    /**
     * Empty in this stub, unlike the game, which broadcasts an entity event so clients show the
     * item-break effect.
     */
    public void m_21166_(EquipmentSlot slot) {}
    public void m_21190_(InteractionHand hand) { m_21166_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }

    /**
     * Posts no Forge LivingEquipmentChangeEvent and sends no equipment packets, unlike the game.
     */
    private void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack previous = lastEquipment.getOrDefault(slot, ItemStack.f_41583_);
            ItemStack current = m_6844_(slot);
            if (previous == current && (current.m_41619_() || previous.m_41720_() == current.m_41720_())) continue;
            if (!previous.m_41619_()) attributes.m_22161_(previous.m_41638_(slot));
            if (!current.m_41619_()) {
                Multimap<Attribute, AttributeModifier> modifiers = current.m_41638_(slot);
                attributes.m_22178_(modifiers);
            }
            lastEquipment.put(slot, current);
        }
    }

    public boolean m_6117_() { return !useItem.m_41619_(); }
    public boolean isUsingItem() { return m_6117_(); }
    public ItemStack m_21211_() { return useItem; }
    public ItemStack getUseItem() { return m_21211_(); }
    public int m_21212_() { return useItemRemaining; }
    public InteractionHand m_7655_() { return usedHand; }
    public int m_21252_() { return m_6117_() ? useItem.m_41779_() - useItemRemaining : 0; }
    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || m_6117_()) return;
        LivingEntityUseItemEvent.Start event = new LivingEntityUseItemEvent.Start(this, stack, stack.m_41779_());
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        int duration = event.getDuration();
        if (duration <= 0) return;
        this.useItem = stack;
        this.useItemRemaining = duration;
        this.usedHand = hand;
    }
    /**
     * Posts no cancelable LivingEntityUseItemEvent.Stop before releasing, unlike Forge.
     */
    public void m_21253_() {
        if (!useItem.m_41619_()) useItem.m_41720_().m_5551_(useItem, m_9236_(), this, useItemRemaining);
        m_5810_();
    }
    public void m_5810_() {
        this.useItem = ItemStack.f_41583_;
        this.useItemRemaining = 0;
    }
    /**
     * Posts no LivingEntityUseItemEvent.Tick and plays no use sounds or particles, unlike the
     * game.
     */
    protected void m_8095_() {
        if (useItem.m_41619_()) return;
        if (m_21120_(usedHand) != useItem && m_21120_(usedHand).m_41720_() != useItem.m_41720_()) {
            m_5810_();
            return;
        }
        useItem = m_21120_(usedHand);
        if (--useItemRemaining <= 0 && !m_9236_().f_46443_) m_8095_complete();
    }
    private void m_8095_complete() {
        ItemStack copy = useItem.m_41777_();
        ItemStack result = useItem.m_41720_().m_5922_(useItem, m_9236_(), this);
        LivingEntityUseItemEvent.Finish finish = new LivingEntityUseItemEvent.Finish(this, copy, useItemRemaining, result);
        MinecraftForge.EVENT_BUS.post(finish);
        result = finish.getResultStack();
        if (result != useItem) m_21008_(usedHand, result);
        m_5810_();
    }

    /**
     * updateSelf is ignored and no swing packet is sent, and the restart threshold is fixed at 3,
     * unlike the game, which uses half a swing duration that Haste and Mining Fatigue change.
     */
    public void m_21011_(InteractionHand hand, boolean updateSelf) {
        if (!f_20911_ || swingTime >= 3 || swingTime < 0) {
            swingTime = -1;
            f_20911_ = true;
            f_20912_ = hand;
        }
    }
    public void m_6674_(InteractionHand hand) { m_21011_(hand, false); }
    /**
     * The swing lasts a fixed 6 ticks in this stub, unlike the game, where Haste and Mining
     * Fatigue change its length.
     */
    protected void m_21203_() {
        if (f_20911_) {
            ++swingTime;
            if (swingTime >= 6) {
                swingTime = 0;
                f_20911_ = false;
            }
        } else {
            swingTime = 0;
        }
        f_20921_ = swingTime / 6.0F;
    }
    public float m_21324_(float partial) {
        float d = f_20921_ - f_20920_;
        if (d < 0.0F) d += 1.0F;
        return f_20920_ + d * partial;
    }

    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != m_9236_()) return false;
        Vec3 from = new Vec3(m_20185_(), m_20188_(), m_20189_());
        Vec3 to = new Vec3(other.m_20185_(), other.m_20188_(), other.m_20189_());
        if (to.m_82554_(from) > 128.0) return false;
        return m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).m_6662_() == HitResult.Type.MISS;
    }

    /**
     * Posts no Forge LivingKnockBackEvent, so handlers cannot alter or cancel knockback here as
     * they can in the game.
     */
    public void m_147240_(double strength, double x, double z) {
        strength *= 1.0 - m_21133_(Attributes.f_22278_);
        if (strength <= 0.0) return;
        f_19812_ = true;
        Vec3 motion = m_20184_();
        Vec3 push = new Vec3(x, 0.0, z).m_82541_().m_82490_(strength);
        m_20334_(motion.f_82479_ / 2.0 - push.f_82479_, m_20096_() ? Math.min(0.4, motion.f_82480_ / 2.0 + strength) : motion.f_82480_, motion.f_82481_ / 2.0 - push.f_82481_);
    }

    public boolean m_7327_(Entity target) {
        m_21335_(target);
        return false;
    }

    /**
     * Both return null in this stub, so no hurt or death sound plays, unlike the game, which
     * defaults to the generic sounds.
     */
    protected SoundEvent m_7975_(DamageSource source) { return null; }
    protected SoundEvent m_5592_() { return null; }

    /**
     * Leaves out the shield blocking, hurt sounds, hurt entity event and totem check that the game
     * performs.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (!(this instanceof Player) && MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        if (m_6673_(source)) return false;
        if (m_9236_().f_46443_) return false;
        if (m_21224_()) return false;
        if (source.isFire() && m_21023_(MobEffects.f_19607_)) return false;
        f_267362_.m_267771_(1.5F);
        boolean fresh = true;
        if (f_19802_ > 10) {
            if (amount <= lastHurt) return false;
            m_6475_(source, amount - lastHurt);
            lastHurt = amount;
            fresh = false;
        } else {
            lastHurt = amount;
            f_19802_ = 20;
            m_6475_(source, amount);
            f_20917_ = 10;
            f_20916_ = f_20917_;
        }
        Entity attacker = source.m_7639_();
        if (attacker != null) {
            if (attacker instanceof LivingEntity living) m_6703_(living);
            if (attacker instanceof Player player) {
                lastHurtByPlayerTime = 100;
                lastHurtByPlayer = player;
            }
        }
        if (fresh) {
            f_19864_ = true;
            Entity direct = source.m_7640_();
            if (direct != null && !source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268524_)) {
                double dx = direct.m_20185_() - m_20185_();
                double dz = direct.m_20189_() - m_20189_();
                while (dx * dx + dz * dz < 1.0E-4) {
                    dx = (f_19796_.m_188500_() - f_19796_.m_188500_()) * 0.01;
                    dz = (f_19796_.m_188500_() - f_19796_.m_188500_()) * 0.01;
                }
                m_147240_(0.4, dx, dz);
            }
        }
        if (m_21224_()) m_6667_(source);
        return true;
    }

    /**
     * Posts no Forge LivingDamageEvent after armor and absorption, unlike the game, so the final
     * amount cannot be changed or cancelled here.
     */
    protected void m_6475_(DamageSource source, float amount) {
        if (m_6673_(source)) return;
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) return;
        amount = hurt.getAmount();
        if (amount <= 0.0F) return;
        amount = m_21161_(source, amount);
        amount = m_6515_(source, amount);
        float afterAbsorb = Math.max(amount - m_6103_(), 0.0F);
        m_7911_(m_6103_() - (amount - afterAbsorb));
        if (afterAbsorb != 0.0F) m_21153_(m_21223_() - afterAbsorb);
    }

    /**
     * Worn armor takes no damage in this stub, unlike the game, which calls hurtArmor before
     * applying the same reduction formula.
     */
    protected float m_21161_(DamageSource source, float amount) {
        if (source.bypassesArmor()) return amount;
        float armor = (float) m_21133_(Attributes.f_22284_);
        float toughness = (float) m_21133_(Attributes.f_22285_);
        float f = 2.0F + toughness / 4.0F;
        float f1 = Math.max(armor * 0.2F, Math.min(armor - amount / f, 20.0F));
        return amount * (1.0F - f1 / 25.0F);
    }

    /**
     * Applies only Resistance in this stub, unlike the game, which also subtracts enchantment
     * protection.
     */
    protected float m_6515_(DamageSource source, float amount) {
        if (source.bypassesEffects()) return amount;
        MobEffectInstance resistance = m_21124_(MobEffects.f_19606_);
        if (resistance != null && !source.bypassesInvulnerability()) {
            int i = (resistance.m_19564_() + 1) * 5;
            amount = Math.max(amount * (25 - i) / 25.0F, 0.0F);
        }
        return amount;
    }

    public void m_6667_(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        if (m_213877_() || f_20890_) return;
        f_20890_ = true;
        if (!m_9236_().f_46443_) m_6668_(source);
        m_20124_(Pose.DYING);
    }

    /**
     * Looting is fixed at 0, and no experience or Forge LivingDropsEvent is handled, unlike the
     * game.
     */
    protected void m_6668_(DamageSource source) {
        boolean recentlyHit = lastHurtByPlayerTime > 0;
        m_7472_(source, 0, recentlyHit);
        m_5907_();
    }
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {}
    protected void m_5907_() {}

    protected void m_6153_() {
        ++f_20919_;
        if (f_20919_ >= 20 && !m_9236_().f_46443_ && !m_213877_()) m_142687_(RemovalReason.KILLED);
    }

    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        LivingFallEvent event = new LivingFallEvent(this, distance, multiplier);
        if (MinecraftForge.EVENT_BUS.post(event)) return false;
        distance = event.getDistance();
        multiplier = event.getDamageMultiplier();
        MobEffectInstance jump = m_21124_(MobEffects.f_19603_);
        float reduce = jump == null ? 0.0F : jump.m_19564_() + 1;
        int damage = (int) Math.ceil((distance - 3.0F - reduce) * multiplier);
        if (damage > 0) {
            m_6469_(source, damage);
            return true;
        }
        return false;
    }

    @Override
    public void m_8119_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        super.m_8119_();
        m_8095_();
        if (!m_213877_()) m_8107_();
        if (!m_9236_().f_46443_) detectEquipmentUpdates();
    }

    @Override
    public void m_6075_() {
        f_20920_ = f_20921_;
        f_20884_ = f_20883_;
        f_20886_ = f_20885_;
        super.m_6075_();
        if (m_21224_()) m_6153_();
        if (f_20916_ > 0) --f_20916_;
        if (lastHurtByPlayerTime > 0) --lastHurtByPlayerTime;
        else lastHurtByPlayer = null;
        if (lastHurtMob != null && !lastHurtMob.m_6084_()) lastHurtMob = null;
        if (lastHurtByMob != null) {
            if (!lastHurtByMob.m_6084_()) m_6703_(null);
            else if (f_19797_ - lastHurtByMobTimestamp > 100) m_6703_(null);
        }
        m_21217_();
    }

    /** Players are moved by their own client; every other living entity travels by its motion here. */
    public void m_8107_() {
        m_21203_();
        if (this instanceof Player && !m_21224_()) checkInsideBlocks();
        if (!m_9236_().f_46443_ && !m_21224_()) m_6140_();
        if (!(this instanceof Player)) travel();
    }
    /**
     * Ignores the fluids, block slipperiness and movement input that the game's travel handles,
     * and ground friction is fixed at 0.546.
     */
    private void travel() {
        m_6478_(MoverType.SELF, m_20184_());
        double friction = m_20096_() ? 0.546 : 0.91;
        if (this instanceof FlyingMob) m_20256_(m_20184_().m_82490_(0.91));
        else m_20256_(m_20184_().m_82520_(0.0, m_20068_() ? 0.0 : -0.08, 0.0).m_82542_(friction, 0.98, friction));
    }
    protected void m_6140_() {}

    @Override
    public void m_7380_(CompoundTag tag) {
        tag.m_128350_("Health", m_21223_());
        tag.m_128376_("HurtTime", (short) f_20916_);
        tag.m_128405_("HurtByTimestamp", lastHurtByMobTimestamp);
        tag.m_128376_("DeathTime", (short) f_20919_);
        tag.m_128350_("AbsorptionAmount", m_6103_());
        tag.m_128365_("Attributes", attributes.m_22180_());
        if (!activeEffects.isEmpty()) {
            ListTag list = new ListTag();
            for (MobEffectInstance instance : activeEffects.values()) list.add(instance.m_19555_(new CompoundTag()));
            tag.m_128365_("ActiveEffects", list);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        m_7911_(tag.m_128457_("AbsorptionAmount"));
        if (tag.m_128425_("Attributes", 9)) attributes.m_22168_(tag.m_128437_("Attributes", 10));
        if (tag.m_128425_("ActiveEffects", 9)) {
            ListTag list = tag.m_128437_("ActiveEffects", 10);
            for (int i = 0; i < list.size(); i++) {
                MobEffectInstance instance = MobEffectInstance.m_19560_(list.m_128728_(i));
                if (instance != null) activeEffects.put(instance.m_19544_(), instance);
            }
        }
        if (tag.m_128425_("Health", 99)) m_21153_(tag.m_128457_("Health"));
        f_20916_ = tag.m_128451_("HurtTime");
        f_20919_ = tag.m_128451_("DeathTime");
        lastHurtByMobTimestamp = tag.m_128451_("HurtByTimestamp");
        f_20890_ = tag.m_128471_("Dead");
    }

    protected void copyLivingStateForHost(LivingEntity from) {
        attributes.m_22159_(from.attributes);
        activeEffects.clear();
        for (MobEffectInstance instance : from.activeEffects.values()) activeEffects.put(instance.m_19544_(), new MobEffectInstance(instance));
    }
}

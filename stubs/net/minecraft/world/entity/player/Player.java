// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializer;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.stats.Stat;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

public abstract class Player extends LivingEntity {
    private static final EntityDataSerializer<Byte> BYTE_SERIALIZER = new EntityDataSerializer<>() {};
    public static final EntityDataAccessor<Byte> f_36089_ = SynchedEntityData.m_135353_(Player.class, BYTE_SERIALIZER);

    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    protected FoodData f_36097_ = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final GameProfile gameProfile;
    public final net.minecraft.world.inventory.InventoryMenu f_36095_;
    public net.minecraft.world.inventory.AbstractContainerMenu f_36096_;
    public int f_36078_;
    public int experienceLevel;
    private int experienceLevelSynced;
    public int f_36079_;
    public float f_36080_;
    public double f_36102_, f_36103_, f_36104_;
    public double f_36105_, f_36106_, f_36075_;
    protected int f_36099_;

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.f_20532_, level);
        this.gameProfile = profile;
        this.m_20084_(profile.getId() != null ? profile.getId() : java.util.UUID.nameUUIDFromBytes(("OfflinePlayer:" + profile.getName()).getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        this.f_36095_ = new net.minecraft.world.inventory.InventoryMenu(inventory, !level.f_46443_, this);
        this.f_36096_ = f_36095_;
        this.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5, yRot, 0.0F);
    }

    public static AttributeSupplier.Builder m_36340_() {
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22281_, 1.0).m_22268_(Attributes.f_22279_, 0.1).m_22266_(Attributes.f_22283_).m_22266_(Attributes.f_22286_);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(f_36089_, (byte) 0);
    }

    public GameProfile m_36316_() { return gameProfile; }
    public Inventory m_150109_() { return inventory; }
    public Inventory getInventory() { return m_150109_(); }
    public Abilities m_150110_() { abilities.sync(); return abilities; }
    public Abilities getAbilities() { return m_150110_(); }
    public FoodData m_36324_() { return f_36097_; }
    public ItemCooldowns m_36335_() { return cooldowns; }
    /**
     * Fixed to false here, while in Minecraft this is abstract and the concrete players report
     * their game mode. As a result, the creative count restore in interactOn never runs.
     */
    public boolean m_7500_() { return false; }
    public boolean isCreative() { return m_7500_(); }

    protected void syncExperience() {
        if (f_36078_ != experienceLevelSynced) experienceLevel = f_36078_;
        else if (experienceLevel != experienceLevelSynced) f_36078_ = experienceLevel;
        experienceLevelSynced = f_36078_;
    }

    @Override
    protected void syncFieldAliases() {
        super.syncFieldAliases();
        syncExperience();
        abilities.sync();
    }

    @Override public Component m_7755_() { return Component.m_237113_(gameProfile.getName()); }
    @Override public Component m_5446_() {
        PlayerEvent.NameFormat event = new PlayerEvent.NameFormat(this, m_7755_());
        MinecraftForge.EVENT_BUS.post(event);
        Component name = event.getDisplayname();
        return name == null ? m_7755_() : name;
    }
    @Override public String m_6302_() { return gameProfile.getName(); }
    /**
     * Always right here, while Minecraft reads the main arm from the player's synced data.
     */
    @Override public HumanoidArm m_5737_() { return HumanoidArm.RIGHT; }
    public void m_5661_(Component message, boolean actionBar) {}
    public void m_36246_(Stat<?> stat) {}
    public void m_6885_() {}
    public void onUpdateAbilities() { m_6885_(); }
    /**
     * Unlike Minecraft, no level-up sound plays every fifth level.
     */
    public void m_6749_(int levels) {
        syncExperience();
        f_36078_ += levels;
        if (f_36078_ < 0) {
            f_36078_ = 0;
            f_36080_ = 0.0F;
            f_36079_ = 0;
        }
        experienceLevel = experienceLevelSynced = f_36078_;
    }
    public void giveExperienceLevels(int levels) { m_6749_(levels); }
    @Override public boolean m_142066_() { return !m_150110_().f_35934_ && super.m_142066_(); }
    @Override public boolean m_6097_() { return !m_150110_().f_35935_; }

    @Override public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.m_36056_();
            case OFFHAND -> inventory.f_35976_.get(0);
            default -> inventory.f_35975_.get(slot.m_20749_());
        };
    }
    /**
     * Minecraft routes each change through its equip handling, with equip sound and game event.
     * Here the slot is just overwritten.
     */
    @Override public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        if (stack == null) stack = ItemStack.f_41583_;
        switch (slot) {
            case MAINHAND -> inventory.f_35974_.set(inventory.f_35977_, stack);
            case OFFHAND -> inventory.f_35976_.set(0, stack);
            default -> inventory.f_35975_.set(slot.m_20749_(), stack);
        }
    }
    @Override public Iterable<ItemStack> m_6168_() { return inventory.f_35975_; }

    public boolean m_36356_(ItemStack stack) { return inventory.m_36054_(stack); }

    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        if (stack.m_41619_()) return null;
        ItemEntity item = m_7197_(stack, false, includeThrowerName);
        if (item == null) return null;
        ItemTossEvent event = new ItemTossEvent(item, this);
        if (MinecraftForge.EVENT_BUS.post(event)) return null;
        if (!m_9236_().f_46443_) m_9236_().m_7967_(event.getEntity());
        return event.getEntity();
    }
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) { return m_36176_(stack, includeThrowerName); }

    public ItemEntity m_7197_(ItemStack stack, boolean dropAround, boolean includeThrowerName) {
        if (stack.m_41619_()) return null;
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        item.m_32010_(40);
        if (includeThrowerName) item.m_32052_(m_20148_());
        if (dropAround) {
            float f = f_19796_.m_188501_() * 0.5F;
            float a = f_19796_.m_188501_() * ((float) Math.PI * 2F);
            item.m_20334_(-Math.sin(a) * f, 0.2, Math.cos(a) * f);
        } else {
            // Minecraft adds a small random sideways and vertical jitter to this forward throw,
            // but here the velocity depends only on yaw and pitch.
            float yr = m_146908_() * ((float) Math.PI / 180F);
            float xr = m_146909_() * ((float) Math.PI / 180F);
            item.m_20334_(-Math.sin(yr) * Math.cos(xr) * 0.3, -Math.sin(xr) * 0.3 + 0.1, Math.cos(yr) * Math.cos(xr) * 0.3);
        }
        return item;
    }

    public boolean drop(boolean fullStack) {
        ItemStack selected = inventory.m_36056_();
        if (selected.m_41619_() || !selected.m_41720_().onDroppedByPlayer(selected, this)) return false;
        ItemStack removed = inventory.m_7407_(inventory.f_35977_, fullStack ? selected.m_41613_() : 1);
        return m_36176_(removed, true) != null;
    }

    public InteractionResult interactOn(Entity entity, InteractionHand hand) {
        if (m_5833_()) return InteractionResult.PASS;
        net.minecraftforge.event.entity.player.PlayerInteractEvent.EntityInteract event = new net.minecraftforge.event.entity.player.PlayerInteractEvent.EntityInteract(this, hand, entity);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        ItemStack stack = m_21120_(hand);
        int count = stack.m_41613_();
        InteractionResult result = entity.m_6096_(this, hand);
        if (result.m_19077_()) {
            // Minecraft restores the count when the instabuild ability is set, not by game mode.
            // Also, when the action is not consumed it still tries the held item on a living
            // target, while here the result is PASS at once.
            if (m_7500_() && stack == m_21120_(hand) && stack.m_41613_() < count) stack.m_41764_(count);
            return result;
        }
        return InteractionResult.PASS;
    }

    public ItemStack m_6298_(ItemStack weapon) {
        // Minecraft matches each weapon's supported projectiles, such as fireworks for crossbows,
        // and gives an instabuild player a plain arrow when none is found. Here only ArrowItem
        // stacks count and otherwise the result is empty.
        if (!(weapon.m_41720_() instanceof net.minecraft.world.item.BowItem) && !(weapon.m_41720_() instanceof net.minecraft.world.item.CrossbowItem)) return ItemStack.f_41583_;
        if (m_21206_().m_41720_() instanceof ArrowItem) return m_21206_();
        if (m_21205_().m_41720_() instanceof ArrowItem) return m_21205_();
        for (int i = 0; i < inventory.m_6643_(); ++i) {
            ItemStack stack = inventory.m_8020_(i);
            if (stack.m_41720_() instanceof ArrowItem) return stack;
        }
        return ItemStack.f_41583_;
    }

    public float m_36333_() { return (float) (1.0 / m_21133_(Attributes.f_22283_) * 20.0); }
    public float m_36403_(float partial) { return Math.max(0.0F, Math.min(1.0F, (f_36099_ + partial) / m_36333_())); }
    public void m_36334_() { f_36099_ = 0; }

    public void m_36399_(float exhaustion) {
        if (!m_150110_().f_35934_ && !m_9236_().f_46443_) f_36097_.m_38703_(exhaustion);
    }

    /**
     * Minecraft's attack also adds enchantment damage and knockback, sweeps, plays sounds and
     * blocks crits while climbing, in water, blind or sprinting. None of that happens here.
     */
    public void m_5706_(Entity target) {
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(this, target))) return;
        if (target.m_213877_() || !target.m_6084_() && !(target instanceof ItemEntity)) return;
        float damage = (float) m_21133_(Attributes.f_22281_);
        float scale = m_36403_(0.5F);
        damage *= 0.2F + scale * scale * 0.8F;
        boolean strong = scale > 0.9F;
        boolean crit = strong && f_19789_ > 0.0F && !m_20096_() && !m_20159_() && target instanceof LivingEntity;
        if (crit) damage *= 1.5F;
        m_36334_();
        if (damage <= 0.0F) return;
        ItemStack weapon = m_21205_();
        boolean hit = target.m_6469_(m_269291_().m_269075_(this), damage);
        if (hit) {
            if (strong && m_20142_() && target instanceof LivingEntity living) {
                living.m_147240_(0.5, Math.sin(m_146908_() * ((float) Math.PI / 180F)), -Math.cos(m_146908_() * ((float) Math.PI / 180F)));
                m_6858_(false);
            }
            m_21335_(target);
            if (target instanceof LivingEntity living && !weapon.m_41619_()) {
                weapon.m_41720_().m_7579_(weapon, living, this);
                if (weapon.m_41619_()) m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            }
            m_36399_(0.1F);
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        if (m_6673_(source)) return false;
        if (m_150110_().f_35934_ && !source.bypassesInvulnerability()) return false;
        if (m_21224_()) return false;
        if (source.scalesWithDifficulty()) {
            net.minecraft.world.Difficulty difficulty = m_9236_().m_46791_();
            if (difficulty == net.minecraft.world.Difficulty.PEACEFUL) amount = 0.0F;
            else if (difficulty == net.minecraft.world.Difficulty.EASY) amount = Math.min(amount / 2.0F + 1.0F, amount);
            else if (difficulty == net.minecraft.world.Difficulty.HARD) amount = amount * 3.0F / 2.0F;
        }
        if (amount == 0.0F) return false;
        return super.m_6469_(source, amount);
    }

    @Override
    protected void m_6475_(DamageSource source, float amount) {
        float before = m_21223_();
        super.m_6475_(source, amount);
        if (m_21223_() < before) m_36399_(source.m_19377_());
    }

    @Override
    protected void m_5907_() {
        // Minecraft skips this when the keepInventory game rule is on and destroys
        // vanishing-cursed items first. Here every non-empty slot is always dropped.
        inventory.m_36071_();
    }

    @Override
    protected void m_6153_() {
        ++f_20919_;
    }

    @Override
    public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        syncFieldAliases();
        super.m_8119_();
        if (!m_9236_().f_46443_) {
            cooldowns.m_41518_();
            f_36097_.m_38710_(this);
        }
        ++f_36099_;
        f_36102_ = f_36105_; f_36103_ = f_36106_; f_36104_ = f_36075_;
        // Minecraft snaps each cloak coordinate straight to the player when it lags more than 10
        // blocks. Here it always eases by a quarter of the gap.
        f_36105_ += (m_20185_() - f_36105_) * 0.25;
        f_36106_ += (m_20186_() - f_36106_) * 0.25;
        f_36075_ += (m_20189_() - f_36075_) * 0.25;
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        inventory.m_36068_();
        if (m_21223_() > 0.0F && !m_5833_()) {
            // Minecraft widens this box to cover a ridden vehicle and touches only one random
            // experience orb per tick. Here every non-removed entity in the box is touched.
            AABB area = m_20191_().m_82377_(1.0, 0.5, 1.0);
            List<Entity> touching = m_9236_().m_6249_(this, area, e -> true);
            for (Entity entity : touching) if (!entity.m_213877_()) entity.m_6123_(this);
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        syncFieldAliases();
        tag.m_128365_("Inventory", inventory.m_36026_(new net.minecraft.nbt.ListTag()));
        tag.m_128405_("SelectedItemSlot", inventory.f_35977_);
        tag.m_128405_("XpLevel", f_36078_);
        tag.m_128350_("XpP", f_36080_);
        tag.m_128405_("XpTotal", f_36079_);
        f_36097_.m_38719_(tag);
        abilities.m_35945_(tag);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        m_20084_(gameProfile.getId() != null ? gameProfile.getId() : m_20148_());
        inventory.m_36035_(tag.m_128437_("Inventory", 10));
        inventory.f_35977_ = tag.m_128451_("SelectedItemSlot");
        f_36078_ = experienceLevel = experienceLevelSynced = tag.m_128451_("XpLevel");
        f_36080_ = tag.m_128457_("XpP");
        f_36079_ = tag.m_128451_("XpTotal");
        f_36097_.m_38715_(tag);
        abilities.m_35950_(tag);
    }

    protected void copyPlayerStateForHost(Player from, boolean keepEverything, boolean keepInventory) {
        from.syncFieldAliases();
        if (keepEverything) {
            copyLivingStateForHost(from);
            m_21153_(from.m_21223_());
            f_36097_ = from.f_36097_;
            m_20301_(from.m_20146_());
        }
        if (keepEverything || keepInventory) {
            inventory.m_36006_(from.inventory);
            f_36078_ = experienceLevel = experienceLevelSynced = from.f_36078_;
            f_36079_ = from.f_36079_;
            f_36080_ = from.f_36080_;
        }
        f_19804_.m_135381_(f_36089_, from.f_19804_.m_135370_(f_36089_));
        CompoundTag old = from.getPersistentData();
        if (old.m_128441_("PlayerPersisted")) getPersistentData().m_128365_("PlayerPersisted", old.m_128423_("PlayerPersisted").m_6426_());
    }
}

// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.world.entity.item;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.f_41583_;
    private int age;
    private int pickupDelay;
    private int health = 5;
    private UUID thrower;
    private UUID target;
    public int lifespan = 6000;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
        this.m_146922_(f_19796_.m_188501_() * 360.0F);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(level, x, y, z, stack, level.f_46441_.m_188500_() * 0.2 - 0.1, 0.2, level.f_46441_.m_188500_() * 0.2 - 0.1);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(EntityType.f_20461_, level);
        this.m_6034_(x, y, z);
        this.m_20334_(dx, dy, dz);
        this.m_32045_(stack);
    }

    @Override protected void m_8097_() {}

    public ItemStack m_32055_() { return item; }
    public ItemStack getItem() { return m_32055_(); }
    public void m_32045_(ItemStack stack) { this.item = stack == null ? ItemStack.f_41583_ : stack; }
    public void setItem(ItemStack stack) { m_32045_(stack); }
    public void m_32052_(UUID thrower) { this.thrower = thrower; }
    public Entity m_19749_() {
        if (thrower == null || !(m_9236_() instanceof net.minecraft.server.level.ServerLevel level)) return null;
        return level.m_8791_(thrower);
    }
    public void m_32060_() { this.pickupDelay = 10; }
    public void m_32010_(int delay) { this.pickupDelay = delay; }
    public void m_149678_() { this.age = -32768; }
    public void m_32064_() { this.age = -6000; }

    @Override
    public Component m_7755_() {
        Component name = m_7770_();
        return name != null ? name : Component.m_237115_(item.m_41720_().m_5671_(item));
    }

    @Override
    public void m_8119_() {
        if (item.m_41619_()) {
            m_146870_();
            return;
        }
        if (item.m_41720_().onEntityItemUpdate(item, this)) return;
        super.m_8119_();
        if (pickupDelay > 0 && pickupDelay != 32767) --pickupDelay;
        if (!m_20068_()) m_20256_(m_20184_().m_82520_(0.0, -0.04, 0.0));
        m_6478_(MoverType.SELF, m_20184_());
        // Ground drag is fixed at 0.588 (0.6 × 0.98). Minecraft instead multiplies the friction of
        // the block below by 0.98. Minecraft's tick also merges nearby stacks and handles water
        // and lava, which this tick does not.
        double drag = m_20096_() ? 0.588 : 0.98;
        m_20256_(m_20184_().m_82542_(drag, 0.98, drag));
        if (age != -32768) ++age;
        // The item is discarded at lifespan directly, without the Forge expiry event that can
        // extend its life.
        if (!m_9236_().f_46443_ && age >= lifespan) m_146870_();
        if (item.m_41619_() && !m_213877_()) m_146870_();
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source)) return false;
        if (!item.m_41619_() && item.m_41720_().m_41475_() && source.isFire()) return false;
        if (m_9236_().f_46443_) return true;
        this.health = (int) (health - amount);
        if (health <= 0) m_146870_();
        return true;
    }

    @Override
    public void m_6123_(Player player) {
        if (m_9236_().f_46443_ || pickupDelay > 0) return;
        ItemStack stack = m_32055_();
        int count = stack.m_41613_();
        EntityItemPickupEvent event = new EntityItemPickupEvent(player, this);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        boolean allow = event.getResult() == Event.Result.ALLOW;
        if ((target == null || target.equals(player.m_20148_())) && (allow || count <= 0 || player.m_150109_().m_36054_(stack))) {
            // After a successful add, Forge also plays the pickup animation, awards the pickup
            // stat and fires its item-pickup notification event; this stub does none of these.
            if (stack.m_41619_()) {
                m_146870_();
                stack.m_41764_(count);
            }
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        tag.m_128376_("Health", (short) health);
        tag.m_128376_("Age", (short) age);
        tag.m_128376_("PickupDelay", (short) pickupDelay);
        tag.m_128405_("Lifespan", lifespan);
        if (thrower != null) tag.m_128362_("Thrower", thrower);
        if (target != null) tag.m_128362_("Owner", target);
        if (!item.m_41619_()) tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        health = tag.m_128451_("Health");
        age = tag.m_128451_("Age");
        if (tag.m_128441_("PickupDelay")) pickupDelay = tag.m_128451_("PickupDelay");
        if (tag.m_128441_("Lifespan")) lifespan = tag.m_128451_("Lifespan");
        if (tag.m_128403_("Owner")) target = tag.m_128342_("Owner");
        if (tag.m_128403_("Thrower")) thrower = tag.m_128342_("Thrower");
        m_32045_(ItemStack.m_41712_(tag.m_128469_("Item")));
        if (item.m_41619_()) m_146870_();
    }
}

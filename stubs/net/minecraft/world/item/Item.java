// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public class Item implements ItemLike {
    static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    protected static final UUID f_41374_ = UUID.fromString("CB3F55D3-645C-4F38-A497-9C13A33DB5CF");
    protected static final UUID f_41375_ = UUID.fromString("FA233E1C-4180-4865-B01B-BCCE9785ACA3");

    private final int maxStackSize;
    private final int maxDamage;
    private final Rarity rarity;
    private final FoodProperties foodProperties;
    private final boolean fireResistant;
    private String descriptionId;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.rarity = properties.rarity;
        this.foodProperties = properties.foodProperties;
        this.fireResistant = properties.fireResistant;
    }


    @Override public Item m_5456_() { return this; }

    public ItemStack m_7968_() { return new ItemStack(this); }

    public int m_41459_() { return maxStackSize; }
    public int m_41462_() { return maxDamage; }
    public boolean m_41465_() { return maxDamage > 0; }
    public boolean m_41472_() { return foodProperties != null; }
    public boolean m_41475_() { return fireResistant; }

    public String m_5524_() {
        if (descriptionId != null) return descriptionId;
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7854_(this).map(key -> key.m_135782_()).orElse(null);
        if (id == null) return descriptionPrefix() + ".unregistered";
        descriptionId = descriptionPrefix() + "." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
        return descriptionId;
    }
    String descriptionPrefix() { return "item"; }
    public String m_5671_(ItemStack stack) { return m_5524_(); }
    public Component m_7626_(ItemStack stack) { return Component.m_237115_(m_5671_(stack)); }

    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (m_41472_()) {
            if (foodProperties.m_38747_() || player.m_150110_().f_35934_ || player.m_36324_().m_38721_()) {
                player.m_6672_(hand);
                return InteractionResultHolder.m_19096_(stack);
            }
            return InteractionResultHolder.m_19100_(stack);
        }
        return InteractionResultHolder.m_19098_(stack);
    }

    public InteractionResult m_6225_(UseOnContext context) { return InteractionResult.PASS; }

    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity living) {
        if (!m_41472_()) return stack;
        if (living instanceof Player player) {
            // Only hunger and saturation are applied, while the game's eating also grants the
            // food's status effects and plays a sound.
            player.m_36324_().m_38707_(foodProperties.m_38744_(), foodProperties.m_38745_());
            if (!player.m_150110_().f_35937_) stack.m_41774_(1);
        } else {
            stack.m_41774_(1);
        }
        return stack;
    }

    public int m_8105_(ItemStack stack) {
        if (!m_41472_()) return 0;
        return foodProperties.m_38748_() ? 16 : 32;
    }

    public UseAnim m_6164_(ItemStack stack) { return m_41472_() ? UseAnim.EAT : UseAnim.NONE; }

    public void m_5551_(ItemStack stack, Level level, LivingEntity living, int timeLeft) { }

    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) { }

    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) { return false; }

    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) { }

    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) { return ImmutableMultimap.of(); }

    public boolean m_6832_(ItemStack stack, ItemStack material) { return false; }

    public boolean m_5812_(ItemStack stack) { return stack.m_41793_(); }

    public void initializeClient(Consumer<IClientItemExtensions> consumer) { }

    public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity) { return false; }

    public boolean onDroppedByPlayer(ItemStack item, Player player) { return true; }

    public boolean isDamageable(ItemStack stack) { return m_41465_(); }

    public boolean isRepairable(ItemStack stack) { return isDamageable(stack); }

    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) { return null; }

    public void onArmorTick(ItemStack stack, Level level, Player player) { }

    @Override public String toString() {
        return BuiltInRegistries.f_257033_.m_7854_(this).map(key -> key.m_135782_().m_135815_()).orElse(getClass().getSimpleName());
    }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        Rarity rarity = Rarity.COMMON;
        FoodProperties foodProperties;
        boolean fireResistant;

        public Properties m_41489_(FoodProperties food) { this.foodProperties = food; return this; }

        public Properties m_41487_(int size) {
            if (maxDamage > 0) throw new RuntimeException("Unable to have damage AND stack.");
            this.maxStackSize = size;
            return this;
        }

        public Properties m_41499_(int damage) { return maxDamage == 0 ? m_41503_(damage) : this; }

        public Properties m_41503_(int damage) {
            this.maxDamage = damage;
            this.maxStackSize = 1;
            return this;
        }

        public Properties m_41497_(Rarity rarity) { this.rarity = rarity; return this; }

        public Properties m_41486_() { this.fireResistant = true; return this; }
    }
}

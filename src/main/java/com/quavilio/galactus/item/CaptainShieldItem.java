package com.quavilio.galactus.item;

import com.quavilio.galactus.client.CaptainShieldItemRenderer;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.registries.ForgeRegistries;

public class CaptainShieldItem extends ShieldItem {
    public static final int MAX_DURABILITY = 2000;
    public static final int MELEE_HIT_WEAR = 1;
    public static final int THROW_WEAR = 1;
    public static final int BLOCK_RICOCHET_WEAR = 1;
    public static final int ENTITY_RICOCHET_WEAR = 1;

    /**
     * Built once per item instance and returned for every main-hand query; it adds 15.0 to one
     * attribute and -2.6 to another under the inherited UUIDs f_41374_ and f_41375_.
     */
    private final Multimap<Attribute, AttributeModifier> combatModifiers = ImmutableMultimap.<Attribute, AttributeModifier>builder()
            .put(Attributes.f_22281_, new AttributeModifier(f_41374_, "Captain shield damage", 15.0D, AttributeModifier.Operation.ADDITION))
            .put(Attributes.f_22283_, new AttributeModifier(f_41375_, "Captain shield speed", -2.6D, AttributeModifier.Operation.ADDITION))
            .build();

    public CaptainShieldItem(Properties properties) {
        super(properties);
    }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        // Only MAINHAND gets these modifiers; every other slot keeps whatever ShieldItem returns.
        return slot == EquipmentSlot.MAINHAND ? combatModifiers : super.m_7167_(slot);
    }

    /**
     * Splits m_41773_() divided by m_41776_() into quarter steps, clamped to 0 through 0.9999, so
     * the result stays between 0 and 3. For example, max 2000 and damage 1200 give 0.6, which is
     * stage 2. A max of 0 or less returns 0 before the division happens.
     */
    public static int getDamageStage(ItemStack stack) {
        int max = stack.m_41776_();
        if (max <= 0) return 0;
        float ratio = Math.max(0.0F, Math.min(0.9999F, stack.m_41773_() / (float) max));
        if (ratio < 0.25F) return 0;
        if (ratio < 0.50F) return 1;
        if (ratio < 0.75F) return 2;
        return 3;
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        stack.m_41622_(MELEE_HIT_WEAR, attacker, entity -> entity.m_21166_(EquipmentSlot.MAINHAND));
        // Returns true for every hit, after wearing the stack against the attacker.
        return true;
    }

    @Override
    public boolean m_6832_(ItemStack shield, ItemStack material) {
        Item vibranium = ForgeRegistries.ITEMS.getValue(new ResourceLocation("palladium", "vibranium_ingot"));
        // Only a material matching the item found under that id repairs the shield; a null lookup
        // rejects every material.
        return vibranium != null && (material.m_150930_(vibranium));
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        CaptainShieldItemRenderer.initialize(consumer);
    }
}

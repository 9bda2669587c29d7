// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * The real TieredItem only holds a tier; the main-hand damage and speed modifiers and the per-hit
 * wear built here belong to the real sword and digger classes.
 */
public class TieredItem extends Item {
    private final Multimap<Attribute, AttributeModifier> defaultModifiers;
    private final int hitWear;

    TieredItem(Tier tier, Item.Properties properties, float attackDamage, float attackSpeed, String name, int hitWear) {
        super(properties.m_41499_(tier.m_6609_()));
        this.hitWear = hitWear;
        this.defaultModifiers = ImmutableMultimap.<Attribute, AttributeModifier>builder()
                .put(Attributes.f_22281_, new AttributeModifier(f_41374_, name, attackDamage + tier.m_6631_(), AttributeModifier.Operation.ADDITION))
                .put(Attributes.f_22283_, new AttributeModifier(f_41375_, name, attackSpeed, AttributeModifier.Operation.ADDITION))
                .build();
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        stack.m_41622_(hitWear, attacker, entity -> entity.m_21166_(EquipmentSlot.MAINHAND));
        return true;
    }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? defaultModifiers : super.m_7167_(slot);
    }
}

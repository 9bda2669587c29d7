// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;

public class DefaultAttributes {
    private static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    static {
        AttributeSupplier monster = Monster.m_33035_().m_22265_();
        for (EntityType<? extends LivingEntity> type : java.util.List.of(EntityType.f_20524_, EntityType.f_20481_, EntityType.f_20458_, EntityType.f_20479_,
                EntityType.f_20554_, EntityType.f_20509_, EntityType.f_20566_, EntityType.f_20531_, EntityType.f_20512_, EntityType.f_20497_, EntityType.f_20468_,
                EntityType.f_20551_, EntityType.f_20491_, EntityType.f_20493_, EntityType.f_20568_, EntityType.f_20518_, EntityType.f_217015_)) {
            SUPPLIERS.put(type, monster);
        }
        SUPPLIERS.put(EntityType.f_20501_, Zombie.m_34328_().m_22265_());
        SUPPLIERS.put(EntityType.f_20492_, Mob.m_21552_().m_22268_(Attributes.f_22279_, 0.5).m_22268_(Attributes.f_22277_, 48.0).m_22265_());
        SUPPLIERS.put(EntityType.f_20529_, LivingEntity.m_21183_().m_22265_());
        SUPPLIERS.put(EntityType.f_20532_, Player.m_36340_().m_22265_());
    }

    public static AttributeSupplier m_22297_(EntityType<? extends LivingEntity> type) {
        AttributeSupplier supplier = SUPPLIERS.get(type);
        // Falls back to living-entity defaults; Forge's lookup gives null for an unregistered
        // type.
        return supplier != null ? supplier : LivingEntity.m_21183_().m_22265_();
    }
    /**
     * Minecraft has no such method; Forge registers attributes through an event.
     */
    public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) { SUPPLIERS.put(type, supplier); }
}

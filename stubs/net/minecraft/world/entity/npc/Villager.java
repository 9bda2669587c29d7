// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.world.entity.npc;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Villager extends AbstractVillager {
    private VillagerData villagerData = new VillagerData(VillagerProfession.f_35585_, 1);

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    public VillagerData m_7141_() { return villagerData; }
    public void m_34375_(VillagerData data) { this.villagerData = data; }
    public void m_35483_(ServerLevel level) {}

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        CompoundTag data = new CompoundTag();
        // Only profession and level are written; Minecraft's villager data also holds the villager
        // type, and the entity saves offers, gossip and more.
        data.m_128359_("profession", String.valueOf(BuiltInRegistries.VILLAGER_PROFESSION.m_7981_(villagerData.m_35571_())));
        data.m_128405_("level", villagerData.m_35576_());
        tag.m_128365_("VillagerData", data);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128425_("VillagerData", 10)) {
            CompoundTag data = tag.m_128469_("VillagerData");
            ResourceLocation id = ResourceLocation.m_135820_(data.m_128461_("profession"));
            VillagerProfession profession = id == null ? null : BuiltInRegistries.VILLAGER_PROFESSION.m_7745_(id);
            villagerData = new VillagerData(profession == null ? VillagerProfession.f_35585_ : profession, data.m_128451_("level"));
        }
    }
}

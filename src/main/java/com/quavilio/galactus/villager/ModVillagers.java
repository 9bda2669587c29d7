/*
 * Registers, under the "galaxy" namespace, a point-of-interest type and a villager profession,
 * both named "collector", with the profession tied to that type. Both are deferred, so their
 * suppliers, and the get calls inside them, run only when the registers fire, not at class load.
 */
package com.quavilio.galactus.villager;

import com.quavilio.galactus.item.ModBlocks;
import com.google.common.collect.ImmutableSet;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class ModVillagers
{
    public static final DeferredRegister<PoiType> POI_TYPES = DeferredRegister.create(Registries.f_256805_, "galaxy");
    public static final DeferredRegister<VillagerProfession> PROFESSIONS = DeferredRegister.create(Registries.f_256749_, "galaxy");

    /**
     * Every block state of the infinity stone storage block goes into the type, so any variant of
     * that block counts as a site.
     */
    public static final RegistryObject<PoiType> COLLECTOR_POI = POI_TYPES.register("collector",
            () -> new PoiType(ImmutableSet.copyOf(ModBlocks.INFINITY_STONE_STORAGE.get().m_49965_().m_61056_()), 1, 1));

    public static final RegistryObject<VillagerProfession> COLLECTOR = PROFESSIONS.register("collector",
            () -> new VillagerProfession("collector",
                    holder -> holder.m_203334_() == COLLECTOR_POI.get(),
                    holder -> holder.m_203334_() == COLLECTOR_POI.get(),
                    ImmutableSet.of(),
                    ImmutableSet.of(),
                    SoundEvents.f_12574_));

    private ModVillagers()
    {
    }
}

// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.world.entity.npc;

import com.google.common.collect.ImmutableSet;
import java.util.function.Predicate;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public record VillagerProfession(String name, Predicate<Holder<PoiType>> heldJobSite, Predicate<Holder<PoiType>> acquirableJobSite,
                                 ImmutableSet<Item> requestedItems, ImmutableSet<Block> secondaryPoi, SoundEvent workSound) {
    public static final Predicate<Holder<PoiType>> f_219628_ = holder -> false;
    /**
     * Here none gets an always-false acquirable-job predicate, while Minecraft's accepts job-site
     * POIs so unemployed villagers can take jobs.
     */
    public static final VillagerProfession f_35585_ = register("none", f_219628_);

    private static VillagerProfession register(String name, Predicate<Holder<PoiType>> jobSite) {
        VillagerProfession profession = new VillagerProfession(name, jobSite, jobSite, ImmutableSet.of(), ImmutableSet.of(), null);
        BuiltInRegistries.VILLAGER_PROFESSION.register(new ResourceLocation("minecraft", name), profession);
        return profession;
    }

    @Override public String toString() { return name; }
}

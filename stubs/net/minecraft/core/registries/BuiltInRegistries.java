// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;

public final class BuiltInRegistries {
    public static final Registry<Registry<?>> REGISTRY = new MappedRegistry<>(ResourceKey.m_135788_(new ResourceLocation("minecraft", "root")));
    public static final Registry<Item> f_257033_ = create(Registries.ITEM, "air");
    public static final Registry<Item> ITEM = f_257033_;
    public static final Registry<Block> f_256975_ = create(Registries.BLOCK, "air");
    public static final Registry<Block> BLOCK = f_256975_;
    public static final Registry<EntityType<?>> ENTITY_TYPE = create(Registries.ENTITY_TYPE, "pig");
    public static final Registry<MobEffect> f_256974_ = create(Registries.MOB_EFFECT, null);
    public static final Registry<MobEffect> MOB_EFFECT = f_256974_;
    public static final Registry<SoundEvent> SOUND_EVENT = create(Registries.SOUND_EVENT, null);
    public static final Registry<Enchantment> ENCHANTMENT = create(Registries.ENCHANTMENT, null);
    public static final Registry<MenuType<?>> f_256818_ = create(Registries.MENU, null);
    public static final Registry<MenuType<?>> MENU = f_256818_;
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = create(Registries.BLOCK_ENTITY_TYPE, null);
    public static final Registry<Fluid> FLUID = create(Registries.FLUID, "empty");
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = create(Registries.PARTICLE_TYPE, null);
    public static final Registry<Attribute> ATTRIBUTE = create(Registries.ATTRIBUTE, null);
    public static final Registry<VillagerProfession> VILLAGER_PROFESSION = create(Registries.f_256749_, "none");
    public static final Registry<PoiType> POINT_OF_INTEREST_TYPE = create(Registries.f_256805_, null);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = create(Registries.f_279569_, null);

    private BuiltInRegistries() {}

    /**
     * Registries start empty here, with no bootstrap step; in the game each is created with a
     * supplier that fills it with the vanilla entries, so an entry exists here only if some code
     * registers it.
     */
    private static <T> Registry<T> create(ResourceKey<? extends Registry<T>> key, String defaultId) {
        MappedRegistry<T> r = new MappedRegistry<>(key, defaultId == null ? null : new ResourceLocation("minecraft", defaultId));
        REGISTRY.register(key.m_135782_(), r);
        return r;
    }
}

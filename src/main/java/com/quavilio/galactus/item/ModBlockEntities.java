/*
 * Registers block entity types under the "galaxy" namespace through a deferred register, which the
 * mod must attach to its event bus so the entries exist when they are resolved. Its one entry is
 * the doom radar type, built for the single DOOM_RADAR block with a null argument to the builder's
 * final call.
 */
package com.quavilio.galactus.item;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "galaxy");

    /**
     * The block supplier is called only when the type is built during registration, so
     * ModBlocks.DOOM_RADAR must be registered by then.
     */
    public static final RegistryObject<BlockEntityType<DoomRadarBlockEntity>> DOOM_RADAR = BLOCK_ENTITIES.register("doom_radar", () -> BlockEntityType.Builder.m_155273_(DoomRadarBlockEntity::new, ModBlocks.DOOM_RADAR.get()).m_58966_(null));

    /**
     * The private constructor blocks instantiation; only the static fields are used.
     */
    private ModBlockEntities() {}
}

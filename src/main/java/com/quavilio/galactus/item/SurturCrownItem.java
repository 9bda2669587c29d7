/*
 * A crown item that, dropped into a fire block set on a specific base block, summons the Surtur
 * boss once per world. The dropped item entity checks itself every fifth tick on a ServerLevel. A
 * SavedData flag records the summon, so a second crown is tagged and refused with a broadcast
 * message. On success the boss is placed below ground near the fire, the crown entity is removed,
 * and particles and a server-wide message follow.
 */
package com.quavilio.galactus.item;

import com.quavilio.galactus.client.SurturCrownItemRenderer;
import com.quavilio.galactus.entity.ModEntities;
import com.quavilio.galactus.entity.SurturBossEntity;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public class SurturCrownItem extends Item {
    /**
     * Tag put on an item entity after a refused summon, so that entity is never checked again.
     */
    private static final String CHECK_TAG = "galaxy_surtur_ritual_checked";

    public SurturCrownItem(Properties properties) {
        super(properties);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        SurturCrownItemRenderer.initialize(consumer);
    }

    @Override
    public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity) {
        if (entity.m_9236_().m_5776_() || !(entity.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        // Checks only when f_19797_ is a multiple of 5, which cuts the block and data lookups to
        // one tick in five.
        if (entity.f_19797_ % 5 != 0 || entity.m_19880_().contains(CHECK_TAG)) {
            return false;
        }

        // The fire may be at the entity's own position or one block above it. The base block is
        // then checked under whichever one matched.
        BlockPos firePos = entity.m_20183_();
        if (!level.m_8055_(firePos).m_60713_(Blocks.f_50083_)) {
            firePos = firePos.m_7494_();
            if (!level.m_8055_(firePos).m_60713_(Blocks.f_50083_)) {
                return false;
            }
        }

        if (!level.m_8055_(firePos.m_7495_()).m_60713_(Blocks.f_50134_)) {
            return false;
        }

        // Read from the data storage of the level returned by m_129783_ rather than the current
        // level, so every level sees the same summon flag.
        SummonData data = level.m_7654_().m_129783_().m_8895_()
                .m_164861_(SummonData::load, SummonData::new, "galaxy_surtur_fire_ritual");
        if (data.summoned) {
            entity.m_20049_(CHECK_TAG);
            level.m_7654_().m_6846_().m_240416_(
                    Component.m_237113_("§cСуртур уже был призван в этом мире."), false);
            return false;
        }

        SurturBossEntity boss = ModEntities.SURTUR_BOSS.get().m_20615_(level);
        if (boss == null) {
            return false;
        }
        BlockPos spawnPos = findSpawn(level, firePos);
        // The boss starts 6 blocks below the chosen spawn Y, centred on the block and turned to
        // the crown entity's yaw, and the spawn Y is passed to startCrownEmergence.
        boss.m_7678_(spawnPos.m_123341_() + 0.5D, spawnPos.m_123342_() - 6.0D, spawnPos.m_123343_() + 0.5D, entity.m_146908_(), 0.0F);
        boss.startCrownEmergence(spawnPos.m_123342_());
        // If adding the boss fails, the flag stays unset and the crown is kept, so the ritual is
        // tried again on a later check.
        if (!level.m_7967_(boss)) {
            return false;
        }

        data.summoned = true;
        // The flag is set and data.m_77762_ is called before the crown entity is removed with
        // m_146870_, so the summon is recorded even though the item is gone.
        data.m_77762_();
        entity.m_146870_();
        level.m_8767_(ParticleTypes.f_123744_,
                boss.m_20185_(), boss.m_20186_() + 3.0D, boss.m_20189_(),
                300, 3.5D, 4.0D, 3.5D, 0.12D);
        level.m_8767_(ParticleTypes.f_123756_,
                boss.m_20185_(), boss.m_20186_() + 2.0D, boss.m_20189_(),
                100, 3.0D, 3.0D, 3.0D, 0.08D);
        level.m_7654_().m_6846_().m_240416_(
                Component.m_237113_("§4Корона сгорела в Вечном огне. Суртур пробудился!"), false);
        return true;
    }

    private static BlockPos findSpawn(ServerLevel level, BlockPos ritualPos) {
        // Tries positions 7 to 14 blocks in +X from the fire, each starting one block up. The
        // cursor steps down at most 12 times while the block beneath fails m_280296_. A position
        // is accepted only if it and the block above it pass m_60795_. If none of the eight
        // passes, the block above the fire is used.
        for (int distance = 7; distance <= 14; distance++) {
            BlockPos.MutableBlockPos cursor = ritualPos.m_7918_(distance, 1, 0).m_122032_();
            for (int i = 0; i < 12 && !level.m_8055_(cursor.m_7495_()).m_280296_(); i++) {
                cursor.m_122184_(0, -1, 0);
            }
            if (level.m_8055_(cursor).m_60795_() && level.m_8055_(cursor.m_7494_()).m_60795_()) {
                return cursor.m_7949_();
            }
        }
        return ritualPos.m_7494_();
    }

    private static final class SummonData extends SavedData {
        /**
         * Stored under the key "Summoned"; load and m_7176_ must use the same key.
         */
        private boolean summoned;

        private static SummonData load(CompoundTag tag) {
            SummonData data = new SummonData();
            data.summoned = tag.m_128471_("Summoned");
            return data;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            tag.m_128379_("Summoned", summoned);
            return tag;
        }
    }
}

/*
 * Static helpers for the power tests, all acting on host.player, its current level and its
 * inventory. dummy and lost work as a pair: a dummy starts at 1000 health, so lost reads the total
 * damage taken since the summon. resetWorld undoes what a test leaves behind: it discards every
 * non-player entity except those with a tag containing "altar", drops the player's "galaxy_" tags,
 * restores health and puts the player back through typed commands.
 */
package com.quavilio.galactus;

import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;

/** Small helpers shared by the power tests: summons, tags, a second player, captured packet sends. */
abstract class PowerTestSupport extends GalaxyHost {
    static Set<String> tags() { return host.player.m_19880_(); }

    /** A zombie with health to spare, so every hit can be read off in full. */
    static LivingEntity dummy(double x, double z) {
        LivingEntity e = summon("minecraft:zombie", x, 65, z);
        // The attribute base is raised before health is set, so the 1000 set next is within the
        // maximum.
        e.m_21051_(Attributes.f_22276_).m_22100_(1000);
        e.m_21153_(1000);
        return e;
    }

    /**
     * Meaningful only for an entity from dummy; e.g. 1000 minus a remaining 993.5 gives 6.5 lost.
     */
    static float lost(LivingEntity e) { return 1000 - e.m_21223_(); }

    static long count(String type) {
        // Matches the full registry id text, such as "minecraft:zombie", and counts only entities
        // in the player's level that pass e.m_6084_().
        return entities().stream().filter(e -> BuiltInRegistries.ENTITY_TYPE.m_7981_(e.m_6095_()).toString().equals(type) && e.m_6084_()).count();
    }

    static List<Entity> entities() {
        List<Entity> all = new java.util.ArrayList<>();
        // Copied into a list, so resetWorld can discard entities while looping over the copy.
        host.player.m_284548_().m_8583_().forEach(all::add);
        return all;
    }

    static int items(String id) {
        // Sums stack sizes over the f_35974_ list for stacks whose item id equals id; gives 0 when
        // none match.
        return host.player.m_150109_().f_35974_.stream().filter(s -> BuiltInRegistries.f_257033_.m_7981_(s.m_41720_()).toString().equals(id)).mapToInt(s -> s.m_41613_()).sum();
    }

    static int amplifier(LivingEntity entity, String effect) {
        MobEffect type = BuiltInRegistries.f_256974_.m_7745_(new ResourceLocation(effect));
        MobEffectInstance instance = entity.m_21124_(type);
        // -1 marks an absent effect, kept apart from amplifier 0, the lowest level.
        return instance == null ? -1 : instance.m_19564_();
    }

    static String block(int x, int y, int z) {
        return BuiltInRegistries.f_256975_.m_7981_(host.player.m_284548_().m_8055_(new BlockPos(x, y, z)).m_60734_()).toString();
    }

    /** Removes every entity but players, and the player's galaxy tags, then puts the player back at the start. */
    static void resetWorld() {
        for (Entity e : entities()) {
            // Players and any entity with a tag containing "altar" survive the reset.
            if (!(e instanceof ServerPlayer) && !e.m_19880_().stream().anyMatch(t -> t.contains("altar"))) e.m_142687_(Entity.RemovalReason.DISCARDED);
        }
        host.player.m_19880_().removeIf(t -> t.startsWith("galaxy_"));
        host.player.m_21153_(host.player.m_21233_());
        run("goto 0.5 65 0.5", "look 0 0", "sneak off", "hold minecraft:air");
    }
}

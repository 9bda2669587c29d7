/*
 * Tracks, per player UUID, a client-side suit flag and any running equip or unequip animation, and
 * spawns particles while an animation runs. `trigger` starts a timed `State` and records the
 * target flag. `sync` sets the flag with no animation and drops any running `State`. `get` removes
 * finished states lazily, so the tick handler and `AntManTransformationLayer` both stop seeing an
 * animation once its progress reaches 1. Both maps are concurrent, so entries can be removed while
 * the tick loop iterates.
 */
package com.quavilio.galactus.client;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "galaxy", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AntManTransformationClientState {
    public record State(boolean equipping, long startedAt, long durationMs) {
        /**
         * Fraction of the duration elapsed, clamped to 0..1. For example, 900 ms into an 1800 ms
         * equip gives 0.5. A zero or negative duration counts as finished.
         */
        public float progress() {
            if (durationMs <= 0) return 1F;
            return Math.max(0F, Math.min(1F, (float) (Util.m_137550_() - startedAt) / durationMs));
        }
    }
    private static final Map<UUID, State> STATES = new ConcurrentHashMap<>();
    /**
     * Last known suit flag per player. A missing key means unknown, which `hasKnownSuitState`
     * tells apart from false.
     */
    private static final Map<UUID, Boolean> ACTIVE = new ConcurrentHashMap<>();
    private static final long EQUIP_MS = 1800L;
    private static final long  UNEQUIP_MS = 1250L;
    private static final DustParticleOptions RED = new DustParticleOptions(new Vector3f(0.95F, 0.04F, 0.05F), 0.75F);
    private static final DustParticleOptions BLUE = new DustParticleOptions(new Vector3f(0.05F, 0.35F, 1.00F),0.55F);

    private AntManTransformationClientState() {
    }

    public static void trigger(UUID player, boolean equipping) {
        if (player == null) return;
        ACTIVE.put(player, equipping);
        // A new trigger replaces any running animation and restarts its timing from now.
        STATES.put(player, new State(equipping, Util.m_137550_(),equipping ? EQUIP_MS : UNEQUIP_MS));
    }

    public static void sync(UUID player, boolean active) {
        if(player == null) return;
        ACTIVE.put(player, active);
        STATES.remove(player);
    }

    public static State get(UUID player) {
        var state = STATES.get(player);
        if(state == null) return null;
        if(state.progress() >= 1F) {
            // The two-argument remove deletes only if the map still holds this exact `State`, so a
            // newer trigger that replaced it is kept.
            STATES.remove(player, state);
            return null;
        }
        return state;
    }

    public static boolean isPlaying(UUID player) {
        return get(player) != null;
    }
    public static boolean hasKnownSuitState(UUID player) {
        return ACTIVE.containsKey(player);
    }
    public static boolean isSuitActive(UUID player) {
        return ACTIVE.getOrDefault(player, false);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        var mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        // The ConcurrentHashMap iterator tolerates `get` removing finished entries in the middle
        // of the loop.
        for (var entry : STATES.entrySet()) {
            var state = get(entry.getKey());
            if (state == null) continue;
            var player = mc.f_91073_.m_46003_(entry.getKey());
            if (player == null) continue;
            float p = state.progress();
            // `spread` rises from 0 to 1 while equipping and falls from 1 to 0 while unequipping,
            // widening or narrowing the particle cloud.
            float spread = state.equipping() ? p : 1F - p;
            double beltY = player.m_20186_() + player.m_20206_() * 0.48D;
            for (int i = 0; i < 4; i++) {
                // Bit 0 of i picks above or below the waist line and bit 1 picks the colour.
                // Across the four particles this gives red up, red down, blue up and blue down.
                boolean upper = (i & 1) == 0;
                double x = player.m_20185_() + (mc.f_91073_.f_46441_.m_188500_() - 0.5D) * (0.30D + 0.42D * spread);
                double z = player.m_20189_() + (mc.f_91073_.f_46441_.m_188500_() - 0.5D) * (0.30D + 0.42D * spread);
                double distance = (0.06D + mc.f_91073_.f_46441_.m_188500_() * 0.82D) * spread;
                double y = beltY + (upper ? distance : -distance * 0.82D);
                // Particles below the waist sit at 0.82 of the distance. Vertical drift reverses
                // direction between equipping and unequipping.
                double vy = state.equipping() ? (upper ? 0.022D : -0.018D) : (upper ? -0.020D : 0.016D);
                mc.f_91073_.m_7106_((i & 2) == 0 ? RED : BLUE, x, y, z, 0D, vy, 0D);
            }
        }
    }
}

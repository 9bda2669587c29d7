/*
 * Tracks a fixed-length transformation animation for each player UUID; trigger starts it and the
 * renderers read it through get and isPlaying. Entries expire only when read: get removes one once
 * its progress reaches 1, so any reader clears stale entries. At the end of each client tick, a
 * ring of blue and cyan dust particles is spawned around each player whose animation is running
 * and who is found in the loaded level. The ring rises over the player's height as progress goes
 * from 0 to 1.
 */
package com.quavilio.galactus.client;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(
        modid = "galaxy",
        value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.FORGE
)
public final class MystiqueTransformationClientState {

    /**
     * Start time and length, both in the millisecond clock that progress reads.
     */
    public record State(long startedAt, long durationMs) {

        /**
         * The share of time elapsed, clamped to 0..1: 625 ms into the 1250 ms animation gives 0.5.
         */
        public float progress() {
            return Math.max(0.0F, Math.min(1.0F,
                    (float) (Util.m_137550_() - startedAt) / durationMs));
        }
    }

    private static final Map<UUID, State> STATES = new ConcurrentHashMap<>();

    private static final long DURATION_MS = 1250L;

    private static final DustParticleOptions BLUE =
            new DustParticleOptions(new Vector3f(0.04F, 0.28F, 1.0F), 1.0F);

    private static final DustParticleOptions CYAN =
            new DustParticleOptions(new Vector3f(0.05F, 0.95F, 1.0F), 0.8F);

    private MystiqueTransformationClientState() {
    }

    public static void trigger(UUID id) {
        if (id != null) {
            // Triggering again while an animation is running restarts it from zero.
            STATES.put(id, new State(Util.m_137550_(), DURATION_MS));
        }
    }

    public static State get(UUID id) {
        State s = STATES.get(id);

        if (s != null && s.progress() >= 1.0F) {
            // The two-argument remove deletes the entry only while it is still this State, so an
            // animation restarted in the meantime is kept.
            STATES.remove(id, s);
            return null;
        }

        return s;
    }

    public static boolean isPlaying(UUID id) {
        return get(id) != null;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();

        if (mc.f_91073_ == null) {
            return;
        }

        // A ConcurrentHashMap iterator tolerates the removals that get makes during this loop.
        for (Map.Entry<UUID, State> entry : STATES.entrySet()) {
            State state = get(entry.getKey());

            if (state == null) {
                continue;
            }

            Player player = mc.f_91073_.m_46003_(entry.getKey());

            if (player == null) {
                continue;
            }

            float p = state.progress();
            // wave rises from 0 to 1 at the halfway point and falls back: at p = 0.5 the ring
            // radius is 0.5 and the upward speed is 0.03, against 0.26 and 0.012 at the ends.
            float wave = (float) Math.sin(p * Math.PI);

            // The ring's height rises linearly with progress, from 0.10 above the player's base to
            // the full value from m_20206_ above it.
            double sweepY = player.m_20186_() + 0.10D + player.m_20206_() * p;

            for (int i = 0; i < 14; i++) {
                // 14 evenly spaced angles, shifted each tick by 0.18 times the player's f_19797_
                // value, so the ring turns over time.
                double angle = i / 14.0D * Math.PI * 2.0D + player.f_19797_ * 0.18D;
                double radius = 0.26D + 0.24D * wave;

                double x = player.m_20185_() + Math.cos(angle) * radius;
                double z = player.m_20189_() + Math.sin(angle) * radius;
                // A random offset scaled by 0.32 scatters each particle vertically around the
                // sweep height.
                double y = sweepY + (mc.f_91073_.f_46441_.m_188500_() - 0.5D) * 0.32D;

                // Even indices use BLUE and odd ones CYAN, so the two colours alternate around the
                // ring.
                mc.f_91073_.m_7106_(
                        (i & 1) == 0 ? BLUE : CYAN,
                        x,
                        y,
                        z,
                        0.0D,
                        0.012D + 0.018D * wave,
                        0.0D
                );
            }
        }
    }
}

/*
 * Works out each client player's Vision mode every client tick from tags and block-disguise state,
 * and remembers the last mode per player. A change of mode starts an 1150 ms transformation State.
 * While a state runs, the same tick spawns 12 gold and cyan dust particles around the player; they
 * rise with progress and spread widest midway. get() also drops finished states, so both the tick
 * loop and VisionTransformationLayer see null once an animation ends.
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

@Mod.EventBusSubscriber(modid = "galaxy", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VisionTransformationClientState
{
    public record State(String fromMode, String toMode, long startedAt, long durationMs)
    {
        public float progress()
        {
            // A zero or negative duration counts as already finished.
            if (durationMs <= 0L)
            {
                return 1.0F;
            }

            // For example, 575 ms into 1150 gives 0.5; the result is clamped to 0..1, so a clock
            // reading before startedAt gives 0.
            return Math.max(0.0F, Math.min(1.0F, (float) (Util.m_137550_() - startedAt) / durationMs));
        }
    }

    /**
     * Only animations in progress; a concurrent map lets the tick loop iterate while get() removes
     * entries.
     */
    private static final Map<UUID, State> STATES = new ConcurrentHashMap<>();
    /**
     * Last mode seen per player, which is compared against on each sync.
     */
    private static final Map<UUID, String> MODES = new ConcurrentHashMap<>();

    private static final long TRANSFORM_MS = 1150L;

    private static final DustParticleOptions GOLD =
            new DustParticleOptions(new Vector3f(1.0F, 0.86F, 0.18F), 1.15F);

    private static final DustParticleOptions CYAN =
            new DustParticleOptions(new Vector3f(0.18F, 0.96F, 0.92F), 0.9F);

    private VisionTransformationClientState()
    {
    }

    public static void sync(UUID playerId, String mode)
    {
        if (playerId == null)
        {
            return;
        }

        // A null mode is stored as "none", and an unseen player's previous mode is "none". A
        // powered player seen for the first time therefore plays the animation, but an unpowered
        // one does not.
        String clean = mode == null ? "none" : mode;
        String previous = MODES.get(playerId);

        if (previous == null)
        {
            previous = "none";
        }

        MODES.put(playerId, clean);

        // A mode change starts a new transformation animation.
        if (!previous.equals(clean))
        {
            // Replaces any running animation, starting again from the mode just left.
            STATES.put(playerId, new State(previous, clean, Util.m_137550_(), TRANSFORM_MS));
        }
    }

    public static State get(UUID playerId)
    {
        State state = STATES.get(playerId);

        if (state == null)
        {
            return null;
        }

        if (state.progress() >= 1.0F)
        {
            // The two-argument remove deletes the entry only if it still holds this state, so a
            // newer state put by sync is kept.
            STATES.remove(playerId, state);
            return null;
        }

        return state;
    }

    public static String getMode(UUID playerId)
    {
        return playerId == null ? "none" : MODES.getOrDefault(playerId, "none");
    }

    private static String detectMode(Player player)
    {
        if (player == null)
        {
            return "none";
        }

        // Any of the three tags counts as powered. Among them, a block disguise beats the disguise
        // tag, which beats the human tag; otherwise the mode is "vision".
        boolean visionPowered = player.m_19880_().contains("galaxy_vision_powered")
                || player.m_19880_().contains("galaxy_vision_human")
                || player.m_19880_().contains("galaxy_vision_disguise");

        if (!visionPowered)
        {
            return "none";
        }

        if (VisionBlockDisguiseClientState.get(player.m_20148_()) != null)
        {
            return "block";
        }

        if (player.m_19880_().contains("galaxy_vision_disguise"))
        {
            return "disguise";
        }

        if (player.m_19880_().contains("galaxy_vision_human"))
        {
            return "human";
        }

        return "vision";
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event)
    {
        if (event.phase != TickEvent.Phase.END)
        {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();

        if (mc.f_91073_ == null)
        {
            return;
        }

        for (Player player : mc.f_91073_.m_6907_())
        {
            String mode = detectMode(player);
            sync(player.m_20148_(), mode);
        }

        for (Map.Entry<UUID, State> entry : STATES.entrySet())
        {
            // Goes through get() so finished entries are removed here as well.
            State state = get(entry.getKey());

            if (state == null)
            {
                continue;
            }

            // States for players not found in the current level by UUID spawn no particles.
            Player player = mc.f_91073_.m_46003_(entry.getKey());

            if (player == null)
            {
                continue;
            }

            float p = state.progress();
            // A triangle wave that peaks at p = 0.5 (ring 1) and falls to 0 at the start and end;
            // at p = 0.25, ring is 0.5.
            float ring = 1.0F - Math.abs(0.5F - p) * 2.0F;

            // The base height climbs from 20% to 75% of m_20206_() as progress runs from 0 to 1.
            double baseY = player.m_20186_() + player.m_20206_() * (0.20D + 0.55D * p);

            for (int i = 0; i < 12; i++)
            {
                // Spread grows from 0.26 at the ends to 0.84 midway.
                double spread = 0.26D + 0.58D * ring;

                double x = player.m_20185_() + (mc.f_91073_.f_46441_.m_188500_() - 0.5D) * spread;
                double z = player.m_20189_() + (mc.f_91073_.f_46441_.m_188500_() - 0.5D) * spread;
                double y = baseY + (mc.f_91073_.f_46441_.m_188500_() - 0.5D) * 0.95D;

                // Even indices are gold and odd indices cyan, six of each per tick.
                boolean gold = (i & 1) == 0;

                // Upward speed runs from 0.01 to 0.04 at the midpoint.
                double vy = 0.010D + ring * 0.030D;

                mc.f_91073_.m_7106_(
                        gold ? GOLD : CYAN,
                        x,
                        y,
                        z,
                        0.0D,
                        vy,
                        0.0D
                );
            }
        }
    }
}

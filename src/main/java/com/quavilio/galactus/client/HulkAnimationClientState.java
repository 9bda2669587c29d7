/*
 * Keeps one client-side Hulk animation per player UUID. trigger turns a name into a Type and a
 * fixed duration and stores it with the start time from Util.m_137550_(). get returns the state
 * only while it is running and removes it once its progress reaches 1. The map is a
 * ConcurrentHashMap, so triggers and reads may come from different threads.
 */
package com.quavilio.galactus.client;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.Util;

public final class HulkAnimationClientState {
    public enum Type { NONE, SMASH, ROAR, CLAP, TRANSFORM_IN, TRANSFORM_OUT, GRAB, GRAB_PUNCH, GRAB_SLAM, PUNCH }

    public record State(Type type, long startedAt, long durationMs) {
        /**
         * Elapsed time over duration, clamped to 0..1; e.g. SMASH at 650 ms of 1300 gives 0.5. A
         * zero or negative duration counts as finished.
         */
        public float progress() {
            if (this.durationMs <= 0L) {
                return 1.0F;
            }
            return Math.max(0.0F, Math.min(1.0F, (float) (Util.m_137550_() - this.startedAt) / (float) this.durationMs));
        }
    }

    private static final Map<UUID, State> STATES = new ConcurrentHashMap<>();

    private HulkAnimationClientState() {
    }

    public static void trigger(UUID player, String animation) {
        if (player == null) {
            return;
        }
        // Case-insensitive under Locale.ROOT; null or unknown names become NONE, which clears any
        // running animation.
        Type type = switch (animation == null ? "" : animation.toLowerCase(Locale.ROOT)) {
            case "smash" -> Type.SMASH;
            case "roar" -> Type.ROAR;
            case "clap" -> Type.CLAP;
            case "transform_in" -> Type.TRANSFORM_IN;
            case "transform_out" -> Type.TRANSFORM_OUT;
            case "grab" -> Type.GRAB;
            case "grab_punch" -> Type.GRAB_PUNCH;
            case "grab_slam" -> Type.GRAB_SLAM;
            case "punch" -> Type.PUNCH;
            default -> Type.NONE;
        };
        if (type == Type.NONE) {
            STATES.remove(player);
            return;
        }
        long duration = switch (type) {
            case SMASH -> 1300L;
            case ROAR -> 1500L;
            case CLAP -> 1200L;
            case TRANSFORM_IN -> 1400L;
            case TRANSFORM_OUT -> 1000L;
            case GRAB -> 700L;
            case GRAB_PUNCH -> 850L;
            case GRAB_SLAM -> 950L;
            case PUNCH -> 900L;
            default -> 0L;
        };
        STATES.put(player, new State(type, Util.m_137550_(), duration));
    }

    public static boolean isTransformAnimation(UUID player) {
        State state = get(player);
        return state != null && (state.type() == Type.TRANSFORM_IN || state.type() == Type.TRANSFORM_OUT);
    }

    public static State get(UUID player) {
        State state = STATES.get(player);
        if (state == null) {
            return null;
        }
        if (state.progress() >= 1.0F) {
            // The two-argument remove only deletes this exact state, so a newer trigger stored in
            // between is kept.
            STATES.remove(player, state);
            return null;
        }
        return state;
    }
}

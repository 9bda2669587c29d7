/*
 * Resets four Pehkui scale types (BASE, WIDTH, HEIGHT and MOTION) on each item entity that joins a
 * level for which m_5776_ reports false. The Pehkui classes and methods are looked up by
 * reflection only once, lazily on the first such join, and kept in a ScaleResetter. If Pehkui is
 * not loaded or any lookup fails, no resetter is stored and later joins do nothing. Lookup is
 * attempted at most once, guarded by a lock and two volatile fields.
 */
package com.quavilio.galactus;

import java.lang.reflect.Method;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

/**
 * Resets every Pehkui scale type on item entities as they join a server level.
 * Pehkui is accessed through reflection so the mod works without it.
 */
@Mod.EventBusSubscriber(modid = "galaxy", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PehkuiItemScaleSafety {

    /**
     * Names of the static fields read from ScaleTypes; the object at index 0 also supplies the
     * class on which getScaleData is looked up.
     */
    private static final String[] SCALE_FIELDS = {"BASE", "WIDTH", "HEIGHT", "MOTION"};

    private static volatile ScaleResetter resetter;
    /**
     * Set as soon as the first attempt begins, so a skipped or failed lookup is never retried and
     * resetter stays null from then on.
     */
    private static volatile boolean initializationAttempted;

    private PehkuiItemScaleSafety() {
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_() || !(event.getEntity() instanceof ItemEntity item)) {
            return;
        }

        ScaleResetter current = getResetter();
        if (current != null) {
            current.reset(item);
        }
    }

    private static ScaleResetter getResetter() {
        if (initializationAttempted) {
            return resetter;
        }
        synchronized (PehkuiItemScaleSafety.class) {
            // Re-checked under the lock so that only one thread runs the reflective lookup.
            if (initializationAttempted) {
                return resetter;
            }
            initializationAttempted = true;
            if (!ModList.get().isLoaded("pehkui")) {
                return null;
            }
            try {
                Class<?> scaleTypes = Class.forName("virtuoel.pehkui.api.ScaleTypes");
                Class<?> scaleData = Class.forName("virtuoel.pehkui.api.ScaleData");
                Object[] types = new Object[SCALE_FIELDS.length];
                for (int i = 0; i < SCALE_FIELDS.length; i++) {
                    types[i] = scaleTypes.getField(SCALE_FIELDS[i]).get(null);
                }
                // getScaleData is resolved on the runtime class of the first type and then reused
                // for all four types.
                Method getScaleData = types[0].getClass().getMethod("getScaleData", Entity.class);
                Method resetScale = scaleData.getMethod("resetScale");
                resetter = new ScaleResetter(types, getScaleData, resetScale);
            } catch (Throwable ignored) {
                // Pehkui absent or API-incompatible at runtime: skip safely.
                resetter = null;
            }
            return resetter;
        }
    }

    private record ScaleResetter(Object[] types, Method getScaleData, Method resetScale) {
        /**
         * A failure on any type ends the loop for this item, leaving the remaining types unreset,
         * and the exception is swallowed.
         */
        void reset(ItemEntity item) {
            try {
                for (Object type : types) {
                    Object data = getScaleData.invoke(type, item);
                    if (data != null) {
                        resetScale.invoke(data);
                    }
                }
            } catch (Throwable ignored) {
                // Cleanup must never disrupt gameplay.
            }
        }
    }
}

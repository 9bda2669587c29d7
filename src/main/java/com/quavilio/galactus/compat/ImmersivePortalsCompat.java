/*
 * Creates, tags and removes linked portal pairs through the Immersive Portals mod, which it
 * reaches only by reflection. createPair builds a forward portal, spawns it, asks the mod for its
 * reverse and returns both UUIDs. The caller keeps those UUIDs and later passes them to
 * removePair. removeOrphanedGalaxyPortals sweeps every level for tagged leftovers. A single static
 * failure flag shared by all methods turns the integration off after the first error in
 * createPair.
 */
package com.quavilio.galactus.compat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModList;

/** Portail Immersive Portals optionnel, accédé par réflexion. Jamais de dépendance dure. */
public final class ImmersivePortalsCompat {
    private static final String PORTAL_CLASS = "qouteall.imm_ptl.core.portal.Portal";
    private static final String API_CLASS = "qouteall.imm_ptl.core.api.PortalAPI";
    /**
     * Set once by any error in createPair and never cleared here, so available() stays false for
     * the rest of the run.
     */
    private static boolean failed;
    private ImmersivePortalsCompat() {}

    public static boolean available() {
        // Either mod id counts as present.
        return !failed && (ModList.get().isLoaded("immersive_portals") || ModList.get().isLoaded("imm_ptl_core"));
    }

    /** Crée une paire de portails entre deux mondes. Null si la mod est absente ou en cas d'échec. */
    public static UUID[] createPair(ServerLevel from, Vec3 fromPos, Direction facing, ServerLevel to, Vec3 toPos, String tag) {
        // Null also comes back when the mod is missing or an earlier call failed.
        if (!available() || from == null || to == null) return null;
        try {
            Class<?> registry = Class.forName("qouteall.imm_ptl.core.platform_specific.IPRegistry");
            Object regObj = registry.getField("PORTAL").get(null);
            // The registry field holds a holder object whose get() returns the portal entity type.
            EntityType<?> type = (EntityType<?>) regObj.getClass().getMethod("get").invoke(regObj);
            Entity portal = type.m_20615_(from); if (portal == null) return null;
            Class<?> portalClass = Class.forName(PORTAL_CLASS);
            // The width axis lies across the facing direction: Z-facing portals span x, and every
            // other facing spans z.
            Vec3 axisW = facing.m_122434_() == Direction.Axis.Z ? new Vec3(1, 0, 0) : new Vec3(0, 0, 1);
            // For example, SOUTH gives (1,0,0) while NORTH gives (-1,0,0); WEST gives (0,0,1)
            // while EAST gives (0,0,-1).
            if (facing == Direction.NORTH || facing == Direction.EAST) axisW = axisW.m_82490_(-1);
            Vec3 axisH = new Vec3(0, 1, 0);
            invoke(portalClass, portal, "setOriginPos", new Class[]{Vec3.class}, fromPos);
            invoke(portalClass, portal, "setDestinationDimension", new Class[]{ResourceKey.class}, to.m_46472_());
            invoke(portalClass, portal, "setDestination", new Class[]{Vec3.class}, toPos);
            // The opening is 2.15 wide and 2.65 tall.
            invoke(portalClass, portal, "setOrientationAndSize", new Class[]{Vec3.class, Vec3.class, double.class, double.class}, axisW, axisH, 2.15D, 2.65D);
            invoke(portalClass, portal, "setTeleportable", new Class[]{boolean.class}, true);
            // The tag is optional. If the field is absent, the portal still works, but the orphan
            // sweep will not find it.
            try { Field f = portalClass.getField("portalTag"); f.set(portal, tag); } catch (ReflectiveOperationException ignored) {}
            Class<?> api = Class.forName(API_CLASS);
            Method spawn = api.getMethod("spawnServerEntity", Entity.class);
            spawn.invoke(null, portal);
            // The reverse portal is derived from the forward one, so it must be requested after
            // all setters have run.
            Object backObj = api.getMethod("createReversePortal", portalClass).invoke(null, portal);
            // The forward portal has already been spawned, so it gets the same removal call
            // removePair uses.
            if (!(backObj instanceof Entity back)) { portal.m_146870_(); return null; }
            try { Field f = portalClass.getField("portalTag"); f.set(back, tag); } catch (ReflectiveOperationException ignored) {}
            spawn.invoke(null, back);
            // The order is forward, then reverse, matching the two arguments of removePair.
            return new UUID[]{portal.m_20148_(), back.m_20148_()};
        } catch (Throwable ignored) {
            // Any reflective or runtime error disables the integration for later calls.
            failed = true; return null;
        }
    }

    private static void invoke(Class<?> clazz, Object object, String name, Class<?>[] types, Object... args) throws ReflectiveOperationException {
        // getMethod finds public methods only, with exactly these parameter types. Primitive
        // parameters need double.class or boolean.class, not the wrapper classes.
        clazz.getMethod(name, types).invoke(object, args);
    }

    public static void removePair(MinecraftServer server, UUID first, UUID second) {
        if (server == null) return;
        // Each id is looked up on its own, and a null id is skipped.
        remove(server, first); remove(server, second);
    }

    /** Supprime tout portail dont l'étiquette commence par "galaxy_". */
    public static void removeOrphanedGalaxyPortals(MinecraftServer server) {
        // Only tags starting with "galaxy_" are removed, so callers must give createPair tags with
        // that prefix.
        if (!available() || server == null) return;
        try {
            Class<?> portalClass = Class.forName(PORTAL_CLASS);
            Field tag = portalClass.getField("portalTag");
            for (ServerLevel level : server.m_129785_()) {
                List<Entity> found = new ArrayList<>();
                // Entities are copied into a list first so removals do not happen while the
                // level's entity iterator is running.
                level.m_8583_().forEach(found::add);
                for (Entity entity : found) {
                    if (portalClass.isInstance(entity)) {
                        Object value = tag.get(entity);
                        if (value instanceof String s && s.startsWith("galaxy_")) entity.m_146870_();
                    }
                }
            }
        } catch (Throwable ignored) {}
    }

    private static void remove(MinecraftServer server, UUID id) {
        if (id == null) return;
        // The id is searched across all levels, and the search stops at the first match.
        for (ServerLevel level : server.m_129785_()) {
            Entity entity = level.m_8791_(id);
            if (entity != null) { entity.m_146870_(); return; }
        }
    }
}

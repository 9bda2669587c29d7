// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class ClientLevel extends Level {
    private final Level serverLevel;

    public ClientLevel(Level serverLevel) {
        super(serverLevel.m_46472_(), serverLevel.m_6042_(), serverLevel.m_9598_(), null, true);
        this.serverLevel = serverLevel;
    }

    public Level serverLevel() {
        return serverLevel;
    }

    /**
     * Block, block entity, biome and time reads go straight to the wrapped server level, while
     * Minecraft's client level answers from its own synced chunk and time data.
     */
    @Override
    public BlockState m_8055_(BlockPos pos) {
        return serverLevel.m_8055_(pos);
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        return serverLevel.m_7702_(pos);
    }

    @Override
    public Holder<Biome> m_204166_(BlockPos pos) {
        return serverLevel.m_204166_(pos);
    }

    @Override
    public long m_46467_() {
        return serverLevel.m_46467_();
    }

    @Override
    public long m_46468_() {
        return serverLevel.m_46468_();
    }

    @Override
    public Entity m_6815_(int id) {
        Entity entity = super.m_6815_(id);
        return entity != null ? entity : serverLevel.m_6815_(id);
    }

    /**
     * Minecraft lists only the entities the client has loaded; this stub also adds every
     * non-player entity of the wrapped server level.
     */
    public Iterable<Entity> m_104735_() {
        List<Entity> result = new ArrayList<>(entities());
        for (Entity entity : serverLevel.entities()) if (!(entity instanceof Player)) result.add(entity);
        return result;
    }

    public HitResult pick(Entity viewer) {
        boolean creative = viewer instanceof Player player && player.m_7500_();
        double reach = creative ? 5.0 : 4.5;
        Vec3 eye = viewer.m_146892_();
        Vec3 look = viewer.m_20154_();
        HitResult hit = m_45547_(new ClipContext(eye, eye.m_82549_(look.m_82490_(reach)), ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, viewer));
        double limit = Math.min(creative ? reach : 3.0, hit.m_6662_() == HitResult.Type.MISS ? reach : hit.m_82450_().m_82554_(eye));
        Vec3 end = eye.m_82549_(look.m_82490_(limit));
        AABB area = viewer.m_20191_().m_82369_(look.m_82490_(limit)).m_82400_(1.0);
        Entity best = null;
        Vec3 bestPos = null;
        double bestDistance = limit * limit;
        for (Entity entity : m_104735_()) {
            if (entity == viewer || entity.m_20148_().equals(viewer.m_20148_()) || entity.m_5833_() || !entity.m_20191_().m_82381_(area)) continue;
            var clip = entity.m_20191_().m_82371_(eye, end);
            if (clip.isEmpty()) continue;
            double distance = eye.m_82557_(clip.get());
            if (distance < bestDistance) {
                best = entity;
                bestPos = clip.get();
                bestDistance = distance;
            }
        }
        return best != null ? new EntityHitResult(best, bestPos) : hit;
    }
}

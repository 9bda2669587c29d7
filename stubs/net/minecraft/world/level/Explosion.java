// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ExplosionEvent;

/**
 * Finds blocks and hurts entities much as the real explosion does, but with no damage calculator
 * or fluid resistance, no knockback dampening from enchantments, and no drops, sounds or
 * particles.
 */
public class Explosion {
    private final Level level;
    private final Entity source;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final boolean fire;
    private final BlockInteraction blockInteraction;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, Entity source, double x, double y, double z, float radius, boolean fire, BlockInteraction blockInteraction) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.fire = fire;
        this.blockInteraction = blockInteraction;
    }

    public List<BlockPos> m_46081_() { return toBlow; }

    public void m_46061_() {
        Set<BlockPos> set = new LinkedHashSet<>();
        for (int j = 0; j < 16; ++j) for (int k = 0; k < 16; ++k) for (int l = 0; l < 16; ++l) {
            if (j != 0 && j != 15 && k != 0 && k != 15 && l != 0 && l != 15) continue;
            double dx = j / 15.0F * 2.0F - 1.0F, dy = k / 15.0F * 2.0F - 1.0F, dz = l / 15.0F * 2.0F - 1.0F;
            double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
            dx /= len; dy /= len; dz /= len;
            float power = radius * (0.7F + level.f_46441_.m_188501_() * 0.6F);
            double px = x, py = y, pz = z;
            for (; power > 0.0F; power -= 0.22500001F) {
                BlockPos pos = BlockPos.m_274561_(px, py, pz);
                if (!level.m_46749_(pos)) break;
                BlockState state = level.m_8055_(pos);
                if (!state.m_60795_()) {
                    // Only the block's own resistance counts here; the real game also weighs the
                    // fluid and lets a damage calculator refuse blocks.
                    power -= (state.m_60734_().m_7325_() + 0.3F) * 0.3F;
                    if (power > 0.0F) set.add(pos);
                }
                px += dx * 0.3F; py += dy * 0.3F; pz += dz * 0.3F;
            }
        }
        toBlow.addAll(set);

        float diameter = radius * 2.0F;
        AABB box = new AABB(Math.floor(x - diameter - 1.0D), Math.floor(y - diameter - 1.0D), Math.floor(z - diameter - 1.0D),
                Math.floor(x + diameter + 1.0D), Math.floor(y + diameter + 1.0D), Math.floor(z + diameter + 1.0D));
        List<Entity> entities = new ArrayList<>(level.m_6249_(source, box, e -> true));
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, this, entities));
        Vec3 center = new Vec3(x, y, z);
        // Every entity found is hit here; the real game skips entities that ignore explosions and
        // records pushed players for their clients.
        for (Entity entity : entities) {
            double dist = Math.sqrt(entity.m_20275_(x, y, z)) / diameter;
            if (dist > 1.0D) continue;
            double ex = entity.m_20185_() - x, ey = entity.m_20188_() - y, ez = entity.m_20189_() - z;
            double el = Math.sqrt(ex * ex + ey * ey + ez * ez);
            if (el == 0.0D) continue;
            ex /= el; ey /= el; ez /= el;
            double impact = (1.0D - dist) * seenPercent(center, entity);
            entity.m_6469_(damageSource(), (float) ((int) ((impact * impact + impact) / 2.0D * 7.0D * diameter + 1.0D)));
            Vec3 push = new Vec3(ex * impact, ey * impact, ez * impact);
            entity.m_20256_(entity.m_20184_().m_82549_(push));
        }
    }

    /**
     * The flag is ignored, and destroyed blocks become air without drops, unlike the real method.
     */
    public void m_46075_(boolean spawnParticles) {
        if (blockInteraction != BlockInteraction.KEEP) {
            for (BlockPos pos : toBlow) {
                BlockState state = level.m_8055_(pos);
                if (state.m_60795_()) continue;
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
            }
        }
        if (fire) {
            for (BlockPos pos : toBlow) {
                if (level.f_46441_.m_188503_(3) == 0 && level.m_8055_(pos).m_60795_() && level.m_8055_(pos.m_7495_()).m_280296_()) {
                    level.m_7731_(pos, Blocks.f_50083_.m_49966_(), 3);
                }
            }
        }
    }

    private DamageSource damageSource() {
        boolean byPlayer = source instanceof Player;
        ResourceKey<DamageType> key = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("minecraft", byPlayer ? "player_explosion" : "explosion"));
        return level.m_269111_().source(key, source, source);
    }

    private float seenPercent(Vec3 center, Entity entity) {
        AABB b = entity.m_20191_();
        double sx = 1.0D / ((b.maxX - b.minX) * 2.0D + 1.0D), sy = 1.0D / ((b.maxY - b.minY) * 2.0D + 1.0D), sz = 1.0D / ((b.maxZ - b.minZ) * 2.0D + 1.0D);
        double ox = (1.0D - Math.floor(1.0D / sx) * sx) / 2.0D, oz = (1.0D - Math.floor(1.0D / sz) * sz) / 2.0D;
        if (sx < 0.0D || sy < 0.0D || sz < 0.0D) return 0.0F;
        int seen = 0, total = 0;
        for (double a = 0.0D; a <= 1.0D; a += sx) for (double c = 0.0D; c <= 1.0D; c += sy) for (double d = 0.0D; d <= 1.0D; d += sz) {
            Vec3 p = new Vec3(b.minX + (b.maxX - b.minX) * a + ox, b.minY + (b.maxY - b.minY) * c, b.minZ + (b.maxZ - b.minZ) * d + oz);
            if (level.m_45547_(new ClipContext(p, center, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity)).m_6662_() == HitResult.Type.MISS) seen++;
            total++;
        }
        return total == 0 ? 0.0F : (float) seen / total;
    }

    public enum BlockInteraction { KEEP, DESTROY, DESTROY_WITH_DECAY }
}

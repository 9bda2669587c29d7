// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.world.level;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface BlockGetter {
    BlockEntity m_7702_(BlockPos pos);
    BlockState m_8055_(BlockPos pos);
    default BlockState getBlockState(BlockPos pos) { return m_8055_(pos); }
    int m_141937_();
    int m_151558_();

    /**
     * Steps cell by cell along the segment and returns the closest box hit in the first cell that
     * has one, in place of the real traversal, which also consults each block's interaction shape.
     */
    default BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.from();
        Vec3 to = context.to();
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int endX = (int) Math.floor(to.x), endY = (int) Math.floor(to.y), endZ = (int) Math.floor(to.z);
        int stepX = dx > 0 ? 1 : dx < 0 ? -1 : 0, stepY = dy > 0 ? 1 : dy < 0 ? -1 : 0, stepZ = dz > 0 ? 1 : dz < 0 ? -1 : 0;
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dx);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dy);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dz);
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : tDeltaX * (stepX > 0 ? 1.0 - (from.x - x) : from.x - x);
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : tDeltaY * (stepY > 0 ? 1.0 - (from.y - y) : from.y - y);
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : tDeltaZ * (stepZ > 0 ? 1.0 - (from.z - z) : from.z - z);
        int limit = Math.abs(endX - x) + Math.abs(endY - y) + Math.abs(endZ - z) + 1;
        for (int i = 0; i <= limit; i++) {
            BlockHitResult hit = clipBlock(context, new BlockPos(x, y, z), from, to);
            if (hit != null) return hit;
            if (tMaxX <= tMaxY && tMaxX <= tMaxZ) { if (tMaxX > 1.0) break; x += stepX; tMaxX += tDeltaX; }
            else if (tMaxY <= tMaxZ) { if (tMaxY > 1.0) break; y += stepY; tMaxY += tDeltaY; }
            else { if (tMaxZ > 1.0) break; z += stepZ; tMaxZ += tDeltaZ; }
        }
        return BlockHitResult.m_82426_(to, nearestFace(-dx, -dy, -dz), BlockPos.m_274446_(to));
    }

    private BlockHitResult clipBlock(ClipContext context, BlockPos pos, Vec3 from, Vec3 to) {
        BlockState state = m_8055_(pos);
        VoxelShape shape = context.block() == ClipContext.Block.COLLIDER ? state.m_60812_(this, pos) : state.m_60808_(this, pos);
        // A picked fluid turns the whole cell into a full cube here, whereas the real clip tests
        // the fluid's own shape and keeps the nearer of the block and fluid hits.
        if (context.fluid().canPick(state.m_60819_())) shape = Shapes.m_83110_(shape, Shapes.m_83144_());
        BlockHitResult best = null;
        double bestDist = Double.MAX_VALUE;
        for (AABB box : shape.m_83299_()) {
            AABB b = box.m_82386_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            Optional<Vec3> hit = b.m_82371_(from, to);
            if (hit.isEmpty()) continue;
            Vec3 p = hit.get();
            double d = p.m_82557_(from);
            if (d < bestDist) {
                bestDist = d;
                best = new BlockHitResult(p, faceOf(b, p, from), pos, false);
            }
        }
        return best;
    }

    private static Direction faceOf(AABB b, Vec3 p, Vec3 from) {
        double e = 1.0E-7;
        if (Math.abs(p.x - b.minX) < e && from.x <= b.minX) return Direction.WEST;
        if (Math.abs(p.x - b.maxX) < e && from.x >= b.maxX) return Direction.EAST;
        if (Math.abs(p.y - b.minY) < e && from.y <= b.minY) return Direction.DOWN;
        if (Math.abs(p.y - b.maxY) < e && from.y >= b.maxY) return Direction.UP;
        if (Math.abs(p.z - b.minZ) < e && from.z <= b.minZ) return Direction.NORTH;
        if (Math.abs(p.z - b.maxZ) < e && from.z >= b.maxZ) return Direction.SOUTH;
        return nearestFace(from.x - p.x, from.y - p.y, from.z - p.z);
    }

    private static Direction nearestFace(double x, double y, double z) {
        double ax = Math.abs(x), ay = Math.abs(y), az = Math.abs(z);
        if (ax >= ay && ax >= az) return x >= 0 ? Direction.EAST : Direction.WEST;
        if (ay >= az) return y >= 0 ? Direction.UP : Direction.DOWN;
        return z >= 0 ? Direction.SOUTH : Direction.NORTH;
    }
}

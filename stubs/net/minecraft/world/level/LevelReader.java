// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface LevelReader extends BlockGetter {
    DimensionType m_6042_();
    int m_6924_(Heightmap.Types type, int x, int z);
    Holder<Biome> m_204166_(BlockPos pos);
    int m_5736_();
    RegistryAccess m_9598_();
    boolean m_5776_();

    default boolean m_46859_(BlockPos pos) { return m_8055_(pos).m_60795_(); }
    /**
     * Always true; Minecraft checks chunk loading.
     */
    default boolean m_46805_(BlockPos pos) { return true; }
    default BlockPos m_5452_(Heightmap.Types type, BlockPos pos) { return new BlockPos(pos.m_123341_(), m_6924_(type, pos.m_123341_(), pos.m_123343_()), pos.m_123343_()); }

    /**
     * Tests block shapes only; Minecraft also checks entity collisions and the world border.
     */
    default boolean m_45756_(Entity entity, AABB area) {
        int x0 = (int) Math.floor(area.minX), x1 = (int) Math.floor(area.maxX);
        int y0 = (int) Math.floor(area.minY), y1 = (int) Math.floor(area.maxY);
        int z0 = (int) Math.floor(area.minZ), z1 = (int) Math.floor(area.maxZ);
        for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++) {
            BlockPos pos = new BlockPos(x, y, z);
            VoxelShape shape = m_8055_(pos).m_60812_(this, pos);
            for (AABB box : shape.m_83299_()) if (box.m_82386_(x, y, z).m_82381_(area)) return false;
        }
        return true;
    }
    default boolean m_45786_(Entity entity) { return m_45756_(entity, entity.m_20191_()); }
}

package com.quavilio.galactus;
import com.quavilio.galactus.item.ModBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.fml.common.Mod;

/**
 * The mod id matches the "galaxy" namespace used for the dimension key below, so the two must
 * change together.
 */
@Mod("galaxy")
public class GalactusMod {

    private static final ResourceKey<Level> ETERNITY_DIMENSION = ResourceKey.m_135785_(Registries.f_256858_,
            new ResourceLocation("galaxy", "eternity"));
    private static final BlockPos ETERNITY_POS = new BlockPos(0, 3, 0);
    private static final BlockPos ETERNITY_RIFT_POS = new BlockPos(12_000, 80, -12_000);
    private static void buildEgoDoomMonumentIfNeeded(ServerLevel level) {
        // Monument centre and ground level
        int sx = 6000;
        int sz = 66000;
        int y = 70;
        // Returns unless the full ±26 footprint is loaded without generation. This is the same
        // horizontal span that clearBox wipes, so no write lands outside it.
        if (!areAreaChunksLoadedWithoutGeneration(level, sx - 26, sz - 26, sx + 26, sz + 26)) return;
        // The marker block shows that the monument has already been built
        BlockPos marker = new BlockPos(sx + 24, y - 7, sz + 24);
        // The marker makes the build run once. It lies inside the cleared box (y - 7 is above y -
        // 8), so the clear would erase it; that is why it is placed only at the very end.
        if (level.m_8055_(marker).m_60713_(Blocks.f_50722_)) return;

        // With y = 70 the clear reaches y + 45 = 115. It is capped one below level.m_151558_() so
        // the box never reaches that bound.
        int clearTop = Math.min(level.m_151558_() - 1, y + 45);
        clearBox(level, new BlockPos(sx - 26, y - 8, sz - 26), new BlockPos(sx + 26, clearTop, sz + 26));

        // Terrace layers climb from y - 6 to y + 1 and shrink in half-width: 18, 17, 15, 13, 11,
        // 8, 6, 4. fillBox corners are inclusive, so ±18 gives a 37 × 37 layer.
        fillBox(level, new BlockPos(sx - 18, y - 6, sz - 18), new BlockPos(sx + 18, y - 6, sz + 18), Blocks.f_152589_.m_49966_());
        fillBox(level, new BlockPos(sx - 17, y - 5, sz - 17), new BlockPos(sx + 17, y - 5, sz + 17), Blocks.f_50735_.m_49966_());
        fillBox(level, new BlockPos(sx - 15, y - 4, sz - 15), new BlockPos(sx + 15, y - 4, sz + 15), Blocks.f_50730_.m_49966_());
        fillBox(level, new BlockPos(sx - 13, y - 3, sz - 13), new BlockPos(sx + 13, y - 3, sz + 13), Blocks.f_152555_.m_49966_());
        fillBox(level, new BlockPos(sx - 11, y - 2, sz - 11), new BlockPos(sx + 11, y - 2, sz + 11), Blocks.f_50734_.m_49966_());
        fillBox(level, new BlockPos(sx - 8, y - 1, sz - 8), new BlockPos(sx + 8, y - 1, sz + 8), Blocks.f_50735_.m_49966_());
        fillBox(level, new BlockPos(sx - 6, y, sz - 6), new BlockPos(sx + 6, y, sz + 6), Blocks.f_152559_.m_49966_());
        fillBox(level, new BlockPos(sx - 4, y + 1, sz - 4), new BlockPos(sx + 4, y + 1, sz + 4), Blocks.f_50734_.m_49966_());

        // The core sits at y - 3, inside the ±13 layer already filled there. It overwrites that
        // layer only because it is written after the terraces.
        BlockPos buriedCore = new BlockPos(sx, y - 3, sz);
        level.m_7731_(buriedCore, ModBlocks.EGO_CORE_BLOCK.get().m_49966_(), 3);
        level.m_7731_(new BlockPos(sx, y - 2, sz), Blocks.f_50736_.m_49966_(), 3);
        level.m_7731_(new BlockPos(sx - 1, y - 2, sz), Blocks.f_50205_.m_49966_(), 2);
        level.m_7731_(new BlockPos(sx + 1, y - 2, sz), Blocks.f_50205_.m_49966_(), 2);
        level.m_7731_(new BlockPos(sx, y - 2, sz - 1), Blocks.f_50205_.m_49966_(), 2);
        level.m_7731_(new BlockPos(sx, y - 2, sz + 1), Blocks.f_50205_.m_49966_(), 2);

        // This ring is at ±18 on the y - 4 level, outside that level's ±15 fill. Each corner is
        // written twice, which changes nothing.
        for (int i = -18; i <= 18; i++) {
            level.m_7731_(new BlockPos(sx + i, y - 4, sz - 18), Blocks.f_50737_.m_49966_(), 2);
            level.m_7731_(new BlockPos(sx + i, y - 4, sz + 18), Blocks.f_50737_.m_49966_(), 2);
            level.m_7731_(new BlockPos(sx - 18, y - 4, sz + i), Blocks.f_50737_.m_49966_(), 2);
            level.m_7731_(new BlockPos(sx + 18, y - 4, sz + i), Blocks.f_50737_.m_49966_(), 2);
        }

        // Each pillar is 3 × 3 around (±15, ±15) and rises from y - 3 to y + 5. It replaces
        // terrace blocks it passes through, and its two cap blocks sit at y + 6 and y + 7.
        int[][] cornerPillars = { { -15, -15 }, { 15, -15 }, { -15, 15 }, { 15, 15 } };
        for (int[] c : cornerPillars) {
            fillBox(level, new BlockPos(sx + c[0] - 1, y - 3, sz + c[1] - 1), new BlockPos(sx + c[0] + 1, y + 5, sz + c[1] + 1), Blocks.f_50735_.m_49966_());
            level.m_7731_(new BlockPos(sx + c[0], y + 6, sz + c[1]), Blocks.f_50386_.m_49966_(), 2);
            level.m_7731_(new BlockPos(sx + c[0], y + 7, sz + c[1]), Blocks.f_50205_.m_49966_(), 2);
        }

        // From here on, several boxes overlap earlier ones, and a later box overwrites the earlier
        // one's blocks. For example, the y + 12..13 strip at sz - 4 replaces part of the y +
        // 12..21 wall. Reordering these calls changes the result.
        fillBox(level, new BlockPos(sx - 7, y + 2, sz - 4), new BlockPos(sx + 7, y + 2, sz + 4), Blocks.f_152559_.m_49966_());
        fillBox(level, new BlockPos(sx - 5, y + 3, sz - 3), new BlockPos(sx - 1, y + 5, sz + 3), Blocks.f_50498_.m_49966_());
        fillBox(level, new BlockPos(sx + 1, y + 3, sz - 3), new BlockPos(sx + 5, y + 5, sz + 3), Blocks.f_50498_.m_49966_());
        fillBox(level, new BlockPos(sx - 4, y + 6, sz - 2), new BlockPos(sx - 2, y + 10, sz + 2), Blocks.f_50497_.m_49966_());
        fillBox(level, new BlockPos(sx + 2, y + 6, sz - 2), new BlockPos(sx + 4, y + 10, sz + 2), Blocks.f_50497_.m_49966_());
        fillBox(level, new BlockPos(sx - 5, y + 6, sz - 3), new BlockPos(sx - 1, y + 7, sz - 3), Blocks.f_50296_.m_49966_());
        fillBox(level, new BlockPos(sx + 1, y + 6, sz - 3), new BlockPos(sx + 5, y + 7, sz - 3), Blocks.f_50296_.m_49966_());
        fillBox(level, new BlockPos(sx - 5, y + 10, sz - 3), new BlockPos(sx + 5, y + 18, sz + 3), Blocks.f_50300_.m_49966_());
        fillBox(level, new BlockPos(sx - 4, y + 12, sz - 4), new BlockPos(sx + 4, y + 21, sz - 4), Blocks.f_50503_.m_49966_());
        fillBox(level, new BlockPos(sx - 6, y + 12, sz - 2), new BlockPos(sx - 5, y + 20, sz + 2), Blocks.f_50734_.m_49966_());
        fillBox(level, new BlockPos(sx + 5, y + 12, sz - 2), new BlockPos(sx + 6, y + 20, sz + 2), Blocks.f_50734_.m_49966_());

        fillBox(level, new BlockPos(sx - 5, y + 12, sz - 4), new BlockPos(sx + 5, y + 13, sz - 4), Blocks.f_50074_.m_49966_());
        level.m_7731_(new BlockPos(sx, y + 12, sz - 5), Blocks.f_50730_.m_49966_(), 2);
        fillBox(level, new BlockPos(sx - 4, y + 20, sz - 4), new BlockPos(sx + 4, y + 21, sz - 4), Blocks.f_50074_.m_49966_());
        fillBox(level, new BlockPos(sx - 2, y + 21, sz - 5), new BlockPos(sx + 2, y + 21, sz - 5), Blocks.f_50205_.m_49966_());

        fillBox(level, new BlockPos(sx - 8, y + 7, sz + 4), new BlockPos(sx + 8, y + 27, sz + 6), Blocks.f_50300_.m_49966_());
        fillBox(level, new BlockPos(sx - 9, y + 11, sz + 2), new BlockPos(sx - 8, y + 25, sz + 6), Blocks.f_50503_.m_49966_());
        fillBox(level, new BlockPos(sx + 8, y + 11, sz + 2), new BlockPos(sx + 9, y + 25, sz + 6), Blocks.f_50503_.m_49966_());
        fillBox(level, new BlockPos(sx - 7, y + 5, sz + 7), new BlockPos(sx + 7, y + 8, sz + 7), Blocks.f_50300_.m_49966_());
        fillBox(level, new BlockPos(sx - 6, y + 4, sz + 8), new BlockPos(sx + 6, y + 5, sz + 8), Blocks.f_50300_.m_49966_());
        fillBox(level, new BlockPos(sx - 10, y + 19, sz - 3), new BlockPos(sx - 6, y + 23, sz + 3), Blocks.f_50497_.m_49966_());
        fillBox(level, new BlockPos(sx + 6, y + 19, sz - 3), new BlockPos(sx + 10, y + 23, sz + 3), Blocks.f_50497_.m_49966_());
        fillBox(level, new BlockPos(sx - 13, y + 13, sz - 2), new BlockPos(sx - 10, y + 20, sz + 2), Blocks.f_50497_.m_49966_());
        fillBox(level, new BlockPos(sx + 10, y + 13, sz - 2), new BlockPos(sx + 13, y + 20, sz + 2), Blocks.f_50497_.m_49966_());
        fillBox(level, new BlockPos(sx - 15, y + 9, sz - 3), new BlockPos(sx - 11, y + 14, sz + 3), Blocks.f_50498_.m_49966_());
        fillBox(level, new BlockPos(sx + 11, y + 9, sz - 3), new BlockPos(sx + 15, y + 14, sz + 3), Blocks.f_50498_.m_49966_());
        fillBox(level, new BlockPos(sx - 15, y + 15, sz - 3), new BlockPos(sx - 11, y + 16, sz - 3), Blocks.f_50296_.m_49966_());
        fillBox(level, new BlockPos(sx + 11, y + 15, sz - 3), new BlockPos(sx + 15, y + 16, sz - 3), Blocks.f_50296_.m_49966_());
        fillBox(level, new BlockPos(sx - 3, y + 17, sz - 5), new BlockPos(sx + 3, y + 20, sz - 5), Blocks.f_50497_.m_49966_());
        fillBox(level, new BlockPos(sx - 2, y + 18, sz - 6), new BlockPos(sx + 2, y + 19, sz - 6), Blocks.f_50498_.m_49966_());
        fillBox(level, new BlockPos(sx - 6, y + 24, sz - 1), new BlockPos(sx + 6, y + 33, sz + 4), Blocks.f_50300_.m_49966_());
        fillBox(level, new BlockPos(sx - 7, y + 27, sz - 4), new BlockPos(sx - 5, y + 33, sz + 1), Blocks.f_50503_.m_49966_());
        fillBox(level, new BlockPos(sx + 5, y + 27, sz - 4), new BlockPos(sx + 7, y + 33, sz + 1), Blocks.f_50503_.m_49966_());
        fillBox(level, new BlockPos(sx - 5, y + 32, sz - 5), new BlockPos(sx + 5, y + 35, sz + 1), Blocks.f_50503_.m_49966_());
        fillBox(level, new BlockPos(sx - 4, y + 34, sz - 2), new BlockPos(sx + 4, y + 36, sz + 2), Blocks.f_50300_.m_49966_());
        fillBox(level, new BlockPos(sx - 4, y + 25, sz - 6), new BlockPos(sx + 4, y + 31, sz - 5), Blocks.f_50497_.m_49966_());
        fillBox(level, new BlockPos(sx - 3, y + 26, sz - 7), new BlockPos(sx + 3, y + 30, sz - 7), Blocks.f_50498_.m_49966_());
        fillBox(level, new BlockPos(sx - 4, y + 31, sz - 7), new BlockPos(sx + 4, y + 32, sz - 7), Blocks.f_50497_.m_49966_());
        fillBox(level, new BlockPos(sx - 3, y + 29, sz - 8), new BlockPos(sx - 2, y + 29, sz - 8), Blocks.f_50505_.m_49966_());
        fillBox(level, new BlockPos(sx + 2, y + 29, sz - 8), new BlockPos(sx + 3, y + 29, sz - 8), Blocks.f_50505_.m_49966_());
        level.m_7731_(new BlockPos(sx - 2, y + 29, sz - 9), Blocks.f_50205_.m_49966_(), 2);
        level.m_7731_(new BlockPos(sx + 2, y + 29, sz - 9), Blocks.f_50205_.m_49966_(), 2);
        fillBox(level, new BlockPos(sx, y + 26, sz - 9), new BlockPos(sx, y + 30, sz - 9), Blocks.f_50497_.m_49966_());
        fillBox(level, new BlockPos(sx - 2, y + 26, sz - 8), new BlockPos(sx + 2, y + 26, sz - 8), Blocks.f_50505_.m_49966_());
        level.m_7731_(new BlockPos(sx - 2, y + 26, sz - 9), Blocks.f_50205_.m_49966_(), 2);
        level.m_7731_(new BlockPos(sx + 2, y + 26, sz - 9), Blocks.f_50205_.m_49966_(), 2);
        fillBox(level, new BlockPos(sx - 6, y + 27, sz - 7), new BlockPos(sx - 5, y + 31, sz - 6), Blocks.f_50497_.m_49966_());
        fillBox(level, new BlockPos(sx + 5, y + 27, sz - 7), new BlockPos(sx + 6, y + 31, sz - 6), Blocks.f_50497_.m_49966_());
        level.m_7731_(new BlockPos(sx - 4, y + 33, sz - 7), Blocks.f_50183_.m_49966_(), 2);
        level.m_7731_(new BlockPos(sx + 4, y + 33, sz - 7), Blocks.f_50183_.m_49966_(), 2);
        level.m_7731_(new BlockPos(sx, y + 34, sz - 7), Blocks.f_50183_.m_49966_(), 2);
        fillBox(level, new BlockPos(sx - 18, y + 12, sz - 2), new BlockPos(sx - 16, y + 14, sz + 2), Blocks.f_50205_.m_49966_());
        level.m_7731_(new BlockPos(sx - 17, y + 13, sz), Blocks.f_50386_.m_49966_(), 2);
        level.m_7731_(new BlockPos(sx - 17, y + 16, sz), Blocks.f_50205_.m_49966_(), 2);
        level.m_7731_(new BlockPos(sx - 19, y + 13, sz), Blocks.f_50205_.m_49966_(), 2);
        level.m_7731_(new BlockPos(sx - 15, y + 13, sz), Blocks.f_50205_.m_49966_(), 2);
        level.m_7731_(new BlockPos(sx, y + 37, sz - 1), Blocks.f_50273_.m_49966_(), 2);
        level.m_7731_(new BlockPos(sx, y + 38, sz - 1), Blocks.f_50205_.m_49966_(), 2);

        // Written last so the marker exists only after every other block of the monument has been
        // set.
        level.m_7731_(marker, Blocks.f_50722_.m_49966_(), 2);
    }

    private static void growEgoTree(ServerLevel level, BlockPos base) {
        // Nothing is placed unless the base state passes m_60795_().
        if (!level.m_8055_(base).m_60795_()) return;

        // The height is 4 to 6. For example, a base at x = 3, z = -10 gives |3 - 10| % 3 = 1, so h
        // = 5.
        int h = 4 + (Math.abs(base.m_123341_() + base.m_123343_()) % 3);
        for (int y = 0; y < h; y++) {
            setEgoBlock(level, base.m_6630_(y), Blocks.f_49999_.m_49966_());
        }

        // Leaves are tested in a 5 × 5 × 5 box centred on the top of the trunk. Only positions
        // within the 9.0 limit whose state passes m_60795_() are set, so existing blocks are kept.
        for (BlockPos pos : BlockPos.m_121940_(base.m_7918_(-2, h - 2, -2), base.m_7918_(2, h + 2, 2))) {
            double dist = pos.m_123331_(base.m_6630_(h));
            if (dist <= 9.0 && level.m_8055_(pos).m_60795_()) {
                setEgoBlock(level, pos.m_7949_(), Blocks.f_152471_.m_49966_());
            }
        }
    }

    /**
     * For height 10, the alternate block is at i = 0 and 5, side blocks are at i = 0, 4 and 8, and
     * the cap is at y + 10. With height 0 or less, only the cap is placed.
     */
    private static void buildCrystalPillar(ServerLevel level, int x, int y, int z, int height) {
        for (int i = 0; i < height; i++) {
            BlockState state = (i % 5 == 0) ? Blocks.f_152490_.m_49966_() : Blocks.f_50472_.m_49966_();
            level.m_7731_(new BlockPos(x, y + i, z), state, 2);
            if (i % 4 == 0) {
                level.m_7731_(new BlockPos(x + 1, y + i, z), Blocks.f_50492_.m_49966_(), 2);
                level.m_7731_(new BlockPos(x - 1, y + i, z), Blocks.f_50492_.m_49966_(), 2);
                level.m_7731_(new BlockPos(x, y + i, z + 1), Blocks.f_50492_.m_49966_(), 2);
                level.m_7731_(new BlockPos(x, y + i, z - 1), Blocks.f_50492_.m_49966_(), 2);
            }
        }
        level.m_7731_(new BlockPos(x, y + height, z), Blocks.f_50386_.m_49966_(), 2);
    }

    private static void buildArch(ServerLevel level, int x1, int y, int z1, int x2, int z2) {
        // The step count is the larger axis difference, so every step advances at most one block
        // on each axis. A zero-length arch would divide by zero in t, so it returns first.
        int steps = Math.max(Math.abs(x2 - x1), Math.abs(z2 - z1));
        if (steps <= 0) return;

        // Both endpoints are included (t from 0 to 1). The rise is round(sin(tπ) · 6): 0 at the
        // ends and +6 at the middle. For x1 = 0, x2 = 10, step 1 gives t = 0.1, sin ≈ 0.309, so a
        // rise of 2.
        for (int i = 0; i <= steps; i++) {
            double t = i / (double) steps;
            int x = (int) Math.round(x1 + (x2 - x1) * t);
            int z = (int) Math.round(z1 + (z2 - z1) * t);
            int archY = y + (int) Math.round(Math.sin(t * Math.PI) * 6);
            level.m_7731_(new BlockPos(x, archY, z), Blocks.f_50441_.m_49966_(), 2);
            level.m_7731_(new BlockPos(x, archY + 1, z), Blocks.f_152490_.m_49966_(), 2);
        }
    }

    private static void clearBox(ServerLevel level, BlockPos from, BlockPos to) {
        for (BlockPos pos : BlockPos.m_121940_(from, to)) {
            level.m_7731_(pos.m_7949_(), Blocks.f_50016_.m_49966_(), 2);
        }
    }

    private static void fillBox(ServerLevel level, BlockPos from, BlockPos to, BlockState state) {
        for (BlockPos pos : BlockPos.m_121940_(from, to)) {
            level.m_7731_(pos.m_7949_(), state, 2);
        }
    }

    private static void handleEternityDimension(final MinecraftServer server) {
        // Does nothing for a null server, and otherwise acts only when m_129921_() is a multiple
        // of 1200.
        if (server == null || (server.m_129921_() % 1200) != 0) return;
        ServerLevel eternity = server.m_129880_(ETERNITY_DIMENSION);
        if (eternity == null) return;

        // Puts the block at ETERNITY_POS back only when a different block is there.
        if (!eternity.m_8055_(ETERNITY_POS).m_60713_(ModBlocks.ETERNITY.get())) {
            eternity.m_46597_(ETERNITY_POS, ModBlocks.ETERNITY.get().m_49966_());
        }

        // Fills only positions that pass m_60795_() in the 17 × 17 layer at y = 1, so blocks
        // already there stay.
        for (BlockPos floorPos : BlockPos.m_121940_(new BlockPos(-8, 1, -8), new BlockPos(8, 1, 8))) {
            if (eternity.m_8055_(floorPos).m_60795_()) {
                eternity.m_46597_(floorPos.m_7949_(), Blocks.f_50472_.m_49966_());
            }
        }
        for (BlockPos waterPos : BlockPos.m_121940_(new BlockPos(-8, 2, -8), new BlockPos(8, 2, 8))) {
            if (waterPos.equals(ETERNITY_POS) || waterPos.equals(ETERNITY_POS.m_7495_())) continue;
            if (eternity.m_8055_(waterPos).m_60795_()) {
                eternity.m_46597_(waterPos.m_7949_(), Blocks.f_49990_.m_49966_());
            }
        }
    }

    private static void handleEternityRift(final MinecraftServer server) {
        // Uses the same 1200 throttle as the dimension handler.
        if (server == null || (server.m_129921_() % 1200) != 0) return;
        ServerLevel end = server.m_129880_(Level.f_46430_);
        if (end == null) return;

        BlockPos center = ETERNITY_RIFT_POS;
        // The platform is rebuilt only while the rift block at the centre is missing, so changes
        // made around an intact rift persist.
        if (!end.m_8055_(center).m_60713_(ModBlocks.ETERNITY_RIFT.get())) {
            // A 9 × 9 layer one below the centre: the outer ring (dx or dz equal to 4) gets one
            // block and the 7 × 7 inside another.
            for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-4, -1, -4), center.m_7918_(4, -1, 4))) {
                int dx = Math.abs(pos.m_123341_() - center.m_123341_());
                int dz = Math.abs(pos.m_123343_() - center.m_123343_());
                if (dx == 4 || dz == 4) {
                    end.m_46597_(pos.m_7949_(), Blocks.f_50080_.m_49966_());
                } else {
                    end.m_46597_(pos.m_7949_(), Blocks.f_50443_.m_49966_());
                }
            }
            // Must follow the loop, which already wrote this position, or the loop's block would
            // replace it.
            end.m_46597_(center.m_7918_(0, -1, 0), Blocks.f_50723_.m_49966_());
            end.m_46597_(center, ModBlocks.ETERNITY_RIFT.get().m_49966_());
            end.m_46597_(center.m_7918_(4, 0, 4), Blocks.f_50489_.m_49966_());
            end.m_46597_(center.m_7918_(-4, 0, 4), Blocks.f_50489_.m_49966_());
            end.m_46597_(center.m_7918_(4, 0, -4), Blocks.f_50489_.m_49966_());
            end.m_46597_(center.m_7918_(-4, 0, -4), Blocks.f_50489_.m_49966_());
            end.m_46597_(center.m_7918_(2, 0, 0), Blocks.f_152490_.m_49966_());
            end.m_46597_(center.m_7918_(-2, 0, 0), Blocks.f_152490_.m_49966_());
            end.m_46597_(center.m_7918_(0, 0, 2), Blocks.f_152490_.m_49966_());
            end.m_46597_(center.m_7918_(0, 0, -2), Blocks.f_152490_.m_49966_());
        }
    }

    private static void enterEternityThroughRift(ServerPlayer player) {
        if (player == null || player.f_8924_ == null) return;
        // The rift works only when the player is in Level.f_46430_; elsewhere the player just gets
        // a message.
        if (!player.m_9236_().m_46472_().equals(Level.f_46430_)) {
            player.m_213846_(Component.m_237113_("§cРазлом Вечности работает только в дальнем Энде."));
            return;
        }

        ServerLevel eternity = player.f_8924_.m_129880_(ETERNITY_DIMENSION);
        if (eternity == null) {
            player.m_213846_(Component.m_237113_("§cИзмерение Вечности не загрузилось."));
            return;
        }

        player.m_213846_(Component.m_237113_("§bРазлом Вечности открыл путь..."));
        runAsPlayer(player.f_8924_, player, "particle minecraft:flash ~ ~1 ~ 0 0 0 0 1 force");
        runAsPlayer(player.f_8924_, player, "particle minecraft:end_rod ~ ~1 ~ 1.5 1.5 1.5 0.05 220 force");
        runAsPlayer(player.f_8924_, player, "particle minecraft:portal ~ ~1 ~ 1.3 1.3 1.3 0.2 180 force");
        runAsPlayer(player.f_8924_, player, "playsound minecraft:block.end_portal.spawn master @a[distance=..48] ~ ~ ~ 1 1");
        // The offsets +0.5 on x and z put the player at the centre of the block, and +1.0 on y
        // puts them one above ETERNITY_POS. The player's own two rotation values are passed
        // through.
        player.m_8999_(eternity, ETERNITY_POS.m_123341_() + 0.5D, ETERNITY_POS.m_123342_() + 1.0D, ETERNITY_POS.m_123343_() + 0.5D, player.m_146908_(), player.m_146909_());
        // Called after the teleport, so it runs with the player already in the eternity level.
        grantEternityAdvancement(player);
    }

}

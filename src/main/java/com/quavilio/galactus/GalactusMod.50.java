package com.quavilio.galactus;

import com.quavilio.galactus.item.ModBlocks;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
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

import org.joml.Vector3f;

@Mod("galaxy")
public class GalactusMod {

    private static final ResourceKey<Level> BATTLEWORLD_DIMENSION = ResourceKey.m_135785_(
            Registries.f_256858_, new ResourceLocation("galaxy", "battleworld"));
    private static final BlockPos BATTLEWORLD_SPAWN_POS = new BlockPos(0, 82, 0);

    // Позиция Алтаря Ядра Эго в Мире Битв.
    private static final BlockPos BATTLEWORLD_EGO_CORE_POS = new BlockPos(0, 80, 0);

    private static boolean DOOMSDAY_BATTLEWORLD_ACTIVE = false;
    private static boolean DOOMSDAY_BATTLEWORLD_PREPARED = false;
    private static boolean DOOMSDAY_EGO_SALVATION_READY = false;
    private static boolean DOOMSDAY_BATTLEWORLD_EXIT_PORTAL_OPEN = false;
    private static final Map<UUID, Integer> DOOMSDAY_EXIT_PORTAL_COOLDOWN = new HashMap<>();

    // Якоря Реальности в Мире Битв.
    private static final Set<BlockPos> DOOMSDAY_REALITY_ANCHORS = new HashSet<>();

    // Тик следующей волны в Мире Битв.
    private static int DOOMSDAY_NEXT_WAVE_TICK = 0;

    private static void ensureBattleworldPrepared(MinecraftServer server, boolean forceRebuild) {
        if (server == null) return;
        ServerLevel battleworld = server.m_129880_(BATTLEWORLD_DIMENSION);
        if (battleworld == null) return;

        // Once prepared, only the altar and, if open, the portal frame are re-stamped. The arena,
        // anchors and wave are left as they are. forceRebuild redoes everything and resets the
        // salvation and portal state.
        if (DOOMSDAY_BATTLEWORLD_PREPARED && !forceRebuild) {
            buildBattleworldEgoCoreAltar(battleworld);
            if (DOOMSDAY_BATTLEWORLD_EXIT_PORTAL_OPEN) {
                buildBattleworldExitPortalFrame(battleworld);
            }
            return;
        }

        BlockPos c = BATTLEWORLD_SPAWN_POS.m_6625_(3);
        int y = c.m_123342_();
        int radius = 128;

        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                // The disc has radius 128. x*x + z*z peaks at 2 * 128 * 128 = 32768, well within
                // int range.
                double distance = Math.sqrt((double) (x * x + z * z));
                if (distance > radius) continue;
                BlockPos pos = new BlockPos(c.m_123341_() + x, y, c.m_123343_() + z);

                BlockState ground;
                // The outer 6 blocks of the disc (distance above 122) get the border block.
                if (distance > radius - 6) ground = Blocks.f_50080_.m_49966_();
                else if (((x * 31) + (z * 17)) % 53 == 0 || ((x * x + z * z) % 71 == 0)) ground = Blocks.f_50450_.m_49966_();
                else if (((x + z) % 11) == 0) ground = Blocks.f_50735_.m_49966_();
                else if (((x - z) % 13) == 0) ground = Blocks.f_152559_.m_49966_();
                else ground = Blocks.f_50730_.m_49966_();
                battleworld.m_7731_(pos, ground, 3);
                battleworld.m_7731_(pos.m_7494_(), Blocks.f_50016_.m_49966_(), 3);
                battleworld.m_7731_(pos.m_6630_(2), Blocks.f_50016_.m_49966_(), 3);
                battleworld.m_7731_(pos.m_6630_(3), Blocks.f_50016_.m_49966_(), 3);

                // Random decoration stays out of the central area (distance 18 or less) and the
                // last 10 blocks of the rim (118 or more).
                if (distance > 18 && distance < radius - 10 && battleworld.f_46441_.m_188503_(95) == 0) {
                    battleworld.m_7731_(pos.m_7494_(), Blocks.f_50083_.m_49966_(), 3);
                }
            }
        }

        // Кольцо по краю арены.
        for (int i = -radius; i <= radius; i += 3) {
            // The ring is sampled every 3 blocks and mirrored onto all four sides of the disc. For
            // example, i = 0 gives zEdge = 128 and i = 128 gives 0. Since |i| never exceeds
            // radius, Math.max only guards the square root against a negative argument.
            int zEdge = (int) Math.floor(Math.sqrt((double) Math.max(0, radius * radius - i * i)));
            battleworld.m_7731_(new BlockPos(c.m_123341_() + i, y, c.m_123343_() + zEdge), Blocks.f_49991_.m_49966_(), 3);
            battleworld.m_7731_(new BlockPos(c.m_123341_() + i, y, c.m_123343_() - zEdge), Blocks.f_49991_.m_49966_(), 3);
            battleworld.m_7731_(new BlockPos(c.m_123341_() + zEdge, y, c.m_123343_() + i), Blocks.f_49991_.m_49966_(), 3);
            battleworld.m_7731_(new BlockPos(c.m_123341_() - zEdge, y, c.m_123343_() + i), Blocks.f_49991_.m_49966_(), 3);
        }

        // The 17x17 plaza sits one layer above the ground (y + 1), with two cleared layers over
        // it.
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) {
                battleworld.m_7731_(new BlockPos(c.m_123341_() + x, y + 1, c.m_123343_() + z), Blocks.f_50734_.m_49966_(), 3);
                battleworld.m_7731_(new BlockPos(c.m_123341_() + x, y + 2, c.m_123343_() + z), Blocks.f_50016_.m_49966_(), 3);
                battleworld.m_7731_(new BlockPos(c.m_123341_() + x, y + 3, c.m_123343_() + z), Blocks.f_50016_.m_49966_(), 3);
            }
        }

        // Две дороги крестом через центр.
        for (int x = -112; x <= 112; x++) {
            for (int w = -2; w <= 2; w++) {
                battleworld.m_7731_(new BlockPos(c.m_123341_() + x, y + 1, c.m_123343_() + w), Blocks.f_50736_.m_49966_(), 3);
                battleworld.m_7731_(new BlockPos(c.m_123341_() + w, y + 1, c.m_123343_() + x), Blocks.f_50736_.m_49966_(), 3);
            }
            // Every 16 blocks a marker goes at offset 3, just outside the road's half-width of 2.
            // % 16 == 0 also matches negative multiples.
            if (x % 16 == 0) {
                battleworld.m_7731_(new BlockPos(c.m_123341_() + x, y + 2, c.m_123343_() + 3), Blocks.f_50084_.m_49966_(), 3);
                battleworld.m_7731_(new BlockPos(c.m_123341_() + 3, y + 2, c.m_123343_() + x), Blocks.f_50084_.m_49966_(), 3);
            }
        }

        // Алтарь Ядра Эго.
        buildBattleworldEgoCoreAltar(battleworld);

        // The anchor set is cleared before the four anchors are added again, so a rebuild does not
        // accumulate stale positions.
        DOOMSDAY_REALITY_ANCHORS.clear();
        BlockPos[] anchors = new BlockPos[] {
                c.m_7918_(112, 2, 0),
                c.m_7918_(-112, 2, 0),
                c.m_7918_(0, 2, 112),
                c.m_7918_(0, 2, -112)
        };
        for (BlockPos anchor : anchors) {
            buildRealityAnchor(battleworld, anchor);
            DOOMSDAY_REALITY_ANCHORS.add(anchor.m_7949_());
        }
        // A full rebuild returns the salvation phase and exit portal to their initial closed
        // state.
        DOOMSDAY_EGO_SALVATION_READY = false;
        DOOMSDAY_BATTLEWORLD_EXIT_PORTAL_OPEN = false;
        DOOMSDAY_EXIT_PORTAL_COOLDOWN.clear();

        // Первая волна.
        spawnBattleworldWave(battleworld, c, true);

        // The prepared flag is set only after everything is built. An early return for a missing
        // server or level leaves it false, so the next call retries.
        DOOMSDAY_BATTLEWORLD_PREPARED = true;
        markGalaxyDataDirty(server);
    }

    /**
     * Строит Алтарь Ядра Эго: площадка 7x7 с блоком ядра в центре и четырьмя блоками вокруг него.
     */
    private static void buildBattleworldEgoCoreAltar(ServerLevel battleworld) {
        if (battleworld == null) return;
        BlockPos c = BATTLEWORLD_EGO_CORE_POS;

        // The 7x7 pad sits one layer below the core, with its outer ring in a different block and
        // two cleared layers above.
        for (int px = -3; px <= 3; px++) {
            for (int pz = -3; pz <= 3; pz++) {
                BlockPos p = c.m_7918_(px, -1, pz);
                BlockState state = (Math.abs(px) == 3 || Math.abs(pz) == 3)
                        ? Blocks.f_50723_.m_49966_()
                        : Blocks.f_50734_.m_49966_();
                battleworld.m_7731_(p, state, 3);
                battleworld.m_7731_(p.m_7494_(), Blocks.f_50016_.m_49966_(), 3);
                battleworld.m_7731_(p.m_6630_(2), Blocks.f_50016_.m_49966_(), 3);
            }
        }

        battleworld.m_7731_(c, Blocks.f_50729_.m_49966_(), 3);
        battleworld.m_7731_(c.m_122012_(), Blocks.f_50205_.m_49966_(), 3);
        battleworld.m_7731_(c.m_122019_(), Blocks.f_50205_.m_49966_(), 3);
        battleworld.m_7731_(c.m_122029_(), Blocks.f_50205_.m_49966_(), 3);
        battleworld.m_7731_(c.m_122024_(), Blocks.f_50205_.m_49966_(), 3);
        battleworld.m_7731_(c.m_7494_(), Blocks.f_50016_.m_49966_(), 3);
        battleworld.m_7731_(c.m_6630_(2), Blocks.f_50016_.m_49966_(), 3);
    }

    private static void buildRealityAnchor(ServerLevel battleworld, BlockPos pos) {
        if (battleworld == null || pos == null) return;
        // This builds a 5x5 pad under the anchor, with an edge ring and two cleared layers above
        // it.
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                BlockPos p = pos.m_7918_(x, -1, z);
                BlockState ground = (Math.abs(x) == 2 || Math.abs(z) == 2)
                        ? Blocks.f_50080_.m_49966_()
                        : Blocks.f_50734_.m_49966_();
                battleworld.m_7731_(p, ground, 3);
                battleworld.m_7731_(p.m_7494_(), Blocks.f_50016_.m_49966_(), 3);
                battleworld.m_7731_(p.m_6630_(2), Blocks.f_50016_.m_49966_(), 3);
            }
        }

        battleworld.m_7731_(pos, ModBlocks.DOOM_REALITY_ANCHOR.get().m_49966_(), 3);
        battleworld.m_7731_(pos.m_7494_(), Blocks.f_50184_.m_49966_(), 3);
        battleworld.m_7731_(pos.m_6630_(2), Blocks.f_50723_.m_49966_(), 3);
        battleworld.m_7731_(pos.m_122012_(), Blocks.f_50450_.m_49966_(), 3);
        battleworld.m_7731_(pos.m_122019_(), Blocks.f_50450_.m_49966_(), 3);
        battleworld.m_7731_(pos.m_122029_(), Blocks.f_50450_.m_49966_(), 3);
        battleworld.m_7731_(pos.m_122024_(), Blocks.f_50450_.m_49966_(), 3);
    }

    /**
     * Один раз включает фазу спасения через Ядро Эго и сообщает об этом всем игрокам.
     */
    private static void activateBattleworldEgoSalvationPhase(MinecraftServer server, String message) {
        if (server == null) return;
        // This runs only once: repeated calls send no further messages until the flag is reset by
        // a full rebuild.
        if (!DOOMSDAY_EGO_SALVATION_READY) {
            DOOMSDAY_EGO_SALVATION_READY = true;
            markGalaxyDataDirty(server);
            server.m_6846_().m_240416_(
                    Component.m_237113_(message), false);
            server.m_6846_().m_240416_(
                    Component.m_237113_("§dТеперь любой игрок с предметом Ядро Эго может прийти в центр Мира Битв и открыть большой односторонний портал в обычный мир."), false);
        }
    }

    /**
     * Открывает портал выхода в центре Мира Битв, останавливает волны и снимает усиления Дума.
     */
    private static void openBattleworldExitPortal(MinecraftServer server, ServerPlayer activator) {
        if (server == null) return;
        ServerLevel battleworld = server.m_129880_(BATTLEWORLD_DIMENSION);
        if (battleworld == null) return;

        // All state flags change before the data is marked dirty, so what gets saved already shows
        // waves stopped and the portal open. Setting READY directly skips the salvation
        // announcement.
        DOOMSDAY_BATTLEWORLD_ACTIVE = false;
        DOOMSDAY_BATTLEWORLD_EXIT_PORTAL_OPEN = true;
        DOOMSDAY_EGO_SALVATION_READY = true;
        DOOMSDAY_NEXT_WAVE_TICK = 0;
        DOOMSDAY_EXIT_PORTAL_COOLDOWN.clear();
        removeBattleworldDoomBoostsFromAll(server);
        markGalaxyDataDirty(server);

        buildBattleworldEgoCoreAltar(battleworld);
        buildBattleworldExitPortalFrame(battleworld);
        renderBattleworldExitPortal(battleworld, true);
        BlockPos c = BATTLEWORLD_EGO_CORE_POS;
        battleworld.m_8767_(ParticleTypes.f_123748_,
                c.m_123341_() + 0.5, c.m_123342_() + 3.0, c.m_123343_() + 0.5,
                260, 4.5, 3.0, 1.0, 0.10);
        battleworld.m_8767_(new DustParticleOptions(new Vector3f(0.0F, 1.0F, 0.35F), 2.5F),
                c.m_123341_() + 0.5, c.m_123342_() + 3.0, c.m_123343_() + 0.5,
                260, 4.2, 3.0, 0.8, 0.07);
        runConsoleCommand(server, battleworld, "playsound minecraft:block.end_portal.spawn master @a[distance=..140] "
                + (c.m_123341_() + 0.5) + " " + (c.m_123342_() + 3.0) + " " + (c.m_123343_() + 0.5) + " 1 0.75");
        runConsoleCommand(server, battleworld, "playsound minecraft:block.beacon.power_select master @a[distance=..140] "
                + (c.m_123341_() + 0.5) + " " + (c.m_123342_() + 3.0) + " " + (c.m_123343_() + 0.5) + " 1 0.55");

        // With no activator, the broadcast names the core itself.
        String who = activator == null ? "Ядро Эго" : activator.m_36316_().getName();
        server.m_6846_().m_240416_(
                Component.m_237113_("§a" + who + " открыл Ядром Эго большой односторонний портал в обычный мир."), false);
        server.m_6846_().m_240416_(
                Component.m_237113_("§7Портал стоит в центре Мира Битв и не закрывается сам."), false);
    }

    private static void buildBattleworldExitPortalFrame(ServerLevel battleworld) {
        if (battleworld == null) return;
        BlockPos c = BATTLEWORLD_EGO_CORE_POS;
        int baseY = c.m_123342_() + 1;
        int z = c.m_123343_();

        // The frame spans 11 blocks wide (x -5..5), 9 tall (y 0..8) and 3 deep (dz -1..1). The
        // bottom row is frame only where |x| >= 4, leaving a 7-wide opening at floor level.
        for (int x = -5; x <= 5; x++) {
            for (int y = 0; y <= 8; y++) {
                for (int dz = -1; dz <= 1; dz++) {
                    BlockPos p = new BlockPos(c.m_123341_() + x, baseY + y, z + dz);
                    boolean frame = Math.abs(x) == 5 || y == 8 || (y == 0 && Math.abs(x) >= 4);
                    boolean innerTrim = (Math.abs(x) == 4 || y == 7) && !frame;
                    if (frame) {
                        // Frame cells alternate between two blocks by the parity of x + y + dz,
                        // like a checkerboard.
                        BlockState state = ((x + y + dz) & 1) == 0
                                ? Blocks.f_50723_.m_49966_()
                                : Blocks.f_50080_.m_49966_();
                        setBlockIfChanged(battleworld, p, state);
                    } else if (innerTrim && dz == 0) {
                        setBlockIfChanged(battleworld, p, Blocks.f_50205_.m_49966_());
                    } else if (Math.abs(x) <= 3 && y >= 0 && y <= 6) {
                        setBlockIfChanged(battleworld, p, Blocks.f_50016_.m_49966_());
                    }
                }
            }
        }

        // This 13x7 floor is at core level and overwrites the core cell, so the core is set again
        // afterwards.
        for (int x = -6; x <= 6; x++) {
            for (int dz = -3; dz <= 3; dz++) {
                BlockPos p = c.m_7918_(x, 0, dz);
                if (Math.abs(x) == 6 || Math.abs(dz) == 3) {
                    setBlockIfChanged(battleworld, p, Blocks.f_50723_.m_49966_());
                } else {
                    setBlockIfChanged(battleworld, p, Blocks.f_50734_.m_49966_());
                }
            }
        }
        setBlockIfChanged(battleworld, c, Blocks.f_50729_.m_49966_());
        setBlockIfChanged(battleworld, c.m_7494_(), Blocks.f_50016_.m_49966_());
        setBlockIfChanged(battleworld, c.m_6630_(2), Blocks.f_50016_.m_49966_());
    }

    private static void setBlockIfChanged(ServerLevel battleworld, BlockPos pos, BlockState wanted) {
        // Writes only when the state differs. The frame is re-stamped on every prepared call, so
        // unchanged blocks cause no updates.
        if (!battleworld.m_8055_(pos).equals(wanted)) {
            battleworld.m_7731_(pos, wanted, 3);
        }
    }

    private static boolean isBattleworldExitPortalFrameIntact(ServerLevel battleworld) {
        BlockPos c = BATTLEWORLD_EGO_CORE_POS;
        int baseY = c.m_123342_() + 1;
        int z = c.m_123343_();
        // Only a few cells are sampled: the core, both side pillars at the bottom, the top centre
        // and two opposite floor corners. Damage elsewhere still counts as intact.
        return battleworld.m_8055_(c).m_60713_(Blocks.f_50729_)
                && isObsidianFrame(battleworld.m_8055_(new BlockPos(c.m_123341_() - 5, baseY, z)))
                && isObsidianFrame(battleworld.m_8055_(new BlockPos(c.m_123341_() + 5, baseY, z)))
                && isObsidianFrame(battleworld.m_8055_(new BlockPos(c.m_123341_(), baseY + 8, z)))
                && battleworld.m_8055_(c.m_7918_(-6, 0, -3)).m_60713_(Blocks.f_50723_)
                && battleworld.m_8055_(c.m_7918_(6, 0, 3)).m_60713_(Blocks.f_50723_);
    }

    private static boolean isObsidianFrame(BlockState state) {
        return state.m_60713_(Blocks.f_50080_) || state.m_60713_(Blocks.f_50723_);
    }

    private static void renderBattleworldExitPortal(ServerLevel battleworld, boolean burst) {
        if (battleworld == null) return;
        BlockPos c = BATTLEWORLD_EGO_CORE_POS;
        double cx = c.m_123341_() + 0.5;
        double cy = c.m_123342_() + 5.0;
        double cz = c.m_123343_() + 0.5;
        // The ring is an ellipse, 4.1 wide by 3.2 tall, in the x-y plane through the portal's
        // centre slice. A burst uses 72 points (5 degrees apart) with 3 particles each; otherwise
        // 28 points with 1 each.
        int ringPoints = burst ? 72 : 28;
        for (int i = 0; i < ringPoints; i++) {
            double angle = Math.PI * 2.0 * i / ringPoints;
            double px = cx + Math.cos(angle) * 4.1;
            double py = cy + Math.sin(angle) * 3.2;
            battleworld.m_8767_(
                    new DustParticleOptions(new Vector3f(0.0F, 1.0F, 0.35F), burst ? 2.0F : 1.35F),
                    px, py, cz, burst ? 3 : 1, 0.04, 0.04, 0.04, 0.0);
        }
        battleworld.m_8767_(ParticleTypes.f_123760_, cx, cy, cz,
                burst ? 260 : 55, 3.4, 2.5, 0.32, burst ? 0.28 : 0.12);
        battleworld.m_8767_(new DustParticleOptions(new Vector3f(0.55F, 1.0F, 0.55F), 1.6F),
                cx, cy, cz, burst ? 160 : 18, 2.8, 2.1, 0.22, 0.03);
    }

}

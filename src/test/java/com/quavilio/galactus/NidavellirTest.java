/*
 * Exercises the Nidavellir forge realm through typed commands on one started server: arriving and
 * rebuilding the forge, the Bifrost rod's trip back to the overworld, the anvil forging
 * Stormbreaker, the crucible-to-mold Mjolnir cast and molten uru burning a mob. All tests share
 * one world, so each enters with /nidavellir and the later ones leave with /nidavellir_return to
 * hand the next test a known starting place.
 */
package com.quavilio.galactus;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.*;
import com.quavilio.galactus.entity.MjolnirEntity;
import com.quavilio.galactus.item.MjolnirCastingBlock;
import com.quavilio.galactus.item.ModBlocks;
import com.quavilio.galactus.item.UruCrucibleBlock;
import com.quavilio.galactus.thor.NidavellirForge;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Ordered: the commands test checks the fresh forge, the cast breaks the casting block. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class NidavellirTest extends RealmHost {
    /**
     * Block positions as "x y z" text, appended to "use", "place" and "break" commands; CRUCIBLE
     * and LEVER are the same spots that the first test checks through block(0, 95, 140) and
     * block(-8, 94, 145).
     */
    static final String LOCK = "0 92 188", ROD = "0 93 188", ANVIL = "0 92 158", CRUCIBLE = "0 95 140", CASTING = "0 92 150", LEVER = "-8 94 145";

    @BeforeAll
    static void startServer() throws Exception {
        // Starts the shared server once for the whole class and advances it one tick before any
        // test types a command.
        start(false);
        run("tick 1");
    }

    static BlockState casting() {
        // Reads from the Nidavellir dimension directly rather than through here(), so it gives the
        // same block whichever dimension the player is in.
        return level(NidavellirForge.DIMENSION).m_8055_(NidavellirForge.CASTING_POS);
    }

    @Test
    @Order(1)
    void commandsVisitTheBuiltForgeAndTheRodSendsBack() {
        run("/nidavellir");
        assertEquals("galaxy:nidavellir", dim());
        // The arrival point is fixed, so the player's read coordinate after /nidavellir is exactly
        // 171.0.
        assertEquals(171.0, host.player.m_20189_());
        assertTrue(block(0, 84, 158).m_60713_(Blocks.f_50723_) && block(0, 95, 140).m_60713_(ModBlocks.URU_CRUCIBLE.get())
                && casting().m_60713_(ModBlocks.MJOLNIR_CASTING_BLOCK.get()) && block(-8, 94, 145).m_60713_(Blocks.f_50164_));

        // Overwrites one checked forge block with flag 2, so /nidavellir rebuild has something to
        // restore; the assertion after the rebuild sees the original block type back.
        here().m_7731_(new BlockPos(0, 84, 158), Blocks.f_50016_.m_49966_(), 2);
        assertTrue(shown(run("/nidavellir rebuild"), "построен заново"));
        assertTrue(block(0, 84, 158).m_60713_(Blocks.f_50723_));

        assertTrue(shown(run("use " + ROD), "§bБиврёст захватывает тебя..."));
        // A second use while the first trip is pending gets a different message, so the trip is
        // not started twice.
        assertTrue(shown(run("use " + ROD), "§bБиврёст уже активирован."));
        // 75 ticks let the Bifrost delay run out; the player then lands in the overworld at a
        // height of 65.0.
        run("tick 75");
        assertEquals("minecraft:overworld", dim());
        assertEquals(65.0, host.player.m_20186_());
    }

    @Test
    @Order(2)
    void awakenedAnvilForgesStormbreakerFromFullMaterials() {
        run("/nidavellir", "place minecraft:anvil " + ANVIL, "hold galaxy:stormbreaker_mold");
        // Until the forge is awakened, the anvil refuses even with the right mold in hand.
        assertTrue(shown(run("use " + ANVIL), "§cСначала пробуди кузню"));
        run("sneak", "hold minecraft:nether_star");
        // Awakening takes a sneaking use of LOCK with a nether star; the count of 1 afterwards
        // shows the star is not consumed.
        assertTrue(shown(run("use " + LOCK), "§bСердце Нидавеллира пробуждается."));
        assertEquals(1, count("minecraft:nether_star"), "awakening keeps the star");
        run("sneak off", "hold galaxy:mjolnir_mold");
        // The Mjolnir mold is turned away at the anvil and sent to the casting block instead.
        assertTrue(shown(run("use " + ANVIL), "§7Форма Мьёльнира теперь используется только в заливочном блоке"));

        run("hold galaxy:stormbreaker_mold");
        give("galaxy:uru_ingot", 15);
        give("minecraft:netherite_ingot", 4);
        give("minecraft:nether_star", 1);
        give("minecraft:dark_oak_log", 1);
        // With 15 uru, 4 netherite, 1 star and 1 log the forge refuses; after one more ingot (16
        // uru) the same use succeeds, so 15 uru is one short.
        assertTrue(shown(run("use " + ANVIL), "§cГром-секира: форма Гром-секиры"));
        assertEquals(15, count("galaxy:uru_ingot"), "a refused forge takes nothing");
        give("galaxy:uru_ingot", 1);
        // The mold may also be held in the off hand.
        host.player.m_21008_(InteractionHand.OFF_HAND, host.player.m_21205_());
        // Emptying the main hand leaves the mold only in the off hand, so the next use proves the
        // off-hand path.
        run("hold minecraft:air");
        assertTrue(shown(run("use " + ANVIL), "§dУру для Гром-секиры загружен"));
        // Acceptance takes every uru ingot and the mold: both counts fall to 0 and the off hand is
        // empty.
        assertEquals(0, count("galaxy:uru_ingot") + count("galaxy:stormbreaker_mold"));
        assertTrue(host.player.m_21206_().m_41619_());
        assertTrue(shown(run("use " + ANVIL), "§6Кузня уже работает."));

        // The 200 ticks cover the forging time; the result appears as an item entity in the level,
        // not in the inventory.
        List<String> out = run("tick 200");
        assertTrue(shown(out, "§dГром-секира готова"), text(out));
        assertTrue(entities(here(), ItemEntity.class).stream().anyMatch(i -> i.m_32055_().m_150930_(item("galaxy:stormbreaker"))));
        run("/nidavellir_return");
    }

    @Test
    @Order(3)
    void starBeamPoursUruIntoThePackedMoldAndTheCastGivesMjolnir() {
        run("/nidavellir", "hold galaxy:uru_ingot 8");
        List<String> out = List.of();
        // Each use loads one ingot; only the output of the last of the eight uses is kept, and it
        // must report 8/8.
        for (int i = 0; i < 8; i++) out = run("use " + CRUCIBLE);
        assertTrue(shown(out, "[actionbar] §dУру в тигеле: 8/8 слитков"), text(out));
        // The mold goes into the casting block first, then obsidian is used on it as the packing,
        // after which MOLD_TYPE reads 1.
        run("hold galaxy:mjolnir_mold", "use " + CASTING, "hold minecraft:obsidian");
        assertTrue(shown(run("use " + CASTING), "§7Огнеупорная набивка"));
        assertEquals(1, casting().m_61143_(MjolnirCastingBlock.MOLD_TYPE));

        // The lever starts the pour; uru is then seen at 0 95 141, next to the crucible, both at
        // 1000 ticks and again at 1400.
        assertTrue(shown(run("use " + LEVER), "§bКольца совместили апертуру."));
        run("tick 1000");
        assertTrue(block(0, 95, 141).m_60713_(ModBlocks.MOLTEN_URU.get()), "molten uru runs down the channel while it melts");
        run("tick 400");
        assertTrue(block(0, 95, 141).m_60713_(ModBlocks.MOLTEN_URU.get()), "molten uru runs down the channel");
        // After the pour the block is at STAGE 1 with FILL 8, one per ingot, and the crucible's
        // INGOTS is back to 0.
        assertEquals(1, casting().m_61143_(MjolnirCastingBlock.STAGE));
        assertEquals(8, casting().m_61143_(MjolnirCastingBlock.FILL));
        assertEquals(0, block(0, 95, 140).m_61143_(UruCrucibleBlock.INGOTS));
        // Using the lever again this soon is refused while its drive cools down.
        assertTrue(shown(run("use " + LEVER), "§cПривод колец охлаждается"));

        run("tick 1200", "hold minecraft:air");
        // After 1200 more ticks an empty-handed use only asks for a stick as the handle; a stick
        // and 60 ticks then bring STAGE to 3.
        assertTrue(shown(run("use " + CASTING), "§eВставь палку как рукоять."));
        run("hold minecraft:stick", "use " + CASTING, "tick 60");
        assertEquals(3, casting().m_61143_(MjolnirCastingBlock.STAGE));
        // Breaking the finished block spawns a MjolnirEntity holding the mjolnir stack and grants
        // the forged-Mjolnir advancement.
        run("break " + CASTING);
        assertTrue(entities(here(), MjolnirEntity.class).stream().anyMatch(m -> m.getHammerStack().m_150930_(item("galaxy:mjolnir"))));
        assertTrue(advancement("galaxy:thor/forged_mjolnir"));
        run("/nidavellir_return");
    }

    @Test
    @Order(4)
    void moltenUruSetsWhatWadesInAlight() {
        run("/nidavellir");
        // Places molten uru (flag 3) at a spot away from the forge and summons a zombie in the
        // middle of that block; after two ticks it must be burning and below full health.
        here().m_7731_(new BlockPos(30, 92, 100), ModBlocks.MOLTEN_URU.get().m_49966_(), 3);
        LivingEntity zombie = (LivingEntity) summon("minecraft:zombie", 30.5, 92, 100.5);
        run("tick 2");
        assertTrue(zombie.m_6060_() && zombie.m_21223_() < zombie.m_21233_(), "burnt");
        run("/nidavellir_return");
    }
}

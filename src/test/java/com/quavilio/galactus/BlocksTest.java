/*
 * Drives the mod's blocks on one server through the host's command runner and checks chat output,
 * tags, position and inventory. The blocks covered are the gamma chamber, the paired doors, the
 * stone storage, the prison suppressor, Doom's tech, the vision trap, the scarlet altar and the
 * radio. All tests share one player, so several tests undo what they changed, such as tags, the
 * inventory or the head slot. Each test places its blocks at its own far-apart coordinates.
 */
package com.quavilio.galactus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import com.quavilio.galactus.item.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BlocksTest extends GalaxyHost {
    @BeforeAll
    static void startServer() throws Exception {
        start(false);
    }

    /**
     * Puts count items into the player's inventory as one stack.
     */
    private static void give(Item item, int count) {
        host.player.m_150109_().m_36054_(new ItemStack(item, count));
    }

    /**
     * Sums the stack sizes of matching items over every inventory slot, so split stacks count
     * together; the result is 0 when nothing matches.
     */
    private static int count(Item item) {
        int n = 0;
        for (int i = 0; i < host.player.m_150109_().m_6643_(); i++) {
            ItemStack stack = host.player.m_150109_().m_8020_(i);
            if (stack.m_150930_(item)) n += stack.m_41613_();
        }
        return n;
    }

    @Test
    void gammaChamberChargesTheHulkPowerOnce() {
        // Starts from an empty inventory so the list of needed items and the leftover counts are
        // predictable.
        host.player.m_150109_().m_6211_();
        List<String> out = run("goto 0 64 -2", "place galaxy:gamma_chamber 0 64 0", "use 0 64 0");
        assertTrue(shown(out, "§cГамма-камера не заряжена. Нужны предметы:"), text(out));
        assertTrue(shown(out, "§7- §c32x §f"), text(out));
        give(Items.f_42686_, 1);
        give(Items.f_42747_, 1);
        give(Items.f_42747_, 1);
        give(Items.f_42065_, 1);
        give(Items.f_42729_, 4);
        give(Items.f_220224_, 4);
        give(Items.f_42110_, 8);
        give(Items.f_42525_, 16);
        give(Items.f_42542_, 16);
        // 33 of this item are given and 1 must remain, so the chamber takes 32, the amount its
        // list asked for. The single item checked next is taken completely.
        give(Items.f_42518_, 33);
        out = run("use 0 64 0");
        assertTrue(shown(out, "§2Гамма-камера пробудила нестабильную силу. Сильный урон превратит тебя в Халка."), text(out));
        assertTrue(shown(out, "[host] superpower add galaxy:hulk @s"), text(out));
        assertTrue(host.player.m_19880_().contains("galaxy_hulk_power_loaded"));
        assertEquals(1, count(Items.f_42518_));
        assertEquals(0, count(Items.f_42686_));
        // With the power tag already set, a second use charges nothing, so the newly given item
        // stays.
        give(Items.f_42686_, 1);
        out = run("use 0 64 0");
        assertTrue(shown(out, "§2Гамма-сила уже нестабильна внутри тебя."), text(out));
        assertEquals(1, count(Items.f_42686_), "nothing is charged twice");
        // Removes the tag and empties the inventory so later tests start with a player who has
        // neither.
        host.player.m_20137_("galaxy_hulk_power_loaded");
        host.player.m_150109_().m_6211_();
    }

    @Test
    void interdimensionalDoorsPairAndCarryThePlayerAcross() {
        // The first door reports that it is unlinked. A second door placed 20 blocks away, after
        // 20 ticks, links the pair, and using the first door moves the player to the second.
        List<String> out = run("goto 300 64 298", "place galaxy:interdimensional_door 300 64 300", "use 300 64 300");
        assertTrue(shown(out, "§bПервая межпространственная дверь поставлена."), text(out));
        assertTrue(shown(out, "[actionbar] §7Эта дверь ещё не связана со второй."), text(out));
        out = run("tick 20", "place galaxy:interdimensional_door 320 64 300");
        assertTrue(shown(out, "§bМежпространственные двери связаны."), text(out));
        run("use 300 64 300");
        assertEquals(new BlockPos(320, 64, 300), host.player.m_20183_());
        // A trip straight back is refused during the 80-tick cooldown. After the far door is
        // broken and 80 ticks pass, the near door reports unlinked again.
        run("goto 300 64 298", "use 300 64 300");
        assertEquals(new BlockPos(300, 64, 298), host.player.m_20183_(), "80 tick cooldown after a trip");
        out = run("break 320 64 300", "tick 80", "use 300 64 300");
        assertTrue(shown(out, "[actionbar] §7Эта дверь ещё не связана со второй."), "the link is dropped: " + text(out));
    }

    @Test
    void stoneStorageKeepsOneStoneOfEachKind() {
        // A diamond block is refused. The output of the next three clicks must include the placed
        // message, the refusal of a second identical stone and the 1/6 count. Two sneaking clicks
        // then take the one stone out and find the storage empty.
        List<String> out = run("goto 600 64 598", "place galaxy:infinity_stone_storage 600 64 600", "hold minecraft:diamond_block", "use 600 64 600");
        assertTrue(shown(out, "§cВ это хранилище можно класть только Камни Бесконечности."), text(out));
        out = run("hold infinity:mind_stone", "use 600 64 600", "hold infinity:scepter", "use 600 64 600", "hold minecraft:air", "use 600 64 600");
        assertTrue(shown(out, "§aКамень Разума помещён в хранилище.") && shown(out, "§cТакой камень уже лежит в хранилище."), text(out));
        assertTrue(shown(out, "§6Хранилище Камней: §e1/6§6."), text(out));
        out = run("sneak", "use 600 64 600", "use 600 64 600", "sneak off");
        assertTrue(shown(out, "§6Из хранилища извлечён 1 камень.") && shown(out, "§cВ хранилище нет камней."), text(out));
        assertEquals(1, count(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("infinity:mind_stone"))));
    }

    @Test
    void prisonSuppressorLocksPowersAndCommandsNearby() {
        // The suppressor at z 900 leaves the player alone at z 894, six blocks off, but catches
        // them at z 895. Inside the zone commands are blocked and item use is cancelled, so the
        // held stack keeps its count of 1.
        List<String> out = run("goto 900 64 894", "place galaxy:prison_suppressor 900 64 900");
        assertTrue(shown(out, "§aПодавитель тюрьмы установлен."), text(out));
        out = run("tick 5");
        assertFalse(host.player.m_19880_().contains("galaxy_prison_suppressed"), "6 blocks away is outside");
        out = run("goto 900 64 895", "tick 5");
        assertTrue(host.player.m_19880_().contains("galaxy_prison_suppressed"), text(out));
        assertTrue(shown(out, "[host] ability lock "), text(out));
        out = run("/hulk status");
        assertTrue(shown(out, "§cВ зоне тюрьмы команды заблокированы."), text(out));
        run("hold galaxy:ego_core", "use");
        assertEquals(1, host.player.m_21205_().m_41613_(), "item use is cancelled");
        // /prison off clears the tag within 20 ticks, and the block is then broken.
        out = run("/prison off", "tick 20");
        assertTrue(shown(out, "§7Подавитель тюрьмы выключен."), text(out));
        assertFalse(host.player.m_19880_().contains("galaxy_prison_suppressed"));
        run("break 900 64 900", "hold minecraft:air");
    }

    @Test
    void doomTechBlocksAnswerOnlyDoom() {
        // Without the Doom mask the radar only refuses. With the mask on the head, the radar and
        // the deployment station respond, and the head slot is emptied afterwards.
        List<String> out = run("goto 1200 64 1198", "place galaxy:doom_radar 1200 64 1200", "use 1200 64 1200");
        assertTrue(shown(out, "§2Радар Латверии установлен. Сеть Дума получила сигнал."), text(out));
        assertTrue(shown(out, "§cРадар Латверии подчиняется только Доктору Думу."), text(out));
        host.player.m_8061_(EquipmentSlot.HEAD, new ItemStack(ModItems.DOOM_MASK.get()));
        out = run("use 1200 64 1200", "place galaxy:doom_deployment_station 1203 64 1200",
                "use 1203 64 1200");
        assertTrue(shown(out, "§2Радар Латверии активен"), text(out));
        assertTrue(shown(out, "§7Отправить 3 дрона: §e/doomstation drones <ник>"), text(out));
        host.player.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
        run("tick 10");
    }

    @Test
    void visionTrapPlateHoldsAVision() {
        // The player stands at z 1504, four blocks from the plate at z 1500, so a pull toward the
        // plate makes the z velocity negative. Setting the powered tag traps the player, and
        // removing it frees them on the next tick.
        run("goto 1500 64 1504", "place galaxy:vision_trap_plate 1500 64 1500");
        List<String> out = run("tag galaxy_vision_powered");
        assertTrue(host.player.m_19880_().contains("galaxy_vision_trapped"), text(out));
        assertTrue(shown(out, "[host] superpower add galaxy:vision_trapped @s"), text(out));
        assertTrue(host.player.m_20184_().f_82481_ < 0.0D, "pulled toward the plate");
        host.player.m_20137_("galaxy_vision_powered");
        run("tick 1");
        assertFalse(host.player.m_19880_().contains("galaxy_vision_trapped"));
    }

    @Test
    void scarletAltarWithTheScepterAwakensWandaOrQuicksilver() {
        // The altar first asks for the scepter or the mind stone, keeps the scepter once it is
        // inserted, and lists what the ritual needs. With the ingredients given, the ritual
        // awakens one of two powers, so either message passes, and all 64 of the stacked
        // ingredient are used up.
        List<String> out = run("sneak off", "goto 1800 64 1798", "place galaxy:scarlet_altar 1800 64 1800", "hold minecraft:air", "use 1800 64 1800");
        assertTrue(shown(out, "§cСначала вставь Скипетр Локи или Камень Разума в Алтарь Мутации."), text(out));
        out = run("hold infinity:scepter", "use 1800 64 1800", "hold minecraft:air", "use 1800 64 1800");
        assertTrue(shown(out, "вставлен в Алтарь Мутации. Он не будет потрачен при ритуале."), text(out));
        assertTrue(shown(out, "§cДля ритуала нужны: "), text(out));
        run("hold minecraft:stick");
        give(Items.f_42686_, 1);
        give(Items.f_42747_, 1);
        give(Items.f_150998_, 4);
        give(Items.f_42451_, 64);
        give(Items.f_42545_, 4);
        out = run("hold minecraft:air", "use 1800 64 1800");
        assertTrue(shown(out, "пробудил в тебе Алую магию Ванды...") || shown(out, "пробудил в тебе силу Ртути..."), text(out));
        assertEquals(0, count(Items.f_42451_));
    }

    @Test
    void brokenRadioStopsItsSound() {
        List<String> out = run("goto 2100 64 2098", "place galaxy:radio 2100 64 2100", "hold minecraft:air", "use 2100 64 2100");
        assertTrue(shown(out, "Радио включено: "), text(out));
        // Breaking the radio must issue a stopsound limited by distance.
        out = run("break 2100 64 2100");
        assertTrue(shown(out, " run stopsound @a[distance=.."), text(out));
    }
}

/*
 * Drives Doctor Strange's powers on a live test server by setting request tags on the host,
 * sending network packets and advancing ticks, then checks tags, persistent data, entities, blocks
 * and the output lines the helpers return. One server is started for the whole class. Before each
 * test the world is reset, the loadout and alchemy keys are cleared from the host's persistent
 * data, and the sling-ring tag is added, so every test starts as a ring-holding Strange with no
 * stored loadout or mana. The messages asserted show loadout 1 as Supreme and loadout 2 as the
 * Alchemist, and out-of-range numbers are clamped to the nearest of them. Tests that leave
 * something open, such as a portal, an Eye or a death, undo it at the end so later tests are not
 * affected.
 */
package com.quavilio.galactus;

import static org.junit.jupiter.api.Assertions.*;

import com.quavilio.galactus.network.GalaxyNetwork;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.DragonFireball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Doctor Strange: astral projection, spells, Supreme spells, time, loadouts, alchemy, rings and portal clicks. */
class StrangeTest extends PowerTestSupport {
    @BeforeAll static void startServer() throws Exception { start(false); }

    /**
     * The host player's persistent compound; tests read and write the power state here directly
     * instead of going through packets.
     */
    static CompoundTag data() { return host.player.getPersistentData(); }

    @BeforeEach void reset() {
        resetWorld();
        // Removing these four keys puts the loadout back to its unset state and makes alchemy mana
        // unseeded, which the loadout test needs in order to see the first seeding to 500.
        for (String key : List.of("GalaxyStrangeLoadout", "GalaxyAlchemyMana", "GalaxyAlchemyManaMaximum", "GalaxyAlchemySelectedEntry")) data().m_128473_(key);
        // This tag is what marks the host as Strange. Tests that need a caster without Strange's
        // power remove it by hand.
        run("tag galaxy_strange_has_sling_ring");
    }

    @Test
    void astralToggleFreezesTheBodyAndBringsItBack() {
        // The first toggle turns astral projection on, with the cast sound and the active tag as
        // its signs.
        List<String> out = capture(GalaxyNetwork::sendStrangeAstralToggle);
        assertTrue(shown(out, "playsound minecraft:entity.illusioner.cast_spell"), String.join("\n", out));
        assertTrue(tags().contains("galaxy_strange_astral_active"));
        // While projecting, a goto to x 6 must leave the body where it was, so the x coordinate
        // stays at 0.5.
        run("goto 6 65 6", "tick 2");
        assertEquals(0.5, host.player.m_20185_(), 1e-6);
        // A second toggle ends the projection with the chime and clears the tag.
        out = capture(GalaxyNetwork::sendStrangeAstralToggle);
        assertTrue(shown(out, "playsound minecraft:block.amethyst_block.chime"));
        assertFalse(tags().contains("galaxy_strange_astral_active"));
    }

    @Test
    void astralNeedsStrangeAndAnArmedStrikeTogglesAnotherPlayer() {
        // Wong stands two blocks in front of the host, within reach of an attack.
        ServerPlayer wong = join("Wong", 0.5, 65, 2.5);
        // A plain attack, with no armed strike, must not send Wong astral.
        run("attack " + wong.m_19879_());
        assertFalse(wong.m_19880_().contains("galaxy_strange_astral_active"));
        // The pulse tag arms the strike; after two ticks a hit toggles the target's projection on,
        // and the next hit (below) toggles it off again.
        run("tag galaxy_strange_astral_strike_pulse", "tick 2", "attack " + wong.m_19879_());
        assertTrue(wong.m_19880_().contains("galaxy_strange_astral_active"));
        run("attack " + wong.m_19879_());
        assertFalse(wong.m_19880_().contains("galaxy_strange_astral_active"));
        // After 30 ticks the arming has run out, so a further hit no longer toggles Wong on.
        run("tick 30", "attack " + wong.m_19879_());
        assertFalse(wong.m_19880_().contains("galaxy_strange_astral_active"));
        // The power-loaded tag alone is not enough: with the sling-ring tag gone, the toggle
        // packet is answered with the refusal message and no projection starts.
        run("tag galaxy_strange_power_loaded", "tick 1");
        host.player.m_19880_().remove("galaxy_strange_has_sling_ring");
        assertTrue(shown(capture(GalaxyNetwork::sendStrangeAstralToggle), "§cНужна сила Доктора Стрэнджа."));
        assertFalse(tags().contains("galaxy_strange_astral_active"));
    }

    @Test
    void boltsHitWhatIsInFrontAndTheSupremeLoadoutFreezesTime() {
        // One zombie 5 blocks ahead on +z and one 5 blocks behind, to show that bolts only reach
        // the front in the classic loadout.
        LivingEntity front = summon("minecraft:zombie", 0.5, 65, 5.5);
        LivingEntity behind = summon("minecraft:zombie", 0.5, 65, -5.5);
        run("tag galaxy_strange_bolts", "tick 2");
        // The front zombie drops from 20 to 5 health, so a bolt deals 15 and adds slowness at
        // amplifier 6; the zombie behind keeps all 20.
        assertEquals(5.0F, front.m_21223_(), 0.01F);
        assertEquals(6, amplifier(front, "minecraft:slowness"));
        assertEquals(20.0F, behind.m_21223_());
        // Under loadout 1 the same bolts tag also reaches the zombie behind, which ends with
        // slowness at amplifier 20 and no longer alive.
        capture(() -> GalaxyNetwork.sendStrangeLoadout(1));
        run("tag galaxy_strange_bolts", "tick 2");
        assertEquals(20, amplifier(behind, "minecraft:slowness"));
        assertFalse(behind.m_6084_());
    }

    @Test
    void supremeSpellsSpawnTheirEffectsAndTargetedOnesNeedATarget() {
        capture(() -> GalaxyNetwork.sendStrangeLoadout(1));
        // Facing yaw 180 turns the caster toward -z before the dragon spell is cast, so the five
        // fireballs are launched that way.
        run("look 180 0", "tag galaxy_strange_supreme_dragon", "tick 2");
        assertEquals(5, count("minecraft:dragon_fireball"));
        run("tick 8", "look 0 0");
        // Eight ticks later all five fireballs are still alive and past z -2.5, which shows they
        // travelled along the look rather than staying at the caster.
        assertEquals(5, entities().stream().filter(e -> e instanceof DragonFireball && e.m_6084_() && e.m_20189_() < -2.5).count(), "flown off ahead");
        assertEquals(1, count("galaxy:strange_magic_effect"));
        // With no creature in front, the bands spell spawns no second effect, while the nothing
        // spell's tag is still taken away.
        run("tag galaxy_strange_supreme_bands", "tag galaxy_strange_supreme_nothing", "tick 2");
        assertEquals(1, count("galaxy:strange_magic_effect"));
        assertFalse(tags().contains("galaxy_strange_supreme_nothing"));
        // A zombie 8 blocks ahead gives the bands a target: the effect count rises to 2 and the
        // zombie gets slowness 20 and dies.
        LivingEntity target = summon("minecraft:zombie", 0.5, 65, 8.5);
        run("tag galaxy_strange_supreme_bands", "tick 2");
        assertEquals(2, count("galaxy:strange_magic_effect"));
        assertEquals(20, amplifier(target, "minecraft:slowness"));
        assertFalse(target.m_6084_());
    }

    @Test
    void balthakLightningStrikesAlongTheLook() {
        // One dummy straight along the look and one 6 blocks to the side; only the first lies on
        // the lightning's line.
        LivingEntity ahead = dummy(0.5, 10.5);
        LivingEntity aside = dummy(6.5, 0.5);
        List<String> out = run("tag galaxy_strange_balthak_lightning", "tick 2");
        assertTrue(shown(out, "playsound minecraft:entity.lightning_bolt.thunder"), String.join("\n", out));
        // The struck dummy loses 24 health and gets slowness at amplifier 3, while the one to the
        // side loses nothing.
        assertEquals(24.0F, lost(ahead));
        assertEquals(3, amplifier(ahead, "minecraft:slowness"));
        assertEquals(0.0F, lost(aside));
    }

    @Test
    void sanctumNovaHitsAllAroundAndShieldsTheCaster() {
        // The nova reaches a dummy 4 blocks behind the caster but not one 14 blocks ahead, so its
        // reach lies between those distances in every direction.
        LivingEntity behind = dummy(0.5, -4.5);
        LivingEntity far = dummy(0.5, 14.5);
        run("tag galaxy_strange_sanctum_nova", "tick 2");
        assertEquals(19.0F, lost(behind));
        assertEquals(0, amplifier(behind, "minecraft:glowing"));
        assertEquals(0.0F, lost(far));
        // Resistance at amplifier 2 on the host is the shield the nova gives its caster.
        assertEquals(2, amplifier(host.player, "minecraft:resistance"));
    }

    @Test
    void withoutTheEyeOfAgamottoTimePowersStayOff() {
        capture(() -> GalaxyNetwork.sendStrangeLoadout(1));
        // Supreme is chosen but no Eye is worn, so after 20 ticks the rewind request has been
        // dropped, no rewind is running and the time power was never added.
        List<String> out = run("tag galaxy_strange_supreme_rewind", "tick 20");
        assertFalse(tags().contains("galaxy_strange_supreme_rewind"));
        assertFalse(tags().contains("galaxy_strange_rewind_active"));
        assertFalse(shown(out, "superpower add galaxy:strange_supreme_time"));
        // A loop set up earlier does not cancel death without the Eye.
        data().m_128379_("GalaxyStrangeSupremeLoopActive", true);
        data().m_128379_("GalaxyStrangeLoopAnchorSet", true);
        // A 300-block fall kills the host even with both loop flags set; the respawn afterwards
        // brings the player back for the next test.
        run("fall 300");
        assertTrue(host.player.m_21224_());
        run("respawn");
    }

    @Test
    void loadoutPacketStoresTheSetAndGrantsItsPower() {
        // Choosing set 1 both grants the Supreme power by command and stores 1 under the loadout
        // key.
        List<String> out = capture(() -> GalaxyNetwork.sendStrangeLoadout(1));
        assertTrue(shown(out, "[host] superpower add galaxy:strange_supreme @s"), String.join("\n", out));
        assertTrue(shown(out, "§5Выбран набор: Стрэндж Верховный"));
        assertEquals(1, data().m_128451_("GalaxyStrangeLoadout"));
        // Out of range is clamped; alchemist mana is seeded once and kept on switching back.
        out = capture(() -> GalaxyNetwork.sendStrangeLoadout(5));
        assertTrue(shown(out, "§2Выбран набор: Стрэндж-Алхимик"));
        assertEquals(500, data().m_128451_("GalaxyAlchemyMana"));
        // Setting mana to 120 by hand lets the test see that a later switch back to the Alchemist
        // keeps the stored value instead of seeding it again.
        data().m_128405_("GalaxyAlchemyMana", 120);
        // -3 is below the first set and lands on the classic loadout.
        assertTrue(shown(capture(() -> GalaxyNetwork.sendStrangeLoadout(-3)), "§6Выбран классический набор Стрэнджа"));
        capture(() -> GalaxyNetwork.sendStrangeLoadout(2));
        assertEquals(120, data().m_128451_("GalaxyAlchemyMana"));
        host.player.m_19880_().remove("galaxy_strange_has_sling_ring");
        // Without the sling-ring tag the packet is ignored: no selection message, and the stored
        // loadout stays at 2.
        assertFalse(shown(capture(() -> GalaxyNetwork.sendStrangeLoadout(1)), "Выбран"));
        assertEquals(2, data().m_128451_("GalaxyStrangeLoadout"));
    }

    @Test
    void alchemistSpendsManaToBuildAndTransmute() {
        capture(() -> GalaxyNetwork.sendStrangeLoadout(2));
        // The wall fills at least from (0, 65, 4) to (3, 68, 4) with stone bricks and costs 90
        // mana, taking it from 500 to 410.
        List<String> out = run("tag galaxy_strange_alchemist_wall", "tick 2");
        assertEquals("minecraft:stone_bricks", block(0, 65, 4));
        assertEquals("minecraft:stone_bricks", block(3, 68, 4));
        assertTrue(shown(out, "[actionbar] §3Алхимическая мана: §b410§7/§b500"), String.join("\n", out));
        // The transmute target is picked by packet as the ender pearl registry id.
        out = capture(() -> GalaxyNetwork.selectAlchemyEntry(new ResourceLocation("minecraft:ender_pearl"), true));
        assertTrue(shown(out, "§aДля трансмутации выбран предмет: §f"), String.join("\n", out));
        // Transmuting makes 16 ender pearls for 180 mana, 410 to 230.
        out = run("tag galaxy_strange_alchemist_transmute", "tick 2");
        assertTrue(shown(out, "§aМатерия создана: §f16 × "), String.join("\n", out));
        assertEquals(230, data().m_128451_("GalaxyAlchemyMana"));
        assertEquals(16, items("minecraft:ender_pearl"));
    }

    @Test
    void alchemyRefusesWithoutLoadoutManaOrSelection() {
        // Outside loadout 2 the feast request is not handled, so its tag stays on the host and has
        // to be removed by hand.
        run("tag galaxy_strange_alchemist_feast", "tick 2");
        assertTrue(tags().contains("galaxy_strange_alchemist_feast"), "only loadout 2 casts");
        host.player.m_19880_().remove("galaxy_strange_alchemist_feast");
        capture(() -> GalaxyNetwork.sendStrangeLoadout(2));
        // Transmute with nothing picked and a formula name the mod does not know each give their
        // own refusal within a single run.
        List<String> out = run("tag galaxy_strange_alchemist_transmute", "tick 2", "tag galaxy_strange_alchemist_bogus", "tick 2");
        assertTrue(shown(out, "§cСначала выбери блок или предмет клавишей H."), String.join("\n", out));
        assertTrue(shown(out, "§cНеизвестная алхимическая формула."));
        data().m_128405_("GalaxyAlchemyMana", 100);
        // With mana cut to 100 of the 500 maximum, duplicating the held stone is refused and the
        // stack stays at one.
        out = run("hold minecraft:stone", "tag galaxy_strange_alchemist_duplicate", "tick 2");
        assertTrue(shown(out, "§cНедостаточно маны: §b100§7/§b500"), String.join("\n", out));
                assertEquals(1, items("minecraft:stone"));
    }

    @Test
    void wornRingsLoadStrangeAndTheirPortalPower() {
        // With no rings worn, portal mode is refused with the message naming the Curios hand slot.
        List<String> out = run("tag galaxy_portal_ring_portal_mode_pulse", "tick 2");
        assertTrue(shown(out, "§cНужно надеть Слинг-кольцо / Портальное кольцо в слот Curios руки."), String.join("\n", out));
        // The sling ring goes into the ring slot and the portal ring into the hands slot; after
        // two ticks both powers are added and the power-loaded tag is set.
        out = run("hold galaxy:sling_ring", "curio ring", "hold galaxy:portal_ring", "curio hands", "tick 2");
        assertTrue(shown(out, "[host] superpower add galaxy:strange @s") && shown(out, "[host] superpower add galaxy:portal_ring @s"), String.join("\n", out));
        assertTrue(tags().contains("galaxy_strange_power_loaded"));
        out = run("tag galaxy_portal_ring_portal_mode_pulse", "tick 2");
        assertFalse(shown(out, "§cНужно надеть"), String.join("\n", out));
        // Taking both rings back out of their slots and emptying the hand removes both powers.
        out = run("curio ring", "hold minecraft:air", "curio hands", "hold minecraft:air", "tick 2");
        assertTrue(shown(out, "[host] superpower remove galaxy:strange @s") && shown(out, "[host] superpower remove galaxy:portal_ring @s"), String.join("\n", out));
        // The owner of the world is an operator, so the ring may be crafted.
        run("craft galaxy:portal_ring");
        assertEquals(1, items("galaxy:portal_ring"));
    }

    @Test
    void theEyeWornAsANecklaceRewindsABrokenAndAPlacedBlock() {
        run("hold galaxy:sling_ring", "curio ring", "tick 2");
        capture(() -> GalaxyNetwork.sendStrangeLoadout(1));
        // Eight iron ingots lie as a world item at (6.5, 65, 6.5) before the Eye is worn, so the
        // rewind has an item to bring back.
        ItemEntity ingots = new ItemEntity(host.player.m_284548_(), 6.5, 65, 6.5, new ItemStack(Items.f_42416_, 8));
        host.player.m_284548_().m_7967_(ingots);
        // Wearing the Eye as a necklace with Supreme chosen grants the time power within 10 ticks;
        // the stone is placed in the same run.
        List<String> out = run("hold infinity:eye_of_agamotto", "curio necklace", "place minecraft:stone 3 64 3", "tick 10");
        assertTrue(shown(out, "[host] superpower add galaxy:strange_supreme_time @s"), String.join("\n", out));
        // Breaking the first stone and placing a second gives the rewind one break and one
        // placement to undo.
        run("break 3 64 3", "place minecraft:stone 3 65 5", "tick 4");
        assertEquals("minecraft:air", block(3, 64, 3));
        assertEquals("minecraft:stone", block(3, 65, 5));
        // The ingots go; the caster has since got three of the same kind, which the held rewind leaves out.
        ingots.m_146870_();
        host.player.m_150109_().m_36054_(new ItemStack(Items.f_42416_, 3));
        run("tick 2");
        // Twelve rewind requests take the world back past both changes: the broken stone returns
        // and the later one is removed.
        for (int i = 0; i < 12; i++) run("tag galaxy_strange_supreme_rewind");
        assertEquals("minecraft:stone", block(3, 64, 3));
        assertEquals("minecraft:air", block(3, 65, 5));
        // Only one ingot item is back in the world, holding 5: the original 8 less the 3 the
        // caster now carries, whose inventory still holds those 3.
        List<ItemEntity> back = entities().stream().filter(e -> e instanceof ItemEntity i && i.m_6084_() && i.m_32055_().m_150930_(Items.f_42416_)).map(e -> (ItemEntity) e).toList();
        assertEquals(1, back.size());
        assertEquals(5, back.get(0).m_32055_().m_41613_());
        assertEquals(3, items("minecraft:iron_ingot"));
        // Ingots are cleared from the inventory and the Eye and ring are taken off, with ten ticks
        // to let their powers go before the next test.
        host.player.m_150109_().f_35974_.forEach(stack -> { if (stack.m_150930_(Items.f_42416_)) stack.m_41764_(0); });
        run("curio necklace", "hold minecraft:air", "curio ring", "hold minecraft:air", "tick 10");
    }

    @Test
    void portalClickOpensAPortalThatCarriesThePlayer() {
        // Entering portal mode without a destination makes the click answer with the message
        // asking to set the target first.
        run("tag galaxy_strange_portal_mode_pulse", "tick 2");
        List<String> out = capture(() -> GalaxyNetwork.sendStrangePortalClick(true));
        assertTrue(shown(out, "§6Сначала настрой цель"), String.join("\n", out));
        // After the target is set to (100, 80, 100) and the mode is entered again, the click opens
        // a portal with the trigger sound.
        run("/strangeportal target 100 80 100", "tag galaxy_strange_portal_mode_pulse", "tick 2");
        out = capture(() -> GalaxyNetwork.sendStrangePortalClick(true));
        assertTrue(shown(out, "playsound minecraft:block.portal.trigger"), String.join("\n", out));
        // Twenty ticks let the portal open; walking 3 blocks forward into it lands the player at x
        // 100.5 and y 81, one block above the target's y of 80.
        run("tick 20", "goto 0.5 65 3.5", "tick 4");
        assertEquals(100.5, host.player.m_20185_(), 1e-6);
        assertEquals(81.0, host.player.m_20186_(), 1e-6);
        // The host is moved back and the portal closed so it does not carry anyone in the next
        // test.
        run("goto 0.5 65 0.5", "tag galaxy_strange_close_portal", "tick 2");
    }

    @Test
    void closePortalTagShutsTheOpenPortal() {
        // The portal is opened by tag rather than by click, with twenty ticks to form.
        run("/strangeportal target 100 80 100", "tag galaxy_strange_open_portal", "tick 20");
        // After the close tag and twenty ticks, walking to the former portal spot leaves x at 0.5,
        // so nothing teleports the player.
        List<String> out = run("tag galaxy_strange_close_portal", "tick 20", "goto 0.5 65 3.5", "tick 4");
        assertTrue(shown(out, "playsound minecraft:block.fire.extinguish"), String.join("\n", out));
        assertEquals(0.5, host.player.m_20185_(), 1e-6);
    }

    @Test
    void portalClicksOutsideTheModeOrWithAFullHandDoNothing() {
        // A click outside portal mode plays no sound, and one with stone in hand while in the mode
        // plays none either.
        assertFalse(shown(capture(() -> GalaxyNetwork.sendStrangePortalClick(true)), "playsound"));
        run("hold minecraft:stone", "tag galaxy_strange_portal_mode_pulse", "tick 2");
        assertFalse(shown(capture(() -> GalaxyNetwork.sendStrangePortalClick(true)), "playsound"));
    }
}

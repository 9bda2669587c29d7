/*
 * Drives the mod's client screens and key bindings with the same commands a player would use, in a
 * client-mode host started once for the class. Tests open a screen by using an item or block,
 * adding tags or pressing a key. They then click buttons by label or by coordinates and check chat
 * lines, player tags, held-item NBT or persistent data. ClientSide.resetPlayer clears tags, items,
 * open screens and held keys after each test. Persistent data such as GalaxyStrangeLoadout is not
 * cleared there, so the tests that set it put it back themselves.
 */
package com.quavilio.galactus;

import static org.junit.jupiter.api.Assertions.*;

import com.quavilio.galactus.client.*;
import com.quavilio.galactus.item.SkinographMenu;
import com.quavilio.galactus.item.SkinographVariants;
import java.util.List;
import java.util.Map;
import java.util.Set;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Items;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The mod's screens and keys, driven by the player's clicks and key presses in client mode. */
class ClientScreensTest extends ClientSide {
    @BeforeAll
    static void startServer() throws Exception { startClient(); }

    /**
     * The screen open on the client, or null when none is; several tests assert null to prove a
     * choice closed the screen.
     */
    static Screen screen() { return mc().f_91080_; }

    /**
     * Reads the private STRANGE_ASTRAL_STATES map, takes the entry for this player's UUID and
     * reads its private cameraZ field. A missing entry or field fails the test through
     * assertDoesNotThrow rather than erroring out.
     */
    static double astralCameraZ() {
        Object state = ((Map<?, ?>) hidden(GalactusMod.class, "STRANGE_ASTRAL_STATES")).get(me());
        return assertDoesNotThrow(() -> { var f = state.getClass().getDeclaredField("cameraZ"); f.setAccessible(true); return f.getDouble(state); });
    }

    @Test
    void skinographScreenCraftsTheShownRecipe() {
        // Placing the table and using it opens the Skinograph screen; the three stacks given next
        // are the ingredients of the recipe shown first.
        run("place galaxy:skinograph_table 2 64 0", "use 2 64 0");
        assertInstanceOf(SkinographScreen.class, screen());
        give(Items.f_42416_, 2);
        give(Items.f_42451_, 1);
        give(Items.f_42539_, 1);
        List<String> out = run("click Craft");
        assertTrue(shown(out, "Crafted: Vision Power Token"), String.join("\n", out));
        assertEquals(1, count("galaxy:vision_power_token"), "recipe 0: yellow dye gives the Vision token");
        run("click Edit");
        // In the edit view with no token in the slot, clicking Apply must not succeed.
        assertFalse(mc().clickButton("Apply"), "nothing to apply with an empty token slot");
    }

    @Test
    void skinographAppliesTheChosenLookToTheTokenPutInItsSlot() {
        // Puts the Thor token into slot 0, then ">" steps to the next look. The reply calls it
        // Thor 2 while the stored texture is thor_variant_1, because the label counts from 1 and
        // the id from 0.
        run("place galaxy:skinograph_table 2 64 0", "use 2 64 0", "click Edit", "hold galaxy:thor_power_token", "slot 0", "click >");
        List<String> out = run("click Apply");
        assertTrue(shown(out, "Look applied: Thor 2"), text(out));
        assertEquals("thor_variant_1", SkinographVariants.selectedTexture(((SkinographMenu) host.player.f_36096_).getInputStack()));
    }

    @Test
    void disguisePickerAppliesTheChosenSkin() {
        // The two tags open the picker after one tick. Two clicks on ▶ move from the first skin to
        // the third, so the reply shows 3/52, the player gets galaxy_mystique_skin_skin_003, and
        // applying closes the screen.
        run("tag galaxy_mystique_powered", "tag galaxy_open_mystique_disguise_menu", "tick 1");
        assertInstanceOf(DisguiseSelectionScreen.class, screen());
        List<String> out = run("click ▶", "click ▶", "click §aПрименить облик");
        assertTrue(shown(out, "§aМаскировка настроена: §fMystique §7(3/52)"), String.join("\n", out));
        assertTrue(has("galaxy_mystique_skin_skin_003"));
        assertNull(screen());
    }

    @Test
    void disguisePickerNamesGalaxyBlocks() {
        run("tag galaxy_mystique_powered", "tag galaxy_open_mystique_disguise_menu", "tick 1");
        // The blocks tab lists mod blocks by name, and choosing one makes the reply remember that
        // form.
        List<String> out = run("click Блоки", "click Alchemy Rune", "click §aВыбрать");
        assertTrue(shown(out, "§bМистик запомнила форму: §fAlchemy Rune§7."), text(out));
    }

    @Test
    void musicLibraryPlaysTheSelectedSong() {
        run("hold galaxy:music_player", "use");
        assertInstanceOf(MusicLibraryScreen.class, screen());
        // Counts the sounds already played, so the check below sees that pressing play added one.
        int before = mc().m_91106_().playedSounds().size();
        run("click ▶  Играть отсюда");
        assertTrue(host.player.m_21205_().m_41783_().m_128471_("GalaxyMusicPlaying"));
        assertTrue(mc().m_91106_().playedSounds().size() > before, "the client plays the song");
        run("click ■  Стоп");
        assertFalse(host.player.m_21205_().m_41783_().m_128471_("GalaxyMusicPlaying"));
    }

    @Test
    void portalGunScreenSendsTheChosenDimension() {
        // Sneaking while using the gun opens the dimension picker instead of firing it.
        run("hold galaxy:portal_gun", "sneak", "use");
        assertInstanceOf(PortalGunScreen.class, screen());
        run("click Незер", "click Открыть портал");
        assertNull(screen());
        assertEquals("minecraft:the_nether", host.player.m_21205_().m_41783_().m_128461_("GalaxyPortalTarget"));
    }

    @Test
    void loadoutScreenAppliesTheSupremeSet() {
        // F6 opens the loadout screen only with the sling ring tag. Applying the Supreme set runs
        // superpower add as the host and stores 1 under GalaxyStrangeLoadout, which is reset to 0
        // at the end.
        run("tag galaxy_strange_has_sling_ring", "key F6");
        assertInstanceOf(StrangeLoadoutScreen.class, screen());
        List<String> out = run("click Стрэндж Верховный", "click Применить");
        assertTrue(shown(out, "[host] superpower add galaxy:strange_supreme @s"), String.join("\n", out));
        assertEquals(1, data().m_128451_("GalaxyStrangeLoadout"));
        data().m_128405_("GalaxyStrangeLoadout", 0);
    }

    @Test
    void alchemyCatalogPickSelectsTheBlockOrItem() {
        run("tag galaxy_strange_has_sling_ring");
        // Loadout 2 is what lets H open the alchemy catalog.
        data().m_128405_("GalaxyStrangeLoadout", 2);
        run("key H");
        assertInstanceOf(AlchemyBlockCatalogScreen.class, screen());
        // Grid origin relative to the screen centre: on a 400 by 300 screen gx = 200 - 124 + 16 =
        // 92 and gy = 150 - 121 + 70 = 99, so the click lands at 122 104 in the items tab.
        int gx = screen().f_96543_ / 2 - 124 + 16, gy = screen().f_96544_ / 2 - 121 + 70;
        run("click Предметы", "click " + (gx + 30) + " " + (gy + 5));
        assertNull(screen());
        assertTrue(data().m_128471_("GalaxyAlchemySelectedIsItem"));
        assertTrue(data().m_128461_("GalaxyAlchemySelectedEntry").startsWith("galaxy:"));
        data().m_128405_("GalaxyStrangeLoadout", 0);
    }

    @Test
    void strangeKeysToggleAstralAndClickPortals() {
        // With the portal mode tag, using an empty hand first asks for a target to be set. F4 then
        // turns the astral tag on and a second F4 turns it off.
        run("tag galaxy_strange_has_sling_ring", "tag galaxy_strange_portal_mode_pulse", "tick 2");
        List<String> out = run("use");
        assertTrue(shown(out, "Сначала настрой цель"), String.join("\n", out));
        run("key F4");
        assertTrue(has("galaxy_strange_astral_active"));
        run("key F4");
        assertFalse(has("galaxy_strange_astral_active"));
    }

    @Test
    void astralFreecamFliesAndReportsTheCamera() {
        run("tag galaxy_strange_has_sling_ring", "key F4");
        // In astral mode the camera entity is no longer the player, and the HUD-hidden option is
        // set.
        assertNotSame(mc().f_91074_, mc().m_91288_());
        assertTrue(mc().f_91066_.f_92062_, "HUD hidden");
        double body = host.player.m_20189_();
        // Holding W for four ticks must move the camera more than 0.4 forward in Z, while the
        // body's Z stays within 1e-6.
        run("key W", "tick 4");
        assertTrue(astralCameraZ() > body + 0.4, "camera flew forward while the key was down and was sent to the server");
        assertEquals(body, host.player.m_20189_(), 1e-6, "body stays");
        run("key F4");
        assertSame(mc().f_91074_, mc().m_91288_());
        assertFalse(mc().f_91066_.f_92062_);
    }

    @Test
    void hKeyAndBeltKeyNeedTheirPowers() {
        run("key H", "key G");
        assertNull(screen(), "no alchemist, no belt player: nothing opens");
        // F6 opens a screen first, so the F4 press that follows is ignored and astral mode stays
        // off.
        run("tag galaxy_strange_has_sling_ring", "key F6", "key F4");
        assertFalse(has("galaxy_strange_astral_active"), "keys ignored while a screen is open");
    }

    @Test
    void hulkHoldsThePlayerUnderTheCrosshairAndHPunchesHimAway() {
        var bob = join("Bob");
        // Bob stands two blocks in front of the host at z 2.5, while the host takes the Hulk token
        // as a worn power and looks along look 0 0.
        run("as Bob goto 0.5 65 2.5", "hold galaxy:hulk_power_token", "curio superpowers", "tag galaxy_hulk_power_loaded", "fall 8", "goto 0.5 65 0.5", "look 0 0");
        run("use", "tick 2");
        // Using grabs Bob and holds him at y 66.34 and z 1.4, that is 0.9 ahead of the host's z
        // 0.5.
        assertEquals(66.34, bob.m_20186_(), 1e-6, "held up in front of the Hulk");
        assertEquals(1.4, bob.m_20189_(), 1e-6);
        run("key H");
        // H throws him with more than 2 forward velocity and takes him below 20 health.
        assertTrue(bob.m_20184_().f_82481_ > 2.0, "launched forward");
        assertTrue(bob.m_21223_() < 20.0F, "punched");
        run("release", "hold minecraft:air", "curio superpowers");
        bob.m_6021_(30, 65, 30);
    }

    @Test
    void antManInSizeModeScrollsHisSizeInsteadOfTheHotbar() {
        run("hold galaxy:ant_man_power_token", "curio superpowers", "tick 2", "tag galaxy_ant_man_wear_suit", "tick 2");
        // Without the size mode tag, scrolling changes no size.
        assertFalse(shown(run("scroll -1"), "Размер"), "no size mode: no size change");
        // After size mode is on, two scroll -1 steps reach 0.50x and a scroll 1 brings 0.75x, so
        // each notch moves the scale by 0.25 while the hotbar slot stays 0.
        List<String> out = run("scroll 1", "tag galaxy_ant_man_size_mode", "tick 2", "scroll -1", "scroll -1");
        assertTrue(shown(out, "§7Размер: §e0.50x") && shown(out, "[host] scale set 0.50 Dev"), text(out));
        assertEquals(0, host.player.m_150109_().f_35977_, "the hotbar stays");
        assertTrue(shown(run("scroll 1"), "§7Размер: §e0.75x"));
        run("hold minecraft:air", "curio superpowers");
    }

    @Test
    void weaponInputSendsTheMatchingPacket() {
        // Firing the pistol spawns exactly one bullet entity.
        run("tag galaxy_deadpool_power_loaded", "hold galaxy:deadpool_pistol", "use");
        assertEquals(1, entities("galaxy:deadpool_bullet"), "one shot from the main hand, no vanilla use");
        host.player.m_6853_(true);
        run("tag galaxy_captain_powered", "key SPACE");
        host.player.m_6853_(false);
        // The second SPACE, two ticks after the first, counts as the Captain's mid-air jump.
        run("tick 2", "key SPACE");
        assertTrue(data().m_128471_("GalaxyCaptainDoubleJumpUsed"), "mid-air jump");
        host.player.m_6853_(true);
        // With the Thor tag and Mjolnir used, two SPACE presses a tick apart start hammer flight
        // both on the client and in the server-side data.
        run("tag galaxy_thor_stormborn", "hold galaxy:mjolnir", "use", "key SPACE", "tick 1", "key SPACE");
        assertTrue(ThorClientEvents.isLocalFlightActive());
        assertTrue(data().m_128471_("GalaxyThorHammerFlightActive"), "double jump with the hammer");
    }

    /**
     * Posts a main-hand render event for the held stack; Forge's post returns true when a listener
     * cancels it, which here means the mod drew its own model instead of the hand.
     */
    static boolean vanillaHandReplaced() {
        var stack = mc().f_91074_.m_21205_();
        return MinecraftForge.EVENT_BUS.post(new RenderHandEvent(InteractionHand.MAIN_HAND, new PoseStack(), MultiBufferSource.NONE, 0, 0F, 0F, 0F, 0F, stack));
    }

    @Test
    void injectionIsDrawnAsASyringeWhileInUse() {
        run("hold galaxy:hulk_injection");
        assertFalse(vanillaHandReplaced());
        // While the injection is being used the syringe replaces the hand; 24 more ticks finish
        // it, and the hand returns along with the Hulk power tag.
        run("use", "tick 2");
        assertTrue(mc().f_91074_.m_6117_());
        assertTrue(vanillaHandReplaced(), "syringe drawn instead of the hand");
        run("tick 24");
        assertFalse(vanillaHandReplaced());
        assertTrue(has("galaxy_hulk_power_loaded"), "injected");
        run("hold galaxy:asgard_beer", "use");
        // The use key is still held from the injection, so the beer does not start until the key
        // is released and pressed again.
        assertFalse(mc().f_91074_.m_6117_(), "the use key still held from the injection starts nothing");
        run("release", "use");
        assertTrue(mc().f_91074_.m_6117_());
    }

    @Test
    void hudHidesNameTagsAndJoinLines() {
        // A name-tag event for the player is answered with DENY, so the tag is not drawn.
        RenderNameTagEvent tag = new RenderNameTagEvent(mc().f_91074_, Component.m_237113_("Dev"), null, null, null, 0, 0F);
        MinecraftForge.EVENT_BUS.post(tag);
        assertEquals(Event.Result.DENY, tag.getResult());
        // Eve's join is captured and must produce no "joined the game" line, while ordinary chat
        // below still shows.
        List<String> out = capture(() -> join("Eve", 20, host.player.m_20186_(), 20));
        assertFalse(shown(out, "joined the game"), String.join("\n", out));
        assertTrue(shown(run("hello there"), "hello there"));
        // Sends the red-screen and watch-inventory packets, then ticks once to draw them; the red
        // screen is switched off again afterwards.
        com.quavilio.galactus.network.GalaxyNetwork.sendCyclopsRedScreen(host.player, true);
        com.quavilio.galactus.network.GalaxyNetwork.sendVisionWatchInventory(host.player, join("Eve", 20, host.player.m_20186_(), 20));
        assertDoesNotThrow(() -> run("tick 1"), "red fill and watch panel drawn");
        com.quavilio.galactus.network.GalaxyNetwork.sendCyclopsRedScreen(host.player, false);
    }

    @Test
    void offlineSkinsAreRequestedByName() {
        // After 20 ticks the skin request set holds the player's name in lower case, "dev" for
        // Dev.
        run("tick 20");
        assertTrue(((Set<?>) hidden(OfflineSkinClientEvents.class, "REQUESTED")).contains("dev"));
    }
}

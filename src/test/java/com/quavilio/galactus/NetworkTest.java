/*
 * Client-mode round trips for GalaxyNetwork: each test calls send, broadcast, sync or open methods
 * as a client or server would, then checks the result on both sides. The checks cover NBT on the
 * held stack or in persistent data, player tags, the open screen, and the client state classes.
 * Private client and server fields are read through the hidden helper. said captures what a call
 * prints, so a refusal with a message can be told from a silent drop, which shows as an empty
 * string. A second player, Bob, joins where one is needed and is moved to 30 65 30 at the end.
 */
package com.quavilio.galactus;

import static org.junit.jupiter.api.Assertions.*;

import com.quavilio.galactus.client.*;
import com.quavilio.galactus.item.SkinographMenu;
import com.quavilio.galactus.network.GalaxyNetwork;
import static com.quavilio.galactus.network.GalaxyNetwork.*;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Each of GalaxyNetwork's messages goes out through its public send method: encoded, decoded, handled (Ant-Man's size scroll from the wheel in ClientScreensTest). */
class NetworkTest extends ClientSide {
    @BeforeAll
    static void startServer() throws Exception { startClient(); }

    @Test
    void portalTargetGoesToTheHeldGun() {
        // The off-hand gun takes the target while the main hand is empty; once both hands hold a
        // gun, only the main-hand one changes.
        host.player.m_21008_(InteractionHand.OFF_HAND, item("galaxy:portal_gun"));
        sendPortalTarget("minecraft:the_nether");
        assertEquals("minecraft:the_nether", host.player.m_21206_().m_41784_().m_128461_("GalaxyPortalTarget"));
        host.player.m_21008_(InteractionHand.MAIN_HAND, item("galaxy:portal_gun"));
        sendPortalTarget("minecraft:the_end");
        assertEquals("minecraft:the_end", host.player.m_21205_().m_41784_().m_128461_("GalaxyPortalTarget"));
        assertEquals("minecraft:the_nether", host.player.m_21206_().m_41784_().m_128461_("GalaxyPortalTarget"), "main hand first");
    }

    @Test
    void skinographCraftsAppliesAndReturnsTheToken() {
        run("place galaxy:skinograph_table 3 64 0", "use 3 64 0");
        give(Items.f_42416_, 2);
        give(Items.f_42451_, 2);
        // Recipe 11 uses up both materials given and yields the Wanda token, and the chat names
        // the crafted item.
        assertTrue(said(() -> sendSkinographCraft(new BlockPos(3, 64, 0), 11)).contains("Crafted: " + item("galaxy:wanda_power_token").m_41786_().getString()));
        assertEquals(1, count("galaxy:wanda_power_token"));
        assertEquals(0, count("minecraft:iron_ingot") + count("minecraft:redstone"));
        SkinographMenu menu = (SkinographMenu) host.player.f_36096_;
        // The token is put into slot 0 of the open menu, the input that apply and return work on.
        menu.m_38853_(0).m_5852_(item("galaxy:wanda_power_token"));
        // Variant index 2 is stored as wanda_variant_2 but shown as Wanda 3, so the display counts
        // from one.
        assertTrue(said(() -> sendSkinographApply(2)).contains("Look applied: Wanda 3"));
        assertEquals("wanda_variant_2", menu.getInputStack().m_41783_().m_128461_("GalaxySkinVariant"));
        // Returning the token empties the input and puts the token back beside the crafted one,
        // for 2 in all.
        sendSkinographReturnToken();
        assertTrue(menu.getInputStack().m_41619_());
        assertEquals(2, count("galaxy:wanda_power_token"));
    }

    @Test
    void skinographRefusesMissingMaterialsWrongBlocksAndBadIndexes() {
        run("place galaxy:skinograph_table 3 64 2");
        give(Items.f_42416_, 2);
        give(Items.f_42451_, 1);
        // With two of the first material and one of the second, recipe 0 still lacks its catalyst
        // and says so.
        assertTrue(said(() -> sendSkinographCraft(new BlockPos(3, 64, 2), 0)).contains("Not enough materials"), "no catalyst");
        give(Items.f_42539_, 1);
        // A position with no table and recipe 13 both fail without a word, and the apply with no
        // token in a menu gives nothing, so every material count stays.
        assertEquals("", said(() -> sendSkinographCraft(new BlockPos(3, 64, 3), 0)), "no table there");
        assertEquals("", said(() -> sendSkinographCraft(new BlockPos(3, 64, 2), 13)), "no recipe 13");
        sendSkinographApply(0);
        assertEquals(0, count("galaxy:vision_power_token"));
        assertEquals(2, count("minecraft:iron_ingot"), "nothing taken");
        // Once the third material is given, recipe 0 at the real table crafts the Vision token.
        sendSkinographCraft(new BlockPos(3, 64, 2), 0);
        assertEquals(1, count("galaxy:vision_power_token"));
    }

    @Test
    void strangeMessagesReachTheStrangeJobsAndOpenTheirMenus() {
        // The sling ring and pulse-mode tags let the portal click reach its handler, which refuses
        // because no target is set yet.
        run("tag galaxy_strange_has_sling_ring", "tag galaxy_strange_portal_mode_pulse", "tick 2");
        assertTrue(said(() -> sendStrangePortalClick(true)).contains("Сначала настрой цель"));
        // The astral toggle sets the active tag on the server and detaches the client camera from
        // the player; the second toggle reattaches it.
        sendStrangeAstralToggle();
        assertTrue(has("galaxy_strange_astral_active"));
        assertTrue(StrangeAstralFreecamClient.isActive());
        assertNotSame(mc().f_91074_, mc().m_91288_(), "camera detached");
        sendStrangeAstralCameraUpdate(7.5, 70, -2, 90F, 10F);
        // Camera updates land in a server map keyed by the player, whose cameraX field is read by
        // reflection to confirm that 7.5 arrived.
        Object state = ((Map<?, ?>) hidden(GalactusMod.class, "STRANGE_ASTRAL_STATES")).get(me());
        assertEquals(7.5, assertDoesNotThrow(() -> { var f = state.getClass().getDeclaredField("cameraX"); f.setAccessible(true); return f.getDouble(state); }));
        sendStrangeAstralToggle();
        assertFalse(StrangeAstralFreecamClient.isActive());
        assertSame(mc().f_91074_, mc().m_91288_());
        UUID other = UUID.randomUUID();
        // Remote astral visuals are kept on the client under the other player's UUID.
        broadcastStrangeAstralVisuals(List.of(new GalaxyNetwork.StrangeAstralVisualState(other, "Bob", 1, 2, 3, 0, 0)));
        assertTrue(((Map<?, ?>) hidden(StrangeAstralFreecamClient.class, "REMOTE_VISUALS")).containsKey(other));
        syncStrangeTemporalCast(host.player, true);
        assertTrue(((Set<?>) hidden(StrangeRewindRenderEvents.class, "ACTIVE")).contains(me()));
        requestStrangeLoadoutMenu();
        assertInstanceOf(StrangeLoadoutScreen.class, mc().f_91080_);
        // Loadout 2 adds the alchemist power and is stored as GalaxyStrangeLoadout, which is why
        // the alchemy catalog opens next.
        assertTrue(said(() -> sendStrangeLoadout(2)).contains("[host] superpower add galaxy:strange_alchemist @s"));
        assertEquals(2, data().m_128451_("GalaxyStrangeLoadout"));
        requestAlchemyCatalog();
        assertInstanceOf(AlchemyBlockCatalogScreen.class, mc().f_91080_);
        // Choosing stone saves it as the selected transmutation entry.
        assertTrue(said(() -> selectAlchemyEntry(new ResourceLocation("minecraft:stone"), false)).contains("Для трансмутации выбран блок"));
        assertEquals("minecraft:stone", data().m_128461_("GalaxyAlchemySelectedEntry"));
        // Ends the temporal cast on the client and sets the loadout back to 0.
        syncStrangeTemporalCast(host.player, false);
        sendStrangeLoadout(0);
    }

    @Test
    void hulkGrabPunchAndCaptainAirJump() {
        ServerPlayer bob = join("Bob", 0.5, host.player.m_20186_(), 2.0);
        // Rage 50 with the loaded and transformed tags lets grab and punch go through; the refusal
        // test shows that without the transformed tag Bob takes no damage.
        data().m_128405_("GalaxyHulkRage", 50);
        run("tag galaxy_hulk_power_loaded", "tag galaxy_hulk_transformed");
        // Each Hulk message also sets the local animation, GRAB and then GRAB_PUNCH; the punch
        // hurts Bob and launches him at a speed above 2.
        sendHulkGrab(bob.m_19879_(), true);
        assertEquals(HulkAnimationClientState.Type.GRAB, HulkAnimationClientState.get(me()).type());
        sendHulkGrabPunch();
        assertEquals(HulkAnimationClientState.Type.GRAB_PUNCH, HulkAnimationClientState.get(me()).type());
        assertTrue(bob.m_21223_() < 20.0F, "punched");
        assertTrue(bob.m_20184_().m_82553_() > 2.0, "launched");
        run("tag galaxy_captain_powered");
        // Marked as airborne, the first double jump sets an upward speed of at least 0.72 and the
        // used flag; a second one, sent after the motion is zeroed, adds nothing.
        host.player.m_6853_(false);
        sendCaptainDoubleJump();
        assertTrue(host.player.m_20184_().f_82480_ >= 0.72);
        assertTrue(data().m_128471_("GalaxyCaptainDoubleJumpUsed"));
        host.player.m_20334_(0, 0, 0);
        sendCaptainDoubleJump();
        assertEquals(0.0, host.player.m_20184_().f_82480_, "one air jump per airtime");
        // With the flag cleared but the player on the ground, the jump is still refused.
        data().m_128473_("GalaxyCaptainDoubleJumpUsed");
        host.player.m_6853_(true);
        sendCaptainDoubleJump();
        assertEquals(0.0, host.player.m_20184_().f_82480_, "not from the ground");
        // Heals Bob to 20 and moves him to 30 65 30.
        bob.m_21153_(20.0F);
        bob.m_6021_(30, 65, 30);
    }

    @Test
    void deadpoolActionsFireFromTheRightHandAndAnimate() {
        run("tag galaxy_deadpool_power_loaded", "hold galaxy:deadpool_pistol");
        // Only the main hand holds a pistol, so the left-hand action fires nothing and the
        // right-hand action fires one bullet.
        sendDeadpoolDualAction(DEADPOOL_ACTION_PISTOL_LEFT);
        assertEquals(0, entities("galaxy:deadpool_bullet"), "no pistol in the off hand");
        sendDeadpoolDualAction(DEADPOOL_ACTION_PISTOL_RIGHT);
        assertEquals(1, entities("galaxy:deadpool_bullet"));
        // Ten ticks after the swap to the rifle, its action sets animation kind 301 on the client.
        run("hold galaxy:deadpool_rifle", "tick 10");
        sendDeadpoolDualAction(DEADPOOL_ACTION_RIFLE);
        assertEquals(301, WeaponAnimationClientState.kind(me()));
        broadcastDeadpoolGrenadeThrow(host.player);
        assertTrue(DeadpoolGrenadeClientState.progress(me()) >= 0.0F);
    }

    @Test
    void thorFlightControlAndGauntletTheftHold() {
        run("tag galaxy_thor_stormborn", "hold galaxy:mjolnir");
        host.player.m_6672_(InteractionHand.MAIN_HAND);
        // The flight and boost flags are both set while the hammer is in the state set just above;
        // after the following call the same request clears flight.
        sendThorHammerFlightControl(true, true);
        assertTrue(data().m_128471_("GalaxyThorHammerFlightActive"));
        assertTrue(data().m_128471_("GalaxyThorHammerFlightBoost"));
        host.player.m_5810_();
        sendThorHammerFlightControl(true, false);
        assertFalse(data().m_128471_("GalaxyThorHammerFlightActive"), "not while the hammer is idle");
        ServerPlayer bob = join("Bob", 0.5, host.player.m_20186_(), 2.0);
        run("hold galaxy:infinity_stone_extractor", "sneak");
        // A sneaking theft hold aimed at Bob prints nothing, because no gauntlet is involved.
        assertEquals("", said(() -> sendInfinityGauntletTheftHold(bob.m_19879_())), "owner has no gauntlet");
        run("sneak off");
        bob.m_6021_(30, 65, 30);
    }

    @Test
    void disguiseMessagesOpenThePickerAndApplyTheChoice() {
        openDisguiseSelection(host.player, true, 3, "Agent");
        assertInstanceOf(DisguiseSelectionScreen.class, mc().f_91080_);
        run("tag galaxy_mystique_powered", "tag galaxy_mystique_disguise");
        // Skin index 3 becomes skin_004 and 4/52, a display counted from one out of 52, and the
        // space in Agent K becomes an underscore; both reach the tags and the client state.
        assertTrue(said(() -> sendDisguiseSelection(true, 3, "Agent K")).contains("§aМаскировка настроена: §fAgent_K §7(4/52)"));
        assertTrue(host.player.m_19880_().containsAll(List.of("galaxy_mystique_skin_skin_004", "galaxy_mystique_name_Agent_K")));
        assertEquals("Agent_K", MystiqueClientDisguiseState.getName(me()));
        assertEquals("skin_004", MystiqueClientDisguiseState.getSkin(me()));
        // An unknown block id is refused with a message; a known one is stored as pending until
        // the broadcast puts it in client state, and a null broadcast clears that.
        assertTrue(said(() -> sendMystiqueBlockDisguiseSelection("minecraft:nope")).contains("§cНеизвестный блок: minecraft:nope"));
        sendMystiqueBlockDisguiseSelection("minecraft:stone");
        assertEquals("minecraft:stone", data().m_128461_("GalaxyMystiquePendingBlockDisguise"));
        broadcastMystiqueBlockDisguise(host.player, "minecraft:stone");
        assertEquals(new ResourceLocation("minecraft:stone"), MystiqueBlockDisguiseClientState.get(me()));
        broadcastMystiqueBlockDisguise(host.player, null);
        assertNull(MystiqueBlockDisguiseClientState.get(me()));
        run("tag galaxy_vision_powered");
        // For Vision, index -1 with an empty name falls back to skin_052 and the name Human.
        sendDisguiseSelection(false, -1, "");
        assertTrue(host.player.m_19880_().containsAll(List.of("galaxy_vision_skin_skin_052", "galaxy_vision_name_Human")));
        assertEquals("skin_052", VisionClientDisguiseState.getSelectedSkin(me()));
        sendVisionBlockDisguiseSelection("minecraft:oak_log");
        assertEquals("minecraft:oak_log", data().m_128461_("GalaxyVisionPendingBlockDisguise"));
        broadcastVisionBlockDisguise(host.player, "minecraft:oak_log");
        assertEquals(new ResourceLocation("minecraft:oak_log"), VisionBlockDisguiseClientState.get(me()));
        // A broadcast with false ends the Mystique disguise on the client.
        broadcastMystiqueDisguise(host.player, false, "", "");
        assertFalse(MystiqueClientDisguiseState.isActive(me()));
    }

    @Test
    void requestsWithoutThePowerAreRefused() {
        // Without the Strange power the toggle is refused with a message, and the menu request
        // opens no screen.
        assertTrue(said(GalaxyNetwork::sendStrangeAstralToggle).contains("§cНужна сила Доктора Стрэнджа."));
        requestStrangeLoadoutMenu();
        assertNull(mc().f_91080_);
        run("tag galaxy_strange_has_sling_ring");
        // The sling ring alone neither opens the catalog nor accepts a selection; both need the
        // alchemist loadout.
        requestAlchemyCatalog();
        assertNull(mc().f_91080_, "catalog only for the alchemist loadout");
        selectAlchemyEntry(new ResourceLocation("minecraft:dirt"), false);
        assertNotEquals("minecraft:dirt", data().m_128461_("GalaxyAlchemySelectedEntry"));
        ServerPlayer bob = join("Bob", 0.5, host.player.m_20186_(), 2.0);
        data().m_128405_("GalaxyHulkRage", 50);
        run("tag galaxy_hulk_power_loaded");
        sendHulkGrab(bob.m_19879_(), true);
        sendHulkGrabPunch();
        // Without the transformed tag, grab and punch leave Bob at full health.
        assertEquals(20.0F, bob.m_21223_(), "no grab without the transformation");
        bob.m_6021_(30, 65, 30);
        // With the mode set to block but no Mystique power, the selection resets the mode to
        // player and adds no name tag, and the block request is dropped without a message.
        data().m_128359_("GalaxyMystiqueDisguiseMode", "block");
        sendDisguiseSelection(true, 5, "Eve");
        assertEquals("player", data().m_128461_("GalaxyMystiqueDisguiseMode"), "block form reset");
        assertFalse(host.player.m_19880_().stream().anyMatch(t -> t.startsWith("galaxy_mystique_name_")));
        assertEquals("", said(() -> sendMystiqueBlockDisguiseSelection("minecraft:stone")));
    }

    @Test
    void musicMessagesOpenTheLibraryStoreFavouritesAndPlay() {
        // Favourites are sent as a list of track numbers; the remove-favourite button shows
        // because 2 is in that list.
        openMusicLibrary(host.player, false, new BlockPos(1, 2, 3), 2, List.of("One", "Two", "Three"), List.of(2));
        assertInstanceOf(MusicLibraryScreen.class, mc().f_91080_);
        assertTrue(mc().clickButton("★  Убрать"), "track 2 of the names sent is a favourite");
        mc().f_91080_.m_7379_();
        int count = GalactusMod.getPersonalMusicTrackCount();
        assertTrue(count > 0);
        // Action 3 with an index one past the personal track count leaves the stored favourites at
        // {1, 2}.
        musicLibraryAction(false, BlockPos.f_121853_, count + 1, 3);
        assertArrayEquals(new int[] {1, 2}, data().m_128465_("GalaxyMusicFavorites"));
        run("hold galaxy:music_player");
        // Action 1 with track 0 stores that track on the held player, and a sound then plays on
        // the client.
        musicLibraryAction(false, BlockPos.f_121853_, 0, 1);
        assertEquals(0, host.player.m_21205_().m_41783_().m_128451_("GalaxyMusicTrack"));
        assertFalse(mc().m_91106_().playedSounds().isEmpty(), "PersonalMusicControl started the following sound");
        // Mode 3 starts the named sound as the newest played entry, and mode 2 with the same name
        // stops that instance.
        sendPersonalMusicControl(host.player, "galaxy:music.test", 3);
        var last = mc().m_91106_().playedSounds().get(mc().m_91106_().playedSounds().size() - 1);
        assertEquals("galaxy:music.test", last.m_7904_().toString());
        sendPersonalMusicControl(host.player, "galaxy:music.test", 2);
        assertFalse(mc().m_91106_().m_120403_(last));
        // Belt action 1 opens nothing when no player is worn on the belt.
        sendBeltMusicPlayerAction(1);
        assertNull(mc().f_91080_, "no player worn on the belt");
    }

    @Test
    void stateSyncsSetTheClientState() {
        // Each broadcast or sync lands in its client state class; several are followed by a false,
        // null or empty call that resets that state.
        broadcastSuperpowerSkin(host.player, "hulk");
        assertEquals("hulk", SuperpowerClientSkinState.get(me()));
        broadcastSuperpowerSkin(host.player, null);
        broadcastAntManTransformation(host.player, true);
        assertTrue(AntManTransformationClientState.isPlaying(me()));
        syncAntManSuitState(host.player, false);
        assertFalse(AntManTransformationClientState.isSuitActive(me()));
        sendCyclopsRedScreen(host.player, true);
        assertTrue((Boolean) hidden(GalaxyClientEvents.class, "cyclopsRedScreen"));
        sendCyclopsRedScreen(host.player, false);
        syncAbsoluteInvisibility(host.player, true);
        assertTrue(((Set<?>) hidden(AbsoluteInvisibilityClientEvents.class, "HIDDEN")).contains(me()));
        syncAbsoluteInvisibility(host.player, false);
        sendWeaponAnimation(host.player, 203, 20);
        assertEquals(203, WeaponAnimationClientState.kind(me()));
        syncGalaxyTags(host.player, List.of("galaxy_hulk_transformed"));
        assertTrue(mc().f_91074_.m_19880_().contains("galaxy_hulk_transformed"));
        syncGalaxyTags(host.player, List.of());
        ServerPlayer bob = join("Bob", 0.5, host.player.m_20186_(), 2.0);
        // Bob's selected slot is set to 4 and a stack of seven is added, which lands in slot 0;
        // the watch overlay receives his name, that slot and the stack count.
        bob.m_150109_().f_35977_ = 4;
        bob.m_150109_().m_36054_(new ItemStack(Items.f_42416_, 7));
        sendVisionWatchInventory(host.player, bob);
        assertEquals("Bob", hidden(VisionWatchOverlay.class, "target"));
        assertEquals(4, (Integer) hidden(VisionWatchOverlay.class, "selected"));
        assertEquals(7, ((List<ItemStack>) hidden(VisionWatchOverlay.class, "inventory")).get(0).m_41613_());
        // Clears Bob's inventory and moves him to 30 65 30.
        bob.m_150109_().m_6211_();
        bob.m_6021_(30, 65, 30);
    }
}

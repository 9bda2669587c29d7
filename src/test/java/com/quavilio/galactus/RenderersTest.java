/*
 * Checks client rendering by drawing into a Recorder that takes the place of the buffer source and
 * notes each RenderType's text and counts vertex calls; a draw is then judged by which texture
 * names show up. The tests cover what the registration events yield, per-entity and per-item
 * drawing, spell styles, and player layers driven by tags, worn curios and network broadcasts.
 * Other players (Bob, Alex) are joined on the server and read back through seen(), which ticks
 * once and finds their client copy; bob() also clears Bob's tags and gear, so tests do not leak
 * state into each other.
 */
package com.quavilio.galactus;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.*;
import com.quavilio.galactus.client.SuperpowerSkinLayer;
import com.quavilio.galactus.client.SuperpowerTokenSkinResolver;
import com.quavilio.galactus.entity.StrangeMagicEffectEntity;
import com.quavilio.galactus.item.ModBlockEntities;
import com.quavilio.galactus.network.GalaxyNetwork;
import java.util.*;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.*;
import net.minecraft.client.renderer.*;
import net.minecraft.client.renderer.entity.*;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.*;
import net.minecraft.world.item.*;
import net.minecraftforge.client.event.*;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.common.MinecraftForge;
import org.junit.jupiter.api.*;

/** Renderers and layers draw nothing here, so each draw goes to a recorder of the buffers and vertices asked for. */
class RenderersTest extends ClientSide {
    @BeforeAll
    static void startServer() throws Exception { startClient(); }

    static final class Recorder implements MultiBufferSource {
        /**
         * Holds each requested RenderType's text in the order asked; vertices counts m_5752_ calls
         * across every consumer handed out.
         */
        final List<String> buffers = new ArrayList<>();
        int vertices;

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            buffers.add(type.toString());
            return new VertexConsumer() {
                @Override public void m_5752_() { vertices++; }
            };
        }

        /**
         * A substring match on the RenderType text, so "galaxy:" matches any galaxy texture and
         * "loki_horns" any path containing it.
         */
        boolean asked(String texture) { return buffers.stream().anyMatch(b -> b.contains(texture)); }
    }

    /** A renderer whose layers a test can read. */
    static final class Skin extends PlayerRenderer {
        Skin(boolean slim) { super(context(), slim); }
        /**
         * Gives the simple class name of each entry in the renderer's f_115291_ list, in order.
         */
        List<String> layers() { return f_115291_.stream().map(l -> l.getClass().getSimpleName()).toList(); }
    }

    static EntityRendererProvider.Context context() {
        // Built from the client's own managers plus a fresh ItemInHandRenderer.
        return new EntityRendererProvider.Context(mc().m_91290_(), mc().m_91291_(), new ItemInHandRenderer(), mc().m_167973_());
    }

    static Recorder draw(Entity entity) {
        Recorder recorder = new Recorder();
        // Draws at offset 0, 0, 2 with a fresh PoseStack into a new recorder, which is returned
        // for inspection.
        mc().m_91290_().m_114384_(entity, 0, 0, 2, 0F, 0F, new PoseStack(), recorder, 15728880);
        return recorder;
    }

    static List<EntityType<?>> galaxyTypes() {
        List<EntityType<?>> types = new ArrayList<>();
        // Keeps only types whose id namespace is "galaxy".
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) if (BuiltInRegistries.ENTITY_TYPE.m_7981_(type).m_135827_().equals("galaxy")) types.add(type);
        return types;
    }

    static Entity create(String id) {
        // Creates the entity in the player's level without spawning it.
        return BuiltInRegistries.ENTITY_TYPE.m_7745_(new ResourceLocation(id)).m_20615_(host.player.m_284548_());
    }

    /** The client's copy of another logged-in player. */
    static AbstractClientPlayer seen(ServerPlayer player) {
        run("tick 1");
        // One tick first, so the client has the latest state; the copy is matched by UUID, and an
        // AssertionError is thrown when the client has none.
        for (Entity e : mc().f_91073_.m_104735_()) if (e instanceof RemotePlayer p && p.m_20148_().equals(player.m_20148_())) return p;
        throw new AssertionError("not seen: " + player);
    }

    static ServerPlayer bob() {
        ServerPlayer bob = join("Bob", 0.5, host.player.m_20186_(), 3);
        // Tags are removed from a copy of the set, since removing while walking the live set would
        // change it underneath the loop.
        for (String tag : List.copyOf(bob.m_19880_())) bob.m_20137_(tag);
        // Empties every slot, so gear set by an earlier test is gone; tests call bob() again at
        // the end to undo what they put on.
        for (EquipmentSlot slot : EquipmentSlot.values()) bob.m_8061_(slot, ItemStack.f_41583_);
        bob.m_5810_();
        return bob;
    }

    @Test
    void registrationCoversEveryEntityTheRadarLayersModelsAndTint() {
        Map<EntityType<?>, EntityRendererProvider<?>> entities = new HashMap<>();
        Map<net.minecraft.world.level.block.entity.BlockEntityType<?>, ?> blockEntities = new HashMap<>();
        // Raw Map cast, because the event's parameter is typed differently; the maps capture what
        // the mod registers.
        host.modBus.post(new EntityRenderersEvent.RegisterRenderers(entities, (Map) blockEntities));
        assertEquals(26, galaxyTypes().size());
        // All 26 galaxy entity types get a renderer, and nothing else is registered.
        assertEquals(new HashSet<>(galaxyTypes()), entities.keySet());
        // The only block entity renderer is the Doom radar's.
        assertEquals(Set.of(ModBlockEntities.DOOM_RADAR.get()), blockEntities.keySet());
        for (EntityType<?> type : galaxyTypes()) assertNotNull(mc().m_91290_().m_114382_(type.m_20615_(host.player.m_284548_())), type.toString());
        EntityModelSet models = new EntityModelSet();
        host.modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions(models));
        assertDoesNotThrow(() -> models.m_171103_(com.quavilio.galactus.client.model.DoomCapeModel.LAYER_LOCATION), "models built");
        Set<ResourceLocation> worn = new HashSet<>();
        host.modBus.post(new ModelEvent.RegisterAdditional(worn));
        // Three extra models are requested, the worn sling ring among them.
        assertTrue(worn.contains(new ResourceLocation("galaxy", "item/sling_ring_worn")) && worn.size() == 3);
        // Tint index 0 of the chestplate is 0x8B00FF, index 1 plain white 0xFFFFFF.
        assertEquals(0x8B00FF, mc().m_91298_().m_92676_(item("galaxy:galactus_chestplate"), 0));
        assertEquals(0xFFFFFF, mc().m_91298_().m_92676_(item("galaxy:galactus_chestplate"), 1));
        Skin wide = new Skin(false), slim = new Skin(true);
        host.modBus.post(new EntityRenderersEvent.AddLayers(Map.of(), Map.of("default", wide, "slim", slim), mc().m_167973_()));
        // Both skins must end with 14 layers in the same order: the one the renderer has for held
        // items plus 13 added by the mod.
        assertEquals(14, wide.layers().size(), "the held items' own and 13 added: " + wide.layers());
        assertEquals(wide.layers(), slim.layers(), "same layers in the same order for both skins");
    }

    @Test
    void entityRenderersDrawEachEntityWithItsTexture() {
        for (EntityType<?> type : galaxyTypes()) {
            Entity entity = type.m_20615_(host.player.m_284548_());
            @SuppressWarnings("unchecked") EntityRenderer<Entity> renderer = (EntityRenderer<Entity>) mc().m_91290_().m_114382_(entity);
            // Each renderer's texture sits in the "galaxy" namespace, and drawing must not throw.
            assertEquals("galaxy", renderer.m_5478_(entity).m_135827_(), type.toString());
            assertDoesNotThrow(() -> draw(entity), type.toString());
        }
        assertTrue(draw(create("galaxy:chitauri_soldier")).asked("galaxy:textures/entity/chitauri_soldier.png"));
        // The Bifrost effect must produce geometry of its own, not just ask for a buffer.
        assertTrue(draw(create("galaxy:bifrost_effect")).vertices > 0, "Bifrost tube");
        // Summoning and ticking draws frames, so the drone and Heimdall must survive live
        // rendering too.
        assertDoesNotThrow(() -> run("summon galaxy:doom_drone 2 65 4", "summon galaxy:heimdall -2 65 4"), "each tick draws a frame");
    }

    @Test
    void spellStylesEachDrawTheirShape() {
        int[] vertices = new int[22];
        // Styles 0 through 21, each at age 10 of a 40-tick lifetime; only style 19 asks for the
        // molten uru texture.
        for (int style = 0; style < 22; style++) {
            StrangeMagicEffectEntity effect = ((StrangeMagicEffectEntity) create("galaxy:strange_magic_effect")).configure(style, 40);
            effect.f_19797_ = 10;
            Recorder recorder = draw(effect);
            vertices[style] = recorder.vertices;
            assertTrue(vertices[style] > 0, "style " + style);
            assertEquals(style == 19, recorder.asked("galaxy:textures/block/molten_uru.png"), "style " + style);
        }
        // Style 21 drawing exactly as many vertices as style 0 shows an unknown style falls back
        // to the first.
        assertEquals(vertices[0], vertices[21], "an unknown style falls back to the first");
        StrangeMagicEffectEntity spent = ((StrangeMagicEffectEntity) create("galaxy:strange_magic_effect")).configure(3, 10);
        spent.f_19797_ = 12;
        // With a lifetime of 10 and age 12 the effect is past its end and draws 0 vertices.
        assertEquals(0, draw(spent).vertices, "faded out after its lifetime");
    }

    @Test
    void itemRenderersDrawTheirItems() {
        List<Item> custom = new ArrayList<>();
        // Collects every item with a custom renderer; the three named items must be among them.
        for (Item item : BuiltInRegistries.f_257033_) if (IClientItemExtensions.of(item).getCustomRenderer() != null) custom.add(item);
        assertTrue(custom.containsAll(List.of(item("galaxy:mjolnir").m_41720_(), item("galaxy:doom_radar").m_41720_(), item("galaxy:deadpool_pistol").m_41720_())), custom.toString());
        for (Item item : custom) {
            // Each custom item is drawn in the GUI and right-hand first-person contexts, each into
            // a fresh recorder.
            for (ItemDisplayContext context : new ItemDisplayContext[] {ItemDisplayContext.GUI, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND}) {
                assertDoesNotThrow(() -> mc().m_91291_().m_269128_(new ItemStack(item), context, 15728880, 0, new PoseStack(), new Recorder(), host.player.m_284548_(), 0), item + " " + context);
            }
        }
    }

    @Test
    void playerLayersDrawWornSuitsAndForms() {
        ServerPlayer bob = bob();
        // Without tags or gear no galaxy texture is asked for.
        assertFalse(draw(seen(bob)).asked("galaxy:"), "a plain player gets no galaxy layer");
        bob.m_20049_("galactus_true_form_active");
        // Ten ticks give the true-form tag time to take effect before the suit texture is checked.
        run("tick 10");
        assertTrue(draw(seen(bob)).asked("galaxy:textures/models/armor/galactus_suit.png"), "the true form puts the suit on");
        bob.m_20137_("galactus_true_form_active");
        bob.m_8061_(EquipmentSlot.HEAD, item("galaxy:loki_horns_helmet"));
        bob.m_21008_(InteractionHand.MAIN_HAND, item("infinity:scepter"));
        // Horns helmet, scepter and these four tags together bring both the horns and the Vision
        // disguise skin.
        for (String tag : List.of("galaxy_loki_power_loaded", "galaxy_loki_shell_active", "galaxy_vision_powered", "galaxy_vision_disguise")) bob.m_20049_(tag);
        Recorder recorder = draw(seen(bob));
        assertTrue(recorder.asked("galaxy:textures/entity/loki_horns.png"), recorder.buffers + " " + bob.m_19880_());
        assertTrue(recorder.asked("galaxy:textures/entity/default_disguise.png"), "Vision disguise skin");
        bob.m_20049_("galaxy_loki_cloak_enabled");
        // Adding the cloak tag hides the horns.
        assertFalse(draw(seen(bob)).asked("loki_horns"), "horns gone while cloaked");
        bob();
    }

    @Test
    void doomTokenWornInSuperpowersDrawsTheCape() {
        ServerPlayer bob = bob();
        String cape = "galaxy:textures/entity/doctor_doom_physics_cape.png";
        run("as Bob hold galaxy:doom_power_token");
        // Only holding the token does not draw the cape.
        assertFalse(draw(seen(bob)).asked(cape), "held, not worn");
        // Each "curio superpowers" toggles the held token into or out of the slot: the first puts
        // the cape on, the second takes it off.
        run("as Bob curio superpowers");
        assertTrue(draw(seen(bob)).asked(cape));
        run("as Bob curio superpowers");
        assertFalse(draw(seen(bob)).asked(cape), "taken off");
    }

    @Test
    void galaxyTagsReachTheClientThatSeesThePlayer() {
        ServerPlayer alex = join("Alex");
        // Tags set by Alex's own typed commands must show up on the client's copy of Alex.
        run("as Alex tag galaxy_loki_power_loaded", "as Alex tag galaxy_loki_shell_active");
        assertTrue(seen(alex).m_19880_().contains("galaxy_loki_shell_active"));
        assertTrue(draw(seen(alex)).asked("loki_horns"), "horns drawn from the tags sent");
        run("as Alex tag galaxy_loki_cloak_enabled");
        assertFalse(draw(seen(alex)).asked("loki_horns"), "cloaked");
        // Removed straight on the server object, not by command, yet the client must still lose
        // the tag.
        alex.m_20137_("galaxy_loki_cloak_enabled");
        assertTrue(draw(seen(alex)).asked("loki_horns"), "the removal reached the client too");
        run("as Alex tag galactus_true_form_active");
        assertTrue(seen(alex).m_19880_().contains("galactus_true_form_active"), "the true form's tag, read by the name mixin, too");
    }

    @Test
    void disguisedOrInvisiblePlayersAreNotDrawnAsPlayers() throws InterruptedException {
        ServerPlayer bob = bob();
        String skin = "minecraft:textures/entity/player";
        assertTrue(draw(seen(bob)).asked(skin));
        GalaxyNetwork.broadcastMystiqueBlockDisguise(bob, "minecraft:stone");
        assertTrue(draw(seen(bob)).asked(skin), "still a player while the 1.25 s transformation plays");
        // The disguise waits 1.25 s of real time, so the test sleeps 1300 ms rather than ticking;
        // after that no player skin is asked for.
        Thread.sleep(1300);
        assertFalse(draw(seen(bob)).asked(skin), "drawn as a block");
        // The empty string clears the disguise before invisibility is tested on its own; an
        // invisible player asks for no buffer at all.
        GalaxyNetwork.broadcastMystiqueBlockDisguise(bob, "");
        GalaxyNetwork.syncAbsoluteInvisibility(bob, true);
        assertEquals(List.of(), draw(seen(bob)).buffers, "hidden player skipped");
        GalaxyNetwork.syncAbsoluteInvisibility(bob, false);
        assertTrue(draw(seen(bob)).asked(skin));
    }

    @Test
    void posesAndSkinsFollowWeaponsAndTokens() {
        ServerPlayer bob = bob();
        bob.m_20049_("galaxy_thor_stormborn");
        bob.m_21008_(InteractionHand.MAIN_HAND, item("galaxy:mjolnir"));
        // Stormborn tag, Mjolnir in the main hand and using it; the pre-render event must raise
        // the right arm to -68 degrees, within 1e-4 radians.
        bob.m_6672_(InteractionHand.MAIN_HAND);
        AbstractClientPlayer seen = seen(bob);
        PlayerRenderer renderer = (PlayerRenderer) mc().m_91290_().m_114382_(seen);
        MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(seen, renderer, 0F, new PoseStack(), MultiBufferSource.NONE, 0));
        assertEquals(Math.toRadians(-68.0), renderer.m_7200_().f_102811_.f_104203_, 1e-4, "hammer arm raised");
        bob();
        PoseStack pose = new PoseStack();
        MinecraftForge.EVENT_BUS.post(new RenderHandEvent(InteractionHand.OFF_HAND, pose, MultiBufferSource.NONE, 0, 0F, 0F, 0F, 0F, item("galaxy:deadpool_pistol")));
        // For the pistol in the off hand the hand pose must be moved by -0.06 along x, read from
        // the matrix's m30.
        assertEquals(-0.06F, pose.m_85850_().m_252922_().m30(), 1e-5, "off-hand pistol shifted left");
        GalaxyNetwork.broadcastSuperpowerSkin(host.player, "thor");
        // A broadcast skin alone gives no texture while no token is worn; wearing the Thor token
        // then gives the Thor texture.
        assertNull(SuperpowerTokenSkinResolver.getEquippedTexture(mc().f_91074_), "no token worn, no skin");
        run("hold galaxy:thor_power_token", "curio superpowers");
        assertEquals("galaxy:textures/entity/thor.png", String.valueOf(SuperpowerTokenSkinResolver.getEquippedTexture(mc().f_91074_)));
        run("curio superpowers", "hold minecraft:air");
        run("hold galaxy:superpower_skin_core", "curio superpowers");
        SuperpowerSkinLayer layer = new SuperpowerSkinLayer((PlayerRenderer) mc().m_91290_().m_114382_(mc().f_91074_));
        Recorder suit = new Recorder(), own = new Recorder();
        GalaxyNetwork.broadcastSuperpowerSkin(host.player, "thor");
        // With the skin core worn, the layer draws the Thor skin for "thor" and asks for nothing
        // for "__player__".
        layer.m_6494_(new PoseStack(), suit, 0, mc().f_91074_, 0F, 0F, 0F, 0F, 0F, 0F);
        GalaxyNetwork.broadcastSuperpowerSkin(host.player, "__player__");
        layer.m_6494_(new PoseStack(), own, 0, mc().f_91074_, 0F, 0F, 0F, 0F, 0F, 0F);
        assertTrue(suit.asked("galaxy:textures/entity/thor.png"));
        assertEquals(List.of(), own.buffers, "the player's own look is kept");
        run("curio superpowers", "hold minecraft:air");
        // Clears the broadcast skin, so later tests start without one.
        GalaxyNetwork.broadcastSuperpowerSkin(host.player, "");
    }
}

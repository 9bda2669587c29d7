/*
 * Client-side registration hub for the "galaxy" mod. Each static handler answers one mod-bus setup
 * event and registers one of the following: extra item models, model layer definitions, render
 * layers for both player skin variants, entity and block entity renderers, an item tint, or a menu
 * screen. The layer definitions registered in registerLayers are what render layers such as
 * GalactusSuitLayer later bake from the entity model set passed in addPlayerLayers, so any layer
 * location baked there needs an entry here. The handlers share no state, and the event bus decides
 * when each one runs.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.client.model.ChitauriLeviathanModel;
import com.quavilio.galactus.client.model.ChitauriModel;
import com.quavilio.galactus.client.model.ChitauriRamLeviathanModel;
import com.quavilio.galactus.client.model.CyclopsVisorModel;
import com.quavilio.galactus.client.model.DoomBotModel;
import com.quavilio.galactus.client.model.DoomCapeModel;
import com.quavilio.galactus.client.model.DoomDroneModel;
import com.quavilio.galactus.client.model.DormammuHeadModel;
import com.quavilio.galactus.client.model.GalactusSuitModel;
import com.quavilio.galactus.client.model.LokiHornsModel;
import com.quavilio.galactus.client.model.StrangeCloakModel;
import com.quavilio.galactus.entity.ModEntities;
import com.quavilio.galactus.item.ModBlockEntities;
import com.quavilio.galactus.item.ModItems;
import com.quavilio.galactus.item.ModMenus;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Subscribed on the mod bus and only for the client distribution, so these handlers receive
 * loading and setup events rather than in-game events, and a dedicated server never registers
 * them.
 */
@Mod.EventBusSubscriber(modid = "galaxy", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class GalactusClientEvents {
    /**
     * Registers three item model locations that no item has to reference, so they are baked and
     * can be looked up by location at render time. Each path names a model file under the galaxy
     * namespace's item models folder.
     */
    @SubscribeEvent
    public static void registerAdditionalModels(ModelEvent.RegisterAdditional event) {
        event.register(new ResourceLocation("galaxy", "item/ant_man_belt_worn"));
        event.register(new ResourceLocation("galaxy", "item/sling_ring_worn"));
        event.register(new ResourceLocation("galaxy", "item/portal_ring_worn"));
    }

    /**
     * Maps each layer location to the method that builds its geometry. The four Chitauri locations
     * share ChitauriModel::createBodyLayer, so they bake identical meshes under separate keys.
     * DormammuHeadModel supplies createLayer rather than a createBodyLayer method. A location that
     * is baked elsewhere without an entry here has no definition to bake from.
     */
    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(GalactusSuitModel.LAYER_LOCATION, GalactusSuitModel::createBodyLayer);
        event.registerLayerDefinition(ChitauriModel.SOLDIER_LAYER, ChitauriModel::createBodyLayer);
        event.registerLayerDefinition(ChitauriModel.SHOOTER_LAYER, ChitauriModel::createBodyLayer);
        event.registerLayerDefinition(ChitauriModel.FLYER_LAYER, ChitauriModel::createBodyLayer);
        event.registerLayerDefinition(ChitauriModel.BRUTE_LAYER, ChitauriModel::createBodyLayer);
        event.registerLayerDefinition(ChitauriLeviathanModel.LAYER, ChitauriLeviathanModel::createBodyLayer);
        event.registerLayerDefinition(ChitauriRamLeviathanModel.LAYER, ChitauriRamLeviathanModel::createBodyLayer);
        event.registerLayerDefinition(DoomBotModel.LAYER, DoomBotModel::createBodyLayer);
        event.registerLayerDefinition(DoomDroneModel.LAYER, DoomDroneModel::createBodyLayer);
        event.registerLayerDefinition(DoomCapeModel.LAYER_LOCATION, DoomCapeModel::createBodyLayer);
        event.registerLayerDefinition(StrangeCloakModel.LAYER_LOCATION, StrangeCloakModel::createBodyLayer);
        event.registerLayerDefinition(DormammuHeadModel.LAYER, DormammuHeadModel::createLayer);
        event.registerLayerDefinition(LokiHornsModel.LAYER_LOCATION, LokiHornsModel::createBodyLayer);
        event.registerLayerDefinition(CyclopsVisorModel.LAYER_LOCATION, CyclopsVisorModel::createBodyLayer);
    }

    /**
     * Builds the same thirteen render layers, in the same order, for the slim and the default
     * player renderer. A layer added to only one block would make players of the two skin types
     * render differently. Four of the layers receive event.getEntityModels() so they can bake
     * geometry from the definitions registered in registerLayers.
     */
    @SubscribeEvent
    public static void addPlayerLayers(EntityRenderersEvent.AddLayers event) {
        // The skin lookup can yield something that is not a PlayerRenderer, or null. The
        // instanceof check then skips the whole block instead of failing on the cast.
        Object slim = event.getSkin("slim");
        if (slim instanceof PlayerRenderer) {
            ((PlayerRenderer)slim).m_115326_(new GalactusSuitLayer((PlayerRenderer)slim, event.getEntityModels()));
            ((PlayerRenderer)slim).m_115326_(new VisionDisguiseSkinLayer((PlayerRenderer)slim));
            ((PlayerRenderer)slim).m_115326_(new VisionTransformationLayer((PlayerRenderer)slim));
            ((PlayerRenderer)slim).m_115326_(new MystiqueTransformationLayer((PlayerRenderer)slim));
            ((PlayerRenderer)slim).m_115326_(new BattleworldDoomSkinLayer((PlayerRenderer)slim));
            ((PlayerRenderer)slim).m_115326_(new DoomPhysicsCapeLayer((PlayerRenderer)slim, event.getEntityModels()));
            ((PlayerRenderer)slim).m_115326_(new LokiHornsLayer((PlayerRenderer)slim, event.getEntityModels()));
            ((PlayerRenderer)slim).m_115326_(new CyclopsVisorLayer((PlayerRenderer)slim, event.getEntityModels()));
            ((PlayerRenderer)slim).m_115326_(new HulkInhibitorLayer((PlayerRenderer)slim));
            ((PlayerRenderer)slim).m_115326_(new CuriosEquipmentLayer((PlayerRenderer)slim));
            ((PlayerRenderer)slim).m_115326_(new PulseArrowLoadedLayer((PlayerRenderer)slim));
            ((PlayerRenderer)slim).m_115326_(new AntManTransformationLayer((PlayerRenderer)slim));
            ((PlayerRenderer)slim).m_115326_(new HulkMutantGltfLayer((PlayerRenderer)slim));
        }
        // The same stack again, for the default skin's renderer.
        Object wide = event.getSkin("default");
        if (wide instanceof PlayerRenderer) {
            ((PlayerRenderer)wide).m_115326_(new GalactusSuitLayer((PlayerRenderer)wide, event.getEntityModels()));
            ((PlayerRenderer)wide).m_115326_(new VisionDisguiseSkinLayer((PlayerRenderer)wide));
            ((PlayerRenderer)wide).m_115326_(new VisionTransformationLayer((PlayerRenderer)wide));
            ((PlayerRenderer)wide).m_115326_(new MystiqueTransformationLayer((PlayerRenderer)wide));
            ((PlayerRenderer)wide).m_115326_(new BattleworldDoomSkinLayer((PlayerRenderer)wide));
            ((PlayerRenderer)wide).m_115326_(new DoomPhysicsCapeLayer((PlayerRenderer)wide, event.getEntityModels()));
            ((PlayerRenderer)wide).m_115326_(new LokiHornsLayer((PlayerRenderer)wide, event.getEntityModels()));
            ((PlayerRenderer)wide).m_115326_(new CyclopsVisorLayer((PlayerRenderer)wide, event.getEntityModels()));
            ((PlayerRenderer)wide).m_115326_(new HulkInhibitorLayer((PlayerRenderer)wide));
            ((PlayerRenderer)wide).m_115326_(new CuriosEquipmentLayer((PlayerRenderer)wide));
            ((PlayerRenderer)wide).m_115326_(new PulseArrowLoadedLayer((PlayerRenderer)wide));
            ((PlayerRenderer)wide).m_115326_(new AntManTransformationLayer((PlayerRenderer)wide));
            ((PlayerRenderer)wide).m_115326_(new HulkMutantGltfLayer((PlayerRenderer)wide));
        }
    }

    /**
     * Binds each entity type from ModEntities to its renderer constructor. The get() calls resolve
     * deferred registry entries, which already exist when this event fires.
     */
    @SubscribeEvent
    public static void registerEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.CAPTAIN_SHIELD.get(), CaptainShieldEntityRenderer::new);
        event.registerEntityRenderer(ModEntities.INHIBITOR_PULSE_ARROW.get(), InhibitorPulseArrowRenderer::new);
        event.registerEntityRenderer(ModEntities.DEADPOOL_BULLET.get(), DeadpoolBulletRenderer::new);
        event.registerEntityRenderer(ModEntities.DEADPOOL_GRENADE.get(), DeadpoolGrenadeRenderer::new);
        event.registerEntityRenderer(ModEntities.MJOLNIR.get(), MjolnirEntityRenderer::new);
        event.registerEntityRenderer(ModEntities.BIFROST_EFFECT.get(), BifrostEffectRenderer::new);
        // This block entity renderer factory ignores its context argument and builds a
        // DoomRadarRenderer with no arguments.
        event.registerBlockEntityRenderer(ModBlockEntities.DOOM_RADAR.get(), ctx -> new DoomRadarRenderer());
        event.registerEntityRenderer(ModEntities.CHITAURI_SOLDIER.get(), ChitauriSoldierRenderer::new);
        event.registerEntityRenderer(ModEntities.CHITAURI_SHOOTER.get(), ChitauriShooterRenderer::new);
        event.registerEntityRenderer(ModEntities.CHITAURI_FLYER.get(), ChitauriFlyerRenderer::new);
        event.registerEntityRenderer(ModEntities.CHITAURI_BRUTE.get(), ChitauriBruteRenderer::new);
        event.registerEntityRenderer(ModEntities.CHITAURI_DEMOLISHER.get(), ChitauriDemolisherRenderer::new);
        event.registerEntityRenderer(ModEntities.DOOM_BOT.get(), DoomBotRenderer::new);
        event.registerEntityRenderer(ModEntities.DOOM_DRONE.get(), DoomDroneRenderer::new);
        event.registerEntityRenderer(ModEntities.DOCTOR_DOOM_BOSS.get(), DoctorDoomBossRenderer::new);
        event.registerEntityRenderer(ModEntities.FIRE_GOD_BOSS.get(), FireGodBossRenderer::new);
        event.registerEntityRenderer(ModEntities.RED_HULK_BOSS.get(), RedHulkBossRenderer::new);
        event.registerEntityRenderer(ModEntities.HEIMDALL.get(), HeimdallRenderer::new);
        event.registerEntityRenderer(ModEntities.SURTUR_BOSS.get(), SurturBossRenderer::new);
        event.registerEntityRenderer(ModEntities.CHITAURI_LEVIATHAN.get(), ChitauriLeviathanRenderer::new);
        event.registerEntityRenderer(ModEntities.CHITAURI_RAM_LEVIATHAN.get(), ChitauriRamLeviathanRenderer::new);
        event.registerEntityRenderer(ModEntities.TASKMASTER.get(), TaskmasterRenderer::new);
        event.registerEntityRenderer(ModEntities.EGO_BOSS.get(), EgoBossRenderer::new);
        event.registerEntityRenderer(ModEntities.GORR_BOSS.get(), GorrBossRenderer::new);
        event.registerEntityRenderer(ModEntities.DORMAMMU_BOSS.get(), DormammuBossRenderer::new);
        event.registerEntityRenderer(ModEntities.DORMAMMU_MINION.get(), DormammuMinionRenderer::new);
        event.registerEntityRenderer(ModEntities.STRANGE_MAGIC_EFFECT.get(), StrangeMagicEffectRenderer::new);
    }

    /**
     * Tints only the Galactus chestplate. Tint index 0 gets 0x8B00FF, and any other index gets
     * 0xFFFFFF, which leaves that layer at its texture colour; for example, a request for index 1
     * returns 0xFFFFFF.
     */
    @SubscribeEvent
    public static void registerItemColors(RegisterColorHandlersEvent.Item event) {
        event.register((stack, tintIndex) -> {
            if (tintIndex == 0) {
                return 0x8B00FF;
            }
            return 0xFFFFFF;
        }, ModItems.GALACTUS_CHESTPLATE.get());
    }

    /**
     * Runs on client setup rather than on a registry event. enqueueWork defers the call to the
     * main thread because setup handlers may run in parallel. MenuScreens.m_96206_ then receives
     * the SKINOGRAPH menu type with a factory that builds a SkinographScreen from the menu,
     * inventory and title.
     */
    @SubscribeEvent
    public static void registerMenuScreens(FMLClientSetupEvent event) {
        event.enqueueWork(() -> MenuScreens.m_96206_(ModMenus.SKINOGRAPH.get(),
                (menu, inv, title) -> new SkinographScreen(menu, inv, title)));
    }
}

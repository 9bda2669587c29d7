/*
 * Builds two creative-mode tabs through a DeferredRegister under the "galaxy" namespace, and adds
 * spawn eggs to one existing tab when Forge builds tab contents. Each tab is defined by a supplier
 * that chains CreativeModeTab.builder() calls: a title, an icon supplier and a display lambda that
 * lists ModItems entries. ModItems fields are read only inside lambdas, so their get() runs when a
 * tab is built or displayed, after item registration, not when this class loads. The class-level
 * subscriber annotation ties addVanillaCreativeItems to the mod event bus, where it filters on the
 * tab key before adding anything.
 */
package com.quavilio.galactus.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "galaxy", bus = Mod.EventBusSubscriber.Bus.MOD)
public class ModCreativeTabs {
    /**
     * The generic type forces Registries.f_279569_ to be the registry key for CreativeModeTab.
     * Like BLOCKS in ModBlocks, this register does nothing until it is attached to the mod event
     * bus.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.f_279569_, "galaxy");

    /**
     * The tab is created lazily by the supplier. The icon is a further supplier that makes a new
     * ItemStack of ModItems.SPACE_GATEWAY each time it is asked, so the item is never resolved
     * while the tab object itself is constructed.
     */
    public static final RegistryObject<CreativeModeTab> GALAXY_SUPERHEROES = CREATIVE_TABS.register(
            "galaxy_superheroes",
            () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.galaxy.galaxy_superheroes"))
                    .m_257737_(() -> new ItemStack(ModItems.SPACE_GATEWAY.get()))
                    .m_257501_((parameters, output) -> {
                        // The display lambda ignores parameters and passes seventy ModItems
                        // entries to output, one call each, in the written order. Reordering or
                        // inserting lines here changes the order in which they reach output. Each
                        // get() runs only when the lambda does, so every listed item must already
                        // be registered by then.
                        output.m_246326_(ModItems.SPACE_GATEWAY.get());
                        output.m_246326_(ModItems.ALCHEMY_RUNE.get());
                        output.m_246326_(ModItems.SKINOGRAPH_TABLE.get());
                        output.m_246326_(ModItems.DOOM_DEPLOYMENT_STATION.get());
                        output.m_246326_(ModItems.DOOM_RADAR.get());
                        output.m_246326_(ModItems.DOOM_PORTAL_GENERATOR.get());
                        output.m_246326_(ModItems.DOOM_REALITY_ANCHOR.get());
                        output.m_246326_(ModItems.GAMMA_CHAMBER.get());
                        output.m_246326_(ModItems.DIMENSIONAL_BEACON.get());
                        output.m_246326_(ModItems.INTERDIMENSIONAL_DOOR.get());
                        output.m_246326_(ModItems.RADIO.get());
                        output.m_246326_(ModItems.SPEAKER.get());
                        output.m_246326_(ModItems.DJ_TABLE.get());
                        output.m_246326_(ModItems.DJ_REMOTE.get());
                        output.m_246326_(ModItems.MUSIC_PLAYER.get());
                        output.m_246326_(ModItems.EXPLORER_COMPASS.get());
                        output.m_246326_(ModItems.SKY_INVASION_GATEWAY.get());
                        output.m_246326_(ModItems.VISION_TRAP_PLATE.get());
                        output.m_246326_(ModItems.PRISON_SUPPRESSOR.get());
                        output.m_246326_(ModItems.INFINITY_STONE_STORAGE.get());
                        output.m_246326_(ModItems.SCARLET_ALTAR.get());
                        output.m_246326_(ModItems.SLING_RING.get());
                        output.m_246326_(ModItems.PORTAL_RING.get());
                        output.m_246326_(ModItems.FIRE_GOD_HEART.get());
                        output.m_246326_(ModItems.SURTUR_CROWN.get());
                        output.m_246326_(ModItems.EMPTY_INJECTION.get());
                        output.m_246326_(ModItems.SUPER_SOLDIER_INJECTION.get());
                        output.m_246326_(ModItems.VIBE_INJECTION.get());
                        output.m_246326_(ModItems.CYCLOPS_INJECTION.get());
                        output.m_246326_(ModItems.HULK_INJECTION.get());
                        output.m_246326_(ModItems.MYSTIQUE_INJECTION.get());
                        output.m_246326_(ModItems.GAMBIT_INJECTION.get());
                        output.m_246326_(ModItems.DEADPOOL_INJECTION.get());
                        output.m_246326_(ModItems.DEADPOOL_KATANA.get());
                        output.m_246326_(ModItems.DEADPOOL_PISTOL.get());
                        output.m_246326_(ModItems.DEADPOOL_RIFLE.get());
                        output.m_246326_(ModItems.DEADPOOL_SHOTGUN.get());
                        output.m_246326_(ModItems.CAPTAIN_SHIELD.get());
                        output.m_246326_(ModItems.MAGNETIC_CAPTAIN_SHIELD.get());
                        output.m_246326_(ModItems.HULK_INHIBITOR.get());
                        output.m_246326_(ModItems.INHIBITOR_PULSE_ARROW.get());
                        output.m_246326_(ModItems.DOOM_COMPASS.get());
                        output.m_246326_(ModItems.CYCLOPS_VISOR.get());
                        output.m_246326_(ModItems.PYM_PARTICLES.get());
                        output.m_246326_(ModItems.ANT_MAN_SUIT.get());
                        output.m_246326_(ModItems.NECROSWORD.get());
                        output.m_246326_(ModItems.DOOM_SWORD.get());
                        output.m_246326_(ModItems.GJALLARHORN.get());
                        output.m_246326_(ModItems.ASGARD_BEER.get());
                        output.m_246326_(ModItems.BIFROST_GATE.get());
                        output.m_246326_(ModItems.HOFUND_LOCK.get());
                        output.m_246326_(ModItems.HEIMDALL_SWORD.get());
                        output.m_246326_(ModItems.INFINITY_STONE_EXTRACTOR.get());
                        output.m_246326_(ModItems.URU_ORE.get());
                        output.m_246326_(ModItems.RAW_URU.get());
                        output.m_246326_(ModItems.URU_INGOT.get());
                        output.m_246326_(ModItems.URU_BLOCK.get());
                        output.m_246326_(ModItems.URU_CRUCIBLE.get());
                        output.m_246326_(ModItems.MJOLNIR_CASTING_BLOCK.get());
                        output.m_246326_(ModItems.MJOLNIR_MOLD.get());
                        output.m_246326_(ModItems.STORMBREAKER_MOLD.get());
                        output.m_246326_(ModItems.MJOLNIR.get());
                        output.m_246326_(ModItems.STORMBREAKER.get());
                        output.m_246326_(ModItems.DOOM_MASK.get());
                        output.m_246326_(ModItems.TASKMASTER_COMBAT_CHIP.get());
                        output.m_246326_(ModItems.INVISIBILITY_CLOAK.get());
                        output.m_246326_(ModItems.PORTAL_GUN.get());
                        output.m_246326_(ModItems.TASKMASTER_BLADE.get());
                        output.m_246326_(ModItems.EGO_CORE.get());
                        // The last entry of the first tab. The chain's closing m_257652_() call
                        // must return the CreativeModeTab that the supplier hands to
                        // CREATIVE_TABS.register.
                        output.m_246326_(ModItems.EGO_CORE_BLOCK.get());
                    })
                    .m_257652_()
    );

    /**
     * Built the same way as GALAXY_SUPERHEROES, with VISION_POWER_TOKEN as both the icon and the
     * first listed item.
     */
    public static final RegistryObject<CreativeModeTab> SUPERPOWER_TOKENS = CREATIVE_TABS.register(
            "superpower_tokens",
            () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.galaxy.superpower_tokens"))
                    .m_257737_(() -> new ItemStack(ModItems.VISION_POWER_TOKEN.get()))
                    .m_257501_((parameters, output) -> {
                        // Fourteen power tokens are passed to output in the written order. These
                        // tokens appear only in this tab, not in GALAXY_SUPERHEROES.
                        output.m_246326_(ModItems.VISION_POWER_TOKEN.get());
                        output.m_246326_(ModItems.MYSTIQUE_POWER_TOKEN.get());
                        output.m_246326_(ModItems.HULK_POWER_TOKEN.get());
                        output.m_246326_(ModItems.DOOM_POWER_TOKEN.get());
                        output.m_246326_(ModItems.FIRE_GOD_POWER_TOKEN.get());
                        output.m_246326_(ModItems.LOKI_POWER_TOKEN.get());
                        output.m_246326_(ModItems.ANT_MAN_POWER_TOKEN.get());
                        output.m_246326_(ModItems.DEADPOOL_POWER_TOKEN.get());
                        output.m_246326_(ModItems.VIBE_POWER_TOKEN.get());
                        output.m_246326_(ModItems.QUICKSILVER_POWER_TOKEN.get());
                        output.m_246326_(ModItems.STRANGE_POWER_TOKEN.get());
                        output.m_246326_(ModItems.WANDA_POWER_TOKEN.get());
                        output.m_246326_(ModItems.CAPTAIN_AMERICA_POWER_TOKEN.get());
                        output.m_246326_(ModItems.THOR_POWER_TOKEN.get());
                    })
                    .m_257652_()
    );

    /**
     * Forge fires BuildCreativeModeTabContentsEvent once for each tab being built, including both
     * tabs registered above and the vanilla ones, so this method runs many times per build.
     */
    @SubscribeEvent
    public static void addVanillaCreativeItems(BuildCreativeModeTabContentsEvent event) {
        // Returns for every tab except the one whose key equals CreativeModeTabs.f_256731_.
        // Without this check, the eggs below would be added to every tab, including both tabs
        // declared in this class.
        if (!event.getTabKey().equals(CreativeModeTabs.f_256731_)) {
            return;
        }

        // Eighteen spawn eggs are passed to the event in the written order. Each get() resolves
        // the item at event time, after item registration.
        event.m_246326_(ModItems.CHITAURI_SOLDIER_SPAWN_EGG.get());
        event.m_246326_(ModItems.CHITAURI_SHOOTER_SPAWN_EGG.get());
        event.m_246326_(ModItems.CHITAURI_FLYER_SPAWN_EGG.get());
        event.m_246326_(ModItems.CHITAURI_BRUTE_SPAWN_EGG.get());
        event.m_246326_(ModItems.CHITAURI_LEVIATHAN_SPAWN_EGG.get());
        event.m_246326_(ModItems.CHITAURI_RAM_LEVIATHAN_SPAWN_EGG.get());
        event.m_246326_(ModItems.CHITAURI_DEMOLISHER_SPAWN_EGG.get());
        event.m_246326_(ModItems.DOOM_BOT_SPAWN_EGG.get());
        event.m_246326_(ModItems.DOCTOR_DOOM_BOSS_SPAWN_EGG.get());
        event.m_246326_(ModItems.FIRE_GOD_BOSS_SPAWN_EGG.get());
        event.m_246326_(ModItems.RED_HULK_BOSS_SPAWN_EGG.get());
        event.m_246326_(ModItems.SURTUR_BOSS_SPAWN_EGG.get());
        event.m_246326_(ModItems.DOOM_DRONE_SPAWN_EGG.get());
        event.m_246326_(ModItems.TASKMASTER_SPAWN_EGG.get());
        event.m_246326_(ModItems.EGO_BOSS_SPAWN_EGG.get());
        event.m_246326_(ModItems.GORR_BOSS_SPAWN_EGG.get());
        event.m_246326_(ModItems.DORMAMMU_BOSS_SPAWN_EGG.get());
        // The last of the eighteen eggs. A new spawn egg belongs in this block, not in the tab
        // lambdas above, if it should appear in the filtered tab.
        event.m_246326_(ModItems.DORMAMMU_MINION_SPAWN_EGG.get());
    }
}

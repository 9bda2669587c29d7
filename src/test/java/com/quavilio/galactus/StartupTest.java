/*
 * Checks the mod's bootstrap on a started server: entry counts in the "galaxy" namespace of each
 * registry, the network channel's message count, mob attributes, creative tabs, game rule
 * defaults, the brewing chain and saved data across stops and starts. Only the saved-data test has
 * @Order(1), so under the order annotation it runs first and the others see the server it
 * restarted.
 */
package com.quavilio.galactus;

import static org.junit.jupiter.api.Assertions.*;

import com.quavilio.galactus.item.ModItems;
import com.quavilio.galactus.network.GalaxyNetwork;
import com.quavilio.galactus.villager.ModVillagers;
import com.quavilio.galactus.world.GalaxyBossStateData;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.*;
import java.util.stream.StreamSupport;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.brewing.BrewingRecipeRegistry;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import org.junit.jupiter.api.*;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartupTest extends GalaxyHost {
    @BeforeAll
    static void startServer() throws Exception { start(false); }

    private static <T> long galaxy(Registry<T> registry) {
        // Counts entries whose id namespace is "galaxy".
        return StreamSupport.stream(registry.spliterator(), false).filter(v -> registry.m_7981_(v).m_135827_().equals("galaxy")).count();
    }

    @Test
    void bootstrapFillsEveryRegistryAndTheChannel() throws Exception {
        assertNotNull(host.mod);
        // Exact counts, e.g. 142 items and 29 blocks; any added or removed registration must
        // change the matching number here.
        assertEquals(142, galaxy(BuiltInRegistries.f_257033_));
        assertEquals(29, galaxy(BuiltInRegistries.f_256975_));
        assertEquals(1, galaxy(BuiltInRegistries.BLOCK_ENTITY_TYPE));
        assertEquals(1, galaxy(BuiltInRegistries.MENU));
        assertEquals(2, galaxy(BuiltInRegistries.FLUID));
        assertEquals(26, galaxy(BuiltInRegistries.ENTITY_TYPE));
        assertEquals(6, galaxy(BuiltInRegistries.SOUND_EVENT));
        assertEquals(1, galaxy(BuiltInRegistries.f_256974_));
        assertSame(ModVillagers.COLLECTOR.get(), BuiltInRegistries.VILLAGER_PROFESSION.m_7745_(new net.minecraft.resources.ResourceLocation("galaxy:collector")));
        // Reflection into the private CHANNEL field and its type's byIndex map; 44 entries means
        // 44 registered message types, and a renamed field breaks the lookup.
        Field channel = GalaxyNetwork.class.getDeclaredField("CHANNEL");
        channel.setAccessible(true);
        Field byIndex = channel.getType().getDeclaredField("byIndex");
        byIndex.setAccessible(true);
        assertEquals(44, ((Map<?, ?>) byIndex.get(channel.get(null))).size());
    }

    @Test
    void everyLivingEntityTypeGetsItsAttributes() {
        Map<EntityType<? extends LivingEntity>, Object> attributes = new HashMap<>();
        // Raw Map cast for the event's typed parameter; 19 types get attributes, and the loop
        // checks each galaxy type gets them exactly when a fresh instance is a LivingEntity.
        host.modBus.post(new EntityAttributeCreationEvent((Map) attributes));
        assertEquals(19, attributes.size());
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            if (!BuiltInRegistries.ENTITY_TYPE.m_7981_(type).m_135827_().equals("galaxy")) continue;
            boolean living = type.m_20615_(host.server.m_129783_()) instanceof LivingEntity;
            assertEquals(living, attributes.containsKey(type), BuiltInRegistries.ENTITY_TYPE.m_7981_(type).toString());
        }
    }

    @Test
    void creativeTabsListTheModItemsAndEggs() {
        CreativeModeTab heroes = BuiltInRegistries.CREATIVE_MODE_TAB.m_7745_(new net.minecraft.resources.ResourceLocation("galaxy:galaxy_superheroes"));
        // Called before the reads below, which check the tab's contents for the explorer compass
        // and its icon for the space gateway.
        heroes.m_269498_(new CreativeModeTab.ItemDisplayParameters(true));
        assertTrue(heroes.m_260957_().stream().anyMatch(s -> s.m_150930_(ModItems.EXPLORER_COMPASS.get())));
        assertTrue(heroes.m_40787_().m_150930_(ModItems.SPACE_GATEWAY.get()));
        assertNotNull(BuiltInRegistries.CREATIVE_MODE_TAB.m_7745_(new net.minecraft.resources.ResourceLocation("galaxy:superpower_tokens")));
        Map<ItemStack, CreativeModeTab.TabVisibility> eggs = new LinkedHashMap<>();
        Map<ItemStack, CreativeModeTab.TabVisibility> other = new LinkedHashMap<>();
        // Posting the build event for the vanilla tab CreativeModeTabs.f_256731_ must add 18
        // entries, the Taskmaster egg among them; for the mod's own tab the event adds nothing.
        host.modBus.post(new BuildCreativeModeTabContentsEvent(BuiltInRegistries.CREATIVE_MODE_TAB.m_7745_(CreativeModeTabs.f_256731_.m_135782_()), CreativeModeTabs.f_256731_, eggs));
        host.modBus.post(new BuildCreativeModeTabContentsEvent(heroes, BuiltInRegistries.CREATIVE_MODE_TAB.m_7854_(heroes).orElseThrow(), other));
        assertEquals(18, eggs.size());
        assertTrue(eggs.keySet().stream().anyMatch(s -> s.m_150930_(ModItems.TASKMASTER_SPAWN_EGG.get())));
        assertTrue(other.isEmpty());
    }

    @Test
    void gameRulesStartWithTheirDefaults() {
        GameRules rules = host.server.m_129900_();
        assertFalse(rules.m_46207_(GalactusMod.GALAXY_DOOMSDAY_PROTOCOL));
        assertTrue(rules.m_46207_(GalactusMod.GALAXY_ALCHEMY_MANA));
        assertEquals(120, rules.m_46215_(GalactusMod.GALAXY_INJECTION_COOLDOWN_SECONDS));
        // The status command must report the rule as off, matching the false default checked
        // above.
        assertTrue(shown(run("/galaxybattleworld status"), "gamerule выключен"));
    }

    @Test
    void brewingChainsLeadFromTheEmptyInjectionToTheSerums() {
        // 35 recipes in all; four ingredients in this order turn the empty injection into the Hulk
        // injection.
        assertEquals(35, BrewingRecipeRegistry.getRecipes().size());
        ItemStack stack = new ItemStack(ModItems.EMPTY_INJECTION.get());
        for (var ingredient : List.of(Items.f_42518_, Items.f_42525_, Items.f_42542_, Items.f_42686_)) {
            stack = BrewingRecipeRegistry.getOutput(stack, new ItemStack(ingredient));
        }
        assertTrue(stack.m_150930_(ModItems.HULK_INJECTION.get()));
        // The last ingredient alone on an empty injection gives an empty stack, so the steps of
        // the chain cannot be skipped.
        assertTrue(BrewingRecipeRegistry.getOutput(new ItemStack(ModItems.EMPTY_INJECTION.get()), new ItemStack(Items.f_42686_)).m_41619_());
    }

    @Test
    @Order(1)
    void savedDataRoundTripsThroughStopAndStart() throws Exception {
        run("goto 40 65 41", "place galaxy:dimensional_beacon 40 64 40", "/dimbeacon set alpha");
        GalaxyBossStateData.get(host.server).markSpawned("dormammu");
        // A real stop writes both save files: the beacon "alpha" under dimensionalBeacons and the
        // boss history file.
        host.stop();
        CompoundTag saved = NbtIo.readCompressed(host.gameDirectory.resolve("world/data/galaxy_mod_data.dat").toFile()).m_128469_("data");
        assertTrue(saved.m_128469_("dimensionalBeacons").m_128441_("alpha"));
        assertTrue(Files.exists(host.gameDirectory.resolve("world/data/galaxy_world_boss_history.dat")));

        host.start();
        run("goto 40 65 41", "place galaxy:dimensional_beacon 40 64 40", "/dimbeacon set beta");
        // Posting only the stopping event and then starting again must not keep "beta", while
        // "alpha" from the real stop stays listed.
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(host.server));
        host.start();
        List<String> output = run("/dimbeacon list");
        assertTrue(shown(output, "§ealpha§7=§fminecraft:overworld[40,65,40]"), String.join("\n", output));
        assertFalse(shown(output, "beta"));
        // The dormammu spawn survives the restarts, and gorr, never marked, stays unspawned.
        assertTrue(GalaxyBossStateData.get(host.server).wasSpawned("dormammu"));
        assertFalse(GalaxyBossStateData.get(host.server).wasSpawned("gorr"));
    }
}

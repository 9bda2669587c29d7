/*
 * Exercises the mod's chat commands as the host player Dev and as Bob, who joins once in
 * @BeforeAll, checking each reply by its exact chat text. Powers and rights come from tags such as
 * galaxy_fire_god_power_loaded or from persistent-data keys. Tests remove these and move players
 * back at the end, because the server, Bob, beacons, points and the Eternity wish all persist into
 * later tests. Two tests build their own command tree and post RegisterCommandsEvent, to check how
 * the mod changes commands it does not register itself.
 */
package com.quavilio.galactus;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.suggestion.Suggestion;
import com.quavilio.galactus.item.ModItems;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CommandsTest extends PlayerCommandsHost {
    /**
     * Second player shared by every test, used to check what a player without the host's rights or
     * powers is told.
     */
    static ServerPlayer bob;

    @BeforeAll
    static void startServer() throws Exception {
        start(false);
        bob = join("Bob");
    }

    /**
     * Resolves the dimension by id, as BossesTest.level does, and passes it with the coordinates
     * to m_8999_.
     */
    private static void at(ServerPlayer player, String dimension, double x, double y, double z) {
        ServerLevel level = host.server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(dimension)));
        player.m_8999_(level, x, y, z, 0, 0);
    }

    /**
     * Walks every inventory slot up to m_6643_ and adds the stack size wherever the item's
     * registry id string equals id.
     */
    private static int count(String id) {
        int count = 0;
        for (int i = 0; i < host.player.m_150109_().m_6643_(); i++) {
            ItemStack stack = host.player.m_150109_().m_8020_(i);
            if (BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString().equals(id)) count += stack.m_41613_();
        }
        return count;
    }

    /** A dispatcher laid out as the game and Palladium lay theirs before mods register. */
    private static CommandDispatcher<CommandSourceStack> vanillaAndPalladiumTree() {
        // locate demands permission level 2 here, and the superpower suggester offers both
        // hulk_form and hulk. Posting the event lets the mod's listeners change this tree, which
        // the two tests below inspect.
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        dispatcher.register(Commands.m_82127_("locate").requires(source -> source.m_6761_(2)).executes(c -> 1));
        dispatcher.register(Commands.m_82127_("superpower").then(Commands.m_82127_("add")
                .then(Commands.m_82129_("power", ResourceLocationArgument.m_106984_())
                        .suggests((c, b) -> b.suggest("galaxy:hulk_form").suggest("galaxy:hulk").buildFuture()).executes(c -> 1))));
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        return dispatcher;
    }

    @Test
    void explorerCompassOpensLocateForNonOperators() {
        var locate = vanillaAndPalladiumTree().getRoot().getChild("locate");
        bob.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        // With an empty main hand and no compass, Bob may not use locate; the compass in his off
        // hand grants it, and the host passes without one.
        assertFalse(locate.canUse(bob.m_20203_()));
        bob.m_21008_(InteractionHand.OFF_HAND, new ItemStack(ModItems.EXPLORER_COMPASS.get()));
        assertTrue(locate.canUse(bob.m_20203_()));
        bob.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
        assertTrue(locate.canUse(host.player.m_20203_()));
    }

    @Test
    void internalPowersAreHiddenFromSuperpowerSuggestions() throws Exception {
        var dispatcher = vanillaAndPalladiumTree();
        // Asks for completions of "galaxy:h": the public power must remain and the internal form
        // must be filtered out.
        List<String> texts = dispatcher.getCompletionSuggestions(dispatcher.parse("superpower add galaxy:h", host.player.m_20203_()))
                .get().getList().stream().map(Suggestion::getText).toList();
        assertTrue(texts.contains("galaxy:hulk"), texts.toString());
        assertFalse(texts.contains("galaxy:hulk_form"));
    }

    @Test
    void deathNoteKillsTheNamedPlayer() {
        ServerPlayer carl = join("Carl");
        List<DamageSource> deaths = new ArrayList<>();
        // Lowest priority with cancelled events included, so Carl's death source is recorded
        // whatever other listeners do with the event.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, LivingDeathEvent.class, e -> { if (e.getEntity() == carl) deaths.add(e.getSource()); });
        // The lower-case "carl" still finds Carl.
        List<String> output = run("hold galaxy:death_note", "/deathnote carl");
        assertTrue(shown(output, "§0[Рюк] §fИмя записано: §cCarl"), String.join("\n", output));
        assertFalse(carl.m_6084_());
        assertTrue(carl.m_19880_().contains("galaxy_death_note_victim"));
        // The recorded death must carry the galaxy:death_note damage type.
        assertTrue(deaths.get(0).m_276093_(ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("galaxy", "death_note"))));
        assertTrue(shown(run("/deathnote Nobody"), "§0[Рюк] §cИгрок 'Nobody' не найден или он не онлайн."));
        // Bob has no notebook, so his attempt is refused and Dev stays alive.
        assertTrue(shown(as(bob, "/deathnote Dev"), "§0[Рюк] §cУ тебя нет Тетради Смерти."));
        assertTrue(host.player.m_6084_());
        run("hold minecraft:air");
    }

    @Test
    void necroswordLocateIsForOperators() {
        assertTrue(shown(run("/necrosword locate"), "§8Некромеч: §c-33333 96 33333"));
        // Bob's reply carries no location line.
        assertFalse(shown(as(bob, "/necrosword locate"), "Некромеч"));
    }

    @Test
    void hulkCommandsNeedTheGammaPowerAndTheForm() {
        assertTrue(shown(as(bob, "/hulk status"), "§cУ тебя нет гамма-силы Халка."));
        bob.m_20049_("galaxy_hulk_power_loaded");
        // With the power but untransformed, status reports the Hulk asleep, mobility off clears
        // GalaxyHulkSpeedEnabled, and smash asks for the transformation first.
        List<String> output = as(bob, "/hulk status", "/hulk mobility off", "/hulk smash");
        assertTrue(shown(output, "§2Халк: §fспит"), String.join("\n", output));
        assertTrue(shown(output, "§7Мобильность Халка выключена."));
        assertFalse(bob.getPersistentData().m_128471_("GalaxyHulkSpeedEnabled"));
        assertTrue(shown(output, "§cСначала превратись в Халка."));
        bob.m_20049_("galaxy_hulk_transformed");
        bob.getPersistentData().m_128405_("GalaxyHulkRage", 60);
        bob.m_6021_(900, 65, 900);
        // With 60 rage the first smash plays its sound, and the second, sent right after, reports
        // the 12-second cooldown.
        output = as(bob, "/hulk smash", "/hulk smash");
        assertTrue(shown(output, "[host] playsound galaxy:hulk_smash"), String.join("\n", output));
        assertTrue(shown(output, "§cУдар по земле будет готов через 12 сек."));
        bob.m_20137_("galaxy_hulk_transformed");
        bob.m_20137_("galaxy_hulk_power_loaded");
        bob.m_6021_(0, 65, 0);
    }

    @Test
    void visionChatSendsChatOnlyToTheChosenPlayer() {
        assertTrue(shown(as(bob, "/visionchat Dev"), "§cПриватный канал доступен только Вижну."));
        host.player.m_20049_("galaxy_vision_stone_suppression");
        // The suppression tag stands for Vision here. "Dev" is himself and at least one of the
        // first two names draws the refusal, while "Bob" opens the channel. The chat line then
        // reaches both ends labelled [Vision → …] and never as a public "> hello there".
        List<String> output = run("/visionchat Dev", "/visionchat bob", "/visionchat Bob", "hello there", "/visionchat");
        assertTrue(shown(output, "§cИгрок не найден или выбран сам Вижн."), String.join("\n", output));
        assertTrue(shown(output, "§6Приватный канал открыт для: §fBob"));
        assertTrue(shown(output, "[Vision → вам] hello there"));
        assertTrue(shown(output, "[Vision → Bob] hello there"));
        assertFalse(shown(output, "> hello there"));
        assertTrue(shown(output, "§6Сообщения получает только: §fBob"));
        // Switching off returns chat to everyone, with no Vision labels on the next message.
        output = run("/visionchat off", "back to all");
        assertTrue(shown(output, "§7Приватный канал Вижна отключён."));
        assertTrue(shown(output, "back to all") && !shown(output, "[Vision"));
        host.player.m_20137_("galaxy_vision_stone_suppression");
    }

    @Test
    void visionWatchPutsTheCameraOnTheTarget() {
        host.player.m_20049_("galaxy_vision_stone_suppression");
        // After ten ticks the host's camera follows Bob and his game mode is spectator. Turning
        // watch off restores survival and his own camera, and a second off reports that watch is
        // already off.
        List<String> output = run("/visionwatch Bob", "tick 10");
        assertTrue(shown(output, "§6Наблюдение за §fBob §6активно."), String.join("\n", output));
        assertSame(bob, host.player.m_8954_());
        assertEquals(GameType.SPECTATOR, host.player.f_8941_.m_9290_());
        output = run("/visionwatch off", "/visionwatch off");
        assertTrue(shown(output, "§7Наблюдение Вижна отключено."));
        assertTrue(shown(output, "§7Наблюдение уже выключено."));
        assertSame(host.player, host.player.m_8954_());
        assertEquals(GameType.SURVIVAL, host.player.f_8941_.m_9290_());
        at(bob, "galaxy:mirror_dimension", 0, 80, 0);
        // A target in the mirror dimension cannot be watched.
        assertTrue(shown(run("/visionwatch Bob"), "§cВ этом измерении наблюдение Вижна заблокировано."));
        at(bob, "minecraft:overworld", 0, 65, 0);
        host.player.m_20137_("galaxy_vision_stone_suppression");
    }

    @Test
    void locateUserFindsPlayersButNotVision() {
        assertTrue(shown(as(bob, "/locateuser Dev"), "§cКоманда locateuser доступна только Богу Огня."));
        host.player.m_20049_("galaxy_fire_god_power_loaded");
        at(bob, "minecraft:the_nether", 12, 70, -8);
        // The name match ignores case: "BOB" finds Bob in the nether at 12 70 -8.
        assertTrue(shown(run("/locateuser BOB"), "§6Игрок §eBob §6находится: §fminecraft:the_nether §7X=§f12 §7Y=§f70 §7Z=§f-8"));
        bob.m_20049_("galaxy_vision_stone_suppression");
        // Once Bob carries the suppression tag he cannot be located, and the output lists him as
        // hidden.
        List<String> output = run("/locateuser Bob", "/locateuser Nobody");
        assertTrue(shown(output, "§cКамень Души не может найти Вижна."), String.join("\n", output));
        assertTrue(shown(output, "§cИгрок не найден онлайн: Nobody"));
        assertTrue(shown(output, "§8Bob§7(скрыт)"));
        bob.m_20137_("galaxy_vision_stone_suppression");
        at(bob, "minecraft:overworld", 0, 65, 0);
        host.player.m_20137_("galaxy_fire_god_power_loaded");
    }

    @Test
    void firePortalTakesBeaconsPointsAndTheSharedTimer() {
        // The forge beacon stands at 60 64 60, and its target is reported one block higher, at 60
        // 65 60.
        run("goto 60 65 61", "place galaxy:dimensional_beacon 60 64 60", "/dimbeacon set forge");
        assertTrue(shown(as(bob, "/fireportal beacon forge"), "§cТолько Бог Огня может настраивать огненные порталы через маяки."));
        bob.m_20049_("galaxy_fire_god_power_loaded");
        bob.m_6021_(0, 65, 0);
        // Bob, now the Fire God at 0 65 0, tries an unknown beacon, the forge beacon, a point
        // saved as "Camp" and read back as camp, and a use after removal that finds nothing.
        List<String> output = as(bob, "/fireportal beacon nowhere", "/fireportal beacon forge", "/fireportal info",
                "/fireportal point set Camp", "/fireportal point use camp", "/fireportal point remove camp", "/fireportal point use camp");
        assertTrue(shown(output, "§cМаяк не найден: §fnowhere"), String.join("\n", output));
        assertTrue(shown(output, "§6Цель огненного портала установлена: §fminecraft:overworld 60 65 60"));
        assertTrue(shown(output, "§6Цель огненного портала: §eminecraft:overworld §7[60, 65, 60]"));
        assertTrue(shown(output, "§6Цель огненного портала выбрана: §ecamp §7→ §fminecraft:overworld 0 65 0"), String.join("\n", output));
        assertTrue(shown(output, "§6Точка удалена: §ecamp") && shown(output, "§cНет сохранённой точки: camp"));
        // For Bob the timer branch is rejected as an incorrect argument, while the host can switch
        // it.
        List<String> refused = as(bob, "/fireportal timer off");
        assertTrue(shown(refused, "Incorrect argument for command"), String.join("\n", refused));
        // Turning off the fire portal timer also shows Strange's portal timer as off, so the two
        // read one shared setting.
        output = run("/fireportal timer off", "/strangeportal timer status", "/fireportal timer on");
        assertTrue(shown(output, "§6Автозакрытие огненных порталов отключено."));
        assertTrue(shown(output, "§6Автозакрытие порталов Стрэнджа: §eотключено"));
        bob.m_20137_("galaxy_fire_god_power_loaded");
    }

    @Test
    void strangePortalAndPointsStoreTargets() {
        List<String> output = as(bob, "/strangeportal target 1 2 3");
        assertTrue(shown(output, "§cНужна сила Стрэнджа или Портальное кольцо."), String.join("\n", output));
        // The dimension list shows galaxy:void but neither eternity nor battleworld, and without
        // Strange's power void is refused as a target.
        output = run("/strangeportal dimensions", "/strangeportal target galaxy:void 0 80 0");
        assertTrue(shown(output, "§fgalaxy:void") && !shown(output, "galaxy:eternity") && !shown(output, "galaxy:battleworld"), String.join("\n", output));
        assertTrue(shown(output, "§cVoid можно выбрать только Стрэнджем"));
        bob.m_20049_("galaxy_strange_has_sling_ring");
        // With the sling ring, void is accepted, the mirror dimension is refused, an unknown
        // dimension is reported missing, and the bare "the_end" resolves to minecraft:the_end.
        output = as(bob, "/strangeportal target galaxy:void 0 80 0", "/strangeportal target galaxy:mirror_dimension 0 80 0",
                "/strangeportal target galaxy:nowhere 0 80 0", "/strangeportal target the_end 5 70 5", "/strangeportal info");
        assertTrue(shown(output, "§6Цель портала Стрэнджа установлена: §egalaxy:void §7[0, 80, 0]"), String.join("\n", output));
        assertTrue(shown(output, "§cСтрэндж не может открыть портал в это измерение."));
        assertTrue(shown(output, "§cТакого измерения сейчас нет на сервере: §fgalaxy:nowhere"));
        assertTrue(shown(output, "§6Цель портала Стрэнджа: §eminecraft:the_end §7[5, 70, 5]"));
        at(bob, "minecraft:the_nether", 3, 70, 4);
        // "Lava Lake" is saved as lava_lake, and both "lava_lake" and "lava lake" find it.
        output = as(bob, "/strangepoint set Lava Lake", "/strangepoint list", "/strangepoint use lava_lake", "/strangepoint remove lava lake", "/strangepoint use lava_lake");
        assertTrue(shown(output, "§6Точка Стрэнджа сохранена: §elava_lake §7→ §fminecraft:the_nether 3 70 4"), String.join("\n", output));
        assertTrue(shown(output, "§6Точки Стрэнджа: §elava_lake§7=§fminecraft:the_nether[3,70,4]"));
        assertTrue(shown(output, "§6Цель портала Стрэнджа установлена: §eminecraft:the_nether §7[3, 70, 4]"));
        assertTrue(shown(output, "§7Точка Стрэнджа удалена: §elava_lake") && shown(output, "§cТочка не найдена: §flava_lake"));
        at(bob, "galaxy:mirror_dimension", 0, 80, 0);
        // A point inside the mirror dimension cannot be saved.
        assertTrue(shown(as(bob, "/strangepoint set mirror"), "§cЭту точку нельзя сохранить для порталов Стрэнджа."));
        at(bob, "minecraft:overworld", 0, 65, 0);
        bob.m_20137_("galaxy_strange_has_sling_ring");
    }

    @Test
    void dimensionalBeaconAimsGatewaysAndStrangePortals() {
        // The first set, before the beacon exists, is refused. The beacon at 102 64 100 is saved
        // as home_base, one block above at 102 65 100, and "home base" with a space still finds
        // it. The gateway is aimed only after it is placed.
        List<String> output = run("goto 100 65 100", "/dimbeacon set Home Base", "place galaxy:dimensional_beacon 102 64 100",
                "/dimbeacon set Home Base", "/dimbeacon list", "/strangebeacon home base", "/gatewaybeacon home_base",
                "place galaxy:space_gateway 98 64 100", "/gatewaybeacon home_base");
        assertTrue(shown(output, "§cРядом нет Межпространственного маяка."), String.join("\n", output));
        assertTrue(shown(output, "§bМаяк сохранён: §ehome_base §7→ §fminecraft:overworld 102 65 100"));
        assertTrue(shown(output, "§ehome_base§7=§fminecraft:overworld[102,65,100]"));
        assertTrue(shown(output, "§6Цель портала Стрэнджа установлена: §eminecraft:overworld §7[102, 65, 100]"));
        assertTrue(shown(output, "§cРядом нет установки портала."));
        assertTrue(shown(output, "§bУстановка наведена на маяк §ehome_base§7: §fminecraft:overworld 102 65 100"));
        // Bob cannot remove the host's beacon, and the host removes it with "HOME_BASE" in upper
        // case.
        assertFalse(shown(as(bob, "/dimbeacon remove home_base"), "Маяк удалён"));
        output = run("/dimbeacon remove HOME_BASE", "/strangebeacon home_base");
        assertTrue(shown(output, "§7Маяк удалён: §ehome_base"));
        assertTrue(shown(output, "§cМаяк не найден: §fhome_base"));
        run("goto 0 65 0");
    }

    @Test
    void gatewayStoresATargetButNeedsAStoneToStart() {
        // Start before a gateway exists is refused. The target list leaves out galaxy:void and
        // battleworld is refused, while the end is accepted. Start then asks for a Tesseract or
        // Space Stone, and stop announces a five-second close.
        List<String> output = run("goto 200 65 200", "/gateway start", "place galaxy:space_gateway 203 64 200", "/gateway dimensions",
                "/gateway target galaxy:battleworld 0 80 0", "/gateway target minecraft:the_end 1 90 -2", "/gateway start", "/gateway stop");
        assertTrue(shown(output, "§cРядом нет установки портала."), String.join("\n", output));
        assertTrue(shown(output, "§bДоступные измерения: §fminecraft:overworld") && !shown(output, "galaxy:void"));
        assertTrue(shown(output, "§cВ это измерение нельзя попасть через пространственную установку."));
        assertTrue(shown(output, "§bКоординаты портала установлены: §fminecraft:the_end 1 90 -2"));
        assertTrue(shown(output, "§cСначала вставь Тессеракт или Камень Пространства в установку."));
        assertTrue(shown(output, "§7Портал плавно закроется за 5 секунд."));
        run("goto 0 65 0");
    }

    @Test
    void prisonSuppressorAnswersOnlyItsOwner() {
        // On before the suppressor is placed is refused; afterwards it switches on, and status
        // names the owner's UUID.
        List<String> output = run("goto 300 65 300", "/prison on", "place galaxy:prison_suppressor 303 64 300", "/prison on", "/prison status");
        assertTrue(shown(output, "§cРядом нет твоего подавителя тюрьмы."), String.join("\n", output));
        assertTrue(shown(output, "§aПодавитель тюрьмы включён."));
        assertTrue(shown(output, "§eПодавитель: §aвключён §7owner=" + host.player.m_20148_()));
        bob.m_6021_(301, 65, 300);
        // Bob, even next to it, is not the owner: he cannot switch it off, and status still shows
        // it on.
        output = as(bob, "/prison off", "/prison status");
        assertTrue(shown(output, "§cРядом нет твоего подавителя тюрьмы."), String.join("\n", output));
        assertTrue(shown(output, "§eПодавитель: §aвключён"));
        assertTrue(shown(run("/prison off"), "§7Подавитель тюрьмы выключен."));
        bob.m_6021_(0, 65, 0);
        run("goto 0 65 0");
    }

    @Test
    void eternityGrantsOneWishPerServer() {
        // Wishing outside the Eternity dimension is refused.
        assertTrue(shown(run("/eternitywish minecraft:diamond_block"), "§cЖелание можно загадать только рядом с Вечностью в измерении Вечности."));
        at(host.player, "galaxy:eternity", 2, 4, 2);
        // Without a dragon egg the first wish asks for payment, and an unknown id is reported. The
        // egg in hand then buys diamond_block, given in upper case. One block arrives and the egg
        // is spent.
        List<String> output = run("/eternitywish minecraft:diamond_block", "/eternitywish not_an_item", "hold minecraft:dragon_egg", "/eternitywish DIAMOND_BLOCK");
        assertTrue(shown(output, "§cВечность требует плату: §5Яйцо дракона"), String.join("\n", output));
        assertTrue(shown(output, "§cТакого предмета нет в реестре: §fminecraft:not_an_item"));
        assertTrue(shown(output, "§bВечность исполнила единственное желание этого мира: §fminecraft:diamond_block"));
        assertEquals(1, count("minecraft:diamond_block"));
        assertEquals(0, count("minecraft:dragon_egg"));
        // After the wish the player's level is the server's m_129783_ level.
        assertEquals(host.server.m_129783_(), host.player.m_9236_());
        at(bob, "galaxy:eternity", 0, 4, 0);
        // The wish is once per server, so Bob is refused with the name of who took it.
        assertTrue(shown(as(bob, "/eternitywish death_note"), "Его забрал: §bDev§7."));
        // Bob is not offered the reset at all, the host can reset, and Bob may then wish through
        // the admin path.
        assertTrue(shown(as(bob, "/eternityresetwish confirm"), "Unknown or incomplete command"));
        assertTrue(shown(run("/eternityresetwish confirm"), "§bВЕЧНОСТЬ: §fадмин сбросил единственное желание мира."));
        assertTrue(shown(as(bob, "/eternitywish ADMIN"), "§bТы выбрал желание через админа."));
        // Resets again so the one wish is free for later tests, since the server persists across
        // them.
        run("/eternityresetwish confirm", "goto 0 65 0");
    }

    @Test
    void theForbiddenWishIsAnnounced() {
        at(host.player, "galaxy:eternity", 2, 4, 2);
        // death_note is the forbidden wish and is announced both to the wisher and to the server,
        // with a title.
        List<String> output = run("hold minecraft:dragon_egg", "/eternitywish death_note");
        assertTrue(shown(output, "§4Вечность исполнила запретное желание: §fТетрадь смерти§4."), text(output));
        assertTrue(shown(output, "§fВЕЧНОСТЬ: §bDev §fполучил запретное желание — §4Тетрадь смерти§f."));
        assertTrue(shown(output, "[host] title @s title {\"text\":\"ТЕТРАДЬ СМЕРТИ\""));
        run("/eternityresetwish confirm", "goto 0 65 0");
    }

    @Test
    void alchemyEmpowerSpendsOneRitual() {
        // Without a ritual the command is refused, and an amount of 0 is rejected by the
        // argument's minimum of 1 before the command runs.
        List<String> output = run("/alchemyempower Bob strange 50", "/alchemyempower Bob strange 0");
        assertTrue(shown(output, "§cСначала проведи алхимический ритуал."), String.join("\n", output));
        assertTrue(shown(output, "Integer must not be less than 1, found 0"));
        // Loadout 2 plus a ritual deadline 200 above the level's m_46467_ reading make one
        // empowerment possible.
        host.player.getPersistentData().m_128405_("GalaxyStrangeLoadout", 2);
        host.player.getPersistentData().m_128356_("GalaxyAlchemyRitualUntil", host.server.m_129783_().m_46467_() + 200);
        // In turn: an unknown player, at least one rejected name or power id, a success that adds
        // 50 XP to strange.power, and a refusal once the ritual is spent.
        output = run("/alchemyempower Nobody strange 50", "/alchemyempower Bob Strange 50",
                "/alchemyempower bob strange.power 50", "/alchemyempower Bob strange 50");
        assertTrue(shown(output, "§cИгрок не найден."), String.join("\n", output));
        assertTrue(shown(output, "§cНедопустимое имя игрока или идентификатор силы."));
        assertTrue(shown(output, "[host] powerborne xp add Bob strange.power 50"));
        assertTrue(shown(output, "§aРитуал усилил Bob: strange.power +50 XP"));
        assertTrue(shown(output, "§cСначала проведи алхимический ритуал."));
        // Only the loadout key is removed; the ritual deadline key stays in the data.
        host.player.getPersistentData().m_128473_("GalaxyStrangeLoadout");
    }
}

package com.quavilio.galactus;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registered under mod id galaxy. The command tree below is attached through this instance's
 * onRegisterCommands handler.
 */
@Mod("galaxy")
public class GalactusMod {
    /**
     * Per-block record for a prison suppressor, keyed by position in PRISON_SUPPRESSOR_STATES. A
     * new suppressor starts enabled.
     */
    private static class PrisonSuppressorState {
        /**
         * Compared with the caller's UUID by /prison on and off; only the matching player may
         * switch it.
         */
        UUID owner;
        boolean enabled = true;
        /**
         * Never null or blank after construction, because the constructor falls back to the
         * overworld id.
         */
        String dimension;

        PrisonSuppressorState(UUID owner, String dimension) {
            this.owner = owner;
            // A null or blank dimension becomes "minecraft:overworld", so readers never have to
            // handle a missing dimension.
            this.dimension = dimension == null || dimension.isBlank() ? "minecraft:overworld" : dimension;
        }
    }

    /**
     * Fixed location reported by /necrosword locate; nothing in this file computes or changes it.
     */
    private static final BlockPos NECROSWORD_POS = new BlockPos(-33333, 96, 33333);

    // Shared by /fireportal timer and /strangeportal timer.
    private static boolean STRANGE_PORTALS_AUTO_CLOSE = true;
    /**
     * One portal target per player UUID. /strangeportal info treats a missing entry as "no target
     * set yet".
     */
    private static final Map<UUID, StrangePortalTarget> STRANGE_PORTAL_TARGETS = new HashMap<>();
    /**
     * Keyed by BlockPos, which compares by coordinates, so any equal position finds the same
     * state. Entries are created lazily by computeIfAbsent in the /prison commands.
     */
    private static final Map<BlockPos, PrisonSuppressorState> PRISON_SUPPRESSOR_STATES = new HashMap<>();

    /**
     * Gateway settings keyed by the gateway block position. The /gateway subcommands create a
     * default entry the first time a nearby gateway is used.
     */
    private static final Map<BlockPos, SpaceGatewayState> SPACE_GATEWAY_STATES = new HashMap<>();

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // Runs on the same dispatcher before any of this mod's own commands are registered.
        patchLocateCommandRequirement(event.getDispatcher());

        // Grants XP through a console command, but only inside a ritual window. A successful run
        // uses up that window.
        event.getDispatcher().register(Commands.m_82127_("alchemyempower")
                .then(Commands.m_82129_("player", StringArgumentType.word())
                        .then(Commands.m_82129_("power", StringArgumentType.word())
                                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1, 999999999)).executes(ctx -> {
                            ServerPlayer caster = ((CommandSourceStack) ctx.getSource()).m_81375_();
                            // Two gates: loadout 2 is required, and the current level time must
                            // not be past the stored GalaxyAlchemyRitualUntil deadline. Once the
                            // deadline is reset to 0 below, this fails until another ritual sets
                            // it again.
                            if (getStrangeLoadout(caster) != 2 || caster.m_284548_().m_46467_() > caster.getPersistentData().m_128454_("GalaxyAlchemyRitualUntil")) {
                                caster.m_213846_(Component.m_237113_("§cСначала проведи алхимический ритуал."));
                                return 0;
                            }
                            // Both strings are spliced into a console command line below, so they
                            // are checked against narrow patterns before use.
                            String name = StringArgumentType.getString(ctx, "player");
                            String power = StringArgumentType.getString(ctx, "power");
                            int amount = IntegerArgumentType.getInteger(ctx, "amount");
                            // The player name is limited to 1–16 letters, digits or underscores.
                            // The power id is limited to 1–80 lowercase letters, digits,
                            // underscores, dots, colons or dashes, so neither can carry spaces
                            // into the command.
                            if (!name.matches("[A-Za-z0-9_]{1,16}") || !power.matches("[a-z0-9_.:-]{1,80}")) {
                                caster.m_213846_(Component.m_237113_("§cНедопустимое имя игрока или идентификатор силы."));
                                return 0;
                            }
                            // The lookup happens before the ritual is consumed, so an offline or
                            // misspelled target costs nothing.
                            ServerPlayer target = caster.f_8924_.m_6846_().m_11255_(name);
                            if (target == null) {
                                caster.m_213846_(Component.m_237113_("§cИгрок не найден."));
                                return 0;
                            }
                            // The ritual is cleared before the command runs. Exactly one grant is
                            // issued per ritual, even if the console command itself then fails.
                            caster.getPersistentData().m_128356_("GalaxyAlchemyRitualUntil", 0L);
                            // The resolved player's profile name is used instead of the typed
                            // text, so the command receives the server's own spelling of the name.
                            runConsoleCommand(caster.f_8924_, caster.m_284548_(), "powerborne xp add " + target.m_36316_().getName() + " " + power + " " + amount);
                            caster.m_213846_(Component.m_237113_("§aРитуал усилил " + target.m_36316_().getName() + ": " + power + " +" + amount + " XP"));
                            return 1;
                        })))));

        event.getDispatcher().register(Commands.m_82127_("deathnote")
                .then(Commands.m_82129_("ник", StringArgumentType.word()).executes(ctx -> {
                    ServerPlayer writer = ((CommandSourceStack) ctx.getSource()).m_81375_();
                    // Possession is the only gate checked here. Everything about the named target
                    // is left to useDeathNote.
                    if (!hasDeathNoteAnywhere(writer)) {
                        writer.m_213846_(Component.m_237113_("§0[Рюк] §cУ тебя нет Тетради Смерти."));
                        return 0;
                    }
                    // The name is passed through unvalidated, as a single word token.
                    useDeathNote(writer, StringArgumentType.getString(ctx, "ник"));
                    return 1;
                })));

        // Only sources passing m_6761_(2) can see or run the locate subcommand.
        event.getDispatcher().register(Commands.m_82127_("necrosword")
                .then(Commands.m_82127_("locate").requires(source -> source.m_6761_(2)).executes(context -> {
                    ((CommandSourceStack) context.getSource()).m_288197_(() -> Component.m_237113_("§8Некромеч: §c" + NECROSWORD_POS.m_123341_() + " " + NECROSWORD_POS.m_123342_() + " " + NECROSWORD_POS.m_123343_()), false);
                    return 1;
                })));

        // Hulk character commands.
        event.getDispatcher().register(Commands.m_82127_("hulk")
                .then(Commands.m_82127_("status")
                        .executes(context -> hulkStatus(((CommandSourceStack) context.getSource()).m_81375_())))
                .then(Commands.m_82127_("mobility")
                        .then(Commands.m_82127_("on").executes(context -> setHulkMobility(((CommandSourceStack) context.getSource()).m_81375_(), true)))
                        .then(Commands.m_82127_("off").executes(context -> setHulkMobility(((CommandSourceStack) context.getSource()).m_81375_(), false)))
                        .then(Commands.m_82127_("toggle").executes(context -> setHulkMobility(((CommandSourceStack) context.getSource()).m_81375_(), !isHulkSpeedEnabled(((CommandSourceStack) context.getSource()).m_81375_())))))
                .then(Commands.m_82127_("speed")
                        .then(Commands.m_82127_("toggle").executes(context -> setHulkMobility(((CommandSourceStack) context.getSource()).m_81375_(), !isHulkSpeedEnabled(((CommandSourceStack) context.getSource()).m_81375_())))))
                .then(Commands.m_82127_("jump")
                        .then(Commands.m_82127_("toggle").executes(context -> setHulkMobility(((CommandSourceStack) context.getSource()).m_81375_(), !isHulkSpeedEnabled(((CommandSourceStack) context.getSource()).m_81375_())))))
                .then(Commands.m_82127_("smash")
                        .executes(context -> hulkSmash(((CommandSourceStack) context.getSource()).m_81375_())))
                .then(Commands.m_82127_("leap")
                        .executes(context -> hulkLeap(((CommandSourceStack) context.getSource()).m_81375_())))
                .then(Commands.m_82127_("clap")
                        .executes(context -> hulkThunderClap(((CommandSourceStack) context.getSource()).m_81375_())))
                .then(Commands.m_82127_("roar")
                        .executes(context -> hulkRoar(((CommandSourceStack) context.getSource()).m_81375_()))));


        // The bare command reports status. "off" is a literal, so Brigadier matches it before the
        // name argument, and a player literally named off cannot be chosen here.
        event.getDispatcher().register(Commands.m_82127_("visionchat")
                .executes(context -> visionPrivateChatStatus(((CommandSourceStack) context.getSource()).m_81375_()))
                .then(Commands.m_82127_("off")
                        .executes(context -> stopVisionPrivateChat(((CommandSourceStack) context.getSource()).m_81375_())))
                .then(Commands.m_82129_("ник", StringArgumentType.word())
                        .executes(context -> startVisionPrivateChat(((CommandSourceStack) context.getSource()).m_81375_(), StringArgumentType.getString(context, "ник")))));

        // Same layout as /visionchat. "off" passes true to stopVisionObservation; the bare command
        // reports status.
        event.getDispatcher().register(Commands.m_82127_("visionwatch")
                .executes(context -> visionObservationStatus(((CommandSourceStack) context.getSource()).m_81375_()))
                .then(Commands.m_82127_("off")
                        .executes(context -> stopVisionObservation(((CommandSourceStack) context.getSource()).m_81375_(), true)))
                .then(Commands.m_82129_("ник", StringArgumentType.word())
                        .executes(context -> startVisionObservation(((CommandSourceStack) context.getSource()).m_81375_(), StringArgumentType.getString(context, "ник")))));

        // The typed name is handed to locatePlayerForFireGod as is; lookup and permission checks
        // live there.
        event.getDispatcher().register(Commands.m_82127_("locateuser")
                .then(Commands.m_82129_("ник", StringArgumentType.word()).executes(context -> {
                    ServerPlayer player = ((CommandSourceStack) context.getSource()).m_81375_();
                    String targetName = StringArgumentType.getString(context, "ник");
                    return locatePlayerForFireGod(player, targetName);
                })));

        // Fire God network: beacons and named points.
        event.getDispatcher().register(Commands.m_82127_("fireportal")
                .then(Commands.m_82127_("beacon")
                        .then(Commands.m_82129_("name", StringArgumentType.greedyString()).executes(context -> {
                            // Names are greedy strings, so they may contain spaces and must stay
                            // the last argument of their branch.
                            ServerPlayer player = ((CommandSourceStack) context.getSource()).m_81375_();
                            return setFireTargetToBeacon(player, StringArgumentType.getString(context, "name"));
                        })))
                .then(Commands.m_82127_("point")
                        .then(Commands.m_82127_("set")
                                .then(Commands.m_82129_("name", StringArgumentType.greedyString()).executes(context -> {
                                    ServerPlayer player = ((CommandSourceStack) context.getSource()).m_81375_();
                                    // A point records the caller's current dimension id and block
                                    // position at the moment /fireportal point set runs.
                                    return saveFireGodPortalPoint(player, StringArgumentType.getString(context, "name"),
                                            player.m_9236_().m_46472_().m_135782_().toString(),
                                            player.m_20183_().m_123341_(), player.m_20183_().m_123342_(), player.m_20183_().m_123343_());
                                })))
                        .then(Commands.m_82127_("list").executes(context -> {
                            ServerPlayer player = ((CommandSourceStack) context.getSource()).m_81375_();
                            return listFireGodPortalPoints(player);
                        }))
                        .then(Commands.m_82127_("remove")
                                .then(Commands.m_82129_("name", StringArgumentType.greedyString()).executes(context -> {
                                    ServerPlayer player = ((CommandSourceStack) context.getSource()).m_81375_();
                                    return deleteFireGodPortalPoint(player, StringArgumentType.getString(context, "name"));
                                })))
                        .then(Commands.m_82127_("use")
                                .then(Commands.m_82129_("name", StringArgumentType.greedyString()).executes(context -> {
                                    ServerPlayer player = ((CommandSourceStack) context.getSource()).m_81375_();
                                    return useFireGodPortalPoint(player, StringArgumentType.getString(context, "name"));
                                }))))
                .then(Commands.m_82127_("info").executes(context -> {
                    ServerPlayer player = ((CommandSourceStack) context.getSource()).m_81375_();
                    return firePortalInfo(player);
                }))
                .then(Commands.m_82127_("timer")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82127_("on").executes(context -> {
                            // This writes the same flag as /strangeportal timer, so switching
                            // either command changes both portal kinds.
                            STRANGE_PORTALS_AUTO_CLOSE = true;
                            ((CommandSourceStack) context.getSource()).m_288197_(() -> Component.m_237113_("§6Автозакрытие огненных порталов включено."), false);
                            return 1;
                        }))
                        .then(Commands.m_82127_("off").executes(context -> {
                            STRANGE_PORTALS_AUTO_CLOSE = false;
                            ((CommandSourceStack) context.getSource()).m_288197_(() -> Component.m_237113_("§6Автозакрытие огненных порталов отключено."), false);
                            return 1;
                        }))
                        .then(Commands.m_82127_("status").executes(context -> {
                            ((CommandSourceStack) context.getSource()).m_288197_(() -> Component.m_237113_("§6Автозакрытие огненных порталов: §e" + (STRANGE_PORTALS_AUTO_CLOSE ? "включено" : "отключено") + "§7. Время: §e60 секунд"), false);
                            // The 60-second duration in this message is fixed text; this command
                            // does not change it.
                            return 1;
                        }))));

        // The three attack variants differ only in the numeric arguments passed to
        // launchDoomStationAttack.
        event.getDispatcher().register(Commands.m_82127_("doomstation")
                .then(Commands.m_82127_("drones")
                        .then(Commands.m_82129_("ник", StringArgumentType.word()).executes(context -> {
                            ServerPlayer player = ((CommandSourceStack) context.getSource()).m_81375_();
                            // Arguments are 3, 0, 6000.
                            return launchDoomStationAttack(player, StringArgumentType.getString(context, "ник"), 3, 0, 6000);
                        })))
                .then(Commands.m_82127_("bot")
                        .then(Commands.m_82129_("ник", StringArgumentType.word()).executes(context -> {
                            ServerPlayer player = ((CommandSourceStack) context.getSource()).m_81375_();
                            // Arguments are 0, 1, 9600.
                            return launchDoomStationAttack(player, StringArgumentType.getString(context, "ник"), 0, 1, 9600);
                        })))
                .then(Commands.m_82127_("army")
                        .then(Commands.m_82129_("ник", StringArgumentType.word()).executes(context -> {
                            ServerPlayer player = ((CommandSourceStack) context.getSource()).m_81375_();
                            // Arguments are 3, 1, 12000: the first value of drones, the second of
                            // bot, and the largest last value.
                            return launchDoomStationAttack(player, StringArgumentType.getString(context, "ник"), 3, 1, 12000);
                        })))
                .then(Commands.m_82127_("status").executes(context -> {
                    ServerPlayer player = ((CommandSourceStack) context.getSource()).m_81375_();
                    return doomStationStatus(player);
                })));

        // The bare command shows help. Every subcommand takes the caller as the acting player.
        event.getDispatcher().register(Commands.m_82127_("doomwatch")
                .executes(context -> {
                    ServerPlayer player = ((CommandSourceStack) context.getSource()).m_81375_();
                    return doomWatchHelp(player);
                })
                .then(Commands.m_82127_("players").executes(context -> {
                    ServerPlayer player = ((CommandSourceStack) context.getSource()).m_81375_();
                    return listDoomWatchPlayers(player);
                }))
                .then(Commands.m_82127_("start")
                        .then(Commands.m_82129_("ник", StringArgumentType.word()).executes(context -> {
                            ServerPlayer player = ((CommandSourceStack) context.getSource()).m_81375_();
                            return startDoomWatch(player, StringArgumentType.getString(context, "ник"));
                        })))
                .then(Commands.m_82127_("stop").executes(context -> {
                    ServerPlayer player = ((CommandSourceStack) context.getSource()).m_81375_();
                    return stopDoomWatch(player);
                }))
                .then(Commands.m_82127_("status").executes(context -> {
                    ServerPlayer player = ((CommandSourceStack) context.getSource()).m_81375_();
                    return doomWatchStatus(player);
                }))
                .then(Commands.m_82127_("ping").executes(context -> {
                    ServerPlayer player = ((CommandSourceStack) context.getSource()).m_81375_();
                    // null means ping without a named target. The argument branch below passes the
                    // typed name instead.
                    return doomWatchPing(player, null);
                }).then(Commands.m_82129_("ник", StringArgumentType.word()).executes(context -> {
                    ServerPlayer player = ((CommandSourceStack) context.getSource()).m_81375_();
                    return doomWatchPing(player, StringArgumentType.getString(context, "ник"));
                })))
                .then(Commands.m_82127_("drone")
                        .then(Commands.m_82129_("ник", StringArgumentType.word()).executes(context -> {
                            ServerPlayer player = ((CommandSourceStack) context.getSource()).m_81375_();
                            return spawnDoomSurveillanceDrone(player, StringArgumentType.getString(context, "ник"));
                        }))));



        // Defense toggles and whitelist edits all act on behalf of the calling player; the checks
        // live in the helpers.
        event.getDispatcher().register(Commands.m_82127_("latveria")
                .then(Commands.m_82127_("defense")
                        .then(Commands.m_82127_("on").executes(context -> setLatveriaDefense(((CommandSourceStack) context.getSource()).m_81375_(), true)))
                        .then(Commands.m_82127_("off").executes(context -> setLatveriaDefense(((CommandSourceStack) context.getSource()).m_81375_(), false)))
                        .then(Commands.m_82127_("status").executes(context -> latveriaDefenseStatus(((CommandSourceStack) context.getSource()).m_81375_()))))
                .then(Commands.m_82127_("whitelist")
                        .then(Commands.m_82127_("add")
                                .then(Commands.m_82129_("ник", StringArgumentType.word())
                                        .executes(context -> changeLatveriaWhitelist(((CommandSourceStack) context.getSource()).m_81375_(), StringArgumentType.getString(context, "ник"), true))))
                        .then(Commands.m_82127_("remove")
                                .then(Commands.m_82129_("ник", StringArgumentType.word())
                                        .executes(context -> changeLatveriaWhitelist(((CommandSourceStack) context.getSource()).m_81375_(), StringArgumentType.getString(context, "ник"), false))))
                        .then(Commands.m_82127_("list").executes(context -> listLatveriaWhitelist(((CommandSourceStack) context.getSource()).m_81375_())))));

        // The dimension listing uses the same exclusion rule as /gateway dimensions.
        event.getDispatcher().register(Commands.m_82127_("doomportal")
                .then(Commands.m_82127_("dimensions").executes(context -> {
                    MinecraftServer server = ((CommandSourceStack) context.getSource()).m_81377_();
                    StringBuilder builder = new StringBuilder("§2Доступные измерения для портала Дума: ");
                    boolean first = true;
                    // This iterates every level the server has loaded, so unloaded or unregistered
                    // dimensions never appear in the list.
                    for (ResourceKey<Level> key : server.m_129784_()) {
                        // Eternity, mirror, void and battleworld dimensions are hidden from this
                        // list.
                        if (isEternityDimension(key.m_135782_().toString()) || isMirrorDimension(key.m_135782_().toString()) || isVoidDimension(key.m_135782_().toString()) || isBattleworldDimension(key.m_135782_().toString())) continue;
                        // The first entry gets only a color code, and later ones get a separator
                        // first. With a and b the result is "§fa§7, §fb". If every level is
                        // excluded, only the header is sent.
                        if (!first) builder.append("§7, §f");
                        else { builder.append("§f"); first = false; }
                        builder.append(key.m_135782_().toString());
                    }
                    ((CommandSourceStack) context.getSource()).m_288197_(() -> Component.m_237113_(builder.toString()), false);
                    return 1;
                }))
                .then(Commands.m_82127_("target")
                        .then(Commands.m_82129_("dimension", ResourceLocationArgument.m_106984_())
                                .then(Commands.m_82129_("x", IntegerArgumentType.integer())
                                        .then(Commands.m_82129_("y", IntegerArgumentType.integer())
                                                .then(Commands.m_82129_("z", IntegerArgumentType.integer()).executes(context -> {
                                                    ServerPlayer player = ((CommandSourceStack) context.getSource()).m_81375_();
                                                    return setDoomPortalTarget(player,
                                                            ResourceLocationArgument.m_107011_(context, "dimension"),
                                                            IntegerArgumentType.getInteger(context, "x"),
                                                            IntegerArgumentType.getInteger(context, "y"),
                                                            IntegerArgumentType.getInteger(context, "z"));
                                                }))))))
                .then(Commands.m_82127_("start").executes(context -> {
                    ServerPlayer player = ((CommandSourceStack) context.getSource()).m_81375_();
                    return startDoomPortal(player);
                }))
                .then(Commands.m_82127_("stop").executes(context -> {
                    ServerPlayer player = ((CommandSourceStack) context.getSource()).m_81375_();
                    return stopDoomPortal(player);
                }))
                .then(Commands.m_82127_("status").executes(context -> {
                    ServerPlayer player = ((CommandSourceStack) context.getSource()).m_81375_();
                    return doomPortalStatus(player);
                }))
        );


        // The whole protocol is started by startDoomsdayProtocol for the caller; no arguments are
        // taken.
        event.getDispatcher().register(Commands.m_82127_("doom")
                .then(Commands.m_82127_("doomsday").executes(context -> {
                    ServerPlayer player = ((CommandSourceStack) context.getSource()).m_81375_();
                    return startDoomsdayProtocol(player);
                })));

        // The whole tree, including status, is restricted to sources passing m_6761_(2).
        event.getDispatcher().register(Commands.m_82127_("galaxybattleworld")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("status").executes(context -> battleworldStatus((CommandSourceStack) context.getSource())))
                .then(Commands.m_82127_("start").executes(context -> {
                    ServerPlayer player = ((CommandSourceStack) context.getSource()).m_81375_();
                    return forceStartBattleworld(player);
                }))
                .then(Commands.m_82127_("stop").executes(context -> {
                    // The false flag and the broadcast text go to stopDoomBattleworld, and a
                    // separate confirmation goes to the caller.
                    stopDoomBattleworld(((CommandSourceStack) context.getSource()).m_81377_(), false, "§7Мир Битв остановлен администратором.");
                    ((CommandSourceStack) context.getSource()).m_288197_(() -> Component.m_237113_("§7Мир Битв остановлен."), false);
                    return 1;
                }))
                .then(Commands.m_82127_("unlock").executes(context -> {
                    unlockDoomBattleworld(((CommandSourceStack) context.getSource()).m_81377_(), "§aАдминистратор открыл выход из Мира Битв.");
                    ((CommandSourceStack) context.getSource()).m_288197_(() -> Component.m_237113_("§aВыход из Мира Битв открыт."), false);
                    return 1;
                }))
                .then(Commands.m_82127_("reset").executes(context -> {
                    // true is passed to the reset; the confirmation says players are returned to
                    // the normal world.
                    resetDoomBattleworld(((CommandSourceStack) context.getSource()).m_81377_(), true);
                    ((CommandSourceStack) context.getSource()).m_288197_(() -> Component.m_237113_("§cМир Битв сброшен, игроки возвращены в обычный мир."), false);
                    return 1;
                })));

        // Reports the Doom castle and altar core position.
        event.getDispatcher().register(Commands.m_82127_("doomaltar")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("locate").executes(context -> {
                    ServerLevel level = ((CommandSourceStack) context.getSource()).m_81372_();
                    // The lookup may also create the castle, and it returns null when none can be
                    // found or made.
                    BlockPos pos = getOrCreateDoomAltar(level.m_7654_());
                    // The altar core is reported two blocks above the castle position. A castle at
                    // Y=64 gives a core at Y=66 with the same X and Z.
                    if (pos == null) {
                        ((CommandSourceStack) context.getSource()).m_81352_(Component.m_237113_("Замок Дума пока не найден и не создан."));
                        return 0;
                    }
                    ((CommandSourceStack) context.getSource()).m_288197_(() -> Component.m_237113_("Замок Дума: X=" + pos.m_123341_() + " Y=" + pos.m_123342_() + " Z=" + pos.m_123343_() + ". Ядро алтаря: X=" + pos.m_123341_() + " Y=" + (pos.m_123342_() + 2) + " Z=" + pos.m_123343_()), false);
                    return 1;
                })));

        // Anyone can set or list beacons; removing one needs a source passing m_6761_(2).
        event.getDispatcher().register(Commands.m_82127_("dimbeacon")
                .then(Commands.m_82127_("set")
                        .then(Commands.m_82129_("name", StringArgumentType.greedyString()).executes(context -> {
                            ServerPlayer player = ((CommandSourceStack) context.getSource()).m_81375_();
                            return setDimensionalBeacon(player, StringArgumentType.getString(context, "name"));
                        })))
                .then(Commands.m_82127_("list")
                        .executes(context -> listDimensionalBeacons((CommandSourceStack) context.getSource())))
                .then(Commands.m_82127_("remove")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("name", StringArgumentType.greedyString())
                                .executes(context -> removeDimensionalBeacon((CommandSourceStack) context.getSource(), StringArgumentType.getString(context, "name"))))));

        // Points the nearby gateway at a named beacon; the name is a greedy string and may contain
        // spaces.
        event.getDispatcher().register(Commands.m_82127_("gatewaybeacon")
                .then(Commands.m_82129_("name", StringArgumentType.greedyString()).executes(context -> {
                    ServerPlayer player = ((CommandSourceStack) context.getSource()).m_81375_();
                    return setGatewayTargetToBeacon(player, StringArgumentType.getString(context, "name"));
                })));

        // Same greedy name rule as /gatewaybeacon, but the target is the caller's Strange portal.
        event.getDispatcher().register(Commands.m_82127_("strangebeacon")
                .then(Commands.m_82129_("name", StringArgumentType.greedyString()).executes(context -> {
                    ServerPlayer player = ((CommandSourceStack) context.getSource()).m_81375_();
                    return setStrangeTargetToBeacon(player, StringArgumentType.getString(context, "name"));
                })));

        // Saved points are per player. set, list, remove and use all take the caller as the owner.
        event.getDispatcher().register(Commands.m_82127_("strangepoint")
                .then(Commands.m_82127_("set")
                        .then(Commands.m_82129_("name", StringArgumentType.greedyString()).executes(context -> {
                            ServerPlayer player = ((CommandSourceStack) context.getSource()).m_81375_();
                            return setStrangeSavedPoint(player, StringArgumentType.getString(context, "name"));
                        })))
                .then(Commands.m_82127_("list")
                        .executes(context -> {
                            ServerPlayer player = ((CommandSourceStack) context.getSource()).m_81375_();
                            return listStrangeSavedPoints(player);
                        }))
                .then(Commands.m_82127_("remove")
                        .then(Commands.m_82129_("name", StringArgumentType.greedyString()).executes(context -> {
                            ServerPlayer player = ((CommandSourceStack) context.getSource()).m_81375_();
                            return removeStrangeSavedPoint(player, StringArgumentType.getString(context, "name"));
                        })))
                .then(Commands.m_82127_("use")
                        .then(Commands.m_82129_("name", StringArgumentType.greedyString()).executes(context -> {
                            ServerPlayer player = ((CommandSourceStack) context.getSource()).m_81375_();
                            return useStrangeSavedPoint(player, StringArgumentType.getString(context, "name"));
                        }))));


        // list and set are open to everyone; reload and stop need a source passing m_6761_(2).
        event.getDispatcher().register(Commands.m_82127_("radio")
                .then(Commands.m_82127_("list").executes(context -> listGalaxyRadioSongs((CommandSourceStack) context.getSource())))
                .then(Commands.m_82127_("reload").requires(source -> source.m_6761_(2)).executes(context -> reloadGalaxyRadioConfig((CommandSourceStack) context.getSource())))
                .then(Commands.m_82127_("stop").requires(source -> source.m_6761_(2)).executes(context -> stopAllGalaxyRadios((CommandSourceStack) context.getSource())))
                .then(Commands.m_82127_("set")
                        .then(Commands.m_82129_("index", IntegerArgumentType.integer(1)).executes(context -> {
                            ServerPlayer player = ((CommandSourceStack) context.getSource()).m_81375_();
                            // Players type a 1-based index, and the helper gets it 0-based: /radio
                            // set 1 selects entry 0. The argument minimum of 1 keeps the result at
                            // 0 or above.
                            return setNearestGalaxyRadioSong(player, IntegerArgumentType.getInteger(context, "index") - 1);
                        })))
                .then(Commands.m_82127_("radius")
                        .then(Commands.m_82129_("blocks", IntegerArgumentType.integer(4, 192)).executes(context -> {
                            // The radius is bounded to 4–192 blocks by the argument type, so the
                            // helper never sees values outside that range.
                            ServerPlayer player = ((CommandSourceStack) context.getSource()).m_81375_();
                            return setNearestGalaxyRadioRadius(player, IntegerArgumentType.getInteger(context, "blocks"));
                        }))));

        // The target, start and stop subcommands all act on the gateway that
        // findNearestSpaceGateway returns for the caller.
        event.getDispatcher().register(Commands.m_82127_("gateway")
                .then(Commands.m_82127_("dimensions").executes(context -> {
                    MinecraftServer server = ((CommandSourceStack) context.getSource()).m_81377_();
                    StringBuilder builder = new StringBuilder("§bДоступные измерения: ");
                    boolean first = true;
                    for (ResourceKey<Level> key : server.m_129784_()) {
                        if (isEternityDimension(key.m_135782_().toString()) || isMirrorDimension(key.m_135782_().toString()) || isVoidDimension(key.m_135782_().toString()) || isBattleworldDimension(key.m_135782_().toString())) continue;
                        if (!first) builder.append("§7, §f");
                        else { builder.append("§f"); first = false; }
                        builder.append(key.m_135782_().toString());
                    }
                    ((CommandSourceStack) context.getSource()).m_288197_(() -> Component.m_237113_(builder.toString()), false);
                    return 1;
                }))
                .then(Commands.m_82127_("target")
                        .then(Commands.m_82129_("dimension", ResourceLocationArgument.m_106984_())
                                .then(Commands.m_82129_("x", IntegerArgumentType.integer())
                                        .then(Commands.m_82129_("y", IntegerArgumentType.integer())
                                                .then(Commands.m_82129_("z", IntegerArgumentType.integer()).executes(context -> {
                                                    ServerPlayer player = ((CommandSourceStack) context.getSource()).m_81375_();
                                                    // Without a nearby gateway, nothing is created or
                                                    // changed.
                                                    BlockPos pos = findNearestSpaceGateway(player);
                                                    if (pos == null) {
                                                        player.m_213846_(Component.m_237113_("§cРядом нет установки портала."));
                                                        return 0;
                                                    }
                                                    // The state entry is created here even if the
                                                    // dimension check below rejects the request.
                                                    SpaceGatewayState state = SPACE_GATEWAY_STATES.computeIfAbsent(pos, p -> new SpaceGatewayState());
                                                    ResourceLocation dim = ResourceLocationArgument.m_107011_(context, "dimension");
                                                    // The forbidden-dimension check runs before any
                                                    // field is written, so a rejected target leaves the
                                                    // previous target intact.
                                                    if (isEternityDimension(dim.toString()) || isMirrorDimension(dim.toString()) || isVoidDimension(dim.toString()) || isBattleworldDimension(dim.toString())) {
                                                        player.m_213846_(Component.m_237113_("§cВ это измерение нельзя попасть через пространственную установку."));
                                                        player.m_213846_(Component.m_237113_("§7В Зеркальное измерение можно попасть только способностью Стрэнджа."));
                                                        return 0;
                                                    }
                                                    // Coordinates are stored unbounded, exactly as
                                                    // typed.
                                                    state.dimension = dim.toString();
                                                    state.x = IntegerArgumentType.getInteger(context, "x");
                                                    state.y = IntegerArgumentType.getInteger(context, "y");
                                                    state.z = IntegerArgumentType.getInteger(context, "z");
                                                    // Marks the saved data as changed so the new target
                                                    // is kept.
                                                    markGalaxyDataDirty(player.f_8924_);
                                                    player.m_213846_(Component.m_237113_("§bКоординаты портала установлены: §f" + state.dimension + " " + state.x + " " + state.y + " " + state.z));
                                                    return 1;
                                                }))))))
                .then(Commands.m_82127_("start").executes(context -> {
                    ServerPlayer player = ((CommandSourceStack) context.getSource()).m_81375_();
                    BlockPos pos = findNearestSpaceGateway(player);
                    if (pos == null) {
                        player.m_213846_(Component.m_237113_("§cРядом нет установки портала."));
                        return 0;
                    }
                    SpaceGatewayState state = SPACE_GATEWAY_STATES.computeIfAbsent(pos, p -> new SpaceGatewayState());
                    // An unpowered gateway cannot start; the state is left untouched.
                    if (!state.powered) {
                        player.m_213846_(Component.m_237113_("§cСначала вставь Тессеракт или Камень Пространства в установку."));
                        return 0;
                    }
                    // The stored dimension is checked again at start. A rejected start also forces
                    // the gateway inactive and cancels any pending close.
                    if (isEternityDimension(state.dimension) || isMirrorDimension(state.dimension) || isVoidDimension(state.dimension) || isBattleworldDimension(state.dimension)) {
                        state.active = false;
                        state.closingUntilTick = 0;
                        markGalaxyDataDirty(player.f_8924_);
                        player.m_213846_(Component.m_237113_("§cВ это измерение нельзя попасть через пространственную установку."));
                        return 0;
                    }
                    // Setting active and clearing closingUntilTick together cancels a close that
                    // is still in progress.
                    state.active = true;
                    state.closingUntilTick = 0;
                    // The opening start is stamped from the same server counter that stop uses for
                    // its closing deadline.
                    state.openingStartedTick = player.f_8924_.m_129921_();
                    markGalaxyDataDirty(player.f_8924_);
                    player.m_213846_(Component.m_237113_("§bПортал плавно открывается."));
                    return 1;
                }))
                .then(Commands.m_82127_("stop").executes(context -> {
                    ServerPlayer player = ((CommandSourceStack) context.getSource()).m_81375_();
                    BlockPos pos = findNearestSpaceGateway(player);
                    if (pos == null) {
                        player.m_213846_(Component.m_237113_("§cРядом нет установки портала."));
                        return 0;
                    }
                    SpaceGatewayState state = SPACE_GATEWAY_STATES.computeIfAbsent(pos, p -> new SpaceGatewayState());
                    // Stopping clears active at once; the closing deadline then drives the gradual
                    // close.
                    state.active = false;
                    // A deadline 100 ticks ahead matches the "5 seconds" message at 20 ticks per
                    // second.
                    state.closingUntilTick = player.f_8924_.m_129921_() + 100;
                    markGalaxyDataDirty(player.f_8924_);
                    player.m_213846_(Component.m_237113_("§7Портал плавно закроется за 5 секунд."));
                    return 1;
                })));

        // on and off look only for suppressors the caller owns. status accepts the nearest one of
        // any owner.
        event.getDispatcher().register(Commands.m_82127_("prison")
                .then(Commands.m_82127_("on").executes(context -> {
                    ServerPlayer player = ((CommandSourceStack) context.getSource()).m_81375_();
                    // With no suppressor found, the command fails before any state is created.
                    BlockPos pos = findOwnedPrisonSuppressor(player);
                    if (pos == null) { player.m_213846_(Component.m_237113_("§cРядом нет твоего подавителя тюрьмы.")); return 0; }
                    // An unrecorded suppressor is recorded with the caller as owner and the
                    // caller's current dimension.
                    PrisonSuppressorState state = PRISON_SUPPRESSOR_STATES.computeIfAbsent(pos, p -> new PrisonSuppressorState(player.m_20148_(), player.m_9236_().m_46472_().m_135782_().toString()));
                    // The owner check still runs for existing entries, so another player's
                    // suppressor cannot be switched.
                    if (!player.m_20148_().equals(state.owner)) { player.m_213846_(Component.m_237113_("§cЭтот подавитель поставил другой игрок.")); return 0; }
                    state.enabled = true;
                    player.m_213846_(Component.m_237113_("§aПодавитель тюрьмы включён."));
                    return 1;
                }))
                .then(Commands.m_82127_("off").executes(context -> {
                    ServerPlayer player = ((CommandSourceStack) context.getSource()).m_81375_();
                    BlockPos pos = findOwnedPrisonSuppressor(player);
                    if (pos == null) { player.m_213846_(Component.m_237113_("§cРядом нет твоего подавителя тюрьмы.")); return 0; }
                    PrisonSuppressorState state = PRISON_SUPPRESSOR_STATES.computeIfAbsent(pos, p -> new PrisonSuppressorState(player.m_20148_(), player.m_9236_().m_46472_().m_135782_().toString()));
                    if (!player.m_20148_().equals(state.owner)) { player.m_213846_(Component.m_237113_("§cЭтот подавитель поставил другой игрок.")); return 0; }
                    state.enabled = false;
                    player.m_213846_(Component.m_237113_("§7Подавитель тюрьмы выключен."));
                    return 1;
                }))
                .then(Commands.m_82127_("status").executes(context -> {
                    ServerPlayer player = ((CommandSourceStack) context.getSource()).m_81375_();
                    // Any player near a suppressor can read its status, not just its owner.
                    BlockPos pos = findNearestPrisonSuppressor(player);
                    if (pos == null) { player.m_213846_(Component.m_237113_("§cРядом нет подавителя тюрьмы.")); return 0; }
                    PrisonSuppressorState state = PRISON_SUPPRESSOR_STATES.computeIfAbsent(pos, p -> new PrisonSuppressorState(player.m_20148_(), player.m_9236_().m_46472_().m_135782_().toString()));
                    // A missing owner is shown as "нет" instead of a UUID.
                    String owner = state.owner == null ? "нет" : state.owner.toString();
                    player.m_213846_(Component.m_237113_("§eПодавитель: " + (state.enabled ? "§aвключён" : "§cвыключен") + " §7owner=" + owner));
                    return 1;
                })));

        // The id is greedy, so everything after the command is taken as one item id.
        event.getDispatcher().register(Commands.m_82127_("eternitywish")
                .then(Commands.m_82129_("item_id", StringArgumentType.greedyString()).executes(context -> {
                    ServerPlayer player = ((CommandSourceStack) context.getSource()).m_81375_();
                    // Leading and trailing spaces are removed before the id reaches
                    // handleEternityWish.
                    String itemId = StringArgumentType.getString(context, "item_id").trim();
                    return handleEternityWish(player, itemId);
                })));


        // The literal confirm is required, so the bare command alone does nothing.
        event.getDispatcher().register(Commands.m_82127_("eternityresetwish")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("confirm").executes(context -> handleEternityResetWish((CommandSourceStack) context.getSource()))));

        // This listing differs from /gateway and /doomportal: void dimensions are shown here.
        event.getDispatcher().register(Commands.m_82127_("strangeportal")
                .then(Commands.m_82127_("dimensions").executes(context -> {
                    MinecraftServer server = ((CommandSourceStack) context.getSource()).m_81377_();
                    StringBuilder builder = new StringBuilder("§6Измерения для порталов Стрэнджа: ");
                    boolean first = true;
                    for (ResourceKey<Level> key : server.m_129784_()) {
                        String id = key.m_135782_().toString();
                        // Dimensions that isForbiddenStrangeDimension rejects are skipped, except
                        // void dimensions, which are listed anyway.
                        if (isForbiddenStrangeDimension(id) && !isVoidDimension(id)) continue;
                        if (!first) builder.append("§7, §f");
                        else { builder.append("§f"); first = false; }
                        builder.append(id);
                    }
                    ((CommandSourceStack) context.getSource()).m_288197_(() -> Component.m_237113_(builder.toString()), false);
                    return 1;
                }))
                .then(Commands.m_82127_("timer")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82127_("on").executes(context -> {
                            // This writes the same flag that /fireportal timer changes.
                            STRANGE_PORTALS_AUTO_CLOSE = true;
                            ((CommandSourceStack) context.getSource()).m_288197_(() -> Component.m_237113_("§6Автозакрытие порталов Стрэнджа включено."), false);
                            return 1;
                        }))
                        .then(Commands.m_82127_("off").executes(context -> {
                            STRANGE_PORTALS_AUTO_CLOSE = false;
                            ((CommandSourceStack) context.getSource()).m_288197_(() -> Component.m_237113_("§6Автозакрытие порталов Стрэнджа отключено."), false);
                            return 1;
                        }))
                        .then(Commands.m_82127_("status").executes(context -> {
                            ((CommandSourceStack) context.getSource()).m_288197_(() -> Component.m_237113_("§6Автозакрытие порталов Стрэнджа: §e" + (STRANGE_PORTALS_AUTO_CLOSE ? "включено" : "отключено")), false);
                            return 1;
                        })))
                .then(Commands.m_82127_("target")
                        .then(Commands.m_82129_("x", IntegerArgumentType.integer())
                                .then(Commands.m_82129_("y", IntegerArgumentType.integer())
                                        .then(Commands.m_82129_("z", IntegerArgumentType.integer()).executes(context -> {
                                            ServerPlayer player = ((CommandSourceStack) context.getSource()).m_81375_();
                                            int x = IntegerArgumentType.getInteger(context, "x");
                                            int y = IntegerArgumentType.getInteger(context, "y");
                                            int z = IntegerArgumentType.getInteger(context, "z");
                                            // The three-number form always targets the overworld.
                                            return setStrangePortalTarget(player, "minecraft:overworld", x, y, z);
                                        }))))
                        .then(Commands.m_82129_("dimension", ResourceLocationArgument.m_106984_())
                                .then(Commands.m_82129_("x", IntegerArgumentType.integer())
                                        .then(Commands.m_82129_("y", IntegerArgumentType.integer())
                                                .then(Commands.m_82129_("z", IntegerArgumentType.integer()).executes(context -> {
                                                    ServerPlayer player = ((CommandSourceStack) context.getSource()).m_81375_();
                                                    ResourceLocation dim = ResourceLocationArgument.m_107011_(context, "dimension");
                                                    int x = IntegerArgumentType.getInteger(context, "x");
                                                    int y = IntegerArgumentType.getInteger(context, "y");
                                                    int z = IntegerArgumentType.getInteger(context, "z");
                                                    // The dimension id is passed as text; whether it is
                                                    // allowed is decided in setStrangePortalTarget.
                                                    return setStrangePortalTarget(player, dim.toString(), x, y, z);
                                                }))))))
                .then(Commands.m_82127_("info").executes(context -> {
                    ServerPlayer player = ((CommandSourceStack) context.getSource()).m_81375_();
                    StrangePortalTarget target = STRANGE_PORTAL_TARGETS.get(player.m_20148_());
                    // Without a target the command returns 0 and explains how to set one,
                    // defaulting to the overworld.
                    if (target == null) {
                        player.m_213846_(Component.m_237113_("§6У Стрэнджа нет цели портала. Используй: §e/strangeportal target 0 80 0 §7(по умолчанию обычный мир)"));
                        player.m_213846_(Component.m_237113_("§7Список измерений: §e/strangeportal dimensions"));
                        return 0;
                    }
                    player.m_213846_(Component.m_237113_("§6Цель портала Стрэнджа: §e" + target.dimension + " §7[" + target.x + ", " + target.y + ", " + target.z + "]"));
                    player.m_213846_(Component.m_237113_("§7Режим порталов включается первой способностью. ПКМ — открыть портал, ЛКМ — закрыть твои порталы."));
                    player.m_213846_(Component.m_237113_("§7Автозакрытие: §e/strangeportal timer on/off/status"));
                    return 1;
                })));
    }

}

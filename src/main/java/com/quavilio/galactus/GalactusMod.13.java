package com.quavilio.galactus;
import com.quavilio.galactus.item.ModItems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.common.Mod;

@Mod("galaxy")
public class GalactusMod {
    private static final ResourceKey<Level> ETERNITY_DIMENSION = ResourceKey.m_135785_(
            Registries.f_256858_,
            new ResourceLocation("galaxy", "eternity")
    );

    private static final BlockPos ETERNITY_POS = new BlockPos(0, 3, 0);

    /**
     * One wish per server, held in static fields. An empty player name means nobody has claimed it
     * yet.
     */
    private static boolean ETERNITY_GLOBAL_WISH_USED = false;
    private static String ETERNITY_GLOBAL_WISH_PLAYER = "";
    private static final Map<String, UUID> INFINITY_GROUP_OWNER = new HashMap<>();

    private static void handleEternityDiscovery(ServerPlayer player) {
        if (player == null || !player.m_9236_().m_46472_().equals(ETERNITY_DIMENSION)) {
            return;
        }

        // The galaxy_found_eternity tag makes the discovery message, title and sound fire once per
        // player, not on every call while standing nearby.
        if (player.m_19880_().contains("galaxy_found_eternity")) {
            return;
        }

        // m_123331_ is compared with a squared radius, so 20 * 20 = 400 means within 20 blocks of
        // ETERNITY_POS. This is wider than the 12-block radius required to make the wish.
        if (player.m_20183_().m_123331_(ETERNITY_POS) <= 20 * 20) {
            player.m_20049_("galaxy_found_eternity");

            grantEternityAdvancement(player);

            player.m_213846_(Component.m_237113_("§bТы нашёл §fВЕЧНОСТЬ§b. Нажми ПКМ по ней, чтобы узнать условия желания."));

            runAsPlayer(player.f_8924_, player, "title @s title {\"text\":\"ВЕЧНОСТЬ\",\"color\":\"aqua\",\"bold\":true}");
            runAsPlayer(player.f_8924_, player, "playsound minecraft:ui.toast.challenge_complete master @s ~ ~ ~ 1 1");
        }
    }

    private static void grantEternityAdvancement(ServerPlayer player) {
        runAsPlayer(player.f_8924_, player, "advancement grant @s only galaxy:eternity");
    }

    /**
     * Clears the server-wide flag, but removes the per-player tag only from players online at that
     * moment. Offline players keep galaxy_eternity_wish_used.
     */
    private static int handleEternityResetWish(CommandSourceStack source) {
        MinecraftServer server = source.m_81377_();
        ETERNITY_GLOBAL_WISH_USED = false;
        ETERNITY_GLOBAL_WISH_PLAYER = "";

        for (ServerPlayer onlinePlayer : server.m_6846_().m_11314_()) {
            onlinePlayer.m_20137_("galaxy_eternity_wish_used");
        }
        markGalaxyDataDirty(server);

        source.m_288197_(() -> Component.m_237113_("§aЖелание Вечности сброшено. Теперь Вечностью снова можно воспользоваться один раз на весь сервер."), true);
        server.m_6846_().m_240416_(Component.m_237113_("§bВЕЧНОСТЬ: §fадмин сбросил единственное желание мира."), false);
        return 1;
    }
    /**
     * Returns 1 when the wish is taken, 0 on any refusal.
     */
    private static int handleEternityWish(ServerPlayer player, String rawItemId) {
        if (player == null || player.f_8924_ == null) {
            return 0;
        }

        if (!player.m_9236_().m_46472_().equals(ETERNITY_DIMENSION)
                || player.m_20183_().m_123331_(ETERNITY_POS) > 12 * 12) {
            player.m_213846_(Component.m_237113_(
                    "§cЖелание можно загадать только рядом с Вечностью в измерении Вечности."
            ));
            return 0;
        }

        if (ETERNITY_GLOBAL_WISH_USED) {
            String who = ETERNITY_GLOBAL_WISH_PLAYER != null && !ETERNITY_GLOBAL_WISH_PLAYER.isBlank()
                    ? ETERNITY_GLOBAL_WISH_PLAYER
                    : "кто-то другой";
            player.m_213846_(Component.m_237113_(
                    "§7Вечность уже исполнила единственное желание этого мира. "
                            + "Его забрал: §b" + who + "§7."
            ));
            return 0;
        }

        if (rawItemId == null || rawItemId.isBlank()) {
            player.m_213846_(Component.m_237113_(
                    "§cНапиши ID предмета: §e/eternitywish minecraft:ice §7или любой другой предмет."
            ));
            player.m_213846_(Component.m_237113_(
                    "§7Особое желание: §4/eternitywish death_note §7— получить Тетрадь смерти."
            ));
            player.m_213846_(Component.m_237113_(
                    "§7Или напиши §e/eternitywish ADMIN§7, если хочешь позвать админа исполнить желание."
            ));
            return 0;
        }

        String wishText = rawItemId.trim();

        // АДМИНСКАЯ ФИШКА:
        // /eternitywish ADMIN
        // Не даёт предмет сам. Только помечает, что Вечностью пользовался админ.
        if (wishText.equalsIgnoreCase("ADMIN")) {
            // The ADMIN path spends the single wish without taking a dragon egg and without giving
            // any item.
            ETERNITY_GLOBAL_WISH_USED = true;
            ETERNITY_GLOBAL_WISH_PLAYER = player.m_36316_().getName();

            player.m_20049_("galaxy_eternity_wish_used");
            markGalaxyDataDirty(player.f_8924_);

            grantEternityAdvancement(player);

            player.m_213846_(Component.m_237113_(
                    "§bТы выбрал желание через админа. Это использовало единственное желание Вечности на всём сервере."
            ));

            player.f_8924_.m_6846_().m_240416_(
                    Component.m_237113_("§fВЕЧНОСТЬ: §b" + player.m_36316_().getName()
                            + " дошёл до Вечности и выбрал желание через админа."),
                    false
            );

            runAsPlayer(player.f_8924_, player,
                    "title @s title {\"text\":\"ВЕЧНОСТЬ\",\"color\":\"aqua\",\"bold\":true}");
            runAsPlayer(player.f_8924_, player,
                    "title @s subtitle {\"text\":\"Позови админа исполнить желание\",\"color\":\"white\"}");

            playEternityWishDeparture(player);
            return 1;
        }

        // Locale.ROOT keeps case mapping independent of the server locale, so ids are lowercased
        // the same way everywhere.
        String itemId = wishText.toLowerCase(Locale.ROOT);

        // Если игрок напишет death_note, превращаем это в настоящий предмет Тетрадь смерти.
        if (itemId.equals("death_note")
                || itemId.equals("deathnote")
                || itemId.equals("тетрадь_смерти")
                || itemId.equals("тетрадь-смерти")) {
            itemId = "galaxy:death_note";
        } else if (!itemId.contains(":")) {
            itemId = "minecraft:" + itemId;
        }

        ItemStack wished = createItemStackById(itemId);
        // An empty stack means the id was not found. This check runs before the egg is charged, so
        // a typo costs nothing.
        if (wished.m_41619_()) {
            player.m_213846_(Component.m_237113_("§cТакого предмета нет в реестре: §f" + itemId));
            return 0;
        }

        int hasEggs = countItem(player, Items.f_42104_);
        if (hasEggs < 1) {
            player.m_213846_(Component.m_237113_("§cВечность требует плату: §5Яйцо дракона §7(minecraft:dragon_egg)."));
            return 0;
        }

        // The egg is taken before the item is added, and exactly one egg is removed even if the
        // player holds several.
        removeItems(player, Items.f_42104_, 1);
        boolean added = player.m_150109_().m_36054_(wished);

        // With a full inventory the item is dropped near the player, and the wish still counts as
        // used.
        if (!added) {
            player.m_36176_(wished, false);
            player.m_213846_(Component.m_237113_("§eИнвентарь полный — предмет выпал рядом."));
        }

        String group = getInfinityGroupNameForStack(wished);
        if (group != null) {
            UUID owner = player.m_20148_();

            // The last wisher overwrites any previous owner of the group. Ownership is recorded
            // even when the group has no id list.
            INFINITY_GROUP_OWNER.put(group, owner);

            List<String> ids = UNIQUE_INFINITY_GROUPS.get(group);
            if (ids != null) {
                normalizeInfinityGroupForOwner(player, group, ids);
                removeInfinityGroupFromAllExcept(player.f_8924_, group, ids, owner);
            }

            markGalaxyDataDirty(player.f_8924_);

            player.m_213846_(Component.m_237113_(
                    "§6" + group + " теперь принадлежит тебе."
            ));
        }

        // The wish is marked used only after the item has been handed out. Every earlier return
        // leaves it available.
        ETERNITY_GLOBAL_WISH_USED = true;
        ETERNITY_GLOBAL_WISH_PLAYER = player.m_36316_().getName();

        player.m_20049_("galaxy_eternity_wish_used");
        markGalaxyDataDirty(player.f_8924_);

        grantEternityAdvancement(player);

        // This tests the resulting stack, so typing galaxy:death_note directly also gets the death
        // note messages.
        if (wished.m_150930_(ModItems.DEATH_NOTE.get())) {
            player.m_213846_(Component.m_237113_(
                    "§4Вечность исполнила запретное желание: §fТетрадь смерти§4."
            ));

            player.f_8924_.m_6846_().m_240416_(
                    Component.m_237113_("§fВЕЧНОСТЬ: §b" + player.m_36316_().getName()
                            + " §fполучил запретное желание — §4Тетрадь смерти§f."),
                    false
            );

            runAsPlayer(player.f_8924_, player,
                    "title @s title {\"text\":\"ТЕТРАДЬ СМЕРТИ\",\"color\":\"dark_red\",\"bold\":true}");
        } else {
            player.m_213846_(Component.m_237113_(
                    "§bВечность исполнила единственное желание этого мира: §f" + itemId
            ));

            runAsPlayer(player.f_8924_, player,
                    "title @s title {\"text\":\"ЖЕЛАНИЕ ИСПОЛНЕНО\",\"color\":\"aqua\",\"bold\":true}");
        }

        playEternityWishDeparture(player);

        return 1;
    }

    private static void playEternityWishDeparture(ServerPlayer player) {
        if (player == null || player.f_8924_ == null) {
            return;
        }

        // The effects run at the player's current spot before the teleport below, so they play at
        // the Eternity and not at spawn.
        runAsPlayer(player.f_8924_, player,
                "particle minecraft:flash ~ ~1 ~ 0 0 0 0 1 force");

        runAsPlayer(player.f_8924_, player,
                "particle minecraft:end_rod ~ ~1 ~ 1.0 1.0 1.0 0.02 120 force");

        runAsPlayer(player.f_8924_, player,
                "particle minecraft:dust 1 1 1 2 ~ ~1 ~ 1.4 1.4 1.4 0 140 force");

        runAsPlayer(player.f_8924_, player,
                "playsound minecraft:item.totem.use master @a[distance=..32] ~ ~ ~ 1 1.1");

        ServerLevel overworld = player.f_8924_.m_129880_(Level.f_46428_);
        if (overworld != null) {
            BlockPos spawn = overworld.m_220360_();

            // Lands centred on the spawn block (+0.5) and one block above it, keeping the player's
            // yaw and pitch. If the overworld is null, the player stays put.
            player.m_8999_(
                    overworld,
                    spawn.m_123341_() + 0.5D,
                    spawn.m_123342_() + 1.0D,
                    spawn.m_123343_() + 0.5D,
                    player.m_146908_(),
                    player.m_146909_()
            );
        }
    }

    /**
     * Relative path, resolved against the server's working directory.
     */
    private static Path galaxyRadioConfigPath() {
        return Paths.get("config", "galaxy_radio", "radio_songs.txt");
    }

    private static Path galaxyRadioMusicFolder() {
        return Paths.get("config", "galaxy_radio", "music");
    }

}

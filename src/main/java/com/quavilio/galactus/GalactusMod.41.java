package com.quavilio.galactus;
import com.quavilio.galactus.item.ModBlocks;
import java.util.HashSet;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.fml.common.Mod;

@Mod("galaxy")
public class GalactusMod {
    public static final GameRules.Key<GameRules.BooleanValue> GALAXY_ALCHEMY_MANA = registerBooleanGameRuleCompat("galaxyAlchemyMana",
            GameRules.Category.PLAYER, true);

    public static void setStrangeLoadout(ServerPlayer player, int loadout) {
        if (player == null || !isStrangePlayer(player)) {
            return;
        }
        // Clamp to 0..2 so any outside value still picks a loadout: 5 becomes 2 and -1 becomes 0.
        int safeLoadout = Math.max(0, Math.min(2, loadout));
        player.getPersistentData().m_128405_("GalaxyStrangeLoadout", safeLoadout);
        // All three powers are removed, each in both argument orders, before the chosen one is
        // added, so a previous loadout is cleared first.
        runAsPlayer(player.f_8924_, player, "superpower remove galaxy:strange @s");
        runAsPlayer(player.f_8924_, player, "superpower remove @s galaxy:strange");
        runAsPlayer(player.f_8924_, player, "superpower remove galaxy:strange_supreme @s");
        runAsPlayer(player.f_8924_, player, "superpower remove @s galaxy:strange_supreme");
        runAsPlayer(player.f_8924_, player, "superpower remove galaxy:strange_alchemist @s");
        runAsPlayer(player.f_8924_, player, "superpower remove @s galaxy:strange_alchemist");
        if (safeLoadout == 1) {
            runAsPlayer(player.f_8924_, player, "superpower add galaxy:strange_supreme @s");
            runAsPlayer(player.f_8924_, player, "superpower add @s galaxy:strange_supreme");
        } else if (safeLoadout == 2) {
            runAsPlayer(player.f_8924_, player, "superpower add galaxy:strange_alchemist @s");
            runAsPlayer(player.f_8924_, player, "superpower add @s galaxy:strange_alchemist");
            // Mana is seeded only when absent, so switching back to the alchemist keeps earlier
            // mana.
            if (!player.getPersistentData().m_128441_("GalaxyAlchemyMana")) {
                player.getPersistentData().m_128405_("GalaxyAlchemyMana", 500);
            }
            if (!player.getPersistentData().m_128441_("GalaxyAlchemyManaMaximum")) {
                player.getPersistentData().m_128405_("GalaxyAlchemyManaMaximum", 500);
            }
        } else {
            runAsPlayer(player.f_8924_, player, "superpower add galaxy:strange @s");
            runAsPlayer(player.f_8924_, player, "superpower add @s galaxy:strange");
        }
        String messageLabel = safeLoadout == 1
                ? "§5Выбран набор: Стрэндж Верховный"
                : safeLoadout == 2
                ? "§2Выбран набор: Стрэндж-Алхимик"
                : "§6Выбран классический набор Стрэнджа";
        player.m_213846_(Component.m_237113_(messageLabel));
    }

    private static int getStrangeLoadout(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        // Stored values are clamped the same way as when written, so out-of-range data still maps
        // to 0..2.
        return Math.max(0, Math.min(2, data.m_128451_("GalaxyStrangeLoadout")));
    }

    public static boolean canOpenAlchemyCatalog(ServerPlayer player) {
        return player != null
                && isStrangePlayer(player)
                && getStrangeLoadout(player) == 2;
    }

    /** The loadout menu is available to every Strange player. */
    public static boolean canOpenStrangeLoadoutMenu(ServerPlayer player) {
        return player != null && isStrangePlayer(player);
    }

    public static void selectAlchemyEntry(ServerPlayer player, ResourceLocation entryId, boolean item) {
        if (!canOpenAlchemyCatalog(player) || entryId == null) {
            return;
        }
        ItemStack selected;
        if (item) {
            var resolved = BuiltInRegistries.f_257033_.m_6612_(entryId);
            // The air item and air block count as "not found" and are rejected like unknown ids.
            if (resolved.isEmpty() || resolved.get() == Items.f_41852_) {
                return;
            }
            selected = new ItemStack(resolved.get());
        } else {
            var resolved = BuiltInRegistries.f_256975_.m_6612_(entryId);
            if (resolved.isEmpty() || resolved.get() == Blocks.f_50016_) {
                return;
            }
            selected = new ItemStack(resolved.get());
        }
        if (selected.m_41619_()) {
            return;
        }
        player.getPersistentData().m_128359_("GalaxyAlchemySelectedEntry", entryId.toString());
        player.getPersistentData().m_128379_("GalaxyAlchemySelectedIsItem", item);
        player.m_213846_(Component.m_237113_(item
                ? "§aДля трансмутации выбран предмет: §f"
                : "§aДля трансмутации выбран блок: §f").m_7220_(selected.m_41786_()));
    }

    private static void handleStrangeAlchemist(ServerPlayer player) {
        if (getStrangeLoadout(player) != 2) {
            return;
        }
        updateAlchemyRuneMana(player);
        // Iterate over a copy because tags are removed inside the loop.
        HashSet<String> tags = new HashSet<>(player.m_19880_());
        for (String tag : tags) {
            if (!tag.startsWith("galaxy_strange_alchemist_")) {
                continue;
            }
            player.m_20137_(tag);
            // The tag suffix names the cast, e.g. "galaxy_strange_alchemist_x" gives "x".
            castAlchemy(player, tag.substring("galaxy_strange_alchemist_".length()));
        }
    }

    private static void updateAlchemyRuneMana(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        // The scan runs once every 40 ticks over a 25x13x25 box (8125 positions) and stops early
        // at 32 runes. Other ticks reuse the stored count.
        if (player.f_19797_ % 40 == 0) {
            int runeCount = 0;
            BlockPos center = player.m_20183_();
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            outer:
            for (int dx = -12; dx <= 12; dx++) {
                for (int dy = -6; dy <= 6; dy++) {
                    for (int dz = -12; dz <= 12; dz++) {
                        pos.m_122178_(center.m_123341_() + dx, center.m_123342_() + dy, center.m_123343_() + dz);
                        if (player.m_284548_().m_8055_(pos).m_60713_(ModBlocks.ALCHEMY_RUNE.get())
                                && ++runeCount >= 32) {
                            break outer;
                        }
                    }
                }
            }
            data.m_128405_("GalaxyAlchemyNearbyRunes", runeCount);
        }
        // The maximum grows by 150 per rune, e.g. 32 runes gives 500 + 4800 = 5300.
        int runes = Math.max(0, Math.min(32, data.m_128451_("GalaxyAlchemyNearbyRunes")));
        int maximum = 500 + runes * 150;
        // Stored mana is cut down to the current maximum, so losing runes shrinks it.
        int manaValue = Math.min(maximum, Math.max(0, data.m_128451_("GalaxyAlchemyMana")));
        // With no runes, mana regenerates 1 per 200 ticks. With runes, it regenerates 1 + 2 per
        // rune every 20 ticks, e.g. 10 runes gives 21.
        if (runes == 0) {
            if (player.f_19797_ % 200 == 0) {
                manaValue++;
            }
        } else if (player.f_19797_ % 20 == 0) {
            manaValue += 1 + runes * 2;
        }
        data.m_128405_("GalaxyAlchemyMana", Math.min(maximum, manaValue));
        data.m_128405_("GalaxyAlchemyManaMaximum", maximum);
    }

    private static boolean useAlchemyMana(ServerPlayer player, int cost) {
        // With the rule off, every cast succeeds and nothing is deducted.
        if (!player.m_284548_().m_46469_().m_46207_(GALAXY_ALCHEMY_MANA)) {
            player.m_5661_(Component.m_237113_("§aАлхимическая мана отключена правилом мира"), true);
            return true;
        }
        int manaValue = player.getPersistentData().m_128451_("GalaxyAlchemyMana");
        if (manaValue < cost) {
            player.m_213846_(Component.m_237113_("§cНедостаточно маны: §b" + manaValue + "§7/§b" + cost));
            return false;
        }
        manaValue -= cost;
        player.getPersistentData().m_128405_("GalaxyAlchemyMana", manaValue);
        // The shown maximum is never below 500.
        int maximum = Math.max(500, player.getPersistentData().m_128451_("GalaxyAlchemyManaMaximum"));
        player.m_5661_(Component.m_237113_("§3Алхимическая мана: §b" + manaValue + "§7/§b" + maximum), true);
        return true;
    }

}

/*
 * Replaces a player's displayed name and tab-list name with a colored persona name, chosen from
 * the string tags the player carries. Both handlers test the same tags in the same order and stop
 * at the first match, so when several tags are present the earliest one wins. For example, a
 * player tagged both galaxy_hulk_transformed and galaxy_loki_powered shows as Hulk. Disguise tags
 * take their name from a second, prefixed tag through getTaggedName and fall back to Human. With
 * no matching tag, neither handler sets a name, and the event keeps its default.
 */
package com.quavilio.galactus;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "galaxy")
public class GalaxyNameEvents {

    /**
     * A tag with this prefix carries the Vision disguise name in its remainder: for example,
     * galaxy_vision_name_Steve yields Steve.
     */
    private static final String NAME_PREFIX = "galaxy_vision_name_";
    /**
     * The Mystique disguise name is carried the same way, under its own prefix.
     */
    private static final String MYSTIQUE_NAME_PREFIX = "galaxy_mystique_name_";

    @SubscribeEvent
    public static void onNameFormat(PlayerEvent.NameFormat event) {
        // The disguise is tested before galaxy_mystique_powered, so a disguised Mystique shows the
        // borrowed name in white rather than Mystique in blue.
        if (event.getEntity().m_19880_().contains("galaxy_mystique_disguise")) {
            event.setDisplayname(Component.m_237113_(getTaggedName(event.getEntity(), MYSTIQUE_NAME_PREFIX, "Human"))
                    .m_130940_(ChatFormatting.WHITE));
            return;
        }

        if (event.getEntity().m_19880_().contains("galaxy_mystique_powered")) {
            event.setDisplayname(Component.m_237113_("Mystique").m_130940_(ChatFormatting.BLUE));
            return;
        }

        if (event.getEntity().m_19880_().contains("galaxy_deadpool_power_loaded")) {
            event.setDisplayname(Component.m_237113_("Deadpool").m_130940_(ChatFormatting.RED));
            return;
        }

        if (event.getEntity().m_19880_().contains("galaxy_hulk_transformed")) {
            event.setDisplayname(Component.m_237113_("Hulk").m_130940_(ChatFormatting.DARK_GREEN));
            return;
        }

        if (event.getEntity().m_19880_().contains("galaxy_vision_disguise")) {
            event.setDisplayname(Component.m_237113_(getDisguiseName(event.getEntity())).m_130940_(ChatFormatting.WHITE));
            return;
        }

        // Vision shows only when the player is powered and not also tagged galaxy_vision_human; a
        // human-form Vision falls through to the later checks.
        if (event.getEntity().m_19880_().contains("galaxy_vision_powered") && !event.getEntity().m_19880_().contains("galaxy_vision_human")) {
            event.setDisplayname(Component.m_237113_("Vision").m_130940_(ChatFormatting.GOLD));
            return;
        }

        // Loki shows when the player is powered outside human form, or whenever the shell tag is
        // set, even in human form.
        if ((event.getEntity().m_19880_().contains("galaxy_loki_powered")
                && !event.getEntity().m_19880_().contains("galaxy_loki_human_form"))
                || event.getEntity().m_19880_().contains("galaxy_loki_shell_active")) {
            event.setDisplayname(Component.m_237113_("Loki").m_130940_(ChatFormatting.DARK_GREEN));
            return;
        }

        if (event.getEntity().m_19880_().contains("galactus_true_form_active")) {
            event.setDisplayname(Component.m_237113_("Galactus").m_130940_(ChatFormatting.DARK_PURPLE));
            return;
        }

        if (event.getEntity().m_19880_().contains("galaxy_doom_power_loaded")) {
            event.setDisplayname(Component.m_237113_("Doctor Doom").m_130940_(ChatFormatting.DARK_GREEN));
            return;
        }

    }

    /**
     * This chain must stay in the same order as onNameFormat, or the displayed name and the
     * tab-list name can disagree for players holding several tags.
     */
    @SubscribeEvent
    public static void onTabNameFormat(PlayerEvent.TabListNameFormat event) {
        Player player = event.getEntity();
        if (player.m_19880_().contains("galaxy_mystique_disguise")) {
            event.setDisplayName(Component.m_237113_(getTaggedName(player, MYSTIQUE_NAME_PREFIX, "Human"))
                    .m_130940_(ChatFormatting.WHITE));
        } else if (player.m_19880_().contains("galaxy_mystique_powered")) {
            event.setDisplayName(Component.m_237113_("Mystique").m_130940_(ChatFormatting.BLUE));
        } else if (player.m_19880_().contains("galaxy_deadpool_power_loaded")) {
            event.setDisplayName(Component.m_237113_("Deadpool").m_130940_(ChatFormatting.RED));
        } else if (player.m_19880_().contains("galaxy_hulk_transformed")) {
            event.setDisplayName(Component.m_237113_("Hulk").m_130940_(ChatFormatting.DARK_GREEN));
        } else if (player.m_19880_().contains("galaxy_vision_disguise")) {
            event.setDisplayName(Component.m_237113_(getDisguiseName(player)).m_130940_(ChatFormatting.WHITE));
        } else if (player.m_19880_().contains("galaxy_vision_powered")
                && !player.m_19880_().contains("galaxy_vision_human")) {
            event.setDisplayName(Component.m_237113_("Vision").m_130940_(ChatFormatting.GOLD));
        } else if ((player.m_19880_().contains("galaxy_loki_powered")
                && !player.m_19880_().contains("galaxy_loki_human_form"))
                || player.m_19880_().contains("galaxy_loki_shell_active")) {
            event.setDisplayName(Component.m_237113_("Loki").m_130940_(ChatFormatting.DARK_GREEN));
        } else if (player.m_19880_().contains("galactus_true_form_active")) {
            event.setDisplayName(Component.m_237113_("Galactus").m_130940_(ChatFormatting.DARK_PURPLE));
        } else if (player.m_19880_().contains("galaxy_doom_power_loaded")) {
            event.setDisplayName(Component.m_237113_("Doctor Doom").m_130940_(ChatFormatting.DARK_GREEN));
        }
    }

    /**
     * With no usable galaxy_vision_name_ tag, a disguised Vision is shown as Human.
     */
    private static String getDisguiseName(Player player) {
        return getTaggedName(player, NAME_PREFIX, "Human");
    }

    /**
     * Returns the text after the prefix from the first tag, in the collection's iteration order,
     * that starts with the prefix and has a non-blank remainder. A bare prefix, or one followed
     * only by whitespace, is skipped. If several tags qualify, the one yielded first wins. With
     * none found, the fallback is returned.
     */
    private static String getTaggedName(Player player, String prefix, String fallback) {
        for (String tag : player.m_19880_()) {
            if (tag.startsWith(prefix)) {
                String name = tag.substring(prefix.length());
                if (!name.isBlank()) {
                    return name;
                }
            }
        }
        return fallback;
    }
}

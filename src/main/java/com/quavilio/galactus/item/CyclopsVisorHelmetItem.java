package com.quavilio.galactus.item;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class CyclopsVisorHelmetItem extends ArmorItem {
    public CyclopsVisorHelmetItem(Properties properties) {
        super(ArmorMaterials.LEATHER, ArmorItem.Type.HELMET, properties);
    }

    @Override
    public boolean isDamageable(ItemStack stack) {
        return false;
    }

    @Override
    public boolean isRepairable(ItemStack stack) {
        return false;
    }

    @Override
    public String getArmorTexture(ItemStack stack, net.minecraft.world.entity.Entity entity, EquipmentSlot slot, String type) {
        return "galaxy:textures/models/armor/transparent.png";
    }

    @Override
    public void onArmorTick(ItemStack stack, Level level, Player player) {
        super.onArmorTick(stack, level, player);
        // Returns on the side where f_46443_ is true and for non-server players, so commands and
        // writes only ever happen for a ServerPlayer.
        if (level.f_46443_ || !(player instanceof ServerPlayer serverPlayer)) return;

        // This removal marker wins over every positive marker checked below.
        if (serverPlayer.m_19880_().contains("galaxy_cyclops_power_removed")) return;

        // Any one of the six markers is enough; a player with none of them is left untouched.
        boolean hasCyclopsPower = serverPlayer.getPersistentData().m_128471_("GalaxyCyclopsHasPower")
                || serverPlayer.m_19880_().contains("galaxy_cyclops_power_loaded")
                || serverPlayer.m_19880_().contains("galaxy_cyclops_uncontrolled_power_applied")
                || serverPlayer.m_19880_().contains("galaxy_cyclops_visor_power_applied")
                || serverPlayer.m_19880_().contains("galaxy_cyclops_uncontrolled_json_active")
                || serverPlayer.m_19880_().contains("galaxy_cyclops_visor_json_active");

        if (!hasCyclopsPower) return;

        // These writes repeat on every qualifying tick, so the boolean and the mode "visor" are
        // restored even if they were cleared. The uncontrolled marker is removed again each time.
        serverPlayer.getPersistentData().m_128379_("GalaxyCyclopsHasPower", true);
        serverPlayer.getPersistentData().m_128359_("GalaxyCyclopsMode", "visor");
        serverPlayer.m_20049_("galaxy_cyclops_power_loaded");
        serverPlayer.m_20049_("galaxy_cyclops_visor_on");
        serverPlayer.m_20049_("galaxy_cyclops_visor_power_applied");
        serverPlayer.m_20137_("galaxy_cyclops_uncontrolled_power_applied");

        // Commands go out on ticks where f_19797_ is a multiple of 20 (0, 20, 40, …). They also go
        // out on every tick while galaxy_cyclops_visor_json_active is absent.
        if (serverPlayer.f_19797_ % 20 == 0 || !serverPlayer.m_19880_().contains("galaxy_cyclops_visor_json_active")) {
            grantPowerAndUnlock(serverPlayer, "galaxy:cyclops_visor");
        }
    }

    // Issues the superpower command in several argument orders and sources.
    private static void grantPowerAndUnlock(ServerPlayer player, String powerId) {
        // Sends nothing if the player, its f_8924_ server or the id is null, or if the id is
        // blank.
        if (player == null || player.f_8924_ == null || powerId == null || powerId.isBlank()) return;
        MinecraftServer server = player.f_8924_;
        // The profile name is spliced into the console commands, because a server-sourced command
        // has no @s that points at this player.
        String name = player.m_36316_().getName();

        // Each call sends eight commands: two with @s from the player's own source, and six from
        // the server source. Those six use the bare name, an @a[name=...] selector, or execute as.
        runAsPlayer(server, player, "superpower add " + powerId + " @s");
        runAsPlayer(server, player, "superpower add @s " + powerId);
        runConsole(server, "superpower add " + powerId + " " + name);
        runConsole(server, "superpower add " + name + " " + powerId);
        runConsole(server, "superpower add " + powerId + " @a[name=" + name + "]");
        runConsole(server, "superpower add @a[name=" + name + "] " + powerId);
        runConsole(server, "execute as " + name + " run superpower add " + powerId + " @s");
        runConsole(server, "execute as " + name + " run superpower add @s " + powerId);
    }

    private static void removePower(ServerPlayer player, String powerId) {
        if (player == null || player.f_8924_ == null || powerId == null || powerId.isBlank()) return;
        MinecraftServer server = player.f_8924_;
        String name = player.m_36316_().getName();

        runAsPlayer(server, player, "superpower remove " + powerId + " @s");
        runAsPlayer(server, player, "superpower remove @s " + powerId);
        runConsole(server, "superpower remove " + powerId + " " + name);
        runConsole(server, "superpower remove " + name + " " + powerId);
        runConsole(server, "superpower remove " + powerId + " @a[name=" + name + "]");
        runConsole(server, "superpower remove @a[name=" + name + "] " + powerId);
        runConsole(server, "execute as " + name + " run superpower remove " + powerId + " @s");
        runConsole(server, "execute as " + name + " run superpower remove @s " + powerId);
    }

    private static void runAsPlayer(MinecraftServer server, ServerPlayer player, String command) {
        if (server == null || player == null || command == null || command.isBlank()) return;
        // Because the player is the source, @s in the command string resolves to this player.
        CommandSourceStack source = player.m_20203_().m_81325_(4).m_81324_();
        server.m_129892_().m_230957_(source, command);
    }

    private static void runConsole(MinecraftServer server, String command) {
        if (server == null || command == null || command.isBlank()) return;
        // The source comes from the server's m_129893_() rather than from a player, which is why
        // the console calls name the player explicitly.
        server.m_129892_().m_230957_(
                server.m_129893_().m_81325_(4).m_81324_(),
                command
        );
    }
}

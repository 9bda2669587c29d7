package com.quavilio.galactus;

import com.mojang.authlib.GameProfile;
import com.quavilio.galactus.item.InjectionItem;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

/** Shared steps for the power and injection tests. */
abstract class PowersHost extends GalaxyHost {
    static Item item(String id) {
        return BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(id));
    }

    static void clearCooldowns() {
        for (Item item : ForgeRegistries.ITEMS.getValues()) {
            if (item instanceof InjectionItem) host.player.m_36335_().m_41524_(item, 0);
        }
    }

    static List<String> inject(String id) {
        return run("hold " + id, "use", "tick 26");
    }

    /** Summons through the launcher and returns the new entity. */
    @SuppressWarnings("unchecked")
    static <T extends Entity> T summon(String type, double x, double y, double z) {
        String line = run("summon " + type + " " + x + " " + y + " " + z).stream()
                .filter(l -> l.startsWith("[summon]")).findFirst().orElseThrow();
        return (T) host.player.m_284548_().m_6815_(Integer.parseInt(line.substring(line.indexOf('#') + 1)));
    }

    static void removeMobs() {
        List<Entity> entities = new ArrayList<>();
        host.player.m_284548_().m_8583_().forEach(entities::add);
        for (Entity e : entities) if (!(e instanceof Player)) e.m_146870_();
    }

    /** A second player, joined as the launcher joins Dev (the launcher has no input for it). */
    static ServerPlayer join(String name, double x, double y, double z) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        ServerPlayer other = new ServerPlayer(host.server, host.server.m_129783_(), profile);
        new ServerGamePacketListenerImpl(host.server, other);
        host.server.m_6846_().placeNewPlayer(other);
        other.f_8906_.m_9774_(x, y, z, 0.0F, 0.0F);
        return other;
    }

    /** What the game printed while a host moment ran outside the console (a hurt, an entity use). */
    static List<String> capture(Runnable action) {
        PrintStream original = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.setOut(original);
        }
        return Arrays.asList(captured.toString(StandardCharsets.UTF_8).split("\\R"));
    }
}

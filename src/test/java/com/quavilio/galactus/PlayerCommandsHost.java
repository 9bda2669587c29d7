package com.quavilio.galactus;

import com.mojang.authlib.GameProfile;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/** A second, non-operator player who logs in and types commands or chat like the first one. */
abstract class PlayerCommandsHost extends GalaxyHost {
    static ServerPlayer join(String name) {
        ServerPlayer player = host.server.m_6846_().m_11255_(name);
        if (player != null) return player;
        player = new ServerPlayer(host.server, host.server.m_129783_(),
                new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name));
        new ServerGamePacketListenerImpl(host.server, player);
        host.server.m_6846_().placeNewPlayer(player);
        return player;
    }

    /** Each line is a command or chat typed by that player, followed by one server tick. */
    static List<String> as(ServerPlayer player, String... lines) {
        PrintStream original = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true, StandardCharsets.UTF_8));
        try {
            for (String line : lines) {
                if (line.startsWith("/")) host.server.m_129892_().m_230957_(player.m_20203_(), line);
                else host.server.m_6846_().broadcastChatMessage(player, line);
                host.tick(1);
            }
        } finally {
            System.setOut(original);
        }
        return Arrays.asList(captured.toString(StandardCharsets.UTF_8).split("\\R"));
    }
}

// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, ServerPlayer> playersByUUID = new HashMap<>();
    private final Map<UUID, PlayerAdvancements> advancements = new HashMap<>();
    private final Set<UUID> ops = new HashSet<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public void placeNewPlayer(ServerPlayer player) {
        // Sends a literal English join line; Minecraft sends a yellow translatable joined message.
        m_240416_(Component.m_237113_(player.m_36316_().getName() + " joined the game"), false);
        players.add(player);
        playersByUUID.put(player.m_20148_(), player);
        player.m_284548_().m_7967_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    public void remove(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        PlayerAdvancements playerAdvancements = advancements.remove(player.m_20148_());
        if (playerAdvancements != null) playerAdvancements.save();
        player.m_146870_();
        players.remove(player);
        playersByUUID.remove(player.m_20148_());
    }

    public void respawned(ServerPlayer old, ServerPlayer fresh) {
        int index = players.indexOf(old);
        if (index >= 0) players.set(index, fresh);
        else players.add(fresh);
        playersByUUID.put(fresh.m_20148_(), fresh);
    }

    public void broadcastChatMessage(ServerPlayer sender, String text) {
        ServerChatEvent event = new ServerChatEvent(sender, text, Component.m_237113_(text));
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        m_240416_(Component.m_237113_("<" + sender.m_36316_().getName() + "> " + event.getMessage().getString()), false);
    }

    public PlayerAdvancements getPlayerAdvancements(ServerPlayer player) {
        return advancements.computeIfAbsent(player.m_20148_(), id -> new PlayerAdvancements(server, player));
    }

    public void saveAll() {
        for (PlayerAdvancements playerAdvancements : advancements.values()) playerAdvancements.save();
    }


    /**
     * Nothing here adds to ops, so this gives false; Minecraft also checks its operator list and
     * cheat settings.
     */
    public boolean isOp(GameProfile profile) { return ops.contains(profile.getId()); }

    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer player : players) {
            if (player.m_36316_().getName().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    public ServerPlayer m_11259_(UUID id) { return playersByUUID.get(id); }

    public int m_11309_() { return players.size(); }

    public List<ServerPlayer> m_11314_() { return Collections.unmodifiableList(players); }

    public List<ServerPlayer> getPlayers() { return m_11314_(); }

    public void m_240416_(Component message, boolean overlay) {
        for (ServerPlayer player : new ArrayList<>(players)) {
            if (overlay) player.m_5661_(message, true);
            else player.m_213846_(message);
        }
    }
}

// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.network.simple.SimpleChannel;

public class ClientPacketListener {
    private final Minecraft minecraft;
    private final MinecraftServer server;
    private final UUID localId;
    private ServerPlayer serverPlayer;
    private final Map<UUID, PlayerInfo> playerInfos = new LinkedHashMap<>();
    private final Map<UUID, RemotePlayer> remotePlayers = new HashMap<>();

    public ClientPacketListener(Minecraft minecraft, ServerPlayer player) {
        this.minecraft = minecraft;
        this.server = player.m_20194_();
        this.localId = player.m_20148_();
        this.serverPlayer = player;
    }

    public Collection<PlayerInfo> m_105142_() {
        return playerInfos.values();
    }

    public PlayerInfo m_104949_(UUID id) {
        return playerInfos.get(id);
    }

    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    /**
     * Minecraft's listener updates this state only as packets arrive; this stub rebuilds it by
     * polling the integrated server on each call, and it makes a new level and local player when
     * the dimension changes.
     */
    public void sync() {
        ServerPlayer current = server == null ? null : server.m_6846_().m_11259_(localId);
        if (current != null) serverPlayer = current;
        SimpleChannel.clientPlayer = serverPlayer;
        Map<UUID, ServerPlayer> online = new LinkedHashMap<>();
        if (server != null) for (ServerPlayer player : server.m_6846_().m_11314_()) online.put(player.m_20148_(), player);
        online.putIfAbsent(localId, serverPlayer);
        playerInfos.keySet().retainAll(online.keySet());
        online.forEach((id, player) -> playerInfos.computeIfAbsent(id, key -> new PlayerInfo(player.m_36316_())));
        ClientLevel level = minecraft.f_91073_;
        LocalPlayer local = minecraft.f_91074_;
        if (level == null || level.serverLevel() != serverPlayer.m_9236_()) {
            level = new ClientLevel(serverPlayer.m_9236_());
            remotePlayers.clear();
            if (local != null) local.m_142687_(Entity.RemovalReason.CHANGED_DIMENSION);
            local = new LocalPlayer(minecraft, level, this, serverPlayer.m_36316_());
            local.syncFrom(serverPlayer);
            level.m_7967_(local);
            minecraft.setLevel(level, local);
        }
        local.syncFrom(serverPlayer);
        AbstractContainerMenu menu = serverPlayer.f_36096_;
        // In this stub, open menu contents are copied slot by slot from the server menu with the
        // same id; Minecraft sends them as container packets.
        if (local.f_36096_ != local.f_36095_ && local.f_36096_.f_38840_ == menu.f_38840_) {
            for (int i = 0; i < menu.f_38839_.size(); i++) local.f_36096_.m_38853_(i).m_5852_(menu.m_38853_(i).m_7993_().m_41777_());
        }
        for (Player player : serverPlayer.m_9236_().m_6907_()) {
            if (player.m_20148_().equals(localId)) continue;
            RemotePlayer remote = remotePlayers.get(player.m_20148_());
            if (remote == null) {
                remote = new RemotePlayer(level, player.m_36316_());
                remote.syncFrom(player);
                remotePlayers.put(player.m_20148_(), remote);
                level.m_7967_(remote);
            } else {
                remote.syncFrom(player);
            }
        }
        remotePlayers.values().removeIf(remote -> {
            Player player = serverPlayer.m_9236_().m_46003_(remote.m_20148_());
            if (player != null) return false;
            remote.m_142687_(Entity.RemovalReason.DISCARDED);
            return true;
        });
    }
}

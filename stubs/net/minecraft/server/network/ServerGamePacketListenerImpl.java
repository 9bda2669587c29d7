// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.server.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.simple.SimpleChannel;

public class ServerGamePacketListenerImpl {
    private final MinecraftServer server;
    public ServerPlayer f_9743_;
    private boolean disconnected;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.f_9743_ = player;
        player.f_8906_ = this;
    }

    /**
     * Moves the player at once; Minecraft sends a position packet and waits for the client's
     * reply.
     */
    public void m_9774_(double x, double y, double z, float yRot, float xRot) {
        f_9743_.m_7678_(x, y, z, yRot, xRot);
    }

    /**
     * Every packet is dropped.
     */
    public void m_9829_(Packet<?> packet) {}
    public void send(Packet<?> packet) { m_9829_(packet); }

    public void sendActionBar(Component text) { System.out.println(to() + "[actionbar] " + text.getString()); }
    public void sendSystemMessage(Component text) {
        if (!to().isEmpty()) System.out.println(to() + text.getString());
        else if (DistExecutor.dist != Dist.CLIENT || Minecraft.m_91087_() == null || Minecraft.m_91087_().showChatMessage(text)) System.out.println(text.getString());
    }

    /** What another player than the launcher's first one is shown is printed under his name. */
    private String to() {
        return SimpleChannel.clientPlayer == null || f_9743_.m_20148_().equals(SimpleChannel.clientPlayer.m_20148_()) ? "" : "[" + f_9743_.m_36316_().getName() + "] ";
    }

    public void disconnect(Component reason) {
        if (disconnected) return;
        disconnected = true;
        server.m_6846_().remove(f_9743_);
    }
}

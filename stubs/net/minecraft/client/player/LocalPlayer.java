// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.level.ServerPlayer;

public class LocalPlayer extends AbstractClientPlayer {
    public final Input f_108618_ = new Input();
    private final Minecraft minecraft;
    private final ClientPacketListener connection;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection, GameProfile profile) {
        super(level, profile);
        this.minecraft = minecraft;
        this.connection = connection;
    }

    public void updateInput(Options options) {
        Input input = f_108618_;
        input.f_108568_ = options.f_92085_.m_90857_();
        input.f_108569_ = options.f_92087_.m_90857_();
        input.f_108570_ = options.f_92086_.m_90857_();
        input.f_108571_ = options.f_92088_.m_90857_();
        input.f_108567_ = input.f_108568_ == input.f_108569_ ? 0.0F : input.f_108568_ ? 1.0F : -1.0F;
        input.f_108566_ = input.f_108570_ == input.f_108571_ ? 0.0F : input.f_108570_ ? 1.0F : -1.0F;
        input.f_108572_ = options.f_92089_.m_90857_();
        input.f_108573_ = options.f_92090_.m_90857_();
    }

    /**
     * Minecraft sends a container-close packet here; this stub closes the server player's open
     * menu directly and resets it to the inventory menu.
     */
    public void m_6915_() {
        f_36096_ = f_36095_;
        minecraft.m_91152_(null);
        ServerPlayer server = connection.serverPlayer();
        if (server != null && server.f_36096_ != server.f_36095_) {
            server.f_36096_.m_6877_(server);
            server.f_36096_ = server.f_36095_;
        }
    }
}

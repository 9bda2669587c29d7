// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    private Player source;

    public AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, BlockPos.f_121853_, 0.0F, profile);
    }

    public void syncFrom(Player server) {
        source = server;
        m_20234_(server.m_19879_());
        CompoundTag state = server.m_20240_(new CompoundTag());
        state.m_128473_("Tags");
        state.m_128473_("ForgeData");
        m_20258_(state);
        copyLivingStateForHost(server);
        f_19797_ = server.f_19797_;
        f_20883_ = server.f_20883_;
        f_20884_ = server.f_20884_;
        f_20885_ = server.f_20885_;
        f_20886_ = server.f_20886_;
        m_20260_(server.m_6144_());
        m_6858_(server.m_20142_());
        if (server.m_6117_()) {
            if (!m_6117_()) m_6672_(server.m_7655_());
        } else if (m_6117_()) {
            m_5810_();
        }
    }

    public void clientTick() {
        m_36335_().m_41518_();
        m_8095_();
    }

    /**
     * Minecraft reads spectator and creative mode from the player's tab-list entry; this stub
     * copies them from the server player set by syncFrom, and gives false before that.
     */
    @Override
    public boolean m_5833_() {
        return source != null && source.m_5833_();
    }

    @Override
    public boolean m_7500_() {
        return source != null && source.m_7500_();
    }

    private PlayerInfo playerInfo() {
        ClientPacketListener connection = Minecraft.m_91087_() == null ? null : Minecraft.m_91087_().m_91403_();
        return connection == null ? null : connection.m_104949_(m_20148_());
    }

    public ResourceLocation m_108560_() {
        return getSkinTextureLocation();
    }

    public ResourceLocation getSkinTextureLocation() {
        PlayerInfo info = playerInfo();
        return info != null ? info.m_105337_() : new PlayerInfo(m_36316_()).m_105337_();
    }

    public String m_108564_() {
        PlayerInfo info = playerInfo();
        return info != null ? info.m_105336_() : new PlayerInfo(m_36316_()).m_105336_();
    }
}

// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl f_8906_;
    public final ServerPlayerGameMode f_8941_;
    private Entity camera;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.m_220360_(), 0.0F, profile);
        this.f_8924_ = server;
        this.server = server;
        this.f_8941_ = new ServerPlayerGameMode(this);
        this.camera = this;
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }
    public ServerLevel serverLevel() { return m_284548_(); }

    @Override public boolean m_5833_() { return f_8941_ != null && f_8941_.m_9290_() == GameType.SPECTATOR; }
    @Override public boolean m_7500_() { return f_8941_ != null && f_8941_.m_9290_() == GameType.CREATIVE; }

    /**
     * Posts no game-mode change event, unlike Forge's ServerPlayer, where a cancelled event keeps
     * the old mode.
     */
    public boolean m_143403_(GameType type) {
        if (!f_8941_.m_143473_(type)) return false;
        if (type == GameType.SPECTATOR) m_8127_();
        else m_9213_(this);
        return true;
    }

    public Entity m_8954_() { return camera == null ? this : camera; }
    public void m_9213_(Entity entity) {
        Entity target = entity == null ? this : entity;
        if (camera != target) {
            camera = target;
            if (target != this) m_6021_(target.m_20185_(), target.m_20186_(), target.m_20189_());
        }
    }

    public PlayerAdvancements m_8960_() { return f_8924_.m_6846_().getPlayerAdvancements(this); }
    public PlayerAdvancements getAdvancements() { return m_8960_(); }

    @Override
    protected int m_8088_() { return f_8924_.getProfilePermissions(m_36316_()); }

    @Override
    public void m_213846_(Component message) {
        // Without a connection the text goes to standard output; Minecraft always sends it through
        // the connection.
        if (f_8906_ != null) f_8906_.sendSystemMessage(message);
        else System.out.println(message.getString());
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        if (actionBar) {
            if (f_8906_ != null) f_8906_.sendActionBar(message);
            else System.out.println("[actionbar] " + message.getString());
        } else {
            m_213846_(message);
        }
    }

    @Override
    public void m_6021_(double x, double y, double z) {
        if (f_8906_ != null) f_8906_.m_9774_(x, y, z, m_146908_(), m_146909_());
        else super.m_6021_(x, y, z);
    }

    /** The client's move report: a drop adds to the fall distance, a landing hurts by it. */
    public void doCheckFallDamage(double dx, double dy, double dz, boolean onGround) { checkFallDamage(dy, onGround); }

    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        m_9213_(this);
        m_8127_();
        if (level == m_9236_()) {
            if (f_8906_ != null) f_8906_.m_9774_(x, y, z, yRot, xRot);
            else m_7678_(x, y, z, yRot, xRot);
            return;
        }
        moveToLevel(level, x, y, z, yRot, xRot);
    }
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) { m_8999_(level, x, y, z, yRot, xRot); }

    private void moveToLevel(ServerLevel destination, double x, double y, double z, float yRot, float xRot) {
        ResourceKey<Level> from = m_9236_().m_46472_();
        setLevel(destination);
        f_8941_.m_9260_(destination);
        m_7678_(x, y, z, yRot, xRot);
        destination.addDuringTeleport(this);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from, destination.m_46472_()));
    }

    @Override
    public Entity changeDimension(ServerLevel destination, ITeleporter teleporter) {
        if (m_9236_() == destination || m_213877_() && m_146911_() != RemovalReason.CHANGED_DIMENSION) return null;
        ServerLevel origin = m_284548_();
        ResourceKey<Level> from = origin.m_46472_();
        Entity placed = teleporter.placeEntity(this, origin, destination, m_146908_(), spawnPortal -> {
            setLevel(destination);
            f_8941_.m_9260_(destination);
            destination.addDuringTeleport(this);
            return this;
        });
        if (placed != this) return null;
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from, destination.m_46472_()));
        return this;
    }

    public void m_9015_(ServerPlayer old, boolean keepEverything) {
        f_8941_.m_143473_(old.f_8941_.m_9290_());
        copyPlayerStateForHost(old, keepEverything, false);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(this, old, !keepEverything));
    }

    /**
     * Always respawns in the overworld at its computed spawn centre with full health, ignoring
     * beds and anchors, unlike Minecraft's player-list respawn.
     */
    public static ServerPlayer respawn(ServerPlayer old, boolean keepEverything) {
        MinecraftServer server = old.f_8924_;
        ServerLevel level = server.m_129783_();
        ServerPlayer fresh = new ServerPlayer(server, level, old.m_36316_());
        fresh.m_20234_(old.m_19879_());
        if (old.f_8906_ != null) {
            fresh.f_8906_ = old.f_8906_;
            fresh.f_8906_.f_9743_ = fresh;
        }
        fresh.m_9015_(old, keepEverything);
        old.m_142687_(RemovalReason.DISCARDED);
        server.m_6846_().respawned(old, fresh);
        BlockPos spawn = level.m_220360_();
        fresh.m_7678_(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5, 0.0F, 0.0F);
        fresh.m_21153_(fresh.m_21233_());
        level.addNewPlayer(fresh);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, false));
        return fresh;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("playerGameType", f_8941_.m_9290_().ordinal());
        tag.m_128359_("Dimension", m_9236_().m_46472_().m_135782_().toString());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128425_("playerGameType", 99)) {
            int mode = tag.m_128451_("playerGameType");
            GameType[] types = GameType.values();
            if (mode >= 0 && mode < types.length) f_8941_.m_143473_(types[mode]);
        }
    }
}

// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import java.util.function.Supplier;

public class CommandSourceStack {
    private final Vec3 worldPosition;
    private final ServerLevel level;
    private final int permissionLevel;
    private final MinecraftServer server;
    private final Entity entity;
    private final boolean silent;

    public CommandSourceStack(Vec3 worldPosition, ServerLevel level, int permissionLevel,
                              MinecraftServer server, Entity entity) {
        this(worldPosition, level, permissionLevel, server, entity, false);
    }

    private CommandSourceStack(Vec3 worldPosition, ServerLevel level, int permissionLevel,
                               MinecraftServer server, Entity entity, boolean silent) {
        this.worldPosition = worldPosition;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
    }

    public CommandSourceStack m_81324_() {
        return silent ? this : new CommandSourceStack(worldPosition, level, permissionLevel, server, entity, true);
    }

    public CommandSourceStack withSuppressedOutput() { return m_81324_(); }

    public CommandSourceStack m_81325_(int permissionLevel) {
        return permissionLevel == this.permissionLevel ? this
                : new CommandSourceStack(worldPosition, level, permissionLevel, server, entity, silent);
    }

    public CommandSourceStack withPermission(int permissionLevel) { return m_81325_(permissionLevel); }

    public CommandSourceStack m_81327_(ServerLevel level) {
        return level == this.level ? this
                : new CommandSourceStack(worldPosition, level, permissionLevel, server, entity, silent);
    }

    public CommandSourceStack m_81348_(Vec3 position) {
        return new CommandSourceStack(position, level, permissionLevel, server, entity, silent);
    }

    public boolean m_6761_(int level) { return permissionLevel >= level; }

    public boolean hasPermission(int level) { return m_6761_(level); }

    public Vec3 m_81371_() { return worldPosition; }

    public ServerLevel m_81372_() { return level; }

    public Entity m_81373_() { return entity; }

    public MinecraftServer m_81377_() { return server; }

    public MinecraftServer getServer() { return m_81377_(); }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException { return m_81375_(); }

    /**
     * The broadcast flag is ignored here, while the real class also passes the message on to
     * operators.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        if (!silent) deliver(message.get());
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) { m_288197_(message, broadcastToAdmins); }

    /**
     * Failure text is sent as given, while the real class styles it red before sending.
     */
    public void m_81352_(Component message) {
        if (!silent) deliver(message);
    }


    private void deliver(Component message) {
        if (entity instanceof ServerPlayer player) player.m_213846_(message);
        else if (entity == null) System.out.println("[server] " + message.getString());
    }
}

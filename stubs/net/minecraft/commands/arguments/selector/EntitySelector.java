// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

public class EntitySelector {
    private final char kind;
    private final String name;
    private final UUID uuid;

    private EntitySelector(char kind, String name, UUID uuid) {
        this.kind = kind;
        this.name = name;
        this.uuid = uuid;
    }

    /**
     * Only a bare @ type, a UUID or a name of up to 16 characters is read, while the real parser
     * also reads bracketed options such as [distance=..5].
     */
    public static EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            if (!reader.canRead()) throw new CommandSyntaxException("Missing selector type", reader.getString(), reader.getCursor());
            char kind = reader.read();
            if ("parse".indexOf(kind) < 0) {
                reader.setCursor(start);
                throw new CommandSyntaxException("Unknown selector type '@" + kind + "'", reader.getString(), start);
            }
            return new EntitySelector(kind, null, null);
        }
        String text = reader.readString();
        if (text.isEmpty() || text.length() > 36) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Invalid name or UUID", reader.getString(), start);
        }
        try {
            return new EntitySelector('u', null, UUID.fromString(text));
        } catch (IllegalArgumentException notUuid) {
            if (text.length() > 16) {
                reader.setCursor(start);
                throw new CommandSyntaxException("Invalid name or UUID", reader.getString(), start);
            }
            return new EntitySelector('n', text, null);
        }
    }

    public boolean allowsMany() { return kind == 'a' || kind == 'e'; }

    public boolean includesEntities() { return kind == 'e' || kind == 'u'; }

    /**
     * No permission check is made here, while the real selector refuses @-selectors to sources
     * below permission level 2.
     */
    public List<ServerPlayer> findPlayers(CommandSourceStack source) {
        List<ServerPlayer> online = source.m_81377_().m_6846_().m_11314_();
        List<ServerPlayer> result = new ArrayList<>();
        switch (kind) {
            case 'n' -> {
                ServerPlayer player = source.m_81377_().m_6846_().m_11255_(name);
                if (player != null) result.add(player);
            }
            case 'u' -> {
                ServerPlayer player = source.m_81377_().m_6846_().m_11259_(uuid);
                if (player != null) result.add(player);
            }
            case 's' -> {
                if (source.m_81373_() instanceof ServerPlayer player) result.add(player);
            }
            case 'p' -> {
                Vec3 pos = source.m_81371_();
                online.stream().filter(p -> p.m_9236_() == source.m_81372_() && p.m_6084_())
                        .min(Comparator.comparingDouble(p -> p.m_20182_().m_82557_(pos)))
                        .ifPresent(result::add);
            }
            case 'r' -> {
                List<ServerPlayer> alive = online.stream().filter(Entity::m_6084_).toList();
                if (!alive.isEmpty()) result.add(alive.get(ThreadLocalRandom.current().nextInt(alive.size())));
            }
            default -> result.addAll(online);
        }
        return result;
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> players = findPlayers(source);
        if (players.size() != 1) throw new CommandSyntaxException("No player was found");
        return players.get(0);
    }
}

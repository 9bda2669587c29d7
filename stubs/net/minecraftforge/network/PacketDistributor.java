// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraftforge.network;

import java.util.function.BiPredicate;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>((target, client) -> client == null || client == target);
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>((none, client) -> true);
    /**
     * Any player in the entity's level matches here, not only those tracking it as in Forge; a
     * null client always matches.
     */
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>((entity, client) -> client == null || client == entity || client.m_9236_() == entity.m_9236_());

    private final BiPredicate<T, ServerPlayer> reaches;

    private PacketDistributor(BiPredicate<T, ServerPlayer> reaches) {
        this.reaches = reaches;
    }

    public PacketTarget with(Supplier<T> input) {
        T value = input.get();
        return new PacketTarget(client -> reaches.test(value, client));
    }

    public PacketTarget noArg() {
        return new PacketTarget(client -> reaches.test(null, client));
    }

    public static class PacketTarget {
        private final Predicate<ServerPlayer> reaches;

        private PacketTarget(Predicate<ServerPlayer> reaches) {
            this.reaches = reaches;
        }

        public boolean reaches(ServerPlayer client) {
            return reaches.test(client);
        }
    }
}

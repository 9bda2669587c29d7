/*
 * Carries one entity id from client to server and, on the server thread, passes the sending player
 * and the player with that id in the sender's level to GalactusMod.refreshInfinityGauntletTheft.
 * Encode writes the id and decode reads it back, so the two must keep the same format.
 */
package com.quavilio.galactus.network;

import com.quavilio.galactus.GalactusMod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

public record InfinityGauntletTheftHoldPacket(int targetId) {
    public static void encode(InfinityGauntletTheftHoldPacket packet, FriendlyByteBuf buffer) { buffer.m_130130_(packet.targetId); }
    public static InfinityGauntletTheftHoldPacket decode(FriendlyByteBuf buffer) { return new InfinityGauntletTheftHoldPacket(buffer.m_130242_()); }
    public static void handle(InfinityGauntletTheftHoldPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer thief = context.getSender();
            if (thief == null) return;
            Entity target = thief.m_9236_().m_6815_(packet.targetId);
            // Ids that are unknown or belong to a non-player entity are ignored.
            if (target instanceof ServerPlayer owner) GalactusMod.refreshInfinityGauntletTheft(thief, owner);
        });
        context.setPacketHandled(true);
    }
}

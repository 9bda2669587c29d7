/*
 * Defines one Forge SimpleChannel and every packet type this class sends over it, in both
 * directions between client and server. Static helpers build a packet and pick its route:
 * sendToServer for client requests, or a PacketDistributor target for server updates (one player,
 * the player plus everyone tracking it, or all clients). Each packet class supplies encode, decode
 * and handle methods that register() binds to sequential ids, and decode must read fields in the
 * order encode wrote them. Handlers defer their work to the main thread with enqueueWork.
 * Server-bound handlers pass the sender to GalactusMod, ThorSystem or item classes, while
 * client-bound handlers go through DistExecutor into client state classes or screens.
 */
package com.quavilio.galactus.network;

import com.quavilio.galactus.GalactusMod;
import com.quavilio.galactus.client.AbsoluteInvisibilityClientEvents;
import com.quavilio.galactus.client.AlchemyBlockCatalogScreen;
import com.quavilio.galactus.client.AntManTransformationClientState;
import com.quavilio.galactus.client.DeadpoolGrenadeClientState;
import com.quavilio.galactus.client.DisguiseSelectionScreen;
import com.quavilio.galactus.client.GalaxyClientEvents;
import com.quavilio.galactus.client.HulkAnimationClientState;
import com.quavilio.galactus.client.MusicLibraryScreen;
import com.quavilio.galactus.client.MystiqueBlockDisguiseClientState;
import com.quavilio.galactus.client.MystiqueClientDisguiseState;
import com.quavilio.galactus.client.PersonalMusicClient;
import com.quavilio.galactus.client.StrangeAstralFreecamClient;
import com.quavilio.galactus.client.StrangeLoadoutScreen;
import com.quavilio.galactus.client.StrangeRewindRenderEvents;
import com.quavilio.galactus.client.SuperpowerClientSkinState;
import com.quavilio.galactus.client.VisionBlockDisguiseClientState;
import com.quavilio.galactus.client.VisionClientDisguiseState;
import com.quavilio.galactus.client.VisionDisguiseSkinLayer;
import com.quavilio.galactus.client.VisionWatchOverlay;
import com.quavilio.galactus.client.WeaponAnimationClientState;
import com.quavilio.galactus.item.DeadpoolKatanaItem;
import com.quavilio.galactus.item.DeadpoolPistolItem;
import com.quavilio.galactus.item.DeadpoolRifleItem;
import com.quavilio.galactus.item.DeadpoolShotgunItem;
import com.quavilio.galactus.item.ModBlocks;
import com.quavilio.galactus.item.ModItems;
import com.quavilio.galactus.item.SkinographMenu;
import com.quavilio.galactus.item.SkinographTableBlock;
import com.quavilio.galactus.item.SkinographVariants;
import com.quavilio.galactus.thor.ThorSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public class GalaxyNetwork {
    /**
     * Both accepted-version predicates require an exact match with this string, so a client and a
     * server holding different values refuse each other on this channel. Ids are positional and
     * each packet's byte layout is fixed by its encode and decode. A change to either needs a new
     * value here, so that mismatched builds are rejected at connection time instead of decoding
     * each other's bytes into the wrong packet or fields.
     */
    private static final String PROTOCOL = "5";
    /**
     * Every packet in this class shares this one channel named galaxy:main. Its id space is filled
     * only by register().
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder
            .named(new ResourceLocation("galaxy", "main"))
            .networkProtocolVersion(() -> PROTOCOL)
            .clientAcceptedVersions(PROTOCOL::equals)
            .serverAcceptedVersions(PROTOCOL::equals)
            .simpleChannel();
    /**
     * Mutable static counter consumed by register(). Ids therefore depend solely on how many
     * registerMessage calls ran before each one.
     */
    private static int id = 0;

    /**
     * Message ids come from id++ in call order, so the first packet gets 0 and the last of these
     * 44 gets 43. Client and server must register the same classes in the same order. Inserting or
     * reordering a line shifts every later id, so append new packets at the end. id is never
     * reset, which means a second call would register everything again under ids 44 and up.
     */
    public static void register() {
        // No direction argument is given to any registration. The side a packet travels to is set
        // by the helper that sends it, and each handler is written for that side: server-bound
        // ones read context.getSender(), and client-bound ones run through DistExecutor on
        // Dist.CLIENT.
        CHANNEL.registerMessage(id++, StrangePortalClickPacket.class, StrangePortalClickPacket::encode, StrangePortalClickPacket::decode, StrangePortalClickPacket::handle);
        CHANNEL.registerMessage(id++, CyclopsRedScreenPacket.class, CyclopsRedScreenPacket::encode, CyclopsRedScreenPacket::decode, CyclopsRedScreenPacket::handle);
        CHANNEL.registerMessage(id++, StrangeAstralTogglePacket.class, StrangeAstralTogglePacket::encode, StrangeAstralTogglePacket::decode, StrangeAstralTogglePacket::handle);
        CHANNEL.registerMessage(id++, StrangeAstralClientPacket.class, StrangeAstralClientPacket::encode, StrangeAstralClientPacket::decode, StrangeAstralClientPacket::handle);
        CHANNEL.registerMessage(id++, StrangeAstralCameraUpdatePacket.class, StrangeAstralCameraUpdatePacket::encode, StrangeAstralCameraUpdatePacket::decode, StrangeAstralCameraUpdatePacket::handle);
        CHANNEL.registerMessage(id++, StrangeAstralVisualSyncPacket.class, StrangeAstralVisualSyncPacket::encode, StrangeAstralVisualSyncPacket::decode, StrangeAstralVisualSyncPacket::handle);
        CHANNEL.registerMessage(id++, PortalTargetPacket.class, PortalTargetPacket::encode, PortalTargetPacket::decode, PortalTargetPacket::handle);
        CHANNEL.registerMessage(id++, MystiqueDisguiseSyncPacket.class, MystiqueDisguiseSyncPacket::encode, MystiqueDisguiseSyncPacket::decode, MystiqueDisguiseSyncPacket::handle);
        CHANNEL.registerMessage(id++, SuperpowerSkinSyncPacket.class, SuperpowerSkinSyncPacket::encode, SuperpowerSkinSyncPacket::decode, SuperpowerSkinSyncPacket::handle);
        CHANNEL.registerMessage(id++, AntManTransformationPacket.class, AntManTransformationPacket::encode, AntManTransformationPacket::decode, AntManTransformationPacket::handle);
        CHANNEL.registerMessage(id++, HulkAnimationPacket.class, HulkAnimationPacket::encode, HulkAnimationPacket::decode, HulkAnimationPacket::handle);
        CHANNEL.registerMessage(id++, HulkGrabPacket.class, HulkGrabPacket::encode, HulkGrabPacket::decode, HulkGrabPacket::handle);
        CHANNEL.registerMessage(id++, HulkGrabPunchPacket.class, HulkGrabPunchPacket::encode, HulkGrabPunchPacket::decode, HulkGrabPunchPacket::handle);
        CHANNEL.registerMessage(id++, VisionDisguiseSkinPacket.class, VisionDisguiseSkinPacket::encode, VisionDisguiseSkinPacket::decode, VisionDisguiseSkinPacket::handle);
        CHANNEL.registerMessage(id++, SkinographCraftPacket.class, SkinographCraftPacket::encode, SkinographCraftPacket::decode, SkinographCraftPacket::handle);
        CHANNEL.registerMessage(id++, SkinographApplySkinPacket.class, SkinographApplySkinPacket::encode, SkinographApplySkinPacket::decode, SkinographApplySkinPacket::handle);
        CHANNEL.registerMessage(id++, SkinographReturnTokenPacket.class, SkinographReturnTokenPacket::encode, SkinographReturnTokenPacket::decode, SkinographReturnTokenPacket::handle);
        CHANNEL.registerMessage(id++, CaptainDoubleJumpPacket.class, CaptainDoubleJumpPacket::encode, CaptainDoubleJumpPacket::decode, CaptainDoubleJumpPacket::handle);
        CHANNEL.registerMessage(id++, StrangeLoadoutPacket.class, StrangeLoadoutPacket::encode, StrangeLoadoutPacket::decode, StrangeLoadoutPacket::handle);
        CHANNEL.registerMessage(id++, AlchemyCatalogRequestPacket.class, AlchemyCatalogRequestPacket::encode, AlchemyCatalogRequestPacket::decode, AlchemyCatalogRequestPacket::handle);
        CHANNEL.registerMessage(id++, OpenAlchemyCatalogPacket.class, OpenAlchemyCatalogPacket::encode, OpenAlchemyCatalogPacket::decode, OpenAlchemyCatalogPacket::handle);
        CHANNEL.registerMessage(id++, SelectAlchemyBlockPacket.class, SelectAlchemyBlockPacket::encode, SelectAlchemyBlockPacket::decode, SelectAlchemyBlockPacket::handle);
        CHANNEL.registerMessage(id++, StrangeLoadoutMenuRequestPacket.class, StrangeLoadoutMenuRequestPacket::encode, StrangeLoadoutMenuRequestPacket::decode, StrangeLoadoutMenuRequestPacket::handle);
        CHANNEL.registerMessage(id++, OpenStrangeLoadoutMenuPacket.class, OpenStrangeLoadoutMenuPacket::encode, OpenStrangeLoadoutMenuPacket::decode, OpenStrangeLoadoutMenuPacket::handle);
        CHANNEL.registerMessage(id++, DeadpoolDualActionPacket.class, DeadpoolDualActionPacket::encode, DeadpoolDualActionPacket::decode, DeadpoolDualActionPacket::handle);
        CHANNEL.registerMessage(id++, DeadpoolGrenadeThrowAnimationPacket.class, DeadpoolGrenadeThrowAnimationPacket::encode, DeadpoolGrenadeThrowAnimationPacket::decode, DeadpoolGrenadeThrowAnimationPacket::handle);
        CHANNEL.registerMessage(id++, ThorHammerFlightControlPacket.class, ThorHammerFlightControlPacket::encode, ThorHammerFlightControlPacket::decode, ThorHammerFlightControlPacket::handle);
        CHANNEL.registerMessage(id++, InfinityGauntletTheftHoldPacket.class, InfinityGauntletTheftHoldPacket::encode, InfinityGauntletTheftHoldPacket::decode, InfinityGauntletTheftHoldPacket::handle);
        CHANNEL.registerMessage(id++, OpenDisguiseSelectionPacket.class, OpenDisguiseSelectionPacket::encode, OpenDisguiseSelectionPacket::decode, OpenDisguiseSelectionPacket::handle);
        CHANNEL.registerMessage(id++, ApplyDisguiseSelectionPacket.class, ApplyDisguiseSelectionPacket::encode, ApplyDisguiseSelectionPacket::decode, ApplyDisguiseSelectionPacket::handle);
        CHANNEL.registerMessage(id++, MystiqueBlockDisguiseSelectionPacket.class, MystiqueBlockDisguiseSelectionPacket::encode, MystiqueBlockDisguiseSelectionPacket::decode, MystiqueBlockDisguiseSelectionPacket::handle);
        CHANNEL.registerMessage(id++, MystiqueBlockDisguiseSyncPacket.class, MystiqueBlockDisguiseSyncPacket::encode, MystiqueBlockDisguiseSyncPacket::decode, MystiqueBlockDisguiseSyncPacket::handle);
        CHANNEL.registerMessage(id++, VisionBlockDisguiseSelectionPacket.class, VisionBlockDisguiseSelectionPacket::encode, VisionBlockDisguiseSelectionPacket::decode, VisionBlockDisguiseSelectionPacket::handle);
        CHANNEL.registerMessage(id++, VisionBlockDisguiseSyncPacket.class, VisionBlockDisguiseSyncPacket::encode, VisionBlockDisguiseSyncPacket::decode, VisionBlockDisguiseSyncPacket::handle);
        CHANNEL.registerMessage(id++, VisionWatchInventoryPacket.class, VisionWatchInventoryPacket::encode, VisionWatchInventoryPacket::decode, VisionWatchInventoryPacket::handle);
        CHANNEL.registerMessage(id++, OpenMusicLibraryPacket.class, OpenMusicLibraryPacket::encode, OpenMusicLibraryPacket::decode, OpenMusicLibraryPacket::handle);
        CHANNEL.registerMessage(id++, MusicLibraryActionPacket.class, MusicLibraryActionPacket::encode, MusicLibraryActionPacket::decode, MusicLibraryActionPacket::handle);
        CHANNEL.registerMessage(id++, PersonalMusicControlPacket.class, PersonalMusicControlPacket::encode, PersonalMusicControlPacket::decode, PersonalMusicControlPacket::handle);
        CHANNEL.registerMessage(id++, BeltMusicPlayerActionPacket.class, BeltMusicPlayerActionPacket::encode, BeltMusicPlayerActionPacket::decode, BeltMusicPlayerActionPacket::handle);
        CHANNEL.registerMessage(id++, WeaponAnimationPacket.class, WeaponAnimationPacket::encode, WeaponAnimationPacket::decode, WeaponAnimationPacket::handle);
        CHANNEL.registerMessage(id++, AbsoluteInvisibilityPacket.class, AbsoluteInvisibilityPacket::encode, AbsoluteInvisibilityPacket::decode, AbsoluteInvisibilityPacket::handle);
        CHANNEL.registerMessage(id++, StrangeTemporalCastPacket.class, StrangeTemporalCastPacket::encode, StrangeTemporalCastPacket::decode, StrangeTemporalCastPacket::handle);
        CHANNEL.registerMessage(id++, GalaxyTagsPacket.class, GalaxyTagsPacket::encode, GalaxyTagsPacket::decode, GalaxyTagsPacket::handle);
        CHANNEL.registerMessage(id++, AntManSizeScrollPacket.class, AntManSizeScrollPacket::encode, AntManSizeScrollPacket::decode, AntManSizeScrollPacket::handle);
    }

    /**
     * Client-to-server helpers such as this one run on the client, since sendToServer uses the
     * client's own connection. On arrival the server hands the open flag, with the sender, to
     * GalactusMod.handleStrangeAirPortalAction.
     */
    public static void sendStrangePortalClick(boolean open) { CHANNEL.sendToServer(new StrangePortalClickPacket(open)); }
    public static void sendInfinityGauntletTheftHold(int targetId) { CHANNEL.sendToServer(new InfinityGauntletTheftHoldPacket(targetId)); }
    /**
     * OpenDisguiseSelectionPacket and ApplyDisguiseSelectionPacket carry the same three fields in
     * the same wire layout. This one goes only to the given player, and the other travels from a
     * client back to GalactusMod.applyDisguiseSelection. The packet constructor turns a null
     * customName into an empty string before encode writes it.
     */
    public static void openDisguiseSelection(ServerPlayer player, boolean mystique, int selected, String customName) { CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new OpenDisguiseSelectionPacket(mystique, selected, customName)); }
    /**
     * The mystique flag, index and name reach the server unchanged. The server applies them to the
     * sending player, because the packet carries no player id.
     */
    public static void sendDisguiseSelection(boolean mystique, int selected, String customName) { CHANNEL.sendToServer(new ApplyDisguiseSelectionPacket(mystique, selected, customName)); }
    /**
     * A null block id is sent as an empty string, and the encoder applies the same substitution.
     * GalactusMod.applyMystiqueBlockDisguiseSelection therefore gets an empty string rather than
     * null from this path.
     */
    public static void sendMystiqueBlockDisguiseSelection(String blockId) { CHANNEL.sendToServer(new MystiqueBlockDisguiseSelectionPacket(blockId == null ? "" : blockId)); }
    /**
     * Returns early for a null player, because both the distributor target and the UUID in the
     * payload come from it. TRACKING_ENTITY_AND_SELF delivers to the player and to every client
     * tracking that player, and each client stores the block id under the player's UUID.
     */
    public static void broadcastMystiqueBlockDisguise(ServerPlayer player, String blockId) { if (player == null) return; CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), new MystiqueBlockDisguiseSyncPacket(player.m_20148_(), blockId == null ? "" : blockId)); }
    public static void sendVisionBlockDisguiseSelection(String blockId) { CHANNEL.sendToServer(new VisionBlockDisguiseSelectionPacket(blockId == null ? "" : blockId)); }
    /**
     * Same null handling and routing as broadcastMystiqueBlockDisguise. The receiving clients
     * store the id in VisionBlockDisguiseClientState instead.
     */
    public static void broadcastVisionBlockDisguise(ServerPlayer player, String blockId) { if (player == null) return; CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), new VisionBlockDisguiseSyncPacket(player.m_20148_(), blockId == null ? "" : blockId)); }
    /**
     * Only the given player receives this. MusicLibraryActionPacket carries the same dj flag and
     * position fields back to the server along with a selected index and an action number.
     */
    public static void openMusicLibrary(ServerPlayer player, boolean dj, BlockPos pos, int selected, List<String> names, List<Integer> favorites) { CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new OpenMusicLibraryPacket(dj, pos, selected, names, favorites)); }
    /**
     * The server passes all four values unchanged to GalactusMod.applyMusicLibraryAction. No range
     * or distance check is made on them in this class.
     */
    public static void musicLibraryAction(boolean dj, BlockPos pos, int selected, int action) { CHANNEL.sendToServer(new MusicLibraryActionPacket(dj, pos, selected, action)); }
    /**
     * The parameter id shadows the static registration counter of the same name. Inside this
     * method id is the sound id string, and the counter is neither read nor changed.
     */
    public static void sendPersonalMusicControl(ServerPlayer player, String id, int action) { if (player == null) return; CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new PersonalMusicControlPacket(id, action)); }
    public static void sendBeltMusicPlayerAction(int action) { CHANNEL.sendToServer(new BeltMusicPlayerActionPacket(action)); }
    /**
     * direction travels unchanged. The server handler passes it with the sender to
     * GalactusMod.handleAntManSizeScroll, without a null check on the sender in this class.
     */
    public static void sendAntManSizeScroll(int direction) { CHANNEL.sendToServer(new AntManSizeScrollPacket(direction)); }
    /**
     * The parameter names differ from the record's components: animation becomes kind and
     * durationTicks becomes ticks. The player and every tracking client receive it, and each one
     * plays it for the player's UUID through WeaponAnimationClientState.play.
     */
    public static void sendWeaponAnimation(ServerPlayer player, int animation, int durationTicks) { if (player == null) return; CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), new WeaponAnimationPacket(player.m_20148_(), animation, durationTicks)); }
    /**
     * These three sync helpers share one pattern. Each skips a null player, tags the payload with
     * the player's UUID and sends it to the player plus trackers, so every receiving client keys
     * its state by that UUID.
     */
    public static void syncAbsoluteInvisibility(ServerPlayer player, boolean active) { if (player != null) CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), new AbsoluteInvisibilityPacket(player.m_20148_(), active)); }
    public static void syncStrangeTemporalCast(ServerPlayer player, boolean active) { if (player != null) CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), new StrangeTemporalCastPacket(player.m_20148_(), active)); }
    public static void syncGalaxyTags(ServerPlayer player, List<String> tags) { if (player != null) CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), new GalaxyTagsPacket(player.m_20148_(), tags)); }

    /**
     * Client-to-server disguise choice. The target player is always the context sender, because
     * the packet carries no player id.
     */
    public static class ApplyDisguiseSelectionPacket {
        final boolean mystique; final int selected; final String customName;
        /**
         * decode also builds through this constructor, so customName is never null once a packet
         * exists, on either side.
         */
        ApplyDisguiseSelectionPacket(boolean mystique, int selected, String customName) { this.mystique = mystique; this.selected = selected; this.customName = customName == null ? "" : customName; }
        /**
         * Wire order is the boolean, then selected, then customName with the number 32 passed
         * beside it. decode reads them in this order with the same 32, and the two numbers must be
         * changed together.
         */
        static void encode(ApplyDisguiseSelectionPacket message, FriendlyByteBuf buf) { buf.writeBoolean(message.mystique); buf.m_130130_(message.selected); buf.m_130072_(message.customName, 32); }
        static ApplyDisguiseSelectionPacket decode(FriendlyByteBuf buf) { return new ApplyDisguiseSelectionPacket(buf.readBoolean(), buf.m_130242_(), buf.m_130136_(32)); }
        /**
         * enqueueWork moves the call onto the main thread. setPacketHandled(true) is set straight
         * away, even though the queued work runs later. A null sender makes the queued work do
         * nothing.
         */
        static void handle(ApplyDisguiseSelectionPacket message, Supplier<NetworkEvent.Context> supplier) { NetworkEvent.Context context = supplier.get(); context.enqueueWork(() -> { ServerPlayer player = context.getSender(); if (player != null) GalactusMod.applyDisguiseSelection(player, message.mystique, message.selected, message.customName); }); context.setPacketHandled(true); }
    }

    public static class OpenDisguiseSelectionPacket {
        final boolean mystique; final int selected; final String customName;
        OpenDisguiseSelectionPacket(boolean mystique, int selected, String customName) { this.mystique = mystique; this.selected = selected; this.customName = customName == null ? "" : customName; }
        /**
         * Same layout and numbers as ApplyDisguiseSelectionPacket, so values can flow out and back
         * without any conversion.
         */
        static void encode(OpenDisguiseSelectionPacket message, FriendlyByteBuf buf) { buf.writeBoolean(message.mystique); buf.m_130130_(message.selected); buf.m_130072_(message.customName, 32); }
        static OpenDisguiseSelectionPacket decode(FriendlyByteBuf buf) { return new OpenDisguiseSelectionPacket(buf.readBoolean(), buf.m_130242_(), buf.m_130136_(32)); }
        /**
         * The double lambda means DisguiseSelectionScreen is referenced only inside the supplier
         * that DistExecutor runs on a client. A dedicated server that loads this packet class
         * never resolves the screen class.
         */
        static void handle(OpenDisguiseSelectionPacket message, Supplier<NetworkEvent.Context> supplier) { NetworkEvent.Context context = supplier.get(); context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> DisguiseSelectionScreen.open(message.mystique, message.selected, message.customName))); context.setPacketHandled(true); }
    }

    /**
     * Server-to-client animation trigger. Its components are written UUID first, then kind, then
     * ticks, and decode calls the canonical constructor with arguments read in that same order.
     */
    public record WeaponAnimationPacket(UUID playerId, int kind, int ticks) {
        static void encode(WeaponAnimationPacket message, FriendlyByteBuf buf) { buf.m_130077_(message.playerId); buf.m_130130_(message.kind); buf.m_130130_(message.ticks); }
        static WeaponAnimationPacket decode(FriendlyByteBuf buf) { return new WeaponAnimationPacket(buf.m_130259_(), buf.m_130242_(), buf.m_130242_()); }
        /**
         * The client passes the UUID, kind and ticks to WeaponAnimationClientState.play. No check
         * here confirms that the UUID belongs to a loaded player.
         */
        static void handle(WeaponAnimationPacket message, Supplier<NetworkEvent.Context> supplier) { NetworkEvent.Context context = supplier.get(); context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> WeaponAnimationClientState.play(message.playerId, message.kind, message.ticks))); context.setPacketHandled(true); }
    }

    /**
     * Written as the UUID followed by one boolean. The client hands both to
     * AbsoluteInvisibilityClientEvents.set, keyed by the player's UUID.
     */
    public record AbsoluteInvisibilityPacket(UUID playerId, boolean active) {
        static void encode(AbsoluteInvisibilityPacket message, FriendlyByteBuf buf) { buf.m_130077_(message.playerId); buf.writeBoolean(message.active); }
        static AbsoluteInvisibilityPacket decode(FriendlyByteBuf buf) { return new AbsoluteInvisibilityPacket(buf.m_130259_(), buf.readBoolean()); }
        static void handle(AbsoluteInvisibilityPacket message, Supplier<NetworkEvent.Context> supplier) { NetworkEvent.Context context = supplier.get(); context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> AbsoluteInvisibilityClientEvents.set(message.playerId, message.active))); context.setPacketHandled(true); }
    }

    /**
     * Same shape as AbsoluteInvisibilityPacket. The client forwards it instead to
     * StrangeRewindRenderEvents.setActive.
     */
    public record StrangeTemporalCastPacket(UUID playerId, boolean active) {
        static void encode(StrangeTemporalCastPacket message, FriendlyByteBuf buf) { buf.m_130077_(message.playerId); buf.writeBoolean(message.active); }
        static StrangeTemporalCastPacket decode(FriendlyByteBuf buf) { return new StrangeTemporalCastPacket(buf.m_130259_(), buf.readBoolean()); }
        static void handle(StrangeTemporalCastPacket message, Supplier<NetworkEvent.Context> supplier) { NetworkEvent.Context context = supplier.get(); context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> StrangeRewindRenderEvents.setActive(message.playerId, message.active))); context.setPacketHandled(true); }
    }

    public record GalaxyTagsPacket(UUID playerId, List<String> tags) {
        /**
         * Tags are written as a list with the number 32767 beside each string, after the UUID.
         * decode reads the list back with the same number and hands it, keyed by the UUID, to
         * GalaxyClientEvents.setGalaxyTags.
         */
        static void encode(GalaxyTagsPacket message, FriendlyByteBuf buf) { buf.m_130077_(message.playerId); buf.m_236828_(message.tags, (b, tag) -> b.m_130072_(tag, 32767)); }
        static GalaxyTagsPacket decode(FriendlyByteBuf buf) { return new GalaxyTagsPacket(buf.m_130259_(), buf.m_236845_(b -> b.m_130136_(32767))); }
        static void handle(GalaxyTagsPacket message, Supplier<NetworkEvent.Context> supplier) { NetworkEvent.Context context = supplier.get(); context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> GalaxyClientEvents.setGalaxyTags(message.playerId, message.tags))); context.setPacketHandled(true); }
    }

    /**
     * Only this player's client receives the flag, which it passes to
     * GalaxyClientEvents.setCyclopsRedScreen. A null player sends nothing.
     */
    public static void sendCyclopsRedScreen(ServerPlayer player, boolean enabled) { if (player == null) return; CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new CyclopsRedScreenPacket(enabled)); }
    /**
     * The packet has no fields. The server toggles for whichever player sent it, through
     * GalactusMod.handleStrangeAstralToggle.
     */
    public static void sendStrangeAstralToggle() { CHANNEL.sendToServer(new StrangeAstralTogglePacket()); }
    /**
     * Returns early for a null player. When enabled is false, the position, rotation, duration and
     * remote fields are still encoded, but the client handler ignores them and only calls
     * StrangeAstralFreecamClient.disable().
     */
    public static void sendStrangeAstralClient(ServerPlayer player, boolean enabled, double x, double y, double z, float yRot, float xRot, int durationTicks, boolean remote) { if (player == null) return; CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new StrangeAstralClientPacket(enabled, x, y, z, yRot, xRot, durationTicks, remote)); }
    /**
     * Client-to-server camera position and rotation. No player id is sent, because the server uses
     * the context sender.
     */
    public static void sendStrangeAstralCameraUpdate(double x, double y, double z, float yRot, float xRot) { CHANNEL.sendToServer(new StrangeAstralCameraUpdatePacket(x, y, z, yRot, xRot)); }
    /**
     * A null list is replaced by an empty one here and again in the packet constructor. Each call
     * sends the full list to ALL clients, and the client handler passes it whole to
     * setRemoteAstralVisuals.
     */
    public static void broadcastStrangeAstralVisuals(List<StrangeAstralVisualState> states) { if (states == null) states = Collections.emptyList(); CHANNEL.send(PacketDistributor.ALL.noArg(), new StrangeAstralVisualSyncPacket(states)); }
    /**
     * target is passed unchanged. PortalTargetPacket.encode writes it with the number 128 beside
     * it, and the server stores it on a held portal gun.
     */
    public static void sendPortalTarget(String target) { CHANNEL.sendToServer(new PortalTargetPacket(target)); }
    /**
     * Only the table position and a recipe index are sent. The server handler checks the block at
     * pos, the player's distance, the index bounds and the materials again before it crafts
     * anything.
     */
    public static void sendSkinographCraft(BlockPos pos, int recipe) { CHANNEL.sendToServer(new SkinographCraftPacket(pos, recipe)); }
    /**
     * Only the variant index is sent. The server takes the item from the sender's open
     * SkinographMenu, not from the packet.
     */
    public static void sendSkinographApply(int variant) { CHANNEL.sendToServer(new SkinographApplySkinPacket(variant)); }
    public static void sendSkinographReturnToken() { CHANNEL.sendToServer(new SkinographReturnTokenPacket()); }
    public static void sendCaptainDoubleJump() { CHANNEL.sendToServer(new CaptainDoubleJumpPacket()); }
    /**
     * The loadout number is not range-checked in this class. GalactusMod.setStrangeLoadout
     * receives it together with the sender.
     */
    public static void sendStrangeLoadout(int loadout) { CHANNEL.sendToServer(new StrangeLoadoutPacket(loadout)); }
    /**
     * First half of a round trip. AlchemyCatalogRequestPacket asks the server, the server replies
     * with OpenAlchemyCatalogPacket only if GalactusMod.canOpenAlchemyCatalog allows it, and that
     * reply opens the screen on the client.
     */
    public static void requestAlchemyCatalog() { CHANNEL.sendToServer(new AlchemyCatalogRequestPacket()); }
    /**
     * A null id sends nothing. SelectAlchemyBlockPacket.encode writes entryId with no null
     * substitute.
     */
    public static void selectAlchemyEntry(ResourceLocation id, boolean item) { if (id != null) CHANNEL.sendToServer(new SelectAlchemyBlockPacket(id, item)); }
    /**
     * Same round trip as requestAlchemyCatalog. The server answers with
     * OpenStrangeLoadoutMenuPacket when GalactusMod.canOpenStrangeLoadoutMenu allows it.
     */
    public static void requestStrangeLoadoutMenu() { CHANNEL.sendToServer(new StrangeLoadoutMenuRequestPacket()); }
    /**
     * Both booleans reach ThorSystem.handleHammerFlightControl on the server in this order, held
     * then directiveActive.
     */
    public static void sendThorHammerFlightControl(boolean held, boolean directiveActive) { CHANNEL.sendToServer(new ThorHammerFlightControlPacket(held, directiveActive)); }

    /**
     * The int and the flag go unchanged, with the sender, to GalactusMod.handleHulkGrabRequest.
     * This class makes no check on the target id.
     */
    public static void sendHulkGrab(int targetEntityId, boolean grabbing) { CHANNEL.sendToServer(new HulkGrabPacket(targetEntityId, grabbing)); }
    public static void sendHulkGrabPunch() { CHANNEL.sendToServer(new HulkGrabPunchPacket()); }
    /**
     * Skipped when either argument is null, because HulkAnimationPacket.encode writes animation
     * with no null substitute. The animation reaches ALL clients, not only trackers.
     */
    public static void broadcastHulkAnimation(ServerPlayer player, String animation) { if (player != null && animation != null) CHANNEL.send(PacketDistributor.ALL.noArg(), new HulkAnimationPacket(player.m_20148_(), animation)); }
    /**
     * Unlike the tracking-based sends, Mystique disguise state goes to ALL clients. Only the
     * player is null-checked here, and name and skin are written as given.
     */
    public static void broadcastMystiqueDisguise(ServerPlayer player, boolean active, String name, String skin) { if (player != null) CHANNEL.send(PacketDistributor.ALL.noArg(), new MystiqueDisguiseSyncPacket(player.m_20148_(), active, name, skin)); }
    /**
     * A null skin is sent as an empty string.
     */
    public static void broadcastSuperpowerSkin(ServerPlayer player, String skin) { if (player != null) CHANNEL.send(PacketDistributor.ALL.noArg(), new SuperpowerSkinSyncPacket(player.m_20148_(), skin == null ? "" : skin)); }
    /**
     * Both this method and syncAntManSuitState send AntManTransformationPacket, and the third
     * argument picks the client path. true here makes the client call
     * AntManTransformationClientState.trigger, while false in syncAntManSuitState makes it call
     * sync. The boolean before it is passed to either call.
     */
    public static void broadcastAntManTransformation(ServerPlayer player, boolean equipping) { if (player != null) CHANNEL.send(PacketDistributor.ALL.noArg(), new AntManTransformationPacket(player.m_20148_(), equipping, true)); }
    public static void syncAntManSuitState(ServerPlayer player, boolean active) { if (player != null) CHANNEL.send(PacketDistributor.ALL.noArg(), new AntManTransformationPacket(player.m_20148_(), active, false)); }
    /**
     * A null skin is sent as Default, unlike broadcastSuperpowerSkin, which sends an empty string.
     * The client stores it and then invalidates the Vision skin layer's cache.
     */
    public static void broadcastVisionDisguiseSkin(ServerPlayer player, String skin) { if (player != null) CHANNEL.send(PacketDistributor.ALL.noArg(), new VisionDisguiseSkinPacket(player.m_20148_(), skin == null ? "Default" : skin)); }

    /**
     * Carries no data. encode writes nothing and decode builds a fresh instance, so the packet's
     * arrival is the whole message.
     */
    public static class AlchemyCatalogRequestPacket {
        static void encode(AlchemyCatalogRequestPacket message, FriendlyByteBuf buf) { }
        static AlchemyCatalogRequestPacket decode(FriendlyByteBuf buf) { return new AlchemyCatalogRequestPacket(); }
        static void handle(AlchemyCatalogRequestPacket message, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                // The reply goes only to this player, and only when the sender exists and passes
                // GalactusMod.canOpenAlchemyCatalog. Otherwise the request gets no answer.
                if (player != null && GalactusMod.canOpenAlchemyCatalog(player)) {
                    CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new OpenAlchemyCatalogPacket());
                }
            });
            context.setPacketHandled(true);
        }
    }

    public static class OpenAlchemyCatalogPacket {
        static void encode(OpenAlchemyCatalogPacket message, FriendlyByteBuf buf) { }
        static OpenAlchemyCatalogPacket decode(FriendlyByteBuf buf) { return new OpenAlchemyCatalogPacket(); }
        static void handle(OpenAlchemyCatalogPacket message, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            // Here the supplier returns the method reference AlchemyBlockCatalogScreen::open, so
            // the screen class is resolved only when DistExecutor runs it on a client.
            context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> AlchemyBlockCatalogScreen::open));
            context.setPacketHandled(true);
        }
    }

    public static class SelectAlchemyBlockPacket {
        final ResourceLocation entryId;
        final boolean item;
        SelectAlchemyBlockPacket(ResourceLocation entryId, boolean item) { this.entryId = entryId; this.item = item; }
        /**
         * Writes the id and then the flag, and decode reads them in that order. The flag travels
         * with the id to GalactusMod.selectAlchemyEntry.
         */
        static void encode(SelectAlchemyBlockPacket message, FriendlyByteBuf buf) { buf.m_130085_(message.entryId); buf.writeBoolean(message.item); }
        static SelectAlchemyBlockPacket decode(FriendlyByteBuf buf) { return new SelectAlchemyBlockPacket(buf.m_130281_(), buf.readBoolean()); }
        static void handle(SelectAlchemyBlockPacket message, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            // getSender() is passed without a null check. GalactusMod.selectAlchemyEntry receives
            // whatever the context holds.
            context.enqueueWork(() -> GalactusMod.selectAlchemyEntry(context.getSender(), message.entryId, message.item));
            context.setPacketHandled(true);
        }
    }

    public static class StrangeLoadoutMenuRequestPacket {
        static void encode(StrangeLoadoutMenuRequestPacket message, FriendlyByteBuf buf) { }
        static StrangeLoadoutMenuRequestPacket decode(FriendlyByteBuf buf) { return new StrangeLoadoutMenuRequestPacket(); }
        static void handle(StrangeLoadoutMenuRequestPacket message, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                // The sender is not null-checked before canOpenStrangeLoadoutMenu. That method
                // receives it as is, and its result alone decides whether a reply is sent.
                if (GalactusMod.canOpenStrangeLoadoutMenu(player)) {
                    CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new OpenStrangeLoadoutMenuPacket());
                }
            });
            context.setPacketHandled(true);
        }
    }

    public static class OpenStrangeLoadoutMenuPacket {
        static void encode(OpenStrangeLoadoutMenuPacket message, FriendlyByteBuf buf) { }
        static OpenStrangeLoadoutMenuPacket decode(FriendlyByteBuf buf) { return new OpenStrangeLoadoutMenuPacket(); }
        static void handle(OpenStrangeLoadoutMenuPacket message, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            // Same deferred screen opening as OpenAlchemyCatalogPacket, with
            // StrangeLoadoutScreen::open resolved only on a client.
            context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> StrangeLoadoutScreen::open));
            context.setPacketHandled(true);
        }
    }

    /**
     * Client-to-server hammer flight input. It carries two booleans that are written and read in
     * the fixed order held then directiveActive.
     */
    public static class ThorHammerFlightControlPacket {
        private final boolean held;
        private final boolean directiveActive;
        public ThorHammerFlightControlPacket(boolean held, boolean directiveActive) {
            this.held = held;
            this.directiveActive = directiveActive;
        }
        public static void encode(ThorHammerFlightControlPacket message, FriendlyByteBuf buf) {
            buf.writeBoolean(message.held);
            buf.writeBoolean(message.directiveActive);
        }
        public static ThorHammerFlightControlPacket decode(FriendlyByteBuf buf) {
            return new ThorHammerFlightControlPacket(buf.readBoolean(), buf.readBoolean());
        }
        public static void handle(ThorHammerFlightControlPacket message, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                // A null sender skips the call. Otherwise both flags go to ThorSystem with that
                // player.
                if (player != null) ThorSystem.handleHammerFlightControl(player, message.held, message.directiveActive);
            });
            context.setPacketHandled(true);
        }
    }

    public static class StrangeLoadoutPacket {
        final int loadout;
        StrangeLoadoutPacket(int loadout) { this.loadout = loadout; }
        static void encode(StrangeLoadoutPacket message, FriendlyByteBuf buf) { buf.m_130130_(message.loadout); }
        static StrangeLoadoutPacket decode(FriendlyByteBuf buf) { return new StrangeLoadoutPacket(buf.m_130242_()); }
        /**
         * The sender and loadout go straight to GalactusMod.setStrangeLoadout, with no null check
         * or bounds check in this handler.
         */
        static void handle(StrangeLoadoutPacket message, Supplier<NetworkEvent.Context> supplier) { NetworkEvent.Context context = supplier.get(); context.enqueueWork(() -> GalactusMod.setStrangeLoadout(context.getSender(), message.loadout)); context.setPacketHandled(true); }
    }

    public static class CaptainDoubleJumpPacket {
        static void encode(CaptainDoubleJumpPacket message, FriendlyByteBuf buf) { }
        static CaptainDoubleJumpPacket decode(FriendlyByteBuf buf) { return new CaptainDoubleJumpPacket(); }
        /**
         * No payload. The server acts only on the sender through
         * GalactusMod.handleCaptainDoubleJumpRequest, with no null check here.
         */
        static void handle(CaptainDoubleJumpPacket message, Supplier<NetworkEvent.Context> supplier) { NetworkEvent.Context context = supplier.get(); context.enqueueWork(() -> GalactusMod.handleCaptainDoubleJumpRequest(context.getSender())); context.setPacketHandled(true); }
    }

    public static class HulkAnimationPacket {
        final UUID player; final String animation;
        HulkAnimationPacket(UUID player, String animation) { this.player = player; this.animation = animation; }
        /**
         * UUID first, then animation with the number 16 beside it. decode must pass the same 16.
         */
        static void encode(HulkAnimationPacket message, FriendlyByteBuf buf) { buf.m_130077_(message.player); buf.m_130072_(message.animation, 16); }
        static HulkAnimationPacket decode(FriendlyByteBuf buf) { return new HulkAnimationPacket(buf.m_130259_(), buf.m_130136_(16)); }
        /**
         * The client hands the UUID and animation name to HulkAnimationClientState.trigger.
         */
        static void handle(HulkAnimationPacket message, Supplier<NetworkEvent.Context> supplier) { NetworkEvent.Context context = supplier.get(); context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> HulkAnimationClientState.trigger(message.player, message.animation))); context.setPacketHandled(true); }
    }

    public record OpenMusicLibraryPacket(boolean dj, BlockPos pos, int selected, List<String> names, List<Integer> favorites) {
        /**
         * Wire order is dj, pos, selected, the names list with 96 beside each string, then
         * favorites written element by element with the same method used for selected. decode
         * mirrors every step and reuses the 96.
         */
        static void encode(OpenMusicLibraryPacket m, FriendlyByteBuf b) { b.writeBoolean(m.dj); b.m_130064_(m.pos); b.m_130130_(m.selected); b.m_236828_(m.names, (bb, s) -> bb.m_130072_(s, 96)); b.m_236828_(m.favorites, FriendlyByteBuf::m_130130_); }
        static OpenMusicLibraryPacket decode(FriendlyByteBuf b) { return new OpenMusicLibraryPacket(b.readBoolean(), b.m_130135_(), b.m_130242_(), b.m_236845_(bb -> bb.m_130136_(96)), b.m_236845_(FriendlyByteBuf::m_130242_)); }
        /**
         * The client opens MusicLibraryScreen with exactly the decoded values, through the
         * client-only DistExecutor path.
         */
        static void handle(OpenMusicLibraryPacket m, Supplier<NetworkEvent.Context> s) { NetworkEvent.Context c = s.get(); c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> MusicLibraryScreen.open(m.dj, m.pos, m.selected, m.names, m.favorites))); c.setPacketHandled(true); }
    }

    public record MusicLibraryActionPacket(boolean dj, BlockPos pos, int selected, int action) {
        static void encode(MusicLibraryActionPacket m, FriendlyByteBuf b) { b.writeBoolean(m.dj); b.m_130064_(m.pos); b.m_130130_(m.selected); b.m_130130_(m.action); }
        static MusicLibraryActionPacket decode(FriendlyByteBuf b) { return new MusicLibraryActionPacket(b.readBoolean(), b.m_130135_(), b.m_130242_(), b.m_130242_()); }
        /**
         * dj and pos come from the client unchanged and go, with selected and action, to
         * GalactusMod.applyMusicLibraryAction. A null sender skips the call.
         */
        static void handle(MusicLibraryActionPacket m, Supplier<NetworkEvent.Context> s) { NetworkEvent.Context c = s.get(); c.enqueueWork(() -> { ServerPlayer p = c.getSender(); if (p != null) GalactusMod.applyMusicLibraryAction(p, m.dj, m.pos, m.selected, m.action); }); c.setPacketHandled(true); }
    }

    public record PersonalMusicControlPacket(String soundId, int action) {
        /**
         * A null soundId is written as an empty string, so PersonalMusicClient.control on the
         * receiving client gets an empty id rather than null. The number 128 must match on both
         * sides.
         */
        static void encode(PersonalMusicControlPacket m, FriendlyByteBuf b) { b.m_130072_(m.soundId == null ? "" : m.soundId, 128); b.m_130130_(m.action); }
        static PersonalMusicControlPacket decode(FriendlyByteBuf b) { return new PersonalMusicControlPacket(b.m_130136_(128), b.m_130242_()); }
        static void handle(PersonalMusicControlPacket m, Supplier<NetworkEvent.Context> s) { NetworkEvent.Context c = s.get(); c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> PersonalMusicClient.control(m.soundId, m.action))); c.setPacketHandled(true); }
    }

    public record BeltMusicPlayerActionPacket(int action) {
        static void encode(BeltMusicPlayerActionPacket m, FriendlyByteBuf b) { b.m_130130_(m.action); }
        static BeltMusicPlayerActionPacket decode(FriendlyByteBuf b) { return new BeltMusicPlayerActionPacket(b.m_130242_()); }
        /**
         * A null sender skips the call. Otherwise the action number goes unchanged to
         * GalactusMod.handleBeltMusicPlayerAction.
         */
        static void handle(BeltMusicPlayerActionPacket m, Supplier<NetworkEvent.Context> s) { NetworkEvent.Context c = s.get(); c.enqueueWork(() -> { ServerPlayer p = c.getSender(); if (p != null) GalactusMod.handleBeltMusicPlayerAction(p, m.action); }); c.setPacketHandled(true); }
    }

    public record AntManSizeScrollPacket(int direction) {
        static void encode(AntManSizeScrollPacket m, FriendlyByteBuf b) { b.m_130130_(m.direction); }
        static AntManSizeScrollPacket decode(FriendlyByteBuf b) { return new AntManSizeScrollPacket(b.m_130242_()); }
        /**
         * The sender is passed without a null check. Any int direction reaches
         * GalactusMod.handleAntManSizeScroll.
         */
        static void handle(AntManSizeScrollPacket m, Supplier<NetworkEvent.Context> s) { NetworkEvent.Context c = s.get(); c.enqueueWork(() -> GalactusMod.handleAntManSizeScroll(c.getSender(), m.direction)); c.setPacketHandled(true); }
    }

    public static class HulkGrabPacket {
        final int targetEntityId; final boolean grabbing;
        HulkGrabPacket(int targetEntityId, boolean grabbing) { this.targetEntityId = targetEntityId; this.grabbing = grabbing; }
        static void encode(HulkGrabPacket m, FriendlyByteBuf b) { b.m_130130_(m.targetEntityId); b.writeBoolean(m.grabbing); }
        static HulkGrabPacket decode(FriendlyByteBuf b) { return new HulkGrabPacket(b.m_130242_(), b.readBoolean()); }
        /**
         * The target id and flag are handed on with the sender, which is not null-checked in this
         * handler.
         */
        static void handle(HulkGrabPacket m, Supplier<NetworkEvent.Context> s) { NetworkEvent.Context c = s.get(); c.enqueueWork(() -> GalactusMod.handleHulkGrabRequest(c.getSender(), m.targetEntityId, m.grabbing)); c.setPacketHandled(true); }
    }

    public static class HulkGrabPunchPacket {
        static void encode(HulkGrabPunchPacket m, FriendlyByteBuf b) { }
        static HulkGrabPunchPacket decode(FriendlyByteBuf b) { return new HulkGrabPunchPacket(); }
        /**
         * Empty payload. The server acts only on the sender through
         * GalactusMod.handleHulkGrabPunchRequest.
         */
        static void handle(HulkGrabPunchPacket m, Supplier<NetworkEvent.Context> s) { NetworkEvent.Context c = s.get(); c.enqueueWork(() -> GalactusMod.handleHulkGrabPunchRequest(c.getSender())); c.setPacketHandled(true); }
    }

    public static class SuperpowerSkinSyncPacket {
        final UUID player; final String skin;
        SuperpowerSkinSyncPacket(UUID player, String skin) { this.player = player; this.skin = skin; }
        /**
         * UUID, then skin with 64 beside it. broadcastSuperpowerSkin has already turned a null
         * skin into an empty string.
         */
        static void encode(SuperpowerSkinSyncPacket message, FriendlyByteBuf buf) { buf.m_130077_(message.player); buf.m_130072_(message.skin, 64); }
        static SuperpowerSkinSyncPacket decode(FriendlyByteBuf buf) { return new SuperpowerSkinSyncPacket(buf.m_130259_(), buf.m_130136_(64)); }
        static void handle(SuperpowerSkinSyncPacket message, Supplier<NetworkEvent.Context> supplier) { NetworkEvent.Context context = supplier.get(); context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> SuperpowerClientSkinState.update(message.player, message.skin))); context.setPacketHandled(true); }
    }

    public static class AntManTransformationPacket {
        /**
         * equipping carries the suit state, and animate chooses which client method receives it.
         */
        final UUID player; final boolean equipping; final boolean animate;
        AntManTransformationPacket(UUID player, boolean equipping, boolean animate) { this.player = player; this.equipping = equipping; this.animate = animate; }
        static void encode(AntManTransformationPacket message, FriendlyByteBuf buf) { buf.m_130077_(message.player); buf.writeBoolean(message.equipping); buf.writeBoolean(message.animate); }
        static AntManTransformationPacket decode(FriendlyByteBuf buf) { return new AntManTransformationPacket(buf.m_130259_(), buf.readBoolean(), buf.readBoolean()); }
        /**
         * When animate is true the client calls AntManTransformationClientState.trigger, and when
         * it is false it calls sync. Both calls take the same UUID and equipping flag.
         */
        static void handle(AntManTransformationPacket message, Supplier<NetworkEvent.Context> supplier) { NetworkEvent.Context context = supplier.get(); context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> { if (message.animate) AntManTransformationClientState.trigger(message.player, message.equipping); else AntManTransformationClientState.sync(message.player, message.equipping); })); context.setPacketHandled(true); }
    }

    public static class MystiqueDisguiseSyncPacket {
        final UUID player; final boolean active; final String name; final String skin;
        MystiqueDisguiseSyncPacket(UUID player, boolean active, String name, String skin) { this.player = player; this.active = active; this.name = name; this.skin = skin; }
        /**
         * Four fields in the order UUID, active, name, skin, with 64 beside each of the two
         * strings. decode reads the same order with the same numbers.
         */
        static void encode(MystiqueDisguiseSyncPacket message, FriendlyByteBuf buf) { buf.m_130077_(message.player); buf.writeBoolean(message.active); buf.m_130072_(message.name, 64); buf.m_130072_(message.skin, 64); }
        static MystiqueDisguiseSyncPacket decode(FriendlyByteBuf buf) { return new MystiqueDisguiseSyncPacket(buf.m_130259_(), buf.readBoolean(), buf.m_130136_(64), buf.m_130136_(64)); }
        static void handle(MystiqueDisguiseSyncPacket message, Supplier<NetworkEvent.Context> supplier) { NetworkEvent.Context context = supplier.get(); context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> MystiqueClientDisguiseState.update(message.player, message.active, message.name, message.skin))); context.setPacketHandled(true); }
    }

    public static class VisionDisguiseSkinPacket {
        final UUID player; final String skin;
        VisionDisguiseSkinPacket(UUID player, String skin) { this.player = player; this.skin = skin; }
        static void encode(VisionDisguiseSkinPacket message, FriendlyByteBuf buf) { buf.m_130077_(message.player); buf.m_130072_(message.skin, 64); }
        static VisionDisguiseSkinPacket decode(FriendlyByteBuf buf) { return new VisionDisguiseSkinPacket(buf.m_130259_(), buf.m_130136_(64)); }
        /**
         * Two client steps in order. First the UUID's selected skin is stored, and then
         * VisionDisguiseSkinLayer.invalidateVisionSkinCache runs after the new value is in place.
         */
        static void handle(VisionDisguiseSkinPacket message, Supplier<NetworkEvent.Context> supplier) { NetworkEvent.Context context = supplier.get(); context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> { VisionClientDisguiseState.setSelectedSkin(message.player, message.skin); VisionDisguiseSkinLayer.invalidateVisionSkinCache(); })); context.setPacketHandled(true); }
    }

    public static class PortalTargetPacket {
        final String target;
        PortalTargetPacket(String target) { this.target = target; }
        /**
         * Written with the number 128 beside it, and decode uses the same number.
         */
        static void encode(PortalTargetPacket message, FriendlyByteBuf buf) { buf.m_130072_(message.target, 128); }
        static PortalTargetPacket decode(FriendlyByteBuf buf) { return new PortalTargetPacket(buf.m_130136_(128)); }
        /**
         * The main-hand stack from m_21205_() is tried first, and the off-hand stack from
         * m_21206_() is used only when the first does not match PORTAL_GUN. If the second also
         * fails, nothing is stored. On a match, message.target goes under the key
         * GalaxyPortalTarget in that stack's m_41784_() result, so a gun held in both hands gets
         * it in the main hand only.
         */
        static void handle(PortalTargetPacket message, Supplier<NetworkEvent.Context> supplier) { NetworkEvent.Context context = supplier.get(); context.enqueueWork(() -> { ServerPlayer player = context.getSender(); if (player == null) return; ItemStack stack = player.m_21205_(); if (!stack.m_150930_(ModItems.PORTAL_GUN.get())) stack = player.m_21206_(); if (stack.m_150930_(ModItems.PORTAL_GUN.get())) stack.m_41784_().m_128359_("GalaxyPortalTarget", message.target); }); context.setPacketHandled(true); }
    }

    /**
     * Server-side crafting at a Skinograph table. The handler returns without effect or message in
     * four cases: a null sender; a player whose m_20275_ value, measured to the block centre with
     * each coordinate plus 0.5, exceeds 64; a block at pos that does not match
     * ModBlocks.SKINOGRAPH_TABLE; or a recipe index outside 0 to recipes.size() minus 1. Materials
     * are counted only after all four checks pass.
     */
    public static class SkinographCraftPacket {
        final BlockPos pos; final int recipe;
        SkinographCraftPacket(BlockPos pos, int recipe) { this.pos = pos; this.recipe = recipe; }
        static void encode(SkinographCraftPacket message, FriendlyByteBuf buf) { buf.m_130064_(message.pos); buf.m_130130_(message.recipe); }
        static SkinographCraftPacket decode(FriendlyByteBuf buf) { return new SkinographCraftPacket(buf.m_130135_(), buf.m_130242_()); }
        /**
         * The cost is 2 of Items.f_42416_, 1 of Items.f_42451_ and 1 catalyst. A catalyst equal to
         * either base item raises that item's need by one instead of being checked separately. For
         * a catalyst of f_42416_: iron is 3, redstone is 1, catalog is true, and removal takes 2
         * and then 1 more f_42416_. When m_150110_().f_35937_ is set, both the check and the
         * removal are skipped. The token goes to m_36054_ first, and to m_36176_ if that returns
         * false. Then f_36096_.m_38946_() runs, followed by the green message.
         */
        static void handle(SkinographCraftPacket message, Supplier<NetworkEvent.Context> supplier) { NetworkEvent.Context context = supplier.get(); context.enqueueWork(() -> { ServerPlayer player = context.getSender(); if (player == null || player.m_20275_(message.pos.m_123341_() + 0.5, message.pos.m_123342_() + 0.5, message.pos.m_123343_() + 0.5) > 64) return; if (!player.m_9236_().m_8055_(message.pos).m_60713_(ModBlocks.SKINOGRAPH_TABLE.get())) return; List<SkinographTableBlock.Recipe> recipes = SkinographTableBlock.recipes(); if (message.recipe < 0 || message.recipe >= recipes.size()) return; SkinographTableBlock.Recipe recipe = recipes.get(message.recipe); int iron = 2 + (recipe.catalyst() == Items.f_42416_ ? 1 : 0); int redstone = 1 + (recipe.catalyst() == Items.f_42451_ ? 1 : 0); boolean catalog = recipe.catalyst() == Items.f_42416_ || recipe.catalyst() == Items.f_42451_ || count(player, recipe.catalyst()) >= 1; if (!player.m_150110_().f_35937_ && (count(player, Items.f_42416_) < iron || count(player, Items.f_42451_) < redstone || !catalog)) { player.m_213846_(Component.m_237115_("message.galaxy.skinograph.missing").m_130940_(ChatFormatting.RED)); return; } if (!player.m_150110_().f_35937_) { remove(player, Items.f_42416_, 2); remove(player, Items.f_42451_, 1); remove(player, recipe.catalyst(), 1); } ItemStack token = new ItemStack(recipe.result()); if (!player.m_150109_().m_36054_(token)) player.m_36176_(token, false); player.f_36096_.m_38946_(); player.m_213846_(Component.m_237110_("message.galaxy.skinograph.crafted", new ItemStack(recipe.result()).m_41786_()).m_130940_(ChatFormatting.GREEN)); }); context.setPacketHandled(true); }
        /**
         * Sums m_41613_ over every stack in m_150109_().f_35974_ that matches the item. Stacks
         * outside that list are not counted, and an empty list gives 0.
         */
        private static int count(ServerPlayer player, Item item) { int amount = 0; for (ItemStack stack : player.m_150109_().f_35974_) if (stack.m_150930_(item)) amount += stack.m_41613_(); return amount; }
        /**
         * Takes up to wanted from matching stacks in list order, returning once wanted reaches 0.
         * For example, wanted 2 with stacks of 1 and 5 takes 1 from each. If fewer exist, it takes
         * what it finds and ends after the scan. It is called only after count has shown enough.
         */
        private static void remove(ServerPlayer player, Item item, int wanted) { for (ItemStack stack : player.m_150109_().f_35974_) { if (!stack.m_150930_(item)) continue; int used = Math.min(wanted, stack.m_41613_()); stack.m_41774_(used); wanted -= used; if (wanted <= 0) return; } }
    }

    public static class SkinographApplySkinPacket {
        final int variant;
        SkinographApplySkinPacket(int variant) { this.variant = variant; }
        static void encode(SkinographApplySkinPacket message, FriendlyByteBuf buf) { buf.m_130130_(message.variant); }
        static SkinographApplySkinPacket decode(FriendlyByteBuf buf) { return new SkinographApplySkinPacket(buf.m_130242_()); }
        /**
         * The sender's f_36096_ must be a SkinographMenu for which m_6875_(player) is true. An
         * in-range index whose texture is red_hulk is refused with a message unless the persistent
         * boolean GalaxyRedHulkSkinUnlocked is set. Every other index, out-of-range ones included,
         * goes straight to SkinographVariants.apply, and a false result ends the work silently. On
         * success, slot 0 receives m_6654_, the menu receives m_38946_, and the message names the
         * variant read again from the stack after apply.
         */
        static void handle(SkinographApplySkinPacket message, Supplier<NetworkEvent.Context> supplier) { NetworkEvent.Context context = supplier.get(); context.enqueueWork(() -> { ServerPlayer player = context.getSender(); if (player == null || !(player.f_36096_ instanceof SkinographMenu menu) || !menu.m_6875_(player)) return; ItemStack stack = menu.getInputStack(); List<SkinographVariants.Variant> variants = SkinographVariants.variants(stack); if (message.variant >= 0 && message.variant < variants.size() && "red_hulk".equals(variants.get(message.variant).texture()) && !player.getPersistentData().m_128471_("GalaxyRedHulkSkinUnlocked")) { player.m_213846_(Component.m_237115_("message.galaxy.skinograph.red_hulk_locked")); return; } if (!SkinographVariants.apply(stack, message.variant)) return; menu.m_38853_(0).m_6654_(); menu.m_38946_(); player.m_213846_(Component.m_237110_("message.galaxy.skinograph.applied", Component.m_237115_(SkinographVariants.variants(stack).get(message.variant).nameKey())).m_130940_(ChatFormatting.GREEN)); }); context.setPacketHandled(true); }
    }

    public static class SkinographReturnTokenPacket {
        static void encode(SkinographReturnTokenPacket message, FriendlyByteBuf buf) { }
        static SkinographReturnTokenPacket decode(FriendlyByteBuf buf) { return new SkinographReturnTokenPacket(); }
        /**
         * Same menu checks as SkinographApplySkinPacket. When they pass,
         * menu.removeInputFor(player) takes over, and a failed check does nothing.
         */
        static void handle(SkinographReturnTokenPacket message, Supplier<NetworkEvent.Context> supplier) { NetworkEvent.Context context = supplier.get(); context.enqueueWork(() -> { ServerPlayer player = context.getSender(); if (player != null && player.f_36096_ instanceof SkinographMenu menu && menu.m_6875_(player)) menu.removeInputFor(player); }); context.setPacketHandled(true); }
    }

    public static class StrangePortalClickPacket {
        private final boolean open;
        public StrangePortalClickPacket(boolean open) { this.open = open; }
        public static void encode(StrangePortalClickPacket message, FriendlyByteBuf buf) { buf.writeBoolean(message.open); }
        public static StrangePortalClickPacket decode(FriendlyByteBuf buf) { return new StrangePortalClickPacket(buf.readBoolean()); }
        public static void handle(StrangePortalClickPacket message, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                // A null sender skips the call. The single boolean reaches
                // GalactusMod.handleStrangeAirPortalAction together with the player.
                if (player != null) GalactusMod.handleStrangeAirPortalAction(player, message.open);
            });
            context.setPacketHandled(true);
        }
    }

    public static class CyclopsRedScreenPacket {
        private final boolean enabled;
        public CyclopsRedScreenPacket(boolean enabled) { this.enabled = enabled; }
        public static void encode(CyclopsRedScreenPacket message, FriendlyByteBuf buf) { buf.writeBoolean(message.enabled); }
        public static CyclopsRedScreenPacket decode(FriendlyByteBuf buf) { return new CyclopsRedScreenPacket(buf.readBoolean()); }
        public static void handle(CyclopsRedScreenPacket message, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            // Sets the client-wide red screen flag through GalaxyClientEvents. The packet carries
            // no player id, because it is sent to one player only.
            context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> GalaxyClientEvents.setCyclopsRedScreen(message.enabled)));
            context.setPacketHandled(true);
        }
    }

    /**
     * Empty toggle request. Its meaning comes entirely from which player sent it.
     */
    public static class StrangeAstralTogglePacket {
        public StrangeAstralTogglePacket() { }
        public static void encode(StrangeAstralTogglePacket message, FriendlyByteBuf buf) { }
        public static StrangeAstralTogglePacket decode(FriendlyByteBuf buf) { return new StrangeAstralTogglePacket(); }
        public static void handle(StrangeAstralTogglePacket message, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                if (player != null) GalactusMod.handleStrangeAstralToggle(player);
            });
            context.setPacketHandled(true);
        }
    }

    public static class StrangeAstralClientPacket {
        private final boolean enabled;
        private final double x;
        private final double y;
        private final double z;
        private final float yRot;
        private final float xRot;
        private final int durationTicks;
        private final boolean remote;

        public StrangeAstralClientPacket(boolean enabled, double x, double y, double z, float yRot, float xRot, int durationTicks, boolean remote) {
            this.enabled = enabled;
            this.x = x;
            this.y = y;
            this.z = z;
            this.yRot = yRot;
            this.xRot = xRot;
            this.durationTicks = durationTicks;
            this.remote = remote;
        }

        /**
         * Fixed-size layout of one boolean, three doubles, two floats, one int and one boolean.
         * decode's argument list reads them in exactly this order, relying on Java's left-to-right
         * evaluation of arguments.
         */
        public static void encode(StrangeAstralClientPacket message, FriendlyByteBuf buf) {
            buf.writeBoolean(message.enabled);
            buf.writeDouble(message.x);
            buf.writeDouble(message.y);
            buf.writeDouble(message.z);
            buf.writeFloat(message.yRot);
            buf.writeFloat(message.xRot);
            buf.writeInt(message.durationTicks);
            buf.writeBoolean(message.remote);
        }

        public static StrangeAstralClientPacket decode(FriendlyByteBuf buf) {
            return new StrangeAstralClientPacket(buf.readBoolean(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readFloat(), buf.readFloat(), buf.readInt(), buf.readBoolean());
        }

        public static void handle(StrangeAstralClientPacket message, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                // enabled picks the branch. Only the enable path uses the coordinates, rotation,
                // duration and remote flag, and the disable path reads none of them.
                if (message.enabled) {
                    StrangeAstralFreecamClient.enable(message.x, message.y, message.z, message.yRot, message.xRot, message.durationTicks, message.remote);
                } else {
                    StrangeAstralFreecamClient.disable();
                }
            }));
            context.setPacketHandled(true);
        }
    }

    public static class StrangeAstralCameraUpdatePacket {
        private final double x;
        private final double y;
        private final double z;
        private final float yRot;
        private final float xRot;

        public StrangeAstralCameraUpdatePacket(double x, double y, double z, float yRot, float xRot) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.yRot = yRot;
            this.xRot = xRot;
        }

        /**
         * Three doubles then two floats, and decode reads them back in the same order.
         */
        public static void encode(StrangeAstralCameraUpdatePacket message, FriendlyByteBuf buf) {
            buf.writeDouble(message.x);
            buf.writeDouble(message.y);
            buf.writeDouble(message.z);
            buf.writeFloat(message.yRot);
            buf.writeFloat(message.xRot);
        }

        public static StrangeAstralCameraUpdatePacket decode(FriendlyByteBuf buf) {
            return new StrangeAstralCameraUpdatePacket(buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readFloat(), buf.readFloat());
        }

        public static void handle(StrangeAstralCameraUpdatePacket message, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                // A null sender skips the update. Otherwise the raw coordinates and angles go to
                // GalactusMod.handleStrangeAstralCameraUpdate with no range check here.
                if (player != null) GalactusMod.handleStrangeAstralCameraUpdate(player, message.x, message.y, message.z, message.yRot, message.xRot);
            });
            context.setPacketHandled(true);
        }
    }

    public static class StrangeAstralVisualSyncPacket {
        private final List<StrangeAstralVisualState> states;

        public StrangeAstralVisualSyncPacket(List<StrangeAstralVisualState> states) {
            // A null list becomes an empty list, so encode can always call size() and iterate.
            this.states = states == null ? Collections.emptyList() : states;
        }

        public static void encode(StrangeAstralVisualSyncPacket message, FriendlyByteBuf buf) {
            // The count is written as a plain int before the entries. Each entry is a UUID, a name
            // with 64 beside it, three doubles and two floats, so two states give the count 2
            // followed by two such blocks.
            buf.writeInt(message.states.size());
            for (StrangeAstralVisualState state : message.states) {
                buf.m_130077_(state.uuid);
                buf.m_130072_(state.name, 64);
                buf.writeDouble(state.x);
                buf.writeDouble(state.y);
                buf.writeDouble(state.z);
                buf.writeFloat(state.yRot);
                buf.writeFloat(state.xRot);
            }
        }

        public static StrangeAstralVisualSyncPacket decode(FriendlyByteBuf buf) {
            // The count read back drives the loop directly. Each constructor call reads its seven
            // values left to right, matching encode's per-entry order.
            int count = buf.readInt();
            List<StrangeAstralVisualState> states = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                states.add(new StrangeAstralVisualState(buf.m_130259_(), buf.m_130136_(64), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readFloat(), buf.readFloat()));
            }
            return new StrangeAstralVisualSyncPacket(states);
        }

        public static void handle(StrangeAstralVisualSyncPacket message, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            // The whole decoded list is handed to
            // StrangeAstralFreecamClient.setRemoteAstralVisuals in one call on the client.
            context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> StrangeAstralFreecamClient.setRemoteAstralVisuals(message.states)));
            context.setPacketHandled(true);
        }
    }

    /**
     * Holder for one player's astral position, built on the server for broadcasting and on the
     * client by decode. All its fields are final, and a null name becomes an empty string so
     * encode can write it.
     */
    public static class StrangeAstralVisualState {
        public final UUID uuid;
        public final String name;
        public final double x;
        public final double y;
        public final double z;
        public final float yRot;
        public final float xRot;

        public StrangeAstralVisualState(UUID uuid, String name, double x, double y, double z, float yRot, float xRot) {
            this.uuid = uuid;
            this.name = name == null ? "" : name;
            this.x = x;
            this.y = y;
            this.z = z;
            this.yRot = yRot;
            this.xRot = xRot;
        }
    }

    /**
     * A null player sends nothing. Otherwise ALL clients get the player's UUID and trigger
     * DeadpoolGrenadeClientState for it.
     */
    public static void broadcastDeadpoolGrenadeThrow(ServerPlayer player) { if (player != null) CHANNEL.send(PacketDistributor.ALL.noArg(), new DeadpoolGrenadeThrowAnimationPacket(player.m_20148_())); }
    public static void sendDeadpoolDualAction(byte action) { CHANNEL.sendToServer(new DeadpoolDualActionPacket(action)); }
    /**
     * Action codes shared by sendDeadpoolDualAction and DeadpoolDualActionPacket's handler. The
     * byte travels as is, and any value outside 0 to 5 is decoded but matches no branch, so it
     * does nothing.
     */
    public static final byte DEADPOOL_ACTION_PISTOL_LEFT = 0, DEADPOOL_ACTION_KATANA_LEFT = 1, DEADPOOL_ACTION_PISTOL_RIGHT = 2, DEADPOOL_ACTION_KATANA_RIGHT = 3, DEADPOOL_ACTION_RIFLE = 4, DEADPOOL_ACTION_SHOTGUN = 5;

    public static class DeadpoolDualActionPacket {
        final byte action;
        DeadpoolDualActionPacket(byte action) { this.action = action; }
        static void encode(DeadpoolDualActionPacket message, FriendlyByteBuf buf) { buf.writeByte(message.action); }
        static DeadpoolDualActionPacket decode(FriendlyByteBuf buf) { return new DeadpoolDualActionPacket(buf.readByte()); }
        static void handle(DeadpoolDualActionPacket message, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                if (player == null) return;
                // For the pistol, PISTOL_RIGHT (2) maps to MAIN_HAND and PISTOL_LEFT (0) to
                // OFF_HAND. The shot happens only when player.m_21120_ for that hand matches
                // DEADPOOL_PISTOL, and otherwise the action is dropped.
                if (message.action == DEADPOOL_ACTION_PISTOL_LEFT || message.action == DEADPOOL_ACTION_PISTOL_RIGHT) {
                    InteractionHand hand = message.action == DEADPOOL_ACTION_PISTOL_RIGHT ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
                    if (player.m_21120_(hand).m_150930_(ModItems.DEADPOOL_PISTOL.get())) DeadpoolPistolItem.fireFromHand(player, hand);
                } else if (message.action == DEADPOOL_ACTION_RIFLE) {
                    DeadpoolRifleItem.fire(player);
                } else if (message.action == DEADPOOL_ACTION_SHOTGUN) {
                    DeadpoolShotgunItem.fire(player);
                } else if ((message.action == DEADPOOL_ACTION_KATANA_LEFT || message.action == DEADPOOL_ACTION_KATANA_RIGHT)
                        && player.m_21205_().m_150930_(ModItems.DEADPOOL_KATANA.get())
                        && player.m_21206_().m_150930_(ModItems.DEADPOOL_KATANA.get())) {
                    InteractionHand hand = message.action == DEADPOOL_ACTION_KATANA_RIGHT ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
                    DeadpoolKatanaItem.attackFromHand(player, hand);
                }
            });
            context.setPacketHandled(true);
        }
    }

    public static class DeadpoolGrenadeThrowAnimationPacket {
        final UUID player;
        DeadpoolGrenadeThrowAnimationPacket(UUID player) { this.player = player; }
        /**
         * Only the UUID goes on the wire. The client triggers the grenade animation for that
         * player.
         */
        static void encode(DeadpoolGrenadeThrowAnimationPacket message, FriendlyByteBuf buf) { buf.m_130077_(message.player); }
        static DeadpoolGrenadeThrowAnimationPacket decode(FriendlyByteBuf buf) { return new DeadpoolGrenadeThrowAnimationPacket(buf.m_130259_()); }
        static void handle(DeadpoolGrenadeThrowAnimationPacket message, Supplier<NetworkEvent.Context> supplier) { NetworkEvent.Context context = supplier.get(); context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> DeadpoolGrenadeClientState.trigger(message.player))); context.setPacketHandled(true); }
    }

    public static class VisionWatchInventoryPacket {
        /**
         * Server-to-viewer snapshot of another player's inventory and open menu, shown through
         * VisionWatchOverlay.
         */
        final String target; final String title; final List<ItemStack> inventory; final List<ItemStack> menu; final int selected;
        VisionWatchInventoryPacket(String target, List<ItemStack> inventory, List<ItemStack> menu, String title, int selected) { this.target = target; this.inventory = inventory; this.menu = menu; this.title = title; this.selected = selected; }
        /**
         * Writes the size first, then each stack in list order. readStacks consumes them in the
         * same order.
         */
        static void writeStacks(FriendlyByteBuf b, List<ItemStack> stacks) { b.m_130130_(stacks.size()); for (ItemStack stack : stacks) b.m_130055_(stack); }
        // The count read from the wire is capped at 128 stacks.
        static List<ItemStack> readStacks(FriendlyByteBuf b) { int count = Math.min(128, b.m_130242_()); ArrayList<ItemStack> stacks = new ArrayList<>(); for (int i = 0; i < count; i++) stacks.add(b.m_130267_()); return stacks; }
        /**
         * Wire order is target (32), title (96), selected, then the inventory stacks and the menu
         * stacks. This differs from the constructor's parameter order.
         */
        static void encode(VisionWatchInventoryPacket m, FriendlyByteBuf b) { b.m_130072_(m.target, 32); b.m_130072_(m.title, 96); b.m_130130_(m.selected); writeStacks(b, m.inventory); writeStacks(b, m.menu); }
        /**
         * Reads target, title and selected into locals first, because the constructor takes them
         * in a different order from the wire. The two readStacks calls in the argument list then
         * run left to right, inventory before menu.
         */
        static VisionWatchInventoryPacket decode(FriendlyByteBuf b) { String t = b.m_130136_(32); String title = b.m_130136_(96); int selected = b.m_130242_(); return new VisionWatchInventoryPacket(t, readStacks(b), readStacks(b), title, selected); }
        /**
         * All five decoded values go to VisionWatchOverlay.update on the client in one call.
         */
        static void handle(VisionWatchInventoryPacket m, Supplier<NetworkEvent.Context> s) { NetworkEvent.Context c = s.get(); c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> VisionWatchOverlay.update(m.target, m.inventory, m.menu, m.title, m.selected))); c.setPacketHandled(true); }
    }

    public record MystiqueBlockDisguiseSelectionPacket(String blockId) {
        /**
         * This null check repeats the one in sendMystiqueBlockDisguiseSelection, so a record built
         * directly with null still encodes as an empty string.
         */
        static void encode(MystiqueBlockDisguiseSelectionPacket m, FriendlyByteBuf b) { b.m_130072_(m.blockId == null ? "" : m.blockId, 128); }
        static MystiqueBlockDisguiseSelectionPacket decode(FriendlyByteBuf b) { return new MystiqueBlockDisguiseSelectionPacket(b.m_130136_(128)); }
        /**
         * A null sender skips the call. Otherwise the block id, possibly empty, goes to
         * GalactusMod.applyMystiqueBlockDisguiseSelection.
         */
        static void handle(MystiqueBlockDisguiseSelectionPacket m, Supplier<NetworkEvent.Context> s) { NetworkEvent.Context c = s.get(); c.enqueueWork(() -> { ServerPlayer player = c.getSender(); if (player != null) GalactusMod.applyMystiqueBlockDisguiseSelection(player, m.blockId); }); c.setPacketHandled(true); }
    }

    public record MystiqueBlockDisguiseSyncPacket(UUID playerId, String blockId) {
        static void encode(MystiqueBlockDisguiseSyncPacket m, FriendlyByteBuf b) { b.m_130077_(m.playerId); b.m_130072_(m.blockId == null ? "" : m.blockId, 128); }
        static MystiqueBlockDisguiseSyncPacket decode(FriendlyByteBuf b) { return new MystiqueBlockDisguiseSyncPacket(b.m_130259_(), b.m_130136_(128)); }
        /**
         * The client stores the id under the player's UUID in MystiqueBlockDisguiseClientState.
         */
        static void handle(MystiqueBlockDisguiseSyncPacket m, Supplier<NetworkEvent.Context> s) { NetworkEvent.Context c = s.get(); c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> MystiqueBlockDisguiseClientState.set(m.playerId, m.blockId))); c.setPacketHandled(true); }
    }

    public record VisionBlockDisguiseSelectionPacket(String blockId) {
        static void encode(VisionBlockDisguiseSelectionPacket m, FriendlyByteBuf b) { b.m_130072_(m.blockId == null ? "" : m.blockId, 128); }
        static VisionBlockDisguiseSelectionPacket decode(FriendlyByteBuf b) { return new VisionBlockDisguiseSelectionPacket(b.m_130136_(128)); }
        /**
         * Same flow as the Mystique selection, handed to
         * GalactusMod.applyVisionBlockDisguiseSelection instead.
         */
        static void handle(VisionBlockDisguiseSelectionPacket m, Supplier<NetworkEvent.Context> s) { NetworkEvent.Context c = s.get(); c.enqueueWork(() -> { ServerPlayer player = c.getSender(); if (player != null) GalactusMod.applyVisionBlockDisguiseSelection(player, m.blockId); }); c.setPacketHandled(true); }
    }

    public record VisionBlockDisguiseSyncPacket(UUID playerId, String blockId) {
        static void encode(VisionBlockDisguiseSyncPacket m, FriendlyByteBuf b) { b.m_130077_(m.playerId); b.m_130072_(m.blockId == null ? "" : m.blockId, 128); }
        static VisionBlockDisguiseSyncPacket decode(FriendlyByteBuf b) { return new VisionBlockDisguiseSyncPacket(b.m_130259_(), b.m_130136_(128)); }
        /**
         * The client stores the id under the player's UUID in VisionBlockDisguiseClientState.
         */
        static void handle(VisionBlockDisguiseSyncPacket m, Supplier<NetworkEvent.Context> s) { NetworkEvent.Context c = s.get(); c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> VisionBlockDisguiseClientState.set(m.playerId, m.blockId))); c.setPacketHandled(true); }
    }

    /**
     * Builds a snapshot of target and sends it only to viewer. Every slot from 0 to m_6643_()
     * minus 1 of m_150109_() is added after m_41777_(). Menu stacks and a title are added only
     * when f_36096_ differs from f_36095_, and otherwise both stay empty.
     */
    public static void sendVisionWatchInventory(ServerPlayer viewer, ServerPlayer target) {
        List<ItemStack> inventory = new ArrayList<>();
        for (int i = 0; i < target.m_150109_().m_6643_(); i++) inventory.add(target.m_150109_().m_8020_(i).m_41777_());
        List<ItemStack> menu = new ArrayList<>();
        if (target.f_36096_ != target.f_36095_) for (ItemStack stack : target.f_36096_.m_38927_()) menu.add(stack.m_41777_());
        String title = "";
        if (target.f_36096_ != target.f_36095_) {
            // The title comes from the registry key of the open menu's type, looked up through
            // BuiltInRegistries.f_256818_. A null key gives a fixed fallback string. Otherwise the
            // m_135815_ part has its underscores turned into spaces, so chest_menu would read
            // chest menu.
            ResourceLocation id = BuiltInRegistries.f_256818_.m_7981_(target.f_36096_.m_6772_());
            title = id == null ? "Контейнер" : id.m_135815_().replace('_', ' ');
        }
        // The target is named by m_36316_().getName(), and its m_150109_().f_35977_ value is sent
        // as selected. The packet's encode then writes the name with 32 and the title with 96
        // beside them.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer), new VisionWatchInventoryPacket(target.m_36316_().getName(), inventory, menu, title, target.m_150109_().f_35977_));
    }
}

// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraftforge.network;

import java.util.function.Consumer;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkHooks {
    public interface ClientScreenOpener {
        void open(MenuType<?> type, int windowId, Component title, Function<Inventory, AbstractContainerMenu> clientMenu);
    }

    public static ClientScreenOpener clientScreenOpener;

    private static int containerCounter;

    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) {
        // Always null here; Forge builds a real spawn packet.
        return null;
    }

    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier, BlockPos pos) {
        openScreen(player, containerSupplier, buf -> buf.m_130064_(pos));
    }

    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier, Consumer<FriendlyByteBuf> extraDataWriter) {
        // One static counter for all players, where Forge keeps one per player; no old menu is
        // closed, open packet sent or open event posted.
        containerCounter = containerCounter % 100 + 1;
        int windowId = containerCounter;
        AbstractContainerMenu menu = containerSupplier.m_7208_(windowId, player.m_150109_(), player);
        if (menu == null) return;
        player.f_36096_ = menu;
        if (DistExecutor.dist == Dist.CLIENT && clientScreenOpener != null && (SimpleChannel.clientPlayer == null || SimpleChannel.clientPlayer == player)) {
            FriendlyByteBuf extraData = new FriendlyByteBuf();
            extraDataWriter.accept(extraData);
            MenuType<?> type = menu.m_6772_();
            clientScreenOpener.open(type, windowId, containerSupplier.m_5500_(), inv -> IForgeMenuType.create(type, windowId, inv, extraData));
        }
    }
}

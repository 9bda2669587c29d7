// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraftforge.common.extensions;

import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.network.IContainerFactory;

public interface IForgeMenuType<T> {
    /**
     * This map and the three-argument create below that reads it exist only in this stub; Forge's
     * IForgeMenuType keeps no factory table.
     */
    Map<MenuType<?>, IContainerFactory<?>> FACTORIES = new WeakHashMap<>();

    static <T extends AbstractContainerMenu> MenuType<T> create(IContainerFactory<T> factory) {
        MenuType<T> type = new MenuType<>(factory);
        synchronized (FACTORIES) {
            FACTORIES.put(type, factory);
        }
        return type;
    }

    static AbstractContainerMenu create(MenuType<?> type, int windowId, Inventory inv, FriendlyByteBuf extraData) {
        IContainerFactory<?> factory;
        synchronized (FACTORIES) {
            factory = FACTORIES.get(type);
        }
        return factory != null ? factory.create(windowId, inv, extraData) : type.m_39985_(windowId, inv);
    }
}

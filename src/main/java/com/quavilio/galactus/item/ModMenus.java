/*
 * Registers the skinograph menu type under galaxy. IForgeMenuType.create lets the client rebuild a
 * SkinographMenu from the window id, the player inventory and the value returned by
 * data.m_130135_(). Whatever opens this menu on the server must write that value into the extra
 * data buffer first.
 */
package com.quavilio.galactus.item;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModMenus {
	public static final DeferredRegister<MenuType<?>> MENUS =
		DeferredRegister.create(ForgeRegistries.MENU_TYPES, "galaxy");

	public static final RegistryObject<MenuType<SkinographMenu>> SKINOGRAPH =
		MENUS.register("skinograph", () -> IForgeMenuType.create((windowId, inventory, data) ->
			new SkinographMenu(windowId, inventory, data.m_130135_())));

	private ModMenus() {
	}
}

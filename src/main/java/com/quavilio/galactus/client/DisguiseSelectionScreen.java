/*
 * Lets the player pick a disguise for either the mystique or the vision variant, on two tabs
 * rebuilt from the same fields. The players tab cycles a numbered skin, shows it on a rotating
 * preview and sends the skin index and nickname. The blocks tab filters, pages and highlights a
 * block list built once in the constructor, then sends the chosen registry id. Every click that
 * changes state calls rebuild, which re-adds the widgets for the active tab, while render draws
 * the panel around them each frame.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.network.GalaxyNetwork;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.joml.Quaternionf;

public final class DisguiseSelectionScreen extends Screen {
	/**
	 * Skin indices run 0 to SKIN_COUNT - 1 and wrap with floorMod, but are shown 1-based.
	 */
	public static final int SKIN_COUNT = 52;
	/**
	 * Two columns by three rows, matching the slot layout used in both initBlocksTab and
	 * renderBlocksTab.
	 */
	private static final int BLOCKS_PER_PAGE = 6;
	private static final int PANEL_W = 350;
	private static final int PANEL_H = 238;

	private final boolean mystique;
	private final String initialName;
	private int selected;
	private EditBox nameBox;
	private PreviewPlayer preview;
	private boolean blocksTab;
	private final List<Block> blocks = new ArrayList<>();
	private int blockPage;
	private ResourceLocation selectedBlockId;
	private String blockFilter = "";
	private EditBox blockSearch;

	private DisguiseSelectionScreen(boolean mystique, int selected, String name) {
		super(Component.m_237113_(mystique ? "Маскировка Мистик" : "Маскировка Вижна"));
		this.mystique = mystique;
		this.selected = Math.floorMod(selected, SKIN_COUNT);
		this.initialName = name == null ? "" : name;
		// Blocks.f_50016_ and any block whose m_5456_ is Items.f_41852_ are skipped, and the rest
		// are sorted by registry id string, with a null id sorting as "".
		BuiltInRegistries.f_256975_.m_123024_().filter(block -> block != Blocks.f_50016_ && block.m_5456_() != Items.f_41852_)
				.sorted(Comparator.comparing(block -> {
					ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(block);
					return id == null ? "" : id.toString();
				}))
				.forEach(blocks::add);
	}

	public static void open(boolean mystique, int selected, String name) {
		Minecraft.m_91087_().m_91152_(new DisguiseSelectionScreen(mystique, selected, name));
	}

	@Override
	protected void m_7856_() {
		// Seeded from the client state only while still null, so a block picked earlier on this
		// screen survives later calls to this method.
		if (selectedBlockId == null && f_96541_ != null && f_96541_.f_91074_ != null) {
			selectedBlockId = mystique
					? MystiqueBlockDisguiseClientState.getSelected(f_96541_.f_91074_.m_20148_())
					: VisionBlockDisguiseClientState.get(f_96541_.f_91074_.m_20148_());
		}
		rebuild();
	}

	private int panelX() {
		return f_96543_ / 2 - PANEL_W / 2;
	}

	/**
	 * Centres vertically but clamps into [10, f_96544_ - PANEL_H - 16], never above 10; e.g.
	 * f_96544_ = 240 gives centered 1, maxY 10, so the panel sits at 10.
	 */
	private int panelY() {
		int centered = f_96544_ / 2 - PANEL_H / 2;
		int maxY = Math.max(10, f_96544_ - PANEL_H - 16);
		return Math.max(10, Math.min(centered, maxY));
	}

	/**
	 * Every tab switch, page turn, block pick, search and clear re-runs this, so positions, the §b
	 * highlight on the active tab and the chosen block's label are all recomputed from the current
	 * fields.
	 */
	private void rebuild() {
		m_169413_();
		int x = panelX();
		int y = panelY();
		int tabY = y + 36;
		m_142416_(Button.m_253074_(Component.m_237113_(blocksTab ? "Игроки" : "§bИгроки"), button -> {
					blocksTab = false;
					rebuild();
				})
				.m_252987_(x + 12, tabY, 88, 20)
				.m_253136_());
		m_142416_(Button.m_253074_(Component.m_237113_(blocksTab ? "§bБлоки" : "Блоки"), button -> {
					blocksTab = true;
					rebuild();
				})
				.m_252987_(x + 106, tabY, 88, 20)
				.m_253136_());
		if (blocksTab) {
			initBlocksTab();
		} else {
			initPlayersTab();
		}
	}

	private void initPlayersTab() {
		int x = panelX();
		int y = panelY();
		int rightX = x + 145;
		int rightW = 191;
		// floorMod keeps the index in range when it goes below zero: from 0, "◀" gives 51.
		m_142416_(Button.m_253074_(Component.m_237113_("◀"), button -> selected = Math.floorMod(selected - 1, SKIN_COUNT))
				.m_252987_(rightX, y + 88, 28, 21)
				.m_253136_());
		m_142416_(
				Button.m_253074_(Component.m_237113_("▶"), button -> selected = Math.floorMod(selected + 1, SKIN_COUNT))
						.m_252987_(rightX + rightW - 28, y + 88, 28, 21)
						.m_253136_());
		nameBox = new EditBox(f_96547_, rightX, y + 132, rightW, 21, Component.m_237113_("Ник маскировки"));
		nameBox.m_94199_(32);
		nameBox.m_94144_(initialName);
		nameBox.m_257771_(Component.m_237113_("Ник..."));
		m_142416_(nameBox);
		m_142416_(Button.m_253074_(Component.m_237113_("§aПрименить облик"), button -> {
					// The nickname is read from the box at click time, not from initialName.
					GalaxyNetwork.sendDisguiseSelection(mystique, selected, nameBox.m_94155_());
					m_7379_();
				})
				.m_252987_(rightX, y + 163, rightW, 23)
				.m_253136_());
		m_264313_(nameBox);
	}

	/**
	 * Trims and lowercases the filter, then keeps blocks whose registry id or display name
	 * contains it; e.g. " Stone " matches on "stone". An empty filter returns the shared blocks
	 * list itself.
	 */
	private List<Block> filteredBlocks() {
		String filter = blockFilter == null ? "" : blockFilter.trim().toLowerCase(Locale.ROOT);
		if (filter.isEmpty()) {
			return blocks;
		}
		List<Block> result = new ArrayList<>();
		for (Block block : blocks) {
			ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(block);
			String key = id == null ? "" : id.toString().toLowerCase(Locale.ROOT);
			String name = block.m_49954_().getString().toLowerCase(Locale.ROOT);
			if (key.contains(filter) || name.contains(filter)) {
				result.add(block);
			}
		}
		return result;
	}

	/**
	 * Drops one trailing character at a time until the text plus "…" fits maxWidth; if nothing
	 * fits, only "…" is returned.
	 */
	private String compactName(String name, int maxWidth) {
		if (f_96547_.m_92895_(name) <= maxWidth) {
			return name;
		}
		String base = name;
		while (!base.isEmpty() && f_96547_.m_92895_(base + "…") > maxWidth) {
			base = base.substring(0, base.length() - 1);
		}
		return base + "…";
	}

	private String compactName(Block block, int maxWidth) {
		return compactName(block.m_49954_().getString(), maxWidth);
	}

	private void initBlocksTab() {
		int x = panelX();
		int y = panelY();
		int searchY = y + 60;
		blockSearch = new EditBox(f_96547_, x + 12, searchY, 206, 20, Component.m_237113_("Поиск блока"));
		blockSearch.m_94199_(80);
		blockSearch.m_94144_(blockFilter);
		blockSearch.m_257771_(Component.m_237113_("Поиск блока..."));
		m_142416_(blockSearch);
		m_142416_(Button.m_253074_(Component.m_237113_("Найти"), button -> applyBlockSearch())
				.m_252987_(x + 224, searchY, 58, 20)
				.m_253136_());
		m_142416_(Button.m_253074_(Component.m_237113_("×"), button -> {
					blockFilter = "";
					blockPage = 0;
					rebuild();
				})
				.m_252987_(x + 288, searchY, 26, 20)
				.m_253136_());
		m_142416_(Button.m_253074_(Component.m_237113_("§aВыбрать"), button -> {
					// With no block selected, the button does nothing and the screen stays open.
					if (selectedBlockId != null) {
						if (mystique) {
							GalaxyNetwork.sendMystiqueBlockDisguiseSelection(selectedBlockId.toString());
						} else {
							GalaxyNetwork.sendVisionBlockDisguiseSelection(selectedBlockId.toString());
						}
						m_7379_();
					}
				})
				.m_252987_(x + 12, y + 86, 88, 20)
				.m_253136_());
		List<Block> view = filteredBlocks();
		// Ceiling division with a minimum of one page: 13 blocks give (13 + 5) / 6 = 3 pages, and
		// an empty result still gives 1, so the clamp below never yields a negative page.
		int pages = Math.max(1, (view.size() + BLOCKS_PER_PAGE - 1) / BLOCKS_PER_PAGE);
		blockPage = Math.max(0, Math.min(blockPage, pages - 1));
		int start = blockPage * BLOCKS_PER_PAGE;
		for (int slot = 0; slot < BLOCKS_PER_PAGE; slot++) {
			int index = start + slot;
			if (index >= view.size()) {
				break;
			}
			Block block = view.get(index);
			ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(block);
			boolean chosen = id != null && id.equals(selectedBlockId);
			// Slot 3, for example, lands in column 1, row 1, at x + 176 and y + 142; the button
			// starts 22 to the right so the icon drawn in renderBlocksTab stays visible beside it.
			int col = slot % 2;
			int row = slot / 2;
			int bx = x + 12 + col * 164;
			int by = y + 111 + row * 31;
			String label = compactName(block, 112);
			if (chosen) label = "§b" + label;
			m_142416_(Button.m_253074_(Component.m_237113_(label), button -> {
						// The lambda captures this slot's id, which may be null if the registry
						// has none.
						selectedBlockId = id;
						rebuild();
					})
					.m_252987_(bx + 22, by, 138, 22)
					.m_253136_());
		}
		int bottomY = y + 207;
		m_142416_(Button.m_253074_(Component.m_237113_("◀"), button -> {
					// These guards keep the page within the range computed on this rebuild; a
					// filter change resets the page to 0 through applyBlockSearch or the clear
					// button.
					if (blockPage > 0) {
						blockPage--;
						rebuild();
					}
				})
				.m_252987_(x + 12, bottomY, 28, 20)
				.m_253136_());
		m_142416_(Button.m_253074_(Component.m_237113_("▶"), button -> {
					if (blockPage + 1 < pages) {
						blockPage++;
						rebuild();
					}
				})
				.m_252987_(x + 46, bottomY, 28, 20)
				.m_253136_());
		m_264313_(blockSearch);
	}

	/**
	 * Does nothing until the blocks tab has created the search box.
	 */
	private void applyBlockSearch() {
		if (blockSearch == null) return;
		blockFilter = blockSearch.m_94155_();
		blockPage = 0;
		rebuild();
	}

	@Override
	public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
		// Enter runs the block search
		if (blocksTab && blockSearch != null && keyCode == 257) {
			applyBlockSearch();
			return true;
		}
		return super.m_7933_(keyCode, scanCode, modifiers);
	}

	public boolean m_7043_() {
		return false;
	}

	@Override
	public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		int x = panelX();
		int y = panelY();
		int accent = mystique ? 0xFF55BFFF : 0xFFF3C94F;
		// Layers are drawn back to front: shadow border, panel body, header strip, accent line,
		// then the title in the accent colour.
		g.m_280509_(x - 4, y - 4, x + PANEL_W + 4, y + PANEL_H + 4, 0x88000000);
		g.m_280509_(x, y, x + PANEL_W, y + PANEL_H, 0xEE09151E);
		g.m_280509_(x + 2, y + 2, x + PANEL_W - 2, y + 29, 0xF5102833);
		g.m_280509_(x + 2, y + 29, x + PANEL_W - 2, y + 31, accent);
		g.m_280653_(f_96547_, f_96539_, x + PANEL_W / 2, y + 10, accent);
		if (blocksTab) {
			renderBlocksTab(g, x, y);
		} else {
			renderPlayersTab(g, x, y, partialTick);
		}
		// Called last so the added widgets are drawn over the panel.
		super.m_88315_(g, mouseX, mouseY, partialTick);
	}

	private void renderPlayersTab(GuiGraphics g, int x, int y, float partialTick) {
		int cardX = x + 12;
		int cardY = y + 66;
		int cardW = 118;
		int cardH = 154;
		g.m_280509_(cardX, cardY, cardX + cardW, cardY + cardH, 0xCC0B1922);
		g.m_280509_(cardX + 2, cardY + 2, cardX + cardW - 2, cardY + 20, 0xDD122631);
		g.m_280653_(f_96547_, Component.m_237113_("ПРЕДПРОСМОТР"), cardX + cardW / 2, cardY + 7, 0x8FB7C7);
		renderPreview(g, partialTick, cardX + cardW / 2, cardY + 129);
		g.m_280653_(f_96547_, Component.m_237113_((selected + 1) + " / " + SKIN_COUNT), cardX + cardW / 2, cardY + 139, 0xD8EDF5);
		int rightX = x + 145;
		int rightW = 191;
		int rightCenter = rightX + rightW / 2;
		g.m_280614_(f_96547_, Component.m_237113_("Готовый облик"), rightX, y + 70, 0x8FB7C7, false);
		// Zero-padded to two digits, so selected 4 shows "05 / 52".
		g.m_280653_(f_96547_, Component.m_237113_(String.format("%02d / %02d", selected + 1, SKIN_COUNT)), rightCenter, y + 95, 0xEAF8FF);
		g.m_280614_(f_96547_, Component.m_237113_("Отображаемый ник"), rightX, y + 119, 0xD8EDF5, false);
	}

	private void renderBlocksTab(GuiGraphics g, int x, int y) {
		List<Block> view = filteredBlocks();
		// Uses blockPage as clamped by initBlocksTab during the last rebuild, so the highlighted
		// slots and the page counter match the buttons.
		int pages = Math.max(1, (view.size() + BLOCKS_PER_PAGE - 1) / BLOCKS_PER_PAGE);
		int start = blockPage * BLOCKS_PER_PAGE;
		g.m_280614_(f_96547_, Component.m_237113_("Найдено: " + view.size()), x + 108, y + 91, 0x7898A7, false);
		String selectedText = "не выбран";
		if (selectedBlockId != null) {
			Block selectedBlock = BuiltInRegistries.f_256975_.m_7745_(selectedBlockId);
			// An id that no longer resolves to a real block falls back to the "не выбран" text.
			if (selectedBlock != null && selectedBlock != Blocks.f_50016_) {
				selectedText = compactName(selectedBlock, 170);
			}
		}
		g.m_280614_(f_96547_, Component.m_237113_("Выбран: " + selectedText), x + 82, y + 213, 0x9EC5D4, false);
		g.m_280614_(f_96547_, Component.m_237113_((blockPage + 1) + "/" + pages), x + 305, y + 213, 0x6F95A5, false);
		for (int slot = 0; slot < BLOCKS_PER_PAGE; slot++) {
			int index = start + slot;
			if (index >= view.size()) {
				break;
			}
			Block block = view.get(index);
			ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(block);
			boolean chosen = id != null && id.equals(selectedBlockId);
			int col = slot % 2;
			int row = slot / 2;
			int bx = x + 12 + col * 164;
			int by = y + 111 + row * 31;
			g.m_280509_(bx, by, bx + 160, by + 22, chosen ? 0xAA245565 : 0x66081620);
			ItemStack icon = new ItemStack(block.m_5456_());
			if (!icon.m_41619_()) {
				g.m_280480_(icon, bx + 4, by + 4);
			}
		}
	}

	private void renderPreview(GuiGraphics g, float partialTick, int px, int py) {
		if (f_96541_ == null || f_96541_.f_91073_ == null) {
			return;
		}
		// The preview player is reused across frames and only recreated when its level no longer
		// matches f_96541_.f_91073_.
		if (preview == null || preview.m_9236_() != f_96541_.f_91073_) {
			preview = new PreviewPlayer(f_96541_.f_91073_,
					new GameProfile(UUID.fromString("00000000-0000-0000-0000-000000000052"), "DisguisePreview"));
		}
		// The texture path is 1-based with three digits: selected 0 gives "disguises/skin_001".
		String texture = String.format("disguises/skin_%03d", selected + 1);
		// One full turn every 9000 ms: 4500 ms into the cycle gives 180 degrees, applied to every
		// body, head and previous rotation field so the model does not lag between frames.
		float angle = (System.currentTimeMillis() % 9000L) / 9000.0F * 360.0F;
		float oldBody = preview.f_20883_;
		// The finally block clears the texture registered under the preview's id and puts back
		// f_20883_, even if drawing throws.
		try {
			preview.f_20883_ = angle;
			preview.f_20884_ = angle;
			preview.m_146922_(angle);
			preview.f_19859_ = angle;
			preview.f_20885_ = angle;
			preview.f_20886_ = angle;
			preview.m_146926_(0);
			preview.f_19860_ = 0;
			SkinographPreviewState.set(preview.m_20148_(), texture);
			InventoryScreen.m_280432_(g, px, py, 42, new Quaternionf().rotationZ((float) Math.PI), null, preview);
		} finally {
			SkinographPreviewState.clear(preview.m_20148_());
			preview.f_20883_ = oldBody;
		}
	}

	private static final class PreviewPlayer extends RemotePlayer {
		private PreviewPlayer(ClientLevel level, GameProfile profile) {
			super(level, profile);
		}

	}
}

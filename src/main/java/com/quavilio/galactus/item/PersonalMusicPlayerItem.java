/*
 * An item whose use action and tooltip both depend on the track count that GalactusMod reports.
 * The selected track index lives in the stack's tag under TRACK_TAG. Using the item reports an
 * empty library, toggles playback, or opens the music library at the stored track. All of this
 * work is delegated to GalactusMod, so the item holds no fields of its own beyond its tag keys.
 */
package com.quavilio.galactus.item;

import com.quavilio.galactus.GalactusMod;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class PersonalMusicPlayerItem extends Item {
	private static final String TRACK_TAG = "GalaxyMusicTrack";
	private static final String PLAYING_TAG = "GalaxyMusicPlaying";

	public PersonalMusicPlayerItem(Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.m_21120_(hand);
		// When level.f_46443_ is true the method returns at once, so the ServerPlayer casts below
		// run only when it is false.
		if (level.f_46443_) {
			return InteractionResultHolder.m_19092_(stack, true);
		}

		int trackCount = GalactusMod.getPersonalMusicTrackCount();
		// A count of zero or less sends the red empty-library message and returns the stack
		// without opening the library.
		if (trackCount <= 0) {
			player.m_5661_(Component.m_237115_("message.galaxy.music_player.empty").m_130940_(ChatFormatting.RED), true);
			return InteractionResultHolder.m_19100_(stack);
		}

		// When player.m_6144_() is true, playback is toggled through GalactusMod and the library
		// is not opened.
		if (player.m_6144_()) {
			GalactusMod.togglePersonalMusic((ServerPlayer) player, stack);
			return InteractionResultHolder.m_19090_(stack);
		}

		// floorMod wraps any stored index into 0..trackCount-1, including negative values and an
		// index that is too large for the current list: stored 7 with 5 tracks gives 2, and stored
		// -1 gives 4.
		int track = Math.floorMod(stack.m_41784_().m_128451_(TRACK_TAG), trackCount);
		GalactusMod.openMusicLibrary((ServerPlayer) player, false, player.m_20183_(), track);
		return InteractionResultHolder.m_19090_(stack);
	}

	@Override
	public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
		int trackCount = GalactusMod.getPersonalMusicTrackCount();
		// This uses the same wrap as m_7203_. With no tracks the index falls back to 0, so
		// floorMod never divides by zero, and the name is still looked up for index 0.
		int track = trackCount <= 0 ? 0 : Math.floorMod(stack.m_41784_().m_128451_(TRACK_TAG), trackCount);
		tooltip.add(Component.m_237110_("tooltip.galaxy.music_player.track",
			GalactusMod.getPersonalMusicTrackName(track)).m_130940_(ChatFormatting.AQUA));
		tooltip.add(Component.m_237113_("ПКМ — открыть библиотеку").m_130940_(ChatFormatting.GRAY));
		tooltip.add(Component.m_237113_("Shift + ПКМ — пауза / продолжить").m_130940_(ChatFormatting.AQUA));
		tooltip.add(Component.m_237113_("На поясе: G — открыть плеер").m_130940_(ChatFormatting.GOLD));
		// The two extra lines are added only while Screen.m_96638_() returns true.
		if (Screen.m_96638_()) {
			tooltip.add(Component.m_237113_("Можно надеть в слот Curios: Пояс").m_130940_(ChatFormatting.DARK_GRAY));
			tooltip.add(Component.m_237113_("Выбранный трек и очередь сохраняются в плеере").m_130940_(ChatFormatting.DARK_GRAY));
		}
		super.m_7373_(stack, level, tooltip, flag);
	}
}

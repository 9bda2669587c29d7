/*
 * Client screen that shows a received track list, filters it by a search box and a favourites-only
 * mode, and reports the player's choices through GalaxyNetwork.musicLibraryAction with the dj flag
 * and block position. Every filter change goes through rebuild, which recomputes the visible index
 * list, moves selected into it when it was filtered out, clamps scroll and refreshes the button
 * labels. Rendering and click handling both map row r to visible.get(scroll + r), so both read the
 * same track for a row. Favourites are flipped locally and sent to the server at the same moment.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.network.GalaxyNetwork;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

public final class MusicLibraryScreen extends Screen {
    private static final int PANEL_W = 430;
    private static final int PANEL_H = 314;
    private static final int SIDE_W = 112;
    private static final int ROW_H = 20;
    private static final int ROWS = 8;

    /**
     * Passed unchanged in the play, stop and favourite messages; when true, selection changes are
     * not sent at all (see sendSelection).
     */
    private final boolean dj;
    private final BlockPos pos;
    /**
     * Indices into this list identify tracks everywhere else: in visible, favorites, selected and
     * every network message.
     */
    private final List<String> tracks;
    private final Set<Integer> favorites;
    /**
     * Track indices that pass the current filters, in list order.
     */
    private final List<Integer> visible = new ArrayList<>();

    /**
     * A track index, not a row position; it can point outside visible when nothing matches.
     */
    private int selected;
    /**
     * Index into visible of the top shown row, kept within 0..max(0, visible.size() - ROWS).
     */
    private int scroll;
    /**
     * Together with lastClick, remembers the previous row click for double-click detection; -1
     * matches no track index.
     */
    private int lastClicked = -1;
    private boolean favoritesOnly;
    private long lastClick;

    private EditBox search;
    private Button allButton, favoritesButton, favoriteButton, playButton, stopButton;

    private MusicLibraryScreen(boolean dj, BlockPos pos, int selected, List<String> tracks, List<Integer> favorites) {
        super(Component.m_237113_(dj ? "Музыка — стол диджея" : "Музыкальный плеер"));
        this.dj = dj;
        this.pos = pos;
        this.tracks = List.copyOf(tracks);
        // floorMod wraps an out-of-range start index into the list: -1 with 10 tracks becomes 9,
        // and 12 becomes 2.
        this.selected = tracks.isEmpty() ? 0 : Math.floorMod(selected, tracks.size());
        this.favorites = new HashSet<>(favorites);
    }

    public static void open(boolean dj, BlockPos pos, int selected,
                            List<String> tracks, List<Integer> favorites) {
        Minecraft.m_91087_().m_91152_(new MusicLibraryScreen(dj, pos, selected, tracks, favorites));
    }

    private int left() { return (this.f_96543_ - PANEL_W) / 2; }
    /**
     * The panel is centred, but its top never goes above y = 8 on short windows.
     */
    private int top() { return Math.max(8, (this.f_96544_ - PANEL_H) / 2); }
    private int contentLeft() { return left() + SIDE_W + 18; }
    /**
     * Width of the list column: 430 - 112 - 30 = 288 px.
     */
    private int contentWidth() { return PANEL_W - SIDE_W - 30; }
    private int listTop() { return top() + 85; }

    @Override
    protected void m_7856_() {
        int l = left();
        int t = top();
        int cx = contentLeft();
        int cw = contentWidth();

        this.search = new EditBox(this.f_96547_, cx, t + 45, cw, 22, Component.m_237113_("Поиск песни"));
        this.search.m_257771_(Component.m_237113_("Поиск по названию..."));
        // Each edit to the search text refilters at once.
        this.search.m_94151_(value -> rebuild());
        m_142416_(this.search);

        this.allButton = m_142416_(Button.m_253074_(
                        Component.m_237113_("♫  Все песни"), b -> setFavoritesOnly(false))
                .m_252987_(l + 12, t + 55, SIDE_W - 24, 22).m_253136_());
        this.favoritesButton = m_142416_(Button.m_253074_(
                        Component.m_237113_("★  Избранное"), b -> setFavoritesOnly(true))
                .m_252987_(l + 12, t + 81, SIDE_W - 24, 22).m_253136_());
        this.favoriteButton = m_142416_(Button.m_253074_(
                        Component.m_237119_(), b -> toggleFavorite())
                .m_252987_(l + 12, t + 112, SIDE_W - 24, 22).m_253136_());

        this.playButton = m_142416_(Button.m_253074_(
                        Component.m_237113_("▶  Играть"), b -> sendPlay())
                .m_252987_(cx, t + 273, 102, 24).m_253136_());
        this.stopButton = m_142416_(Button.m_253074_(
                        Component.m_237113_("■  Стоп"), b -> send(0))
                .m_252987_(cx + 108, t + 273, 82, 24).m_253136_());
        m_142416_(Button.m_253074_(
                        Component.m_237113_("Готово"), b -> m_7379_())
                .m_252987_(cx + cw - 74, t + 273, 74, 24).m_253136_());

        rebuild();
        ensureVisible();
        labels();
    }

    /**
     * Does nothing when the mode is unchanged; otherwise it jumps back to the top, refilters and,
     * if anything matches, reports the possibly moved selection.
     */
    private void setFavoritesOnly(boolean value) {
        if (favoritesOnly == value) {
            return;
        }
        this.favoritesOnly = value;
        this.scroll = 0;
        rebuild();
        if (!visible.isEmpty()) {
            if (!visible.contains(selected)) {
                selected = visible.get(0);
            }
            sendSelection();
        }
    }

    private void rebuild() {
        visible.clear();
        // The search box is null until setup creates it, and the query then counts as empty;
        // matching is a case-insensitive substring test.
        String q = this.search == null ? "" : this.search.m_94155_().trim().toLowerCase(Locale.ROOT);
        for (int i = 0; i < tracks.size(); i++) {
            if (favoritesOnly && !favorites.contains(i)) {
                continue;
            }
            if (q.isEmpty() || tracks.get(i).toLowerCase(Locale.ROOT).contains(q)) {
                visible.add(i);
            }
        }
        // When nothing matches, selected keeps its old value, so the footer still names the
        // previous track.
        if (!visible.isEmpty() && !visible.contains(selected)) {
            selected = visible.get(0);
        }
        // Clamps scroll to 0..size-ROWS. For example, 12 matches with 8 rows allows offsets 0 to
        // 4.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, visible.size() - ROWS)));
        ensureVisible();
        labels();
    }

    /**
     * Scrolls as little as needed to bring the selected row into the window. For example, if it is
     * at position 15 with scroll 0, scroll becomes 8.
     */
    private void ensureVisible() {
        int at = visible.indexOf(selected);
        // A selection outside the filtered list leaves scroll as it is.
        if (at < 0) return;
        if (at < scroll) scroll = at;
        if (at >= scroll + ROWS) scroll = at - ROWS + 1;
    }

    private void toggleFavorite() {
        if (visible.isEmpty() || tracks.isEmpty()) {
            return;
        }
        // add returns false when the index is already present, so this pair flips membership;
        // action 3 is sent in both directions.
        if (!favorites.add(selected)) {
            favorites.remove(selected);
        }
        GalaxyNetwork.musicLibraryAction(dj, pos, selected, 3);
        // In favourites-only mode a removed track has to leave the list, and rebuild then moves
        // the selection to the first remaining favourite.
        if (favoritesOnly && !favorites.contains(selected)) {
            rebuild();
        }
        labels();
    }

    private void send(int action) {
        // With an empty filtered list nothing is sent, even though selected still holds an index.
        if (!visible.isEmpty()) {
            GalaxyNetwork.musicLibraryAction(dj, pos, selected, action);
        }
    }

    private void sendPlay() {
        // Action 2 in favourites-only mode, 1 otherwise, matching the queue label shown in the
        // footer.
        send(favoritesOnly ? 2 : 1);
    }

    private void sendSelection() {
        // Sent on row clicks and mode switches but not on search edits, with action 5 or 4 chosen
        // by mode.
        if (!dj && !tracks.isEmpty()) {
            GalaxyNetwork.musicLibraryAction(false, pos, selected, favoritesOnly ? 5 : 4);
        }
    }

    private void labels() {
        // Null checks let this run before setup has created the buttons; the flag is false on the
        // button of the mode already in use.
        if (allButton != null) allButton.f_93623_ = favoritesOnly;
        if (favoritesButton != null) favoritesButton.f_93623_ = !favoritesOnly;
        if (favoriteButton != null) {
            favoriteButton.m_93666_(Component.m_237113_(favorites.contains(selected) ? "★  Убрать" : "☆  В избранное"));
        }
        if (playButton != null) {
            playButton.m_93666_(Component.m_237113_(favoritesOnly ? "▶  Играть избранное" : "▶  Играть отсюда"));
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int l = contentLeft();
        int r = l + contentWidth();
        int lt = listTop();
        // A row is hit by a left click inside the list column. For example, with the list at y
        // 100, mouseY 145 and scroll 3, the row is 3 + 45/20 = 5.
        if (button == 0 && mouseX >= l && mouseX < r && mouseY >= lt && mouseY < lt + ROWS * ROW_H) {
            int at = scroll + (int) ((mouseY - lt) / ROW_H);
            // Clicks below the last match fall through to the default handling.
            if (at < visible.size()) {
                int clicked = visible.get(at);
                long now = Util.m_137550_();
                selected = clicked;
                labels();
                sendSelection();
                // A second click on the same row within 350 ms starts playback.
                if (lastClicked == clicked && now - lastClick < 350L) {
                    sendPlay();
                }
                lastClicked = clicked;
                lastClick = now;
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (!visible.isEmpty()) {
            this.scroll = Math.max(0, Math.min(Math.max(0, visible.size() - ROWS), this.scroll - (int) Math.signum(delta)));
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        this.m_280273_(g);
        int l = left();
        int t = top();
        int cx = contentLeft();
        int cw = contentWidth();
        int lt = listTop();

        g.m_280509_(l - 2, t - 2, l + PANEL_W + 2, t + PANEL_H + 2, -402124519);
        g.m_280509_(l, t, l + PANEL_W, t + PANEL_H, -267246544);
        g.m_280509_(l + 1, t + 1, l + PANEL_W - 1, t + 37, -16049627);
        g.m_280509_(l + SIDE_W, t + 38, l + SIDE_W + 1, t + PANEL_H - 10, -14072237);

        g.m_280653_(this.f_96547_, this.f_96539_, l + 215, t + 12, 6874879);
        g.m_280056_(this.f_96547_, "БИБЛИОТЕКА", l + 14, t + 43, 7178647, false);
        g.m_280056_(this.f_96547_, "Двойной клик", l + 15, t + 151, 6520460, false);
        g.m_280056_(this.f_96547_, "запускает трек", l + 15, t + 161, 6520460, false);

        g.m_280509_(cx - 2, lt - 2, cx + cw + 2, lt + ROWS * ROW_H + 2, -14204338);
        g.m_280509_(cx, lt, cx + cw, lt + ROWS * ROW_H, -402189026);

        for (int row = 0; row < ROWS && scroll + row < visible.size(); row++) {
            int index = visible.get(scroll + row);
            int y = lt + row * ROW_H;
            boolean hover = mx >= cx && mx < cx + cw && my >= y && my < y + ROW_H;
            // The selection highlight takes precedence over hover, and hover over the stripes on
            // odd rows.
            if (index == selected) {
                g.m_280509_(cx + 2, y + 1, cx + cw - 7, y + ROW_H - 1, -602444422);
                g.m_280509_(cx + 2, y + 1, cx + 5, y + ROW_H - 1, -10230543);
            } else if (hover) {
                g.m_280509_(cx + 2, y + 1, cx + cw - 7, y + ROW_H - 1, 2049394258);
            } else if ((row & 1) != 0) {
                g.m_280509_(cx + 2, y + 1, cx + cw - 7, y + ROW_H - 1, 605564216);
            }
            // Shows the 1-based position in the full list, not in the filtered list, padded to two
            // digits.
            g.m_280056_(this.f_96547_, String.format(Locale.ROOT, "%02d", index + 1), cx + 10, y + 6, 7243668, false);
            g.m_280056_(this.f_96547_, favorites.contains(index) ? "★" : "·", cx + 37, y + 6,
                    favorites.contains(index) ? 16771211 : 5466229, false);
            g.m_280056_(this.f_96547_, tracks.get(index), cx + 52, y + 6,
                    index == selected ? 0xFFFFFF : 13162462, false);
        }
        if (visible.isEmpty()) {
            g.m_280137_(this.f_96547_, favoritesOnly ? "В избранном пока пусто" : "Ничего не найдено",
                    cx + cw / 2, lt + 82, 9347756);
        }
        if (visible.size() > ROWS) {
            int barX = cx + cw - 5;
            int barH = ROWS * ROW_H;
            // The thumb is proportional to the share of rows visible, with a minimum of 18 px. For
            // example, 32 matches gives 160*8/32 = 40.
            int thumbH = Math.max(18, barH * ROWS / visible.size());
            // The thumb moves over the bar's free length in proportion to scroll: with 32 matches,
            // thumbH 40 and scroll 12 of 24, it sits (160 - 40) * 12 / 24 = 60 px down.
            int thumbY = lt + (barH - thumbH) * scroll / Math.max(1, visible.size() - ROWS);
            g.m_280509_(barX, lt + 1, barX + 3, lt + barH - 1, -14665916);
            g.m_280509_(barX, thumbY, barX + 3, thumbY + thumbH, -10363669);
        }

        int footerY = t + 247;
        g.m_280509_(cx, footerY, cx + cw, footerY + 20, -1224009181);
        String selectedName = tracks.isEmpty() ? "—" : tracks.get(Math.floorMod(selected, tracks.size()));
        g.m_280056_(this.f_96547_, "Выбрано:", cx + 8, footerY + 6, 7508125, false);
        g.m_280056_(this.f_96547_, selectedName, cx + 58, footerY + 6, 15268095, false);
        String queue = favoritesOnly ? "★ очередь избранного" : "♫ очередь всех песен";
        // The queue label is measured so it can be right-aligned 8 px from the list's edge.
        int qWidth = this.f_96547_.m_92895_(queue);
        g.m_280056_(this.f_96547_, queue, cx + cw - qWidth - 8, footerY + 6, 7392217, false);

        g.m_280056_(this.f_96547_, "Показано " + visible.size() + " из " + tracks.size(),
                l + 14, t + PANEL_H - 18, 6585995, false);
        super.m_88315_(g, mx, my, partial);
    }

    @Override public boolean m_7043_() { return false; }
}

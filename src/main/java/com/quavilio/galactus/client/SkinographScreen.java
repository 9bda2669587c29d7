/*
 * Client screen for the skinograph table with two tabs. Create pages through the table's recipe
 * list and sends a craft request for the chosen index. Edit pages through the variants of the
 * token in the menu's input slot, shows the selected one on a spinning player model and sends an
 * apply request. Button clicks only switch the tab, step an index or send a network message, and
 * updateControls then places and enables the buttons for the current tab. Each frame, render first
 * resyncs the variant selection from the token, then draws the background, the slots and the tab's
 * content.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.item.SkinographMenu;
import com.quavilio.galactus.item.SkinographTableBlock;
import com.quavilio.galactus.item.SkinographVariants;
import com.quavilio.galactus.network.GalaxyNetwork;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.joml.Quaternionf;

public class SkinographScreen extends AbstractContainerScreen<SkinographMenu> {
   /**
    * Starts on Create; switchTab is the only place that changes it.
    */
   private SkinographScreen.Tab tab = SkinographScreen.Tab.CREATE;
   /**
    * Indexes into the recipe list and the token's variant list. They can fall out of range when
    * either list changes, so the render code folds them back with floorMod before use.
    */
   private int selectedRecipe;
   private int selectedVariant;
   /**
    * Token item and applied texture seen at the last sync, compared each frame to spot a new or
    * re-applied token.
    */
   private Item lastTokenItem;
   private String lastAppliedTexture = "";
   private Button createTabButton;
   private Button editTabButton;
   private Button previousButton;
   private Button nextButton;
   private Button craftButton;
   private Button applyButton;
   /**
    * Created on the first preview and replaced when the client level changes.
    */
   private SkinographScreen.SkinographPreviewPlayer previewPlayer;

   public SkinographScreen(SkinographMenu menu, Inventory inventory, Component title) {
      super(menu, inventory, title);
      this.f_97726_ = 288;
      this.f_97727_ = 218;
   }

   /**
    * Every widget position is an offset from the panel's left and top edges. The closing
    * updateControls call decides which buttons show and work for the current tab.
    */
   protected void m_7856_() {
      super.m_7856_();
      this.f_97728_ = 8;
      this.f_97729_ = 8;
      this.f_97730_ = 44;
      this.f_97731_ = 133;
      this.createTabButton = (Button)this.m_142416_(Button.m_253074_(
            Component.m_237115_("screen.galaxy.skinograph.tab.create"), b -> this.switchTab(SkinographScreen.Tab.CREATE)
         )
         .m_252987_(this.f_97735_ + 8, this.f_97736_ + 7, 132, 20)
         .m_253136_());
      this.editTabButton = (Button)this.m_142416_(Button.m_253074_(
            Component.m_237115_("screen.galaxy.skinograph.tab.edit"), b -> this.switchTab(SkinographScreen.Tab.EDIT)
         )
         .m_252987_(this.f_97735_ + 148, this.f_97736_ + 7, 132, 20)
         .m_253136_());
      // The arrow buttons are shared by both tabs; these positions are the Create layout, and
      // updateControls moves them for Edit.
      this.previousButton = (Button)this.m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> this.change(-1))
         .m_252987_(this.f_97735_ + 32, this.f_97736_ + 54, 20, 20)
         .m_253136_());
      this.nextButton = (Button)this.m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> this.change(1))
         .m_252987_(this.f_97735_ + 236, this.f_97736_ + 54, 20, 20)
         .m_253136_());
      // Only sends the table position and the recipe index; nothing changes locally.
      this.craftButton = (Button)this.m_142416_(
         Button.m_253074_(
               Component.m_237115_("screen.galaxy.skinograph.craft"),
               b -> GalaxyNetwork.sendSkinographCraft(this.f_97732_.tablePos(), this.selectedRecipe)
            )
            .m_252987_(this.f_97735_ + 168, this.f_97736_ + 102, 108, 20)
            .m_253136_()
      );
      // Sends only the variant index, with no token or table position.
      this.applyButton = (Button)this.m_142416_(
         Button.m_253074_(Component.m_237115_("screen.galaxy.skinograph.apply"), b -> GalaxyNetwork.sendSkinographApply(this.selectedVariant))
            .m_252987_(this.f_97735_ + 18, this.f_97736_ + 108, 70, 18)
            .m_253136_()
      );
      this.updateControls();
   }

   /**
    * Leaving Edit for Create while the input slot holds a token first asks for the token back. The
    * forced sync then resets the variant selection to the token's applied index, even when the
    * token is unchanged.
    */
   private void switchTab(SkinographScreen.Tab next) {
      if (this.tab == SkinographScreen.Tab.EDIT && next == SkinographScreen.Tab.CREATE && !this.f_97732_.getInputStack().m_41619_()) {
         GalaxyNetwork.sendSkinographReturnToken();
      }

      this.tab = next;
      this.syncVariantFromToken(true);
      this.updateControls();
   }

   /**
    * The null check skips calls made before init has built the buttons. Tab buttons are disabled
    * for the tab already shown, and Craft and Apply are visible only on their own tab. The arrows
    * are enabled only when there is more than one entry to page through, and Apply needs at least
    * one variant.
    */
   private void updateControls() {
      if (this.createTabButton != null) {
         this.createTabButton.f_93623_ = this.tab != SkinographScreen.Tab.CREATE;
         this.editTabButton.f_93623_ = this.tab != SkinographScreen.Tab.EDIT;
         this.craftButton.f_93624_ = this.tab == SkinographScreen.Tab.CREATE;
         this.applyButton.f_93624_ = this.tab == SkinographScreen.Tab.EDIT;
         if (this.tab == SkinographScreen.Tab.CREATE) {
            this.previousButton.m_264152_(this.f_97735_ + 32, this.f_97736_ + 54);
            this.nextButton.m_264152_(this.f_97735_ + 236, this.f_97736_ + 54);
            this.craftButton.m_264152_(this.f_97735_ + 168, this.f_97736_ + 102);
            this.previousButton.f_93623_ = SkinographTableBlock.recipes().size() > 1;
            this.nextButton.f_93623_ = SkinographTableBlock.recipes().size() > 1;
            this.craftButton.f_93623_ = true;
         } else {
            this.previousButton.m_264152_(this.f_97735_ + 104, this.f_97736_ + 62);
            this.nextButton.m_264152_(this.f_97735_ + 248, this.f_97736_ + 62);
            this.applyButton.m_264152_(this.f_97735_ + 18, this.f_97736_ + 108);
            ItemStack token = this.f_97732_.getInputStack();
            List<SkinographVariants.Variant> variants = SkinographVariants.variants(token);
            this.previousButton.f_93623_ = variants.size() > 1;
            this.nextButton.f_93623_ = variants.size() > 1;
            this.applyButton.f_93623_ = !variants.isEmpty();
         }
      }
   }

   /**
    * Steps the index of whichever list the tab shows and wraps in both directions. For example,
    * with 4 recipes, index 0 and direction -1 give floorMod(-1, 4) = 3. An empty list leaves the
    * index unchanged.
    */
   private void change(int direction) {
      if (this.tab == SkinographScreen.Tab.CREATE) {
         int size = SkinographTableBlock.recipes().size();
         if (size > 0) {
            this.selectedRecipe = Math.floorMod(this.selectedRecipe + direction, size);
         }
      } else {
         List<SkinographVariants.Variant> variants = SkinographVariants.variants(this.f_97732_.getInputStack());
         if (!variants.isEmpty()) {
            this.selectedVariant = Math.floorMod(this.selectedVariant + direction, variants.size());
         }
      }

      this.updateControls();
   }

   /**
    * An empty slot counts as a null item and a null applied texture as an empty string. Removing
    * the token or applying another variant therefore differs from the stored pair, and the
    * selected index is read again from the token.
    */
   private void syncVariantFromToken(boolean force) {
      ItemStack token = this.f_97732_.getInputStack();
      Item current = token.m_41619_() ? null : token.m_41720_();
      String appliedTexture = SkinographVariants.selectedTexture(token);
      if (appliedTexture == null) {
         appliedTexture = "";
      }

      if (force || current != this.lastTokenItem || !appliedTexture.equals(this.lastAppliedTexture)) {
         this.lastTokenItem = current;
         this.lastAppliedTexture = appliedTexture;
         this.selectedVariant = SkinographVariants.selectedIndex(token);
         this.updateControls();
      }
   }

   /**
    * The sync runs before anything is drawn, so a token change since the last frame already shows
    * in this frame's controls and preview. Tooltips are drawn last so they sit above the tab
    * content.
    */
   public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
      this.syncVariantFromToken(false);
      this.m_280273_(guiGraphics);
      super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
      if (this.tab == SkinographScreen.Tab.CREATE) {
         this.renderCreateContent(guiGraphics, mouseX, mouseY);
      } else {
         this.renderEditContent(guiGraphics, mouseX, mouseY, partialTick);
      }

      this.m_280072_(guiGraphics, mouseX, mouseY);
   }

   /**
    * Fills nested rectangles for the frame, the upper work area and the lower inventory area. It
    * then draws 27 inventory wells and 9 hotbar wells on an 18-pixel grid from x+42; row 2, column
    * 8 lands at x+186, y+175. The Edit tab adds the token slot well plus the left and right
    * preview frames.
    */
   protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
      int x = this.f_97735_;
      int y = this.f_97736_;
      guiGraphics.m_280509_(x, y, x + this.f_97726_, y + this.f_97727_, -284093154);
      guiGraphics.m_280509_(x + 4, y + 4, x + this.f_97726_ - 4, y + this.f_97727_ - 4, -14669002);
      guiGraphics.m_280509_(x + 7, y + 31, x + this.f_97726_ - 7, y + 134, -15722464);
      guiGraphics.m_280509_(x + 7, y + 137, x + this.f_97726_ - 7, y + this.f_97727_ - 4, -15393497);
      guiGraphics.m_280509_(x + 7, y + 29, x + this.f_97726_ - 7, y + 31, -13085851);

      for (int row = 0; row < 3; row++) {
         for (int col = 0; col < 9; col++) {
            slotWell(guiGraphics, x + 42 + col * 18, y + 139 + row * 18);
         }
      }

      for (int col = 0; col < 9; col++) {
         slotWell(guiGraphics, x + 42 + col * 18, y + 197);
      }

      if (this.tab == SkinographScreen.Tab.EDIT) {
         guiGraphics.m_280509_(x + 8, y + 39, x + 96, y + 132, -14471107);
         guiGraphics.m_280509_(x + 11, y + 42, x + 93, y + 129, -16117737);
         slotWell(guiGraphics, x + 42, y + 58);
         guiGraphics.m_280509_(x + 100, y + 39, x + 280, y + 132, -16117737);
         guiGraphics.m_280509_(x + 103, y + 42, x + 277, y + 129, -15194830);
      }
   }

   /**
    * A 20-pixel square with a 2-pixel border, leaving a 16-pixel inner square.
    */
   private static void slotWell(GuiGraphics guiGraphics, int x, int y) {
      guiGraphics.m_280509_(x, y, x + 20, y + 20, -12364702);
      guiGraphics.m_280509_(x + 2, y + 2, x + 18, y + 18, -15986152);
   }

   /**
    * Left empty so the base class draws no title or inventory labels; all text comes from the tab
    * renderers.
    */
   protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
   }

   /**
    * Draws nothing when there are no recipes. The index is wrapped again because the list may be
    * shorter than when it was chosen, and the counter shows it 1-based, so index 2 of 5 reads 3 /
    * 5. The ingredient row always shows two iron, one redstone and the recipe's own catalyst.
    */
   private void renderCreateContent(GuiGraphics g, int mouseX, int mouseY) {
      List<SkinographTableBlock.Recipe> recipes = SkinographTableBlock.recipes();
      if (!recipes.isEmpty()) {
         this.selectedRecipe = Math.floorMod(this.selectedRecipe, recipes.size());
         SkinographTableBlock.Recipe recipe = recipes.get(this.selectedRecipe);
         ItemStack result = new ItemStack(recipe.result());
         int cx = this.f_97735_ + this.f_97726_ / 2;
         g.m_280653_(this.f_96547_, this.f_96539_, cx, this.f_97736_ + 34, 5630207);
         // Scaling by 1.35 makes the 16-pixel icon about 22 pixels wide, so starting at cx - 11
         // centres it on cx.
         this.renderItemScaled(g, result, cx - 11, this.f_97736_ + 42, 1.35F);
         this.drawCenteredWrapped(g, result.m_41786_(), cx, this.f_97736_ + 62, 150, 16777215, 2);
         g.m_280653_(this.f_96547_, Component.m_237113_(this.selectedRecipe + 1 + " / " + recipes.size()), cx, this.f_97736_ + 82, 8032933);
         g.m_280653_(this.f_96547_, Component.m_237115_("screen.galaxy.skinograph.recipe"), this.f_97735_ + 86, this.f_97736_ + 94, 11132394);
         ItemStack iron = new ItemStack(Items.f_42416_, 2);
         ItemStack redstone = new ItemStack(Items.f_42451_);
         ItemStack catalyst = new ItemStack(recipe.catalyst());
         this.renderIngredient(g, iron, this.f_97735_ + 36, this.f_97736_ + 104, mouseX, mouseY);
         g.m_280056_(this.f_96547_, "+", this.f_97735_ + 57, this.f_97736_ + 109, 7858687, false);
         this.renderIngredient(g, redstone, this.f_97735_ + 68, this.f_97736_ + 104, mouseX, mouseY);
         g.m_280056_(this.f_96547_, "+", this.f_97735_ + 89, this.f_97736_ + 109, 7858687, false);
         this.renderIngredient(g, catalyst, this.f_97735_ + 100, this.f_97736_ + 104, mouseX, mouseY);
      }
   }

   /**
    * With an empty variant list, only the two title lines are drawn.
    */
   private void renderEditContent(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
      ItemStack token = this.f_97732_.getInputStack();
      List<SkinographVariants.Variant> variants = SkinographVariants.variants(token);
      int previewCenterX = this.f_97735_ + 190;
      g.m_280653_(this.f_96547_, Component.m_237115_("screen.galaxy.skinograph.edit_title"), this.f_97735_ + this.f_97726_ / 2 + 10, this.f_97736_ + 33, 5630207);
      g.m_280653_(this.f_96547_, Component.m_237115_("screen.galaxy.skinograph.token_slot"), this.f_97735_ + 52, this.f_97736_ + 82, 11132394);
      if (!variants.isEmpty()) {
         this.selectedVariant = Math.floorMod(this.selectedVariant, variants.size());
         SkinographVariants.Variant selected = variants.get(this.selectedVariant);
         // The token's applied index is clamped into 0..size-1 before display, so -1 shows as 1,
         // and 7 with five variants shows as 5. The label changes colour when the browsed variant
         // is the applied one.
         int applied = Math.min(Math.max(0, SkinographVariants.selectedIndex(token)), variants.size() - 1);
         this.renderRotatingPreview(g, selected.texture());
         this.drawCenteredWrapped(g, Component.m_237115_(selected.nameKey()), previewCenterX, this.f_97736_ + 98, 144, 16777215, 2);
         g.m_280653_(
            this.f_96547_,
            Component.m_237110_("screen.galaxy.skinograph.variant_counter", new Object[]{this.selectedVariant + 1, variants.size()}),
            previewCenterX,
            this.f_97736_ + 121,
            8032933
         );
         g.m_280653_(
            this.f_96547_,
            Component.m_237110_("screen.galaxy.skinograph.current", new Object[]{applied + 1 + "/" + variants.size()}),
            this.f_97735_ + 52,
            this.f_97736_ + 94,
            applied == this.selectedVariant ? 6874506 : 11132394
         );
      }
   }

   /**
    * Skipped when there is no client or level. The preview player's body, head and yaw angles are
    * set to one spinning angle and its pitch to 0. The texture is registered for its UUID in
    * SkinographPreviewState, the player is drawn, and finally clears the entry and restores the
    * saved angles and model-part flags. A failure while drawing therefore cannot leave the texture
    * registered or the player turned.
    */
   private void renderRotatingPreview(GuiGraphics g, String texture) {
      if (this.f_96541_ != null && this.f_96541_.f_91073_ != null) {
         // A player from an earlier level is discarded, so the preview always belongs to the
         // current one.
         if (this.previewPlayer == null || this.previewPlayer.m_9236_() != this.f_96541_.f_91073_) {
            this.previewPlayer = new SkinographScreen.SkinographPreviewPlayer(
               this.f_96541_.f_91073_, new GameProfile(UUID.fromString("00000000-0000-0000-0000-000000000042"), "SkinographPreview")
            );
         }

         float oldBody = this.previewPlayer.f_20883_;
         float oldBodyO = this.previewPlayer.f_20884_;
         float oldYaw = this.previewPlayer.m_146908_();
         float oldYawO = this.previewPlayer.f_19859_;
         float oldHead = this.previewPlayer.f_20885_;
         float oldHeadO = this.previewPlayer.f_20886_;
         float oldPitch = this.previewPlayer.m_146909_();
         float oldPitchO = this.previewPlayer.f_19860_;
         byte oldParts = this.previewPlayer.galaxy$getModelParts();
         // One full turn every 9000 ms; for example, a remainder of 2250 ms gives 2250 / 9000 *
         // 360 = 90 degrees.
         float angle = (float)(System.currentTimeMillis() % 9000L) / 9000.0F * 360.0F;

         try {
            // The model-part flags are forced to 127 only for this draw and put back in finally.
            this.previewPlayer.galaxy$setModelParts((byte)127);
            this.previewPlayer.f_20883_ = angle;
            this.previewPlayer.f_20884_ = angle;
            this.previewPlayer.m_146922_(angle);
            this.previewPlayer.f_19859_ = angle;
            this.previewPlayer.f_20885_ = angle;
            this.previewPlayer.f_20886_ = angle;
            this.previewPlayer.m_146926_(0.0F);
            this.previewPlayer.f_19860_ = 0.0F;
            this.previewPlayer.m_6842_(false);
            SkinographPreviewState.set(this.previewPlayer.m_20148_(), texture);
            // A rotation of pi about Z, passed as the entity pose for the inventory-style draw.
            Quaternionf pose = new Quaternionf().rotationZ((float) Math.PI);
            // The three hulk textures get a smaller scale and a lower baseline: 16 for
            // hulk_ragnarok, 19 for the other two, 29 otherwise, with the baseline at top+102
            // instead of top+96.
            boolean hulkPreview = "hulk".equals(texture) || "red_hulk".equals(texture) || "hulk_ragnarok".equals(texture);
            int previewScale = "hulk_ragnarok".equals(texture) ? 16 : (hulkPreview ? 19 : 29);
            int previewY = hulkPreview ? this.f_97736_ + 102 : this.f_97736_ + 96;
            InventoryScreen.m_280432_(g, this.f_97735_ + 190, previewY, previewScale, pose, null, this.previewPlayer);
         } finally {
            SkinographPreviewState.clear(this.previewPlayer.m_20148_());
            this.previewPlayer.galaxy$setModelParts(oldParts);
            this.previewPlayer.f_20883_ = oldBody;
            this.previewPlayer.f_20884_ = oldBodyO;
            this.previewPlayer.m_146922_(oldYaw);
            this.previewPlayer.f_19859_ = oldYawO;
            this.previewPlayer.f_20885_ = oldHead;
            this.previewPlayer.f_20886_ = oldHeadO;
            this.previewPlayer.m_146926_(oldPitch);
            this.previewPlayer.f_19860_ = oldPitchO;
         }
      }
   }

   /**
    * Greedy word wrap: a word joins the current line unless the joined line would exceed maxWidth.
    * A word wider than maxWidth still gets a line of its own. Text that is empty or only
    * whitespace yields no lines and draws nothing, and lines are drawn 9 pixels apart.
    */
   private void drawCenteredWrapped(GuiGraphics g, Component component, int centerX, int y, int maxWidth, int color, int maxLines) {
      String[] words = component.getString().trim().split("\\s+");
      List<String> lines = new ArrayList<>();
      StringBuilder line = new StringBuilder();

      for (String value : words) {
         String test = line.length() == 0 ? value : line + " " + value;
         if (line.length() > 0 && this.f_96547_.m_92895_(test) > maxWidth) {
            lines.add(line.toString());
            line.setLength(0);
            line.append(value);
         } else {
            if (line.length() > 0) {
               line.append(' ');
            }

            line.append(value);
         }
      }

      if (line.length() > 0) {
         lines.add(line.toString());
      }

      for (int i = 0; i < Math.min(maxLines, lines.size()); i++) {
         String text = lines.get(i);
         if (i == maxLines - 1 && lines.size() > maxLines) {
            while (this.f_96547_.m_92895_(text + "...") > maxWidth && text.length() > 1) {
               text = text.substring(0, text.length() - 1);
            }

            text = text + "...";
         }

         g.m_280137_(this.f_96547_, text, centerX, y + i * 9, color);
      }
   }

   /**
    * Translates to z 120 so the item draws in front of the earlier fills. The scale applies to x
    * and y only, and the push and pop keep both out of later draws.
    */
   private void renderItemScaled(GuiGraphics g, ItemStack stack, int x, int y, float scale) {
      g.m_280168_().m_85836_();
      g.m_280168_().m_252880_((float)x, (float)y, 120.0F);
      g.m_280168_().m_85841_(scale, scale, 1.0F);
      g.m_280480_(stack, 0, 0);
      g.m_280168_().m_85849_();
   }

   /**
    * The decorations call draws the stack count, so the iron stack shows 2. The tooltip appears
    * only while the mouse is inside the 16-pixel icon square at x, y.
    */
   private void renderIngredient(GuiGraphics g, ItemStack stack, int x, int y, int mouseX, int mouseY) {
      g.m_280480_(stack, x, y);
      g.m_280370_(this.f_96547_, stack, x, y);
      if (mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) {
         g.m_280153_(this.f_96547_, stack, mouseX, mouseY);
      }
   }

   public boolean m_6375_(double mouseX, double mouseY, int button) {
      return super.m_6375_(mouseX, mouseY, button);
   }

   /**
    * Returns false, so opening this screen does not pause the game.
    */
   public boolean m_7043_() {
      return false;
   }

   /**
    * Client-side remote player used only as the model for the spinning preview. Its two helpers
    * read and write the one synched data entry that the preview saves, overrides and restores.
    */
   private static final class SkinographPreviewPlayer extends RemotePlayer {
      private SkinographPreviewPlayer(ClientLevel level, GameProfile profile) {
         super(level, profile);
      }

      private byte galaxy$getModelParts() {
         return (Byte)this.m_20088_().m_135370_(f_36089_);
      }

      private void galaxy$setModelParts(byte value) {
         this.m_20088_().m_135381_(f_36089_, value);
      }
   }

   /**
    * The active half of the screen; it picks the content renderer, the button layout and the list
    * the arrows page through.
    */
   private static enum Tab {
      CREATE,
      EDIT;
   }
}

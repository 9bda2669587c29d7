package com.quavilio.galactus;
import com.quavilio.galactus.item.ModItems;
import com.quavilio.galactus.network.GalaxyNetwork;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod("galaxy")
public class GalactusMod {
    /** Opens the disguise selection screen when a player carries one of the menu request tags. */
    @SubscribeEvent
    public void onDisguiseMenuRequest(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer p)) {
            return;
        }
        // Removing the tag consumes the request, so the menu opens once per request. Both tags are
        // removed even when both are present.
        boolean mystique = p.m_19880_().remove("galaxy_open_mystique_disguise_menu");
        boolean vision = p.m_19880_().remove("galaxy_open_vision_disguise_menu");
        if (!mystique && !vision) {
            return;
        }
        // If both requests arrive on the same tick, the Mystique menu wins and the Vision request
        // is dropped.
        boolean useMystique = mystique;
        String prefix = useMystique ? "galaxy_mystique_skin_" : "galaxy_vision_skin_";
        String namePrefix = useMystique ? "galaxy_mystique_name_" : "galaxy_vision_name_";
        int selected = 0;
        String name = useMystique ? "Mystique" : "Human";
        for (String tag : p.m_19880_()) {
            // Skin tags look like "<prefix>skin_001"; the number is 1-based.
            if (tag.startsWith(prefix + "skin_")) {
                try {
                    // The stored number is 1-based and the screen index is 0-based, so "skin_007"
                    // gives 6. A malformed number keeps the previous value.
                    selected = Math.max(0, Integer.parseInt(tag.substring((prefix + "skin_").length())) - 1);
                } catch (NumberFormatException ignored) {
                }
                continue;
            }
            // A name tag with nothing after the prefix is ignored, so the default name stays.
            if (tag.startsWith(namePrefix) && tag.length() > namePrefix.length()) {
                name = tag.substring(namePrefix.length());
            }
        }
        GalaxyNetwork.openDisguiseSelection(p, useMystique, selected, name);
    }

    private static void handleDeathNoteBookPages(ServerPlayer writer) {
        if (writer == null || writer.f_8924_ == null) {
            return;
        }
        for (int i = 0; i < writer.m_150109_().m_6643_(); i++) {
            ItemStack stack = writer.m_150109_().m_8020_(i);
            if (stack.m_41619_() || !stack.m_150930_(ModItems.DEATH_NOTE.get()) || !stack.m_41782_()) {
                continue;
            }
            CompoundTag tag = stack.m_41784_();
            String text = "";
            // Pages are read only when "pages" is a list (type 9) of strings (type 8).
            if (tag.m_128425_("pages", 9)) {
                ListTag pages = tag.m_128437_("pages", 8);
                StringBuilder all = new StringBuilder();
                for (int page = 0; page < pages.size(); page++) {
                    all.append(pages.m_128778_(page)).append("\\n");
                }
                text = all.toString().trim();
            }
            // Fallback order is pages, then "text", then "target". The first non-blank source is
            // used.
            if (text.isBlank() && tag.m_128441_("text")) {
                text = tag.m_128461_("text");
            }
            if (text.isBlank() && tag.m_128441_("target")) {
                text = tag.m_128461_("target");
            }
            if (text == null || text.trim().isBlank()) {
                continue;
            }
            // Only react when the written text changed since the last check.
            int hash = text.hashCode();
            if (!tag.m_128441_("GalaxyDeathNoteProcessedHash")
                    || tag.m_128451_("GalaxyDeathNoteProcessedHash") != hash) {
                tag.m_128405_("GalaxyDeathNoteProcessedHash", hash);
                String name = cleanupDeathNoteName(text);
                if (!name.isBlank()) {
                    useDeathNote(writer, name);
                }
            }
        }
    }

    private static int setVisionDisguiseSkin(ServerPlayer p, String requested) {
        // Drops a trailing ".png" in any case, then turns every character that is not a Latin or
        // Cyrillic letter, digit, '_' or '-' into '_'. For example, "My Skin.PNG" becomes
        // "My_Skin".
        String clean = requested == null ? "" : requested.trim().replaceFirst("(?i)\\.png$", "");
        clean = clean.replaceAll("[^A-Za-z0-9_А-Яа-яЁё-]", "_");
        if (clean.isBlank()) {
            p.m_213846_(Component.m_237113_("§cУкажи название файла: /visionskin primer"));
            return 0;
        }
        if (clean.length() > 48) {
            clean = clean.substring(0, 48);
        }
        // Iterates over a copy because removing tags while iterating the live set would fail. This
        // leaves exactly one vision skin tag.
        for (String tag : new HashSet<>(p.m_19880_())) {
            if (tag.startsWith("galaxy_vision_skin_")) {
                p.m_20137_(tag);
            }
        }
        p.m_20049_("galaxy_vision_skin_" + clean);
        GalaxyNetwork.broadcastVisionDisguiseSkin(p, clean);
        p.m_213846_(Component.m_237113_("§eСкин маскировки Вижна: §f"
                + clean + "§7 (файл vision skins/" + clean + ".png)"));
        // Returns 1 when a skin was set, 0 when the name was empty.
        return 1;
    }

    public static void applyDisguiseSelection(ServerPlayer p, boolean isMystique,
            int selectedSkin, String typedName) {
        if (p == null) {
            return;
        }

        // New disguises always start as default player morph.
        if (isMystique) {
            p.getPersistentData().m_128359_("GalaxyMystiqueDisguiseMode", "player");
            p.getPersistentData().m_128473_("GalaxyMystiquePendingBlockDisguise");
            p.m_20137_("galaxy_mystique_block_disguise");
            p.getPersistentData().m_128473_("GalaxyMystiqueBlockDisguise");
            GalaxyNetwork.broadcastMystiqueBlockDisguise(p, "");
        } else {
            p.getPersistentData().m_128359_("GalaxyVisionDisguiseMode", "player");
            p.getPersistentData().m_128473_("GalaxyVisionPendingBlockDisguise");
            p.m_20137_("galaxy_vision_block_disguise");
            p.getPersistentData().m_128473_("GalaxyVisionBlockDisguise");
            GalaxyNetwork.broadcastVisionBlockDisguise(p, "");
        }

        boolean powered = isMystique
                ? p.m_19880_().contains("galaxy_mystique_powered")
                        || p.m_19880_().contains("galaxy_mystique_disguise")
                : p.m_19880_().contains("galaxy_vision_powered")
                        || p.m_19880_().contains("galaxy_vision_disguise");
        if (!powered) {
            return;
        }

        // Wraps any index into 0..51. For example, -1 becomes 51 ("skin_052") and 52 becomes 0
        // ("skin_001"). This is the format the menu handler parses back.
        int bounded = Math.floorMod(selectedSkin, 52);
        String skinToken = String.format(java.util.Locale.ROOT, "skin_%03d", bounded + 1);

        String cleanName = typedName == null ? "" : typedName.trim();
        // Uses the same character filter as the vision skin file name. An empty result falls back
        // to the default name, and the name is capped at 32 characters.
        cleanName = cleanName.replaceAll("[^A-Za-z0-9_А-Яа-яЁё-]", "_");
        if (cleanName.isBlank()) {
            cleanName = isMystique ? "Mystique" : "Human";
        }
        if (cleanName.length() > 32) {
            cleanName = cleanName.substring(0, 32);
        }

        String skinPrefix = isMystique ? "galaxy_mystique_skin_" : "galaxy_vision_skin_";
        String namePrefix = isMystique ? "galaxy_mystique_name_" : "galaxy_vision_name_";

        // Clears all old skin and name tags of this kind first, so each kind has at most one of
        // each.
        for (String tag : new java.util.HashSet<>(p.m_19880_())) {
            if (tag.startsWith(skinPrefix) || tag.startsWith(namePrefix)) {
                p.m_20137_(tag);
            }
        }
        p.m_20049_(skinPrefix + skinToken);
        p.m_20049_(namePrefix + cleanName);

        // Mystique is synced as a whole disguise. Vision only broadcasts the new skin token.
        if (isMystique) {
            syncMystiqueDisguise(p, true);
        } else {
            GalaxyNetwork.broadcastVisionDisguiseSkin(p, skinToken);
        }
        p.m_213846_(Component.m_237113_("§aМаскировка настроена: §f"
                + cleanName + " §7(" + (bounded + 1) + "/52)"));
    }

    public static void applyMystiqueBlockDisguiseSelection(ServerPlayer p, String blockIdRaw) {
        if (p == null) {
            return;
        }
        boolean mystiquePowered = p.m_19880_().contains("galaxy_mystique_powered")
                || p.m_19880_().contains("galaxy_mystique_disguise");
        if (!mystiquePowered) {
            return;
        }
        // An empty id resets the block form at once instead of waiting for the next use of the
        // ability.
        if (blockIdRaw == null || blockIdRaw.isBlank()) {
            p.getPersistentData().m_128473_("GalaxyMystiquePendingBlockDisguise");
            p.getPersistentData().m_128359_("GalaxyMystiqueDisguiseMode", "player");
            p.m_20137_("galaxy_mystique_block_disguise");
            p.getPersistentData().m_128473_("GalaxyMystiqueBlockDisguise");
            GalaxyNetwork.broadcastMystiqueBlockDisguise(p, "");
            p.m_213846_(Component.m_237113_("§7Форма блока Мистик сброшена."));
            return;
        }

        net.minecraft.resources.ResourceLocation id =
                net.minecraft.resources.ResourceLocation.m_135820_(blockIdRaw);
        if (id == null || !BuiltInRegistries.f_256975_.m_7804_(id)) {
            p.m_213846_(Component.m_237113_("§cНеизвестный блок: " + blockIdRaw));
            return;
        }
        net.minecraft.world.level.block.Block block = BuiltInRegistries.f_256975_.m_7745_(id);
        // Air is rejected without a message even though it is a registered block.
        if (block == null || block == Blocks.f_50016_) {
            return;
        }

        // Stored only as pending; the actual block disguise is applied the next time the ability
        // is used.
        p.getPersistentData().m_128359_("GalaxyMystiquePendingBlockDisguise", id.toString());
        p.getPersistentData().m_128359_("GalaxyMystiqueDisguiseMode", "block");
        p.m_213846_(Component.m_237113_("§bМистик запомнила форму: §f"
                + block.m_49954_().getString() + "§7. Она применится при следующем использовании способности перевоплощения."));
    }

    public static void applyVisionBlockDisguiseSelection(ServerPlayer p, String blockIdRaw) {
        if (p == null) {
            return;
        }
        boolean visionPowered = p.m_19880_().contains("galaxy_vision_powered")
                || p.m_19880_().contains("galaxy_vision_disguise");
        if (!visionPowered) {
            return;
        }

        if (blockIdRaw == null || blockIdRaw.isBlank()) {
            p.getPersistentData().m_128473_("GalaxyVisionPendingBlockDisguise");
            p.getPersistentData().m_128359_("GalaxyVisionDisguiseMode", "player");
            p.m_20137_("galaxy_vision_block_disguise");
            p.getPersistentData().m_128473_("GalaxyVisionBlockDisguise");
            GalaxyNetwork.broadcastVisionBlockDisguise(p, "");
            p.m_213846_(Component.m_237113_("§7Форма блока сброшена."));
            return;
        }

        ResourceLocation id = ResourceLocation.m_135820_(blockIdRaw);
        if (id == null || !BuiltInRegistries.f_256975_.m_7804_(id)) {
            p.m_213846_(Component.m_237113_("§cНеизвестный блок: " + blockIdRaw));
            return;
        }
        Block block = BuiltInRegistries.f_256975_.m_7745_(id);
        // Air is rejected silently, as in the Mystique variant.
        if (block == null || block == Blocks.f_50016_) {
            return;
        }

        p.getPersistentData().m_128359_("GalaxyVisionPendingBlockDisguise", id.toString());
        p.getPersistentData().m_128359_("GalaxyVisionDisguiseMode", "block");

        p.m_213846_(Component.m_237113_("§eФорма блока сохранена: §f"
                + block.m_49954_().getString() + "§7. Она применится при следующем использовании способности маскировки."));
    }

    private static void syncVisionDisguiseSkinSelection(ServerPlayer p) {
        String selected = "Default";
        // Uses the first vision skin tag found. An empty suffix keeps "Default", and the loop
        // stops after that tag either way.
        for (String tag : p.m_19880_()) {
            if (!tag.startsWith("galaxy_vision_skin_")) {
                continue;
            }
            String value = tag.substring("galaxy_vision_skin_".length());
            if (!value.isBlank()) {
                selected = value;
            }
            break;
        }
        GalaxyNetwork.broadcastVisionDisguiseSkin(p, selected);
    }

    private static String getVisionDisguiseName(ServerPlayer p) {
        // Returns the first non-empty vision name tag, or "Human" when there is none.
        for (String tag : p.m_19880_()) {
            if (tag.startsWith("galaxy_vision_name_")) {
                String raw = tag.substring("galaxy_vision_name_".length());
                if (!raw.isBlank()) {
                    return raw;
                }
            }
        }
        return "Human";
    }

    @SubscribeEvent
    public void onVisionClone(PlayerEvent.Clone event) {
        Player original = event.getOriginal();
        Player clone = event.getEntity();
        // Only these tag families survive into the new player entity. Other tags on the original
        // are not copied.
        for (String tag : original.m_19880_()) {
            if (tag.startsWith("galaxy_vision_")
                    || tag.startsWith("galaxy_loki_")
                    || tag.startsWith("galaxy_received_")
                    || tag.equals("galactus_true_form_active")) {
                clone.m_20049_(tag);
            }
        }
        // Only the listed power-token keys are carried over, and only when true. A new key must be
        // added here to survive the clone.
        for (String key : List.of(
                "vision","mystique","hulk","doom","fire_god","loki",
                "ant_man","deadpool","vibe","quicksilver","strange","wanda")) {
            String k = "GalaxyReceivedPowerToken_" + key;
            if (original.getPersistentData().m_128471_(k)) {
                clone.getPersistentData().m_128379_(k, true);
            }
        }
        if (original.getPersistentData().m_128471_("GalaxyRedHulkSkinUnlocked")) {
            clone.getPersistentData().m_128379_("GalaxyRedHulkSkinUnlocked", true);
        }
    }

    @SubscribeEvent
    public void onSlingRingCrafted(PlayerEvent.ItemCraftedEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) {
            return;
        }
        ItemStack crafted = event.getCrafting();
        String craftedId = idOfItem(crafted);
        if (!craftedId.equals("galaxy:portal_ring")) {
            return;
        }
        // Crafting is allowed with the Strange power tag or permission level 2. Otherwise the
        // result is emptied to count 0.
        if (!p.m_19880_().contains("galaxy_strange_power_loaded") && !p.m_20310_(2)) {
            crafted.m_41764_(0);
            p.m_213846_(Component.m_237113_("§cПортальное кольцо может скрафтить только Доктор Стрэндж."));
            return;
        }
        ItemStack savedEye = ItemStack.f_41583_;
        // Returns one Eye of Agamotto from the grid, copied with its tag data. If none is found, a
        // fresh one is created by id.
        for (int i = 0; i < event.getInventory().m_6643_(); i++) {
            ItemStack in = event.getInventory().m_8020_(i);
            if (idOfItem(in).equals("infinity:eye_of_agamotto")) {
                savedEye = in.m_41777_();
                savedEye.m_41764_(1);
                break;
            }
        }
        if (savedEye.m_41619_()) {
            savedEye = createItemStackById("infinity:eye_of_agamotto");
        }
        if (!savedEye.m_41619_()) {
            // If the inventory is full, the eye is dropped at the player instead of being lost.
            boolean added = p.m_150109_().m_36054_(savedEye);
            if (!added) {
                p.m_36176_(savedEye, false);
            }
            p.m_213846_(Component.m_237113_("§6Око Агамотто сохранилось после создания Портального кольца."));
        }
    }

    @SubscribeEvent
    public void onFireGodAltarBlockBreak(BlockEvent.BreakEvent event) {
        // Protection runs only on the server side.
        if (event.getLevel().m_5776_()) {
            return;
        }
        if (isFireGodAltarProtectedBlock(event.getLevel(), event.getPos())) {
            event.setCanceled(true);
            if (event.getPlayer() instanceof ServerPlayer sp) {
                sp.m_213846_(Component.m_237113_("§6Алтарь Бога Огня невозможно разрушить."));
            }
        }
    }

    @SubscribeEvent
    public void onFireGodAltarBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (event.getLevel().m_5776_()) {
            return;
        }
        if (isFireGodAltarProtectedBlock(event.getLevel(), event.getPos())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onFireGodAltarExplosion(ExplosionEvent.Detonate event) {
        if (event.getLevel().m_5776_()) {
            return;
        }
        // Both the block positions and any falling blocks at protected positions are removed, so
        // an explosion cannot shift the altar.
        event.getAffectedBlocks().removeIf(pos -> isFireGodAltarProtectedBlock(event.getLevel(), pos));
        event.getAffectedEntities().removeIf(en -> en instanceof FallingBlockEntity
                && isFireGodAltarProtectedBlock(event.getLevel(), en.m_20183_()));
    }

    private static final ResourceKey<Level> MIRROR_DIMENSION =
            ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("galaxy", "mirror_dimension"));
    private static final Map<BlockPos, Integer> STRANGE_TEMP_MIRROR_BLOCKS = new HashMap<>();
    private static BlockPos DOOM_ALTAR_POS = null;

    @SubscribeEvent
    public void onMirrorDimensionBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer p)) {
            return;
        }
        // The Doom altar check comes before the dimension check, so breaking the altar core works
        // in any dimension. Afterwards the altar position is cleared.
        if (p.m_9236_() instanceof ServerLevel sl && isDoomAltarCore(event.getPos().m_7949_())) {
            summonDoctorDoomFromAltar(sl, event.getPos().m_7949_(), p);
            DOOM_ALTAR_POS = null;
            return;
        }
        if (!p.m_9236_().m_46472_().equals(MIRROR_DIMENSION)) {
            return;
        }
        // Temporary mirror blocks cannot be broken by players. They are tracked in
        // STRANGE_TEMP_MIRROR_BLOCKS.
        if (STRANGE_TEMP_MIRROR_BLOCKS.containsKey(event.getPos().m_7949_())) {
            event.setCanceled(true);
            p.m_213846_(Component.m_237113_("§7Зеркальная конструкция исчезнет сама."));
        }
    }

    @SubscribeEvent
    public void onMirrorDimensionBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) {
            return;
        }
        if (!p.m_9236_().m_46472_().equals(MIRROR_DIMENSION)) {
            return;
        }
        return;
    }

    @SubscribeEvent
    public void onMirrorEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) {
            return;
        }
        if (!event.getLevel().m_46472_().equals(MIRROR_DIMENSION)) {
            return;
        }
        // On the server, only players and dropped items may enter the mirror dimension. Every
        // other entity is cancelled on join.
        if (event.getEntity() instanceof Player) {
            return;
        }
        if (event.getEntity() instanceof ItemEntity) {
            return;
        }
        event.setCanceled(true);
    }

}

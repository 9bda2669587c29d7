/*
 * Picks the entity texture that should replace a living entity's normal skin, based on the
 * superpower token in its Curios "superpowers" slot, and returns null when the usual skin should
 * be drawn. getEquippedTexture checks sources in priority order: a skinograph preview, then synced
 * client skin state, then the token's selected skinograph variant, then a fixed default per token
 * item. A second-form token that stores its original token under "GalaxyOriginalPowerToken" is
 * judged by that stored original. Every public method calls getToken again, so each answer
 * reflects the slot contents at the moment of the call.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.item.ModItems;
import com.quavilio.galactus.item.SkinographVariants;

import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class SuperpowerTokenSkinResolver {
    private SuperpowerTokenSkinResolver() {
    }

    /**
     * Every texture built here lives under galaxy:textures/entity/<name>.png, so a token name
     * "loki" becomes galaxy:textures/entity/loki.png.
     */
    public static ResourceLocation getEquippedTexture(LivingEntity entity) {
        // A non-blank preview wins over everything else, even when no token is equipped at all.
        String previewToken = SkinographPreviewState.get(entity.m_20148_());
        if (previewToken != null && !previewToken.isBlank()) {
            return new ResourceLocation("galaxy", "textures/entity/" + previewToken + ".png");
        }

        ItemStack stack = getToken(entity);
        // With no token, and no preview already returned above, the normal skin is kept.
        if (stack.m_41619_()) {
            return null;
        }
        // Hulk tokens, plain or wrapped inside a second-form token, take their own branch: they
        // can only yield hulk.png or null, never a skinograph variant.
        if (hasEquippedHulkToken(entity)) {
            String synced = SuperpowerClientSkinState.get(entity.m_20148_());
            // The "__player__" sentinel in synced state forces the entity's own skin.
            if ("__player__".equals(synced)) {
                return null;
            }
            // A plain Hulk token shows hulk.png only while synced state says "hulk"; a wrapped
            // Hulk token shows it regardless.
            if (hasEquippedHulkSecondFormToken(entity) || "hulk".equals(synced)) {
                return new ResourceLocation("galaxy", "textures/entity/hulk.png");
            }
            return null;
        }
        // For every other token a non-blank synced name overrides the token, e.g. synced "thor"
        // gives thor.png whatever is equipped.
        String syncedToken = SuperpowerClientSkinState.get(entity.m_20148_());
        if ("__player__".equals(syncedToken)) {
            return null;
        }
        if (syncedToken != null && !syncedToken.isBlank()) {
            return new ResourceLocation("galaxy", "textures/entity/" + syncedToken + ".png");
        }
        ItemStack skinographStack = stack;
        Item item = stack.m_41720_();
        // The wrapper is replaced by its stored original for both the item check and the
        // skinograph lookup; if the stored stack reads as empty, the wrapper itself stays in use.
        if (item == ModItems.SECOND_FORM_POWER_TOKEN.get() && stack.m_41782_() && stack.m_41783_().m_128425_("GalaxyOriginalPowerToken", 10)) {
            ItemStack originalStack = ItemStack.m_41712_(stack.m_41783_().m_128469_("GalaxyOriginalPowerToken"));
            if (!originalStack.m_41619_()) {
                skinographStack = originalStack;
                item = originalStack.m_41720_();
            }
        }
        if (item == ModItems.ANT_MAN_POWER_TOKEN.get()) {
            // Ant-Man shows the suit skin only once the suit state is known, the suit is active
            // and no transformation animation is playing; in all other cases the normal skin is
            // used.
            if (AntManTransformationClientState.isPlaying(entity.m_20148_()) || !AntManTransformationClientState.hasKnownSuitState(entity.m_20148_()) || !AntManTransformationClientState.isSuitActive(entity.m_20148_())) {
                return null;
            }
        }
        // A selected skinograph variant takes precedence over the item's default texture.
        String selectedTexture = SkinographVariants.selectedTexture(skinographStack);
        if (selectedTexture != null && !selectedTexture.isBlank()) {
            return new ResourceLocation("galaxy", "textures/entity/" + selectedTexture + ".png");
        }

        // Items not listed here leave texture null, so they keep the normal skin.
        String texture = null;
        if (item == ModItems.VISION_POWER_TOKEN.get()) {
            texture = "vision";
        } else if (item == ModItems.MYSTIQUE_POWER_TOKEN.get()) {
            texture = "mystique";
        } else if (item == ModItems.HULK_POWER_TOKEN.get()) {
            texture = "hulk";
        } else if (item == ModItems.DOOM_POWER_TOKEN.get()) {
            texture = "doctor_doom_player";
        } else if (item == ModItems.FIRE_GOD_POWER_TOKEN.get()) {
            // The fire god texture depends on whether the entity carries the
            // "galaxy_fire_god_super_form" tag.
            texture = entity.m_19880_().contains("galaxy_fire_god_super_form") ? "fire_god_super" : "fire_god_base";
        } else if (item == ModItems.LOKI_POWER_TOKEN.get()) {
            texture = "loki";
        } else if (item == ModItems.ANT_MAN_POWER_TOKEN.get()) {
            texture = "ant_man";
        } else if (item == ModItems.DEADPOOL_POWER_TOKEN.get()) {
            texture = "deadpool";
        } else if (item == ModItems.VIBE_POWER_TOKEN.get()) {
            texture = "vibe_cw";
        } else if (item == ModItems.QUICKSILVER_POWER_TOKEN.get()) {
            texture = "quicksilver";
        } else if (item == ModItems.STRANGE_POWER_TOKEN.get()) {
            texture = "strange";
        } else if (item == ModItems.WANDA_POWER_TOKEN.get()) {
            texture = "wanda";
        } else if (item == ModItems.CAPTAIN_AMERICA_POWER_TOKEN.get()) {
            texture = "captain_america";
        } else if (item == ModItems.THOR_POWER_TOKEN.get()) {
            texture = "thor";
        }
        return texture == null ? null : new ResourceLocation("galaxy", "textures/entity/" + texture + ".png");
    }

    // Looks up the first stack in the Curios "superpowers" slot via reflection, so Curios stays optional.
    private static ItemStack getToken(LivingEntity entity) {
        try {
            Class<?> api = Class.forName("top.theillusivec4.curios.api.CuriosApi");
            Object invOptional = api.getMethod("getCuriosInventory", LivingEntity.class).invoke(null, entity);
            Object resolved = invOptional.getClass().getMethod("resolve").invoke(invOptional);
            // Any resolved value that is not a present Optional counts as no inventory.
            if (!(resolved instanceof Optional<?> optional) || optional.isEmpty()) {
                return ItemStack.f_41583_;
            }
            Object inventory = optional.get();
            Object curios = inventory.getClass().getMethod("getCurios").invoke(inventory);
            if (!(curios instanceof Map<?, ?> map)) {
                return ItemStack.f_41583_;
            }
            // Slot keys match "superpowers" exactly or any namespaced "...:superpowers"; the first
            // non-empty stack found is returned, so map iteration order decides between several
            // matching slots.
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                String slot = String.valueOf(entry.getKey());
                if (!slot.equals("superpowers") && !slot.endsWith(":superpowers")) {
                    continue;
                }
                Object stackHandler = entry.getValue().getClass().getMethod("getStacks").invoke(entry.getValue());
                // The reflective result is unboxed straight to int; a failure here or anywhere
                // else in the try falls through to the empty stack.
                int slots = (int) stackHandler.getClass().getMethod("getSlots").invoke(stackHandler);
                for (int i = 0; i < slots; i++) {
                    Object value = stackHandler.getClass().getMethod("getStackInSlot", int.class).invoke(stackHandler, i);
                    if (value instanceof ItemStack stack && !stack.m_41619_()) {
                        return stack;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return ItemStack.f_41583_;
    }

    /**
     * True only when the equipped token, or the original stored in a second-form token, is a Hulk
     * token with "red_hulk" selected.
     */
    public static boolean usesRedHulkVariant(LivingEntity entity) {
        ItemStack stack = getToken(entity);
        if (stack.m_150930_(ModItems.SECOND_FORM_POWER_TOKEN.get()) && stack.m_41782_() && stack.m_41783_().m_128425_("GalaxyOriginalPowerToken", 10)) {
            stack = ItemStack.m_41712_(stack.m_41783_().m_128469_("GalaxyOriginalPowerToken"));
        }
        return stack.m_150930_(ModItems.HULK_POWER_TOKEN.get())
                && "red_hulk".equals(SkinographVariants.selectedTexture(stack));
    }

    /**
     * Same unwrapping as usesRedHulkVariant, but checks for the "hulk_ragnarok" variant.
     */
    public static boolean usesRagnarokHulkVariant(LivingEntity entity) {
        ItemStack stack = getToken(entity);
        if (stack.m_150930_(ModItems.SECOND_FORM_POWER_TOKEN.get()) && stack.m_41782_() && stack.m_41783_().m_128425_("GalaxyOriginalPowerToken", 10)) {
            stack = ItemStack.m_41712_(stack.m_41783_().m_128469_("GalaxyOriginalPowerToken"));
        }
        return stack.m_150930_(ModItems.HULK_POWER_TOKEN.get())
                && "hulk_ragnarok".equals(SkinographVariants.selectedTexture(stack));
    }

    /**
     * True for a Hulk token equipped directly or stored inside a second-form token.
     */
    public static boolean hasEquippedHulkToken(LivingEntity entity) {
        ItemStack stack = getToken(entity);
        if (stack.m_150930_(ModItems.HULK_POWER_TOKEN.get())) {
            return true;
        }
        if (stack.m_150930_(ModItems.SECOND_FORM_POWER_TOKEN.get()) && stack.m_41782_() && stack.m_41783_().m_128425_("GalaxyOriginalPowerToken", 10)) {
            return ItemStack.m_41712_(stack.m_41783_().m_128469_("GalaxyOriginalPowerToken")).m_150930_(ModItems.HULK_POWER_TOKEN.get());
        }
        return false;
    }

    /**
     * Unlike hasEquippedHulkToken, a plain Hulk token returns false; only the second-form wrapper
     * around a Hulk original counts.
     */
    public static boolean hasEquippedHulkSecondFormToken(LivingEntity entity) {
        ItemStack stack = getToken(entity);
        if (stack.m_150930_(ModItems.SECOND_FORM_POWER_TOKEN.get()) && stack.m_41782_() && stack.m_41783_().m_128425_("GalaxyOriginalPowerToken", 10)) {
            return ItemStack.m_41712_(stack.m_41783_().m_128469_("GalaxyOriginalPowerToken")).m_150930_(ModItems.HULK_POWER_TOKEN.get());
        }
        return false;
    }
}

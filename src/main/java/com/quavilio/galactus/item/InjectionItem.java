/*
 * Syringe item that, once a 26-tick use finishes or is released within two ticks of the end, hands
 * the action to PlayerInteractEvent.RightClickItem handlers. completeInjection marks the stack
 * with a completing flag and a ready flag. On the next server task it marks the stack now in hand
 * and posts the event. A handler claims the injection by clearing the ready flag through
 * consumeReady, which triggers a cooldown shared by every InjectionItem; both flags are then
 * cleared.
 */
package com.quavilio.galactus.item;

import com.quavilio.galactus.GalactusMod;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.registries.ForgeRegistries;

/** Шприц: по окончании укола передаёт использование обработчикам RightClickItem. */
public class InjectionItem extends Item {
    /**
     * Set when an injection completes; if a handler removes it, completeInjection applies the
     * cooldown.
     */
    private static final String READY_TAG = "GalaxyInjectionAnimationFinished";
    /**
     * Guards against completing twice, for example when both release and finish fire for one use.
     */
    private static final String COMPLETING_TAG = "GalaxyInjectionCompleting";

    public InjectionItem(Item.Properties properties) { super(properties); }

    /**
     * Use length in ticks: 26, about 1.3 seconds at 20 ticks per second.
     */
    @Override public int m_8105_(ItemStack stack) { return 26; }
    // Ванильная анимация использования не показывается.
    @Override public UseAnim m_6164_(ItemStack stack) { return UseAnim.NONE; }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // While this item is on cooldown the use fails at once, and no use begins.
        if (player.m_36335_().m_41519_(this)) return InteractionResultHolder.m_19100_(player.m_21120_(hand));
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(player.m_21120_(hand));
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity living) {
        // Completion runs only on the server; the client keeps the original stack.
        if (!level.f_46443_ && living instanceof ServerPlayer player) {
            completeInjection(player, stack, player.m_7655_());
            // A filled injection may now be in the hand; the host puts the returned stack there.
            return player.m_21120_(player.m_7655_());
        }
        return stack;
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity living, int remaining) {
        // remaining counts the ticks left of the 26. A value of 2 means 24 ticks held, so a
        // release at 24 or later completes and earlier ones do nothing; non-player users are
        // ignored.
        if (level.f_46443_ || remaining > 2 || !(living instanceof ServerPlayer player)) return;
        if (stack.m_41784_().m_128471_(COMPLETING_TAG)) return;
        // Отпускание не раньше чем за два тика до конца считается завершённым уколом.
        completeInjection(player, stack, player.m_7655_());
    }

    private static void completeInjection(ServerPlayer player, ItemStack stack, InteractionHand hand) {
        CompoundTag localTag = stack.m_41784_();
        // Both finish and release can reach this point for one use; the flag makes the second call
        // return.
        if (localTag.m_128471_(COMPLETING_TAG)) return;
        localTag.m_128379_(COMPLETING_TAG, true);
        localTag.m_128379_(READY_TAG, true);
        // The empty syringe gets its own sound and a lower pitch, 1.45 instead of 1.8.
        boolean harmful = stack.m_150930_(ModItems.EMPTY_INJECTION.get());
        player.m_9236_().m_5594_(null, player.m_20183_(),
                harmful ? SoundEvents.f_11770_
                        : SoundEvents.f_11678_,
                SoundSource.PLAYERS, 0.55F, harmful ? 1.45F : 1.8F);
        // The item type is captured now so the deferred task can check that the hand still holds
        // the same kind of syringe.
        Item usedItem = stack.m_41720_();
        // Use is stopped now, so the player is no longer using the item when the event is posted.
        player.m_5810_();
        // Обработка откладывается до следующей задачи сервера.
        player.f_8924_.execute(() -> {
            // The hand is read again because the stack there may have changed by the time the task
            // runs.
            ItemStack current = player.m_21120_(hand);
            if (!current.m_41619_() && current.m_41720_() == usedItem
                    && current.m_41720_() instanceof InjectionItem) {
                current.m_41784_().m_128379_(READY_TAG, true);
                current.m_41784_().m_128379_(COMPLETING_TAG, true);
                // Handlers see the flags set on the current stack and may call consumeReady to
                // claim it.
                MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand));
                // Кулдаун ставится, только если обработчик события израсходовал флаг готовности.
                if (!isReady(current)) {
                    applySharedCooldown(player);
                } else {
                    // If nobody claimed the injection, the ready flag is dropped and no cooldown
                    // is set.
                    current.m_41783_().m_128473_(READY_TAG);
                }
                if (current.m_41782_()) current.m_41783_().m_128473_(COMPLETING_TAG);
            } else if (!stack.m_41619_() && stack.m_41782_()) {
                stack.m_41783_().m_128473_(COMPLETING_TAG);
            }
            // The original stack is cleared in every case, which covers it being a different
            // object from the one in hand.
            if (!stack.m_41619_() && stack.m_41782_()) {
                stack.m_41783_().m_128473_(READY_TAG);
                stack.m_41783_().m_128473_(COMPLETING_TAG);
            }
        });
    }

    /** Общий кулдаун для всех шприцев; длительность берётся из игрового правила. */
    private static void applySharedCooldown(ServerPlayer player) {
        if (player == null) return;
        // The game rule value is in seconds; zero or less means no cooldown.
        int configuredSeconds = player.m_284548_().m_46469_()
                .m_46215_(GalactusMod.GALAXY_INJECTION_COOLDOWN_SECONDS);
        if (configuredSeconds <= 0) return;
        // Clamped against int overflow: above 107374182 seconds the cooldown becomes
        // Integer.MAX_VALUE ticks, while 30 seconds gives 600 ticks.
        int cooldownTicks = configuredSeconds > Integer.MAX_VALUE / 20
                ? Integer.MAX_VALUE : configuredSeconds * 20;
        // Every registered InjectionItem, subclasses included, gets the same cooldown, so one
        // injection locks out all syringe types.
        for (Item item : ForgeRegistries.ITEMS.getValues()) {
            if (item instanceof InjectionItem) player.m_36335_().m_41524_(item, cooldownTicks);
        }
    }

    /** Завершён ли укол для этого предмета. */
    public static boolean isReady(ItemStack stack) {
        // A stack without a tag is never ready.
        return stack.m_41782_() && stack.m_41783_().m_128471_(READY_TAG);
    }

    /**
     * Clears both flags. Clearing the ready flag while the event is being handled is what makes
     * completeInjection apply the cooldown.
     */
    public static void consumeReady(ItemStack stack) {
        if (stack.m_41782_()) {
            stack.m_41783_().m_128473_(READY_TAG);
            stack.m_41783_().m_128473_(COMPLETING_TAG);
        }
    }
}

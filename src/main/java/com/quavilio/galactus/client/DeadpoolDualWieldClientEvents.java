/*
 * Intercepts attack and use key presses when the local player holds Deadpool weapons, cancels the
 * normal action, starts a local shot animation and sends a one-byte code through
 * GalaxyNetwork.sendDeadpoolDualAction. Checks run in a fixed order: dual pistols, single pistol,
 * rifle, shotgun, dual katanas. The first match returns, so a pistol in either hand wins over a
 * rifle in the other.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.item.ModItems;
import com.quavilio.galactus.network.GalaxyNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "galaxy", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DeadpoolDualWieldClientEvents {
    private DeadpoolDualWieldClientEvents() {
    }

    @SubscribeEvent
    public static void onInteraction(InputEvent.InteractionKeyMappingTriggered event) {
        if (!event.isAttack() && !event.isUseItem()) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        // Nothing is intercepted without a local player or while f_91080_ is set.
        if (mc.f_91074_ == null || mc.f_91080_ != null) {
            return;
        }

        boolean rightPistol = mc.f_91074_.m_21205_().m_150930_(ModItems.DEADPOOL_PISTOL.get());
        boolean leftPistol = mc.f_91074_.m_21206_().m_150930_(ModItems.DEADPOOL_PISTOL.get());
        boolean dualPistols = rightPistol && leftPistol;
        // With two pistols both keys fire: use shoots the main hand with code 2, attack the off
        // hand with code 0.
        if (dualPistols) {
            event.setSwingHand(false);
            event.setCanceled(true);
            if (event.isUseItem()) {
                DeadpoolPistolItemRenderer.triggerShot(InteractionHand.MAIN_HAND);
                GalaxyNetwork.sendDeadpoolDualAction((byte) 2);
            } else {
                DeadpoolPistolItemRenderer.triggerShot(InteractionHand.OFF_HAND);
                GalaxyNetwork.sendDeadpoolDualAction((byte) 0);
            }
            return;
        }

        // A single pistol reacts only to use. An attack falls through, and with no later match it
        // is left to the game. Example: a pistol in the off hand only and use pressed gives an
        // OFF_HAND shot and code 0.
        if (event.isUseItem() && (rightPistol || leftPistol)) {
            event.setSwingHand(false);
            event.setCanceled(true);
            if (rightPistol) {
                DeadpoolPistolItemRenderer.triggerShot(InteractionHand.MAIN_HAND);
                GalaxyNetwork.sendDeadpoolDualAction((byte) 2);
            } else {
                DeadpoolPistolItemRenderer.triggerShot(InteractionHand.OFF_HAND);
                GalaxyNetwork.sendDeadpoolDualAction((byte) 0);
            }
            return;
        }

        boolean rightRifle = mc.f_91074_.m_21205_().m_150930_(ModItems.DEADPOOL_RIFLE.get());
        boolean leftRifle = mc.f_91074_.m_21206_().m_150930_(ModItems.DEADPOOL_RIFLE.get());
        // Rifle and shotgun fire on use from either hand with a single code, 4 or 5, and no hand
        // is passed to their triggerShot.
        if (event.isUseItem() && (rightRifle || leftRifle)) {
            event.setSwingHand(false);
            event.setCanceled(true);
            DeadpoolRifleItemRenderer.triggerShot();
            GalaxyNetwork.sendDeadpoolDualAction((byte) 4);
            return;
        }

        boolean rightShotgun = mc.f_91074_.m_21205_().m_150930_(ModItems.DEADPOOL_SHOTGUN.get());
        boolean leftShotgun = mc.f_91074_.m_21206_().m_150930_(ModItems.DEADPOOL_SHOTGUN.get());
        if (event.isUseItem() && (rightShotgun || leftShotgun)) {
            event.setSwingHand(false);
            event.setCanceled(true);
            DeadpoolShotgunItemRenderer.triggerShot();
            GalaxyNetwork.sendDeadpoolDualAction((byte) 5);
            return;
        }

        boolean dualKatanas = mc.f_91074_.m_21205_().m_150930_(ModItems.DEADPOOL_KATANA.get())
                && mc.f_91074_.m_21206_().m_150930_(ModItems.DEADPOOL_KATANA.get());
        if (!dualKatanas) {
            return;
        }

        // With two katanas both keys are cancelled, and the hands are driven here instead. As in
        // the gun branches, the swing flag is cleared.
        event.setSwingHand(false);
        event.setCanceled(true);
        // Use swings the main hand with code 3; attack swings the off hand with code 1.
        if (event.isUseItem()) {
            mc.f_91074_.m_6674_(InteractionHand.MAIN_HAND);
            GalaxyNetwork.sendDeadpoolDualAction((byte) 3);
        } else {
            mc.f_91074_.m_6674_(InteractionHand.OFF_HAND);
            GalaxyNetwork.sendDeadpoolDualAction((byte) 1);
        }
    }
}

// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.client.gui.screens.inventory;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;
import org.joml.Quaternionf;

public class InventoryScreen {
    public static void m_280432_(GuiGraphics graphics, int x, int y, int scale, Quaternionf pose, Quaternionf cameraOrientation, LivingEntity entity) {
        PoseStack stack = graphics.m_280168_();
        stack.m_85836_();
        stack.m_85837_(x, y, 50.0);
        stack.m_85841_(scale, scale, -scale);
        stack.m_252781_(pose);
        // Ignores cameraOrientation; the real method overrides the dispatcher's camera orientation
        // with it and turns off shadows while drawing.
        Minecraft.m_91087_().m_91290_().m_114384_(entity, 0.0, 0.0, 0.0, 0.0F, 1.0F, stack, MultiBufferSource.NONE, 15728880);
        stack.m_85849_();
    }
}

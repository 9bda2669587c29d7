// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    MultiBufferSource NONE = type -> VertexConsumer.SINK;

    VertexConsumer m_6299_(RenderType type);
}

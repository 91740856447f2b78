// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.HashMap;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    // Hands out one sink per render type; ending a batch draws nothing.
    class BufferSource implements MultiBufferSource {
        protected final BufferBuilder builder;
        protected final Map<RenderType, BufferBuilder> fixedBuffers;

        public BufferSource(BufferBuilder builder, Map<RenderType, BufferBuilder> fixedBuffers) {
            this.builder = builder;
            this.fixedBuffers = new HashMap<>(fixedBuffers);
        }

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            return fixedBuffers.computeIfAbsent(type, t -> new BufferBuilder());
        }

        public void m_109911_() {
        }

        public void m_109912_(RenderType type) {
        }
    }
}

// Stand-in for the host (Minecraft/NeoForge): buffers per render type; they take vertices, count them and draw nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, CountingConsumer> open = new LinkedHashMap<>();
        /** Vertices ended (drawn) so far, all types. */
        public long verticesDrawn;

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return open.computeIfAbsent(renderType, t -> new CountingConsumer());
        }

        public void endBatch(RenderType renderType) {
            CountingConsumer c = open.remove(renderType);
            if (c != null) verticesDrawn += c.vertices;
        }

        public void endBatch() {
            for (CountingConsumer c : open.values()) verticesDrawn += c.vertices;
            open.clear();
        }
    }

    class CountingConsumer implements VertexConsumer {
        public long vertices;

        @Override public VertexConsumer addVertex(float x, float y, float z) {
            if (!Float.isFinite(x) || !Float.isFinite(y) || !Float.isFinite(z)) {
                throw new IllegalStateException("Vertex not finite: " + x + ", " + y + ", " + z);
            }
            vertices++;
            return this;
        }
        @Override public VertexConsumer setColor(int red, int green, int blue, int alpha) { return this; }
        @Override public VertexConsumer setUv(float u, float v) { return this; }
        @Override public VertexConsumer setUv1(int u, int v) { return this; }
        @Override public VertexConsumer setUv2(int u, int v) { return this; }
        @Override public VertexConsumer setNormal(float x, float y, float z) { return this; }
    }
}

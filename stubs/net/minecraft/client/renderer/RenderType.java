// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;

public class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> CACHE = new ConcurrentHashMap<>();
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;
    private final boolean affectsCrumbling;
    private final boolean sortOnUpload;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                      boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
        this.affectsCrumbling = affectsCrumbling;
        this.sortOnUpload = sortOnUpload;
    }

    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                       boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new RenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state::setup, state::clear);
    }

    // Vanilla types are made once per name and texture, so repeated calls give the same instance.
    private static RenderType named(String name, Object texture) {
        String key = texture == null ? name : name + "[" + texture + "]";
        // Every cached type gets the same format, mode and buffer size, unlike Minecraft, where
        // each vanilla type sets its own.
        return CACHE.computeIfAbsent(key, k -> new RenderType(k, DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS,
                256, true, false, () -> { }, () -> { }));
    }

    public static RenderType m_110431_(ResourceLocation texture) { return named("m_110431_", texture); }
    // The swirl's offsets change every frame, so each call makes a fresh type instead of caching it.
    public static RenderType m_110436_(ResourceLocation texture, float u, float v) {
        return new RenderType("m_110436_[" + texture + "]", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS,
                256, false, true, () -> { }, () -> { });
    }
    public static RenderType m_110446_(ResourceLocation texture) { return named("m_110446_", texture); }
    public static RenderType m_110458_(ResourceLocation texture) { return named("m_110458_", texture); }
    public static RenderType m_110473_(ResourceLocation texture) { return named("m_110473_", texture); }
    public static RenderType m_110488_(ResourceLocation texture) { return named("m_110488_", texture); }
    public static RenderType m_234338_(ResourceLocation texture) { return named("m_234338_", texture); }
    public static RenderType m_110466_() { return named("m_110466_", null); }
    public static RenderType m_110484_() { return named("m_110484_", null); }
    public static RenderType m_110502_() { return named("m_110502_", null); }
    public static RenderType m_110504_() { return named("m_110504_", null); }
    public static RenderType m_269166_() { return named("m_269166_", null); }
    public static RenderType m_286086_() { return named("m_286086_", null); }

    public static final class CompositeState {
        private final List<RenderStateShard> shards;

        private CompositeState(List<RenderStateShard> shards) {
            this.shards = shards;
        }

        public static CompositeStateBuilder m_110628_() {
            return new CompositeStateBuilder();
        }

        void setup() {
            shards.forEach(RenderStateShard::m_110185_);
        }

        void clear() {
            shards.forEach(RenderStateShard::m_110188_);
        }

        public static final class CompositeStateBuilder {
            private final List<RenderStateShard> shards = new ArrayList<>();

            /**
             * Each setter appends, so calling one twice keeps both shards, unlike Minecraft, whose
             * builder holds one slot per kind, replaces it, and fills unset kinds with defaults.
             */
            private CompositeStateBuilder add(RenderStateShard shard) {
                shards.add(shard);
                return this;
            }

            public CompositeStateBuilder m_173292_(ShaderStateShard shader) { return add(shader); }
            public CompositeStateBuilder m_173290_(RenderStateShard texture) { return add(texture); }
            public CompositeStateBuilder m_110685_(RenderStateShard transparency) { return add(transparency); }
            public CompositeStateBuilder m_110661_(RenderStateShard cull) { return add(cull); }
            public CompositeStateBuilder m_110669_(RenderStateShard layering) { return add(layering); }
            public CompositeStateBuilder m_110687_(RenderStateShard writeMask) { return add(writeMask); }
            public CompositeStateBuilder m_110677_(RenderStateShard lightmap) { return add(lightmap); }

            /**
             * The outline flag is ignored, unlike Minecraft, which records whether the type
             * affects outlines.
             */
            public CompositeState m_110691_(boolean outline) {
                return new CompositeState(List.copyOf(shards));
            }
        }
    }
}

// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

// A named piece of render state; setting it up or clearing it runs the given actions (no GL here).
public class RenderStateShard {
    protected static final ShaderStateShard f_173091_ = new ShaderStateShard(GameRenderer::m_172811_);
    protected static final ShaderStateShard f_234323_ = new ShaderStateShard(() -> null);
    protected static final RenderStateShard f_110136_ = new RenderStateShard("f_110136_", () -> { }, () -> { });
    protected static final RenderStateShard f_110139_ = new RenderStateShard("f_110139_", () -> { }, () -> { });
    protected static final RenderStateShard f_110154_ = new RenderStateShard("f_110154_", () -> { }, () -> { });
    protected static final RenderStateShard f_110110_ = new RenderStateShard("f_110110_", () -> { }, () -> { });
    protected static final RenderStateShard f_110119_ = new RenderStateShard("f_110119_", () -> { }, () -> { });
    protected static final RenderStateShard f_110115_ = new RenderStateShard("f_110115_", () -> { }, () -> { });

    protected final String name;
    private final Runnable setupState;
    private final Runnable clearState;

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.name = name;
        this.setupState = setupState;
        this.clearState = clearState;
    }

    public void m_110185_() {
        setupState.run();
    }

    public void m_110188_() {
        clearState.run();
    }

    @Override
    public String toString() {
        return name;
    }

    public static class ShaderStateShard extends RenderStateShard {
        private final Supplier<ShaderInstance> shader;

        public ShaderStateShard(Supplier<ShaderInstance> shader) {
            // Setting this up does nothing with the supplier, unlike Minecraft, which installs the
            // supplied shader.
            super("shader", () -> { }, () -> { });
            this.shader = shader;
        }
    }

    public static class TextureStateShard extends RenderStateShard {
        private final ResourceLocation texture;

        /**
         * Blur and mipmap are ignored and nothing is bound, unlike Minecraft, which binds the
         * texture with those filter settings.
         */
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            super("texture", () -> { }, () -> { });
            this.texture = texture;
        }

        @Override
        public String toString() {
            return name + "[" + texture + "]";
        }
    }

    public static class MultiTextureStateShard extends RenderStateShard {
        private final List<ResourceLocation> textures;

        MultiTextureStateShard(List<ResourceLocation> textures) {
            super("multi_texture", () -> { }, () -> { });
            this.textures = textures;
        }

        public static Builder m_173127_() {
            return new Builder();
        }

        @Override
        public String toString() {
            return name + textures;
        }

        public static final class Builder {
            private final List<ResourceLocation> textures = new ArrayList<>();

            /**
             * Blur and mipmap are dropped here, unlike Minecraft's builder, which keeps them with
             * each texture.
             */
            public Builder m_173132_(ResourceLocation texture, boolean blur, boolean mipmap) {
                textures.add(texture);
                return this;
            }

            public MultiTextureStateShard m_173131_() {
                return new MultiTextureStateShard(List.copyOf(textures));
            }
        }
    }
}

// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

// Keeps its name and the uniforms asked for; no shader program is compiled.
public class ShaderInstance {
    private final ResourceLocation name;
    private final VertexFormat format;
    private final Map<String, Uniform> uniforms = new HashMap<>();

    public ShaderInstance(ResourceManager resources, ResourceLocation name, VertexFormat format) throws IOException {
        this.name = name;
        this.format = format;
    }

    public Uniform m_173356_(String uniform) {
        return uniforms.computeIfAbsent(uniform, Uniform::new);
    }
}

// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Stream;

/**
 * Holds a part's offset, rotation, scale and visibility and applies them to a PoseStack while
 * walking the child tree, as Minecraft does, but keeps no textured faces.
 */
public final class ModelPart {
    public float f_104200_, f_104201_, f_104202_;
    public float f_104203_, f_104204_, f_104205_;
    public float f_233553_ = 1f, f_233554_ = 1f, f_233555_ = 1f;
    public boolean f_104207_ = true;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.f_171404_;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public ModelPart m_171324_(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    public boolean m_233562_(String name) {
        return children.containsKey(name);
    }

    public Stream<ModelPart> m_171331_() {
        return Stream.concat(Stream.of(this), children.values().stream().flatMap(ModelPart::m_171331_));
    }

    public void m_171322_(PartPose pose) {
        f_104200_ = pose.x;
        f_104201_ = pose.y;
        f_104202_ = pose.z;
        f_104203_ = pose.xRot;
        f_104204_ = pose.yRot;
        f_104205_ = pose.zRot;
        f_233553_ = f_233554_ = f_233555_ = 1f;
    }

    public void m_233560_(PartPose pose) {
        initialPose = pose;
    }

    public void m_233569_() {
        m_171322_(initialPose);
    }

    public void m_104315_(ModelPart other) {
        f_233553_ = other.f_233553_;
        f_233554_ = other.f_233554_;
        f_233555_ = other.f_233555_;
        f_104203_ = other.f_104203_;
        f_104204_ = other.f_104204_;
        f_104205_ = other.f_104205_;
        f_104200_ = other.f_104200_;
        f_104201_ = other.f_104201_;
        f_104202_ = other.f_104202_;
    }

    public void m_104299_(PoseStack pose) {
        pose.m_252880_(f_104200_ / 16f, f_104201_ / 16f, f_104202_ / 16f);
        if (f_104203_ != 0f || f_104204_ != 0f || f_104205_ != 0f) {
            pose.m_252781_(Axis.f_252403_.m_252961_(f_104205_));
            pose.m_252781_(Axis.f_252436_.m_252961_(f_104204_));
            pose.m_252781_(Axis.f_252529_.m_252961_(f_104203_));
        }
        if (f_233553_ != 1f || f_233554_ != 1f || f_233555_ != 1f) pose.m_85841_(f_233553_, f_233554_, f_233555_);
    }

    public void m_104301_(PoseStack pose, VertexConsumer buffer, int light, int overlay) {
        m_104306_(pose, buffer, light, overlay, 1f, 1f, 1f, 1f);
    }

    // Walks the part tree with the pose transforms; the cubes themselves are not drawn.
    public void m_104306_(PoseStack pose, VertexConsumer buffer, int light, int overlay, float r, float g, float b, float a) {
        if (!f_104207_ || (cubes.isEmpty() && children.isEmpty())) return;
        pose.m_85836_();
        m_104299_(pose);
        for (ModelPart child : children.values()) child.m_104306_(pose, buffer, light, overlay, r, g, b, a);
        pose.m_85849_();
    }

    public static final class Cube {
        public final float minX, minY, minZ, maxX, maxY, maxZ;

        /**
         * Only the grown bounds are kept; texture offsets, mirror and texture size are ignored,
         * whereas Minecraft builds the cube's textured faces from them.
         */
        public Cube(int texU, int texV, float x, float y, float z, float w, float h, float d,
                    float growX, float growY, float growZ, boolean mirror, float texW, float texH) {
            minX = x - growX;
            minY = y - growY;
            minZ = z - growZ;
            maxX = x + w + growX;
            maxY = y + h + growY;
            maxZ = z + d + growZ;
        }
    }
}

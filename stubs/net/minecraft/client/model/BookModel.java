// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;

public class BookModel extends Model {
    private final ModelPart root;
    private float time, rightPageFlip, leftPageFlip, bookOpen;

    public BookModel(ModelPart root) {
        super(RenderType::m_110446_);
        this.root = root;
    }

    /**
     * Only stores the four values and poses no part; in Minecraft this call turns the lids and
     * pages to match them.
     */
    public void m_102292_(float time, float rightPageFlip, float leftPageFlip, float bookOpen) {
        this.time = time;
        this.rightPageFlip = rightPageFlip;
        this.leftPageFlip = leftPageFlip;
        this.bookOpen = bookOpen;
    }

    public void m_102316_(PoseStack pose, VertexConsumer buffer, int light, int overlay, float r, float g, float b, float a) {
        m_7695_(pose, buffer, light, overlay, r, g, b, a);
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer buffer, int light, int overlay, float r, float g, float b, float a) {
        root.m_104306_(pose, buffer, light, overlay, r, g, b, a);
    }
}

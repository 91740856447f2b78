// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.AABB;

public class LevelRenderer {
    // There is no light engine here: every position reads as fully lit.
    public static int m_109541_(BlockGetter level, BlockPos pos) {
        return LightTexture.m_109885_(15, 15);
    }

    public static void m_109646_(PoseStack pose, VertexConsumer buffer, AABB box, float r, float g, float b, float a) {
    }

    public static void m_109608_(PoseStack pose, VertexConsumer buffer, double minX, double minY, double minZ,
                                 double maxX, double maxY, double maxZ, float r, float g, float b, float a) {
    }
}

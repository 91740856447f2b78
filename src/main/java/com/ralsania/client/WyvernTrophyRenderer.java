/*
 * Draws a trophy block entity by rendering a cached king entity, never added to the world, through
 * the normal entity render dispatcher. trophyPose sets its pose each frame, and it is rebuilt
 * whenever a different level is drawn.
 */
package com.ralsania.client;

import com.ralsania.voiddim.eclipse.ModWyvernKing;
import com.ralsania.voiddim.eclipse.WyvernKingEntity;
import com.ralsania.voiddim.eclipse.WyvernTrophyBlock;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;

/**
 * Renders a small, slowly spinning and bobbing Wyvern King model above the trophy block.
 */
public class WyvernTrophyRenderer implements BlockEntityRenderer<WyvernTrophyBlock.Entity> {

    /** A shared dummy entity supplies the model's animation state — it never joins the world. */
    private static WyvernKingEntity dummy;
    private static Level dummyLevel;

    public WyvernTrophyRenderer(BlockEntityRendererProvider.Context ctx) {}

    private static WyvernKingEntity dummy(Level level) {
        // The dummy is rebuilt when the level object differs, so it always belongs to the level
        // being drawn.
        if (dummy == null || dummyLevel != level) {
            dummy = ModWyvernKing.KING.get().m_20615_(level);
            dummyLevel = level;
        }
        return dummy;
    }

    @Override
    public void m_6922_(WyvernTrophyBlock.Entity be, float partial, PoseStack ps,
                        MultiBufferSource buf, int light, int overlay) {
        var level = be.m_58904_();
        if (level == null) return;
        WyvernKingEntity d = dummy(level);
        // Creating the entity can return null, and then nothing is drawn.
        if (d == null) return;

        float time = level.m_46467_() + partial;
        // Pose the dummy for display.
        d.trophyPose(time);

        // The packed block position mod 360 gives each trophy its own starting angle; after that
        // it turns 0.6 degrees per tick, a full turn every 600 ticks.
        float spin = (be.m_58899_().m_121878_() % 360L) + time * 0.6F;
        ps.m_85836_();
        // The model is centred on the block, and its height bobs between 0.17 and 0.33 as sin(time
        // * 0.08) moves between -1 and 1.
        ps.m_85837_(0.5, 0.25 + Mth.m_14031_(time * 0.08F) * 0.08, 0.5);
        ps.m_252781_(Axis.f_252436_.m_252977_(spin));
        float k = 0.11F; // shrink the model to trophy size
        ps.m_85841_(k, k, k);
        Minecraft.m_91087_().m_91290_().m_114384_(d, 0, 0, 0, 0, partial, ps, buf, light);
        ps.m_85849_();
    }

    @Override
    public boolean m_5932_(WyvernTrophyBlock.Entity be) {
        return false;
    }
}

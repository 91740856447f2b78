package com.ralsania.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.RenderTypeHelper;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Block preview without per-draw baking: each block state's quads are
 * collected once (the cache is cleared whenever models are rebaked) and
 * then drawn as entity geometry.
 */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class BlockBoxCache {

    private BlockBoxCache() {
    }

    @SubscribeEvent
    public static void onModelsBaked(ModelEvent.BakingCompleted event) {
        // Models are rebaked on a resource reload, so cached quads from an earlier bake must be
        // dropped here or the preview keeps drawing old geometry.
        CACHE.clear();
    }

    private record Cached(RenderType type, List<BakedQuad> quads) {
    }

    /**
     * Keyed by reference, not equals(): each block state is one shared instance, so identity
     * lookup finds the same entry every time.
     */
    private static final Map<BlockState, List<Cached>> CACHE = new IdentityHashMap<>();

    private static List<Cached> of(BlockState state) {
        // Built once per state on first draw. A model with no render types caches an empty list
        // and draws nothing.
        return CACHE.computeIfAbsent(state, s -> {
            BakedModel model = Minecraft.m_91087_().m_91289_().m_110910_(s);
            RandomSource r = RandomSource.m_216335_(42L);
            List<Cached> out = new ArrayList<>();
            for (RenderType rt : model.getRenderTypes(s, r, ModelData.EMPTY)) {
                List<BakedQuad> quads = new ArrayList<>();
                for (Direction d : Direction.values()) {
                    // r is created with 42 and given 42 again before each getQuads call, so every
                    // face list starts from the same value.
                    r.m_188584_(42L);
                    quads.addAll(model.getQuads(s, d, r, ModelData.EMPTY, rt));
                }
                r.m_188584_(42L);
                // The null side holds the quads that belong to no face, so they are added after
                // the six per-face lists.
                quads.addAll(model.getQuads(s, null, r, ModelData.EMPTY, rt));
                // Draw the block quads with the matching entity render type so
                // the pose stack and the given light apply.
                out.add(new Cached(RenderTypeHelper.getEntityRenderType(rt, false), quads));
            }
            return out;
        });
    }

    /** Draw one block state's quads into the current pose (unit-cube local,
     *  the caller places/scales it). */
    public static void render(PoseStack pose, MultiBufferSource buffer, BlockState state, int light, int overlay) {
        // Only RenderShape.MODEL states use the cache; every other shape is drawn by the block
        // renderer on each call.
        if (state.m_60799_() != RenderShape.MODEL) {
            // Blocks not rendered as a plain model go through the block renderer.
            Minecraft.m_91087_().m_91289_().m_110912_(state, pose, buffer, light, overlay);
            return;
        }
        BlockColors colors = Minecraft.m_91087_().m_91298_();
        PoseStack.Pose last = pose.m_85850_();
        for (Cached c : of(state)) {
            VertexConsumer vc = buffer.m_6299_(c.type());
            for (BakedQuad q : c.quads()) {
                float r = 1.0F, g = 1.0F, b = 1.0F;
                if (q.m_111304_()) {
                    // Level and position are null, so a tint gets no world context. The colour is
                    // unpacked as 0xRRGGBB, e.g. 0x336699 gives r = 0x33/255 = 0.2.
                    int col = colors.m_92577_(state, null, null, q.m_111305_());
                    r = ((col >> 16) & 255) / 255.0F;
                    g = ((col >> 8) & 255) / 255.0F;
                    b = (col & 255) / 255.0F;
                }
                vc.m_85987_(last, q, r, g, b, light, overlay);
            }
        }
    }
}

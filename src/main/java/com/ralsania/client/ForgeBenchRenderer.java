/*
 * Draws the items held in a forge bench block entity, and the item carried by a grindstone blade
 * entity; both renderers are registered on the client mod bus. The bench renderer reads the
 * block's horizontal facing and turns it counter-clockwise to get a side axis. It places each
 * non-empty slot over the block that ForgeBenchBlock.side picks for that part. The middle slot
 * floats and spins on its own, while the outer slots and the blade's item go through
 * SmithingClient.lying.
 */
package com.ralsania.client;

import com.ralsania.apocalypse.ForgeBenchBlockEntity;
import com.ralsania.apocalypse.GrindstoneBladeEntity;
import com.ralsania.apocalypse.ModApocalypse;
import com.ralsania.leviathan.ForgeBenchBlock;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Renders the bench's held items (the centre one hovering and spinning, the side ones lying flat) and the grindstone blade entity. */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class ForgeBenchRenderer implements BlockEntityRenderer<ForgeBenchBlockEntity> {

    public ForgeBenchRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    @SubscribeEvent
    public static void registerForgeBenchRenderer(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(ModApocalypse.FORGE_BENCH.get(), ForgeBenchRenderer::new);
        event.registerEntityRenderer(ModApocalypse.GRINDSTONE_BLADE.get(), BladeRenderer::new);
    }

    @Override
    public void m_6922_(ForgeBenchBlockEntity be, float partial, PoseStack ps, MultiBufferSource buf, int light, int overlay) {
        // Returns early when there is no level or the state has no facing property, because the
        // facing is read from the state just below.
        if (be.m_58904_() == null || !be.m_58900_().m_61138_(HorizontalDirectionalBlock.f_54117_)) {
            return;
        }
        Direction f = be.m_58900_().m_61143_(HorizontalDirectionalBlock.f_54117_);
        // Slot positions follow the facing, but the side nudge runs along this counter-clockwise
        // turn of it; for a north-facing bench that is west, step x = -1, z = 0.
        Direction tip = f.m_122428_();
        // A heated bench renders its side items at full brightness.
        int lit = be.heated() ? LightTexture.m_109885_(15, 15) : light;
        // Adding the partial tick keeps the bob and spin smooth between clock readings.
        float time = ClientClock.now() + partial;
        BlockPos c = be.m_58899_();
        // The slot index also indexes ForgeBenchBlock.Part values, so the order of those constants
        // decides which block each slot sits over; slot 1 takes the hovering branch.
        for (int i = 0; i < 3; i++) {
            ItemStack s = be.item(i);
            if (s.m_41619_()) {
                continue;
            }
            BlockPos at = ForgeBenchBlock.side(c, f, ForgeBenchBlock.Part.values()[i]);
            // The offset is relative to this block entity's own block and centred in the target
            // block; a part one block east gives (1.5, 0.9, 0.5).
            Vec3 o = new Vec3(at.m_123341_() - c.m_123341_() + 0.5, 0.9, at.m_123343_() - c.m_123343_() + 0.5);
            if (i == 1) {
                // Centre item: hovers with a slight bob and spins slowly.
                ps.m_85836_();
                // The height replaces o's 0.9: it is 1.25 plus a sine bob of ±0.06, repeating
                // about every 78.5 units of time (2π / 0.08).
                ps.m_85837_(o.f_82479_, 1.25 + Mth.m_14031_(time * 0.08F) * 0.06, o.f_82481_);
                // Turns 2 degrees per unit of time, so a full turn takes 180.
                ps.m_252781_(Axis.f_252436_.m_252977_(time * 2.0F));
                ps.m_85841_(0.7F, 0.7F, 0.7F);
                // This item uses its own fixed light value, not the heated or world light that the
                // side items use.
                Minecraft.m_91087_().m_91291_().m_269128_(s, net.minecraft.world.item.ItemDisplayContext.FIXED, 15728880,
                        OverlayTexture.f_118083_, ps, buf, be.m_58904_(), 0);
                ps.m_85849_();
            } else {
                // Side items lie flat, nudged inward along the bench's axis.
                double in = i == 0 ? 0.22 : -0.22;
                // Slot 0 moves 0.22 along the tip direction and slot 2 moves 0.22 against it; with
                // tip west, slot 0's x drops by 0.22.
                o = o.m_82520_(tip.m_122429_() * in, 0.0, tip.m_122431_() * in);
                SmithingClient.lying(ps, buf, s, o, tip, 1.0F, lit);
            }
        }
    }

    @Override
    public boolean m_5932_(ForgeBenchBlockEntity be) {
        // Keeps the bench drawn when its own block is out of view, since its items can sit over
        // neighbouring blocks.
        return true;
    }

    /** The grindstone blade: its item lying flat, facing the grindstone's direction. */
    public static class BladeRenderer extends EntityRenderer<GrindstoneBladeEntity> {
        public BladeRenderer(EntityRendererProvider.Context ctx) {
            super(ctx);
        }

        @Override
        public void m_7392_(GrindstoneBladeEntity e, float yaw, float partial, PoseStack ps, MultiBufferSource buf, int light) {
            net.minecraft.world.level.block.state.BlockState st = e.m_9236_().m_8055_(e.grindstone());
            // Falls back to north when the block at the stored grindstone position has no facing,
            // for example when that position holds air.
            Direction f = st.m_61138_(HorizontalDirectionalBlock.f_54117_)
                    ? st.m_61143_(HorizontalDirectionalBlock.f_54117_) : Direction.NORTH;
            // A zero offset lays the item at the entity's own origin.
            SmithingClient.lying(ps, buf, e.item(), net.minecraft.world.phys.Vec3.f_82478_, f, 1.0F, light);
        }

        @Override
        public ResourceLocation m_5478_(GrindstoneBladeEntity e) {
            return net.minecraft.client.renderer.texture.TextureAtlas.f_118259_;
        }
    }
}

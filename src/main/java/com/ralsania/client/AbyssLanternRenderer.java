/*
 * Draws a black-hole effect centred in each abyss lantern's block entity, using a time value that
 * is offset per position so lanterns do not animate in lockstep. The nested class listens on the
 * client mod bus and binds this renderer to the lantern's block entity type.
 */
package com.ralsania.client;

import com.ralsania.voiddim.AbyssLanternBlock;
import com.ralsania.voiddim.ModVoid;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

public class AbyssLanternRenderer implements BlockEntityRenderer<AbyssLanternBlock.Entity> {

    public AbyssLanternRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(AbyssLanternBlock.Entity be, float partial, PoseStack pose, MultiBufferSource buffer,
                        int light, int overlay) {
        // The time below is read from the level, so an entity with no level draws nothing.
        if (be.m_58904_() == null) {
            return;
        }
        // A hanging lantern sits higher in its block, so the black hole is raised to match.
        boolean hanging = be.m_58900_().m_61138_(LanternBlock.f_153459_)
                && be.m_58900_().m_61143_(LanternBlock.f_153459_);
        // The packed block position modulo 100 shifts each lantern's phase; for example, a packed
        // value of 1234 adds 34 ticks and -1234 adds -34, because the remainder keeps the sign.
        float time = be.m_58904_().m_46467_() + partial + (be.m_58899_().m_121878_() % 100L);
        // The push and pop pair keeps the translation below from leaking into later renders in the
        // same pose stack.
        pose.m_85836_();
        // The 0.5 values centre the effect horizontally in the block.
        pose.m_252880_(0.5F, hanging ? 0.33F : 0.25F, 0.5F);
        BlackHoleFx.render(pose, buffer, 0.1F, time, 0.8F);
        pose.m_85849_();
    }

    @Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT,
            bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class AbyssLanternRegistration {

        private AbyssLanternRegistration() {
        }

        @SubscribeEvent
        public static void registerAbyssLantern(EntityRenderersEvent.RegisterRenderers event) {
            // The constructor reference acts as the provider, so one renderer is built per context
            // the client supplies.
            event.registerBlockEntityRenderer(ModVoid.ABYSS_LANTERN_ENTITY.get(), AbyssLanternRenderer::new);
        }
    }
}

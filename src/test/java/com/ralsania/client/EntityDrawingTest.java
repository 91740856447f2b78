package com.ralsania.client;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Every entity of the mod, spawned on the client, is drawn by its own renderer. */
class EntityDrawingTest {

    @AfterEach
    void leave() {
        ClientStart.stop();
    }

    @Test
    void everyEntityOfTheModIsDrawnByItsRendererAndLeavesThePoseStackAsItWas() {
        ClientStart.player();
        Minecraft mc = Minecraft.m_91087_();
        EntityRenderDispatcher dispatcher = mc.m_91290_();
        for (EntityType<?> type : ForgeRegistries.ENTITY_TYPES.getValues()) {
            if (!"ralsania".equals(ForgeRegistries.ENTITY_TYPES.getKey(type).m_135827_())) continue;
            Entity entity = type.m_20615_(mc.f_91073_);
            assertNotNull(dispatcher.renderers.get(type), "no renderer for " + type);
            PoseStack pose = new PoseStack();
            PoseStack.Pose root = pose.m_85850_();
            dispatcher.m_114384_(entity, 0, 0, 0, 0F, 0.5F, pose, new TransformClientTest.Drawn(), 0xF000F0);
            assertSame(root, pose.m_85850_(), "pose stack after " + type);
        }
    }
}

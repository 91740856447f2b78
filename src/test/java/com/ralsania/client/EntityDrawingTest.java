/*
 * Checks that every ralsania entity, block entity and item with its own renderer can be drawn on
 * the client without leaving the PoseStack deeper or shallower than it began. Each case keeps the
 * stack's top pose before rendering into a TransformClientTest.Drawn buffer and checks the same
 * pose object is on top afterwards, which holds when every push was matched by a pop.
 */
package com.ralsania.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Every entity, block entity and item of the mod with a renderer of its own, drawn by that renderer on the client. */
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
            // Entities are created in the client level that ClientStart.player set up, so that
            // call must come first.
            Entity entity = type.m_20615_(mc.f_91073_);
            assertNotNull(dispatcher.renderers.get(type), "no renderer for " + type);
            PoseStack pose = new PoseStack();
            PoseStack.Pose root = pose.m_85850_();
            // Drawn at the origin with a yaw of 0 and a partial tick of 0.5.
            dispatcher.m_114384_(entity, 0, 0, 0, 0F, 0.5F, pose, new TransformClientTest.Drawn(), 0xF000F0);
            assertSame(root, pose.m_85850_(), "pose stack after " + type);
        }
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void everyRegisteredBlockEntityRendererDrawsTheBlockEntityItsBlockPlaces() {
        Level level = ClientStart.player().m_9236_();
        Map<Object, BlockEntityRenderer<?>> renderers = ClientStart.loaded().blockEntityRenderers;
        Set<Object> drawn = new HashSet<>();
        BlockPos at = new BlockPos(0, 70, 0);
        for (Block block : ForgeRegistries.BLOCKS.getValues()) {
            if (!(block instanceof EntityBlock) || !"ralsania".equals(ForgeRegistries.BLOCKS.getKey(block).m_135827_())) continue;
            // Every block is set at the same position, so each one replaces the last and its own
            // block entity is the one read back.
            level.m_7731_(at, block.m_49966_(), 3);
            BlockEntity be = level.m_7702_(at);
            // Blocks whose default state makes no block entity, or whose block entity type has no
            // registered renderer, are skipped.
            BlockEntityRenderer renderer = be == null ? null : renderers.get(be.m_58903_());
            if (renderer == null) continue;
            PoseStack pose = new PoseStack();
            PoseStack.Pose root = pose.m_85850_();
            renderer.m_6922_(be, 0.5F, pose, new TransformClientTest.Drawn(), 0xF000F0, OverlayTexture.f_118083_);
            assertSame(root, pose.m_85850_(), "pose stack after " + ForgeRegistries.BLOCKS.getKey(block));
            drawn.add(be.m_58903_());
        }
        // The drawn set must equal the renderer map's keys, so a registered renderer whose block
        // entity no mod block places in its default state fails the test.
        assertEquals(renderers.keySet(), drawn);
    }

    @Test
    void theItemsWithTheirOwnRendererAreDrawnByIt() {
        ClientStart.player();
        int own = 0;
        for (Item item : ForgeRegistries.ITEMS.getValues()) {
            if (!"ralsania".equals(ForgeRegistries.ITEMS.getKey(item).m_135827_())) continue;
            BlockEntityWithoutLevelRenderer renderer = IClientItemExtensions.of(item).getCustomRenderer();
            if (renderer == null) continue;
            own++;
            PoseStack pose = new PoseStack();
            PoseStack.Pose root = pose.m_85850_();
            renderer.m_108829_(new ItemStack(item), ItemDisplayContext.GUI, pose, new TransformClientTest.Drawn(), 0xF000F0,
                    OverlayTexture.f_118083_);
            assertSame(root, pose.m_85850_(), "pose stack after " + ForgeRegistries.ITEMS.getKey(item));
        }
        // The lower bound of 40 keeps the loop from passing when few or no custom renderers are
        // found.
        assertTrue(own >= 40, "items with their own renderer: " + own);
    }
}

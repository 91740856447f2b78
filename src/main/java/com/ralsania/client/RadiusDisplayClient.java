/*
 * Works out a world-space box for each of several machine kinds and, on the client, draws these
 * boxes as line outlines once per frame, after translucent blocks have rendered. If the player
 * holds a block item whose block has a box, every block of that exact class found in a 5x5-chunk
 * square around the player is outlined, and a preview box is drawn where the held block would be
 * placed. Otherwise only the box of the block under the crosshair is drawn. area is the one source
 * of box shapes, and onRender also uses it to test whether a block has any box at all.
 */
package com.ralsania.client;

import com.ralsania.block.NatureChargerBlock;
import com.ralsania.block.NatureChargerBlockEntity;
import com.ralsania.block.NatureGrowerBlock;
import com.ralsania.block.NatureWorkbenchBlock;
import com.ralsania.block.NatureWorkbenchBlockEntity;
import com.ralsania.enchant.NaturePulseBlock;
import com.ralsania.nature.NatureMachineBlock;
import com.ralsania.ritual.NatureQuarryBlock;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT)
public final class RadiusDisplayClient {
    private RadiusDisplayClient() {
    }

    /**
     * Returns null for any block outside the listed kinds, and callers read null as "no area". The
     * checks run in order, so a block that matches two of them gets the first box. For example, a
     * pulse block at (10,64,10) gives (4,58,4) to (17,71,17).
     */
    public static @Nullable AABB area(Block block, BlockPos pos) {
        int x = pos.m_123341_();
        int y = pos.m_123342_();
        int z = pos.m_123343_();
        if (block instanceof NatureChargerBlock) {
            int r = NatureChargerBlockEntity.RADIUS;
            return box(x, y, z, r, r, r);
        }
        if (block instanceof NatureWorkbenchBlock) return box(x, y, z, NatureWorkbenchBlockEntity.RADIUS,
                NatureWorkbenchBlockEntity.RADIUS, NatureWorkbenchBlockEntity.RADIUS);
        // The grower box is 9 wide on x and z, centred on the block, and reaches from one block
        // below to two blocks above it.
        if (block instanceof NatureGrowerBlock) return new AABB(x - 4, y - 1, z - 4, x + 5, y + 3, z + 5);
        if (block instanceof NaturePulseBlock) return box(x, y, z, 6, 6, 6);
        // The quarry box is 9x9, centred on the block, and spans six blocks down to the block's
        // own bottom face, so it covers the space beneath the block.
        if (block instanceof NatureQuarryBlock) return new AABB(x - 4, y - 6, z - 4, x + 5, y, z + 5);
        // Machines with a radius of 0 or less get no box, and the vertical reach is capped at 2:
        // radius 5 gives a box 11 wide and 5 tall.
        if (block instanceof NatureMachineBlock m && m.radius() > 0) {
            return box(x, y, z, m.radius(), Math.min(m.radius(), 2), m.radius());
        }
        return null;
    }

    /**
     * Adds 1 to the max corner so the box covers whole block cells; a radius of 0 gives exactly
     * the block's own cell.
     */
    private static AABB box(int x, int y, int z, int rx, int ry, int rz) {
        return new AABB(x - rx, y - ry, z - rz, x + rx + 1, y + ry + 1, z + rz + 1);
    }

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        // Only this one stage draws, so the outlines are not drawn more than once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        Minecraft mc = Minecraft.m_91087_();
        // Without a player or a level there is nothing to look up, so the frame is skipped.
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;
        var held = mc.f_91074_.m_21205_();
        // Probing area at the origin only tests the block kind, because whether area returns null
        // does not depend on the position.
        Block heldBlock = held.m_41720_() instanceof BlockItem bi && area(bi.m_40614_(), BlockPos.f_121853_) != null
                ? bi.m_40614_()
                : null;
        BlockPos looked = mc.f_91077_ instanceof BlockHitResult bh && mc.f_91077_.m_6662_() == HitResult.Type.BLOCK
                ? bh.m_82425_()
                : null;
        Block lookedBlock = looked != null ? mc.f_91073_.m_8055_(looked).m_60734_() : null;
        // Nothing is drawn when neither the held block nor the block under the crosshair has an
        // area.
        if (heldBlock == null && (lookedBlock == null || area(lookedBlock, looked) == null)) return;

        PoseStack pose = event.getPoseStack();
        var cam = event.getCamera().m_90583_();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        VertexConsumer lines = buffers.m_6299_(RenderType.m_110504_());
        pose.m_85836_();
        // Moving by the negated camera position lets boxes given in world coordinates render
        // correctly in the event's camera-relative pose.
        pose.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
        if (heldBlock != null) {
            // Outline every placed block of the held kind in the surrounding chunks
            BlockPos c = mc.f_91074_.m_20183_();
            // The >>4 shift turns block coordinates into chunk coordinates, and the loops cover
            // the player's chunk plus two chunks each way, 25 chunks in all. Only the positions in
            // each chunk's key set are visited, not every block.
            for (int cx = (c.m_123341_() >> 4) - 2; cx <= (c.m_123341_() >> 4) + 2; cx++)
                for (int cz = (c.m_123343_() >> 4) - 2; cz <= (c.m_123343_() >> 4) + 2; cz++) {
                    var chunk = mc.f_91073_.m_7726_().m_62227_(cx, cz, false);
                    // Chunks the call cannot return are skipped.
                    if (chunk != null)
                        for (BlockPos p : chunk.m_62954_().keySet()) {
                            Block b = mc.f_91073_.m_8055_(p).m_60734_();
                            // Exact class equality means a subclass of the held block does not
                            // count as a match.
                            if (b.getClass() == heldBlock.getClass()) {
                                AABB a = area(b, p);
                                // Growing the box by 0.01 on every side keeps the lines just
                                // outside the faces they would otherwise sit on.
                                if (a != null)
                                    LevelRenderer.m_109646_(pose, lines, a.m_82406_(0.01), 0.3f, 1f, .45f, .9f);
                            }
                        }
                }
            // Preview the area at the position the held block would be placed
            if (mc.f_91077_ instanceof BlockHitResult bh && mc.f_91077_.m_6662_() == HitResult.Type.BLOCK) {
                // The box goes on the hit block itself when its state passes this check; otherwise
                // it goes on the neighbouring block on the face that was hit.
                BlockPos place = mc.f_91073_.m_8055_(bh.m_82425_()).m_247087_()
                        ? bh.m_82425_()
                        : bh.m_82425_().m_121945_(bh.m_82434_());
                AABB a = area(heldBlock, place);
                if (a != null) {
                    // Only a charger can be flagged, by NatureChargerBlock.overlaps. A flagged box
                    // is drawn reddish and any other box greenish.
                    boolean bad = heldBlock instanceof NatureChargerBlock
                            && NatureChargerBlock.overlaps(mc.f_91073_, place);
                    LevelRenderer.m_109646_(pose, lines, a, bad ? 1f : 1f, bad ? .25f : .9f, bad ? .25f : .3f, 1f);
                }
            }
        } else {
            AABB a = area(lookedBlock, looked);
            if (a != null) LevelRenderer.m_109646_(pose, lines, a.m_82406_(0.01), 0.3f, 1f, .45f, .9f);
        }
        // This pop matches the push before the camera shift. Ending the batch draws the queued
        // lines now, within this stage.
        pose.m_85849_();
        buffers.m_109912_(RenderType.m_110504_());
    }
}

/*
 * Checks the blueprint's client preview: with a mine blueprint in hand and the hit result on a
 * block with no village around it, the refusal appears on the action bar only when the
 * translucent-blocks stage of a frame is rendered. Told stands in as the local player to catch
 * those messages.
 */
package com.ralsania.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.ralsania.goblin.BlueprintItem;
import com.ralsania.goblin.GoblinVillage;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The blueprint's footprint preview, which says in red why a build cannot go where it is aimed. */
class BlueprintClientTest {

    /** A local player that keeps the action-bar messages it is shown. */
    static final class Told extends LocalPlayer {
        final List<String> bar = new ArrayList<>();

        Told(ClientLevel level) { super(level); }

        @Override
        public void m_5661_(Component message, boolean actionBar) {
            // Messages not meant for the action bar are dropped, so bar holds only what the
            // preview sends there.
            if (actionBar) bar.add(message.getString());
        }
    }

    @AfterEach
    void leave() {
        // ClientStart.stop does not clear f_91077_, so the hit result set by the test is cleared
        // here or it would carry into the next test.
        Minecraft.m_91087_().f_91077_ = null;
        ClientStart.stop();
    }

    private static void frame(RenderLevelStageEvent.Stage stage) {
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new PoseStack(), 0.0F, new Camera()));
    }

    @Test
    void aBlueprintAimedAwayFromAnyVillageSaysSoOnlyInTheFootprintStage() {
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = (ClientLevel) ClientStart.player().m_9236_();
        Told player = new Told(level);
        // Told replaces the player ClientStart made, in the same client level, so the preview's
        // messages reach its bar.
        mc.f_91074_ = player;
        player.m_21008_(InteractionHand.MAIN_HAND, BlueprintItem.of(GoblinVillage.Build.MINE));
        BlockPos ground = new BlockPos(0, 63, 0);
        // The hit is on the up face of the block at (0,63,0); no village has been set up in this
        // level.
        mc.f_91077_ = new BlockHitResult(Vec3.m_82512_(ground), Direction.UP, ground, false);

        frame(RenderLevelStageEvent.Stage.AFTER_PARTICLES);
        assertTrue(player.bar.isEmpty());
        frame(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS);
        // Exactly one entry after one frame of this stage, the bare translation key, so the check
        // fires once per such frame.
        assertEquals(List.of("message.ralsania.build_no_village"), player.bar);
    }
}

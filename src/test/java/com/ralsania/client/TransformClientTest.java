/*
 * Checks that WerewolfSync and PrimateSync packets fill the client maps Werewolf.CLIENT and
 * Primate.CLIENT. With an entry present, the render events cancel the vanilla player and its
 * first-person arm and draw the form instead. Drawing is measured through Drawn, a buffer source
 * that counts vertices and the highest y. A second pair of tests builds werewolf renderers from
 * ClientStart.renderers() and compares how tall they draw. leave() clears both maps before
 * stopping the client.
 */
package com.ralsania.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralsania.entity.ModEntities;
import com.ralsania.network.ModNetwork;
import com.ralsania.werewolf.Werewolf;
import com.ralsania.werewolf.WerewolfEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraftforge.client.event.RenderArmEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Werewolf and primate forms on the client: synced from the server, drawn instead of the player. */
class TransformClientTest {

    /** Counts the vertices drawn and the highest one, in blocks above the origin. */
    static final class Drawn implements MultiBufferSource {
        int vertices;
        /**
         * Starts below any real height, so the first position passed in always replaces it.
         */
        float top = Float.NEGATIVE_INFINITY;

        @Override
        public VertexConsumer m_6299_(net.minecraft.client.renderer.RenderType type) {
            // Each render type gets its own new builder, but every builder writes into this
            // object's two counters, so a render that uses several types still adds up.
            return new BufferBuilder() {
                @Override
                public VertexConsumer m_5483_(double x, double y, double z) {
                    // Only y is kept: the highest position seen across all render types.
                    top = Math.max(top, (float) y);
                    return this;
                }

                @Override
                public void m_5752_() {
                    // One count for each finished vertex, so vertices > 0 shows something was
                    // drawn.
                    vertices++;
                }
            };
        }
    }

    @AfterEach
    void leave() {
        Werewolf.CLIENT.clear();
        com.ralsania.jonkey.Primate.CLIENT.clear();
        ClientStart.stop();
        // One more END-phase tick is posted after the stop, so tick handlers also run once with
        // the client stopped.
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    private static NetworkEvent.Context toClient() {
        return new NetworkEvent.Context(NetworkDirection.PLAY_TO_CLIENT, null);
    }

    /** Posts the player's render event; true when the mod cancelled the vanilla player. */
    private static boolean replaced(LocalPlayer p, PoseStack pose, Drawn drawn) {
        // Forge's post returns true when the event was cancelled, and cancelling is how the form
        // replaces the vanilla player.
        return MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(p, Minecraft.m_91087_().m_91290_().m_114382_(p),
                0.0F, pose, drawn, 0xF000F0));
    }

    @Test
    void aWerewolfSyncDrawsThePlayerAndTheFirstPersonArmAsTheWerewolfUntilReverted() {
        LocalPlayer p = ClientStart.player();
        new ModNetwork.WerewolfSync(p.m_19879_(), 1).handle(TransformClientTest::toClient);
        // The value 1 is stored as sent, keyed by the player's entity id.
        assertEquals(1, Werewolf.CLIENT.get(p.m_19879_()));

        PoseStack pose = new PoseStack();
        PoseStack.Pose before = pose.m_85850_();
        Drawn drawn = new Drawn();
        assertTrue(replaced(p, pose, drawn));
        assertTrue(drawn.vertices > 0);
        // Getting the same top pose back means every push the werewolf render made was popped
        // again.
        assertSame(before, pose.m_85850_(), "the werewolf leaves the pose stack as it found it");
        // The first-person arm event is cancelled as well, so the arm is drawn as the werewolf's.
        assertTrue(MinecraftForge.EVENT_BUS.post(new RenderArmEvent(new PoseStack(), new Drawn(), 0xF000F0, p, HumanoidArm.RIGHT)));

        new ModNetwork.WerewolfSync(p.m_19879_(), 0).handle(TransformClientTest::toClient);
        // A sync with 0 removes the id instead of storing 0, and both render events then go
        // through untouched.
        assertFalse(Werewolf.CLIENT.containsKey(p.m_19879_()));
        assertFalse(replaced(p, new PoseStack(), new Drawn()));
        assertFalse(MinecraftForge.EVENT_BUS.post(new RenderArmEvent(new PoseStack(), new Drawn(), 0xF000F0, p, HumanoidArm.RIGHT)));
    }

    @Test
    void aPrimateSyncReplacesThePlayerUntilItsMaskIsCleared() {
        LocalPlayer p = ClientStart.player();
        new ModNetwork.PrimateSync(p.m_19879_(), 1, true).handle(TransformClientTest::toClient);
        assertTrue(replaced(p, new PoseStack(), new Drawn()));

        new ModNetwork.PrimateSync(p.m_19879_(), 0, false).handle(TransformClientTest::toClient);
        assertFalse(replaced(p, new PoseStack(), new Drawn()));
        // Clearing the primate also drops the player's entry from Primate.CLIENT_BEAT.
        assertFalse(com.ralsania.jonkey.Primate.CLIENT_BEAT.containsKey(p.m_19879_()));
    }

    @SuppressWarnings("unchecked")
    private static float drawnHeight(EntityType<WerewolfEntity> type) {
        ClientStart.player();
        // The entity is made in the client level the player call set up, so ClientStart.player()
        // must run first.
        WerewolfEntity wolf = type.m_20615_(Minecraft.m_91087_().f_91073_);
        // The renderer comes from the provider registered for this type, built with the test's
        // entity context.
        EntityRenderer<WerewolfEntity> renderer = (EntityRenderer<WerewolfEntity>) ClientStart.renderers()
                .getEntityRenderers().get(type).m_174009_(ClientStart.entityContext());
        Drawn drawn = new Drawn();
        // Rendered at the origin with zero yaw and partial tick 0, so top is the model's height
        // above the origin.
        renderer.m_7392_(wolf, 0.0F, 0.0F, new PoseStack(), drawn, 0xF000F0);
        assertTrue(drawn.vertices > 0);
        return drawn.top;
    }

    @Test
    void theAlphaWerewolfIsDrawnLargerThanTheCommonOne() {
        ClientStart.start();
        float common = drawnHeight(ModEntities.WEREWOLF.get());
        // The expected ratio is 1.18 / 0.95 ≈ 1.242, with 0.01 allowed for rounding.
        float alpha = drawnHeight(ModEntities.ALPHA_WEREWOLF.get());
        // the renderer scales the shared model by 1.18 for the alpha and 0.95 for the others
        assertEquals(1.18F / 0.95F, alpha / common, 0.01F);
    }
}

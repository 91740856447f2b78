/*
 * Covers three client render hooks: the first-person hand event for a held mod block, the fog
 * colour event during and after an eclipse, and the sky renderers the mod registers for its
 * dimensions. Hand drawing is measured by a buffer source that counts the buffers asked for. The
 * fog check swaps in a level whose game time the test sets and posts one fog event per tick, so
 * any fading across ticks shows in the last frame. Eclipse state comes from sync packets handled
 * as if sent by the server, and each test turns the eclipse off again afterwards.
 */
package com.ralsania.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralsania.network.ModNetwork;
import com.ralsania.registry.ModItems;
import com.ralsania.voiddim.ModVoid;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

import org.joml.Matrix4f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The floating magic block in first person, the mod's skies, and the eclipse's tint of the sky's fog. */
class HandAndSkyTest {

    /** Counts the buffers asked for, one per thing drawn. */
    private static final class Counted implements MultiBufferSource {
        /**
         * Raised once per m_6299_ call, so any value above zero shows the hand hook drew something
         * through this source.
         */
        int buffers;

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            buffers++;
            // Returns a fresh builder each time, so whatever is drawn is thrown away and only the
            // count matters.
            return new BufferBuilder();
        }
    }

    /** A client level whose clock the test sets. */
    private static final class TimedLevel extends ClientLevel {
        TimedLevel(ResourceKey<Level> dimension) { super(dimension); }
        /**
         * Writes the level's gameTime directly, which lets fogRed step the clock one tick per
         * frame.
         */
        void time(long t) { gameTime = t; }
    }

    @AfterEach
    void leave() {
        // Clears the eclipse before stopping so the next test's fog starts from its untinted
        // colour.
        eclipse(false);
        ClientStart.stop();
    }

    private static void eclipse(boolean on) {
        new ModNetwork.EclipseSync(on).handle(() -> new NetworkEvent.Context(NetworkDirection.PLAY_TO_CLIENT, null));
    }

    private static boolean handReplaced(LocalPlayer p, ItemStack held, Counted drawn) {
        // The stack is put in the main hand first so the hand hook sees it held, and the same
        // stack is passed to the event.
        p.m_21008_(InteractionHand.MAIN_HAND, held);
        // A true result means the event was cancelled, i.e. the vanilla hand was replaced.
        return MinecraftForge.EVENT_BUS.post(new RenderHandEvent(InteractionHand.MAIN_HAND, new PoseStack(), drawn,
                0xF000F0, 0.0F, 0.0F, 0.0F, held));
    }

    @Test
    void aFloatingBlockInHandIsDrawnWithTheModsOwnArmInsteadOfTheVanillaHand() {
        LocalPlayer p = ClientStart.player();
        Counted drawn = new Counted();
        assertTrue(handReplaced(p, new ItemStack(ModItems.FIRE_BLOCK.get()), drawn));
        assertTrue(drawn.buffers > 0);

        Counted plain = new Counted();
        assertFalse(handReplaced(p, new ItemStack(Items.f_42398_), plain));
        assertEquals(0, plain.buffers);
    }

    /** The fog colour after ticks of game time, starting from white. */
    private static float fogRed(TimedLevel level, long from, int ticks) {
        // Only the last frame's event is kept, and ticks must be at least 1, since otherwise fog
        // stays null when it is read.
        ViewportEvent.ComputeFogColor fog = null;
        for (long t = from; t < from + ticks; t++) {
            level.time(t);
            // Each frame starts from white (1, 1, 1), so the red that comes back is the tint that
            // frame's listeners applied.
            fog = new ViewportEvent.ComputeFogColor(new Camera(), 0.0, 1.0F, 1.0F, 1.0F);
            MinecraftForge.EVENT_BUS.post(fog);
        }
        return fog.getRed();
    }

    @Test
    void anEclipseTintsTheOverworldFogRedAndFadesOutAfterwards() {
        ClientStart.player();
        TimedLevel overworld = new TimedLevel(Level.f_46428_);
        Minecraft.m_91087_().f_91073_ = overworld;
        eclipse(true);
        // Two hundred ticks, from game time 1 up to 200, give the tint time to build until red
        // drops below 0.5.
        float tinted = fogRed(overworld, 1, 200);
        assertTrue(tinted < 0.5F, "red " + tinted);

        TimedLevel nether = new TimedLevel(Level.f_46429_);
        Minecraft.m_91087_().f_91073_ = nether;
        // The eclipse is still on, yet one nether frame keeps red at exactly 1.0, so the tint is
        // limited to the overworld.
        assertEquals(1.0F, fogRed(nether, 1, 1));

        Minecraft.m_91087_().f_91073_ = overworld;
        eclipse(false);
        // Four hundred ticks after the eclipse ends, from game time 201 on, the red has faded back
        // to above 0.99.
        assertTrue(fogRed(overworld, 201, 400) > 0.99F);
    }

    @Test
    void theVoidAndTheForgeWorldDrawTheirOwnSkiesInsteadOfTheVanillaOne() {
        ClientStart.player();
        Map<ResourceLocation, DimensionSpecialEffects> skies = new HashMap<>();
        // The anonymous event stores every registration in the map instead of installing it, so
        // the test can call each sky renderer directly.
        ClientStart.loaded().modBus.post(new RegisterDimensionSpecialEffectsEvent() {
            @Override
            public void register(ResourceLocation type, DimensionSpecialEffects effects) { skies.put(type, effects); }
        });
        for (ResourceLocation type : new ResourceLocation[]{ModVoid.EFFECTS, PrimordialSkyEffects.ID}) {
            PoseStack pose = new PoseStack();
            PoseStack.Pose root = pose.m_85850_();
            // renderSky returning true tells the caller the dimension drew its own sky, so the
            // vanilla sky is skipped.
            assertTrue(skies.get(type).renderSky(Minecraft.m_91087_().f_91073_, 100, 0.5F, pose, new Camera(),
                    new Matrix4f(), false, () -> { }), type.toString());
            // The same top pose must be on the stack afterwards, i.e. every push the sky renderer
            // made was matched by a pop.
            assertSame(root, pose.m_85850_(), "pose stack after the sky of " + type);
        }
    }
}

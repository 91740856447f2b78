/*
 * Posts the player renderer's Pre and Post events through Frame and checks the arm pose, body lean
 * and swing timing that WeaponPoses leaves for different held weapons. holding() sets the
 * main-hand item and a tick count of 100. Each test then sets the swing progress fields and, where
 * timing matters, moves the tick count before reading a fresh Frame. Every Frame also asserts that
 * Post pops all that Pre pushed.
 */
package com.ralsania.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.ralsania.goblin.ModGoblins;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Weapon swing poses on the client: the arm pose, the body lean and how long a swing lasts. */
class WeaponPosesTest {

    @AfterEach
    void leave() {
        ClientStart.stop();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    private static LocalPlayer holding(Supplier<Item> item) {
        LocalPlayer p = ClientStart.player();
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item.get()));
        // Tick 100 is the base the swing-timing comments count from.
        p.f_19797_ = 100;
        return p;
    }

    /** One frame as the player renderer draws it: arm poses reset, then Pre, then Post. */
    private static final class Frame {
        final PlayerModel<AbstractClientPlayer> model;
        final boolean leaned;

        Frame(LocalPlayer p) {
            PlayerRenderer renderer = Minecraft.m_91087_().m_91290_().m_114382_(p);
            model = renderer.m_7200_();
            // Both arm poses are reset to EMPTY first, so a SWING read afterwards can only come
            // from the Pre handler.
            model.f_102816_ = model.f_102815_ = HumanoidModel.ArmPose.EMPTY;
            PoseStack pose = new PoseStack();
            PoseStack.Pose root = pose.m_85850_();
            MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(p, renderer, 0.0F, pose,
                    Minecraft.m_91087_().m_91269_().m_110104_(), 0xF000F0));
            // Pre leaning the body shows up as a new top pose on the stack.
            leaned = pose.m_85850_() != root;
            MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Post(p, renderer, 0.0F, pose,
                    Minecraft.m_91087_().m_91269_().m_110104_(), 0xF000F0));
            assertSame(root, pose.m_85850_(), "whatever Pre pushed, Post pops");
        }

        boolean posed() {
            // Only this one arm pose is checked, the one the axe test applies to the right arm.
            return model.f_102816_ == WeaponPoses.SWING;
        }
    }

    @Test
    void anAxeSwingPosesTheMainArmAndLeansTheBody() {
        LocalPlayer p = holding(ModGoblins.ORK_AXE);
        // Both swing progress fields are set to 0.5, the same value.
        p.f_20921_ = 0.5F;
        p.f_20920_ = 0.5F;
        p.f_19797_ = 103; // the swing started three ticks ago: the chop is on its way down
        Frame f = new Frame(p);
        assertTrue(f.posed());
        assertTrue(f.leaned);

        float rest = f.model.f_102811_.f_104203_;
        // Applying the SWING pose's transform to the right arm must move that arm's rotation off
        // its rest value.
        f.model.f_102816_.applyTransform(f.model, p, HumanoidArm.RIGHT);
        assertNotEquals(rest, f.model.f_102811_.f_104203_);
        assertEquals(0.0F, f.model.f_102608_, "the vanilla swing is not laid on top");
    }

    @Test
    void aSwingLastsTheWeaponsDurationFromItsStart() {
        LocalPlayer p = holding(ModGoblins.ORK_AXE);
        p.f_20921_ = p.f_20920_ = 1F / 6F; // first seen one tick after the press, at tick 100
        assertTrue(new Frame(p).posed());
        // 99 + 14 = 113 is the last tick still inside the swing; at 114 it is over.
        p.f_19797_ = 99 + 14;
        assertTrue(new Frame(p).posed());
        p.f_19797_ = 99 + 15; // an axe swing lasts 15 ticks
        assertFalse(new Frame(p).posed());
    }

    @Test
    void swordsAreLeftToTheSwordPose() {
        LocalPlayer p = holding(ModGoblins.ORK_BONE_SWORD);
        p.f_20921_ = p.f_20920_ = 0.5F;
        // The bone sword is never given SWING; its arm pose is left to the sword pose.
        assertNotEquals(WeaponPoses.SWING, new Frame(p).model.f_102816_);
    }

    @Test
    void aBowKeepsTheVanillaRigWhileDrawnAndRecoilsWhenReleased() {
        LocalPlayer p = holding(ModGoblins.BLOWPIPE);
        // While the blowpipe is being drawn there is no SWING pose, and the vanilla arm setup
        // stays.
        p.m_6672_(InteractionHand.MAIN_HAND);
        assertFalse(new Frame(p).posed());

        // Releasing it sets SWING, the recoil pose.
        p.m_21253_();
        assertTrue(new Frame(p).posed());
    }
}

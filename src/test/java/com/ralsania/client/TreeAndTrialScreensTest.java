/*
 * Opens the mod's screens the way the game would. Screens are reached by a key press followed by a
 * client tick, a packet handled with a play-to-client context, a click on an entity or a block's
 * use call, or a mouse click at a set offset inside an open screen's centred panel. Each test then
 * checks Minecraft's current screen and usually draws it once through draw(), which fails the test
 * only if rendering throws. pressWeaponTree repeats the mastery table steps for whatever the main
 * hand holds.
 */
package com.ralsania.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.ralsania.dummy.ModDummies;
import com.ralsania.dummy.TrainingDummyEntity;
import com.ralsania.herfestus.ModHerfestus;
import com.ralsania.leviathan.ModLeviathan;
import com.ralsania.network.ModNetwork;
import com.ralsania.registry.ModExtras;
import com.ralsania.registry.ModItems;

import java.util.function.Supplier;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The skill, soul-mirror and mastery screens, and the trial, nest, smithing and shadow-dummy screens the server or a click opens. */
class TreeAndTrialScreensTest {
    private static final Supplier<NetworkEvent.Context> FROM_SERVER =
            () -> new NetworkEvent.Context(NetworkDirection.PLAY_TO_CLIENT, null);

    @AfterEach
    void leave() {
        ClientStart.stop();
    }

    private static void press(KeyMapping key) {
        // The key press is only acted on during the END-phase tick posted next.
        KeyMapping.m_90835_(key.getKey());
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    private static void draw() {
        Minecraft mc = Minecraft.m_91087_();
        // Renders the open screen with the mouse at 0, 0 and partial tick 0. It needs a screen to
        // be open, or the call has nothing to draw.
        mc.f_91080_.m_88315_(new GuiGraphics(mc, mc.m_91269_().m_110104_()), 0, 0, 0.0F);
    }

    @Test
    void theSkillKeyOpensTheAttributeScreenAndClosesIt() {
        ClientStart.player();
        press(SkillTreeScreen.KEY);
        SkillTreeScreen screen = assertInstanceOf(SkillTreeScreen.class, Minecraft.m_91087_().f_91080_);
        draw();

        // Pressing the same key inside the screen closes it, leaving no screen open.
        screen.m_7933_(SkillTreeScreen.KEY.getKey().m_84873_(), 0, 0);
        assertNull(Minecraft.m_91087_().f_91080_);
    }

    @Test
    void theMorphKeyNeedsASoulMirrorAndItsScreenLeadsToTheMirrorTree() {
        LocalPlayer p = ClientStart.player();
        press(MorphClient.KEY);
        // Without a soul mirror the morph key opens nothing.
        assertNull(Minecraft.m_91087_().f_91080_);

        // A soul mirror in the off hand is enough.
        p.m_21008_(InteractionHand.OFF_HAND, new ItemStack(ModItems.SOUL_MIRROR.get()));
        press(MorphClient.KEY);
        MorphScreen forms = assertInstanceOf(MorphScreen.class, Minecraft.m_91087_().f_91080_);
        draw();

        // the tree button sits in the bottom row, right of the form pages
        int left = (forms.f_96543_ - 296) / 2, top = (forms.f_96544_ - 262) / 2;
        // The panel is 296 by 262 and centred, and the click lands 90 in from its right edge and
        // 20 up from its bottom. For example, on a 400 by 300 screen, left = 52 and top = 19, so
        // the click is at 258, 261.
        forms.m_6375_(left + 296 - 90, top + 262 - 20, 0);
        assertInstanceOf(MirrorTreeScreen.class, Minecraft.m_91087_().f_91080_);
        draw();
    }

    @Test
    void theTrialPacketOpensTheRoninTrial() {
        ClientStart.player();
        CompoundTag data = new CompoundTag();
        // Mode "trial" plus an intro line key is what this packet carries to open the trial
        // screen.
        data.m_128359_("mode", "trial");
        data.m_128359_("line", "message.ralsania.ronin_intro");
        new ModNetwork.RoninScreen(3, data).handle(FROM_SERVER);
        assertInstanceOf(RoninTrialScreen.class, Minecraft.m_91087_().f_91080_);
        draw();
    }

    @Test
    void aNestSnapshotRefreshesTheOpenScreenOfThatNestOnly() {
        ClientStart.player();
        BlockPos nest = new BlockPos(4, 64, 4);
        new ModNetwork.NestOpen(nest, "Ember", 1, 0, 0).handle(FROM_SERVER);
        NestScreen first = assertInstanceOf(NestScreen.class, Minecraft.m_91087_().f_91080_);
        draw();

        new ModNetwork.NestOpen(nest, "Ember", 3, 1, 0).handle(FROM_SERVER);
        // A newer snapshot for the same nest keeps the very same screen object open.
        assertSame(first, Minecraft.m_91087_().f_91080_);
        new ModNetwork.NestOpen(nest.m_7494_(), "Ash", 0, 0, 0).handle(FROM_SERVER);
        // A snapshot for another nest position opens a new screen.
        assertNotSame(first, Minecraft.m_91087_().f_91080_);
    }

    @Test
    void theSmithingPacketsOpenTheBenchScreenForTheLocalSmithOnlyAndTheEndClosesIt() {
        LocalPlayer p = ClientStart.player();
        BlockPos bench = new BlockPos(0, 64, 0);
        new ModNetwork.SmithStart(p.m_19879_() + 1000, 0, bench, new ItemStack(Items.f_42416_)).handle(FROM_SERVER);
        // A smith id other than the local player's opens no screen.
        assertNull(Minecraft.m_91087_().f_91080_);

        new ModNetwork.SmithStart(p.m_19879_(), 0, bench, new ItemStack(Items.f_42416_)).handle(FROM_SERVER);
        assertInstanceOf(SmithingScreen.class, Minecraft.m_91087_().f_91080_);
        draw();
        new ModNetwork.SmithEnd(p.m_19879_()).handle(FROM_SERVER);
        // SmithEnd for the local player closes the bench screen again.
        assertNull(Minecraft.m_91087_().f_91080_);

        new ModNetwork.SmithStart(p.m_19879_(), 2, bench, new ItemStack(Items.f_42416_)).handle(FROM_SERVER);
        // With 2 as the second value, the gem smithing screen opens instead of the plain one.
        assertInstanceOf(GemSmithScreen.class, Minecraft.m_91087_().f_91080_);
    }

    @Test
    void aPlainClickOnAShadowDummyOpensItsTrainingScreen() {
        LocalPlayer p = ClientStart.player();
        TrainingDummyEntity dummy = ModDummies.DUMMY.get().m_20615_(p.m_9236_());
        // Only the shadow variant is set; the click is at the zero vector with the main hand.
        dummy.setVariant(TrainingDummyEntity.SHADOW);
        dummy.m_7111_(p, Vec3.f_82478_, InteractionHand.MAIN_HAND);
        assertInstanceOf(ShadowDummyScreen.class, Minecraft.m_91087_().f_91080_);
        draw();
    }

    @Test
    void usingTheMasteryTableOpensItsScreenWhichLeadsToTheWolfTree() {
        LocalPlayer p = ClientStart.player();
        BlockPos table = new BlockPos(2, 64, 2);
        // Places the table in the player's level, then calls the block's use directly with a hit
        // on its top face.
        p.m_9236_().m_7731_(table, ModExtras.MASTERY_TABLE.get().m_49966_(), 3);
        p.m_9236_().m_8055_(table).m_60734_().m_6227_(p.m_9236_().m_8055_(table), p.m_9236_(), table, p,
                InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.f_82478_, Direction.UP, table, false));
        MasteryScreen mastery = assertInstanceOf(MasteryScreen.class, Minecraft.m_91087_().f_91080_);
        draw();

        int left = (mastery.f_96543_ - 330) / 2, top = (mastery.f_96544_ - 224) / 2;
        // The panel is 330 by 224 and centred, and the wolf tree button lies 90 right of its left
        // edge and 88 below its top.
        mastery.m_6375_(left + 90, top + 88, 0);
        assertInstanceOf(WolfTreeScreen.class, Minecraft.m_91087_().f_91080_);
        draw();
    }

    /** Uses a mastery table with the stack in the main hand and presses its weapon-tree button: the screen then open. */
    private static Screen pressWeaponTree(ItemStack held) {
        LocalPlayer p = ClientStart.player();
        p.m_21008_(InteractionHand.MAIN_HAND, held);
        BlockPos table = new BlockPos(2, 64, 2);
        p.m_9236_().m_7731_(table, ModExtras.MASTERY_TABLE.get().m_49966_(), 3);
        p.m_9236_().m_8055_(table).m_60734_().m_6227_(p.m_9236_().m_8055_(table), p.m_9236_(), table, p,
                InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.f_82478_, Direction.UP, table, false));
        MasteryScreen mastery = assertInstanceOf(MasteryScreen.class, Minecraft.m_91087_().f_91080_);

        int left = (mastery.f_96543_ - 330) / 2, top = (mastery.f_96544_ - 224) / 2;
        // The weapon tree button is 26 below the wolf tree button, at 114 from the panel's top.
        mastery.m_6375_(left + 90, top + 114, 0);
        return Minecraft.m_91087_().f_91080_;
    }

    @Test
    void theMasteryTableOpensTheTreeOfTheHeldWeapon() {
        ClientStart.start();
        assertInstanceOf(WeaponTreeScreen.class, pressWeaponTree(new ItemStack(ModHerfestus.HAMMER.get())));
        draw();
    }

    @Test
    void theMasteryTableOpensTheSwordAndDaggerTreesOfTheHeldBladeAndNothingForAnEmptyHand() {
        ClientStart.start();
        // The titles come back as their raw translation keys, so each tree is told apart by its
        // key.
        assertEquals("gui.ralsania.sword_tree", pressWeaponTree(new ItemStack(ModItems.UNSTABLE_SWORD.get())).m_96636_().getString());
        draw();
        assertEquals("gui.ralsania.dagger_tree", pressWeaponTree(new ItemStack(ModLeviathan.UNSTABLE_DAGGER.get())).m_96636_().getString());
        draw();
        // With an empty hand the button opens nothing new, and the mastery screen stays open.
        assertInstanceOf(MasteryScreen.class, pressWeaponTree(ItemStack.f_41583_));
    }
}

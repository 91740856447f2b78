/*
 * Checks client boss features: themed boss bars chosen by the bar's title, vanilla music stopped
 * near a living golem, the lock-on key with its learning gate and keep range, the reticle overlay
 * and the crown's target card. Tests drive the client by posting END-phase client ticks and render
 * events, and turn lock-on learning on or off with a LockOnSync packet handled as if from the
 * server. LockOnClient keeps its target across calls, so leave unlearns, clears the client and
 * ticks once more with no player to drop any lock.
 */
package com.ralsania.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.boss.BossElement;
import com.ralsania.boss.ModBosses;
import com.ralsania.entity.ModEntities;
import com.ralsania.nature.ModNature;
import com.ralsania.network.ModNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.Music;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.CustomizeGuiOverlayEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Boss bars, boss music and the lock-on on the client, with its reticle and the crown's target card. */
class BossClientTest {

    @AfterEach
    void leave() {
        learned(false);
        ClientStart.stop();
        tick(); // with no player, a lock held from the test is dropped
    }

    private static void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    private static void learned(boolean learned) {
        // Handled directly with a server-to-client context, so no connection is needed; the
        // boolean sets whether the player may lock on.
        new ModNetwork.LockOnSync(learned).handle(() -> new NetworkEvent.Context(NetworkDirection.PLAY_TO_CLIENT, null));
    }

    /**
     * The bar has progress 0.5, sits at x 0, y 12, and starts with an increment of 19; a handler
     * that takes a bar over cancels the event and sets its own increment, so a bar still at 19 and
     * not cancelled keeps the vanilla drawing.
     */
    private static CustomizeGuiOverlayEvent.BossEventProgress bar(Component name, GuiGraphics gg) {
        Minecraft mc = Minecraft.m_91087_();
        CustomizeGuiOverlayEvent.BossEventProgress event = new CustomizeGuiOverlayEvent.BossEventProgress(mc.m_91268_(),
                gg, 0.0F,
                new LerpingBossEvent(UUID.randomUUID(), name, 0.5F, BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS),
                0, 12, 19);
        MinecraftForge.EVENT_BUS.post(event);
        return event;
    }

    @Test
    void theModsBossesGetThemedBarsAndOthersKeepTheVanillaOne() {
        ClientStart.player();
        // The kraken title is a translatable with one argument and is still matched as the
        // kraken's bar, getting an increment of 30 against the golem's 24.
        CustomizeGuiOverlayEvent.BossEventProgress kraken = bar(Component.m_237110_("bossbar.ralsania.kraken", 1), new Hud());
        assertTrue(kraken.isCanceled());
        assertEquals(30, kraken.getIncrement());

        CustomizeGuiOverlayEvent.BossEventProgress golem = bar(Component.m_237115_("entity.ralsania.ice_golem"), new Hud());
        assertTrue(golem.isCanceled());
        assertEquals(24, golem.getIncrement());

        // the Wyvern King's bar, titled as the King titles it, is the eclipse one
        Hud drawn = new Hud();
        CustomizeGuiOverlayEvent.BossEventProgress king = bar(Component.m_237115_("entity.ralsania.wyvern_king"), drawn);
        assertTrue(king.isCanceled());
        assertEquals(30, king.getIncrement());
        // The themed pass draws the title and the progress as a percentage: progress 0.5 becomes
        // "50%".
        assertEquals(List.of(king.getBossEvent().m_18861_().getString(), "50%"), drawn.drawn);

        Hud plain = new Hud();
        CustomizeGuiOverlayEvent.BossEventProgress other = bar(Component.m_237115_("entity.minecraft.wither"), plain);
        assertFalse(other.isCanceled());
        assertEquals(19, other.getIncrement());
        // The wither bar is left alone: not cancelled, increment still 19, and nothing drawn into
        // plain.
        assertTrue(plain.drawn.isEmpty());
    }

    /**
     * Puts the new entity dz blocks along z from the player at the same x and y, then adds it to
     * the player's level.
     */
    private static <T extends Entity> T spawn(LocalPlayer player, net.minecraft.world.entity.EntityType<T> type, double dz) {
        T e = type.m_20615_(player.m_9236_());
        e.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_() + dz);
        player.m_9236_().m_7967_(e);
        return e;
    }

    @Test
    void aLivingGolemNearbyStopsTheVanillaMusic() {
        LocalPlayer player = ClientStart.player();
        Minecraft mc = Minecraft.m_91087_();
        Music overworld = new Music(SoundEvent.m_262824_(new ResourceLocation("music.overworld")));
        mc.m_91397_().m_120184_(overworld);
        // m_120187_ reports the overworld track only after a tick; once a fire golem stands 10
        // blocks away, the next tick leaves it false.
        tick();
        assertTrue(mc.m_91397_().m_120187_(overworld));

        spawn(player, ModBosses.golem(BossElement.FIRE), 10);
        tick();
        assertFalse(mc.m_91397_().m_120187_(overworld));
    }

    @Test
    void theLockOnKeyLocksTheMobInFrontOnlyOnceLearned() {
        LocalPlayer player = ClientStart.player();
        LivingEntity wolf = spawn(player, ModEntities.WEREWOLF.get(), 6);

        // Each m_90835_ call with the key's own binding stands for one press, which the following
        // tick acts on; before learning it locks nothing.
        LockOnClient.KEY.m_90835_(LockOnClient.KEY.getKey());
        tick();
        assertNull(LockOnClient.target());

        learned(true);
        LockOnClient.KEY.m_90835_(LockOnClient.KEY.getKey());
        tick();
        // With the player's default facing, the werewolf at z+6 is the mob in front.
        assertSame(wolf, LockOnClient.target());

        // a second press drops the lock
        LockOnClient.KEY.m_90835_(LockOnClient.KEY.getKey());
        tick();
        assertNull(LockOnClient.target());
    }

    @Test
    void aLockEndsWhenTheTargetMovesPastKeepRange() {
        LocalPlayer player = ClientStart.player();
        LivingEntity wolf = spawn(player, ModEntities.WEREWOLF.get(), 6);
        learned(true);
        LockOnClient.KEY.m_90835_(LockOnClient.KEY.getKey());
        tick();
        assertSame(wolf, LockOnClient.target());

        wolf.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_() + 36);
        tick();
        // At 36 blocks the lock holds and at 41 it breaks, so the keep range lies between 36 and
        // 41 blocks.
        assertSame(wolf, LockOnClient.target());
        wolf.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_() + 41);
        tick();
        assertNull(LockOnClient.target());
    }

    /** The texts a HUD pass draws. */
    private static final class Hud extends GuiGraphics {
        /**
         * Each of the three overrides records its text and draws nothing; the two returning an int
         * give back x rather than a width.
         */
        final List<String> drawn = new ArrayList<>();

        Hud() { super(Minecraft.m_91087_(), Minecraft.m_91087_().m_91269_().m_110104_()); }

        @Override
        public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
            drawn.add(text);
            return x;
        }

        @Override
        public void m_280653_(Font font, Component text, int x, int y, int color) {
            drawn.add(text.getString());
        }

        @Override
        public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
            drawn.add(text.getString());
            return x;
        }
    }

    @Test
    void theReticleNamesTheLockedTargetAndACrownWearerSeesItsHealth() {
        LocalPlayer player = ClientStart.player();
        LivingEntity wolf = spawn(player, ModEntities.WEREWOLF.get(), 6);
        learned(true);
        LockOnClient.KEY.m_90835_(LockOnClient.KEY.getKey());
        tick();

        Hud reticle = new Hud();
        // The lock_on overlay is taken from the registrations ClientStart.overlays collects and
        // rendered on an 854 by 480 screen with no Gui, so only the reticle's own text is
        // recorded.
        ClientStart.overlays().getRegistrations().stream().filter(r -> r.id().equals("lock_on")).findFirst()
                .orElseThrow().overlay().render(null, reticle, 0.0F, 854, 480);
        assertEquals(List.of(wolf.m_5446_().getString()), reticle.drawn);

        Hud card = new Hud();
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(Minecraft.m_91087_().m_91268_(), card, 0.0F));
        // card is reused for both posts, so the single entry checked at the end also shows the
        // first post drew nothing.
        assertTrue(card.drawn.isEmpty(), "no crown, no card");
        player.m_8061_(EquipmentSlot.HEAD, new ItemStack(ModNature.ARCANE_CROWN.get()));
        wolf.m_21153_(35.0F);
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(Minecraft.m_91087_().m_91268_(), card, 0.0F));
        // The card prints the health set on the target, 35, with one decimal and a second figure,
        // 70, with none, joined by " / ", both formatted as String.format does in the default
        // locale.
        assertEquals(List.of(String.format("%.1f / %.0f", 35.0F, 70.0F)), card.drawn);
    }
}

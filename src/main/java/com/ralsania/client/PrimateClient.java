package com.ralsania.client;

import com.ralsania.jonkey.JonkeyEntity;
import com.ralsania.jonkey.ModJonkey;
import com.ralsania.jonkey.Primate;
import com.ralsania.jonkey.PrimateTree;
import com.ralsania.network.ModNetwork;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT)
public final class PrimateClient {

    private PrimateClient() {}

    /**
     * A positive mask marks the player, and beat stamps ClientClock.now() only while a level is
     * loaded. Zero or a negative mask clears both maps. The entity with that id, if it is a
     * Player, then has m_6210_() called so it reacts to the change.
     */
    public static void onSync(int id, int mask, boolean beat) {
        Minecraft mc = Minecraft.m_91087_();
        if (mask > 0) {
            Primate.CLIENT.put(id, mask);
            if (beat && mc.f_91073_ != null) Primate.CLIENT_BEAT.put(id, ClientClock.now());
        } else {
            Primate.CLIENT.remove(id);
            Primate.CLIENT_BEAT.remove(id);
        }
        if (mc.f_91073_ != null && mc.f_91073_.m_6815_(id) instanceof Player player) player.m_6210_();
    }

    private static void renderCharge(GuiGraphics gg, int sw, int sh, float pt) {
        Minecraft mc = Minecraft.m_91087_();
        // Drawn only during a hold, for at most its first 50 ticks, and not while
        // mc.f_91066_.f_92062_ is set.
        if (!holding || mc.f_91074_ == null || mc.f_91066_.f_92062_ || holdTicks > 50) return;
        // Adding the partial tick makes the bar fill smoothly between ticks, capped at 1.
        float p = Math.min(1.0F, (holdTicks + pt) / Primate.CHARGE_TICKS);
        int w = 60;
        // A 60 px bar centred horizontally, 14 px below screen centre. The first fill is a
        // one-pixel border behind it. The second fills w*p pixels (30 at p=0.5) and turns lighter
        // green at full.
        int x = sw / 2 - w / 2;
        int y = sh / 2 + 14;
        gg.m_280509_(x - 1, y - 1, x + w + 1, y + 4, 0xC0000000);
        gg.m_280509_(x, y, x + (int) (w * p), y + 3, p >= 1.0F ? 0xFFA8FF60 : 0xFF40C040);
        Component label = Component.m_237115_(com.ralsania.jonkey.Primate.transformed(mc.f_91074_)
                ? "gui.ralsania.werewolf_revert" : "gui.ralsania.primate_charge");
        gg.m_280653_(mc.f_91062_, label, sw / 2, y + 6, 0xFF9CFF80);
    }

    /**
     * holding mirrors the last value sent to the server, and holdTicks counts ticks since it last
     * changed.
     */
    private static boolean holding;
    private static int holdTicks;

    @SubscribeEvent
    public static void onPrimateClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer me = mc.f_91074_;
        // With no player or no level, the dummies and client masks are dropped and holding is
        // reset, with no packet sent.
        if (me == null || mc.f_91073_ == null) {
            DUMMIES.clear();
            com.ralsania.jonkey.Primate.CLIENT.clear();
            holding = false;
            return;
        }
        boolean now = mc.f_91080_ == null && mc.f_91066_.f_92095_.m_90857_() && me.m_6144_()
                && me.m_21205_().m_41619_() && com.ralsania.jonkey.Primate.hasNecklace(me);
        // Only a change is sent to the server, and it restarts the counter. While holding stays
        // true, the counter goes up once per tick.
        if (now != holding) {
            holding = now;
            holdTicks = 0;
            ModNetwork.CHANNEL.sendToServer(new ModNetwork.PrimateHold(now));
        } else if (holding) {
            holdTicks++;
        }
        // jungle tree: climb when pushing against a wall, sneaking holds the height
        if (com.ralsania.jonkey.Primate.transformed(me)
                && com.ralsania.jonkey.PrimateTree.has(me, "jungle")
                && me.f_19862_ && !me.m_150110_().f_35935_) {
            // Keeps horizontal motion and sets vertical speed to 0.2, or to 0 while m_6144_() is
            // true. f_19789_ is zeroed on every such tick.
            me.m_20334_(me.m_20184_().f_82479_,
                    me.m_6144_() ? 0.0D : 0.2D,
                    me.m_20184_().f_82481_);
            me.f_19789_ = 0.0F;
        }
        // Each player with a mask gets its dummy, created on demand, and has its animation state
        // and f_19797_ counter copied so the dummy's timing matches.
        for (Player pl : mc.f_91073_.m_6907_()) {
            JonkeyEntity d = com.ralsania.jonkey.Primate.CLIENT.containsKey(pl.m_19879_()) ? dummy(pl) : null;
            if (d == null) continue;
            d.f_267362_.m_267566_(pl.f_267362_.m_267731_(), 1.0F);
            d.f_19797_ = pl.f_19797_;
        }
        // Pruning runs after the loop and removes only dummies whose id has lost its mask.
        DUMMIES.keySet().removeIf(id -> !com.ralsania.jonkey.Primate.CLIENT.containsKey(id));
    }

    private static final Map<Integer, JonkeyEntity> DUMMIES = new HashMap<>();

    /**
     * One dummy per entity id, built in the player's level. If creation returns null,
     * computeIfAbsent stores nothing and returns null, which the render hook checks for.
     */
    private static JonkeyEntity dummy(Player player) {
        return DUMMIES.computeIfAbsent(player.m_19879_(),
                id -> ModJonkey.JONKEY.get().m_20615_(player.m_9236_()));
    }

    @SubscribeEvent
    public static void onPrimateRender(RenderPlayerEvent.Pre event) {
        Player player = event.getEntity();
        Integer mask = com.ralsania.jonkey.Primate.CLIENT.get(player.m_19879_());
        if (mask == null) return;
        JonkeyEntity dummy = dummy(player);
        if (dummy == null) return;
        // The event is cancelled before the m_20145_() test, so when that test is true neither the
        // player nor the dummy is drawn.
        event.setCanceled(true);
        if (player.m_20145_()) return;
        float partial = event.getPartialTick();

        // Copying current and previous position and rotation lets the dummy interpolate the same
        // way the player does.
        dummy.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
        dummy.f_19854_ = player.f_19854_;
        dummy.f_19855_ = player.f_19855_;
        dummy.f_19856_ = player.f_19856_;
        dummy.m_146922_(player.m_146908_());
        dummy.f_19859_ = player.f_19859_;
        dummy.f_20883_ = player.f_20883_;
        dummy.f_20884_ = player.f_20884_;
        dummy.f_20885_ = player.f_20885_;
        dummy.f_20916_ = player.f_20916_;
        dummy.m_6853_(player.m_20096_());

        // a recent beat plays first, otherwise the first active skill picks the pose
        Long beat = com.ralsania.jonkey.Primate.CLIENT_BEAT.get(player.m_19879_());
        long ct = ClientClock.now();
        int slot = 0;
        int since = dummy.f_19797_;
        // A beat within 44 clock units picks slot 1. For example, at tick 100 with 10 units
        // elapsed, since becomes 100-10+6 = 96.
        if (beat != null && ct - beat < 44) {
            slot = 1;
            since = dummy.f_19797_ - (int) (ct - beat) + 6;
        } else {
            float scream = WeaponSkillClient.progress(player, "scream", partial);
            float pound = WeaponSkillClient.progress(player, "pound", partial);
            float charge = WeaponSkillClient.progress(player, "primate_charge", partial);
            float age = WeaponSkillClient.age(player, partial);
            // Skills are checked in a fixed priority: scream, pound, primate_charge, warcry, toss.
            // A negative progress means inactive; if none is active, slot 0 stays with since at
            // the current tick.
            if (scream >= 0.0F) {
                slot = 3;
                since = dummy.f_19797_ - (int) age - 22;
            } else if (pound >= 0.0F) {
                slot = 2;
                // Once age passes 8, since jumps back a further 12.
                since = dummy.f_19797_ - (int) (age * 0.9F) - (age > 8.0F ? 12 : 0);
            } else if (charge >= 0.0F) {
                slot = 4;
                since = dummy.f_19797_ - 20;
            } else if (WeaponSkillClient.progress(player, "warcry", partial) >= 0.0F) {
                slot = 1;
                since = dummy.f_19797_ - (int) age + 6;
            } else if (WeaponSkillClient.progress(player, "toss", partial) >= 0.0F) {
                slot = 5;
                since = dummy.f_19797_ - (int) (age * 1.5F) - 6;
            }
        }
        dummy.dummyPose(slot, since, mask == 2);
        dummy.punch = player.m_21324_(partial);
        boolean rightHanded = player.m_5737_() == HumanoidArm.RIGHT;
        // Parsed as (swinging hand is OFF_HAND) == rightHanded, so the left arm swings for an
        // off-hand swing when right-handed, or a main-hand swing when left-handed.
        dummy.punchLeft = player.f_20912_ == InteractionHand.OFF_HAND == rightHanded;
        // Items are mapped to body sides rather than hands, so left-handed players also hold the
        // correct item in each hand.
        dummy.heldRight = rightHanded ? player.m_21205_() : player.m_21206_();
        dummy.heldLeft = rightHanded ? player.m_21206_() : player.m_21205_();
        dummy.necklace = true;
        dummy.roll = RollClient.progress(player.m_19879_(), partial);
        float[] rollDir = RollClient.direction(player.m_19879_());
        dummy.rollX = rollDir[0];
        dummy.rollZ = rollDir[1];

        PoseStack pose = event.getPoseStack();
        // Push and pop bracket the scale so it does not carry into later rendering. Mask 2 draws
        // at 0.98 and other masks at 0.9.
        pose.m_85836_();
        float scale = (mask == 2 ? 0.98F : 0.9F);
        pose.m_85841_(scale, scale, scale);
        EntityRenderer<JonkeyEntity> renderer = Minecraft.m_91087_()
                .m_91290_().m_114382_(dummy);
        // Yaw is blended between f_19859_ and the current value by partial.
        renderer.m_7392_(dummy,
                Mth.m_14179_(partial, player.f_19859_, player.m_146908_()),
                partial, pose, event.getMultiBufferSource(), event.getPackedLight());
        pose.m_85849_();
    }

    @Mod.EventBusSubscriber(modid = "ralsania", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class PrimateModBusEvents {
        @SubscribeEvent
        public static void registerPrimateOverlay(RegisterGuiOverlaysEvent event) {
            // The lambda reorders the overlay's arguments into renderCharge's order: graphics,
            // width, height, partial.
            event.registerAbove(VanillaGuiOverlay.CROSSHAIR.id(), "primate_charge",
                    (gui, gg, pt, sw, sh) -> renderCharge(gg, sw, sh, pt));
        }

    }
}

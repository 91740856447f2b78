/*
 * Polls the two skill keys every client tick and turns presses, holds and releases into server
 * packets for the skill equipped on each key, while keeping per-key tick counters that the
 * crosshair overlay reads. After running the bow-draw charge, the END-phase handler picks one of
 * four paths for each key index 0 and 1. Hold skills send -1 on press and -2 on release. Instant
 * skills send 0 on the press edge. Charged skills count ticks while held and send the count on
 * release. Clean cut sends 10000 plus the zone under a marker. The static arrays and flags are
 * shared by the tick handler, charge() and renderCharge().
 */
package com.ralsania.client;

import com.ralsania.goblin.GoblinGreatswordItem;
import com.ralsania.leviathan.BeastFury;
import com.ralsania.mastery.ActiveSkills;
import com.ralsania.mastery.BowTree;
import com.ralsania.mastery.DaggerTree;
import com.ralsania.mastery.SwordTree;
import com.ralsania.mastery.TreeNode;
import com.ralsania.network.ModNetwork;
import com.ralsania.werewolf.Werewolf;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-side input for weapon skills: key polling, the charge meter and the
 *  clean-cut zones. Skill uses are sent to the server as
 *  {@link com.ralsania.network.ModNetwork.WeaponSkillUse} packets. */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT)
public final class SkillInput {
    /**
     * Holds only static members and is never instantiated.
     */
    private SkillInput() {}

    /** Per key: 0 = attack key, 1 = use key. */
    private static final int[] TICKS = new int[2];
    /**
     * Id of the skill whose charge TICKS is counting for each key, or "" when no charge is
     * running; cleared after every release.
     */
    private static final String[] SKILL = {"", ""};
    /**
     * Key state at the end of the previous tick, so a press edge is held && !WAS[h].
     */
    private static final boolean[] WAS = new boolean[2];
    /**
     * True between the -1 start packet and the -2 end packet of a hold skill, so each start gets
     * exactly one end.
     */
    private static final boolean[] HOLDING = new boolean[2];
    /**
     * Whether WeaponSkillHold(true) has been sent without its matching false; mirrored in
     * ActiveSkills.clientRight.
     */
    private static boolean rightSent;

    /** Local charge fraction for the crosshair meter; -1 when not charging. */
    public static float charge(Player p, String id, float partialTick) {
        // TICKS only describes this client's keys, so any other player gets -1.
        if (p != Minecraft.m_91087_().f_91074_) return -1;
        // The first key charging this id wins, and only after 4 ticks, the same threshold the
        // overlay uses. Example: TICKS 10, partialTick 0.5, full 20 gives 10.5 / 20 = 0.525.
        for (int h = 0; h < 2; h++) if (id.equals(SKILL[h]) && TICKS[h] >= 4)
            return Math.min(1f, (TICKS[h] + partialTick) / ActiveSkills.full(p, id));
        return -1;
    }

    /** Precise shot (bow branch): separate from the other skills — it charges while
     *  drawing a bow, so it has its own tick path. */
    private static int precise;
    /**
     * Set when the full-charge packet goes out, so it is sent once per draw; it also turns the
     * meter yellow.
     */
    private static boolean preciseSent;

    /** Clean-cut zone per segment: 0 = none, 1 = good, 2 = best (see rollCut). */
    private static final int[] CUT = new int[24];
    /** Cut already released; wait for the key to come back up before re-arming. */
    private static final boolean[] CUT_DONE = new boolean[2];

    /**
     * Requires f_91080_ to be null and both player checks to come out false. It also requires
     * either no positive Werewolf.CLIENT entry for this player's id, or a GoblinGreatswordItem as
     * the held item.
     */
    private static boolean ready(LocalPlayer p, Minecraft mc) {
        return mc.f_91080_ == null && !p.m_6117_() && !p.m_36335_().m_41519_(p.m_21205_().m_41720_())
                && (Werewolf.CLIENT.getOrDefault(p.m_19879_(), 0) <= 0 || p.m_21205_().m_41720_()
                instanceof GoblinGreatswordItem);
    }

    @SubscribeEvent
    public static void onSkillInputTick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer p = mc.f_91074_;
        // Without a player or world, both charge counters are dropped so a stale count is not
        // released later; SKILL and HOLDING are left as they are.
        if (p == null || mc.f_91073_ == null) { TICKS[0] = TICKS[1] = 0; return; }
        // Runs before and apart from the per-key loop, so a bow charge advances even while the
        // keys below are idle.
        tickPrecise(mc, p);
        boolean ready = ready(p, mc);
        for (int h = 0; h < 2; h++) {
            // The use key counts as released while BeastDualClient is charging or wants to, which
            // keeps that charge from also starting a skill.
            boolean held = h == 0 ? mc.f_91066_.f_92096_.m_90857_()
                    : mc.f_91066_.f_92095_.m_90857_() && !(BeastDualClient.charging() || BeastDualClient.wantsCharge(p));
            if (!held) CUT_DONE[h] = false; // key released: next hold may cut again
            TreeNode s = ActiveSkills.equipped(p, h);
            // Treated as no skill here, because tickPrecise handles it.
            if (s != null && "precise_shot".equals(s.id())) s = null; // bow branch: own tick path
            // Fury needs BeastFury.dual and no fury already active. Spin and dance need
            // DaggerTree.dual. Every other skill, or no skill, is allowed. The hold path never
            // checks this flag.
            boolean allowed = s == null || ("fury".equals(s.id()) ? BeastFury.dual(p) && !BeastFury.active(p)   // no stacking
                    : !"spin".equals(s.id()) && !"dance".equals(s.id())
                            // spin and dance need dual daggers
                            || DaggerTree.dual(p));
            boolean holdSkill = s != null && ActiveSkills.hold(s.id());
            // released a hold skill: tell the server it ended
            if (HOLDING[h] && (!held || !holdSkill)) {
                HOLDING[h] = false;
                ModNetwork.CHANNEL.sendToServer(new ModNetwork.WeaponSkillUse(h, -2));
            }
            if (holdSkill) {
                // Starts only on a press edge, so keeping the key down while becoming ready does
                // not start the hold.
                if (ready && held && !WAS[h] && !HOLDING[h]) {
                    HOLDING[h] = true;
                    ModNetwork.CHANNEL.sendToServer(new ModNetwork.WeaponSkillUse(h, -1));
                }
                // Every hold skill except block also raises the use-key hold flag, once per hold.
                if (h == 1 && HOLDING[h] && !rightSent && !"block".equals(s.id())) {
                    rightSent = true; ActiveSkills.clientRight = true;
                    ModNetwork.CHANNEL.sendToServer(new ModNetwork.WeaponSkillHold(true));
                }
                // Keeps the counter at zero so the release branch never fires for a hold skill.
                TICKS[h] = 0;
            } else if (s != null && !ActiveSkills.charged(s.id())) {
                // Fires once per press and plays the local effect at full strength with durations
                // parry 12, deflect 20, wind_blade 14 and 8 otherwise.
                if (ready && allowed && held && !WAS[h]) {
                    ModNetwork.CHANNEL.sendToServer(new ModNetwork.WeaponSkillUse(h, 0));
                    if ("thrust".equals(s.id())) SwordClient.onThrust(p.m_19879_(), 1f);
                    else WeaponSkillClient.onSkill(p.m_19879_(), s.id(), 1f,
                            "parry".equals(s.id()) ? 12 : "deflect".equals(s.id()) ? 20
                            : "wind_blade".equals(s.id()) ? 14 : 8);
                }
                TICKS[h] = 0;
            } else if (s != null && ready && allowed && held
                    && (!"clean_cut".equals(s.id()) || (!CUT_DONE[h] && TICKS[h] < 34))) {
                // Switching skill mid-charge restarts the count for the new id.
                if (!s.id().equals(SKILL[h])) { TICKS[h] = 0; SKILL[h] = s.id(); }
                // Fresh zones are rolled on the first tick of each clean-cut charge.
                if (TICKS[h] == 0 && "clean_cut".equals(s.id())) rollCut(p);
                TICKS[h]++;
                // charging on the attack key: stop mining
                if (h == 0 && TICKS[h] >= 4 && mc.f_91072_ != null) mc.f_91072_.m_105276_();
                // Equality makes this fire only on the third tick.
                if (h == 1 && TICKS[h] == 3 && !rightSent) {
                    rightSent = true;
                    ActiveSkills.clientRight = true;
                    ModNetwork.CHANNEL.sendToServer(new ModNetwork.WeaponSkillHold(true));
                }
                // Equality plays the full-charge sound once, on the tick the charge completes.
                if (TICKS[h] == ActiveSkills.full(p, s.id()))
                    p.m_5496_(SoundEvents.f_144243_, 1f, 1.7f);
            } else if (TICKS[h] > 0) {
                // Reached on release, when ready or allowed turns false, or when a held clean cut
                // hits 34 ticks or has already cut.
                if (s != null && "clean_cut".equals(s.id()) && "clean_cut".equals(SKILL[h])) {
                    // the release picks the zone under the marker; holding to the end picks none
                    int pick = TICKS[h] >= 34 ? 0 : cutAt(TICKS[h]);
                    // If the cut expired with the key still down, this blocks a new charge until
                    // the key is released.
                    CUT_DONE[h] = held; // key still down: block until deliberate release
                    // The zone goes out as 10000 + pick, so a best zone sends 10002, which keeps
                    // it apart from tick counts, 0, -1 and -2.
                    ModNetwork.CHANNEL.sendToServer(new ModNetwork.WeaponSkillUse(h, 10000 + pick));
                    p.m_5496_(pick == 2 ? SoundEvents.f_144243_
                            : SoundEvents.f_12490_.m_203334_(), 0.8f, pick == 2 ? 1.8f : pick == 1 ? 1.2f : 0.6f);
                } else if (s != null && s.id().equals(SKILL[h])
                        && ActiveSkills.fullOnly(p, s.id()) && TICKS[h] < ActiveSkills.full(p, s.id())) {
                    // released before full charge: nothing is cast
                    p.m_5496_(SoundEvents.f_11937_, 0.4f, 1.8f);
                } else if (s != null && s.id().equals(SKILL[h]) && TICKS[h] >= ActiveSkills.min(p, s.id())) {
                    ModNetwork.CHANNEL.sendToServer(new ModNetwork.WeaponSkillUse(h, TICKS[h]));
                    // Strength from minimum to full. Example: min 6, full 26, 16 ticks gives 10 /
                    // 20 = 0.5. Math.max(1, ...) avoids division by zero when full equals min.
                    float fc = Math.min(1f, (float) (TICKS[h] - ActiveSkills.min(p, s.id()))
                            / Math.max(1, ActiveSkills.full(p, s.id()) - ActiveSkills.min(p, s.id())));
                    switch (s.id()) {
                        case "thrust" -> SwordClient.onThrust(p.m_19879_(), fc);
                        case "spin" -> DaggerClient.onSpin(p.m_19879_(), fc,
                                DaggerTree.spinTicks(DaggerTree.has(p, "cyclone"), fc));
                        case "whirl" -> WeaponSkillClient.onSkill(p.m_19879_(), "whirl", fc,
                                SwordTree.whirlTicks(fc));
                        case "dance" -> WeaponSkillClient.onSkill(p.m_19879_(), "dance", fc, 10);
                        default -> { }
                    }
                }
                // Every release path ends here, so the next press starts a new count.
                TICKS[h] = 0; SKILL[h] = "";
            }
            WAS[h] = held;
        }
        // The use-key flag is lowered only once that key is neither charging nor holding.
        if (rightSent && TICKS[1] == 0 && !HOLDING[1]) {
            rightSent = false; ActiveSkills.clientRight = false;
            ModNetwork.CHANNEL.sendToServer(new ModNetwork.WeaponSkillHold(false));
        }
    }

    /** Marks two random spans of good zones; the first span also gets one or two
     *  best segments. */
    private static void rollCut(LocalPlayer p) {
        // Clears the previous roll.
        Arrays.fill(CUT, 0);
        RandomSource rnd = p.m_217043_();
        for (int i = 0; i < 2; i++) {
            // Each span is 3 to 5 segments long.
            int len = 3 + rnd.m_188503_(3);
            // The start lies in 5..23-len, so a span never touches the first five segments or the
            // last. Example: len 4 puts at in 5..19, with the span ending at most at index 22.
            int at = 5 + rnd.m_188503_(CUT.length - 5 - len);
            // Math.max keeps a best segment from an earlier span from being lowered to good where
            // the spans overlap.
            for (int j = at; j < at + len; j++) CUT[j] = Math.max(CUT[j], 1);
            if (i == 0) { // best segments inside the first span only
                // Best lands inside the span, never on its first segment. Example: len 3 always
                // gives at+1, and len 5 gives at+1..at+3.
                int best = at + 1 + rnd.m_188503_(Math.max(1, len - 2));
                CUT[best] = 2;
                // A coin flip may widen best to the next segment, but only if that segment is
                // still inside the span.
                if (rnd.m_188499_() && best + 1 < at + len) CUT[best + 1] = 2;
            }
        }
    }

    /**
     * Scales ticks 0..33 onto the 24 segments. Example: 17 * 24 / 34 = 12 and 33 gives 23. The
     * clamp covers larger counts.
     */
    private static int cutAt(int ticks) {
        int idx = Math.min(CUT.length - 1, ticks * CUT.length / 34);
        return CUT[idx];
    }

    /** Precise shot: while drawing a bow and holding the attack key the meter fills;
     *  at full charge the server is told once. */
    private static void tickPrecise(Minecraft mc, LocalPlayer p) {
        // Counts only when all three bow conditions hold and the active item passes the m_36335_()
        // check.
        boolean drawing = p.m_6117_() && BowTree.isBow(p.m_21211_())
                && BowTree.preciseOn(p)
                && !p.m_36335_().m_41519_(p.m_21211_().m_41720_());
        // Climbs only while drawing with the attack key held and f_91080_ null.
        if (drawing && mc.f_91066_.f_92096_.m_90857_() && mc.f_91080_ == null) {
            precise++;
            // Equality sends the packet once. The counter keeps rising past full, which keeps the
            // meter full.
            if (precise == BowTree.preciseFull(p) && !preciseSent) {
                preciseSent = true;
                ModNetwork.CHANNEL.sendToServer(new ModNetwork.PreciseCharge(true));
                p.m_5496_(SoundEvents.f_144243_, 1f, 1.9f);
            }
        } else if (!drawing && precise > 0) { // released or interrupted
            precise = 0; preciseSent = false;
        } else if (drawing && precise > 0 && !preciseSent) {
            precise = 0; // attack let go before full charge: start over
        }
    }

    // ---- charge meter -----------------------------------------------------

    @Mod.EventBusSubscriber(modid = "ralsania", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class SkillInputModBusEvents {
        @SubscribeEvent
        public static void registerSkillChargeOverlay(RegisterGuiOverlaysEvent e) {
            // drawn above the crosshair
            e.registerAbove(VanillaGuiOverlay.CROSSHAIR.id(), "weapon_skill_charge",
                    (gui, g, pt, w, h) -> renderCharge(g, w, h, pt));
        }
    }

    /**
     * Only one meter is drawn, in priority order: precise shot, then clean cut, then the ordinary
     * charge.
     */
    private static void renderCharge(GuiGraphics g, int w, int h, float pt) {
        Minecraft mc = Minecraft.m_91087_();
        // Nothing is drawn without a player or while the f_92062_ option is set.
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_) return;
        int slot = -1;
        // The meters sit 14 px below the screen centre.
        float f, cx = w / 2f, cy = h / 2f + 14;
        if (precise > 0) { // precise shot charge
            f = Math.min(1f, (precise + pt) / BowTree.preciseFull(mc.f_91074_));
            int wd = 60, x0 = (int) (cx - wd / 2);
            g.m_280509_(x0 - 1, (int) cy - 1, x0 + wd + 1, (int) cy + 4, 0xC0000000);
            g.m_280509_(x0, (int) cy, x0 + (int) (wd * f), (int) cy + 3, preciseSent ? 0xFFFFE070 : 0xFF9AE8FF);
            g.m_280653_(mc.f_91062_, Component.m_237115_("skill.ralsania.precise_shot"),
                    w / 2, (int) cy + 6, 0xFFE0E8F8);
            return;
        }
        // If both keys are charging clean cut, the attack key is shown.
        if ("clean_cut".equals(SKILL[0]) && TICKS[0] > 0) slot = 0;
        else if ("clean_cut".equals(SKILL[1]) && TICKS[1] > 0) slot = 1;
        if (slot >= 0) { // clean cut: zone row with a moving marker
            int wd = 96, x0 = (int) (cx - wd / 2), y = (int) cy;
            g.m_280509_(x0 - 1, y - 1, x0 + wd + 1, y + 6, 0xE0000000);
            for (int i = 0; i < CUT.length; i++) {
                // Integer division spreads 96 px over 24 segments, 4 px each.
                int zx0 = x0 + i * wd / CUT.length, zx1 = x0 + (i + 1) * wd / CUT.length;
                int col = CUT[i] == 2 ? 0xFF50E040 : CUT[i] == 1 ? 0xFFF0D030 : 0xFFC02828;
                g.m_280509_(zx0, y, zx1, y + 5, col);
            }
            // Uses the same 34-tick scale as cutAt, so the segment under the marker is roughly the
            // one picked on release.
            f = Math.min(1f, (TICKS[slot] + pt) / 34f); // the marker crosses the row in 34 ticks
            int mx = x0 + (int) (wd * f);
            g.m_280509_(mx - 1, y - 3, mx + 1, y + 8, 0xFFFFFFFF); // marker
            g.m_280653_(mc.f_91062_, Component.m_237115_("skill.ralsania.clean_cut"),
                    w / 2, y + 9, 0xFFE0E8F8);
            return;
        }
        // Uses the same 4-tick threshold as charge().
        if (TICKS[0] >= 4) slot = 0;
        else if (TICKS[1] >= 4) slot = 1;
        // Skipped when the counting key has no skill id, since full() and the label need one.
        if (slot < 0 || SKILL[slot].isEmpty()) return;
        f = Math.min(1f, (TICKS[slot] + pt) / ActiveSkills.full(mc.f_91074_, SKILL[slot]));
        int wd = 60, x0 = (int) (cx - wd / 2);
        g.m_280509_(x0 - 1, (int) cy - 1, x0 + wd + 1, (int) cy + 4, 0xC0000000);
        // The bar turns yellow once the charge is full.
        g.m_280509_(x0, (int) cy, x0 + (int) (wd * f), (int) cy + 3, f >= 1 ? 0xFFFFE070 : 0xFFD0DCF0);
        g.m_280653_(mc.f_91062_,
                Component.m_237115_("skill.ralsania." + SKILL[slot]),
                w / 2, (int) cy + 6, 0xFFE0E8F8);
    }
}

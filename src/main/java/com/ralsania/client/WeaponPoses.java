package com.ralsania.client;

import com.ralsania.mastery.AxeTree;
import com.ralsania.mastery.BowTree;
import com.ralsania.mastery.SpearTree;
import com.ralsania.mastery.SwordTree;
import com.ralsania.nature.MagicUtilityItems;
import com.ralsania.whip.WhipItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Client-side, purely cosmetic weapon swing poses for axe, spear, apprentice wand,
 * whip and bow (swords get {@link SwordSwingPose}).
 *
 * A custom {@link HumanoidModel.ArmPose} re-authors both arms, the legs and the torso
 * yaw over a four-phase wind-up → strike → hold → settle curve, and the melee weapons
 * additionally lean the whole body. Progress is timed from the vanilla attack
 * animation, or from the moment a bow is released.
 */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class WeaponPoses {

    public static final HumanoidModel.ArmPose SWING =
            HumanoidModel.ArmPose.create("RALSANIA_WEAPON", false, WeaponPoses::apply);

    private static final int AXE = 1, SPEAR = 2, WAND = 3, WHIP = 4, BOW = 5;

    /** entityId -> {swingStartTick, lastAttackAnim, bowReleaseTick, wasDrawingBow} */
    private static final Map<Integer, float[]> STATE = new HashMap<>();
    /** entityId -> {kindCode, phaseProgress01} for the humanoid apply hook. */
    private static final Map<Integer, float[]> MODE = new HashMap<>();
    /** Entities we pushed a body-lean onto this frame (popped in POST). */
    private static final Set<Integer> LEANED = new HashSet<>();

    private WeaponPoses() {}

    @SubscribeEvent
    public static void onWeaponPosesSetup(FMLClientSetupEvent event) {
        // This class listens on the mod bus, so the render and logout handlers must be registered
        // on the Forge bus separately.
        MinecraftForge.EVENT_BUS.register(Events.class);
    }

    private static int kind(ItemStack s) {
        if (s.m_41619_()) return 0;
        // Order matters for items matching several checks. Swords are excluded first, then whip,
        // wand, spear, axe and bow win in that order.
        if (SwordTree.isSword(s)) return 0; // owned by SwordSwingPose
        if (s.m_41720_() instanceof WhipItem) return WHIP;
        if (s.m_41720_() instanceof MagicUtilityItems.ApprenticeWand) return WAND;
        if (SpearTree.isSpear(s)) return SPEAR;
        if (AxeTree.isAxe(s)) return AXE;
        if (BowTree.isBow(s)) return BOW;
        return 0;
    }

    /** Animation length in ticks for each weapon kind. */
    private static float duration(int kind) {
        return switch (kind) {
            case AXE -> 15f;
            case SPEAR, WAND -> 11f;
            case WHIP -> 9f;
            // Any other kind also falls back to 10 ticks.
            default -> 10f; // BOW
        };
    }

    // ---- easing curves ------------------------------------------------------

    /** Smoothstep for heavy wind-up / settle. */
    private static float ease(float x) {
        x = Mth.m_14036_(x, 0f, 1f);
        return x * x * (3f - 2f * x);
    }

    /** Ease-out cubic — the strike snaps to its peak, then settles. */
    private static float snap(float x) {
        x = Mth.m_14036_(x, 0f, 1f);
        return 1f - (1f - x) * (1f - x) * (1f - x);
    }

    /**
     * Map the overall progress into one of four phases:
     * 0 = heavy wind-up (ease rest→ready), 1 = fast snap to the peak, 2 = brief apex
     * hold, 3 = smooth settle back to rest.
     */
    private static float[] phase(float v, float rEnd, float sEnd, float aEnd) {
        // Callers must pass 0 < rEnd < sEnd < aEnd < 1, or a phase divides by zero.
        if (v < rEnd) return new float[]{0, ease(v / rEnd)};
        if (v < sEnd) return new float[]{1, snap((v - rEnd) / (sEnd - rEnd))};
        if (v < aEnd) return new float[]{2, 1f};
        return new float[]{3, ease((v - aEnd) / (1f - aEnd))};
    }

    /** Interpolate a (rest, ready, peak) channel across the current phase; the settle returns to rest. */
    private static float pick(float[] ph, float rest, float ready, float peak) {
        // The phase index is stored in a float array, so it is cast back before the switch.
        return switch ((int) ph[0]) {
            case 0 -> Mth.m_14179_(ph[1], rest, ready);
            case 1 -> Mth.m_14179_(ph[1], ready, peak);
            case 2 -> peak;
            default -> Mth.m_14179_(ph[1], peak, rest);
        };
    }

    // ---- hooks --------------------------------------------------------------

    public static final class Events {
        private Events() {}

        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onWeaponPose(RenderPlayerEvent.Pre event) {
            Player p = event.getEntity();
            float partial = event.getPartialTick();
            float now = p.f_19797_ + partial;

            // Reset so the apply hook can't inherit stale state.
            MODE.remove(p.m_19879_());

            ItemStack main = p.m_21205_();
            int kind = kind(main);
            // Both anchors start at -1000 so a freshly tracked player lands far past the end of
            // every animation and is not posed.
            float[] st = STATE.computeIfAbsent(p.m_19879_(), k -> new float[]{-1000, 0, -1000, 0});

            // Restart the swing timer when the vanilla attack animation restarts,
            // and the bow timer when a draw is released.
            float vanilla = p.m_21324_(partial);
            // A drop of more than 0.2 or a rise from zero counts as a new swing. Backdating by
            // vanilla × 6 treats the vanilla curve as six ticks long, so a swing first seen at 0.5
            // started 3 ticks ago.
            if (vanilla > 0f && (vanilla < st[1] - 0.2f || st[1] <= 0f)) st[0] = now - vanilla * 6f;
            st[1] = vanilla;
            boolean usingBow = kind == BOW && p.m_6117_();
            // A release is the bow still in hand but no longer in use after a frame that was
            // drawing. Switching away from the bow does not count.
            if (st[3] > 0f && !usingBow && kind == BOW) st[2] = now; // release → restart
            st[3] = usingBow ? 1f : 0f;

            // Not posed: no handled weapon, an item in use (e.g. a bow mid-draw keeps
            // the vanilla rig), or the sword pose already owns it.
            if (kind == 0 || p.m_6117_() || SwordSwingPose.posing(p)) return;

            float anchor = kind == BOW ? st[2] : st[0];
            float v = (now - anchor) / duration(kind);
            // Before the anchor or past the full duration the model keeps its vanilla rig and MODE
            // stays empty.
            if (v < 0 || v >= 1) return;
            MODE.put(p.m_19879_(), new float[]{kind, v});

            PlayerModel<?> m = event.getRenderer().m_7200_();
            // Only the main arm gets the pose; apply then mirrors every yaw and roll through s.
            if (p.m_5737_() == HumanoidArm.RIGHT) m.f_102816_ = SWING;
            else m.f_102815_ = SWING;

            // Whole-body lean in degrees.
            float lean = switch (kind) {
                case AXE -> pick(phase(v, 0.12f, 0.30f, 0.50f), 0f, -9f, 16f);
                case SPEAR -> pick(phase(v, 0.10f, 0.26f, 0.55f), 0f, -4f, 12f);
                case WAND -> pick(phase(v, 0.15f, 0.32f, 0.60f), 0f, -3f, 5f);
                case WHIP -> pick(phase(v, 0.14f, 0.36f, 0.60f), 0f, -5f, 9f);
                default -> 0f; // BOW: no lean
            };
            // The wind-up starts at zero lean, so the first frames push nothing. LEANED then stays
            // unset and POST pops nothing.
            if (Math.abs(lean) > 0.01f) {
                // Pivot the lean around the body yaw so it tilts along the player's facing.
                float bodyYaw = Mth.m_14189_(partial, p.f_20884_, p.f_20883_);
                PoseStack pose = event.getPoseStack();
                pose.m_85836_();
                // Only a forward lean dips the body. The axe peak of 16° gives 16 / 16 × 0.08 =
                // 0.08 blocks.
                pose.m_85837_(0, -Math.max(0f, lean) / 16f * 0.08f, 0); // dip into the lean
                // Undoing the body yaw, tilting about X, then reapplying it makes the lean pitch
                // along the player's facing instead of the world X axis.
                pose.m_252781_(Axis.f_252436_.m_252977_(-bodyYaw));
                pose.m_252781_(Axis.f_252529_.m_252977_(lean));
                pose.m_252781_(Axis.f_252436_.m_252977_(bodyYaw));
                // Every push here is matched by exactly one pop in POST, keyed by this id.
                LEANED.add(p.m_19879_());
            }
        }

        /** Pop any lean pushed in PRE so later renderers see an untouched pose stack. */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onWeaponPosePost(RenderPlayerEvent.Post event) {
            if (LEANED.remove(event.getEntity().m_19879_())) {
                event.getPoseStack().m_85849_();
            }
        }

        @SubscribeEvent
        public static void onWeaponPoseLogout(ClientPlayerNetworkEvent.LoggingOut event) {
            // Entity ids can repeat in the next world, so old timers must not carry over.
            STATE.clear();
            MODE.clear();
        }
    }

    /** Arm re-author hook (runs for every player rendered this frame). */
    private static void apply(HumanoidModel<?> m, LivingEntity e, HumanoidArm arm) {
        float[] md = MODE.get(e.m_19879_());
        // This is cleared even when no MODE entry exists, so the vanilla attack swing never layers
        // on top of this pose.
        m.f_102608_ = 0f;
        if (md == null) return;

        boolean right = arm == HumanoidArm.RIGHT;
        float s = right ? 1f : -1f;
        ModelPart a = right ? m.f_102811_ : m.f_102812_;
        ModelPart o = right ? m.f_102812_ : m.f_102811_;
        ModelPart legA = right ? m.f_102813_ : m.f_102814_;
        ModelPart legO = right ? m.f_102814_ : m.f_102813_;

        int kind = (int) md[0];
        float v = md[1];

        // Resting pitch of the weapon arm, and the pitch pointing along the head's gaze.
        float holdX = a.f_104203_ * 0.5f - 0.31415927f;
        float aim = -1.5707964f + m.f_102808_.f_104203_;

        switch (kind) {
            case AXE -> {
                // Raise both arms overhead, chop down, then recover.
                float[] ph = phase(v, 0.12f, 0.30f, 0.50f);
                a.f_104203_ = pick(ph, holdX, -3.05f, -0.35f);
                a.f_104204_ = pick(ph, 0f, -s * 0.15f, -s * 0.25f);
                a.f_104205_ = pick(ph, 0f, s * 0.10f, 0f);
                // Using the current off-arm pitch as rest lets the settle blend back into whatever
                // vanilla set this frame.
                o.f_104203_ = pick(ph, o.f_104203_, -2.85f, -0.55f);
                o.f_104204_ = pick(ph, 0f, s * 0.35f, s * 0.45f);
                o.f_104205_ = pick(ph, 0f, -s * 0.10f, 0f);
                m.f_102810_.f_104204_ = pick(ph, 0f, s * 0.15f, -s * 0.12f);
                legA.f_104203_ = pick(ph, legA.f_104203_, 0.25f, -0.55f);
                legO.f_104203_ = pick(ph, legO.f_104203_, -0.2f, 0.45f);
            }
            case SPEAR -> {
                // Jab: draw the arm back, then thrust forward along the gaze.
                float[] ph = phase(v, 0.10f, 0.26f, 0.55f);
                a.f_104203_ = pick(ph, holdX, 0.55f, -0.55f + m.f_102808_.f_104203_ * 0.5f);
                a.f_104204_ = 0f;
                a.f_104205_ = 0f;
                o.f_104203_ = pick(ph, o.f_104203_, -1.10f, 0.60f);
                o.f_104204_ = pick(ph, 0f, s * 0.40f, -s * 0.20f);
                o.f_104205_ = 0f;
                m.f_102810_.f_104204_ = pick(ph, 0f, s * 0.55f, -s * 0.45f);
                legA.f_104203_ = pick(ph, legA.f_104203_, 0.35f, -0.85f);
                legO.f_104203_ = pick(ph, legO.f_104203_, -0.3f, 0.60f);
            }
            case WAND -> {
                // Raise the wand, then flick it out along the gaze.
                float[] ph = phase(v, 0.15f, 0.32f, 0.60f);
                a.f_104203_ = pick(ph, holdX, -2.35f, aim + 0.05f);
                a.f_104204_ = pick(ph, 0f, s * 0.25f, -s * 0.10f);
                a.f_104205_ = pick(ph, 0f, s * 0.20f, 0f);
                o.f_104203_ = pick(ph, o.f_104203_, -0.40f, 0.35f);
                o.f_104204_ = 0f;
                o.f_104205_ = pick(ph, 0f, -s * 0.15f, -s * 0.25f);
                m.f_102810_.f_104204_ = pick(ph, 0f, s * 0.25f, -s * 0.20f);
                // Ready equals rest, so the wand's legs only move once the strike begins.
                legA.f_104203_ = pick(ph, legA.f_104203_, legA.f_104203_, -0.25f);
                legO.f_104203_ = pick(ph, legO.f_104203_, legO.f_104203_, 0.20f);
            }
            case WHIP -> {
                // Coil back over the shoulder, then lash forward.
                float[] ph = phase(v, 0.14f, 0.36f, 0.60f);
                a.f_104203_ = pick(ph, holdX, -3.10f, -0.85f);
                a.f_104204_ = pick(ph, 0f, s * 0.35f, -s * 0.35f);
                a.f_104205_ = pick(ph, 0f, s * 0.35f, -s * 0.10f);
                o.f_104203_ = pick(ph, o.f_104203_, -0.70f, 0.55f);
                o.f_104204_ = 0f;
                o.f_104205_ = pick(ph, 0f, -s * 0.20f, -s * 0.30f);
                m.f_102810_.f_104204_ = pick(ph, 0f, s * 0.45f, -s * 0.35f);
                legA.f_104203_ = pick(ph, legA.f_104203_, 0.20f, -0.45f);
                legO.f_104203_ = pick(ph, legO.f_104203_, -0.15f, 0.35f);
            }
            default -> { // BOW — quick recoil on release, then a smooth settle.
                // k snaps 0→1 over the first 20% and then eases back to 0. At v = 0.6, ease(0.5) =
                // 0.5, so k = 0.5.
                float k = v < 0.20f ? snap(v / 0.20f) : 1f - ease((v - 0.20f) / 0.80f);
                a.f_104203_ = aim - 0.10f * k;
                a.f_104204_ = -s * 0.10f;
                a.f_104205_ = 0f;
                o.f_104203_ = aim + 0.25f * k;
                o.f_104204_ = Mth.m_14179_(k, s * 0.50f, s * 1.35f);
                o.f_104205_ = 0f;
                m.f_102810_.f_104204_ = -s * 0.15f * k;
            }
        }

        // Swing the shoulder pivots around the turned torso and add its yaw to both arms.
        float body = m.f_102810_.f_104204_;
        // The shoulders sit 5 model units from the torso centre. At zero yaw the right arm is at x
        // = -5 and the left at x = 5, with z = 0.
        m.f_102811_.f_104202_ = Mth.m_14031_(body) * 5f;
        m.f_102811_.f_104200_ = -Mth.m_14089_(body) * 5f;
        m.f_102812_.f_104202_ = -Mth.m_14031_(body) * 5f;
        m.f_102812_.f_104200_ = Mth.m_14089_(body) * 5f;
        m.f_102811_.f_104204_ += body;
        m.f_102812_.f_104204_ += body;
    }
}

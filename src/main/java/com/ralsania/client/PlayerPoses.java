/*
 * Supplies two custom arm poses for living entities holding block items, and animates them. pose()
 * works out a State from the item in one hand (through FloatingBlock.innerItem), whether that hand
 * is in use and whether the entity crouches. It stores that State in LAST under id*2+hand and
 * returns TWO for two-handed states, ONE otherwise. Both poses call apply, which takes the stored
 * state back out of LAST (or computes it again if absent), measures a 0..1 charge, and writes
 * rotations into the model's arm parts.
 */
package com.ralsania.client;

import com.ralsania.item.ChestBlockItem;
import com.ralsania.item.FireBlockItem;
import com.ralsania.item.FloatingBlock;
import com.ralsania.item.GildedBlockItem;
import com.ralsania.item.IceBlockItem;
import com.ralsania.item.LeafBlockItem;
import com.ralsania.item.RedstoneBlockItem;
import com.ralsania.item.SculkBlockItem;
import com.ralsania.item.ThunderBlockItem;
import com.ralsania.item.TntBlockItem;
import com.ralsania.item.VoidBlockItem;
import com.ralsania.item.WaterBlockItem;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Arm poses for block-item use.
 */
public final class PlayerPoses {
    private PlayerPoses() {}

    /**
     * The boolean passed to create is false here and true for TWO. pose() hands out TWO exactly
     * when twoHanded is true, and both poses run apply.
     */
    public static final HumanoidModel.ArmPose ONE = HumanoidModel.ArmPose.create("RALSANIA_ONE", false, PlayerPoses::apply);
    public static final HumanoidModel.ArmPose TWO = HumanoidModel.ArmPose.create("RALSANIA_TWO", true, PlayerPoses::apply);

    public enum State { IDLE, AIM, SENSE, OVERHEAD, VOID, WINDUP, EAT, SPREAD, KAME_CHARGE, KAME_FIRE, CARRY, MAGMA_CHARGE, STORM_CALL, NUKE, VOID_THROW, GOLDEN }

    /**
     * True for eleven of the sixteen states. In apply, exactly these states also write the other
     * arm.
     */
    public static boolean twoHanded(State s) {
        return s == State.OVERHEAD || s == State.VOID || s == State.KAME_CHARGE || s == State.KAME_FIRE || s == State.SPREAD
                || s == State.CARRY || s == State.MAGMA_CHARGE || s == State.STORM_CALL || s == State.NUKE
                || s == State.VOID_THROW || s == State.GOLDEN;
    }

    /**
     * Seven states, each of which is also two-handed.
     */
    public static boolean lifts(State s) {
        return s == State.OVERHEAD || s == State.VOID || s == State.MAGMA_CHARGE || s == State.STORM_CALL
                || s == State.NUKE || s == State.VOID_THROW || s == State.GOLDEN;
    }

    /**
     * The key id*2 + hand.ordinal() gives each entity two slots; for example, id 7 maps to 14 for
     * the main hand and 15 for the off hand. held is not read, because the state comes from the
     * hand's own stack.
     */
    public static HumanoidModel.ArmPose pose(LivingEntity p, InteractionHand hand, ItemStack held) {
        State s = state(p, hand);
        LAST.put(p.m_19879_() * 2 + hand.ordinal(), s);
        return twoHanded(s) ? TWO : ONE;
    }

    // last computed state per entity id and hand, read back when the pose is applied
    private static final Map<Integer, State> LAST = new HashMap<>();

    /**
     * Smoothstep curve: t is bounded to 0..1, then t*t*(3-2t) starts and ends flat. For example,
     * 0.25 gives 0.15625, 0.5 gives 0.5 and 1 gives 1.
     */
    private static float ease(float t) {
        t = Mth.m_14036_(t, 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }

    /**
     * The order of checks matters. Redstone and chest items are tested before the use check, so
     * KAME_FIRE and CARRY can appear while the hand is not in use. Every other item yields IDLE
     * unless this hand is the one in use, and unknown items fall through to IDLE.
     */
    public static State state(LivingEntity p, InteractionHand hand) {
        ItemStack stack = p.m_21120_(hand);
        Item inner = FloatingBlock.innerItem(stack);
        boolean using = p.m_6117_() && p.m_7655_() == hand;
        boolean crouch = p.m_6047_();
        if (inner instanceof RedstoneBlockItem) {
            if (using && crouch) return State.KAME_CHARGE;
            // Without a charge in progress, the pose follows KamehamehaClient's firing flag for
            // this entity id.
            return KamehamehaClient.isFiring(p.m_19879_()) ? State.KAME_FIRE : State.IDLE;
        }
        if (inner instanceof ChestBlockItem) return State.CARRY;
        if (!using) return State.IDLE;
        if (inner instanceof FireBlockItem) return crouch ? State.MAGMA_CHARGE : State.AIM;
        if (inner instanceof WaterBlockItem || inner instanceof IceBlockItem) return State.AIM;
        if (inner instanceof LeafBlockItem) return crouch ? State.SPREAD : State.AIM;
        if (inner instanceof SculkBlockItem) return crouch ? State.IDLE : State.SENSE;
        if (inner instanceof GildedBlockItem) return crouch ? State.GOLDEN : State.EAT;
        if (inner instanceof VoidBlockItem) return crouch ? State.VOID_THROW : State.VOID;
        if (inner instanceof ThunderBlockItem) return State.STORM_CALL;
        if (inner instanceof TntBlockItem) return crouch ? State.NUKE : State.WINDUP;
        return State.IDLE;
    }

    /**
     * Turns the value from p.m_21252_() into a fraction capped at 1, with a full-charge length per
     * state. For example, OVERHEAD at 15 gives 15/30 = 0.5, while IDLE, AIM and the other unlisted
     * states reach 1 after 10.
     */
    public static float charge(LivingEntity p, State s) {
        float t = p.m_21252_();
        return switch (s) {
            case OVERHEAD, VOID, SPREAD -> Math.min(1.0F, t / 30.0F);
            // This is the only case that does not divide. RedstoneBlockItem computes it from the
            // stack in p.m_21211_() and the value truncated to int.
            case KAME_CHARGE -> RedstoneBlockItem.charge(p, FloatingBlock.inner(p.m_21211_()), (int) t);
            case WINDUP -> Math.min(1.0F, t / TntBlockItem.FUSE_TICKS);
            case MAGMA_CHARGE -> Math.min(1.0F, t / FireBlockItem.FULL_CHARGE_TICKS);
            case STORM_CALL -> Math.min(1.0F, t / ThunderBlockItem.FULL_CHARGE_TICKS);
            case NUKE -> Math.min(1.0F, t / TntBlockItem.NUKE_CHARGE_TICKS);
            case VOID_THROW -> Math.min(1.0F, t / VoidBlockItem.FULL_CHARGE_TICKS);
            case GOLDEN -> Math.min(1.0F, t / 30.0F);
            default -> Math.min(1.0F, t / 10.0F);
        };
    }

    /**
     * Callback for both poses, called once per arm. mine is the part on the given arm and off is
     * the other one. d is +1 for the right arm and -1 for the left, so sideways values mirror
     * between the two sides.
     */
    private static void apply(HumanoidModel<?> m, LivingEntity p, HumanoidArm arm) {
        boolean right = arm == HumanoidArm.RIGHT;
        ModelPart mine = right ? m.f_102811_ : m.f_102812_;
        ModelPart off = right ? m.f_102812_ : m.f_102811_;
        float d = right ? 1.0F : -1.0F;
        // The hand is the main hand when this arm is the entity's main arm, which matches the key
        // that pose() wrote.
        InteractionHand hand = arm == p.m_5737_() ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
        // remove consumes the state, so each stored value serves a single apply call. If pose()
        // did not run first, the state is computed afresh here.
        State s = LAST.remove(p.m_19879_() * 2 + hand.ordinal());
        if (s == null) s = state(p, hand);
        float t = p.f_19797_;
        float c = charge(p, s);
        // hx and hy follow the head part: hx is its first rotation minus π/2 and hy is its second,
        // so the aiming branches point the arm along the head.
        float hx = -1.5707964F + m.f_102808_.f_104203_;
        float hy = m.f_102808_.f_104204_;
        // Grows with charge: zero at c=0 and a ±0.05 sine at c=1. The two arms get opposite signs
        // so they shake against each other.
        float tremble = Mth.m_14031_(t * 3.1F) * 0.05F * c;
        // Every State has a branch. Fields a branch does not write keep their previous value, and
        // the single-arm states (IDLE, AIM, SENSE, EAT, WINDUP) leave off untouched.
        switch (s) {
            case OVERHEAD -> {
                // e reaches 1 at half charge, so the raise from -0.5 to -2.9 is complete by c=0.5.
                float e = Math.min(1.0F, c * 2.0F);
                mine.f_104203_ = -0.5F - e * 2.4F + tremble;
                off.f_104203_ = -0.5F - e * 2.4F - tremble;
                mine.f_104205_ = d * 0.25F;
                off.f_104205_ = -d * 0.25F;
                mine.f_104204_ = 0.0F;
            }
            case VOID -> {
                mine.f_104203_ = -2.6F + tremble;
                off.f_104203_ = -2.6F - tremble;
                // The arms sit at ±0.55 with no charge and close to ±0.3 at full charge.
                mine.f_104205_ = d * (0.55F - 0.25F * c);
                off.f_104205_ = -d * (0.55F - 0.25F * c);
            }
            case SPREAD -> {
                mine.f_104203_ = -0.55F;
                off.f_104203_ = -0.55F;
                // The sideways spread widens from 0.3 at no charge to 1.0 at full charge.
                mine.f_104205_ = d * (0.3F + 0.7F * c);
                off.f_104205_ = -d * (0.3F + 0.7F * c);
            }
            case KAME_CHARGE -> {
                mine.f_104203_ = 0.45F + tremble;
                mine.f_104205_ = d * 0.15F;
                mine.f_104204_ = 0.0F;
                off.f_104203_ = 0.2F - tremble;
                off.f_104205_ = d * 0.85F;
            }
            case KAME_FIRE -> {
                mine.f_104203_ = hx + Mth.m_14031_(t * 5.0F) * 0.03F;
                off.f_104203_ = hx - Mth.m_14031_(t * 5.0F) * 0.03F;
                mine.f_104204_ = hy - d * 0.25F;
                off.f_104204_ = hy + d * 0.25F;
                mine.f_104205_ = 0.0F;
                off.f_104205_ = 0.0F;
            }
            case WINDUP -> {
                // The wobble scales with c squared: at c=0.5 its amplitude is 0.0125, and at c=1
                // it is 0.05.
                mine.f_104203_ = -2.7915928F - 0.25F * c + Mth.m_14031_(t * 3.3F) * 0.05F * c * c;
                mine.f_104204_ = 0.0F;
                mine.f_104205_ = d * 0.1F;
            }
            case MAGMA_CHARGE -> {
                float e = ease(c);
                // wob only starts once charge is full, adding a fixed ±0.05 shake.
                float wob = c >= 1.0F ? Mth.m_14031_(t * 3.1F) * 0.05F : 0.0F;
                mine.f_104203_ = hx + Mth.m_14031_(t * 2.3F) * 0.02F;
                mine.f_104204_ = hy - d * 0.05F;
                mine.f_104205_ = 0.0F;
                // The eased off arm rises from -0.25 to -3.0 over the charge.
                off.f_104203_ = -0.25F - 2.75F * e + wob;
                off.f_104204_ = d * 0.1F * e;
                off.f_104205_ = -d * (0.35F - 0.25F * e);
            }
            case STORM_CALL -> {
                // Scaling by 1.5 finishes the raise by c≈0.67; for example, c=0.5 gives
                // ease(0.75)=0.84375.
                float e = ease(c * 1.5F);
                // Before full charge the shake is tremble; at full charge it switches to a faster
                // sine of amplitude 0.04.
                float wob = c >= 1.0F ? Mth.m_14031_(t * 7.0F) * 0.04F : tremble;
                mine.f_104203_ = -0.4F - 2.65F * e + wob;
                mine.f_104204_ = 0.0F;
                mine.f_104205_ = d * 0.12F;
                off.f_104203_ = hx + Mth.m_14031_(t * 2.7F) * 0.02F;
                off.f_104204_ = hy + d * 0.08F;
                off.f_104205_ = 0.0F;
            }
            case NUKE -> {
                // c*5 makes the raise finish at c=0.2, while shake keeps growing from 0.02 to 0.08
                // amplitude over the whole charge.
                float e = ease(c * 5.0F);
                float shake = Mth.m_14031_(t * 3.3F) * (0.02F + 0.06F * c);
                mine.f_104203_ = -0.5F - 2.55F * e + shake;
                mine.f_104204_ = 0.0F;
                mine.f_104205_ = d * 0.15F;
                off.f_104203_ = -1.75F * e - shake;
                off.f_104204_ = d * 0.85F * e;
                off.f_104205_ = 0.0F;
            }
            case VOID_THROW -> {
                // The raise finishes at c≈0.71, that is 1/1.4.
                float e = ease(c * 1.4F);
                mine.f_104203_ = hx + tremble;
                mine.f_104204_ = hy - d * 0.05F;
                mine.f_104205_ = 0.0F;
                off.f_104203_ = -0.4F - 2.3F * e - tremble;
                off.f_104204_ = 0.0F;
                off.f_104205_ = -d * (0.15F + 0.4F * e);
            }
            case GOLDEN -> {
                float e = ease(c);
                // ring is a slow ±0.03 sine that does not depend on charge. The inward turn of
                // 0.3*(1-e) fades as e rises.
                float ring = Mth.m_14031_(t * 0.4F) * 0.03F;
                mine.f_104203_ = -0.8F - 1.9F * e + ring;
                off.f_104203_ = -0.8F - 1.9F * e - ring;
                mine.f_104204_ = -d * 0.3F * (1.0F - e);
                off.f_104204_ = d * 0.3F * (1.0F - e);
                mine.f_104205_ = -d * 0.08F;
                off.f_104205_ = d * 0.08F;
            }
            case IDLE -> {
                // A slow ±0.04 sway around -0.75.
                mine.f_104203_ = -0.75F + Mth.m_14031_(t * 0.1F) * 0.04F;
                mine.f_104204_ = -d * 0.25F;
                mine.f_104205_ = d * 0.05F;
            }
            case AIM -> {
                mine.f_104203_ = hx + Mth.m_14031_(t * 2.3F) * 0.03F;
                mine.f_104204_ = hy - d * 0.05F;
                mine.f_104205_ = 0.0F;
            }
            case SENSE -> {
                mine.f_104203_ = -2.3F;
                mine.f_104204_ = -d * 0.65F;
                mine.f_104205_ = -d * 0.2F;
            }
            case EAT -> {
                mine.f_104203_ = -1.9F + 0.15F * Mth.m_14031_(t * 1.2F);
                mine.f_104204_ = -d * 0.55F;
                mine.f_104205_ = 0.0F;
            }
            case CARRY -> {
                mine.f_104203_ = -0.9F;
                off.f_104203_ = -0.9F;
                mine.f_104204_ = -d * 0.35F;
                off.f_104204_ = d * 0.35F;
            }
        }
    }
}

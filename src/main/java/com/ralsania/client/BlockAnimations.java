/*
 * Computes a per-frame first-person transform for the held item from the player's tick age, how
 * long the item has been in use, crouching and swing progress. firstPerson builds a fresh Pose
 * whose spin and scale start at 1, picks one branch by the item's class, and inside it applies the
 * use adjustments before the swing ones, so swing terms written with *= or += build on what use
 * already set. Items matching no branch get the default Pose. easeOut and heartbeat are pure
 * helpers feeding those branches.
 */
package com.ralsania.client;

import com.ralsania.item.ChestBlockItem;
import com.ralsania.item.FireBlockItem;
import com.ralsania.item.GildedBlockItem;
import com.ralsania.item.IceBlockItem;
import com.ralsania.item.LeafBlockItem;
import com.ralsania.item.RedstoneBlockItem;
import com.ralsania.item.SculkBlockItem;
import com.ralsania.item.SpawnerBlockItem;
import com.ralsania.item.ThunderBlockItem;
import com.ralsania.item.VoidBlockItem;
import com.ralsania.item.WaterBlockItem;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;

/**
 * First-person animation transforms, one per held magic block item.
 */
public final class BlockAnimations {

    /**
     * Transform for the held item: offsets {@code dx}/{@code dy}/{@code dz},
     * rotations {@code yaw}/{@code rotX}/{@code rotZ} in degrees, a {@code spin}
     * multiplier, an absolute {@code scale}, {@code squash}/{@code stretch}
     * deformation and a {@code flash} flag.
     */
    public static final class Pose {
        public float dx;
        public float dy;
        public float dz;
        /**
         * Spin and scale start at 1, so an untouched Pose means no change; branches either
         * multiply or overwrite them.
         */
        public float spin = 1.0f;
        public float yaw;
        public float rotX;
        public float rotZ;
        public float scale = 1.0f;
        public float squash;   // flatten toward a puck
        public float stretch;  // lengthen into a bar
        public boolean flash;
    }

    private BlockAnimations() {
    }

    /** Easing shared by snappy one-shots. */
    private static float easeOut(float x) {
        // Cubic ease-out: 0 maps to 0, 1 to 1, and 0.5 to 1 - 0.125 = 0.875, so most of the motion
        // happens early.
        float k = 1F - x;
        return 1F - k * k * k;
    }

    /** Lub-dub envelope, period 24 ticks. */
    private static float heartbeat(float age) {
        // Phase in [0, 1) for non-negative age; each beat is a triangle with half-width 1/14,
        // about 1.7 ticks.
        float x = (age % 24F) / 24F;
        // Lub peaks at 1 when x is 0.08, about tick 1.9 of the cycle; dub peaks at 0.7 near tick
        // 6.2.
        float lub = Math.max(0F, 1F - Math.abs(x - 0.08F) * 14F);
        float dub = Math.max(0F, 1F - Math.abs(x - 0.26F) * 14F) * 0.7F;
        return Math.max(lub, dub);
    }

    private static final float PI = (float) Math.PI;

    public static Pose firstPerson(Player player, Item item, boolean usingItem, float swingProgress, float partialTick) {
        Pose p = new Pose();
        // Partial tick is added so motion stays smooth between ticks.
        float age = player.f_19797_ + partialTick;
        // Use time is 0 when not using, so every charge ramp below starts from zero.
        float use = usingItem ? player.m_21252_() + partialTick : 0F;
        boolean crouch = player.m_6047_();
        // Equals 0 at the start and end of a swing and 1 at the halfway point.
        float swingWave = Mth.m_14031_(swingProgress * PI);
        boolean swinging = swingProgress > 0F;

        if (item instanceof FireBlockItem) {
            // Rubs only while using and not charging; a charging fire block keeps the default pose
            // here.
            if (usingItem && !FireBlockItem.isCharging(player)) {
                // pumping rub with flicker
                float rub = Math.abs(Mth.m_14031_(age * 0.9F));
                p.dz -= 0.06F + 0.10F * rub;
                // The product of two sines keeps scale between 0.83 and 1.07.
                p.scale = 0.95F + 0.12F * Mth.m_14031_(age * 2.3F) * Mth.m_14031_(age * 0.7F);
                p.rotZ += 6F * Mth.m_14031_(age * 1.9F);
                // Flashes only near the peaks of the rub, where |sin| exceeds 0.93.
                p.flash = rub > 0.93F;
            }
            if (swinging) {
                if (crouch) {
                    // inflate, then settle back
                    float e = 1F - swingProgress;
                    // e² drops from 1 to 0 over the swing, adding 0.9 at the start and 0.225 at
                    // the halfway point.
                    p.scale += 0.9F * e * e;
                    p.flash = swingProgress < 0.3F;
                } else {
                    p.rotX -= 360F * easeOut(swingProgress); // full flip
                }
            }

        } else if (item instanceof SculkBlockItem) {
            if (usingItem && SculkBlockItem.isSummoning(player)) {
                // heartbeat speeds up and grows as the charge builds
                float charge = Mth.m_14036_(use / 40F, 0F, 1F);
                // Speeds the beat up to 4 times at full charge, shortening the 24-tick period to
                // 6.
                float hb = heartbeat(age * (1F + 3F * charge));
                // Overwrites scale; at full charge and a peak beat it reaches 1.9.
                p.scale = 1F + 0.6F * charge + 0.30F * hb;
                p.rotX += 25F * charge * Mth.m_14031_(age * 0.35F);
                p.spin = 0.2F;
                p.flash = hb > 0.9F;
            } else if (usingItem) {
                float hb = heartbeat(age);
                p.dy += 0.04F;
                p.scale = 1F + 0.28F * hb;
                p.spin = 0.25F;
            }
            if (swinging) {
                if (crouch) {
                    p.dy -= 0.22F * swingWave;
                    // Multiplies the scale left by the use step, so swinging during use compounds
                    // both.
                    p.scale *= 1F - 0.30F * swingWave;
                } else {
                    p.scale *= 1F + 0.6F * swingWave;
                    p.rotZ += 25F * swingWave * Mth.m_14031_(swingProgress * 40F);
                }
            }

        } else if (item instanceof LeafBlockItem) {
            if (usingItem && crouch) {
                // Gathering completes after 20 ticks of crouched use.
                float gather = Mth.m_14036_(use / 20F, 0F, 1F);
                p.dy -= 0.16F * gather;
                p.rotX += 18F * gather * Mth.m_14031_(age * 0.18F);
                p.rotZ += 10F * gather * Mth.m_14031_(age * 0.13F + 1F);
                p.spin = 0F;
            } else if (usingItem) {
                // breeze sway
                p.dz -= 0.22F;
                p.dy += 0.05F + 0.02F * Mth.m_14031_(age * 0.2F);
                p.rotZ += 15F * Mth.m_14031_(age * 0.2F);
                p.scale = 1F + 0.08F * Mth.m_14031_(age * 0.25F);
                p.spin = 0.5F;
            }
            if (swinging) {
                p.rotZ += 70F * swingWave;
                p.dx -= 0.18F * swingWave;
            }

        } else if (item instanceof GildedBlockItem) {
            if (usingItem && crouch) {
                // a sharp rotZ ramp, then faster spin as the charge builds
                float e = Mth.m_14036_(use / 30F, 0F, 1F);
                // rotZ reaches its full 90 at one third of the charge, 10 ticks in, while spin
                // keeps climbing to 8 at 30 ticks.
                p.rotZ += 90F * Math.min(1F, e * 3F);
                p.spin = 1F + 7F * e;
                p.scale = 1F + 0.35F * e;
                p.dy += 0.02F * Mth.m_14031_(age * 1.2F) * e;
            } else if (usingItem) {
                p.dx -= 0.32F;
                // Subtracts 0.04 minus a bob, so dy ends between -0.04 and -0.005.
                p.dy -= 0.04F - 0.035F * Math.abs(Mth.m_14031_(age * 0.9F));
                p.dz += 0.15F;
                p.rotX += 15F * Mth.m_14031_(age * 0.9F);
                p.spin = 0.3F;
            }
            if (swinging) {
                p.dy += 0.2F * swingWave;
                p.rotZ += 360F * easeOut(swingProgress);
            }

        } else if (item instanceof SpawnerBlockItem) {
            if (swinging) {
                // extend and return; while crouching it pushes out twice
                float extend = crouch
                        ? Math.abs(Mth.m_14031_(swingProgress * PI * 2F)) : swingWave;
                // Crouched, extend is |sin(2π·progress)| with peaks at 0.25 and 0.75, hence two
                // pushes; standing, it has one peak at 0.5.
                p.dz += 0.5F * extend;
                p.rotX += 35F * extend;
            }

        } else if (item instanceof ChestBlockItem) {
            if (swinging) {
                // Positive in the first half of the swing and negative in the second, peaking at
                // ±0.4 at progress 0.25 and 0.75.
                p.squash = 0.4F * Mth.m_14031_(swingProgress * PI * 2F);
                p.rotX -= 20F * swingWave;
            }

        } else if (item instanceof VoidBlockItem) {
            if (usingItem) {
                // shrink and whirl faster as use goes on
                float e = Mth.m_14036_(use / 30F, 0F, 1F);
                // Once use reaches 30 ticks, scale has shrunk to 0.55 and spin has risen to 9.
                p.scale = 1F - 0.45F * e;
                p.spin = 1F + 8F * e;
                p.dy += 0.10F * e;
                p.dx += 0.02F * e * Mth.m_14031_(age * 3.7F);
                p.dy += 0.02F * e * Mth.m_14031_(age * 4.3F);
                // tumble end-over-end
                p.rotX += 180F * e * Mth.m_14031_(age * 0.3F);
            }
            if (swinging) {
                if (crouch) {
                    p.dz += 0.20F * swingWave;
                    // Offsets run at 4π per swing, tracing two loops whose size follows swingWave.
                    p.dx += 0.08F * Mth.m_14031_(swingProgress * PI * 4F) * swingWave;
                    p.dy += 0.08F * Mth.m_14089_(swingProgress * PI * 4F) * swingWave;
                } else {
                    // Shrinks linearly to 0.3 over the first 40%, then regrows along a sine,
                    // reaching 1.2 at progress 0.8 and about 0.94 at the end.
                    p.scale *= swingProgress < 0.4F
                            ? 1F - 0.7F * (swingProgress / 0.4F)
                            : 0.3F + 0.9F * Mth.m_14031_(((swingProgress - 0.4F) / 0.6F) * PI * 0.75F);
                }
            }

        } else if (item instanceof IceBlockItem) {
            if (usingItem) {
                // snaps a quarter turn every 10 ticks with a slight shiver
                p.spin = 0F;
                // Integer division steps yaw, so age 25 gives 2 quarter turns, which is 180.
                p.yaw += 90F * (int) (age / 10F);
                p.dx += 0.012F * Mth.m_14031_(age * 5.1F);
                p.dy += 0.012F * Mth.m_14031_(age * 4.7F);
                p.dz -= 0.05F;
            }
            if (swinging) {
                p.dy += 0.12F * swingWave;
                p.rotX += 90F * Math.min(1F, swingProgress * 2.5F);
            }

        } else if (item instanceof ThunderBlockItem) {
            // idle crackle at irregular intervals
            boolean forking = (((int) age % 37) < 2) || (((int) age % 53) < 1);
            // forking is true on ticks 0 and 1 of every 37 and on tick 0 of every 53; the crackle
            // shows only when idle.
            if (forking && !usingItem && !swinging) {
                p.flash = true;
                p.dx += 0.01F * Mth.m_14031_(age * 13F);
                p.dy += 0.01F * Mth.m_14089_(age * 11F);
            }
            if (usingItem) {
                // shaking intensifies and the cube rises as it charges
                float charge = Mth.m_14036_(use / 30F, 0F, 1F);
                // Jitter grows from 0.006 to 0.036 as charge reaches 1 at 30 ticks.
                float jitter = 0.006F + 0.030F * charge;
                p.dx += jitter * Mth.m_14031_(age * 17.3F) * Mth.m_14089_(age * 5.1F);
                p.dy += 0.14F * charge + jitter * Mth.m_14031_(age * 13.7F + 1.3F);
                p.dz += jitter * Mth.m_14089_(age * 11.9F);
                p.rotZ += 10F * charge * Mth.m_14031_(age * 9.1F);
                p.scale = 1F + 0.30F * charge + 0.06F * Mth.m_14031_(age * 7F);
                p.spin = 1F + 3F * charge;
                // arc cycles 0 to 6 at 1.7 steps per tick; flash when arc is 0, also at 3 past
                // half charge, and on every even tick once fully charged.
                int arc = (int) (age * 1.7F) % 7;
                p.flash = charge >= 1F ? ((int) age % 2 == 0)
                        : arc == 0 || (charge > 0.5F && arc == 3);
            }
            if (swinging) {
                if (crouch) {
                    // wind up small, then swell back
                    float slam = swingProgress < 0.3F ? swingProgress / 0.3F
                            : Mth.m_14031_(((swingProgress - 0.3F) / 0.7F) * PI * 0.6F);
                    // Scale falls to 0.55 over the first 30%, then becomes 0.55 + 0.65·slam,
                    // ending near 1.17 since sin(0.6π) is about 0.95.
                    p.scale *= swingProgress < 0.3F ? 1F - 0.45F * (swingProgress / 0.3F)
                            : 0.55F + 0.65F * slam;
                    p.rotX -= 45F * swingWave;
                    // Flashes during the swell just after the wind-up.
                    p.flash = swingProgress > 0.3F && swingProgress < 0.5F;
                } else {
                    // Two short flashes, one for progress below 0.12 and one between 0.25 and
                    // 0.37.
                    p.flash = swingProgress < 0.12F
                            || (swingProgress > 0.25F && swingProgress < 0.37F);
                    p.rotZ += 15F * swingWave * Mth.m_14031_(swingProgress * 60F);
                    p.scale *= 1F + 0.15F * swingWave;
                }
            }

        } else if (item instanceof RedstoneBlockItem) {
            // idle blink every 10 ticks
            boolean pulse = ((int) age / 10) % 2 == 0;
            if (!usingItem && !swinging) {
                // Idle pulse: 1.06 during even 10-tick blocks and 1 during odd ones.
                p.scale = pulse ? 1.06F : 1F;
            }
            if (usingItem && RedstoneBlockItem.isLasering(player)) {
                p.spin = 0F;
                p.rotX -= 10F;
                p.dz -= 0.12F;
                p.dx += 0.006F * Mth.m_14031_(age * 21F);
                p.dy += 0.006F * Mth.m_14089_(age * 19F);
                // Overwrites scale, toggling between 1.10 and 1 every 2 ticks; the flash falls on
                // every tenth tick.
                p.scale = ((int) age / 2) % 2 == 0 ? 1.10F : 1F;
                p.flash = ((int) age) % 10 == 0;
            }
            if (swinging) {
                if (crouch) {
                    p.scale *= 1F + 0.3F * swingWave;
                } else {
                    // Steps through 0, 1, 2, 1 across the four quarters of the swing, moving dz by
                    // 0 down to -0.16.
                    float click = swingProgress < 0.25F ? 0F
                            : swingProgress < 0.5F ? 1F
                            : swingProgress < 0.75F ? 2F : 1F;
                    p.dz -= 0.08F * click;
                    // && binds tighter than ||, so these are two windows, 0.25 to 0.30 and 0.50 to
                    // 0.55, at the start of the first two click steps.
                    p.flash = swingProgress > 0.25F && swingProgress < 0.30F
                            || swingProgress > 0.50F && swingProgress < 0.55F;
                }
            }

        } else if (item instanceof WaterBlockItem) {
            if (usingItem) {
                p.rotX -= 35F;  // tilted to pour
                p.dz -= 0.08F;
                p.spin = 0.4F;
                p.squash = 0.12F * Mth.m_14031_(age * 1.6F); // sloshing
                p.rotZ += 6F * Mth.m_14031_(age * 0.8F);
            }
            if (swinging) {
                // Stretch peaks at 0.6 at mid-swing and is 0 at both ends.
                p.stretch = 0.6F * swingWave;
            }
        }
        return p;
    }
}

/*
 * Lets the player lock their view onto a nearby living entity. All state is static and shared. The
 * client tick handler reads key presses, picks or drops the target, drops it once valid fails, and
 * spawns the marker particles. The render tick handler eases the player's rotation toward a
 * smoothed aim point each frame. The HUD overlay draws a shrinking reticle and the target's name.
 * lockedAt, set whenever a lock is taken, times both the faster initial turn and the reticle
 * animation. The key and the overlay are registered on the mod bus, the tick handlers on the Forge
 * bus.
 */
package com.ralsania.client;

import com.mojang.blaze3d.platform.InputConstants;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;
import org.lwjgl.glfw.GLFW;

/**
 * Lock-on — press the key to lock the best living entity in front of you,
 * again to drop it. While locked, every render frame eases your own view
 * toward the target, a red reticle is drawn in the HUD, and a ring of red
 * dust particles marks the locked mob.
 *
 * The rotation is client-only and eased: you turn your own head to track
 * the lock.
 */
public final class LockOnClient {
    /** Rebindable in Controls, default Z. */
    public static final KeyMapping KEY = new KeyMapping(
            "key.ralsania.lock_on", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Z, "key.categories.ralsania");

    private static final DustParticleOptions RED =
            new DustParticleOptions(new Vector3f(1.0F, 0.15F, 0.15F), 1.1F);
    private static final double PICK_RANGE = 32.0;
    /**
     * Larger than PICK_RANGE, so a lock taken near 32 blocks is not lost as soon as the target
     * steps back a little.
     */
    private static final double KEEP_RANGE = 40.0;

    /** Whether the player has learned the lock-on; without it the key only shows a hint. */
    public static boolean learned;

    /**
     * Read-only view of the current lock for other code; null when nothing is locked.
     */
    public static @Nullable LivingEntity target() { return target; }

    private static @Nullable LivingEntity target;
    private static long lastFrame;
    /**
     * Wall-clock milliseconds at the moment of the last successful lock.
     */
    private static long lockedAt;
    /**
     * Null means the next frame starts directly from the raw aim point.
     */
    private static @Nullable Vec3 smoothAim;

    private LockOnClient() {}

    /** Best visible living entity roughly in the crosshair direction. */
    private static @Nullable LivingEntity pick(LocalPlayer player) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20252_(1.0F);
        LivingEntity best = null;
        double bestScore = Double.MAX_VALUE;
        // Candidates come from a cube reaching PICK_RANGE from the eye on each axis; its corners
        // lie beyond 32 blocks and are removed by the distance check below.
        for (Entity e : player.m_9236_().m_45933_(player, new AABB(eye, eye).m_82400_(PICK_RANGE))) {
            // Skips anything not living and anything that fails one of the three status checks.
            if (!(e instanceof LivingEntity l) || !l.m_6084_() || l.m_5833_() || l.m_20145_()) continue;
            Vec3 to = aimPoint(l, 1.0F).m_82546_(eye);
            double dist = to.m_82553_();
            // The 0.5 lower bound skips points almost at the eye, where the direction toward them
            // is unstable.
            if (dist > PICK_RANGE || dist < 0.5) continue;
            // Angle between the look vector and the direction to the target; the dot product is
            // clamped to -1..1 so rounding cannot make acos return NaN.
            double angle = Math.toDegrees(Math.acos(Mth.m_14008_(to.m_82541_().m_82526_(look), -1.0, 1.0)));
            if (angle > 30.0 || !player.m_142582_(l)) continue;
            // Prefer the closest-to-cursor angle, nearer entities break ties.
            double score = angle * 2.0 + dist * 0.25;
            if (score < bestScore) {
                bestScore = score;
                best = l;
            }
        }
        return best;
    }

    private static Vec3 aimPoint(LivingEntity e, float partial) {
        // Aim at the torso rather than the feet; very tall mobs at their middle.
        double h = e.m_20206_();
        // A 1.8-tall mob is aimed 1.17 above its feet; a 6-tall one 3 above.
        return e.m_20318_(partial).m_82520_(0, h > 4.0 ? h * 0.5 : h * 0.65, 0);
    }

    /**
     * Checked every tick and every frame, and any failed condition ends the lock.
     */
    private static boolean valid(LocalPlayer player) {
        return target != null && target.m_6084_() && !target.m_213877_()
                && target.m_9236_() == player.m_9236_()
                && target.m_20270_(player) <= KEEP_RANGE;
    }

    @Mod.EventBusSubscriber(modid = "ralsania", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class LockOnModBusEvents {
        @SubscribeEvent
        public static void registerLockOnKey(RegisterKeyMappingsEvent event) {
            event.register(KEY);
        }

        @SubscribeEvent
        public static void registerLockOnOverlay(RegisterGuiOverlaysEvent event) {
            event.registerAbove(VanillaGuiOverlay.CROSSHAIR.id(), "lock_on",
                    (gui, gg, partial, width, height) -> renderHud(gg, width, height));
        }
    }

    @Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT)
    public static class LockOnForgeBusEvents {
        @SubscribeEvent
        public static void onLockOnClientTick(TickEvent.ClientTickEvent event) {
            // Only the END phase, so presses are handled once per tick.
            if (event.phase != TickEvent.Phase.END) return;
            Minecraft mc = Minecraft.m_91087_();
            LocalPlayer player = mc.f_91074_;
            // Without a player there is nothing to track, so the lock is dropped.
            if (player == null) {
                target = null;
                return;
            }

            // Drains every queued press, so two presses in one tick lock and then unlock again.
            while (KEY.m_90859_()) {
                if (!learned) {
                    player.m_5661_(Component.m_237115_("message.ralsania.lock_on_unknown")
                            .m_130940_(ChatFormatting.GRAY), true);
                    continue;
                }
                if (target != null) {
                    target = null;
                    player.m_5496_(SoundEvents.f_12490_.m_203334_(), 0.4F, 0.7F);
                    continue;
                }
                target = pick(player);
                // Cleared so a new lock starts from its own target's aim point instead of easing
                // over from the old one.
                smoothAim = null;
                if (target != null) {
                    lockedAt = System.currentTimeMillis();
                    player.m_5496_(SoundEvents.f_11686_, 0.5F, 1.6F);
                } else {
                    player.m_5661_(Component.m_237115_("message.ralsania.lock_on_none")
                            .m_130940_(ChatFormatting.GRAY), true);
                }
            }

            // Runs after key handling each tick, so a dead, removed, distant or other-level target
            // is released.
            if (target != null && !valid(player)) target = null;

            // Red dust ring circling above the locked mob.
            if (target != null && player.f_19797_ % 2 == 0) {
                // Ring centre sits 0.5 above the top of the mob.
                Vec3 top = target.m_20182_().m_82520_(0, target.m_20206_() + 0.5, 0);
                // At least 0.5, so narrow mobs still get a visible ring.
                double r = Math.max(0.5, target.m_20205_() * 0.6);
                for (int i = 0; i < 4; i++) {
                    // Four points 90° apart, turning 0.25 rad per tick; since they spawn every
                    // other tick, the ring advances 0.5 rad between bursts.
                    double a = player.f_19797_ * 0.25 + i * Math.PI / 2;
                    player.m_9236_().m_7106_(RED,
                            top.f_82479_ + Math.cos(a) * r, top.f_82480_, top.f_82481_ + Math.sin(a) * r, 0, 0, 0);
                }
            }
        }

        @SubscribeEvent
        public static void onLockOnRender(TickEvent.RenderTickEvent event) {
            // START phase, so the rotation is set before the frame is drawn.
            if (event.phase != TickEvent.Phase.START) return;
            long now = System.nanoTime();
            // dt is measured on every frame, even with no lock, so lastFrame is current when a
            // lock begins. The first frame assumes 0.016 s, and 0.1 s is the cap, so a stall
            // cannot cause one large jump.
            float dt = lastFrame == 0 ? 0.016F : Math.min(0.1F, (now - lastFrame) / 1e9F);
            lastFrame = now;

            Minecraft mc = Minecraft.m_91087_();
            LocalPlayer player = mc.f_91074_;
            // No turning while mc.m_91104_() is true or the lock fails valid; dt has already been
            // updated above.
            if (player == null || target == null || mc.m_91104_() || !valid(player)) return;

            float partial = event.renderTickTime;
            Vec3 eye = player.m_20299_(partial);
            Vec3 raw = aimPoint(target, partial);
            // Exponential smoothing of the aim point keeps the camera from
            // jittering with the mob's animation; snap only large jumps.
            float fk = 1.0F - (float) Math.exp(-dt * 9.0F);
            // At dt 0.016, fk is about 0.134, so the point closes 13% of the gap per frame; when
            // the distance measure exceeds 64 it snaps to the raw point instead.
            smoothAim = smoothAim == null || smoothAim.m_82557_(raw) > 64
                    ? raw : smoothAim.m_82549_(raw.m_82546_(smoothAim).m_82490_(fk));

            Vec3 to = smoothAim.m_82546_(eye);
            // 57.2957... converts radians to degrees; a target along +z gives atan2(1, 0) = 90°,
            // so yaw 0.
            float yaw = (float) (Mth.m_14136_(to.f_82481_, to.f_82479_) * 57.2957763671875) - 90.0F;
            // Positive height difference gives negative pitch, so a target above the eye tilts the
            // view up.
            float pitch = (float) -(Mth.m_14136_(to.f_82480_,
                    Math.sqrt(to.f_82479_ * to.f_82479_ + to.f_82481_ * to.f_82481_)) * 57.2957763671875);

            // Yaw difference is wrapped to -180..180 so the turn goes the short way: target 170
            // with player at -170 gives 340, wrapped to -20.
            float dYaw = Mth.m_14177_(yaw - player.m_146908_());
            float dPitch = pitch - player.m_146909_();
            // Snappier right after acquiring the lock, gentler while tracking.
            boolean acquiring = System.currentTimeMillis() - lockedAt < 350;
            // At dt 0.016, k is about 0.175 during the first 350 ms and about 0.106 afterwards.
            float k = 1.0F - (float) Math.exp(-dt * (acquiring ? 12.0F : 7.0F));
            // Dead zone of 0.15° on both axes stops endless tiny corrections once the view is on
            // target.
            if (Math.abs(dYaw) < 0.15F && Math.abs(dPitch) < 0.15F) return;
            float newYaw = player.m_146908_() + dYaw * k;
            // Pitch is clamped to -90..90 so easing cannot tip the view past straight up or down.
            float newPitch = Mth.m_14036_(player.m_146909_() + dPitch * k, -90.0F, 90.0F);
            player.m_146922_(newYaw);
            player.m_146926_(newPitch);
            // Previous-frame rotations follow so the turn is not interpolated back.
            player.f_19859_ = newYaw;
            player.f_19860_ = newPitch;
            // The remaining two setters get newYaw as well, so they turn together with the view.
            player.m_5616_(newYaw);
            player.f_20886_ = newYaw;
        }
    }

    private static void renderHud(GuiGraphics g, int width, int height) {
        Minecraft mc = Minecraft.m_91087_();
        // No reticle without a target or player, or while the f_92062_ option is set.
        if (target == null || mc.f_91074_ == null || mc.f_91066_.f_92062_) return;
        int cx = width / 2;
        int cy = height / 2;
        // Reticle tightens in while acquiring the lock.
        float in = Math.min(1.0F, (System.currentTimeMillis() - lockedAt) / 180.0F);
        int r = (int) (22 - 12 * in);
        int c = 0xFFFF3030;
        int len = 4;
        // One bracket per corner, each made of two 1-pixel-thick lines of len + 1 pixels pointing
        // toward the centre; min and max keep each rectangle's corners in ascending order whatever
        // the sign.
        for (int sx : new int[]{-1, 1}) {
            for (int sy : new int[]{-1, 1}) {
                int x = cx + sx * r, y = cy + sy * r;
                g.m_280509_(Math.min(x, x - sx * len), y, Math.max(x, x - sx * len) + 1, y + 1, c);
                g.m_280509_(x, Math.min(y, y - sy * len), x + 1, Math.max(y, y - sy * len) + 1, c);
            }
        }
        // Target name is centred 20 px below the screen centre.
        g.m_280653_(mc.f_91062_, target.m_5446_(), cx, cy + 20, 0xFFFFD0D0);
    }
}

package com.ralsania.client;

import com.ralsania.leviathan.BeastFury;
import com.ralsania.mastery.DaggerTree;
import com.ralsania.network.ModNetwork;
import com.ralsania.registry.ModEffects;
import com.ralsania.skill.Skills;
import com.ralsania.voiddim.solar.SolarArmorItem;
import com.ralsania.voiddim.solar.SolarWingsItem;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Quaternionf;
import org.lwjgl.glfw.GLFW;

/**
 * Owns the roll: the dodge keybind, its cooldown, and the somersault animation
 * that the third-person model plays and the first-person camera follows.
 * {@link #cooldown} and {@link #progress} are read live so the HUD and the
 * renderers share one clock.
 */
public final class RollClient {
    public static final KeyMapping KEY = new KeyMapping("key.ralsania.roll", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_R, "key.categories.ralsania");
    /**
     * Game tick at which the next roll or wing boost is allowed; 0 means ready at once, and
     * leaving the world resets it to 0.
     */
    private static long nextRoll;

    // Anim: entity id -> roll start tick and direction.
    private record Anim(long start, float dx, float dz) {}
    /**
     * Keyed by entity id, so a second roll on the same entity restarts its animation. Entries are
     * pruned each tick and cleared when the world unloads.
     */
    private static final Map<Integer, Anim> ANIMS = new HashMap<>();
    /**
     * Set from Skills.rollCooldown on every ground dodge. The wing boost moves nextRoll 10 ticks
     * ahead without changing this, so with a length of 40 the HUD fraction starts at 0.25 after a
     * boost.
     */
    private static int cooldownLength = 40;
    private static long lastGround; // last tick client was on the ground (debounces onGround flapping)
    private static boolean pressed;

    private RollClient() {}

    /** Remaining cooldown fraction 0..1, same clock as the roll itself. */
    public static float cooldown(float partial) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return 0;
        // Example: nextRoll 140, now 120, partial 0.5 gives left 19.5, and 19.5 / 40 = 0.4875.
        float left = nextRoll - (ClientClock.now() + partial);
        // The max(1, ...) keeps a zero or negative skill cooldown from dividing by zero.
        return left <= 0 ? 0 : Math.min(1, left / Math.max(1, cooldownLength));
    }

    /**
     * Play the roll animation for {@code entity}. Ends itself after 10 ticks.
     */
    public static void startAnim(int entity, float dx, float dz) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ != null) ANIMS.put(entity, new Anim(ClientClock.now(), dx, dz));
    }
    /** Live roll progress for any entity. -1 if absent. */
    public static float progress(int entityId, float partial) { return progress(ANIMS.get(entityId), partial); }

    /**
     * With no animation the fallback is (0, 1), the +z direction.
     */
    public static float[] direction(int entityId) {
        Anim a = ANIMS.get(entityId);
        return a == null ? new float[]{0f, 1f} : new float[]{a.dx(), a.dz()};
    }

    /** Roll progress 0..1, or -1 when idle. Read live so rendering is in phase. */
    private static float progress(Anim a, float partial) {
        Minecraft mc = Minecraft.m_91087_();
        if (a == null || mc.f_91073_ == null) return -1f;
        // The roll lasts 10 ticks: 5 ticks in gives 0.5. A start later than now (t < 0) also reads
        // as idle.
        float t = ((ClientClock.now() - a.start) + partial) / 10f;
        return t < 0 || t >= 1 ? -1f : t;
    }

    private static void tryRoll(LocalPlayer player) {
        long now = ClientClock.now();
        // Mana-Exhausted silences the dodge.
        if (player.m_21023_(ModEffects.MANA_EXHAUSTED.get())) return;
        // Solar Wings: while gliding, the roll key asks the server for a wing
        // boost instead, on a short 10-tick cooldown.
        if (player.m_21255_() && player.m_6844_(EquipmentSlot.CHEST).m_41720_()
                instanceof SolarWingsItem) {
            // The boost shares nextRoll with the dodge, so a boost also delays the next roll by 10
            // ticks, and a roll on cooldown blocks the boost.
            if (now >= nextRoll) {
                nextRoll = now + 10L;
                ModNetwork.CHANNEL.sendToServer(new ModNetwork.SolarWingsBoost());
            }
            return;
        }
        // On the ground this tick OR just stepped off within a beat (onGround
        // flaps on a downhill/bevelled descent). Generous window so you can keep
        // strafing and dodge over and over without jumping.
        if (now >= nextRoll && now - lastGround <= 6
                && !player.m_20159_() && !player.m_5833_() && !player.m_150110_().f_35935_
                && !player.m_21255_() && !player.m_20069_() && !player.m_5803_()) {
            float fwd = player.f_108618_.f_108567_;
            float str = player.f_108618_.f_108566_;
            // Always dash SOMEWHERE: no keys held (or perfectly cancelled) → straight ahead.
            if (Math.abs(fwd) < 0.01f && Math.abs(str) < 0.01f) fwd = 1f;

            // Yaw-relative move vector in the horizontal plane (render basis is
            // (-sin, cos) in x/z — so forward is (-sin*f, cos*f)), then rescale.
            double yaw = Math.toRadians(player.m_146908_());
            // Rotating by yaw keeps the input length, so len is sqrt(fwd² + str²) and is at least
            // 0.01. It is never zero because both-near-zero input was forced to fwd = 1.
            double sy = Math.sin(yaw), cy = Math.cos(yaw);
            // Example: yaw 0 with forward only gives (0, 1), and yaw 90 gives (-1, 0).
            double dx = str * cy - fwd * sy;
            double dz = fwd * cy + str * sy;
            double len = Math.sqrt(dx * dx + dz * dz);
            // Normalising keeps diagonals from being faster: forward plus strafe (len √2) becomes
            // about 0.707 on each axis.
            dx /= len;
            dz /= len;

            // The cooldown is charged before choosing step, dash or roll, so all three share it.
            cooldownLength = Skills.rollCooldown(player);
            nextRoll = now + cooldownLength;

            // Dagger Tree phase step (not while wearing the full Solar set): a
            // quick dash without the somersault.
            if (!SolarArmorItem.fullSet(player)
                    && DaggerTree.canStep(player, (float) dx, (float) dz)) {
                // Neither the step nor the dash stores an Anim, so no somersault is drawn and the
                // camera stays still; only the velocity and the server request differ.
                player.m_20256_(new Vec3(dx * 1.7, 0.05, dz * 1.7));
                player.f_19812_ = true;
                // Play the dance skill effect locally right away.
                WeaponSkillClient.onSkill(player.m_19879_(), "dance", 1, 6);
                ModNetwork.CHANNEL.sendToServer(new ModNetwork.RollRequest((float) dx, (float) dz));
                return;
            }

            // Beast's Fury or the full Solar armour set turn the dodge into a
            // long, fast dash with no somersault.
            if (BeastFury.dashes(player) || SolarArmorItem.fullSet(player)) {
                player.m_20256_(new Vec3(dx * 2.4, 0.12, dz * 2.4));
                player.f_19812_ = true;
                ModNetwork.CHANNEL.sendToServer(new ModNetwork.RollRequest((float) dx, (float) dz));
                return;
            }
            // 1.05 horizontal push + a 0.22 hop (grounded), or a small lift in the air.
            player.m_20256_(new Vec3(dx * 1.05,
                    player.m_20096_() ? 0.22 : Math.max(0.05, player.m_20184_().f_82480_), dz * 1.05));
            player.f_19812_ = true;
            // Only the plain roll records an Anim for the local player, which drives both
            // onRenderPre and onCamera.
            ANIMS.put(player.m_19879_(), new Anim(now, (float) dx, (float) dz));
            ModNetwork.CHANNEL.sendToServer(new ModNetwork.RollRequest((float) dx, (float) dz));
        }
    }

    /** MOD bus — registers the key (the {@link RegisterKeyMappingsEvent} only fires here). */
    @Mod.EventBusSubscriber(modid = "ralsania", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class RollModBusEvents {
        @SubscribeEvent
        public static void registerRollKey(RegisterKeyMappingsEvent event) {
            event.register(KEY);
        }
    }

    /** FORGE bus — tick, input, animation render/camera (client only). */
    @Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT)
    public static class RollForgeBusEvents {
        @SubscribeEvent
        public static void onRollClientTick(TickEvent.ClientTickEvent event) {
            // Runs once per tick, in the END phase.
            if (event.phase != TickEvent.Phase.END) return;
            Minecraft mc = Minecraft.m_91087_();
            // Latch presses so a rapid same-tick double-tap is never lost to polling.
            while (KEY.m_90859_()) pressed = true;
            // Roll from a recent ground touch (onGround alone flaps on downhill floors).
            if (mc.f_91074_ != null && mc.f_91074_.m_20096_() && mc.f_91073_ != null) lastGround = ClientClock.now();
            if (pressed && mc.f_91074_ != null && mc.f_91080_ == null) {
                tryRoll(mc.f_91074_);
            }
            // Always cleared, so a press while a screen is open or with no player is dropped, not
            // carried to a later tick.
            pressed = false;
            if (mc.f_91073_ == null) { ANIMS.clear(); nextRoll = 0; }
            else if (!ANIMS.isEmpty()) { // expire stale / wrapped-time anims once per tick
                long now = ClientClock.now();
                // 12 ticks is past the 10-tick animation, so an entry is only removed after it has
                // stopped drawing. The second test drops entries if the clock went backwards.
                ANIMS.values().removeIf(a -> now - a.start > 12 || now < a.start);
            }
        }

        // Catches the press at any frame rate, independent of the tick phase.
        @SubscribeEvent
        public static void onKey(InputEvent.Key event) {
            if (event.getAction() == org.lwjgl.glfw.GLFW.GLFW_PRESS
                    && KEY.isActiveAndMatches(InputConstants.m_84827_(event.getKey(), event.getScanCode()))) {
                pressed = true;
            }
        }

        // Lets the roll be bound to a mouse button.
        @SubscribeEvent
        public static void onMouse(InputEvent.MouseButton.Pre event) {
            if (event.getAction() == org.lwjgl.glfw.GLFW.GLFW_PRESS
                    && KEY.isActiveAndMatches(InputConstants.Type.MOUSE.m_84895_(event.getButton()))) {
                pressed = true;
            }
        }

        // Somersault on the third-person model: smoothstep progress drives one
        // full turn (0 → 2π) around the horizontal axis perpendicular to the
        // move, while the body lifts a little and comes back down so it reads
        // as an arc, not a standing spin.
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onRenderPre(RenderPlayerEvent.Pre event) {
            Player player = event.getEntity();
            Anim a = ANIMS.get(player.m_19879_());
            float t = progress(a, event.getPartialTick());
            PoseStack pose = event.getPoseStack();
            // The push is unconditional, even when idle, to pair with the unconditional pop in
            // onRenderPost.
            pose.m_85836_();
            if (t >= 0) {
                // Example: t = 0.25 gives eased 0.15625, and t = 0.5 gives 0.5.
                float eased = t * t * (3f - 2f * t);          // smoothstep 0..1
                float angle = (float) (eased * Math.PI * 2.0); // 0 → 2π, full roll
                // Pivot 0.55 blocks above the feet.
                float c = 0.55f;
                // The offset before the rotation drops from 0.55 to 0.30 at t = 0.5 and returns to
                // 0.55 at the end. At t = 0 and t = 1 the two translations cancel.
                pose.m_252880_(0, c - (float) Math.sin(t * Math.PI) * 0.25f, 0);
                // Axis = the horizontal perpendicular of the move (dz, -dx).
                pose.m_252781_(new Quaternionf().rotateAxis(angle, a.dz, 0, -a.dx));
                pose.m_252880_(0, -c, 0);
            }
        }
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onRenderPost(RenderPlayerEvent.Post event) {
            event.getPoseStack().m_85849_();
        }

        // ── First-person camera: follow the somersault ──────────
        // Pitch dips down and back over the roll, with a small side-to-side bank;
        // both start and end at zero, so there is no pop.
        @SubscribeEvent
        public static void onCamera(ViewportEvent.ComputeCameraAngles event) {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ == null || !mc.f_91066_.m_92176_().m_90612_()) return;
            float t = progress(ANIMS.get(mc.f_91074_.m_19879_()), (float) event.getPartialTick());
            if (t < 0) return;
            // Pitch peaks at +35° at t = 0.5. The bank is +8° at t = 0.25 and -8° at t = 0.75, and
            // zero at both ends.
            float s = (float) Math.sin(t * Math.PI);
            event.setPitch(event.getPitch() + s * 35f);
            event.setRoll(event.getRoll() + (float) Math.sin(t * Math.PI * 2.0) * 8f);
        }
    }
}

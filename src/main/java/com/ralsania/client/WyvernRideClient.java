package com.ralsania.client;

import com.ralsania.network.ModNetwork;
import com.ralsania.voiddim.eclipse.EclipseWyrmEntity;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.lang.reflect.Field;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

/**
 * Client-side wyvern riding: sends control input (fly up/down + breath) to the
 * server every time it changes; while mounted, jump flies up and sneak flies down.
 * Skill hotkeys, the wyvern inventory and the riding panel are owner only.
 */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT)
public final class WyvernRideClient {
    /** Last input state sent, so we only transmit on change. -1 = never sent. */
    private static int sent = -1;

    /** Dismount: C by default — rebindable in Controls. */
    public static final KeyMapping DISMOUNT = new KeyMapping("key.ralsania.wyvern_dismount",
        KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_C, "key.categories.ralsania");

    /** Wyvern skill hotkeys (rebindable in Controls): V and X by default. */
    public static final KeyMapping HEAVY = new KeyMapping("key.ralsania.wyvern_heavy", KeyConflictContext.IN_GAME,
        InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_V, "key.categories.ralsania");
    public static final KeyMapping MOBILITY = new KeyMapping("key.ralsania.wyvern_mobility", KeyConflictContext.IN_GAME,
        InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_X, "key.categories.ralsania");
    /** The mount we last saw us on; restart the dismount hint when this changes. */
    private static int mountedId = -1;
    /** How many ticks we've been mounted on {@link #mountedId}. */
    private static int mountTicks;
    private static boolean dismountPressed;
    /** previous-tick raw state of the dismount key, for edge detection */
    private static boolean dismountWasDown;

    private WyvernRideClient() {
    }

    /** Real press of the dismount key (edge), caught as a key event besides the tick poll. */
    @SubscribeEvent
    public static void onDismountKey(InputEvent.Key event) {
        Minecraft mc = Minecraft.m_91087_();
        // Only action 1 (press) with no f_91080_ passes; releases and repeats are ignored.
        if (event.getAction() != GLFW.GLFW_PRESS || mc.f_91080_ != null) {
            return;
        }
        if (mc.f_91074_ != null && mc.f_91074_.m_20202_() instanceof EclipseWyrmEntity
                && DISMOUNT.isActiveAndMatches(InputConstants.m_84827_(event.getKey(), event.getScanCode()))) {
            dismountPressed = true;
        }
    }

    /** LMB with an empty main hand while riding the wyvern = basic attack. */
    @SubscribeEvent
    public static void onWyvernBasicAttack(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft mc = Minecraft.m_91087_();
        if (!event.isAttack() || mc.f_91074_ == null || !mc.f_91074_.m_21205_().m_41619_()
            || !(mc.f_91074_.m_20202_() instanceof EclipseWyrmEntity)) {
            return;
        }
        // Cancelling drops the vanilla attack and arm swing, and the server gets WyvernBasic
        // instead. A held item in the main hand skips this branch and keeps the vanilla attack.
        event.setCanceled(true);
        event.setSwingHand(false);
        ModNetwork.CHANNEL.sendToServer(new ModNetwork.WyvernBasic());
    }

    /** Per-skill cooldown ends (game time) + the full cooldown length, for the sweep + countdown. */
    private static final java.util.Map<Integer, long[]> COOLDOWN_END = new java.util.HashMap<>();
    private static final java.util.Map<Integer, int[]> COOLDOWN_LEN = new java.util.HashMap<>();
    /** Overall riding panel scale. */
    private static final float PANEL_SCALE = 0.65f;

    /** Records a skill cooldown (in ticks) for the given wyvern entity id. */
    public static void cooldown(int entity, int skill, int ticks) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
        // The skill index is bounds-checked before it indexes arrays sized to
        // WyvernSkill.values().length. With no f_91073_ the update is dropped.
        if (mc.f_91073_ == null || skill < 0 || skill >= com.ralsania.voiddim.eclipse.WyvernSkill.values().length) {
            return;
        }
        int n = com.ralsania.voiddim.eclipse.WyvernSkill.values().length;
        // The end is absolute game time. Example: time 1000 with 60 ticks ends at 1060, and 0
        // ticks is ready at once.
        COOLDOWN_END.computeIfAbsent(entity, k -> new long[n])[skill] = mc.f_91073_.m_46467_() + ticks;
        // The length is floored at 1 so cdFrac never divides by zero.
        COOLDOWN_LEN.computeIfAbsent(entity, k -> new int[n])[skill] = Math.max(1, ticks);
    }

    /** Skill icon texture (16x16 PNG). */
    public static ResourceLocation icon(com.ralsania.voiddim.eclipse.WyvernSkill s) {
        return new ResourceLocation("ralsania", "textures/gui/wyvern_skill/" + s.id + ".png");
    }

    /** One row in the HUD: a concrete skill, or an EMPTY slot waiting to be equipped (condensed panel). */
    private record Slot(@Nullable com.ralsania.voiddim.eclipse.WyvernSkill skill, String key, String cat) {}

    /** Short control name for a KeyMapping (first 3 chars of its bound key name). */
    private static String keyName(net.minecraft.client.KeyMapping k) {
        String s = k.m_90863_().getString();
        // Example: a key named "Space" shows as "Spa".
        return s.length() > 3 ? s.substring(0, 3) : s;
    }

    /** Equipped loadout as slots in fixed row order — empties stay visible so the panel shows what's missing. */
    private static Slot[] slots(EclipseWyrmEntity w) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
        // Row order is BASIC, DODGE, BREATH, PHYSICAL, MOBILITY. The key labels must match what
        // the tick handler reads: dodge on f_92094_ (skill id 2), breath on RollClient.KEY, HEAVY
        // (id 0) and MOBILITY (id 1). If a binding moves there, change its label here.
        return new Slot[] {
            new Slot(w.equippedSkill(com.ralsania.voiddim.eclipse.WyvernSkill.Category.BASIC), "LMB", "basic"),
            new Slot(w.equippedSkill(com.ralsania.voiddim.eclipse.WyvernSkill.Category.DODGE),
                keyName(mc.f_91066_.f_92094_), "dodge"),
            new Slot(w.equippedSkill(com.ralsania.voiddim.eclipse.WyvernSkill.Category.BREATH),
                keyName(com.ralsania.client.RollClient.KEY), "breath"),
            new Slot(w.equippedSkill(com.ralsania.voiddim.eclipse.WyvernSkill.Category.PHYSICAL), keyName(HEAVY), "physical"),
            new Slot(w.equippedSkill(com.ralsania.voiddim.eclipse.WyvernSkill.Category.MOBILITY), keyName(MOBILITY), "mobility")
        };
    }

    /** ticks left on a skill's cooldown (<= 0 = ready) */
    private static float left(EclipseWyrmEntity w, @Nullable com.ralsania.voiddim.eclipse.WyvernSkill s, float partial) {
        long[] ends = COOLDOWN_END.get(w.m_19879_());
        // Example: end 1060, world time 1030, partial 0.5 gives 29.5 ticks. A skill with no
        // recorded cooldown reads as ready.
        return s == null || ends == null ? 0f : ends[s.ordinal()] - (w.m_9236_().m_46467_() + partial); // ticks
    }

    /** fraction of a skill's cooldown remaining, for the dark sweep */
    private static float cdFrac(EclipseWyrmEntity w, @Nullable com.ralsania.voiddim.eclipse.WyvernSkill s, float left) {
        int[] lens = COOLDOWN_LEN.get(w.m_19879_());
        // Example: 29.5 left of 60 gives 0.49. The value is capped at 1 in case left exceeds the
        // stored length.
        return left <= 0 || s == null || lens == null ? 0f : Math.min(1f, left / lens[s.ordinal()]);
    }

    /** seconds-left label: whole seconds from 1s up, one decimal below that */
    private static String secs(float left) {
        // Example: 29.5 ticks shows "2" (ceil of 1.475); 10 ticks shows "0.5". Locale.ROOT keeps
        // the decimal point a dot in every locale.
        return left >= 20f ? String.valueOf((int) Math.ceil(left / 20f))
            : String.format(java.util.Locale.ROOT, "%.1f", left / 20f);
    }

    // ---------- EPIC riding HUD (loot-hunter UI language: ember/violet glow, crisp bars) ----------

    /** damage-trail positions (eased value behind the bars) + frame-time clock */
    private static final java.util.Map<Integer, float[]> TRAIL = new java.util.HashMap<>();

    private static long lastTrailNs;

    /** trail state, eased — the "ghost" segment drains behind the bars */
    private static float[] trail(EclipseWyrmEntity w, float hp, float st) {
        long now = System.nanoTime();
        // The clock is static and shared by every wyvern and by both HUD paths, so dt is the time
        // since the last trail() call from anywhere. The first call uses 0, and the cap of 0.1 s
        // keeps a pause from draining the ghost at once.
        float dt = lastTrailNs == 0 ? 0f : Math.min(0.1f, (now - lastTrailNs) / 1.0e9f);
        lastTrailNs = now;
        // A wyvern seen for the first time is seeded at its current values, so no ghost shows on
        // the first frame.
        float[] t = TRAIL.computeIfAbsent(w.m_19879_(), k -> new float[] {hp, st});
        // Rises snap up at once; falls drain at 0.6 of a full bar per second. Example: trail 0.8,
        // hp 0.5, dt 0.05 gives 0.77, never below hp.
        t[0] = hp >= t[0] ? hp : Math.max(hp, t[0] - dt * 0.6f);   // damage drags down slowly
        t[1] = st >= t[1] ? st : Math.max(st, t[1] - dt * 0.9f);   // stamina glides back too
        return t;
    }

    /** Epic bar: dark-glass frame with corner studs, ghost-trail, tick marks, sheen band. */
    static void epicBar(GuiGraphics g, int x, int y, int w, int h, float frac, float trail, int top, int bottom,
        boolean low) {
        long ms = net.minecraft.Util.m_137550_();
        // frame: dark glass + thin gold hairline
        g.m_280509_(x - 2, y - 2, x + w + 2, y + h + 2, 0xFF07040C);
        g.m_280024_(x - 1, y - 1, x + w + 1, y + h + 1, 0xFFE8C060, 0xFF7A5420);
        g.m_280509_(x, y, x + w, y + h, 0xFF120A1A);
        g.m_280024_(x, y, x + w, y + h, 0xFF1E1028, 0xFF0C0612);
        // ghost trail behind the value
        int tf = Math.round(w * Mth.m_14036_(trail, 0f, 1f));
        int f = Math.round(w * Mth.m_14036_(frac, 0f, 1f));
        if (tf > f) {
            g.m_280509_(x + f, y, x + tf, y + h, 0xC0FFF4E0);
        }
        // fill — blinks while low, sheen band sweeps the lit part
        if (f > 0) {
            // The fill alternates between normal and white every 180 ms.
            boolean blink = low && (ms / 180L) % 2 == 0;
            g.m_280024_(x, y, x + f, y + h, blink ? 0xFFFFFFFF : top, blink ? 0xFFFF8060 : bottom);
            g.m_280509_(x, y, x + f, y + 1, 0x70FFFFFF);
            // A 6 px band moves 1 px every 12 ms from -15 to w+14, clipped to the lit part. With
            // w=130 one pass takes 1920 ms.
            int band = (int) ((ms / 12L) % (w + 30)) - 15;
            int b0 = Math.max(x, x + band);
            int b1 = Math.min(x + f, x + band + 6);
            if (b1 > b0) {
                g.m_280509_(b0, y, b1, y + h, 0x40FFFFFF);
            }
        }
        // tick marks every 10%, dark notches
        for (int i = 1; i < 10; i++) {
            // The multiply comes before the integer divide to keep notches on whole pixels. With
            // w=130 they fall at 13, 26 and so on up to 117.
            int dx = x + w * i / 10;
            g.m_280509_(dx, y + 1, dx + 1, y + h, 0x50000000);
        }
        // corner studs (gold diamonds) on both ends
        for (int side = 0; side < 2; side++) {
            int cx = side == 0 ? x - 2 : x + w + 1;
            int cy = y + h / 2;
            g.m_280509_(cx - 1, cy - 2, cx + 2, cy + 3, 0xFF07040C);
            g.m_280509_(cx - 2, cy - 1, cx + 3, cy + 2, 0xFF07040C);
            g.m_280509_(cx, cy - 1, cx + 1, cy + 2, 0xFFFFE08A);
            g.m_280509_(cx - 1, cy, cx + 2, cy + 1, 0xFFFFE08A);
        }
    }

    /** The riding HUD: epic panel + drain bars (stamina/health) + skill dashboard. */
    public static void renderPanel(GuiGraphics g, net.minecraft.world.entity.player.Player player, float partial,
                                   int sw, int sh) {
        if (!(player.m_20202_() instanceof EclipseWyrmEntity w) || !w.isOwnedBy(player)
            || Minecraft.m_91087_().f_91066_.f_92062_) {
            return;
        }
        Font font = Minecraft.m_91087_().f_91062_;
        int width = 150;
        int rowH = 15;
        Slot[] sl = slots(w);
        int headH = 34; // epic two-bar dashboard
        int total = headH + sl.length * rowH;

        PoseStack ps = g.m_280168_();
        // There is no return between this push and the pop at the end, so keep the pair intact.
        ps.m_85836_();
        // The translate runs before the scale, so the height must be scaled by hand. Example:
        // total 34 + 5*15 = 109 becomes 70.85, placing the top 76.85 above the bottom.
        ps.m_252880_(4.0f, sh - 6.0f - total * PANEL_SCALE, 0.0f);
        ps.m_85841_(PANEL_SCALE, PANEL_SCALE, 1f);
        // ---- frame: violet hairline + dark glass ----
        g.m_280509_(-2, -2, width + 2, headH, 0xFF07040C);
        g.m_280024_(-1, -1, width + 1, headH - 1, 0xFF9A70D0, 0xFF3A2060);
        g.m_280024_(0, 0, width, headH - 2, 0xF0261638, 0xF0100818);
        g.m_280653_(font, w.m_5446_(), width / 2, 3, 0xFFF0D0FF);
        // ---- two epic bars: stamina (top) + health with ghost trail ----
        float hp = Mth.m_14036_(w.m_21223_() / w.m_21233_(), 0f, 1f);
        // Stamina is read out of 100, so 100 fills the bar; the value is clamped to 0..1.
        float st = Mth.m_14036_(w.stamina() / EclipseWyrmEntity.STAMINA_MAX, 0f, 1f);
        float[] tr = trail(w, hp, st);
        g.m_280056_(font, "⚡", 3, 13, 0xFFF0D040, true);            // stamina glyph
        epicBar(g, 14, 15, width - 20, 4, st, tr[1], 0xFFFFE680, 0xFFD09018, st < 0.2f);
        g.m_280056_(font, "❤", 3, 22, 0xFFFF5070, true);            // health glyph
        epicBar(g, 14, 23, width - 20, 6, hp, tr[0], 0xFFFF6A80, 0xFFA01830, hp < 0.3f);

        // ---- dashboard: condensed — equipped skills + their bind, empty slots as dark rows ----
        int y = headH;
        for (Slot r : sl) {
            com.ralsania.voiddim.eclipse.WyvernSkill sk = r.skill();
            float left = left(w, sk, partial);
            float cd = cdFrac(w, sk, left);
            g.m_280509_(0, y, width, y + rowH - 1, 0xC0100A18);
            g.m_280509_(0, y + rowH - 1, width, y + rowH, 0x60A070E0);
            if (cd > 0) {
                // The lit part grows from nothing to full width as the cooldown drains. Example:
                // cd 0.25 lights 75% of the row.
                g.m_280509_(0, y, Math.round(width * (1f - cd)), y + rowH - 1, 0x40FFFFFF);   // sweep
            } else if (sk != null && w.skillActive() == sk) {
                g.m_280509_(0, y, width, y + rowH - 1, 0x50FFC040);
            }
            if (sk != null) {
                g.m_280509_(0, y, 2, y + rowH - 1, sk.rarity == null ? 0xFFB0B0B0 : sk.rarity.color);
                if (cd > 0) {
                    g.m_280246_(0.45f, 0.45f, 0.45f, 1f);
                }
                // The 16x16 texture is drawn scaled to 12x12.
                g.m_280411_(icon(sk), 4, y + 1, 12, 12, 0.0f, 0.0f, 16, 16, 16, 16);
                // The tint is reset right after the icon so it cannot gray the text drawn next.
                g.m_280246_(1f, 1f, 1f, 1f);
                int color = cd > 0 ? 0xFF808080 : sk.rarity == null ? 0xFFFFFFFF : sk.rarity.color;
                g.m_280614_(font, Component.m_237115_(sk.langKey()), 19, y + 3, color, true);
            } else {
                g.m_280614_(font, Component.m_237110_("gui.ralsania.wyvern.panel_empty",
                    Component.m_237115_("wyvern_skill_cat.ralsania." + r.cat())), 19, y + 3, 0xFF707070,
                    false);
            }
            String key = "[" + r.key() + "]";
            String right = cd > 0 ? secs(left) + "  " + key : key;
            // The text is right-aligned 3 px from the panel edge by its measured width.
            g.m_280056_(font, right, width - 3 - font.m_92895_(right), y + 3,
                cd > 0 ? 0xFFB0B0B0 : 0xFFFFE070, true);
            y += rowH;
        }
        ps.m_85849_();
    }

    /**
     * Third-person camera distance while riding (farther when crowned), pulled
     * in when the camera would clip into terrain, so it can't see through walls.
     */
    private static final double WYVERN_CAM = 7.0;
    private static java.lang.reflect.Method camSetPos;

    /**
     * LOW priority runs after normal-priority handlers of this event, so the position set here is
     * the one that stays.
     */
    @net.minecraftforge.eventbus.api.SubscribeEvent(priority = net.minecraftforge.eventbus.api.EventPriority.LOW)
    public static void onWyvernCamera(net.minecraftforge.client.event.ViewportEvent.ComputeCameraAngles event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || !(mc.f_91074_.m_20202_() instanceof EclipseWyrmEntity)
            || mc.f_91066_.m_92176_().m_90612_()
            || mc.m_91288_() != mc.f_91074_ || ShoulderCamClient.active()) {
            return;
        }
        net.minecraft.client.Camera cam = event.getCamera();
        net.minecraft.world.phys.Vec3 eye = mc.f_91074_.m_20299_((float) event.getPartialTick());
        net.minecraft.world.phys.Vec3 back = cam.m_90583_().m_82546_(eye);
        // When the camera sits on the eye the direction is undefined and cannot be normalised, so
        // the camera is left as it is.
        if (back.m_82556_() < 1.0e-4) {
            return;
        }
        double dist = mc.f_91074_.m_20202_() instanceof EclipseWyrmEntity cw && cw.crowned() ? 10.0 : WYVERN_CAM;
        // Only the distance changes; the direction from eye to camera is kept.
        net.minecraft.world.phys.Vec3 want = eye.m_82549_(back.m_82541_().m_82490_(dist));
        net.minecraft.world.phys.HitResult hit = mc.f_91074_.m_9236_().m_45547_(
            new net.minecraft.world.level.ClipContext(eye, want, net.minecraft.world.level.ClipContext.Block.VISUAL,
                net.minecraft.world.level.ClipContext.Fluid.NONE, mc.f_91074_));
        net.minecraft.world.phys.Vec3 to = hit.m_6662_() == net.minecraft.world.phys.HitResult.Type.MISS ? want
            : eye.m_82549_(back.m_82541_().m_82490_(Math.max(0.0, hit.m_82450_().m_82554_(eye) - 0.25)));
        try {
            // The method is looked up once and cached. Any lookup or invoke failure leaves the
            // camera where vanilla placed it, and while the cache is null the lookup is tried
            // again next frame.
            if (camSetPos == null) {
                camSetPos = net.minecraftforge.fml.util.ObfuscationReflectionHelper.findMethod(
                    net.minecraft.client.Camera.class, "m_90581_", net.minecraft.world.phys.Vec3.class);
            }
            camSetPos.invoke(cam, to);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
    }

    /** Base forward lean of the rider on the seat, degrees. */
    private static final float LEAN = 22f;

    /**
     * Rider animation state, one instance per rider. Every channel is an
     * independent scalar chasing a target that a pure function of (entity
     * state, skill age, time) produces, so poses stay continuous across skill
     * boundaries.
     */
    static final class RiderAnim {
        private static final java.util.Map<Integer, RiderAnim> ALL = new java.util.HashMap<>();

        float lean;   // body pitch, deg
        float roll;   // body roll, deg
        float twist;  // body yaw, deg (tail strike)
        float drop;   // body sink below the seat, blocks (dive / charge dip)
        final float[] arm = new float[6]; // right xyz, left xyz target channels
        float armMix; // 1 = animated arm targets, 0 = base seated arm pose
        private long lastNs;
        private int lastFrameId = -1;

        static RiderAnim of(net.minecraft.world.entity.player.Player p, EclipseWyrmEntity w, float partial) {
            RiderAnim a = ALL.computeIfAbsent(p.m_19879_(), k -> new RiderAnim());
            // A purge runs only past 64 entries. It drops ids the level no longer has, or every id
            // when there is no level; the instance already fetched still updates.
            if (ALL.size() > 64) { // players who left since last purge
                ALL.keySet().removeIf(id -> Minecraft.m_91087_().f_91073_ == null
                    || Minecraft.m_91087_().f_91073_.m_6815_(id) == null);
            }
            a.update(p, w, partial);
            return a;
        }

        private void update(net.minecraft.world.entity.player.Player p, EclipseWyrmEntity w, float partial) {
            long now = System.nanoTime();
            // On the first update dt is 1 s, so k = 1 - e^-9 ≈ 0.9999 and a new rider snaps to its
            // target. After that dt is capped at 0.25 s, so a stall can't overshoot.
            float dt = lastNs == 0 ? 1f : Math.min(0.25f, (now - lastNs) / 1.0e9f);
            lastNs = now;
            float[] t = target(w, partial); // [0..2]=lean,roll,twist [3]=drop [4..9]=arms [10]=rate [11]=armMix
            // ONE rate controls every channel (body AND arms) so they converge together.
            float k = 1f - (float) Math.exp(-dt * t[10]);
            lean = Mth.m_14179_(k, lean, t[0]);
            roll = Mth.m_14179_(k, roll, t[1]);
            twist = Mth.m_14179_(k, twist, t[2]);
            drop = Mth.m_14179_(k, drop, t[3]);
            for (int i = 0; i < 6; i++) {
                arm[i] = Mth.m_14179_(k, arm[i], t[4 + i]);
            }
            armMix = Mth.m_14179_(k, armMix, t[11]);
        }

        /** Pure pose function: cosmetic state + sim progress -> limb targets for this frame. */
        private static float[] target(EclipseWyrmEntity w, float partial) {
            float[] t = new float[12];
            t[10] = 9f; // chase rate /s — every channel shares it (convergent pose)
            float age = w.f_19797_ + partial;
            com.ralsania.voiddim.eclipse.WyvernSkill s = w.skillActive();
            float sk = s == null ? 0 : w.skillAge() + partial;
            boolean fast = EclipseWyrmEntity.clientSprint || w.boost > 0.6f;
            // ---- travel pose (compose first; skill overrides below) ----
            if (w.flying()) {
                t[0] = fast ? 12f : 4f;                       // level flight lean
                t[3] = fast ? 0.06f : 0f;                     // sink closer to the saddle at speed
                t[1] = -Mth.m_14036_(w.flySide, -1f, 1f) * 8f;  // bank into the strafe
            }
            if (s != null) {
                t[10] = 16f;                                  // snappier
                switch (s) {
                    // Locomotion: lean hard into the move.
                    case DASH -> {
                        t[0] = 28f;
                        t[3] = 0.12f;
                        arms(t, -0.95f, 0.0f, 0.10f, -0.95f, 0.0f, -0.10f);
                    }
                    case PREDATORY_DIVE -> {
                        // The first 12 ticks of the dive are the wind-up.
                        if (sk < 12f) {
                            // wind-up: rear back
                            t[0] = -14f;
                            arms(t, -0.4f, 0, 0.15f, -0.4f, 0, -0.15f);
                        } else {
                            t[0] = 34f;
                            t[3] = 0.15f;
                            arms(t, -1.10f, 0, 0.05f, -1.10f, 0, -0.05f);
                        }
                    }
                    case SPINNING_CHARGE -> {
                        t[0] = 32f;
                        t[3] = 0.16f;
                        arms(t, -1.15f, -0.2f, 0.2f, -1.15f, 0.2f, -0.2f);
                    }
                    case EVASIVE_SPIN -> {
                        t[0] = 18f;
                        t[3] = 0.14f;
                        t[10] = 24f;
                        arms(t, -1.0f, 0, 0.15f, -1.0f, 0, -0.15f);
                    }
                    // Combat: strike hard then reset.
                    case TAIL_STRIKE -> {
                        // The strike flips direction after 3 ticks of skill age.
                        t[2] = sk < 3f ? 18f : -28f;
                        t[0] = -6f;
                        t[1] = sk < 3f ? 6f : -10f;
                        arms(t, -0.6f, 0, -0.1f, -0.3f, 0, -1.35f);
                    }
                    case ANCESTRAL_ROAR, DISARMING_ROAR -> {
                        t[0] = -16f;
                        t[10] = 10f;
                        arms(t, -2.9f, 0, 0.15f, -0.62f, 0.12f, 0.1f); // right raised overhead, left at rest
                    }
                    case ALTITUDE_CHANGE -> {
                        t[0] = -12f;
                        t[3] = 0.05f;
                        arms(t, -0.5f, 0, 0.12f, -0.5f, 0, -0.12f);
                    }
                    default -> {
                    }
                }
            } else if (w.charging() != null) {
                t[0] = -8f;
                t[3] = 0.04f + Mth.m_14031_(age * 1.4f) * 0.01f;
                arms(t, -0.8f, 0f, 0.2f, -0.8f, 0f, -0.2f);
            } else if (w.state() == EclipseWyrmEntity.BREATH) {
                t[0] = 10f;
                arms(t, -1.5f, -0.08f, 0f, -0.62f, 0.12f, 0.1f);
            } else if (w.biteAnim() > 0 || w.scratchAnim() > 0) {
                t[0] = 14f;
                t[10] = 20f;
            }
            // else: targets all zero — rider drifts back to the neutral seat pose
            return t;
        }

        private static void arms(float[] t, float rx, float ry, float rz, float lx, float ly, float lz) {
            t[4] = rx;
            t[5] = ry;
            t[6] = rz;
            t[7] = lx;
            t[8] = ly;
            t[9] = lz;
            // Only arms() sets the armMix target to 1. Every branch that skips it lets the arms
            // settle back to the base seated pose.
            t[11] = 1f;
        }
    }

    @SubscribeEvent
    public static void onWyvernRideTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.START) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        boolean riding = mc.f_91074_ != null && mc.f_91074_.m_20202_() instanceof EclipseWyrmEntity;

        if (riding && mc.f_91080_ == null && mc.f_91074_.m_20202_() instanceof EclipseWyrmEntity w
            && w.isOwnedBy(mc.f_91074_)) {
            // keys (while mounted): inventory key = wyvern inventory, tablet key = saddle bags (if fitted)
            boolean open = false;
            // Several queued presses collapse into a single open request.
            while (mc.f_91066_.f_92092_.m_90859_()) {
                open = true;
            }
            if (open) {
                ModNetwork.CHANNEL.sendToServer(new ModNetwork.WyvernOpen());
            }
            boolean bag = false;
            // hasBags() is tested first, so without saddle bags the tablet key's queued clicks are
            // not consumed here and stay for any other handler of that key.
            while (w.hasBags() && TabletClient.KEY.m_90859_()) {
                bag = true;
            }
            if (bag) {
                ModNetwork.CHANNEL.sendToServer(new ModNetwork.WyvernBagOpen());
            }
            // Wyvern skill hotkeys — send the current strafe/forward input and
            // jump state along with each use.
            float strafe = mc.f_91074_.f_108618_ == null ? 0f : mc.f_91074_.f_108618_.f_108566_;
            float forward = mc.f_91074_.f_108618_ == null ? 0f : mc.f_91074_.f_108618_.f_108567_;
            // Unlike the open keys, every queued press sends its own skill packet, with movement
            // read once for this tick.
            while (HEAVY.m_90859_()) {
                ModNetwork.CHANNEL.sendToServer(new ModNetwork.WyvernSkillUse(0, strafe, forward,
                    mc.f_91066_.f_92089_.m_90857_()));
            }
            while (MOBILITY.m_90859_()) {
                ModNetwork.CHANNEL.sendToServer(new ModNetwork.WyvernSkillUse(1, strafe, forward,
                    mc.f_91066_.f_92089_.m_90857_()));
            }
            // dodge — on the vanilla drop key
            while (mc.f_91066_.f_92094_.m_90859_()) {
                ModNetwork.CHANNEL.sendToServer(new ModNetwork.WyvernSkillUse(2, strafe, forward,
                    mc.f_91066_.f_92089_.m_90857_()));
            }
        } else {
            // Not controlling a wyvern: drain queued presses so they don't fire on the next mount.
            while (HEAVY.m_90859_()) {
            }
            while (MOBILITY.m_90859_()) {
            }
        }

        boolean dismount = false;
        // Clicks are consumed even when not riding, so a press made off the wyvern can't dismount
        // after the next mount.
        while (DISMOUNT.m_90859_()) {
            dismount = riding;
        }
        // The flag set by onDismountKey is consumed once here, so the dismount packet always goes
        // out from the tick thread.
        if (dismountPressed) {
            dismountPressed = false;
            dismount = riding;
        }
        // Also read the dismount key straight from the window (edge-detected),
        // in case the click and key events miss the press.
        boolean cDown = riding && mc.f_91080_ == null && !DISMOUNT.m_90862_()
            && DISMOUNT.getKey().m_84868_() == InputConstants.Type.KEYSYM
            && InputConstants.m_84830_(mc.m_91268_().m_85439_(), DISMOUNT.getKey().m_84873_());
        if (cDown && !dismountWasDown) {
            dismount = true;
        }
        dismountWasDown = cDown;
        // vid is -1 while not riding, so dismounting resets the counter and remounting even the
        // same wyvern shows the hint again.
        int vid = riding ? mc.f_91074_.m_20202_().m_19879_() : -1;
        if (vid != mountedId) {
            mountedId = vid;
            mountTicks = 0;
        }
        // The post-increment shows the hint on the first 6 ticks of a mount (mountTicks 0 to 5).
        if (riding && mountTicks++ < 6) {
            mc.f_91065_.m_93063_(
                Component.m_237110_("message.ralsania.wyvern_dismount", DISMOUNT.m_90863_()), false);
        }
        boolean free = riding && mc.f_91080_ == null;
        boolean up = free && mc.f_91066_.f_92089_.m_90857_();
        boolean down = free && mc.f_91066_.f_92090_.m_90857_();
        boolean breath = free && com.ralsania.client.RollClient.KEY.m_90857_();

        // sprint while moving forward = charge; it stays on until forward input stops.
        if (free && mc.f_91074_.f_108618_ != null && mc.f_91074_.f_108618_.f_108567_ > 0) {
            if (mc.f_91066_.f_92091_.m_90857_()) {
                EclipseWyrmEntity.clientSprint = true;
            }
        } else {
            EclipseWyrmEntity.clientSprint = false;
        }

        // Mirror the rise/dive onto the mount client-side for smooth animation.
        EclipseWyrmEntity.clientUp = up;
        EclipseWyrmEntity.clientDown = down;

        // Bits: up 1, down 2, breath 4. Example: rising while breathing gives 5.
        int now = (up ? 1 : 0) | (down ? 2 : 0) | (breath ? 4 : 0);
        // Resetting to -1 guarantees the first tick of the next ride sends, since now is always
        // between 0 and 7.
        if (!riding) {
            sent = -1;
            return;
        }
        if (dismount) {
            // The dismount frame carries no controls. The return skips the change check, and the
            // reset forces a fresh frame on the next mount.
            ModNetwork.CHANNEL.sendToServer(new ModNetwork.WyvernInput(false, false, false, true));
            sent = -1; // force a fresh input frame as soon as you mount again
            return;
        }
        // Send only when the input bits change.
        if (now != sent) {
            sent = now;
            ModNetwork.CHANNEL.sendToServer(new ModNetwork.WyvernInput(up, down, breath, false));
        }
    }

    /** The wyvern the local player currently rides, else null. */
    private static EclipseWyrmEntity mount() {
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91074_ != null && mc.f_91074_.m_20202_() instanceof EclipseWyrmEntity w ? w : null;
    }

    /** Replaces the mount health and XP bars while riding: health + stamina bars, boost meter. */
    @SubscribeEvent
    public static void onWyvernHud(RenderGuiOverlayEvent.Pre event) {
        EclipseWyrmEntity w = mount();
        if (w == null) {
            return;
        }
        GuiGraphics g = event.getGuiGraphics();
        int sw = event.getWindow().m_85445_();
        int sh = event.getWindow().m_85446_();
        // Only the mount-health and experience overlays are replaced; all others draw normally.
        if (event.getOverlay().id().equals(VanillaGuiOverlay.MOUNT_HEALTH.id())) {
            event.setCanceled(true);
            int x = sw / 2 + 12;
            int y = sh - 40;
            float k = Mth.m_14036_(w.m_21223_() / w.m_21233_(), 0f, 1f);
            float st = Mth.m_14036_(w.stamina() / EclipseWyrmEntity.STAMINA_MAX, 0f, 1f);
            // This shares the trail entry with renderPanel, keyed by entity id.
            float[] tr = trail(w, k, st);
            Font font = Minecraft.m_91087_().f_91062_;
            // Epic stacked bars: stamina (top) + health (bottom) with ghost trail
            epicBar(g, x, y, 77, 7, k, tr[0], 0xFFFF6A80, 0xFFA01830, k < 0.3f);          // health
            epicBar(g, x, y - 8, 77, 4, st, tr[1], 0xFFFFE680, 0xFFD09018, st < 0.2f);    // stamina
            String hp = Mth.m_14167_(w.m_21223_()) + "/" + Mth.m_14167_(w.m_21233_());
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(x + 77 / 2f, y + 0.5f, 0.0f);
            g.m_280168_().m_85841_(0.75f, 0.75f, 1f);
            g.m_280137_(font, hp, 0, 0, 0xFFFFF0F4);
            g.m_280168_().m_85849_();
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(x + 81f, y - 8.5f, 0.0f);
            g.m_280168_().m_85841_(0.75f, 0.75f, 1f);
            g.m_280056_(font, String.valueOf(Mth.m_14143_(w.stamina())), 0, 0, 0xFFFFE070, true);
            g.m_280168_().m_85849_();
        } else if (event.getOverlay().id().equals(VanillaGuiOverlay.EXPERIENCE_BAR.id())) {
            event.setCanceled(true);
            int x = sw / 2 - 91;
            int y = sh - 29;
            float k = Mth.m_14036_(w.boost, 0f, 1f);
            g.m_280509_(x - 1, y - 1, x + 183, y + 6, 0xFF120A18);
            g.m_280509_(x, y, x + 182, y + 5, 0xFF231A33);
            // boost meter: violet-to-amber gradient fill in 2px steps
            int fill = Math.round(182f * k);
            for (int i = 0; i < fill; i += 2) {
                float t = i / 182f;
                // Each colour channel is lerped across the full bar width, not across the fill, so
                // a segment keeps its colour as boost changes.
                int r = (int) Mth.m_14179_(t, 0x78, 0xFF);
                int gg = (int) Mth.m_14179_(t, 0x46, 0xC8);
                int b = (int) Mth.m_14179_(t, 0xE6, 0x46);
                g.m_280509_(x + i, y, Math.min(x + fill, x + i + 2), y + 5, 0xFF << 24 | r << 16 | gg << 8 | b);
            }
            // Full is taken as 0.999 and up so float rounding still counts. The top line blinks
            // every 4 ticks.
            if (k >= 0.999f && (w.f_19797_ / 4) % 2 == 0) {
                g.m_280509_(x, y, x + 182, y + 1, 0xFFFFFFFF); // full charge: blinking top line
            }
        }
    }

    /** Is this player riding a wyvern? */
    private static boolean onWyvern(net.minecraft.world.entity.player.Player p) {
        return p.m_20202_() instanceof EclipseWyrmEntity;
    }

    /** Moves the rider onto the wyvern seat, applies the rider animation and hides the vanilla arms. */
    @SubscribeEvent
    public static void onRiderRenderPre(net.minecraftforge.client.event.RenderPlayerEvent.Pre event) {
        net.minecraft.world.entity.player.Player p = event.getEntity();
        if (!(p.m_20202_() instanceof EclipseWyrmEntity w)) {
            return;
        }
        com.mojang.blaze3d.vertex.PoseStack ps = event.getPoseStack();
        // This push is popped only in onRiderRenderPost. Its onWyvern check must stay equivalent
        // to the test above, or the pose stack goes out of balance.
        ps.m_85836_();
        // turn into the wyvern's body yaw so the seat offsets are in its frame
        float yaw = Mth.m_14189_(event.getPartialTick(), w.f_20884_, w.f_20883_);
        // The seat offsets and lean are applied in the wyvern's body-yaw frame. The rotation is
        // undone at the end, so the player renderer's own yaw still applies on top.
        ps.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(-yaw));
        ps.m_252880_(w.seatDx, w.seatDy, w.seatDz);                       // seat offset
        // The pivot is raised 0.6 so lean and roll turn about that point. The matching -0.6 below
        // must keep the same value.
        ps.m_85837_(0.0, 0.6, 0.0);                                 // raise pivot to model origin
        ps.m_252781_(com.mojang.math.Axis.f_252529_.m_252977_(w.seatPitch + LEAN)); // base lean + posture
        ps.m_252781_(com.mojang.math.Axis.f_252403_.m_252977_(w.seatRoll)); // banked turns
        // rider animation: body channels
        RiderAnim a = RiderAnim.of(p, w, event.getPartialTick());
        ps.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(a.twist));
        ps.m_252781_(com.mojang.math.Axis.f_252529_.m_252977_(a.lean));
        ps.m_252781_(com.mojang.math.Axis.f_252403_.m_252977_(a.roll));
        ps.m_85837_(0.0, -a.drop, 0.0);
        ps.m_85837_(0.0, -0.6, 0.0);
        ps.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(yaw));
        PlayerModel<AbstractClientPlayer> m = event.getRenderer().m_7200_();
        // These stay hidden until onRiderRenderPost. RiderPose briefly shows them to draw its own
        // pose, so the vanilla pass never draws them.
        m.f_102811_.f_104207_ = false;   // hide the vanilla arms and sleeves;
        m.f_102812_.f_104207_ = false;   // RiderPose draws them in the
        m.f_103375_.f_104207_ = false;   // seated pose instead.
        m.f_103374_.f_104207_ = false;
    }

    /** Pop the seat transform and show the arms again after the body has been rendered. */
    @SubscribeEvent
    public static void onRiderRenderPost(net.minecraftforge.client.event.RenderPlayerEvent.Post event) {
        if (!onWyvern(event.getEntity())) {
            return;
        }
        event.getPoseStack().m_85849_();
        PlayerModel<AbstractClientPlayer> m = event.getRenderer().m_7200_();
        m.f_102811_.f_104207_ = true;
        m.f_102812_.f_104207_ = true;
        m.f_103375_.f_104207_ = true;
        m.f_103374_.f_104207_ = true;
    }

    /**
     * Rider arm pose as a render layer: draws the arms and sleeves (hidden in
     * the Pre event) in the seated pose, blended with the {@link RiderAnim} arm
     * targets. An arm that is mid-swing keeps its vanilla angles.
     */
    public static class RiderPose extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
        public RiderPose(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(com.mojang.blaze3d.vertex.PoseStack ps,
                MultiBufferSource buf, int light, AbstractClientPlayer p, float limbSwing, float limbAmount,
                float partial, float age, float headYaw, float headPitch) {
            // An invisible rider gets no arm draw at all; the arms stay hidden by the Pre event.
            if (!onWyvern(p) || p.m_20145_()) {
                return; // invisible = no pose
            }
            PlayerModel<AbstractClientPlayer> m = m_117386_();
            boolean rightMain = p.m_5737_() == net.minecraft.world.entity.HumanoidArm.RIGHT;
            boolean rightItem = !(rightMain ? p.m_21205_() : p.m_21206_()).m_41619_();
            boolean leftItem = !(rightMain ? p.m_21206_() : p.m_21205_()).m_41619_();
            float sway = Mth.m_14031_(age * 0.12f) * 0.04f;
            net.minecraft.world.entity.HumanoidArm swing = p.f_20912_ == InteractionHand.MAIN_HAND
                ? p.m_5737_() : p.m_5737_().m_20828_();
            boolean attacking = m.f_102608_ > 0; // swing animation owns that arm
            // The map is only read here, never filled. Before the first Pre event for this player
            // a is null, and mix() leaves the base pose untouched.
            RiderAnim a = p.m_20202_() instanceof EclipseWyrmEntity w ? RiderAnim.ALL.get(p.m_19879_()) : null;
            if (!attacking || swing != net.minecraft.world.entity.HumanoidArm.RIGHT) {
                pose(m.f_102811_, rightItem, 1f, sway);
                mix(m.f_102811_, a, 0, rightItem);
            }
            if (!attacking || swing != net.minecraft.world.entity.HumanoidArm.LEFT) {
                // left arm is the mirror
                pose(m.f_102812_, leftItem, -1f, -sway);
                mix(m.f_102812_, a, 3, leftItem);
            }
            // The sleeves copy the arm angles after posing so they stay aligned.
            m.f_103375_.m_104315_(m.f_102811_);
            m.f_103374_.m_104315_(m.f_102812_);
            VertexConsumer skin = buf.m_6299_(RenderType.m_110473_(p.m_108560_()));
            int ov = net.minecraft.client.renderer.entity.LivingEntityRenderer.m_115338_(p, 0f);
            for (net.minecraft.client.model.geom.ModelPart part : new net.minecraft.client.model.geom.ModelPart[] {
                m.f_102811_, m.f_102812_, m.f_103375_, m.f_103374_
            }) {
                // Each part is visible only for this draw and hidden again, so the rest of the
                // model pass does not draw them twice. Post restores normal visibility.
                part.f_104207_ = true;
                part.m_104301_(ps, skin, light, ov);
                part.f_104207_ = false; // hidden again until the next layer pass
            }
        }

        /** Blend the animated arm targets in; half strength when that hand holds an item. */
        private static void mix(ModelPart arm, @Nullable RiderAnim a, int i, boolean item) {
            if (a == null || a.armMix < 0.01f) {
                return;
            }
            // Example: armMix 0.8 with an item in that hand blends at 0.4.
            float m = a.armMix * (item ? 0.5f : 1f);
            arm.f_104203_ = Mth.m_14179_(m, arm.f_104203_, a.arm[i]);
            arm.f_104204_ = Mth.m_14179_(m, arm.f_104204_, a.arm[i + 1]);
            arm.f_104205_ = Mth.m_14179_(m, arm.f_104205_, a.arm[i + 2]);
        }

        /** Base seated arm pose; s = 1 for the right arm, -1 for the left. */
        private static void pose(ModelPart arm, boolean item, float s, float sway) {
            if (item) {
                arm.f_104203_ = 0.35f + sway;
                arm.f_104204_ = 0f;
                arm.f_104205_ = 0.55f * s;
            } else {
                arm.f_104203_ = -0.62f + sway;
                arm.f_104204_ = -0.12f * s;
                arm.f_104205_ = -0.1f * s;
            }
        }
    }

    /**
     * Mod-bus registration: the wyvern key mappings, and the rider pose layer
     * inserted into every player renderer's layer list.
     */
    @Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Layers {
        private Layers() {
        }

        @SubscribeEvent
        public static void registerWyvernKeys(net.minecraftforge.client.event.RegisterKeyMappingsEvent event) {
            event.register(DISMOUNT);
            event.register(HEAVY);
            event.register(MOBILITY);
        }

        @SubscribeEvent
        public static void addRiderLayers(EntityRenderersEvent.AddLayers event) {
            // the layer list is a private List field of LivingEntityRenderer
            Field f = null;
            // This takes the first List-typed declared field and assumes it is the layer list. If
            // none exists, or the insert throws, the catch falls back to a plain addLayer.
            for (Field x : net.minecraft.client.renderer.entity.LivingEntityRenderer.class.getDeclaredFields()) {
                if (List.class.isAssignableFrom(x.getType())) {
                    f = x;
                    break;
                }
            }
            for (String name : event.getSkins()) {
                // The cast to Object lets the instanceof pattern test for PlayerRenderer despite
                // the generic type getSkin returns.
                if (event.getSkin(name) instanceof net.minecraft.client.renderer.entity.player.PlayerRenderer r) {
                    RiderPose layer = new RiderPose(r);
                    try {
                        if (f == null) {
                            throw new IllegalStateException();
                        }
                        f.setAccessible(true);
                        // insert FIRST, so it renders before the other layers;
                        // fall back to a normal addLayer if that fails
                        ((List) f.get(r)).add(0, layer);
                    } catch (Exception ex) {
                        r.m_115326_(layer);
                    }
                }
            }
        }
    }
}

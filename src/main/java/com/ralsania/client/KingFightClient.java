/*
 * Keeps client-only state for the king fight and drives it from effect packets. The handle method
 * stores an expiry time in ClientClock ticks for each effect kind, and the event handlers read
 * those static fields every tick or frame. The tick handler eases the darkness level and the shown
 * clash value toward their targets, steers the player's view during a cinematic, and starts or
 * stops the boss music. The fog-colour and FOV hooks tint and narrow the view. The draw method
 * paints the fly warning, veil, letterbox, banner and clash bar, called from the HUD event or,
 * when the GUI is hidden, from the render tick under its own projection.
 */
package com.ralsania.client;

import com.ralsania.network.ModNetwork;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.Musics;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Matrix4f;

/**
 * Client side of the king fight: a darkening fog and screen veil with boss music, a cinematic
 * that turns the camera toward the king with an FOV pinch and letterbox, the phase banners,
 * and the clash bar.
 */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT)
public final class KingFightClient {
    // All timestamps are in ClientClock time.
    private static long cineStart, cineUntil;
    /**
     * Expiry of the darkness effect. The dark level only starts fading once this time passes, so
     * the visuals last a little longer than the effect.
     */
    private static long darkUntil;
    /**
     * Fight phase taken from the darkness packet. A value of 2 or more strengthens both the fog
     * tint and the veil.
     */
    private static int phase;
    private static long clashUntil;
    /**
     * clash is the target share of the bar sent by the packet, and clashShown is the drawn value
     * that chases it each tick.
     */
    private static float clash = 0.5F, clashShown = 0.5F;
    /**
     * Smoothed darkness level in 0..1, stepped once per tick in onTick.
     */
    private static float dark;
    private static long bannerStart, bannerUntil;
    private static int bannerKind; // 1 = second phase, 2 = named boss, otherwise the king banner
    /**
     * -1 means no entity. Only the named-boss banner reads this.
     */
    private static int bannerEntity = -1;
    private static int cineTarget = -1;
    private static long flyUntil;

    private KingFightClient() {}

    /**
     * Returns true for the effect types handled here (20 to 24) and false for any other type, so
     * the caller can route it elsewhere. Each case overwrites the earlier state, so a repeated
     * packet restarts its effect rather than stacking with it.
     */
    static boolean handle(ModNetwork.Fx fx) {
        long now = ClientClock.now();
        switch (fx.type()) {
            case 20 -> {
                cineStart = now;
                cineUntil = now + fx.duration();
                cineTarget = fx.entity();
                return true;
            }
            case 21 -> {
                darkUntil = now + fx.duration();
                // The phase travels as a float, and the cast truncates it.
                phase = (int) fx.a();
                return true;
            }
            case 22 -> {
                clashUntil = now + fx.duration();
                clash = fx.a();
                return true;
            }
            case 23 -> {
                bannerStart = now;
                bannerUntil = now + fx.duration();
                bannerKind = (int) fx.a();
                bannerEntity = fx.entity();
                return true;
            }
            case 24 -> {
                flyUntil = now + fx.duration();
                return true;
            }
            default -> {
                return false;
            }
        }
    }

    private static boolean cine() {
        // The check is strict, so a duration of 0 gives no cinematic at all.
        return ClientClock.now() < cineUntil;
    }

    @SubscribeEvent
    public static void onTick(TickEvent.ClientTickEvent event) {
        // Runs only at the end phase, once per client tick, so the easing rates below are per
        // tick.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        boolean on = mc.f_91073_ != null && ClientClock.now() < darkUntil;
        // Darkness moves by 0.02 per tick toward full (50 ticks from 0 to 1) and by 0.05 per tick
        // toward zero (20 ticks). It also falls when no world is loaded.
        dark = Mth.m_14121_(dark, on ? 1F : 0F, on ? 0.02F : 0.05F);
        // Moves the shown value 30% of the remaining way each tick: from 0.5 toward 1.0 it reads
        // 0.65, then 0.755.
        clashShown = Mth.m_14179_(0.3F, clashShown, clash);
        if (cine() && cineTarget >= 0 && mc.f_91074_ != null && mc.f_91073_ != null
                && mc.f_91073_.m_6815_(cineTarget) instanceof LivingEntity king) {
            // Turn the camera a quarter of the way toward the king each tick while the cinematic runs.
            Vec3 to = king.m_20191_().m_82399_().m_82546_(mc.f_91074_.m_146892_());
            // Angles from the eye to the centre of the king's bounding box, converted from radians
            // to degrees. The minus 90 and the negated pitch fit the game's yaw and pitch
            // conventions.
            float wantYaw = (float) (Mth.m_14136_(to.f_82481_, to.f_82479_) * 57.2957763671875) - 90F;
            float wantPitch = (float) -(Mth.m_14136_(to.f_82480_, to.m_165924_()) * 57.2957763671875);
            // The yaw difference is wrapped into -180..180 first, so the turn takes the short way
            // round. From 170 toward -170 the view moves +5, a quarter of 20, not -85.
            mc.f_91074_.m_146922_(mc.f_91074_.m_146908_() + Mth.m_14177_(wantYaw - mc.f_91074_.m_146908_()) * 0.25F);
            // Pitch is not wrapped but clamped to -90..90.
            mc.f_91074_.m_146926_(Mth.m_14036_(mc.f_91074_.m_146909_() + (wantPitch - mc.f_91074_.m_146909_()) * 0.25F,
                    -90F, 90F));
        }
        // Boss music while the darkness is on; stopped once it has faded, except in the End.
        if (on && !mc.m_91397_().m_120187_(Musics.f_11648_)) {
            // Started only when the music is not already playing, so repeated ticks do not restart
            // it.
            mc.m_91397_().m_120184_(Musics.f_11648_);
        } else if (!on && dark <= 0F && mc.m_91397_().m_120187_(Musics.f_11648_)
                && mc.f_91073_ != null && mc.f_91073_.m_46472_() != Level.f_46430_) {
            mc.m_91397_().m_278151_(Musics.f_11648_);
        }
    }

    @SubscribeEvent
    public static void onFogColor(ViewportEvent.ComputeFogColor event) {
        // The fog colour is left untouched until darkness is above zero.
        if (dark <= 0F) return;
        // Blend weight toward a dark purple. At full darkness it is 0.4 before phase 2 and 0.55
        // from phase 2 on, and at dark 0.5 before phase 2 it is 0.2.
        float k = dark * (phase >= 2 ? 0.55F : 0.4F);
        event.setRed(Mth.m_14179_(k, event.getRed(), 0.20F));
        event.setGreen(Mth.m_14179_(k, event.getGreen(), 0.07F));
        event.setBlue(Mth.m_14179_(k, event.getBlue(), 0.32F));
    }

    /** A small FOV pinch that releases when the cinematic does. */
    @SubscribeEvent
    public static void onFov(ViewportEvent.ComputeFov event) {
        if (!cine()) return;
        float k = cineK((float) event.getPartialTick());
        // At full pinch the FOV is scaled by 0.82, so 70 becomes 57.4.
        event.setFOV(event.getFOV() * (1.0 - 0.18 * k));
    }

    private static float cineK(float partial) {
        // Progress through the cinematic in 0..1, including the partial tick for smooth frames;
        // the max avoids dividing by zero when start and end coincide. The result is a trapezoid
        // that rises over the first fifth, holds at 1 and falls over the last fifth, so t = 0.1
        // gives 0.5.
        float t = (ClientClock.now() - cineStart + partial) / Math.max(1F, cineUntil - cineStart);
        // Ease in/out so the pinch and release never snap.
        return Mth.m_14036_(Math.min(t * 5F, (1 - t) * 5F), 0F, 1F);
    }

    @SubscribeEvent
    public static void onHud(RenderGuiEvent.Post event) {
        // Normal path, drawing over the vanilla HUD every frame.
        draw(event.getGuiGraphics(), event.getPartialTick());
    }

    /**
     * With the GUI hidden the HUD event does not draw, so the fight overlays are drawn here
     * while any of them is active, never over an open screen.
     */
    @SubscribeEvent
    public static void onHudHidden(TickEvent.RenderTickEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        // Draws here only when the GUI is hidden, no screen is open and a world is loaded.
        if (event.phase != TickEvent.Phase.END || !mc.f_91066_.f_92062_ || mc.f_91080_ != null
                || mc.f_91073_ == null) {
            return;
        }
        long now = ClientClock.now();
        // Darkness alone does not start this path, so the veil shows here only while one of these
        // four timed overlays is active.
        if (now >= flyUntil && now >= bannerUntil && now >= cineUntil && now >= clashUntil) {
            return;
        }
        Window win = mc.m_91268_();
        // The projection and vertex sorting are saved here and restored at the end, so the swap
        // does not carry over into later rendering.
        Matrix4f saved = RenderSystem.getProjectionMatrix();
        VertexSorting sorting = RenderSystem.getVertexSorting();
        // GUI-scaled orthographic projection, as the HUD uses.
        RenderSystem.setProjectionMatrix(new Matrix4f().setOrtho(0, (float) (win.m_85441_() / win.m_85449_()),
                (float) (win.m_85442_() / win.m_85449_()), 0, 1000, 21000),
                VertexSorting.f_276633_);
        PoseStack mv = RenderSystem.getModelViewStack();
        mv.m_85836_();
        mv.m_166856_();
        // Pushes the GUI back along z so its geometry falls inside the 1000..21000 depth range of
        // the orthographic projection.
        mv.m_252880_(0.0F, 0.0F, -11000.0F);
        RenderSystem.applyModelViewMatrix();
        GuiGraphics g = new GuiGraphics(mc, mc.m_91269_().m_110104_());
        RenderSystem.disableDepthTest();
        draw(g, event.renderTickTime);
        // Flushes the buffered GUI draws while this projection and the disabled depth test are
        // still in place.
        g.m_280262_();
        RenderSystem.enableDepthTest();
        // Undoes the model-view push and then the projection, in reverse order of setup.
        mv.m_85849_();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.setProjectionMatrix(saved, sorting);
    }

    private static void draw(GuiGraphics g, float partial) {
        Minecraft mc = Minecraft.m_91087_();
        // GUI-scaled width and height; every position below uses these units.
        int w = g.m_280182_(), h = g.m_280206_();

        // Flashing notice while flying is blocked.
        if (ClientClock.now() < flyUntil) {
            long t = ClientClock.now();
            // The colour toggles every 5 ticks, giving a 10-tick blink cycle.
            int col = t / 5 % 2 == 0 ? 0xFFFF70E0 : 0xFFFFFFFF;
            g.m_280653_(mc.f_91062_, Component.m_237115_("message.ralsania.wyvern_king_fly"),
                    w / 2, h - 72, col);
        }

        // Dark veil over the top and bottom edges, stronger from phase 2.
        if (dark > 0F) {
            // Veil alpha reaches at most 45 before phase 2 and 70 from phase 2 on, out of 255.
            // Each gradient runs from that alpha at the screen edge to fully transparent a quarter
            // of the height inward.
            int a = (int) (dark * (phase >= 2 ? 70 : 45));
            g.m_280024_(0, 0, w, h / 4, a << 24 | 0xA0214, 0x0A0214);
            g.m_280024_(0, h * 3 / 4, w, h, 0x0A0214, a << 24 | 0xA0214);
        }

        // Cinematic letterbox, easing in and out with the approach.
        if (cine()) {
            // Each bar is up to 11% of the height, so on a 240-high GUI at full ease each bar is
            // 26 px.
            int bar = (int) (h * 0.11F * cineK(partial));
            g.m_280509_(0, 0, w, bar, 0xFF000000);
            g.m_280509_(0, h - bar, w, h, 0xFF000000);
        }

        if (ClientClock.now() < bannerUntil) {
            float t = (ClientClock.now() - bannerStart + partial) / Math.max(1F, bannerUntil - bannerStart);
            // Fades in over the first sixth of the banner's time and out over the last quarter.
            float alpha = Mth.m_14036_(Math.min(t * 6F, (1 - t) * 4F), 0F, 1F);
            // Keeps the alpha byte at 5 or more, because the game's font treats an alpha below 4
            // as fully opaque and would flash the text at the ends of the fade.
            int a = Math.max(5, (int) (alpha * 255));
            Component title = Component.m_237115_(
                    bannerKind == 1 ? "gui.ralsania.king_banner_p2" : "gui.ralsania.king_banner");
            Component sub = Component.m_237115_(
                    bannerKind == 1 ? "gui.ralsania.king_banner_p2_sub" : "gui.ralsania.king_banner_sub");
            if (bannerKind == 2) {
                // Any other boss: its name as the title, and a subtitle if the language has one.
                Entity be = mc.f_91073_ == null ? null : mc.f_91073_.m_6815_(bannerEntity);
                // A missing entity gives an empty title instead of failing.
                title = be == null ? Component.m_237119_()
                        : Component.m_237113_(be.m_5446_().getString().toUpperCase(Locale.ROOT));
                ResourceLocation key = be == null ? null
                        : ForgeRegistries.ENTITY_TYPES.getKey(be.m_6095_());
                // The subtitle key is built from the entity type's registry id, so a type
                // registered as ralsania:hydra looks up boss_sub.ralsania.hydra. With no entity it
                // uses boss_sub.x.
                String subKey = "boss_sub." + (key == null ? "x" : key.m_135827_() + "." + key.m_135815_());
                sub = I18n.m_118936_(subKey)
                        ? Component.m_237115_(subKey) : Component.m_237119_();
            }
            // The title grows slowly while shown.
            float scale = 3.2F + t * 0.4F;
            int cy = h / 3;
            // Gold rule under the title.
            int lw = (int) (mc.f_91062_.m_92852_(title) * scale / 2) + 20;
            g.m_280509_(w / 2 - lw, cy + (int) (11 * scale), w / 2 + lw, cy + (int) (11 * scale) + 1, a << 24 | 0xE0B050);
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(w / 2f, cy, 0.0F);
            g.m_280168_().m_85841_(scale, scale, 1.0F);
            // Drawn at the origin after the translate and scale, so the title is centred in scaled
            // space.
            g.m_280653_(mc.f_91062_, title, 0, 0, a << 24 | (bannerKind == 1 ? 0xFF5050 : 0xFFD878));
            g.m_280168_().m_85849_();
            g.m_280168_().m_85836_();
            // The subtitle sits 13 scaled units below the title's line, just under the gold rule.
            g.m_280168_().m_252880_(w / 2f, cy + 13 * scale, 0.0F);
            g.m_280168_().m_85841_(1.4F, 1.4F, 1.0F);
            g.m_280653_(mc.f_91062_, sub, 0, 0, a << 24 | 0xC8A0FF);
            g.m_280168_().m_85849_();
        }

        // The clash bar, split at the shown clash value.
        if (ClientClock.now() < clashUntil) {
            int bw = 180, x = w / 2 - bw / 2, y = 46;
            g.m_280509_(x - 2, y - 2, x + bw + 2, y + 12, 0xFF07040C);
            // Split point of the 180 px bar: a clashShown of 0.25 puts it 45 px from the left,
            // with gold to the left and purple to the right.
            int mid = x + Math.round(bw * clashShown);
            g.m_280024_(x, y, mid, y + 10, 0xFFFFE070, 0xFFD08010);
            g.m_280024_(mid, y, x + bw, y + 10, 0xFFB060FF, 0xFF5A1A9A);
            g.m_280509_(mid - 1, y - 3, mid + 1, y + 13, 0xFFFFFFFF); // the tide line
            // Flashing label.
            long t = ClientClock.now();
            int col = t / 4 % 2 == 0 ? 0xFFFFFFFF : 0xFFFFE070;
            g.m_280653_(mc.f_91062_, Component.m_237115_("gui.ralsania.king_clash"), w / 2, y + 15, col);
        }
    }
}

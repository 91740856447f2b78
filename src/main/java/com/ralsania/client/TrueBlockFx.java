package com.ralsania.client;

import com.ralsania.item.FloatingBlock;
import com.ralsania.item.TrueBlocks;
import com.ralsania.item.VoidBlockItem;
import com.ralsania.mastery.Mastery;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Client visuals for True Blocks and Void Blocks: a glowing aura of light
 * shells and spinning shards, plus a first-person screen-edge vignette in the
 * block's accent color.
 */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT)
public final class TrueBlockFx {

    /** Render type used for the aura's glow quads. */
    public static final class Glow extends RenderType {
        /**
         * This is created once when the class loads; the class extends RenderType only to reach
         * the state fields it inherits.
         */
        public static final RenderType GLOW = RenderType.m_173215_("ralsania_glow",
                DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 1024, false, true,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(f_173091_)
                        .m_110687_(f_110115_)
                        .m_110685_(f_110136_)
                        .m_110661_(f_110110_)
                        .m_110691_(false));
        private Glow(String name, VertexFormat format, VertexFormat.Mode mode, int size, boolean affectsCrumbling, boolean sortOnUpload,
                     Runnable pre, Runnable post) {
            super(name, format, mode, size, affectsCrumbling, sortOnUpload, pre, post);
        }
    }

    private TrueBlockFx() {}

    /** Is this held stack one of the player's effect-eligible active powers? */
    public static boolean active(Player player, ItemStack held) {
        ItemStack inner = FloatingBlock.inner(held);
        boolean trueBlock = TrueBlocks.isTrue(inner) || inner.m_41720_() instanceof VoidBlockItem;
        // A null player skips the mastery check, so the item type alone decides.
        return trueBlock && (player == null || Mastery.effects(player, held));
    }

    /** Per-variant accent color. */
    public static int color(ItemStack held) {
        String id = Mastery.blockId(held);
        // A missing id and an unknown id fall back to different colors.
        if (id == null) return 0xB070FF;
        return switch (id) {
            case "tnt_block" -> 0xFF5028;
            case "fire_block" -> 0xFF7A1E;
            case "water_block" -> 0x2E8CFF;
            case "sculk_block" -> 0x28D2C8;
            case "void_block" -> 0xA03CFF;
            case "ice_block" -> 0x96E6FF;
            case "thunder_block" -> 0xFFE63C;
            case "redstone_block" -> 0xFF2828;
            case "spawner_block" -> 0x7A7AFF;
            case "leaf_block" -> 0x5ADC5A;
            case "gilded_block" -> 0xFFC83C;
            default -> 0xC8A050;
        };
    }

    // ─── World-space aura ─────────────────────────────────────────────────────

    /** Light shells + spinning shards around the unit block at the origin. */
    public static void aura(PoseStack ps, MultiBufferSource buf, int rgb, float t, float s) {
        int cr = (rgb >> 16) & 0xFF, cg = (rgb >> 8) & 0xFF, cb = rgb & 0xFF;
        VertexConsumer vc = buf.m_6299_(Glow.GLOW);

        // two nested light shells — a soft inner haze and a faint outer corona,
        // gently breathing
        float pulse = 0.5f + 0.5f * Mth.m_14031_(t * 0.25F);
        for (int layer = 0; layer < 2; layer++) {
            // Shell margins beyond the block faces run 0.05..0.08 for the inner shell and
            // 0.13..0.16 for the outer as the pulse moves through 0..1.
            float g = (layer == 0 ? 0.050f : 0.130f) + 0.03F * pulse;
            // With s=1 the inner shell's alpha runs 15..26 and the outer 7..12; s scales both.
            int a = (int) ((layer == 0 ? 26 : 12) * s * (0.6F + 0.4F * pulse));
            shell(vc, ps.m_85850_().m_252922_(), -g, 1f + g, cr, cg, cb, a);
        }

        // six tapered shards around the block center, spinning about two axes
        ps.m_85836_();
        // Shards are built around the block center, and the pop restores the caller's pose after
        // the spin.
        ps.m_252880_(0.5F, 0.5F, 0.5F);
        ps.m_252781_(Axis.f_252436_.m_252977_(t * 2.5F));
        ps.m_252781_(Axis.f_252529_.m_252977_(t * 1.3F));
        Matrix4f m = ps.m_85850_().m_252922_();
        for (int i = 0; i < 6; i++) {
            float ang = i * 6.2831855F / 6.0F;
            // Each shard breathes on its own phase i, and its length runs 0.75..1.45 times s.
            float len = (1.10F + 0.35F * Mth.m_14031_(t * 0.3F + i)) * s;
            float w = 0.070F;
            float cx = Mth.m_14089_(ang), cy = Mth.m_14031_(ang);
            int a0 = (int) (70 * s);
            // Vertices go base, tip, tip, base. The base is 2w wide at alpha a0 and the tip 0.4w
            // wide at zero alpha, so each shard tapers and fades outward.
            vc.m_252986_(m, -cy * w, cx * w, 0).m_6122_(cr, cg, cb, a0).m_5752_();
            vc.m_252986_(m, cx * len - cy * w * 0.2F, cy * len + cx * w * 0.2F, 0).m_6122_(cr, cg, cb, 0).m_5752_();
            vc.m_252986_(m, cx * len + cy * w * 0.2F, cy * len - cx * w * 0.2F, 0).m_6122_(cr, cg, cb, 0).m_5752_();
            vc.m_252986_(m, cy * w, -cx * w, 0).m_6122_(cr, cg, cb, a0).m_5752_();
        }
        ps.m_85849_();
    }

    /** Six quads forming a cube shell spanning lo..hi on each axis. */
    private static void shell(VertexConsumer vc, Matrix4f m, float lo, float hi, int r, int g, int b, int a) {
        quad(vc, m, lo, hi, lo,  lo, hi, hi,  hi, hi, hi,  hi, hi, lo, r, g, b, a); // top   (y+)
        quad(vc, m, lo, lo, hi,  lo, lo, lo,  hi, lo, lo,  hi, lo, hi, r, g, b, a); // bot   (y-)
        quad(vc, m, lo, lo, lo,  lo, hi, lo,  hi, hi, lo,  hi, lo, lo, r, g, b, a); // front (z-)
        quad(vc, m, hi, lo, hi,  hi, hi, hi,  lo, hi, hi,  lo, lo, hi, r, g, b, a); // back  (z+)
        quad(vc, m, lo, lo, hi,  lo, hi, hi,  lo, hi, lo,  lo, lo, lo, r, g, b, a); // left  (x-)
        quad(vc, m, hi, lo, lo,  hi, hi, lo,  hi, hi, hi,  hi, lo, hi, r, g, b, a); // right (x+)
    }

    private static void quad(VertexConsumer vc, Matrix4f m, float x0, float y0, float z0,
                             float x1, float y1, float z1, float x2, float y2, float z2,
                             float x3, float y3, float z3, int r, int g, int b, int a) {
        vc.m_252986_(m, x0, y0, z0).m_6122_(r, g, b, a).m_5752_();
        vc.m_252986_(m, x1, y1, z1).m_6122_(r, g, b, a).m_5752_();
        vc.m_252986_(m, x2, y2, z2).m_6122_(r, g, b, a).m_5752_();
        vc.m_252986_(m, x3, y3, z3).m_6122_(r, g, b, a).m_5752_();
    }

    // ─── HUD-space screen frame ───────────────────────────────────────────────
    // First-person edge vignette while an active power is held.

    private static float flash = 0f;
    private static float lastAttackAnim = 0f;

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Pre event) {
        Minecraft mc = Minecraft.m_91087_();
        Player p = mc.f_91074_;
        if (p == null || mc.f_91066_.f_92062_ || !mc.f_91066_.m_92176_().m_90612_()) return;
        ItemStack held = active(p, p.m_21205_()) ? p.m_21205_()
                : active(p, p.m_21206_()) ? p.m_21206_() : ItemStack.f_41583_;
        // Clearing flash here keeps a leftover flash from showing when a power is picked up again.
        if (held.m_41619_()) { flash = 0; return; }

        float pt = event.getPartialTick();
        float t = p.f_19797_ + pt;

        // brief flash on each swing (attack animation restart)
        float anim = p.m_21324_(pt);
        // Only the step from exactly zero to positive counts as a new swing. The flash then falls
        // by 0.04 per rendered frame, so it lasts 25 frames however long a tick is.
        if (anim > 0f && lastAttackAnim == 0f) flash = 1f;
        lastAttackAnim = anim;
        flash = Math.max(0f, flash - 0.04f);

        // charge building while the power's use-stance is held
        boolean charging = p.m_6117_() && FloatingBlock.inner(p.m_21211_()) == FloatingBlock.inner(held);
        // Charge fills over 40 ticks of use, so 20 ticks gives 0.5.
        float charge = charging ? Math.min(1f, p.m_21252_() / 40f) : 0f;

        // vignette intensity: a slow breathing base, raised by charge and swing
        // flashes, capped so the screen never goes fully dark
        float pulse = 0.20f + 0.07f * Mth.m_14031_(t * 0.12f);
        // Full charge plus a fresh flash can sum to 1.07, and the cap holds it at 0.75.
        float alpha = Math.min(0.75f, pulse + 0.35f * charge + 0.45f * flash);
        vignette(event.getGuiGraphics(), event.getWindow().m_85445_(),
                event.getWindow().m_85446_(), color(held), alpha, t);
    }

    /** Edge vignette on all four sides. base = active accent, slowly
     *  hue-shifting; alpha = overall intensity. */
    private static void vignette(GuiGraphics g, int w, int h, int base, float alpha, float t) {
        final int steps = 14;
        // The band is at least 18 deep, and a 480×270 window gives 45.
        final int band = Math.max(18, Math.min(w, h) / 6); // screen-relative depth
        // shift the base color's RGB by a slowly wandering bounded offset so it
        // stays near the element's color but never freezes
        int r = base >> 16 & 0xFF, gg = base >> 8 & 0xFF, b = base & 0xFF;
        // Each channel wanders within ±18 on its own period and is clamped to 0..255.
        int offR = (int) (18 * Mth.m_14031_(t * 0.07f));
        int offG = (int) (18 * Mth.m_14031_(t * 0.09f + 2f));
        int offB = (int) (18 * Mth.m_14031_(t * 0.05f + 4f));
        r = Mth.m_14045_(r + offR, 0, 255);
        gg = Mth.m_14045_(gg + offG, 0, 255);
        b = Mth.m_14045_(b + offB, 0, 255);
        for (int i = 0; i < steps; i++) {
            float f = 1f - (float) i / steps;        // strongest at the edge, fading inward
            // The falloff is quadratic. At the outer strip with alpha 0.75 the byte is
            // 255·0.75·2.2/14 ≈ 30, and it drops to 0 by the innermost strip.
            int a = (int) (255 * alpha * f * f / steps * 2.2f);
            int c = (a << 24) | (r << 16) | (gg << 8) | b;
            // Integer division splits the band into 14 strips. With band 45 the first two span
            // 0..3 and 3..6.
            int in0 = band * i / steps, in1 = band * (i + 1) / steps;
            g.m_280509_(0, in0, w, in1, c);                          // top
            g.m_280509_(0, h - in1, w, h - in0, c);                  // bottom
            // Side strips start and end at in1, so they don't cover the same step's top and bottom
            // strips.
            g.m_280509_(in0, in1, in1, h - in1, c);                  // left
            g.m_280509_(w - in1, in1, w - in0, h - in1, c);          // right
        }
    }

}

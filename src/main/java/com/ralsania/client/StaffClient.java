package com.ralsania.client;

import com.ralsania.item.AncestralStaffItem;
import com.ralsania.item.StaffAbilities;
import com.ralsania.item.UnstableRedstone;
import com.ralsania.item.VoidBlockItem;
import com.ralsania.network.ModNetwork;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

/**
 * Client half of the Ancestral Staff: detects the hold with the shared
 * {@link StaffAbilities#hasHold} predicate, eats the attack click while a hold is active, mirrors
 * the charge for the pose and the charge meter, and tells the server when charging starts and stops.
 */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT)
public final class StaffClient {
    private StaffClient() {}

    private static boolean down;
    private static int held;
    @Nullable private static String heldBlock;
    private static final int RELEASE_TICKS = 16;
    /** Release bookkeeping: the release pose plays for {@link #RELEASE_TICKS} after letting go. */
    private static int releasedAt = -1000;
    private static float releasedCharge;
    private static boolean releasedUnstable;

    /** True while the local player has been charging the staff for a moment. */
    public static boolean charging(LivingEntity e) {
        // The first 5 held ticks are a dead zone, matching the 5 subtracted in power().
        return e == Minecraft.m_91087_().f_91074_ && down && held > 5;
    }

    /** True while charging or while the release animation plays. */
    public static boolean posing(LivingEntity e) {
        return charging(e) || releaseProgress(e, 0) >= 0F;
    }

    /** Raise the staff at charge start: ramp from rest to raised over the charge's first ticks. */
    public static float liftProgress(float partial) {
        // Full lift takes 12 ticks of power; at power 6 it is 0.5.
        return Math.min(1F, (power() + partial) / 12F);
    }

    /** Charge filled so far, 0..1 (abilities without a full charge sit at half). */
    public static float chargeProgress(float partial) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || heldBlock == null || power() <= 0) return 0F;
        int full = StaffAbilities.fullCharge(mc.f_91074_, heldBlock);
        // A non-positive full charge marks a channelled ability. Otherwise, with full 40 and power
        // 20, the result is 0.5.
        return full <= 0 ? 0.5F : Math.min(1F, (power() + partial) / full);
    }

    /** Progress through the release animation, 0..1, or -1 when not releasing. */
    public static float releaseProgress(LivingEntity e, float partial) {
        // Only the local player is tracked, and pressing again cancels a release pose that is
        // still playing.
        if (e != Minecraft.m_91087_().f_91074_ || down) return -1F;
        float r = (e.f_19797_ - releasedAt + partial) / RELEASE_TICKS;
        return r >= 0F && r < 1F ? r : -1F;
    }

    /** The charge at the last release. */
    public static float releasedCharge() {
        return releasedCharge;
    }

    /** Unstable redstone state for the renderer: live while charging, last release otherwise. */
    public static boolean unstable() {
        Minecraft mc = Minecraft.m_91087_();
        // While charging, the live inventory is read; after letting go, the value captured at
        // release is used.
        return down ? mc.f_91074_ != null && UnstableRedstone.holding(mc.f_91074_) : releasedUnstable;
    }

    private static boolean active(LocalPlayer p) {
        return StaffAbilities.hasHold(StaffAbilities.staffBlock(p), p.m_6144_()) || down;
    }

    /** Vanilla attack starts continuous mining on key-down; eat it while the hold is active. */
    @SubscribeEvent
    public static void onKey(InputEvent.InteractionKeyMappingTriggered event) {
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        if (event.isAttack() && p != null && StaffAbilities.hasHold(StaffAbilities.staffBlock(p), p.m_6144_())) {
            event.setCanceled(true);
            event.setSwingHand(false);
        }
    }

    /** Mirror the server's charge clock; release the instant the conditions stop holding. */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer p = mc.f_91074_;
        // Acting only in the END phase makes held advance exactly once per tick.
        if (event.phase != TickEvent.Phase.END || p == null) return;

        // An open screen counts as not pressed, so opening one ends the charge.
        boolean pressed = mc.f_91066_.f_92096_.m_90857_() && mc.f_91080_ == null;
        if (pressed && !down && active(p)) {
            down = true;
            held = 0;
            heldBlock = StaffAbilities.staffBlock(p);
            ModNetwork.CHANNEL.sendToServer(new ModNetwork.StaffCharge(true));
        } else if (down && (!pressed || StaffAbilities.staffBlock(p) == null)) {
            // The release pose needs held of at least 11. Shorter taps still notify the server but
            // keep the previous release values.
            if (power() >= 6) {
                releasedAt = p.f_19797_;
                // This must run before down is cleared, because power() and so chargeProgress
                // return 0 once down is false.
                releasedCharge = chargeProgress(0);
                releasedUnstable = UnstableRedstone.holding(p);
            }
            down = false;
            ModNetwork.CHANNEL.sendToServer(new ModNetwork.StaffCharge(false));
        }
        // held reaches 1 on the tick charging starts.
        if (down) held++;
    }

    private static int power() {
        // Example: held 12 gives power 7; power is 0 whenever not charging.
        return down && heldBlock != null ? Math.max(0, held - 5) : 0;
    }

    /** Draw a themed charge bar just above the hotbar; returns whether it drew (caller restyles). */
    public static boolean renderBar(GuiGraphics gg, LocalPlayer player, int screenWidth, int screenHeight) {
        int t = power();
        if (t <= 0) return false;
        // power() > 0 already guarantees heldBlock is non-null here.
        int full = StaffAbilities.fullCharge(player, heldBlock);
        boolean channel = full <= 0;
        float fill = channel ? 1F : Math.min(1F, (float) t / full);
        int[] c = colors(heldBlock);
        int left = screenWidth / 2 + 10, width = 81;
        // The bar is lifted a further 10 px when the player's m_20146_ is below m_6062_.
        int top = screenHeight - 49 - (player.m_20146_() < player.m_6062_() ? 10 : 0);
        gg.m_280509_(left - 1, top - 1, left + width + 1, top + 6, c[0]); // frame
        gg.m_280509_(left, top, left + width, top + 5, c[1]);             // track
        int color = c[2];
        if (channel) {
            float k = 0.75F + 0.25F * (float) Math.sin(t * 0.3); // channelled: gentle pulse
            // k runs from 0.5 to 1.0 and scales each RGB channel with alpha kept opaque; at k =
            // 0.5, 0xFFC21E becomes 0x7F610F.
            color = 0xFF000000 | (int) ((c[2] >> 16 & 255) * k) << 16
                    | (int) ((c[2] >> 8 & 255) * k) << 8 | (int) ((c[2] & 255) * k);
        } else if (fill >= 1F && player.f_19797_ / 3 % 2 == 0) {
            color = 0xFFFFFFFF; // flash once fully charged
        }
        // Fill width is truncated, so a fill of 0.5 across 81 px draws 40 px.
        gg.m_280509_(left, top, left + (int) (width * fill), top + 5, color);
        gg.m_280509_(left, top, left + (int) (width * fill), top + 1, 0x66FFFFFF); // glossy top edge
        // A mark for every 20 ticks of full charge.
        if (!channel) for (int i = 1; i < Math.max(1, full / 20); i++)
            gg.m_280509_(left + width * i / Math.max(1, full / 20), top,
                    left + width * i / Math.max(1, full / 20) + 1, top + 5, 0x55000000);
        return true;
    }

    /** {frame, track, fill} tints per charged block. */
    private static int[] colors(String block) {
        // Callers pass a non-null block; a switch on a null String would throw.
        return switch (block) {
            case "tnt_block" -> new int[]{0xFF1A0A05, 0xFF3A2A20, 0xFFFFC21E};
            case "water_block" -> new int[]{0xFF04122A, 0xFF10284A, 0xFF2E8BFF};
            case "ice_block" -> new int[]{0xFF0A1A24, 0xFF1E3442, 0xFFA8ECFF};
            case "redstone_block" -> new int[]{0xFF1A0505, 0xFF3A1414, 0xFFFF2A1A};
            case "leaf_block" -> new int[]{0xFF061405, 0xFF183014, 0xFF52D63A};
            case "sculk_block" -> new int[]{0xFF020E10, 0xFF0C2A30, 0xFF1ED6D0};
            case "void_block" -> new int[]{0xFF0A0212, 0xFF26103A, 0xFFB040FF};
            default -> new int[]{0xFF101010, 0xFF303030, 0xFFFFFFFF}; // other blocks
        };
    }

    /** Draw the growing black-hole sphere above the player while charging the void block. */
    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage()
                != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS
                || !"void_block".equals(heldBlock)) return;
        int t = power();
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer p = mc.f_91074_;
        if (t <= 0 || p == null) return;

        float partial = event.getPartialTick();
        // f is the void charge fraction from 0 to 1, which drives height, size and the last
        // argument of the render call.
        float f = Math.min(1F, (t + partial) / StaffAbilities.fullCharge("void_block"));
        // Float the sphere above the eyes, rising as the charge grows.
        Vec3 at = p.m_20299_(partial).m_82520_(0, 1.2 + 2.0 * f, 0);
        var cam = event.getCamera().m_90583_();
        PoseStack ps = event.getPoseStack();
        ps.m_85836_();
        // The pose stack is relative to the camera, so the world position is offset by the camera
        // position.
        ps.m_85837_(at.f_82479_ - cam.f_82479_, at.f_82480_ - cam.f_82480_, at.f_82481_ - cam.f_82481_);
        float time = p.f_19797_ + partial;
        // Eased growth plus a slow breath, so the charge visibly swells.
        float r = (0.15F + 2.45F * f * f) * (1F + 0.04F * (float) Math.sin(time * 0.6F));
        var buffers = mc.m_91269_().m_110104_();
        if (VoidBlockItem.isSolar(AncestralStaffItem.getBlock(p.m_21205_())))
            BlackHoleFx.renderSolar(ps, buffers, r, time, 0.4F + 0.6F * f);
        else BlackHoleFx.render(ps, buffers, r, time, 0.4F + 0.6F * f, BlackHoleFx.voidCore());
        // Submitted geometry is drawn here, within this render stage.
        buffers.m_109911_();
        ps.m_85849_();
    }
}

package com.ralsania.client;

import com.ralsania.herfestus.GolemForm;
import com.ralsania.herfestus.GolemTree;
import com.ralsania.herfestus.HerfestusMasterEntity;
import com.ralsania.herfestus.ModHerfestus;
import com.ralsania.network.ModNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client state for the transformed golem: synced ids and an upright stone render. */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT)
public final class GolemClient {
    private GolemClient() {}

    /** Server sync: a player entity is (not) a stone golem made of that block's materials. */
    public static void onSync(int entityId, boolean on, String block) {
        Minecraft mc = Minecraft.m_91087_();
        // A null block is stored as "" so the player still counts as transformed. The render hook
        // treats only a missing entry as untransformed.
        if (on) GolemForm.CLIENT.put(entityId, block == null ? "" : block);
        else GolemForm.CLIENT.remove(entityId);
        // Refresh the player's dimensions for the new form.
        if (mc.f_91073_ != null && mc.f_91073_.m_6815_(entityId) instanceof Player player) {
            player.m_6210_();
        }
    }

    /** Hold-to-transform state: crouch held with an empty hand. */
    private static boolean holding;
    private static int holdTicks;

    @SubscribeEvent
    public static void onGolemClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer p = mc.f_91074_;
        // With no player or level, all synced forms, the hold and the render dummy are dropped, so
        // nothing carries into the next world.
        if (p == null || mc.f_91073_ == null) {
            GolemForm.CLIENT.clear(); holding = false; dummy = null;
            return;
        }
        // Every change of the hold is reported to the server; the tick count feeds the charge bar.
        boolean now = mc.f_91080_ == null && mc.f_91066_.f_92095_.m_90857_()
            && p.m_6144_() && p.m_21205_().m_41619_()
            && GolemForm.core(p) != null;
        // Only changes are sent, so the server sees press and release edges. Each change restarts
        // the counter at 0, and an unchanged hold only advances it.
        if (now != holding) {
            holding = now; holdTicks = 0;
            ModNetwork.CHANNEL.sendToServer(new ModNetwork.GolemHold(now));
        } else if (holding) holdTicks++;
    }

    /** Registers the hold-to-stand charge bar above the crosshair. */
    @Mod.EventBusSubscriber(modid = "ralsania", bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT)
    public static class GolemModBusEvents {
        @SubscribeEvent
        public static void registerGolemOverlay(RegisterGuiOverlaysEvent event) {
            event.registerAbove(VanillaGuiOverlay.CROSSHAIR.id(), "golem_charge",
                (gui, gg, partial, width, height) -> renderCharge(gg, width, height, partial));
        }
    }

    // Full charge after ~2s.
    private static final int CHARGE_TICKS = 40;
    /** Past this many ticks the bar is no longer drawn. */
    private static final int CHARGE_GIVE_UP = 50;

    private static void renderCharge(GuiGraphics gg, int width, int height, float partial) {
        Minecraft mc = Minecraft.m_91087_();
        if (!holding || mc.f_91074_ == null || mc.f_91066_.f_92062_) return;
        // The bar disappears after 50 ticks even while the hold continues.
        if (holdTicks > CHARGE_GIVE_UP) return;
        // At 20 ticks k is 0.5, so 30 of the 60 pixels are filled. From 40 ticks k is 1 and the
        // fill switches colour.
        float k = Math.min(1f, (holdTicks + partial) / (float) CHARGE_TICKS);
        // The bar is centred 14 pixels below the screen middle. A 320-wide screen puts its left
        // edge at 130.
        final int w = 60, bx = width / 2 - w / 2, by = height / 2 + 14;
        gg.m_280509_(bx - 1, by - 1, bx + w + 1, by + 4, 0xC0000000);
        gg.m_280509_(bx, by, bx + (int) (w * k), by + 3, k >= 1f ? 0xFFFFD060 : 0xFFE07020);
        // A transformed player sees the revert already available.
        gg.m_280653_(mc.f_91062_, Component.m_237115_(
                GolemForm.transformed(mc.f_91074_)
                    ? "gui.ralsania.werewolf_revert" : "gui.ralsania.golem_charge"),
            width / 2, by + 6, 0xFFFFC080);
    }

    /** A stand-in entity whose renderer draws the golem body; rebuilt when the level changes. */
    private static HerfestusMasterEntity dummy;

    @SubscribeEvent
    public static void onGolemRender(RenderPlayerEvent.Pre event) {
        Player p = event.getEntity();
        String block = GolemForm.CLIENT.get(p.m_19879_());
        if (block == null) return; // not transformed
        // The normal player render is cancelled before the later checks, so a transformed player
        // is never drawn normally, even when the golem draw is skipped.
        event.setCanceled(true);
        if (p.m_20145_()) return;
        Minecraft mc = Minecraft.m_91087_();
        // The dummy is recreated whenever it is missing or belongs to a different level than the
        // player.
        if (dummy == null || dummy.m_9236_() != p.m_9236_())
            dummy = ModHerfestus.HERFESTUS_MASTER.get()
                .m_20615_(p.m_9236_());
        // If creation failed or the renderer is not the expected type, nothing is drawn at all.
        if (dummy != null
                && mc.m_91290_().m_114382_(dummy) instanceof HerfestusMasterRenderer r)
            r.renderPlayerGolem(p, event.getPartialTick(), event.getPoseStack(),
                event.getMultiBufferSource(), event.getPackedLight(),
                GolemForm.materialState(block),
                GolemTree.has(p, "golem_colossus"));
    }
}

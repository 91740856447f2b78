package com.ralsania.client;

/**
 * Client side of the dual blades: lets the off-hand use fire once per press of the
 * use key, the guard stance from holding the use key, the crossed arms pose, and
 * the charge request while sneaking.
 */
@net.minecraftforge.fml.common.Mod.EventBusSubscriber(
        modid = "ralsania", value = net.minecraftforge.api.distmarker.Dist.CLIENT)
public final class BeastDualClient {

    /** Ticks of use-key hold before the key becomes the guard block. */
    private static final int GUARD_DELAY = 5;
    /**
     * True while charging; it is the state last sent to the server.
     */
    private static boolean down;
    private static int held;
    private static boolean guard;
    /**
     * Consecutive ticks the guard conditions held; any failing tick resets it to 0.
     */
    private static int attackHeld;

    /**
     * Ticks since charging or guarding began; drives the five-tick pose ease-in.
     */
    private static int crossTicks;

    /**
     * Allows one off-hand use per press of the use key.
     */
    private static boolean armed = true;

    private BeastDualClient() {
    }

    /** True for the local player while charging or guarding. */
    public static boolean crossing(net.minecraft.world.entity.LivingEntity entity) {
        // Identity check against the local player, so this client's state never marks another
        // entity.
        return entity == net.minecraft.client.Minecraft.m_91087_().f_91074_ && (down || guard);
    }

    public static float progress() {
        net.minecraft.client.player.LocalPlayer p =
                net.minecraft.client.Minecraft.m_91087_().f_91074_;
        // Reaches 1 after 60 charging ticks, e.g. 30 ticks gives 0.5; 0 when not charging.
        return down && p != null ? Math.min(1f, held / 60f) : 0f;
    }

    /** True when sneaking with transformed hands that are able to charge. */
    public static boolean wantsCharge(net.minecraft.client.player.LocalPlayer p) {
        return p.m_6144_()
                && com.ralsania.leviathan.BeastFury.transformHands(p)
                && com.ralsania.mastery.Transform.canCharge(p);
    }

    /** True while this client is charging. */
    public static boolean charging() {
        return down;
    }

    @net.minecraftforge.eventbus.api.SubscribeEvent
    public static void onKey(net.minecraftforge.client.event.InputEvent.InteractionKeyMappingTriggered event) {
        net.minecraft.client.player.LocalPlayer p = net.minecraft.client.Minecraft.m_91087_().f_91074_;
        if (p == null) return;
        // no attacks while guarding
        if (event.isAttack() && guard) {
            event.setCanceled(true);
            event.setSwingHand(false);
            return;
        }
        if (!event.isUseItem()) return;
        // While charging is possible or guarding, the press is swallowed; the tick handler drives
        // the charge instead.
        if (wantsCharge(p) || guard) {
            event.setCanceled(true);
            event.setSwingHand(false);
            return;
        }
        if (event.getHand() == net.minecraft.world.InteractionHand.OFF_HAND
                && com.ralsania.leviathan.DualHand.isDual(p.m_21206_())
                && !p.m_6144_()) {
            if (armed) {
                armed = false; // the first off-hand use of this press goes through
            } else {
                event.setCanceled(true);
                event.setSwingHand(false);
            }
        }
    }

    @net.minecraftforge.eventbus.api.SubscribeEvent
    public static void onClientTick(net.minecraftforge.event.TickEvent.ClientTickEvent event) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
        net.minecraft.client.player.LocalPlayer p = mc.f_91074_;
        // Runs once per tick, at the end phase, and only with a local player.
        if (event.phase != net.minecraftforge.event.TickEvent.Phase.END || p == null) return;
        if (!mc.f_91066_.f_92095_.m_90857_()) armed = true; // releasing the use key re-arms the off-hand use
        // Requiring no guard keeps charging and guarding exclusive.
        boolean allowed = mc.f_91066_.f_92095_.m_90857_() && mc.f_91080_ == null && !guard;
        // Once charging, only transformed hands and sneaking are rechecked; canCharge is checked
        // only to start.
        boolean pressed = allowed
                && (down ? (com.ralsania.leviathan.BeastFury.transformHands(p) && p.m_6144_())
                    : wantsCharge(p));
        // The server is told only when the state changes, not on every tick.
        if (pressed && !down) {
            down = true;
            held = 0;
            com.ralsania.network.ModNetwork.CHANNEL.sendToServer(
                    new com.ralsania.network.ModNetwork.BeastCharge(true));
        } else if (!pressed && down) {
            down = false;
            com.ralsania.network.ModNetwork.CHANNEL.sendToServer(
                    new com.ralsania.network.ModNetwork.BeastCharge(false));
        }
        if (down) held++;
        // guard stance: hold the use key without charging
        boolean atk = mc.f_91066_.f_92095_.m_90857_() && mc.f_91080_ == null
                && !down && !wantsCharge(p)
                && com.ralsania.leviathan.DualHand.guardMode(p);
        attackHeld = atk ? attackHeld + 1 : 0;
        // The guard starts after five consecutive qualifying ticks, so a shorter tap leaves the
        // key's normal use.
        boolean g = attackHeld >= GUARD_DELAY;
        if (g != guard) {
            guard = g;
            com.ralsania.network.ModNetwork.CHANNEL.sendToServer(
                    new com.ralsania.network.ModNetwork.DualGuard(g));
        }
        crossTicks = (down || guard) ? crossTicks + 1 : 0;
    }

    /** The arms crossing pose: both hands come up over the chest. */
    public static final net.minecraft.client.model.HumanoidModel.ArmPose CROSS =
            net.minecraft.client.model.HumanoidModel.ArmPose.create(
                    "RALSANIA_BEAST_CROSS", true, (model, entity, arm) -> {
                net.minecraft.client.model.geom.ModelPart right = model.f_102811_;
                net.minecraft.client.model.geom.ModelPart left = model.f_102812_;
                right.f_104203_ = -1.25f;
                right.f_104204_ = -0.75f;
                right.f_104205_ = 0.15f;
                left.f_104203_ = -1.25f;
                left.f_104204_ = 0.75f;
                left.f_104205_ = -0.15f;
            });

    /** While charging or guarding with two dual blades, the hands are hidden and both
     * blades are drawn crossed in first person, shaking once fully charged. */
    @net.minecraftforge.eventbus.api.SubscribeEvent
    public static void onRenderHand(net.minecraftforge.client.event.RenderHandEvent event) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
        net.minecraft.client.player.LocalPlayer p = mc.f_91074_;
        if (!(down || guard) || p == null || !com.ralsania.leviathan.DualHand.bothDual(p)
                || com.ralsania.mastery.GauntletTree.isGauntlet(p)) return;
        // Both hands are cancelled and both blades are drawn in the main-hand call, so nothing is
        // drawn twice.
        event.setCanceled(true);
        if (event.getHand() != net.minecraft.world.InteractionHand.MAIN_HAND) return;
        com.mojang.blaze3d.vertex.PoseStack ps = event.getPoseStack();
        // Eases from 0 to 1 over five ticks, e.g. 2.5 ticks gives 0.5.
        float t = Math.min(1f, (crossTicks + event.getPartialTick()) / 5f);
        // Shakes only at full charge, the same 60 ticks at which progress reaches 1.
        float shake = down && held >= 60
                ? (float) Math.sin((p.f_19797_ + event.getPartialTick()) * 2.5f) * 0.006f
                : 0f;
        renderCrossed(mc, p, ps, event, p.m_21206_(), -1f, t, shake);
        renderCrossed(mc, p, ps, event, p.m_21205_(), 1f, t, shake);
    }

    /** One crossed sword, hilt to its own side, blades angled up over the chest. */
    private static void renderCrossed(net.minecraft.client.Minecraft mc,
                                      net.minecraft.client.player.LocalPlayer p,
                                      com.mojang.blaze3d.vertex.PoseStack ps,
                                      net.minecraftforge.client.event.RenderHandEvent event,
                                      net.minecraft.world.item.ItemStack stack, float side,
                                      float t, float shake) {
        ps.m_85836_();
        // As t rises, each blade moves from 0.30 to 0.17 off center and from -0.50 to -0.38 in
        // height.
        ps.m_252880_(side * (0.30f - 0.13f * t) + shake, -0.50f + 0.12f * t, -1.00f);
        ps.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(side * 18f));
        // tip toward the center, angled up; the pose eases in over the first ticks
        ps.m_252781_(com.mojang.math.Axis.f_252403_.m_252977_(
                side > 0f ? 90f - 8f * (1f - t) : 8f * (1f - t)));
        ps.m_85841_(0.74f, 0.74f, 0.74f);
        mc.m_91291_().m_269491_(p, stack,
                net.minecraft.world.item.ItemDisplayContext.NONE, false, ps,
                event.getMultiBufferSource(), p.m_9236_(), event.getPackedLight(),
                net.minecraft.client.renderer.texture.OverlayTexture.f_118083_, 0);
        ps.m_85849_();
    }
}

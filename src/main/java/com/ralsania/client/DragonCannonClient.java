package com.ralsania.client;

import com.ralsania.network.ModNetwork;
import com.ralsania.voiddim.eclipse.DragonCannonItem;
import com.ralsania.voiddim.eclipse.DragonSpearEntity;
import com.ralsania.voiddim.eclipse.ModWyvernKing;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ComputeFovModifierEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT)
public final class DragonCannonClient {
    private DragonCannonClient() {}

    /** Aim-down-sights lerp (0 = hip, 1 = sighted), eased client-side. */
    private static float ads, adsO, lastCd;

    public static HumanoidModel.ArmPose pose() { return Setup.CANNON; }

    private static boolean holding(LivingEntity e) {
        return e.m_21205_().m_41720_() instanceof DragonCannonItem;
    }

    // ---- Input: auto-fire while ADS, recoil climb, ADS easing ----

    @SubscribeEvent
    public static void onCannonAimShot(TickEvent.ClientTickEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer p = mc.f_91074_;
        // Presses are drained only at tick start, with no screen open and while aiming. Otherwise
        // they stay queued for other handlers.
        if (event.phase != TickEvent.Phase.START || p == null || mc.f_91080_ != null
                || !DragonCannonItem.aiming(p)) return;
        if (p.m_21205_().m_41720_() instanceof DragonCannonItem cannon) {
            // drain every queued press so none is left over to fire later
            boolean fire = false;
            while (mc.f_91066_.f_92096_.m_90859_()) fire = true;
            // Fires on a queued press or while the key is held, but only when this item has no
            // active cooldown. Holding the key therefore repeats at the cooldown rate. The shot
            // runs locally and the server is told with an empty packet.
            if ((fire || mc.f_91066_.f_92096_.m_90857_()) && !p.m_36335_().m_41519_(cannon)) {
                cannon.shoot(p.m_21205_(), p);
                ModNetwork.CHANNEL.sendToServer(new ModNetwork.RifleShot());
            }
            return;
        }
    }

    /** Camera climbs with every shot; ADS damps the kick. */
    @SubscribeEvent
    public static void onCannonTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        LocalPlayer p = Minecraft.m_91087_().f_91074_;

        // adsO holds the previous tick's value so ads(pt) can interpolate within a frame.
        adsO = ads;
        float target = (p != null && DragonCannonItem.aiming(p)) ? 1f : 0f;
        // Each tick closes 35% of the remaining gap: from 0 toward 1 it reads 0.35, 0.5775, 0.725.
        // The snap below 0.01 lets it reach exactly 0 or 1.
        ads += (target - ads) * 0.35f;
        if (Math.abs(target - ads) < 0.01f) ads = target;

        if (p != null && holding(p)) {
            // rising edge of the cooldown overlay IS a shot
            float cd = p.m_36335_().m_41521_(p.m_21205_().m_41720_(), 0f);
            // A shot sets the cooldown near 1 while the last reading was under 0.5, so each shot
            // gives exactly one kick. lastCd is only updated while the cannon is held.
            if (cd > 0.9f && lastCd < 0.5f) {
                // Pitch is reduced, so the view turns up: 3.5 degrees at hip, 2 when sighted.
                float kick = ads > 0.5f ? 2.0f : 3.5f;
                p.m_146926_(p.m_146909_() - kick); // up
                p.f_19860_ = p.m_146909_(); // the render lerp must not fight the kick
            }
            lastCd = cd;
        }
    }

    public static float ads(float pt) { return Mth.m_14179_(pt, adsO, ads); }

    // ---- Optic: FOV zoom + our own ring reticle ----

    @SubscribeEvent
    public static void onCannonFov(ComputeFovModifierEvent event) {
        if (DragonCannonItem.aiming(event.getPlayer()))
            event.setNewFovModifier(event.getNewFovModifier() * Mth.m_14179_(ads, 1f, 0.82f));
    }

    @SubscribeEvent
    public static void onCannonCrosshair(RenderGuiOverlayEvent.Pre event) {
        // fires for every overlay: only replace the crosshair
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.CROSSHAIR.id())) return;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer p = mc.f_91074_;
        if (p == null || !holding(p)) return;
        event.setCanceled(true);
        reticle(event.getGuiGraphics(), event.getWindow().m_85445_() / 2,
                event.getWindow().m_85446_() / 2, p, event.getPartialTick());
    }

    // With the HUD hidden the crosshair overlay is not drawn, so draw the
    // reticle directly at the end of the frame.
    @SubscribeEvent
    public static void onCannonReticleHidden(TickEvent.RenderTickEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        if (event.phase != TickEvent.Phase.END || !mc.f_91066_.f_92062_ || mc.f_91080_ != null
                || mc.f_91074_ == null || !holding(mc.f_91074_)) return;
        Window win = mc.m_91268_();
        Matrix4f saved = RenderSystem.getProjectionMatrix();
        VertexSorting sorting = RenderSystem.getVertexSorting();
        // The ortho size is the window size divided by the GUI scale. Pushing the model view to z
        // -11000 keeps drawn items inside the 1000..21000 near/far range.
        RenderSystem.setProjectionMatrix(new Matrix4f().setOrtho(0.0F,
                (float)(win.m_85441_() / win.m_85449_()),
                (float)(win.m_85442_() / win.m_85449_()),
                0.0F, 1000.0F, 21000.0F), VertexSorting.f_276633_);
        PoseStack mv = RenderSystem.getModelViewStack();
        mv.m_85836_();
        mv.m_166856_();
        mv.m_252880_(0.0F, 0.0F, -11000.0F);
        RenderSystem.applyModelViewMatrix();
        GuiGraphics g = new GuiGraphics(mc, mc.m_91269_().m_110104_());
        RenderSystem.disableDepthTest(); // draw over the world
        reticle(g, g.m_280182_() / 2, g.m_280206_() / 2, mc.f_91074_, event.renderTickTime);
        // The batched fills must be drawn before depth test and the matrices are restored, or they
        // would be drawn under the wrong state.
        g.m_280262_();
        RenderSystem.enableDepthTest();
        mv.m_85849_();
        RenderSystem.applyModelViewMatrix();
        // The saved projection and sorting are restored so later rendering does not inherit this
        // orthographic matrix.
        RenderSystem.setProjectionMatrix(saved, sorting);
    }

    /** Hip: a small dot. Sighted: four arcs around a centre dot that spread
     *  with the recoil, plus small ticks once settled. */
    public static void reticle(GuiGraphics g, int cx, int cy, Player p, float pt) {
        // Uses the tick value of ads, not ads(pt), so the switch to the ring happens on a tick
        // boundary.
        if (ads < 0.5f) { // hip: plain pip
            g.m_280509_(cx - 2, cy - 2, cx + 2, cy + 2, 0x90000000);
            g.m_280509_(cx - 1, cy - 1, cx + 1, cy + 1, 0xF0FFFFFF);
            return;
        }
        float kick = p.m_36335_().m_41521_(p.m_21205_().m_41720_(), pt);
        // the ring splays with every shot (7..14 px) and settles back as
        // the gun does; hip spread adds a little more
        float rad = 7f + kick * 7f + (1f - ads) * 6f;
        int col = kick > 0f ? 0xC0FFB040 : 0xE0FFD878; // orange under kick, pale gold settled
        for (int arc = 0; arc < 4; arc++) {
            // Arcs start every quarter turn plus 0.35 rad and span 0.87 rad each. That leaves a
            // 0.70 rad gap centred on each axis, with 9 dots per arc.
            float start = arc * 1.5707964f + 0.35f;
            for (int i = 0; i <= 8; i++) {
                float a = start + i * 0.8707964f / 8f;
                int x = cx + Math.round(Mth.m_14089_(a) * rad);
                int y = cy + Math.round(Mth.m_14031_(a) * rad);
                g.m_280509_(x, y, x + 1, y + 1, col); // 1px dots
            }
        }
        g.m_280509_(cx - 1, cy - 1, cx + 1, cy + 1, 0xFFFFFFFF);
        if (kick <= 0f) { // ticks when settled
            g.m_280509_(cx - 3, cy, cx - 2, cy + 1, 0xFFFFD878);
            g.m_280509_(cx + 2, cy, cx + 3, cy + 1, 0xFFFFD878);
            g.m_280509_(cx, cy - 3, cx + 1, cy - 2, 0xFFFFD878);
            g.m_280509_(cx, cy + 2, cx + 1, cy + 3, 0xFFFFD878);
        }
    }

    // ---- First-person geometry: one anchor for gun AND hands ------
    // Points are in the gun model's pixel frame, centred on the model.
    private static Vector3f px(float x, float y, float z) { return new Vector3f(x / 16f - 0.5f, y / 16f - 0.5f, z / 16f - 0.5f); }
    /**
     * px maps pixels 0..16 to -0.5..0.5, so GRIP is (0, 0, 0.28125).
     */
    private static final Vector3f GRIP = px(8, 8, 12.5f); // trigger pivot
    private static final Vector3f ELBOW = px(8, 8, -4);   // elbow lock
    private static final Vector3f FORE = px(8, 5.5f, 19); // support-hand grip (under the barrel)
    private static final Vector3f SIGHT = px(8, 12, 18);  // eye socket / barrel top
    private static final float SCALE = 0.3f;

    @SubscribeEvent
    public static void onCannonHand(RenderHandEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer p = mc.f_91074_;
        if (p == null || !holding(p) || !mc.f_91066_.m_92176_().m_90612_()) return;
        // Both hands' events are cancelled so neither default hand is drawn; the off-hand pass
        // then draws nothing.
        event.setCanceled(true);
        if (event.getHand() != InteractionHand.MAIN_HAND) return; // both arms drawn once, in MAIN pass
        ItemStack stack = p.m_21205_();
        float pt = event.getPartialTick();
        float u = ads(pt);
        // Smoothstep example: u 0.25 gives 0.156, and 0.75 gives 0.844.
        u = u * u * (3f - 2f * u); // smoothstep: side→sighted settles, doesn't pop
        float kick = p.m_36335_().m_41521_(stack.m_41720_(), pt);
        // Cubic example: kick 0.5 gives 0.125, so most of the kick sits right after the shot.
        kick = kick * kick * kick; // cubic: snaps on, eases back
        float s = p.m_5737_() == HumanoidArm.RIGHT ? 1f : -1f;
        PoseStack poseStack = event.getPoseStack();
        poseStack.m_85836_();
        // Past halfway to sighted, both matrices of the incoming top entry become identity, so
        // only the transforms below place the gun. This switch happens in a single frame at u 0.5.
        if (u > 0.5f) {
            poseStack.m_85850_().m_252922_().identity();
            poseStack.m_85850_().m_252943_().identity();
        }
        // recoil kick, damped while sighted
        float jk = 1f - 0.4f * u;
        poseStack.m_252880_(0f, 0.03f * kick * jk, 0.10f * kick * jk); // rear-up
        poseStack.m_252781_(Axis.f_252529_.m_252977_(8f * kick * jk)); // muzzle climbs

        float yaw = Mth.m_14179_(u, s * 4f, 0f);
        // Yaw is 4 degrees toward the main-hand side at hip and 0 when sighted. It is applied on
        // top of a half turn, with the model scaled to 0.3.
        Matrix4f gun = new Matrix4f().rotateY((float) Math.toRadians(180f + yaw)).scale(SCALE);
        Vector3f g0 = gun.transformPosition(new Vector3f(GRIP));
        // Each pose moves the gun so one model point lands at a fixed view spot: the grip at hip,
        // the SIGHT point when sighted. JOML lerp writes into hipGun, so t is that same vector.
        Vector3f hipGun = new Vector3f(s * 0.36f, -0.40f, -0.62f).sub(g0); // settled resting pose
        Vector3f adsGun = new Vector3f(s * 0.13f, -0.17f, -0.50f).sub(gun.transformPosition(new Vector3f(SIGHT)));
        Vector3f t = hipGun.lerp(adsGun, u);
        Matrix4f rel = new Matrix4f().translate(t).mul(gun); // gun-local → player space
        Vector3f a0 = rel.transformPosition(new Vector3f(GRIP));
        Vector3f w0 = rel.transformPosition(new Vector3f(ELBOW));
        Vector3f f0 = rel.transformPosition(new Vector3f(FORE));
        // The arm anchor sits 1.4 units from the grip along the grip-to-ELBOW line, so the upper
        // arm follows the stock.
        Vector3f w1 = new Vector3f(w0).sub(a0).normalize().mul(1.4f).add(a0); // sleeve cap: shoulder-ish

        PlayerRenderer renderer = (PlayerRenderer) mc.m_91290_().m_114382_(p);
        MultiBufferSource buf = event.getMultiBufferSource();
        int light = event.getPackedLight();
        boolean rmain = s > 0f;
        armTo(renderer, p, poseStack, buf, light, a0, w1, rmain); // trigger hand + upper arm
        if (u > 0.05f) // support arm under the FORE handguard as we blend into ADS
            armTo(renderer, p, poseStack, buf, light, f0, new Vector3f(-s * 0.60f, -1.05f, 0.05f), !rmain);

        // The gun uses the same rel matrix as the arm targets, so the hands stay on it.
        poseStack.m_85836_();
        poseStack.m_252931_(rel);
        mc.m_91291_().m_269128_(stack, ItemDisplayContext.NONE, light,
                OverlayTexture.f_118083_, poseStack, buf, p.m_9236_(), 0);
        poseStack.m_85849_();

        poseStack.m_85849_();
    }

    /** Limb rotated so its palm lands on `hand` with the shoulder at `anchor`. */
    private static void armTo(PlayerRenderer renderer, LocalPlayer p, PoseStack ps, MultiBufferSource buf, int light,
            Vector3f hand, Vector3f anchor, boolean right) {
        Vector3f dir = new Vector3f(hand).sub(anchor).normalize();
        // Turns the limb's +Y axis onto the anchor-to-hand direction before the twist.
        Quaternionf q = new Quaternionf().rotationTo(0f, 1f, 0f, dir.x, dir.y, dir.z);
        q.rotateY((float) Math.toRadians(right ? -70 : 70)); // twist the hand around the arm
        ps.m_85836_();
        ps.m_252880_(hand.x, hand.y, hand.z);
        ps.m_252781_(q);
        ps.m_252880_(right ? 0.375f : -0.375f, -0.72f, 0f); // shift so the arm's hand end sits at the target
        if (right) renderer.m_117770_(ps, buf, light, p); else renderer.m_117813_(ps, buf, light, p);
        ps.m_85849_();
    }

    /** Third person: draws the held cannon on the player's main arm. */
    public static class CannonLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
        public CannonLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> rp) { super(rp); }

        @Override
        public void m_6494_(PoseStack ps, MultiBufferSource buf, int light, AbstractClientPlayer player,
                float a, float b, float pt, float c, float d, float e) {
            if (!holding(player) || player.m_20145_()) return;
            boolean right = player.m_5737_() == HumanoidArm.RIGHT;
            ModelPart arm =
                    right ? this.m_117386_().f_102811_ : this.m_117386_().f_102812_;
            ps.m_85836_();
            arm.m_104299_(ps);
            // down the arm from the shoulder
            ps.m_252880_(right ? -0.0625f : 0.0625f, 0.35f, 0f);
            ps.m_252781_(Axis.f_252403_.m_252977_(180f));
            ps.m_252781_(Axis.f_252529_.m_252977_(90f));
            ps.m_252781_(Axis.f_252403_.m_252977_(180f));
            ps.m_85841_(1.05f, 1.05f, 0.6f); // flatter along the depth axis
            Minecraft.m_91087_().m_91291_().m_269128_(
                    player.m_21205_(), ItemDisplayContext.NONE, light,
                    OverlayTexture.f_118083_, ps, buf, player.m_9236_(), 0);
            ps.m_85849_();
        }
    }

    // ---- The Wyvern King's spear ----

    public static class SpearRenderer extends EntityRenderer<DragonSpearEntity> {
        public SpearRenderer(EntityRendererProvider.Context ctx) { super(ctx); }

        @Override public ResourceLocation m_5478_(DragonSpearEntity spear) { return SolarGearRenderer.WHITE; }

        @Override
        public void m_7392_(DragonSpearEntity spear, float yaw, float pt, PoseStack ps, MultiBufferSource buffers, int light) {
            boolean shaders = ShaderCompat.active();
            VertexConsumer vc = buffers.m_6299_(shaders
                    ? RenderType.m_234338_(SolarGearRenderer.WHITE) : RenderType.m_110502_());
            float ticks = spear.f_19797_ + pt;
            ps.m_85836_();
            ps.m_85837_(0.0, 0.15, 0.0);
            ps.m_252781_(Axis.f_252436_.m_252977_(Mth.m_14189_(pt, spear.f_19859_, spear.m_146908_())));
            ps.m_252781_(Axis.f_252529_.m_252977_(-Mth.m_14179_(pt, spear.f_19860_, spear.m_146909_())));
            // The outer width swings ±8% with a period of about 3.7 ticks, between 0.368 and
            // 0.432.
            float pulse = 1.0f + Mth.m_14031_(ticks * 1.7f) * 0.08f;
            float sz = spear.size();
            ps.m_85841_(sz, sz, sz);

            // three nested layers along the long axis: pulsing outer glow to bright core
            stretched(ps, vc, shaders, 0.40f * pulse, 3.0f, 1.0f, 0.75f, 0.20f, 0.35f);
            stretched(ps, vc, shaders, 0.22f, 2.6f, 1.0f, 0.88f, 0.45f, 0.80f);
            stretched(ps, vc, shaders, 0.10f, 2.2f, 1.0f, 1.0f, 0.90f, 1.0f);

            // glowing end cap
            ps.m_85836_();
            ps.m_252880_(0.0f, 0.0f, 1.5f);
            EclipseWyrmRenderer.glowCube(ps, vc, shaders, 0.0f, 0.0f, 0.0f, 0.30f,
                    ticks * 0.5f, 1.0f, 0.95f, 0.7f, 0.9f);
            ps.m_85849_();
            ps.m_85849_();
            // Called after both pops so the base renderer gets the stack as it was passed in.
            super.m_7392_(spear, yaw, pt, ps, buffers, light);
        }

        private static void stretched(PoseStack ps, VertexConsumer vc, boolean shaders, float w, float l,
                                      float r, float g, float b, float a) {
            ps.m_85836_();
            ps.m_85841_(w, w, l);
            EclipseWyrmRenderer.glowCube(ps, vc, shaders, 0, 0, 0, 1.0f, 0, r, g, b, a);
            ps.m_85849_();
        }
    }

    // ---- Third-person pose constant + matching layer ------

    @Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Setup {
        private Setup() {}

        /** Raises the holding arm along the head's look direction. */
        public static final HumanoidModel.ArmPose CANNON =
                HumanoidModel.ArmPose.create("RALSANIA_DRAGON_CANNON", false, Setup::apply);

        private static void apply(HumanoidModel<?> model, LivingEntity entity, HumanoidArm arm) {
            ModelPart part = arm == HumanoidArm.RIGHT ? model.f_102811_ : model.f_102812_;
            // Subtracting a quarter turn from head pitch raises the arm from hanging to pointing
            // along the look. Yaw is copied and roll cleared.
            part.f_104203_ = model.f_102808_.f_104203_ - 1.5707964f; // arm points where the head looks
            part.f_104204_ = model.f_102808_.f_104204_;
            part.f_104205_ = 0f;
        }

        @SubscribeEvent
        public static void registerCannonRenderers(EntityRenderersEvent.RegisterRenderers event) {
            event.registerEntityRenderer(ModWyvernKing.SPEAR.get(), SpearRenderer::new);
        }

        @SubscribeEvent
        public static void addCannonLayers(EntityRenderersEvent.AddLayers event) {
            for (String skin : event.getSkins()) {
                // Only skins whose renderer is a PlayerRenderer get the layer.
                if (event.getSkin(skin) instanceof PlayerRenderer pr)
                    pr.m_115326_(new CannonLayer(pr));
            }
        }
    }
}

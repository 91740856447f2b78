package com.ralsania.client;

import com.ralsania.item.ApocalypseSwordItem;
import com.ralsania.mastery.SwordTree;
import com.ralsania.ronin.ModRonin;
import com.ralsania.ronin.RoninEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ForgeHooksClient;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Blade VFX when imbued: cube-shaped sparks in one mana palette drifting
 * along and spilling off the blade, plus a row of brighter cubes tracing it.
 * Drawn over whatever blade the wielder holds.
 */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT)
public final class ImbueRender {

    /**
     * Holds only static rendering helpers and event handlers, so it is never instantiated.
     */
    private ImbueRender() {}

    private static final ResourceLocation CUBE =
            new ResourceLocation("ralsania", "textures/particle/fire_cube.png");

    /** One-visual palette: sky blue / bright blue / saturated blue / deep blue. */
    private static final float[][] MANA = {
            {0.88f, 0.96f, 1.0f},
            {0.50f, 0.82f, 1.0f},
            {0.22f, 0.55f, 1.0f},
            {0.10f, 0.30f, 0.85f}};

    /** Cubes per blade. */
    private static final int CUBES = 40;

    /** Overall size multiplier — small, precise blocks. */
    private static final float FX = 0.75f;

    /**
     * Draws in the unit space set up by itemSpace, so every coordinate here is relative to the
     * item model's corner. The seed shifts each wielder's phases so that two blades nearby don't
     * animate in step.
     */
    static void blade(PoseStack ps, MultiBufferSource buffers, float time, int seed, ItemStack stack) {
        VertexConsumer vc = buffers.m_6299_(RenderType.m_234338_(CUBE));
        final boolean katana = stack.m_150930_(ModRonin.KATANA.get());
        float x0 = katana ? 0.36f : 0.34375f;
        float y0 = katana ? 0.36f : 0.40625f;
        float x1 = katana ? 1.08f : 0.9375f;
        float y1 = katana ? 1.08f : 0.96875f;
        int n = CUBES;
        float spread = 0f;          // extra sideways scatter of the cubes
        float size = 1f;            // cube size multiplier
        if (stack.m_41720_() instanceof ApocalypseSwordItem) {
            // The Apocalypse line is vertical and runs beyond the 0..1 model box (from -0.42 to
            // 1.80), which makes it longer than the katana and default diagonals.
            x0 = 0.50f;  y0 = -0.42f;   // lower end of the blade line
            x1 = 0.50f;  y1 = 1.80f;    // upper end of the blade line
            n = 110; spread = 0.09f;    // denser, scattered sideways
            size = 0.42f;               // smaller cubes
        }
        for (int i = 0; i < n; i++) {
            // A step of 0.618 per index spreads the phases evenly over [0,1). For example, i=1
            // gives 0.618 and i=2 gives 0.236. Seed and time must be non-negative, because Java's
            // % keeps the sign and a negative result would push t below the base.
            float seedF = (i * 0.618f + seed * 0.13f) % 1f;
            // Each cube travels base to tip once every 1/0.045 ≈ 22.2 time units, then jumps back
            // to the base.
            float t = (time * 0.045f + seedF) % 1f;          // base -> tip -> reset
            float wob = Mth.m_14031_(time * 0.7f + i * 2.3f) * 0.05f * FX;
            // The scatter term is ((i*37)%11)/10 centred to -0.5..0.5, then scaled to ±spread. For
            // example, i=1 gives (4/10 - 0.5)*2*0.09 = -0.018. It only applies when spread > 0.
            float px = Mth.m_14179_(t, x0, x1) + wob * 0.7f
                    + ((spread > 0f) ? (((i * 37 % 11) / 10.0f - 0.5f) * 2f * spread) : 0f);
            float py = Mth.m_14179_(t, y0, y1) - wob * 0.7f;
            // Even cubes sit in front of the 0.5 mid-plane and odd cubes behind it, each 0.01 to
            // 0.19 away before the FX scaling.
            float pz = 0.5f + (((i & 1) == 0 ? 1 : -1)
                    * (0.10f + 0.09f * Mth.m_14031_(time * 0.5f + i * 1.7f))) * FX;     // front/back
            // Every third cube drifts off the line as it rises, alternating sides by parity. At
            // t=1 it sits 0.26*0.75 = 0.195 sideways and 0.165 up from the line.
            if (i % 3 == 0) {          // occasional runaway cube
                px += ((i % 2 == 0) ? 1 : -1) * t * 0.26f * FX;
                py += t * 0.22f * FX;
            }
            // This is 0 at the base and tip and 1 halfway, so cubes grow in and shrink out, which
            // hides the wrap from tip back to base.
            float life = Mth.m_14031_(t * 3.1415927f);       // ease in and out
            // The base half-size steps from 0.15 to 0.25 by (i*7)%5 and is scaled to 45–100% by
            // life. For example, i=1 at full life gives 0.20*0.75 = 0.15, or 0.063 on the
            // Apocalypse.
            float s = (0.15f + 0.10f * ((i * 7) % 5) / 4f)
                    * (0.45f + 0.55f * life) * FX * size;
            // The palette index advances one step every 5 time units. The modulo keeps the index
            // in range for non-negative time.
            float[] c = MANA[(i + (int) (time * 0.2f)) % MANA.length];
            float a = 0.80f + 0.20f * life;

            ps.m_85836_();
            ps.m_252880_(px, py, pz);
            // Per-cube offsets of 40 and 25 on two different axes keep neighbouring cubes from
            // tumbling in step.
            ps.m_252781_(Axis.f_252529_.m_252977_(time * 9f + i * 40f));
            ps.m_252781_(Axis.f_252436_.m_252977_(time * 7f + i * 25f));
            cube(ps, vc, s, c[0], c[1], c[2], a);
            ps.m_85849_();
        }

        // A few brighter sparks tracing the blade edge so the shape reads at a glance.
        // The Apocalypse gets more of them.
        int ec = (spread > 0f) ? 28 : 9;
        // The bound is inclusive, so ec+1 sparks (10 or 29) cover both ends of the line. ec is
        // never 0, so t never divides by zero.
        for (int i = 0; i <= ec; i++) {
            float t = (float) i / ec;
            ps.m_85836_();
            ps.m_252880_(Mth.m_14179_(t, x0, x1), Mth.m_14179_(t, y0, y1), 0.5f);
            ps.m_252781_(Axis.f_252403_.m_252977_(45f));
            float tw = 0.75f + 0.25f * Mth.m_14031_(time * 0.4f + i);
            // Two nested flattened boxes are drawn: a dim outer shell and an inner core about half
            // its size, paler and more opaque.
            cubeBox(ps, vc, 0.1275f * size, 0.075f * size, 0.0975f * size, 0.35f, 0.68f, 1f, 0.60f * tw);
            cubeBox(ps, vc, 0.0675f * size, 0.0375f * size, 0.052500002f * size, 0.85f, 0.95f, 1f, 0.75f * tw);
            ps.m_85849_();
        }
    }

    /** A cube of half-size s at the pose origin. */
    private static void cube(PoseStack ps, VertexConsumer vc, float s, float r, float g, float b, float a) {
        cubeBox(ps, vc, s, s, s, r, g, b, a);
    }

    // face quad corners; corner bits: bit0 = x, bit1 = y, bit2 = z
    private static final int[][] FACES = {
            {0, 2, 3, 1}, {4, 5, 7, 6},   // -z / +z
            {0, 1, 5, 4}, {2, 6, 7, 3},   // -y / +y
            {0, 4, 6, 2}, {1, 3, 7, 5}};  // -x / +x
    private static final float[][] NORMALS = {
            {0, 0, -1}, {0, 0, 1}, {0, -1, 0}, {0, 1, 0}, {-1, 0, 0}, {1, 0, 0}};
    /**
     * These are per-face brightness factors in FACES order. They stand in for scene lighting,
     * which is ignored: the bottom is darkest and the top is full.
     */
    private static final float[] SHADE = {0.85f, 0.85f, 0.65f, 1f, 0.90f, 0.90f};

    /** Box with half-extents hx/hy/hz at the pose origin, flat-shaded per face,
     *  drawn double-sided at full brightness. */
    private static void cubeBox(PoseStack ps, VertexConsumer vc, float hx, float hy, float hz,
                                float r, float g, float b, float a) {
        Matrix4f pose = ps.m_85850_().m_252922_();
        Matrix3f normal = ps.m_85850_().m_252943_();
        for (int f = 0; f < 6; f++) {
            float sh = SHADE[f];
            // k runs 0,1,2,3 and then 3,2,1,0. The reversed pass flips the winding, so each face
            // shows from both sides whatever the culling.
            for (int v = 0; v < 8; v++) {   // each face twice, the second pass reversed
                int k = v < 4 ? v : 7 - v;
                int corner = FACES[f][k];
                // For example, corner 5 (binary 101) maps to (+hx, -hy, +hz).
                float x = (corner & 1) == 0 ? -hx : hx;
                float y = (corner & 2) == 0 ? -hy : hy;
                float z = (corner & 4) == 0 ? -hz : hz;
                vc.m_252986_(pose, x, y, z).m_85950_(r * sh, g * sh, b * sh, a)
                        .m_7421_(k == 1 || k == 2 ? 1f : 0f, k >= 2 ? 1f : 0f)
                        .m_86008_(OverlayTexture.f_118083_).m_85969_(15 << 20 | 15 << 4)
                        .m_252939_(normal, NORMALS[f][0], NORMALS[f][1], NORMALS[f][2]).m_5752_();
            }
        }
    }

    /** Position the held item the way the game renders it, then our space sits at
     *  the model-pixel origin. The Forge transform hook applies the item model's
     *  own display transforms for the given context. */
    private static void itemSpace(PoseStack ps, ItemStack stack, LivingEntity holder,
                                  ItemDisplayContext ctx, boolean left) {
        Minecraft mc = Minecraft.m_91087_();
        BakedModel model =
                mc.m_91291_().m_174264_(stack, holder.m_9236_(), holder, holder.m_19879_());
        // The left flag mirrors the display transform for the left hand.
        ForgeHooksClient.handleCameraTransforms(ps, model, ctx, left);
        // This shift is what lets pz = 0.5 in blade land on the model's middle plane.
        ps.m_252880_(-0.5f, -0.5f, -0.5f);          // model units, blade starting at (0,0,0)
    }

    /** Third-person blade on any humanoid wielder, posed like a held item:
     *  the wielder model's own arm transform plus the item's display transform. */
    static void thirdPerson(PoseStack ps, MultiBufferSource buffers,
                            LivingEntity entity,
                            HumanoidModel<?> model, ItemStack stack, HumanoidArm arm, float time) {
        boolean left = arm == HumanoidArm.LEFT;
        ps.m_85836_();
        // These steps follow vanilla's item-in-hand order. They must come before itemSpace,
        // because each rotation is applied in the frame left by the previous one.
        model.m_6002_(arm, ps);
        // same rotation vanilla applies to an item held in hand
        ps.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
        ps.m_252781_(Axis.f_252436_.m_252977_(180.0F));
        // nudge into the hand, as vanilla does
        ps.m_252880_((left ? -1 : 1) / 16.0F, 0.125F, -0.625F);
        itemSpace(ps, stack, entity,
                left ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
                left);
        // The entity id seeds the phases, so each wielder's cubes differ.
        blade(ps, buffers, time, entity.m_19879_(), stack);
        ps.m_85849_();
    }

    /** Blade VFX on imbued ronin while they attack (see {@link ImbueRender#thirdPerson}). */
    public static final class RoninLayer
            extends RenderLayer<RoninEntity, RoninRenderer.RoninModel> {
        public RoninLayer(RenderLayerParent<RoninEntity, RoninRenderer.RoninModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack ps, MultiBufferSource buffers, int light,
                           RoninEntity ronin, float limbSwing, float limbAmount,
                           float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            // Drawn only while the ronin is imbued and attack() is non-zero; it always uses the
            // right arm.
            if (!ronin.imbued() || ronin.attack() == 0) return;
            thirdPerson(ps, buffers, ronin, this.m_117386_(), ronin.m_21205_(),
                    HumanoidArm.RIGHT, ageInTicks);
        }
    }

    /** Blade VFX on imbued players holding a sword in the main hand, anchored at
     *  their main arm. */
    public static final class PlayerLayer
            extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
        public PlayerLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack ps, MultiBufferSource buffers, int light,
                           AbstractClientPlayer player, float limbSwing, float limbAmount,
                           float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            if (!WeaponSkillClient.imbued(player)
                    || !SwordTree.isSword(player.m_21205_())) return;
            thirdPerson(ps, buffers, player, this.m_117386_(), player.m_21205_(),
                    player.m_5737_(), ageInTicks);
        }
    }

    /** Add the blade layer to every player model, like vanilla's item-in-hand. */
    @Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT,
            bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class ImbueLayers {
        @SubscribeEvent
        public static void addImbueLayers(EntityRenderersEvent.AddLayers event) {
            // Every player skin has its own renderer, so each one needs its own layer.
            for (String skin : event.getSkins()) {
                if (event.getSkin(skin) instanceof PlayerRenderer renderer) {
                    renderer.m_115326_(new PlayerLayer(renderer));
                }
            }
        }
    }

    /** Local-player first-person blade VFX over the main hand, posed along the
     *  vanilla held-item swing transform. */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onImbueHand(RenderHandEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        AbstractClientPlayer p = mc.f_91074_;
        // Running at LOW priority lets this see cancellations by earlier handlers. If the hand is
        // hidden, the blade is hidden too.
        if (p == null || event.isCanceled()) return;
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!WeaponSkillClient.imbued(p)
                || !SwordTree.isSword(event.getItemStack())) return;

        boolean right = p.m_5737_() == HumanoidArm.RIGHT;
        // s mirrors every x offset and rotation sign for left-handed players.
        float s = right ? 1f : -1f;
        float sp = event.getSwingProgress();
        // Higher equip progress lowers the hand by up to 0.6 on the y axis.
        float eq = event.getEquipProgress();

        PoseStack ps = event.getPoseStack();
        ps.m_85836_();
        // the vanilla swing clip (hand sweeping around the view)...
        float smooth = Mth.m_14116_(sp);
        ps.m_252880_(s * (-0.4f * Mth.m_14031_(smooth * (float) Math.PI)),
                0.2f * Mth.m_14031_(smooth * ((float) Math.PI * 2f)),
                -0.2f * Mth.m_14031_(sp * (float) Math.PI));
        ps.m_252880_(s * 0.56f, -0.52f + eq * -0.6f, -0.72f);
        ps.m_252781_(Axis.f_252436_.m_252977_(s * (45f + Mth.m_14031_(sp * sp * (float) Math.PI) * -20f)));
        float f1 = Mth.m_14031_(smooth * (float) Math.PI);
        ps.m_252781_(Axis.f_252403_.m_252977_(s * f1 * -20f));
        ps.m_252781_(Axis.f_252529_.m_252977_(f1 * -80f));
        ps.m_252781_(Axis.f_252436_.m_252977_(s * -45f));

        // same item space + blade VFX as the rest of the pipeline
        com.ralsania.client.ImbueRender.itemSpace(
                ps, event.getItemStack(), p,
                right ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                      : ItemDisplayContext.FIRST_PERSON_LEFT_HAND,
                !right);
        // The partial tick is added so the animation moves smoothly between ticks.
        com.ralsania.client.ImbueRender.blade(ps, event.getMultiBufferSource(),
                p.f_19797_ + event.getPartialTick(), p.m_19879_(), event.getItemStack());
        ps.m_85849_();
    }
}

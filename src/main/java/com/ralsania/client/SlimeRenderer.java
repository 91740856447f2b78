package com.ralsania.client;

import com.ralsania.item.SlimeToolItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.ShieldModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Renders the slime tool: a tinted goo cube that bobs and spins with
 * {@link FireBlockRenderer}'s timing, or the vanilla shield model (via
 * {@link ShieldModel}) with a tinted plate while in shield form.
 *
 * <p>{@link #morph}: switching into a non-shield form plays a short
 * squash-and-stretch with slime particles and a sound. Shield entry is
 * instant.</p>
 */
public class SlimeRenderer extends BlockEntityWithoutLevelRenderer {

    private static final ResourceLocation CUBE =
            new ResourceLocation("ralsania", "textures/item/slime_block_gray.png");
    private static final ResourceLocation PLATE =
            new ResourceLocation("ralsania", "textures/entity/slime_shield.png");
    private static final ResourceLocation HANDLE =
            new ResourceLocation("textures/entity/shield_base_nopattern.png");

    /** Flourish duration in client ticks. */
    public static final int MORPH_TICKS = 6;

    /**
     * Built on the first shield render and then reused.
     */
    private ShieldModel model;

    /** Per player: last form seen, to spot a switch. */
    private static final Map<Integer, SlimeToolItem.Form> LAST_FORM =
            new HashMap<>();

    /** Stacks mid-morph, mapped to their start timestamp; weak so that
     *  discarded stacks clear themselves. */
    private static final Map<ItemStack, Long> MORPHING =
            new WeakHashMap<>();

    public SlimeRenderer() {
        super(Minecraft.m_91087_().m_167982_(),
                Minecraft.m_91087_().m_167973_());
    }

    /** Client item extensions that hand out one lazily created renderer. */
    public static IClientItemExtensions extensions() {
        // The renderer is created on the first getCustomRenderer call. Each extensions() result
        // holds its own renderer.
        return new IClientItemExtensions() {
            private SlimeRenderer renderer;

            @Override
            public net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer
                    getCustomRenderer() {
                if (renderer == null) {
                    renderer = new SlimeRenderer();
                }
                return renderer;
            }
        };
    }

    /** Called every client tick: start the morph when a held slime tool's
     *  form changes. */
    public static void tick() {
        Minecraft mc = Minecraft.m_91087_();
        // With no level, the remembered forms are dropped, so entity ids from a previous level
        // cannot be taken for a form switch.
        if (mc.f_91073_ == null) {
            LAST_FORM.clear();
            return;
        }
        long now = ClientClock.now();
        for (Player player : mc.f_91073_.m_6907_()) {
            ItemStack stack = player.m_21205_();
            // Forgetting the form when the tool is not held makes the next grab count as a first
            // sighting rather than a switch.
            if (!SlimeToolItem.holds(stack)) {
                LAST_FORM.remove(player.m_19879_());
                continue;
            }
            SlimeToolItem.Form form = SlimeToolItem.form(stack);
            SlimeToolItem.Form before =
                    LAST_FORM.put(player.m_19879_(), form);
            // A first sighting (before == null) never animates, and neither does a switch into
            // SHIELD.
            if (before != null && before != form
                    && form != SlimeToolItem.Form.SHIELD) {
                // Keyed by this stack object. The entry is removed only when morph() sees the
                // flourish finished, or when the stack is collected.
                MORPHING.put(stack, now);
                Vec3 look = player.m_20154_();
                // Particles start 0.7 along the look vector and 0.35 lower.
                Vec3 hand = player.m_146892_()
                        .m_82549_(look.m_82490_(0.7))
                        .m_82520_(0, -0.35, 0);
                for (int i = 0; i < 10; i++) {
                    mc.f_91073_.m_7106_(new ItemParticleOption(
                                    ParticleTypes.f_123752_,
                                    new ItemStack(Items.f_42518_)),
                            hand.f_82479_, hand.f_82480_, hand.f_82481_,
                            (player.m_217043_().m_188500_() - 0.5) * 0.2,
                            player.m_217043_().m_188500_() * 0.15,
                            (player.m_217043_().m_188500_() - 0.5) * 0.2);
                }
                mc.f_91073_.m_7785_(player.m_20185_(), player.m_20186_(),
                        player.m_20189_(),
                        SoundEvents.f_12470_, SoundSource.PLAYERS,
                        0.7F, 1.2F + player.m_217043_().m_188501_() * 0.3F,
                        false);
            }
        }
    }

    /** The morph's 0..1 progress, or -1 when none. */
    public static float morph(ItemStack stack) {
        Long start = MORPHING.get(stack);
        Minecraft mc = Minecraft.m_91087_();
        if (start == null || mc.f_91073_ == null) {
            return -1f;
        }
        // Progress counts in ticks, including the partial tick. For example, start=100, now=103
        // and partial 0.5 give 3.5/6 ≈ 0.58.
        float p = (ClientClock.now() - start + mc.m_91296_()) / MORPH_TICKS;
        // The finished morph clears itself here, so the next render of this stack returns -1.
        if (p >= 1f) {
            MORPHING.remove(stack);
            return -1f;
        }
        // The clamp keeps a start later than now at 0 instead of a negative value. A negative
        // value would read as "no morph".
        return Math.max(0f, p);
    }

    /** The flourish's vertical squash factor: a decaying sine over the
     *  morph, 0 when no morph plays. */
    public static float wobble(float morph) {
        // Three half-waves that shrink linearly to 0 at the end. For example, morph=1/6 gives 0.45
        // × sin(π/2) × 5/6 = 0.375. Negative lobes stretch the cube instead of squashing it.
        return morph < 0f ? 0f : 0.45f * Mth.m_14031_(morph * 3.1415927f
                * 3f) * (1f - morph);
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext context,
                          PoseStack poseStack, MultiBufferSource buffer,
                          int light, int overlay) {
        // While a morph plays the cube is drawn even in shield form; the
        // shield model shows once it has finished.
        float morph = morph(stack);
        if (morph < 0f
                && SlimeToolItem.form(stack) == SlimeToolItem.Form.SHIELD) {
            renderShield(stack, poseStack, buffer, light, overlay);
            return;
        }
        poseStack.m_85836_();
        // The cube is centred in the item's unit space. The GUI gets no bob, so inventory icons
        // stay still.
        poseStack.m_252880_(0.5f, 0.5f + (context == ItemDisplayContext.GUI
                ? 0f : FireBlockRenderer.bob()), 0.5f);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(
                FireBlockRenderer.spinDegrees()));
        float w = wobble(morph);
        // Squash keeps a rough volume by widening x and z by half the height loss. For example,
        // w=0.375 gives a height of 0.625 and a width of 1.1875.
        poseStack.m_85841_(1f + 0.5f * w, 1f - w, 1f + 0.5f * w);
        drawSlimeCube(poseStack, buffer, color(stack), light, overlay);
        poseStack.m_85849_();
    }

    /** The stack's tint color. */
    public static int color(ItemStack stack) {
        // Stacks whose item is not a SlimeToolItem fall back to this fixed green.
        return stack.m_41720_() instanceof SlimeToolItem slime
                ? slime.m_41121_(stack) : 0x7CCB63;
    }

    /** The goo cube: a denser inner cube inside a translucent shell, both
     *  tinted with {@code color}. */
    public static void drawSlimeCube(PoseStack poseStack, MultiBufferSource buffer,
                                     int color, int light, int overlay) {
        // Only the low 24 bits (0xRRGGBB) are read, and any alpha byte is ignored. For example,
        // 0x7CCB63 gives r=124/255 ≈ 0.49.
        float r = ((color >> 16) & 0xFF) / 255f;
        float g = ((color >> 8) & 0xFF) / 255f;
        float b = (color & 0xFF) / 255f;
        VertexConsumer vc = buffer.m_6299_(
                RenderType.m_110473_(CUBE));
        // The inner cube is drawn first, darker and more opaque. Its UV span of 0.1875..0.8125
        // (0.625) equals its width (2 × 0.3125), so it keeps the same texel size as the 1.0-wide
        // shell, which maps 0..1.
        cube(poseStack, vc, 0.3125f, 0.1875f, 0.8125f,
                r * 0.8f, g * 0.8f, b * 0.8f, 0.85f, light, overlay);
        cube(poseStack, vc, 0.5f, 0f, 1f, r, g, b, 0.42f, light, overlay);
    }

    private static void cube(PoseStack poseStack, VertexConsumer vc,
                             float half, float u0, float u1,
                             float r, float g, float b, float a,
                             int light, int overlay) {
        Matrix4f m = poseStack.m_85850_().m_252922_();
        Matrix3f n = poseStack.m_85850_().m_252943_();
        // Six faces: four corners (x, y, z each), then the normal.
        float h = half;
        // Each row holds 15 floats: corner i at i*3..i*3+2, and the normal at 12..14.
        float[][] faces = {
                {-h, -h, -h,  h, -h, -h,  h,  h, -h, -h,  h, -h,  0,  0, -1},
                { h, -h,  h, -h, -h,  h, -h,  h,  h,  h,  h,  h,  0,  0,  1},
                {-h, -h,  h, -h, -h, -h, -h,  h, -h, -h,  h,  h, -1,  0, 0},
                { h, -h, -h,  h, -h,  h,  h,  h,  h,  h,  h, -h,  1,  0,  0},
                {-h,  h, -h,  h,  h, -h,  h,  h,  h, -h,  h,  h,  0,  1, 0},
                {-h, -h,  h,  h, -h,  h,  h, -h, -h, -h, -h, -h,  0, -1, 0}
        };
        // The same u0/u1 pair serves as both u and v, so every face samples the square [u0,u1]
        // region.
        float[][] uv = {{u0, u1}, {u1, u1}, {u1, u0}, {u0, u0}};
        for (float[] f : faces) {
            for (int i = 0; i < 4; i++) {
                vc.m_252986_(m, f[i * 3], f[i * 3 + 1], f[i * 3 + 2])
                        .m_85950_(r, g, b, a)
                        .m_7421_(uv[i][0], uv[i][1])
                        .m_86008_(overlay).m_85969_(light)
                        .m_252939_(n, f[12], f[13], f[14]).m_5752_();
            }
        }
    }

    private void renderShield(ItemStack stack, PoseStack poseStack,
                              MultiBufferSource buffer, int light, int overlay) {
        if (model == null) {
            model = new ShieldModel(Minecraft.m_91087_().m_167973_()
                    .m_171103_(ModelLayers.f_171179_));
        }
        int color = color(stack);
        float r = ((color >> 16) & 0xFF) / 255f;
        float g = ((color >> 8) & 0xFF) / 255f;
        float b = (color & 0xFF) / 255f;
        poseStack.m_85836_();
        // ShieldModel is drawn flipped in vanilla's item renderer (scale -1).
        poseStack.m_85841_(1f, -1f, -1f);
        // Handle is the untinted wood, as ShieldItem renders it.
        VertexConsumer handle = ItemRenderer.m_115222_(buffer,
                model.m_103119_(HANDLE), true, stack.m_41790_());
        model.m_103711_().m_104306_(poseStack, handle, light, overlay,
                1f, 1f, 1f, 1f);
        // Plate is tinted with the stack's color, slightly translucent.
        VertexConsumer plate = ItemRenderer.m_115222_(buffer,
                RenderType.m_110473_(PLATE), true, stack.m_41790_());
        model.m_103701_().m_104306_(poseStack, plate, light, overlay,
                r, g, b, 0.75f);
        poseStack.m_85849_();
    }
}

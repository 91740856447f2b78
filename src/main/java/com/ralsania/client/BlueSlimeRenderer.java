package com.ralsania.client;

import com.ralsania.slime.BlueSlimeEntity;
import com.ralsania.slime.ModSlimes;
import com.ralsania.slime.SlimeKingEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Box-built slime renderer shared by two entity types: the blue slime and
 * the slime king. The body squashes and stretches, a core spins inside,
 * the eyes blink, and the king gets brows and a gold crown.
 */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class BlueSlimeRenderer<T extends Mob> extends EntityRenderer<T> {

    private static final ResourceLocation TEX =
            new ResourceLocation("ralsania", "textures/entity/blue_slime.png");
    // used instead of TEX while the king is enraged
    private static final ResourceLocation RAGE_TEX =
            new ResourceLocation("ralsania", "textures/entity/slime_king_rage.png");

    // tiles: (0,2) gel, (1,2) core, (2,2) dark, (3,2) gold
    private static final SkinBox.Skin GEL = SkinBox.Skin.all(SkinBox.tile(0, 2));
    private static final SkinBox.Skin CORE = SkinBox.Skin.all(SkinBox.tile(1, 2));
    private static final SkinBox.Skin DARK = SkinBox.Skin.all(SkinBox.tile(2, 2));
    private static final SkinBox.Skin GOLD = SkinBox.Skin.all(SkinBox.tile(3, 2));

    public BlueSlimeRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @SubscribeEvent
    public static void registerSlimeRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModSlimes.BLUE_SLIME.get(), ctx -> new BlueSlimeRenderer<>(ctx));
        event.registerEntityRenderer(ModSlimes.SLIME_KING.get(), ctx -> new BlueSlimeRenderer<>(ctx));
    }

    @Override
    public ResourceLocation m_5478_(T e) {
        // Always TEX; the rage texture is chosen only in the render method.
        return TEX;
    }

    /**
     * Smoothstep on t clamped to [0, 1]. Example: 0.25 gives 0.15625 and 0.5 gives 0.5.
     */
    private static float ease(float t) {
        t = Mth.m_14036_(t, 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }

    @Override
    public void m_7392_(T e, float yaw, float partial, PoseStack stack, MultiBufferSource buffers, int light) {
        boolean king = e instanceof SlimeKingEntity;
        float age = e.f_19797_ + partial;
        // These casts hold only for the two entity types registered above; any other Mob here
        // would throw ClassCastException.
        int state = king ? ((SlimeKingEntity) e).state() : ((BlueSlimeEntity) e).state();
        float st = (king ? ((SlimeKingEntity) e).stateAge() : ((BlueSlimeEntity) e).stateAge()) + partial;
        int landTick = king ? ((SlimeKingEntity) e).landTick : ((BlueSlimeEntity) e).landTick;
        // King: 4.5x size, scaled by its grow-in.
        float size = king ? 4.5F * ((SlimeKingEntity) e).growScale(partial) : 1.0F;
        // shadow follows the size
        this.f_114477_ = size * 0.45F;

        // ── vertical squash-stretch ──────────────────────────────────
        // Idle breathing, a damped wobble after landing, and a stretch
        // from vertical speed while airborne.
        float q =  Mth.m_14031_(age * 0.12F) * 0.03F;
        // landT counts ticks since landing. The damped cosine starts at q -= 0.30 and decays by
        // e^(-landT/5); by 24 ticks it is about 0.0025, where it is cut off.
        float landT = e.f_19797_ - landTick + partial;
        if (landT < 24.0F) q += -0.30F * (float) Math.exp(-landT / 5.0F)
                * Mth.m_14089_(landT * 1.1F);
        if (!e.m_20096_()) {
            // Vertical speed × 0.6, clamped to [-0.12, 0.22], so rising can stretch further than
            // falling can squash.
            q += Mth.m_14036_((float) e.m_20184_().f_82480_ * 0.6F, -0.12F, 0.22F);
        }
        float lean = 0.0F;   // tilt (degrees)
        float shiver = 0.0F; // horizontal shimmy
        boolean glowCrown = false;
        // an enraged king shivers and its crown glows
        boolean rage = king && ((SlimeKingEntity) e).enraged();
        if (rage) { shiver = 0.012F; glowCrown = true; }
        if (king) {
            switch (state) {
                case 1: // crouch with a growing shiver
                    q -= 0.38F * ease(st / 18.0F);
                    shiver = 0.02F * ease(st / 18.0F);
                    break;
                case 3: // fading pulsing bounce, crown glows
                    // The fade factor reaches 0 at st = 30.
                    q += Mth.m_14031_(st * 1.4F) * 0.14F * (1.0F - st / 30.0F);
                    glowCrown = true;
                    break;
                case 4: // crouch and rear back
                    q -= 0.22F * ease(st / 20.0F);
                    lean = -14.0F * ease(st / 20.0F);
                    shiver = 0.015F;
                    break;
                case 5: // stretch and lean forward
                    q += 0.08F;
                    lean = 18.0F;
                    break;
                default:
                    break;
            }
            if (((SlimeKingEntity) e).growing()) q += Mth.m_14031_(age * 0.9F) * 0.08F;
        } else if (state == 1) { // crouch and shiver
            q -= 0.30F * ease(st / 14.0F);
            shiver = 0.02F;
        } else if (state == 2) { // stretch and lean forward
            q += 0.08F;
            lean = 20.0F;
        }
        // Keeps sy within [0.55, 1.40].
        q = Mth.m_14036_(q, -0.45F, 0.40F);

        float sy = 1.0F + q;
        // Keeps sxz² × sy = 1, so the body's volume holds while it squashes. Example: q = -0.3
        // gives sy = 0.7 and sxz ≈ 1.195.
        float sxz = 1.0F / Mth.m_14116_(Math.max(0.2F, 1.0F + q));
        // the face follows the body yaw, not the head's
        float bodyYaw = Mth.m_14189_(partial, e.f_20884_, e.f_20883_);
        int ov = e.f_20916_ <= 0 && e.f_20919_ <= 0
                ? OverlayTexture.f_118083_ : OverlayTexture.m_118090_(0.0F, true);
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110473_(rage ? RAGE_TEX : TEX));

        stack.m_85836_();
        stack.m_252781_(Axis.f_252436_.m_252977_(-bodyYaw));
        if (shiver > 0.0F) {
            // Scaled by size so the king's shimmy grows with it. The 3.3 and 2.9 rates differ so
            // the path is not a straight back-and-forth.
            stack.m_85837_(Mth.m_14031_(age * 3.3F) * shiver * size, 0,
                    Mth.m_14089_(age * 2.9F) * shiver * size);
        }
        // Applied after yaw and shimmy but before scale, so the tilt angle does not depend on the
        // squash.
        stack.m_252781_(Axis.f_252529_.m_252977_(lean)); // tilt about the feet
        // Everything below this is drawn in unit body space, with the feet at y = 0.
        stack.m_85841_(size * sxz, size * sy, size * sxz);

        // core, bobbing and slowly spinning inside the body
        float bob = Mth.m_14031_(age * 0.09F) * 0.03F;
        // Own push/pop so the core's spin does not carry over to the eyes and body.
        stack.m_85836_();
        stack.m_85837_(0.0D, 0.39D + bob, 0.0D);
        stack.m_252781_(Axis.f_252436_.m_252977_(age * 1.5F));
        SkinBox.box(stack, vc, CORE, light, ov, -0.20F, -0.19F, -0.20F, 0.20F, 0.19F, 0.20F);
        stack.m_85849_();

        // blink — every so often the eyes shrink shut (periodic off the
        // age, per-entity phase via the id)
        int blinkPhase = (e.f_19797_ + e.m_19879_() * 13) % 90;
        float blinkK = blinkPhase < 4 ? 0.2F : 1.0F;
        for (int s = -1; s <= 1; s += 2) {
            float x0 = s > 0 ? 0.09F : -0.25F;
            // Eye bottoms stay at 0.56, so a blink shrinks the height from 0.16 to 0.032 toward
            // the bottom.
            float y1 = 0.56F + 0.16F * blinkK;
            SkinBox.box(stack, vc, DARK, light, ov, x0, 0.56F, 0.38F, x0 + 0.16F, y1, 0.44F);
            if (king) {
                // heavy brow ridge over each eye
                float bx = s > 0 ? 0.07F : -0.29F;
                // The right brow sits 0.03 higher than the left.
                SkinBox.box(stack, vc, DARK, light, ov,
                        bx, 0.76F + (s > 0 ? 0.03F : 0.0F), 0.39F,
                        bx + 0.22F, 0.80F + (s > 0 ? 0.03F : 0.0F), 0.45F);
            }
        }
        // mouth — opens wider during the king's state 3
        float mouth = state == (king ? 3 : -1) ? 0.08F : 0.03F;
        SkinBox.box(stack, vc, DARK, light, ov, -0.09F, 0.38F, 0.38F, 0.09F, 0.38F + mouth, 0.44F);

        // ── the deforming gel body ───────────────────────────────────
        SkinBox.box(stack, vc, GEL, light, ov, -0.50F, 0.07F, -0.50F, 0.50F, 0.90F, 0.50F); // bulge
        SkinBox.box(stack, vc, GEL, light, ov, -0.43F, 0.90F, -0.43F, 0.43F, 1.00F, 0.43F); // top
        SkinBox.box(stack, vc, GEL, light, ov, -0.43F, 0.00F, -0.43F, 0.43F, 0.07F, 0.43F); // base band

        // ── the King's gold crown, on top of the body ───────────────
        if (king) {
            int cl = glowCrown ? 0xF000F0 : light; // full bright when glowing
            float y0 = 1.0F, h = 0.10F, r = 0.26F;
            // Four 0.04-thick walls form a hollow square band of half-width r.
            SkinBox.box(stack, vc, GOLD, cl, ov, -r, y0, -r, r, y0 + h, -r + 0.04F);
            SkinBox.box(stack, vc, GOLD, cl, ov, -r, y0, r - 0.04F, r, y0 + h, r);
            SkinBox.box(stack, vc, GOLD, cl, ov, -r, y0, -r, -r + 0.04F, y0 + h, r);
            SkinBox.box(stack, vc, GOLD, cl, ov, r - 0.04F, y0, -r, r, y0 + h, r);
            // spikes at the middle of each side
            for (int i = 0; i < 4; i++) {
                // a steps by π/2. Spikes sit 0.02 inside the edge, the middle of the 0.04 wall.
                float a = i * 1.5707964F;
                float cx = Mth.m_14031_(a) * (r - 0.02F);
                float cz = Mth.m_14089_(a) * (r - 0.02F);
                SkinBox.box(stack, vc, GOLD, cl, ov,
                        cx - 0.035F, y0 + h, cz - 0.035F, cx + 0.035F, y0 + h + 0.09F, cz + 0.035F);
                // glowing gem set in the band below each spike
                SkinBox.box(stack, vc, CORE, 0xF000F0, ov,
                        cx - 0.025F, y0 + 0.03F, cz - 0.025F, cx + 0.025F, y0 + 0.07F, cz + 0.025F);
            }
        }
        // Pops the outer pose so super receives the stack without the yaw, tilt and squash.
        stack.m_85849_();
        super.m_7392_(e, yaw, partial, stack, buffers, light);
    }
}

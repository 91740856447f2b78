/*
 * Draws the Ember Boar from EmberBoarModel with a base texture, a glow layer and extra whole-body
 * transforms. Two static subscribers on the client mod bus register this renderer for
 * ForgeWorld.EMBER_BOAR and register the model's layer definition, which the constructor then
 * bakes from. Each frame, m_7546_ applies a breathing scale, and m_7523_ adds a pose chosen by
 * e.state() after the parent's rotation. The glow layer then redraws the model with a pulsing
 * brightness that runs faster when e.enraged() is true.
 */
package com.ralsania.client;

import com.ralsania.primordial.EmberBoarEntity;
import com.ralsania.primordial.ForgeWorld;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class EmberBoarRenderer extends MobRenderer<EmberBoarEntity, EmberBoarModel> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("ralsania", "textures/entity/ember_boar.png");
    // Fullbright emissive pass drawn over the base texture.
    private static final RenderType GLOW = RenderType.m_110488_(new ResourceLocation("ralsania", "textures/entity/ember_boar_glow.png"));

    public EmberBoarRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new EmberBoarModel(ctx.m_174023_(EmberBoarModel.LAYER)), 1.6F);
        // The glow layer draws through m_117386_() with the GLOW render type. It passes the fixed
        // value 0xF000F0 instead of the light argument, so it does not take the world light value
        // used by the base pass.
        this.m_115326_(new RenderLayer<EmberBoarEntity, EmberBoarModel>(this) {
            @Override
            public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light, EmberBoarEntity e, float limb, float limbAmount, float partial, float age, float headYaw, float headPitch) {
                // The same brightness goes into all three colour channels, with alpha at 1. When
                // enraged it is 0.85 plus a 0.15 term at age × 0.45; otherwise it is 0.55 plus a
                // 0.25 term at the slower rate of age × 0.12.
                float brightness = e.enraged() ? 0.85F + 0.15F * Mth.m_14031_(age * 0.45F) : 0.55F + 0.25F * Mth.m_14031_(age * 0.12F);
                VertexConsumer out = buffers.m_6299_(GLOW);
                m_117386_().m_7695_(pose, out, 0xF000F0, OverlayTexture.f_118083_, brightness, brightness, brightness, 1.0F);
            }
        });
    }

    @SubscribeEvent
    public static void registerEmberBoar(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ForgeWorld.EMBER_BOAR.get(), EmberBoarRenderer::new);
    }

    @SubscribeEvent
    public static void registerEmberBoarLayer(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Registers create() under the same LAYER key that the constructor reads through
        // ctx.m_174023_.
        event.registerLayerDefinition(EmberBoarModel.LAYER, EmberBoarModel::create);
    }

    @Override
    public ResourceLocation m_5478_(EmberBoarEntity e) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(EmberBoarEntity e, PoseStack pose, float partial) {
        // Adding the partial tick to the tick count gives a time value that moves smoothly between
        // ticks.
        float t = e.f_19797_ + partial;
        // Only the second scale axis is multiplied by breath, which is 1 plus 0.025 times the
        // oscillation. The other two axes stay at 1.75. Being enraged raises the breathing rate
        // from 0.1 to 0.25.
        float breath = 1.0F + Mth.m_14031_(t * (e.enraged() ? 0.25F : 0.1F)) * 0.025F;
        pose.m_85841_(1.75F, 1.75F * breath, 1.75F);
    }

    /** Whole-body poses per attack state: tilts back, rears up, shakes and sways. */
    @Override
    protected void m_7523_(EmberBoarEntity e, PoseStack pose, float bob, float yaw, float partial) {
        // The parent's transform runs first, so every state pose below is applied on top of it.
        super.m_7523_(e, pose, bob, yaw, partial);
        float t = e.stateAge() + partial;
        switch (e.state()) {
            case 1 -> {
                // The -0.9 and +0.9 offsets around the rotation shift its pivot along the third
                // axis. The tilt ramps linearly to -10 over the first 5 units of t (for example, t
                // 2.5 gives -5), plus a small wobble term.
                pose.m_252880_(0, 0, -0.9F);
                pose.m_252781_(Axis.f_252529_.m_252977_(-10.0F * Math.min(1.0F, t / 5.0F) + Mth.m_14031_(t * 1.4F) * 2.0F));
                pose.m_252880_(0, 0, 0.9F);
            }
            case 2 -> {
                pose.m_252880_(0, 0, -0.9F);
                pose.m_252781_(Axis.f_252529_.m_252977_(-8.0F));
                pose.m_252880_(0, 0, 0.9F);
            }
            case 3 -> {
                // The rise eases in through Mth.m_14031_ while t < 14, then falls linearly to 0 by
                // t 18 and stays there. For example, t 16 gives up 0.5 and a rotation of 38 × 0.5
                // = 19. The pivot offset here is +1, on the opposite side from states 1 and 2.
                float up = t < 14.0F ? Mth.m_14031_(Math.min(1.0F, t / 14.0F) * 1.5707964F)
                        : t < 18.0F ? 1.0F - (t - 14.0F) / 4.0F : 0.0F;
                pose.m_252880_(0, 0, 1.0F);
                pose.m_252781_(Axis.f_252529_.m_252977_(38.0F * up));
                pose.m_252880_(0, 0, -1.0F);
            }
            // State 4 rotates about f_252403_ with no pivot offset, so the shake turns about the
            // current pose origin.
            case 4 -> pose.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14031_(t * 0.5F) * 6.0F));
            case 5, 6 -> {
                // ramp up over 6 ticks, hold, ramp down over the last 6
                boolean rage = e.state() == 5;
                // State 5 lasts 34 units of t and state 6 lasts 26. With len 26: t 3 gives up 0.5,
                // t 6 to 20 holds 1, t 23 gives 0.5, and any t past len is clamped to 0 by
                // Math.max.
                float len = rage ? 34.0F : 26.0F;
                float up = t < 6 ? t / 6.0F : (t > len - 6 ? Math.max(0, (len - t) / 6.0F) : 1.0F);
                pose.m_252880_(0, 0, 1.0F);
                pose.m_252781_(Axis.f_252529_.m_252977_((rage ? 30.0F : 18.0F) * up));
                pose.m_252880_(0, 0, -1.0F);
                // The f_252436_ sway runs only strictly inside the hold window, 6 < t < len - 6,
                // so it never overlaps the ramps.
                if (t > 6 && t < len - 6) {
                    pose.m_252781_(Axis.f_252436_.m_252977_(Mth.m_14031_(t * 1.3F) * (rage ? 9.0F : 6.0F)));
                }
            }
            default -> { }
        }
    }
}

/*
 * Draws the dwarf with a hand-built humanoid mesh, a texture chosen from its beard value, and
 * procedural attack poses. On the mod event bus, create() is registered as the layer for LAYER,
 * and the constructor is registered as the renderer for the dwarf entity type. The constructor
 * builds DwarfModel from the part baked for LAYER, so the part names in create() must match the
 * ones DwarfModel and its superclass look up. Each frame the model shows the lamp or the pack by
 * role, resets every pivot to the shared constants, and then applies the pose chosen by the
 * entity's attack number and attack time.
 */
package com.ralsania.client;

import com.ralsania.primordial.DwarfEntity;
import com.ralsania.primordial.ForgeWorld;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Renderiza al enano con pose procedural (ataque/reaccion) y accesorios por rol. */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class DwarfRenderer extends HumanoidMobRenderer<DwarfEntity, DwarfRenderer.DwarfModel> {

    /**
     * Both registration handlers key on this layer: the layer definition is registered under it,
     * and the renderer constructor bakes its model from it.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(new ResourceLocation("ralsania", "dwarf"), "main");

    /**
     * Five skins; the static block fills them, so the array length is also the modulus used when
     * picking a texture.
     */
    private static final ResourceLocation[] TEXTURES = new ResourceLocation[5];

    // Pivotes de cabeza, brazos y piernas del modelo.
    static final float HEAD_Y = 9F;
    static final float ARM_Y = 10.5F;
    static final float ARM_X = 6F;
    static final float LEG_Y = 18F;
    static final float LEG_X = 2.5F;

    static {
        // Index 0 gets the unsuffixed dwarf.png, and indexes 1 to 4 get dwarf_1.png to
        // dwarf_4.png.
        for (int i = 0; i < TEXTURES.length; i++) {
            TEXTURES[i] = new ResourceLocation("ralsania",
                    i == 0 ? "textures/entity/dwarf.png" : "textures/entity/dwarf_" + i + ".png");
        }
    }

    public DwarfRenderer(EntityRendererProvider.Context ctx) {
        // The 0.50f passed to the superclass is the shadow radius.
        super(ctx, new DwarfModel(ctx.m_174023_(LAYER)), 0.50f);
    }

    @Override
    public ResourceLocation m_5478_(DwarfEntity e) {
        // floorMod keeps the index in 0..4 even for negative beard values: beard 7 gives 2
        // (dwarf_2.png), and beard -1 gives 4 (dwarf_4.png).
        return TEXTURES[Math.floorMod(e.beard(), TEXTURES.length)];
    }

    @SubscribeEvent
    public static void registerDwarfLayer(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(LAYER, DwarfRenderer::create);
    }

    @SubscribeEvent
    public static void registerDwarfRenderer(EntityRenderersEvent.RegisterRenderers event) {
        // The constructor reference runs once per renderer creation, after the layer above has
        // been registered.
        event.registerEntityRenderer(ForgeWorld.DWARF.get(), DwarfRenderer::new);
    }

    private static CubeListBuilder box(int u, int v) {
        return CubeListBuilder.m_171558_().m_171514_(u, v);
    }

    public static LayerDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // The head box spans y -8..0 above its pivot, so at HEAD_Y 9 it covers model y 1..9. The
        // beard, helmet and lamp are children, so they follow the head's rotation.
        PartDefinition head = root.m_171599_("head",
                box(0, 0).m_171481_(-4, -8, -4, 8, 8, 8), PartPose.m_171419_(0, HEAD_Y, 0));
        head.m_171599_("beard", box(32, 0).m_171481_(-4, -3, -5, 8, 8, 2), PartPose.f_171404_);
        head.m_171599_("helmet", box(0, 44).m_171481_(-4.5f, -8.6f, -4.5f, 9, 4, 9), PartPose.f_171404_);
        head.m_171599_("lamp", box(52, 0).m_171481_(-1, -8.2f, -5.6f, 2, 2, 2), PartPose.f_171404_);
        // An empty part named hat at the head pivot, so a part with that name exists but draws
        // nothing.
        root.m_171599_("hat", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0, HEAD_Y, 0));

        // The body hangs from the same pivot as the head; its 9-high box covers y 9..18, so it
        // ends exactly at LEG_Y.
        PartDefinition body = root.m_171599_("body",
                box(0, 16).m_171481_(-5, 0, -3, 10, 9, 6), PartPose.m_171419_(0, HEAD_Y, 0));
        // mochila sobre la espalda.
        body.m_171599_("pack", box(40, 32).m_171481_(-3, 0.5f, 3, 6, 7, 3), PartPose.f_171404_);

        // Brazos a los lados del torso (el pecho ocupa x [-5,5]).
        root.m_171599_("right_arm",
                box(32, 16).m_171481_(-3, -1, -2, 4, 9, 4), PartPose.m_171419_(-ARM_X, ARM_Y, 0));
        // The right arm box runs x -3..1 around -ARM_X, giving -9..-5. The left arm runs -1..3
        // around ARM_X, giving 5..9. Both touch the chest edges at ±5.
        root.m_171599_("left_arm",
                box(32, 16).m_171480_().m_171481_(-1, -1, -2, 4, 9, 4), PartPose.m_171419_(ARM_X, ARM_Y, 0));

        // Piernas; la izquierda usa la textura espejada.
        root.m_171599_("right_leg",
                box(0, 32).m_171481_(-2.5f, 0, -2.5f, 5, 6, 5), PartPose.m_171419_(-LEG_X, LEG_Y, 0));
        // The leg boxes span ±2.5 around ±LEG_X, so they meet at x 0. Each is 6 high from y 18, so
        // their bottoms sit at y 24.
        root.m_171599_("left_leg",
                box(0, 32).m_171480_().m_171481_(-2.5f, 0, -2.5f, 5, 6, 5), PartPose.m_171419_(LEG_X, LEG_Y, 0));
        // All UVs above assume a 64×64 texture.
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    /**
     * One model instance serves every dwarf this renderer draws, so any pose value left over from
     * one entity carries into the next unless it is reset.
     */
    public static class DwarfModel extends HumanoidModel<DwarfEntity> {
        private final ModelPart lamp;
        private final ModelPart pack;

        public DwarfModel(ModelPart root) {
            super(root);
            // These lookups follow the names given in create(); renaming a part there without
            // renaming it here breaks model construction.
            this.lamp = root.m_171324_("head").m_171324_("lamp");
            this.pack = root.m_171324_("body").m_171324_("pack");
        }

        @Override
        public void m_6973_(DwarfEntity e, float limbSwing, float limbSwingAmount, float age,
                            float yaw, float pitch) {
            // The superclass pose runs first, and everything below overrides it.
            super.m_6973_(e, limbSwing, limbSwingAmount, age, yaw, pitch);

            // Roles other than 1 and 2 hide both accessories.
            this.lamp.f_104207_ = e.role() == 1;
            this.pack.f_104207_ = e.role() == 2;

            // restablece posicion de pivotes
            this.f_102808_.f_104201_ = HEAD_Y; this.f_102809_.f_104201_ = HEAD_Y; this.f_102810_.f_104201_ = HEAD_Y;
            // Without this reset, a body rotation set by one dwarf's attack would stay on later
            // dwarves and frames.
            this.f_102810_.f_104203_ = 0F;
            this.f_102811_.f_104201_ = ARM_Y; this.f_102812_.f_104201_ = ARM_Y;
            this.f_102811_.f_104200_ = -ARM_X; this.f_102812_.f_104200_ = ARM_X;
            // Reset del desplazamiento en z de los brazos.
            this.f_102811_.f_104202_ = 0F; this.f_102812_.f_104202_ = 0F;
            this.f_102813_.f_104201_ = LEG_Y; this.f_102814_.f_104201_ = LEG_Y;
            this.f_102813_.f_104200_ = -LEG_X; this.f_102814_.f_104200_ = LEG_X;
            this.f_102813_.f_104202_ = 0F; this.f_102814_.f_104202_ = 0F;

            // The fractional part of age is the partial tick: age 103.4 passes 0.4.
            float a = e.attackTime(age - (int) age); // tiempo de ataque con la fraccion del tick
            // Each attack is split into phases by thresholds on a. Within a phase, k is the phase
            // progress from 0 to 1 and is used as a blend weight.
            switch (e.attack()) {
                case 1 -> {
                    // Wind-up: k reaches 1 at a = 10 and holds until 12. For example, a = 6 gives
                    // k = 0.6.
                    if (a < 12) {
                        float k = Mth.m_14036_(a / 10f, 0, 1);
                        this.f_102811_.f_104203_ = Mth.m_14179_(k, -0.4f, -2.9f);
                        this.f_102811_.f_104205_ = 0.15f * k;
                        this.f_102812_.f_104203_ = -0.7f * k;
                        this.f_102810_.f_104203_ = -0.12f * k;
                    } else if (a < 16) {
                        float k = Mth.m_14036_((a - 12) / 2.5f, 0, 1);
                        this.f_102811_.f_104203_ = Mth.m_14179_(k, -2.9f, -0.25f);
                        this.f_102812_.f_104203_ = Mth.m_14179_(k, -0.7f, 0.3f);
                        this.f_102810_.f_104203_ = Mth.m_14179_(k, -0.12f, 0.3f);
                    } else {
                        float k = Mth.m_14036_((a - 16) / 6f, 0, 1);
                        this.f_102811_.f_104203_ = Mth.m_14179_(k, -0.25f, -0.4f);
                        this.f_102810_.f_104203_ = Mth.m_14179_(k, 0.3f, 0.0f);
                    }
                }
                case 2 -> {
                    // Crouch: ramps to full over 8 ticks and holds until a = 14.
                    if (a < 14) {
                        float k = Mth.m_14036_(a / 8f, 0, 1);
                        this.f_102811_.f_104203_ = 0.8f * k;
                        this.f_102812_.f_104203_ = 0.8f * k;
                        this.f_102810_.f_104203_ = 0.35f * k;
                        this.f_102813_.f_104203_ = -0.5f * k;
                        this.f_102814_.f_104203_ = 0.3f * k;
                    } else if (!e.m_20096_()) {
                        this.f_102811_.f_104203_ = -2.9f;
                        this.f_102812_.f_104203_ = -2.4f;
                        this.f_102813_.f_104203_ = 0.4f;
                        this.f_102814_.f_104203_ = -0.3f;
                    } else {
                        this.f_102811_.f_104203_ = -0.2f;
                        this.f_102812_.f_104203_ = 0.2f;
                        this.f_102810_.f_104203_ = 0.35f;
                    }
                }
                // Raise over 8 ticks and hold until 14, then bring the arm down over just 2 ticks.
                case 3 -> {
                    if (a < 14) {
                        float k = Mth.m_14036_(a / 8f, 0, 1);
                        this.f_102811_.f_104203_ = -2.8f * k;
                        this.f_102811_.f_104205_ = 0.3f * k;
                        this.f_102812_.f_104203_ = -0.8f * k;
                        this.f_102810_.f_104203_ = -0.1f * k;
                    } else {
                        float k = Mth.m_14036_((a - 14) / 2f, 0, 1);
                        this.f_102811_.f_104203_ = Mth.m_14179_(k, -2.8f, -1.4f);
                        this.f_102812_.f_104203_ = -0.3f;
                        this.f_102810_.f_104203_ = 0.2f * k;
                    }
                }
                // Any other attack value adds nothing beyond the reset base pose.
                default -> { }
            }
        }

        @Override
        public void m_6002_(HumanoidArm arm, PoseStack pose) {
            super.m_6002_(arm, pose);
            pose.m_252880_(0.0F, -0.125F, 0.0F); // mano algo mas arriba
        }
    }
}

/*
 * Builds and registers the client-side rendering for the goblin-family mobs. On the mod event bus,
 * two handlers register the layer definitions built by createGoblin, createKing and
 * createGoblinArmor, and a third maps four entity types to renderers, which bake those layers into
 * GoblinModel or HumanoidModel instances. Each frame, GoblinModel first picks arm poses and item
 * scale from the entity's role and held items. It then moves parts back onto the shared pivot
 * constants and overlays the role, spin and king attack poses. The renderers add scaling, spin or
 * lying rotations, per-role textures, an armor layer for goblins and the BoneArmor overlay for the
 * king.
 */
package com.ralsania.client;

import com.ralsania.goblin.CampHunterEntity;
import com.ralsania.goblin.GoblinEntity;
import com.ralsania.goblin.GoblinKingEntity;
import com.ralsania.goblin.ModGoblins;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side models, layers and renderers for goblins, the goblin king and
 * the camp hunter. Ears, nose, tusks and the king's crown are children of the
 * head part, so they follow its rotation.
 */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class GoblinRenderers {
    private GoblinRenderers() {}

    /**
     * Baked by GoblinRenderer; must be registered in registerGoblinLayers before any renderer is
     * constructed.
     */
    public static final ModelLayerLocation GOBLIN =
            new ModelLayerLocation(new ResourceLocation("ralsania", "goblin"), "main");
    /**
     * Baked by KingRenderer with the king flag set, so GoblinModel uses the K_ constants below.
     */
    public static final ModelLayerLocation KING =
            new ModelLayerLocation(new ResourceLocation("ralsania", "goblin_king"), "main");

    // ---- pivot heights / shoulder & hip spread, shared by the models ----
    static final float G_HEAD_Y = 12F;
    /**
     * These values are used twice: when the meshes are built and again in GoblinModel.m_6973_,
     * which writes them back every frame. A change here moves both the layer and the animated
     * pivots. For goblins, the body is built at G_ARM_Y - 1 = 12, which equals G_HEAD_Y, the
     * height the animation later forces the body to.
     */
    static final float G_ARM_Y = 13F;
    static final float G_ARM_X = 4F;
    static final float G_LEG_Y = 19F;
    static final float G_LEG_X = 1.6F;
    static final float K_HEAD_Y = 4F;
    static final float K_ARM_Y = 5.5F;
    static final float K_ARM_X = 9.5F;
    static final float K_LEG_Y = 15F;
    static final float K_LEG_X = 3.2F;

    /**
     * Both layers are supplied as suppliers, so createGoblin and createKing only run when the
     * event asks for the definitions.
     */
    @SubscribeEvent
    public static void registerGoblinLayers(EntityRenderersEvent.RegisterLayerDefinitions e) {
        e.registerLayerDefinition(GOBLIN, GoblinRenderers::createGoblin);
        e.registerLayerDefinition(KING, GoblinRenderers::createKing);
    }

    /**
     * Each entity type comes from a ModGoblins registry object, so this handler relies on those
     * types already being registered when the event fires.
     */
    @SubscribeEvent
    public static void registerGoblinRenderers(EntityRenderersEvent.RegisterRenderers e) {
        e.registerEntityRenderer(ModGoblins.GOBLIN.get(), GoblinRenderer::new);
        e.registerEntityRenderer(ModGoblins.GOBLIN_KING.get(), KingRenderer::new);
        e.registerEntityRenderer(ModGoblins.ORK.get(), OrkRenderer::new);
        // The camp hunter uses a stock humanoid layer and a fixed texture; 0.5F is its shadow
        // radius.
        e.registerEntityRenderer(ModGoblins.CAMP_HUNTER.get(), c ->
                new HumanoidMobRenderer<CampHunterEntity, HumanoidModel<CampHunterEntity>>(c,
                        new HumanoidModel<>(c.m_174023_(ModelLayers.f_171223_)), 0.5F) {
                    @Override public ResourceLocation m_5478_(CampHunterEntity m) {
                        return new ResourceLocation("ralsania", "textures/entity/camp_hunter.png");
                    }
                });
    }

    // ---- model-building helpers -------------------------------------------

    private static CubeListBuilder box(int u, int v) {
        // Every textured box in this file starts here, so each cube's texture origin on the sheet
        // is the (u, v) passed in.
        return CubeListBuilder.m_171558_().m_171514_(u, v);
    }

    /**
     * One flap ear on the head: a two-piece flap tilted back and out, a child
     * of the head so it follows the head.
     *
     * @param side ear side: -1 for the (-x) ear, +1 for the other
     */
    private static void ear(PartDefinition head, String name, int side,
                             float x, float y, float len, float h, int u, int v, int tipU, int tipV) {
        // The sign of side decides the geometry: the -x ear's box runs from -len to 0, and the +x
        // ear's mirrored box runs from 0 to len, so both grow away from the head. The pose's last
        // two values, side * 0.18 and -side * 0.12, mirror the angles between ears. For example,
        // ear_r (side -1) gets -0.18 and 0.12, which are the 0.12 rest values that m_6973_ later
        // writes back for ear_r.
        PartDefinition ear = head.m_171599_(name,
                side < 0
                        // -x ear: grows outward toward -x
                        ? box(u, v).m_171481_(-len, -h / 2F, -0.5F, len, h, 1F)
                        // +x ear: grows outward toward +x
                        : box(u, v).m_171480_().m_171481_(0F, -h / 2F, -0.5F, len, h, 1F),
                PartPose.m_171423_(x, y, 0.5F, 0F, side * 0.18F, -side * 0.12F));
        // 2-segment droop: the tip bends further down than the root.
        float tl = len * 0.5F;
        // The tip is half as long and 1 unit shorter, and it is placed side * (len - 0.4) from the
        // root pivot, so it starts just inside the root's outer end. With len 6, the goblin tip
        // sits 5.6 out and adds a further -side * 0.42 of angle on top of the root's.
        ear.m_171599_("tip",
                side < 0
                        ? box(tipU, tipV).m_171481_(-tl, -h / 2F + 0.3F, -0.5F, tl, h - 1F, 1F)
                        : box(tipU, tipV).m_171480_().m_171481_(0F, -h / 2F + 0.3F, -0.5F, tl, h - 1F, 1F),
                PartPose.m_171423_(side * (len - 0.4F), 0F, 0F, 0F, 0F, -side * 0.42F));
    }

    // ---- models -----------------------------------------------------------

    /** Goblin model on a 128×64 sheet. */
    public static LayerDefinition createGoblin() {
        // Parts are added under the root with the names the humanoid model reads. Ears, nose and
        // tusks hang off head, and apron hangs off body.
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // Kept in a variable because ear, nose and tusk children are attached to it below.
        PartDefinition head = root.m_171599_("head",
                box(0, 0).m_171481_(-5F, -10F, -5F, 10F, 10F, 10F),
                PartPose.m_171419_(0F, G_HEAD_Y, 0F));
        // hat shell over the head
        root.m_171599_("hat",
                box(40, 0).m_171488_(-5F, -10F, -5F, 10F, 10F, 10F, new CubeDeformation(0.45F)),
                PartPose.m_171419_(0F, G_HEAD_Y, 0F));
        // flap ears + drooping tips
        ear(head, "ear_r", -1, -5F, -5F, 6F, 3F, 0, 34, 0, 38);
        // Both ear calls are needed: m_6973_ reads children named ear_r and ear_l from the head
        // every frame.
        ear(head, "ear_l", 1, 5F, -5F, 6F, 3F, 16, 34, 16, 38);
        // big hooked nose
        head.m_171599_("nose",
                box(32, 34).m_171481_(-1F, 0F, -2F, 2F, 4F, 2F),
                PartPose.m_171423_(0F, -6F, -4.6F, -0.35F, 0F, 0F));
        // tusks, slightly angled outward
        for (int side = -1; side <= 1; side += 2) {
            head.m_171599_(side < 0 ? "tusk_r" : "tusk_l",
                    box(40, 34).m_171481_(-0.5F, -2F, -0.5F, 1F, 2F, 1F),
                    PartPose.m_171423_(side * 2.3F, -0.9F, -5.3F, 0F, 0F, side * 0.12F));
        }
        // The body pivot is G_ARM_Y - 1 = 12, so the 7-unit torso spans y 12 to 19 and meets the
        // legs at G_LEG_Y = 19.
        PartDefinition body = root.m_171599_("body",
                box(0, 20).m_171481_(-3F, 0F, -2F, 6F, 7F, 4F),
                PartPose.m_171419_(0F, G_ARM_Y - 1F, 0F));
        body.m_171599_("apron",
                box(0, 44).m_171481_(-3.5F, 4.5F, -2.5F, 7F, 3F, 5F),
                PartPose.f_171404_);

        // The arm pivots sit at ±G_ARM_X. These positions hold only when the body yaw is 0,
        // because m_6973_ recomputes them from that yaw.
        root.m_171599_("right_arm",
                box(20, 20).m_171481_(-1F, -1F, -1F, 2F, 7F, 2F),
                PartPose.m_171419_(-G_ARM_X, G_ARM_Y, 0F));
        root.m_171599_("left_arm",
                box(28, 20).m_171481_(-1F, -1F, -1F, 2F, 7F, 2F),
                PartPose.m_171419_(G_ARM_X, G_ARM_Y, 0F));
        root.m_171599_("right_leg",
                box(36, 20).m_171481_(-1.5F, 0F, -1.5F, 3F, 5F, 3F),
                PartPose.m_171419_(-G_LEG_X, G_LEG_Y, 0F));
        root.m_171599_("left_leg",
                box(48, 20).m_171481_(-1.5F, 0F, -1.5F, 3F, 5F, 3F),
                PartPose.m_171419_(G_LEG_X, G_LEG_Y, 0F));
        // The 128 by 64 size must match the goblin texture sheets, or every u, v above samples the
        // wrong area.
        return LayerDefinition.m_171565_(mesh, 128, 64);
    }

    /** King model on a 128×128 sheet. */
    public static LayerDefinition createKing() {
        // The king has the same part names as the goblin model, so GoblinModel can drive either
        // mesh.
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        PartDefinition head = root.m_171599_("head",
                box(0, 0).m_171481_(-5.5F, -11F, -5.5F, 11F, 11F, 11F),
                PartPose.m_171419_(0F, K_HEAD_Y, -1F));
        // An empty hat part keeps the part set identical to the other models while drawing
        // nothing.
        root.m_171599_("hat", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0F, K_HEAD_Y, -1F)); // king is bald
        // Larger ears (length 8, height 4) use the same ear helper, so the droop and mirroring
        // logic stays shared.
        ear(head, "ear_r", -1, -5.5F, -5.5F, 8F, 4F, 0, 80, 0, 86);
        ear(head, "ear_l", 1, 5.5F, -5.5F, 8F, 4F, 20, 80, 20, 86);
        // nose
        head.m_171599_("nose",
                box(40, 80).m_171481_(-1.5F, 0F, -3F, 3F, 5F, 3F),
                PartPose.m_171423_(0F, -6.5F, -5F, -0.35F, 0F, 0F));
        // side takes only -1 and +1, giving one tusk each side at x ±2.6, each tilted outward by
        // side * 0.15.
        for (int side = -1; side <= 1; side += 2) {
            head.m_171599_(side < 0 ? "tusk_r" : "tusk_l",
                    box(56, 80).m_171481_(-0.5F, -3F, -0.5F, 1F, 3F, 1F),
                    PartPose.m_171423_(side * 2.6F, -0.6F, -5.8F, 0F, 0F, side * 0.15F));
        }
        // spiked crown: band, 8 spikes, front gem
        PartDefinition crown = head.m_171599_("crown",
                box(44, 0).m_171481_(-6F, -13.5F, -6F, 12F, 3F, 12F),
                PartPose.f_171404_);
        // The branches below place eight spikes. For i 0 to 3 they go on the corners (x -5.5 or
        // 4.5, z -5.5 or 4.5). i 4 and 5 sit at x -0.5 on the front and back edges, and i 6 and 7
        // sit at z -0.5 on the two sides. Because each spike is 1 wide, -5.5 and 4.5 give
        // symmetric spans of -5.5..-4.5 and 4.5..5.5.
        for (int i = 0; i < 8; i++) {
            float px = i < 4 ? (i % 2 == 0 ? -5.5F : 4.5F) : (i == 4 || i == 5 ? -0.5F : (i == 6 ? -5.5F : 4.5F));
            float pz = i < 4 ? (i < 2 ? -5.5F : 4.5F) : (i == 4 ? -5.5F : i == 5 ? 4.5F : -0.5F);
            // The tall spike starts at -17 with height 4, ending at -13. The others start at -15.5
            // with height 2, ending at -13.5, the top of the band.
            boolean tall = i == 4; // the front centre spike is taller
            crown.m_171599_("spike_" + i,
                    box(92, 0).m_171481_(px, tall ? -17F : -15.5F, pz, 1F, tall ? 4F : 2F, 1F),
                    PartPose.f_171404_);
        }
        // the gem on the front of the band
        crown.m_171599_("gem",
                box(96, 0).m_171481_(-1F, -13F, -6.6F, 2F, 2F, 1F),
                PartPose.f_171404_);

        // The body pivot shares K_HEAD_Y, and m_6973_ writes headY back to the body each frame as
        // well.
        PartDefinition body = root.m_171599_("body",
                box(0, 22).m_171481_(-7F, 0F, -4F, 14F, 11F, 8F),
                PartPose.m_171419_(0F, K_HEAD_Y, 0F));
        body.m_171599_("collar",
                box(44, 22).m_171481_(-7.5F, -1.5F, -4.5F, 15F, 3F, 9F),
                PartPose.f_171404_);
        body.m_171599_("belly",
                box(92, 22).m_171481_(-5.5F, 4F, -5F, 11F, 7F, 1F),
                PartPose.f_171404_);
        // cape
        body.m_171599_("cape",
                box(0, 60).m_171481_(-7F, 0F, 0F, 14F, 17F, 1F),
                PartPose.m_171423_(0F, 0.5F, 4F, 0.12F, 0F, 0F));

        // The arms are kept in variables so each can receive a pauldron child that follows its
        // rotation.
        PartDefinition rightArm = root.m_171599_("right_arm",
                box(0, 42).m_171481_(-2.5F, -1.5F, -2.5F, 5F, 12F, 5F),
                PartPose.m_171419_(-K_ARM_X, K_ARM_Y, 0F));
        PartDefinition leftArm = root.m_171599_("left_arm",
                box(20, 42).m_171481_(-2.5F, -1.5F, -2.5F, 5F, 12F, 5F),
                PartPose.m_171419_(K_ARM_X, K_ARM_Y, 0F));
        // The pauldrons tilt by +0.2 and -0.2 in opposite directions. The left one uses its own
        // mirrored texture area at (80, 54).
        rightArm.m_171599_("pauldron",
                box(80, 42).m_171481_(-4F, -3F, -3.5F, 7F, 4F, 7F),
                PartPose.m_171430_(0F, 0F, 0.2F));
        leftArm.m_171599_("pauldron",
                box(80, 54).m_171480_().m_171481_(-3F, -3F, -3.5F, 7F, 4F, 7F),
                PartPose.m_171430_(0F, 0F, -0.2F));

        // The legs start at K_LEG_Y = 15, which is the bottom of the 11-unit body (4 + 11).
        root.m_171599_("right_leg",
                box(40, 42).m_171481_(-2.5F, 0F, -2.5F, 5F, 9F, 5F),
                PartPose.m_171419_(-K_LEG_X, K_LEG_Y, 0F));
        root.m_171599_("left_leg",
                box(60, 42).m_171481_(-2.5F, 0F, -2.5F, 5F, 9F, 5F),
                PartPose.m_171419_(K_LEG_X, K_LEG_Y, 0F));
        // The larger 128 by 128 sheet is needed because the cape and arm textures reach v 60 and
        // beyond.
        return LayerDefinition.m_171565_(mesh, 128, 128);
    }

    // ---- custom-posed model (works for goblins and the king) --------------

    /**
     * Humanoid model with goblin proportions, per-role arm poses and the
     * king's attack animations.
     */
    public static class GoblinModel<T extends Mob> extends HumanoidModel<T> {
        /**
         * Chosen once per model instance. It selects the constant set, the zero hand shift, the
         * forward head offset and the kingPose branch.
         */
        private final boolean king;
        /**
         * Pivot values copied from the G_ or K_ constants. m_6973_ writes them back each frame
         * after the base animation runs.
         */
        private final float headY, armY, armX, legY, legX;
        /**
         * A vertical offset applied to the held item after the base hand transform; it is non-zero
         * only for goblins.
         */
        private final float handShift;

        /**
         * root must be a part tree baked from GOBLIN or KING, since m_6973_ looks up head children
         * named ear_r and ear_l.
         */
        public GoblinModel(ModelPart root, boolean king) {
            super(root);
            this.king = king;
            this.headY = king ? K_HEAD_Y : G_HEAD_Y;
            this.armY = king ? K_ARM_Y : G_ARM_Y;
            this.armX = king ? K_ARM_X : G_ARM_X;
            this.legY = king ? K_LEG_Y : G_LEG_Y;
            this.legX = king ? K_LEG_X : G_LEG_X;
            // With king set, handShift is 0, so the king's items stay where the base transform
            // puts them.
            this.handShift = king ? 0F : -.21875F;
        }

        /**
         * Runs before m_6973_ for each rendered entity, so the arm poses and itemScale chosen here
         * are what m_6973_ and m_6002_ see.
         */
        @Override
        public void m_6839_(T e, float w, float s, float pt) {
            // state must not leak from whatever entity rendered last
            this.f_102816_ = ArmPose.EMPTY;
            this.f_102815_ = ArmPose.EMPTY;
            this.itemScale = 1F;
            // Only GoblinEntity has roles. Any other Mob falls to the else branch, which only
            // checks the item in that hand.
            if (e instanceof GoblinEntity g) {
                // The archer bow pose takes priority over the plain item pose. A role 1 goblin
                // with a blowpipe skips it and, if holding something, gets ArmPose.ITEM; m_6973_
                // then raises that arm separately.
                if (g.role() == 1 && g.m_5912_() && !g.blowpipe())
                    f_102816_ = ArmPose.BOW_AND_ARROW; // aggressive archers draw the bow
                else if (!g.m_21205_().m_41619_())
                    f_102816_ = ArmPose.ITEM;
                // The other arm is checked independently, so both arms can show ArmPose.ITEM at
                // once.
                if (!g.m_21206_().m_41619_())
                    f_102815_ = ArmPose.ITEM;
                // mages and shamans hold their item smaller
                if (g.role() == 2 || g.role() == 5)
                    itemScale = 0.7F;
            } else if (!e.m_21205_().m_41619_()) {
                f_102816_ = ArmPose.ITEM;
            }
            // The base method runs last, so it sees the arm poses already decided above.
            super.m_6839_(e, w, s, pt);
        }

        /**
         * Reset to 1 at the start of m_6839_. Roles 2 and 5 set it to 0.7, and m_6002_ applies it.
         */
        private float itemScale = 1F;

        /**
         * The order is fixed. The base animation runs first, then the pivots are forced back to
         * this model's proportions, then role, spin and king poses overwrite rotations. Moving the
         * super call later would undo all of this.
         */
        @Override
        public void m_6973_(T e, float w, float s, float bob, float yaw, float pitch) {
            super.m_6973_(e, w, s, bob, yaw, pitch); // walk cycle + head look first
            // The head, hat and body pivots all get the same height every frame.
            this.f_102808_.f_104201_ = headY;
            this.f_102809_.f_104201_ = headY;
            this.f_102810_.f_104201_ = headY;
            // The arm offsets trace a circle of radius armX as the body yaw changes. At yaw 0 the
            // right arm sits at x -armX, z 0. At yaw 0.5 with the king's 9.5, it sits at x ≈ -8.34
            // and z ≈ 4.55.
            this.f_102811_.f_104201_ = this.f_102812_.f_104201_ = armY;
            // shoulders follow the body's yaw at the model's shoulder width
            f_102811_.f_104200_ = -Mth.m_14089_(f_102810_.f_104204_) * armX;
            f_102811_.f_104202_ = Mth.m_14031_(f_102810_.f_104204_) * armX;
            f_102812_.f_104200_ = Mth.m_14089_(f_102810_.f_104204_) * armX;
            f_102812_.f_104202_ = -Mth.m_14031_(f_102810_.f_104204_) * armX;
            // The legs are reset to a fixed spread with z 0, with no yaw-based term.
            f_102813_.f_104201_ = f_102814_.f_104201_ = legY;
            f_102813_.f_104200_ = -legX;
            f_102814_.f_104200_ = legX;
            f_102813_.f_104202_ = f_102814_.f_104202_ = 0F;
            // This matches the -1 z pivot given to the king's head and hat in createKing.
            if (king) {
                // the king's head sits a little forward
                f_102808_.f_104202_ = f_102809_.f_104202_ = -1F;
            }
            // ears: gentle flutter over time so they're alive when standing still
            float flutter = Mth.m_14031_(bob * 0.12F) * 0.07F;
            // The flutter is added on top of the ±0.12 rest values set in ear. With a peak sine of
            // 1, ear_r reaches 0.19 and ear_l reaches -0.19; at bob 0 both sit at their rest
            // values.
            f_102808_.m_171324_("ear_r").f_104205_ = 0.12F + flutter;
            f_102808_.m_171324_("ear_l").f_104205_ = -0.12F - flutter;

            // These role poses overwrite only rotations, not the pivots set above. The spin check
            // comes after them, so spinning wins over blowpipe and casting.
            if (e instanceof GoblinEntity g) {
                // The arm pitch adds the head's pitch, so the raised arm follows where the head is
                // looking.
                if (g.role() == 1 && g.blowpipe() && g.m_5912_()) {
                    // blowpipe: arm raised along the aim line
                    f_102811_.f_104203_ = -1.45F + f_102808_.f_104203_;
                    f_102811_.f_104204_ = -0.45F;
                } else if ((g.role() == 2 || g.role() == 5) && g.m_5912_()) {
                    // casting: arm held forward with a slow bob
                    f_102811_.f_104203_ = -1.3F + Mth.m_14031_(bob * 0.3F) * 0.12F;
                    f_102811_.f_104204_ = -0.15F;
                }
                // bob minus f_19797_ is passed in the same slot where the renderer passes the
                // partial value. A result of 0 or more means a spin is running, and that spreads
                // both arms.
                if (g.spinTime(bob - g.f_19797_) >= 0F) {
                    // arms spread out while spinning
                    f_102811_.f_104203_ = -1.5F;
                    f_102812_.f_104203_ = -1.5F;
                    f_102811_.f_104204_ = 0.9F;
                    f_102812_.f_104204_ = -0.9F;
                    f_102811_.f_104205_ = 0F;
                    f_102812_.f_104205_ = 0F;
                }
            }
            // The king's rest or attack pose replaces the goblin branch's effects, and it always
            // runs after them.
            if (e instanceof GoblinKingEntity gk) {
                if (gk.resting()) restPose();
                else kingPose(gk, bob - gk.f_19797_);
                // the king pose can turn the body, so the shoulders follow its new yaw
                f_102811_.f_104200_ = -Mth.m_14089_(f_102810_.f_104204_) * armX;
                f_102811_.f_104202_ = Mth.m_14031_(f_102810_.f_104204_) * armX;
                f_102812_.f_104200_ = Mth.m_14089_(f_102810_.f_104204_) * armX;
                f_102812_.f_104202_ = -Mth.m_14031_(f_102810_.f_104204_) * armX;
            }
        }

        /** Shift the held item onto the hand and apply the role's item scale. */
        @Override
        public void m_6002_(HumanoidArm arm, PoseStack pose) {
            // The base hand transform comes first, and the shift and scale are applied in the
            // arm's space after it.
            super.m_6002_(arm, pose);
            // For the king handShift is 0, so this translation has no effect.
            pose.m_252880_(0F, handShift, 0F);
            if (itemScale != 1F) pose.m_85841_(itemScale, itemScale, itemScale);
        }

        /** Lying rest pose: limbs straight and slightly splayed, head tipped back. */
        private void restPose() {
            // Every value is set absolutely, so nothing from the walk cycle or an attack remains.
            // Together with KingRenderer's 90° rotation, the king lies flat.
            f_102808_.f_104203_ = -.2F;
            f_102808_.f_104204_ = 0F;
            f_102811_.f_104203_ = f_102812_.f_104203_ = 0F;
            f_102811_.f_104204_ = f_102812_.f_104204_ = 0F;
            f_102811_.f_104205_ = .15F;
            f_102812_.f_104205_ = -.15F;
            f_102813_.f_104203_ = f_102814_.f_104203_ = 0F;
            f_102813_.f_104205_ = .06F;
            f_102814_.f_104205_ = -.06F;
            f_102810_.f_104203_ = 0F;
        }

        /**
         * w is the same partial value as elsewhere, so attackTime can interpolate between ticks.
         */
        private void kingPose(GoblinKingEntity king, float w) {
            int s = king.attack();
            // Attacks 8, 11, 12 and 9 reuse other curves. 8 runs case 5 starting 8 ticks in, so at
            // t 0 wind is already 0.8. 11 enters case 3's throw 4 ticks sooner. 12 caps t at 16,
            // so case 5 holds the arm fully raised without the 18..30 shake. 9 runs case 7 two
            // ticks late.
            float t = king.attackTime(w);
            // fold some attacks onto the base curves with a time shift
            if (s == 8) { s = 5; t += 8F; }
            else if (s == 11) { s = 3; t += 4F; }
            else if (s == 12) { s = 5; t = Math.min(t, 16F); }
            else if (s == 9) { s = 7; t -= 2F; }
            else if (s == 10) {
                // raise the right arm while turning the body, then swing it down
                if (t < 16F) {
                    // Over ticks 0 to 10 the arm rises, the body turns 0.5 and the left arm lifts.
                    // The values then hold until tick 16.
                    float open = Mth.m_14036_(t / 10F, 0F, 1F);
                    f_102811_.f_104203_ = -2.6F * open; f_102811_.f_104205_ = 0.3F * open;
                    f_102810_.f_104204_ = 0.5F * open; f_102812_.f_104203_ = -1F * open;
                } else {
                    // The slam lasts 2 ticks. At t 17, slam is 0.5, giving an arm pitch of -2.0
                    // and a body yaw of 0.1.
                    float slam = Mth.m_14036_((t - 16F) / 2F, 0F, 1F);
                    f_102811_.f_104203_ = Mth.m_14179_(slam, -2.6F, -1.4F);
                    f_102810_.f_104204_ = Mth.m_14179_(slam, 0.5F, -0.3F);
                    f_102812_.f_104203_ = -0.4F;
                }
                // This returns before the switch, so attack 10 has no default idle spread and no
                // other case.
                return;
            }

            // Any attack number not listed, including 0, falls to the default idle spread.
            switch (s) {
                case 1 -> {
                    // raise both arms overhead, then slam them down and recover
                    float slam = Mth.m_14036_((t - 14F) / 2F, 0F, 1F);
                    float rec = Mth.m_14036_((t - 20F) / 6F, 0F, 1F);
                    float wnd = Mth.m_14036_(t / 12F, 0F, 1F);
                    // This ease-out makes the arms rise fast at first. At t 6, wnd 0.5 gives
                    // cocked 0.75 and an arm pitch of -0.4 + 0.75 × -2.7 = -2.425.
                    float cocked = 1F - (1F - wnd) * (1F - wnd);
                    cocked = cocked * (1F - slam);
                    // At t 15, slam 0.5 halves cocked, giving -1.75 + 0.175 = -1.575. From t 26
                    // on, rec is 1 and the arms return to -0.4 with the body pitch at 0.
                    float y = Mth.m_14179_(cocked, -0.4F, -3.1F) + slam * 0.35F * (1F - rec);
                    f_102811_.f_104203_ = y; f_102812_.f_104203_ = y;
                    f_102811_.f_104204_ = -0.3F; f_102812_.f_104204_ = 0.5F;
                    f_102810_.f_104203_ = (slam * 0.45F - cocked * 0.15F) * (1F - rec);
                    f_102808_.f_104203_ += cocked * -0.3F;
                    f_102813_.f_104203_ = -slam * 0.3F * (1F - rec);
                }
                case 2 -> {
                    // both arms swing out to the sides
                    float sweep = Mth.m_14036_(t / 10F, 0F, 1F);
                    f_102811_.f_104205_ = sweep * 1.45F;
                    f_102812_.f_104205_ = -sweep * 1.45F;
                    f_102811_.f_104203_ = f_102812_.f_104203_ = -0.2F;
                }
                case 3 -> {
                    // crouch with arms back, then throw both arms up overhead
                    if (t < 16F) {
                        // During the crouch both arms share a pitch of 0.9. Returning here ends
                        // kingPose, and the caller then recomputes the shoulders.
                        float u1 = 0.9F;
                        f_102811_.f_104203_ = u1;
                        f_102812_.f_104203_ = u1;
                        f_102813_.f_104203_ = f_102814_.f_104203_ = -0.5F;
                        f_102810_.f_104203_ = 0.4F; // leaning forward
                        return;
                    }
                    // From t 16 on, both arms snap to -2.9 with no blend, and the body and legs
                    // are left as the base animation set them.
                    float u = -2.9F;
                    f_102811_.f_104203_ = u;
                    f_102812_.f_104203_ = u;
                }
                case 4 -> {
                    // hunched forward, left arm raised
                    f_102810_.f_104203_ = 0.45F;
                    f_102811_.f_104203_ = 0.6F;
                    f_102812_.f_104203_ = -1.2F; f_102812_.f_104205_ = -0.4F;
                }
                case 5 -> {
                    // right arm raised high, shaking while held
                    float wind = Mth.m_14036_(t / 10F, 0F, 1F);
                    // Only between t 18 and 30 does a fast sine of amplitude 0.08 shake both the
                    // arm and the head; before and after, it adds 0.
                    float lung = t > 18F && t < 30F ? Mth.m_14031_(t * 2.5F) * 0.08F : 0F;
                    f_102811_.f_104203_ = -3F * wind + lung; f_102811_.f_104205_ = 0.2F * wind;
                    f_102812_.f_104203_ = -0.6F * wind; f_102812_.f_104205_ = -0.9F * wind;
                    f_102808_.f_104203_ = -0.5F * wind + lung;
                    f_102810_.f_104203_ = -0.15F * wind;
                }
                case 6 -> {
                    // two sideways swings of the right arm, then an overhead slam
                    if (t < 12F) {
                        // First swing: the arm yaw goes from 0.9 to -0.9 over t 6..10. At t 8,
                        // charge 0.5 puts both the arm and body yaw at 0.
                        float charge = Mth.m_14036_((t - 6F) / 4F, 0F, 1F);
                        f_102811_.f_104203_ = -1.6F; f_102811_.f_104204_ = Mth.m_14179_(charge, 0.9F, -0.9F);
                        f_102810_.f_104204_ = Mth.m_14179_(charge, 0.4F, -0.4F);
                    } else if (t < 22F) {
                        // The return swing runs over t 16..20. From 12 to 16, charge is 0, which
                        // holds the -0.9 where the first swing ended.
                        float charge = Mth.m_14036_((t - 16F) / 4F, 0F, 1F);
                        f_102811_.f_104203_ = -1.5F; f_102811_.f_104204_ = Mth.m_14179_(charge, -0.9F, 0.9F);
                        f_102810_.f_104204_ = Mth.m_14179_(charge, -0.4F, 0.4F);
                    } else {
                        // Cocking runs over t 22..27 and the slam over t 29..32. After t 32 the
                        // arms rest at -0.6 + 0.3 = -0.3 and the body pitches 0.4.
                        float slam = Mth.m_14036_((t - 29F) / 3F, 0F, 1F);
                        float cocked = Mth.m_14036_((t - 22F) / 5F, 0F, 1F);
                        cocked *= (1F - slam);
                        float y = Mth.m_14179_(cocked, -0.6F, -3F) + slam * 0.3F;
                        f_102811_.f_104203_ = y; f_102812_.f_104203_ = y;
                        f_102812_.f_104204_ = 0.5F;
                        f_102810_.f_104203_ = slam * 0.4F;
                    }
                }
                case 7 -> {
                    // two-handed overhead slam with a lunge
                    float slam = Mth.m_14036_((t - 15F) / 3F, 0F, 1F);
                    // The wind-up is linear over 12 ticks, unlike case 1's ease-out.
                    float cocked = Mth.m_14036_(t / 12F, 0F, 1F) * (1F - slam);
                    float y = Mth.m_14179_(cocked, -0.5F, -3.1F) + slam * 0.6F;
                    f_102811_.f_104203_ = y; f_102812_.f_104203_ = y;
                    f_102811_.f_104204_ = -0.25F; f_102812_.f_104204_ = 0.45F;
                    f_102810_.f_104203_ = slam * 0.6F - cocked * 0.15F;
                    f_102813_.f_104203_ = -slam * 0.4F; // lunge with the slam
                    f_102814_.f_104203_ = slam * 0.3F;
                }
                default -> {
                    // idle: arms a touch apart
                    f_102811_.f_104205_ += 0.12F;
                    f_102812_.f_104205_ -= 0.12F;
                }
            }
        }
    }

    // ---- textures & renderers ---------------------------------------------

    private static ResourceLocation tex(String name) {
        // All goblin and king textures come from the goblin subfolder of the mod's entity
        // textures.
        return new ResourceLocation("ralsania", "textures/entity/goblin/" + name + ".png");
    }

    /**
     * Indexed by element in GoblinRenderer.m_5478_, which clamps the index to 0..3 so it always
     * lands in these four entries.
     */
    private static final ResourceLocation[] MAGE =
            {tex("goblin_mage_fire"), tex("goblin_mage_water"), tex("goblin_mage_leaf"), tex("goblin_mage_sculk")};

    /**
     * This shares the goblin resource with GOBLIN; only the layer name differs, which keeps the
     * locations distinct.
     */
    public static final ModelLayerLocation GOBLIN_INNER =
            new ModelLayerLocation(new ResourceLocation("ralsania", "goblin"), "inner_armor");
    public static final ModelLayerLocation GOBLIN_OUTER =
            new ModelLayerLocation(new ResourceLocation("ralsania", "goblin"), "outer_armor");

    /** Armor model in goblin proportions on the vanilla 64×32 armor sheet. */
    public static LayerDefinition createGoblinArmor(float grow) {
        // grow inflates every box the same way. The inner layer uses 0.35 and the outer 0.7, so
        // the outer shell encloses the inner one.
        CubeDeformation d = new CubeDeformation(grow);
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("head", box(0, 0).m_171488_(-5F, -10F, -5F, 10F, 10F, 10F, d),
                PartPose.m_171419_(0F, G_HEAD_Y, 0F));
        // An empty hat keeps the part set complete, so HumanoidModel can be built from this layer.
        root.m_171599_("hat", CubeListBuilder.m_171558_(), PartPose.m_171419_(0F, G_HEAD_Y, 0F));
        // The body pivot at G_HEAD_Y matches the goblin body pivot (G_ARM_Y - 1 = 12), so armor
        // lines up with the torso.
        root.m_171599_("body", box(16, 16).m_171488_(-3F, 0F, -2F, 6F, 7F, 4F, d),
                PartPose.m_171419_(0F, G_HEAD_Y, 0F));
        root.m_171599_("right_arm", box(40, 16).m_171488_(-1F, -1F, -1F, 2F, 7F, 2F, d),
                PartPose.m_171419_(-G_ARM_X, G_ARM_Y, 0F));
        // Each left limb reuses its right-side texture area, mirrored, the same way the vanilla
        // armor sheet is shared.
        root.m_171599_("left_arm", box(40, 16).m_171480_().m_171488_(-1F, -1F, -1F, 2F, 7F, 2F, d),
                PartPose.m_171419_(G_ARM_X, G_ARM_Y, 0F));
        root.m_171599_("right_leg", box(0, 16).m_171488_(-1.5F, 0F, -1.5F, 3F, 5F, 3F, d),
                PartPose.m_171419_(-G_LEG_X, G_LEG_Y, 0F));
        root.m_171599_("left_leg", box(0, 16).m_171480_().m_171488_(-1.5F, 0F, -1.5F, 3F, 5F, 3F, d),
                PartPose.m_171419_(G_LEG_X, G_LEG_Y, 0F));
        // The armor sheet uses the 64 by 32 texture size, unlike the goblin body's 128 by 64.
        return LayerDefinition.m_171565_(mesh, 64, 32);
    }

    @SubscribeEvent
    public static void registerGoblinArmorLayers(EntityRenderersEvent.RegisterLayerDefinitions e) {
        // This second handler on the same event adds only the armor layers, which GoblinRenderer's
        // constructor looks up.
        e.registerLayerDefinition(GOBLIN_INNER, () -> createGoblinArmor(0.35F));
        e.registerLayerDefinition(GOBLIN_OUTER, () -> createGoblinArmor(0.7F));
    }

    public static class GoblinRenderer extends HumanoidMobRenderer<GoblinEntity, GoblinModel<GoblinEntity>> {
        public GoblinRenderer(EntityRendererProvider.Context c) {
            // 0.4F is the shadow radius. The king flag is false, so the model uses the G_
            // constants.
            super(c, new GoblinModel<>(c.m_174023_(GOBLIN), false), 0.4F);
            // The armor models are plain HumanoidModel, so armor follows the base walk animation
            // rather than GoblinModel's role and spin poses.
            m_115326_(new HumanoidArmorLayer<>(this,
                    new HumanoidModel<>(c.m_174023_(GOBLIN_INNER)),
                    new HumanoidModel<>(c.m_174023_(GOBLIN_OUTER)), c.m_266367_()));
        }

        @Override
        protected void m_7546_(GoblinEntity g, PoseStack pose, float partial) {
            // A uniform 1.08 scale on top of the model's own proportions.
            pose.m_85841_(1.08F, 1.08F, 1.08F);
        }

        // spin around the vertical axis while the spin attack runs
        @Override
        protected void m_7523_(GoblinEntity g, PoseStack pose, float age, float yaw, float partial) {
            // The base rotations are applied first, so the spin turns the already-facing body.
            // With no spin running, only those base rotations apply.
            super.m_7523_(g, pose, age, yaw, partial);
            // Each unit of spin time adds 45 degrees; for example, 2 gives 90 degrees. Negative
            // values mean no spin, and nothing is added.
            float spin = g.spinTime(partial);
            if (spin >= 0F) pose.m_252781_(Axis.f_252436_.m_252977_(spin * 45F));
        }

        @Override
        public ResourceLocation m_5478_(GoblinEntity g) {
            return switch (g.role()) {
                case 1 -> tex("goblin_archer");
                // Mage textures depend on element. An element of 7 shows index 3 and -1 shows
                // index 0.
                case 2 -> MAGE[Mth.m_14045_(g.element(), 0, 3)];
                case 3 -> tex("goblin_rogue");
                case 4 -> tex("goblin_smith");
                case 5 -> tex("goblin_shaman");
                case 6 -> tex("goblin_builder");
                // Role 0 and any unlisted role fall back to the warrior texture.
                default -> tex("goblin_warrior");
            };
        }
    }

    public static class KingRenderer extends HumanoidMobRenderer<GoblinKingEntity, GoblinModel<GoblinKingEntity>> {
        public KingRenderer(EntityRendererProvider.Context c) {
            // 1F is the shadow radius. There is no armor layer; BoneArmor draws the king's plating
            // instead.
            super(c, new GoblinModel<>(c.m_174023_(KING), true), 1F);
            m_115326_(new BoneArmor(this));
        }

        @Override
        protected void m_7546_(GoblinKingEntity king, PoseStack pose, float partial) {
            // The armed scale is uneven, wider than it is tall; unarmed uses a uniform 1.25.
            if (king.armed())
                pose.m_85841_(1.5F, 1.38F, 1.5F); // wider when armed
            else
                pose.m_85841_(1.25F, 1.25F, 1.25F);
        }

        @Override
        protected void m_7523_(GoblinKingEntity king, PoseStack pose, float age, float yaw, float partial) {
            // While resting the base rotations are skipped. The body is turned by 180 minus
            // m_146908_, raised 0.36 and rotated 90 degrees. This pairs with restPose in the
            // model.
            if (king.resting()) {
                pose.m_252781_(Axis.f_252436_.m_252977_(180F - king.m_146908_()));
                pose.m_85837_(0D, .36D, 0D);
                pose.m_252781_(Axis.f_252529_.m_252977_(90F)); // lie flat while resting
                return;
            }
            // When not resting the king uses the standard rotations, so the attack poses play
            // upright.
            super.m_7523_(king, pose, age, yaw, partial);
        }

        @Override
        public ResourceLocation m_5478_(GoblinKingEntity g) {
            // The king has a single texture whatever his state.
            return tex("goblin_king");
        }
    }

    /**
     * Bone plating drawn on the king's arms and waist while he is armed and
     * visible.
     */
    static class BoneArmor extends RenderLayer<GoblinKingEntity, GoblinModel<GoblinKingEntity>> {
        /**
         * Tint colours passed to SolarGearRenderer.box: BONE for plates and spikes, DARK for the
         * under-plates and waist band.
         */
        private static final int BONE = 0xE8DFC4;
        private static final int DARK = 0xA89A78;

        BoneArmor(RenderLayerParent<GoblinKingEntity, GoblinModel<GoblinKingEntity>> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light, GoblinKingEntity king,
                           float walk, float speed, float partial, float age, float yaw, float pitch) {
            // Returns before any buffer is requested, so nothing is drawn while unarmed or hidden.
            if (!king.armed() || king.m_20145_()) return;
            // Every box in this layer goes into one buffer built from SolarGearRenderer.WHITE, and
            // colour comes only from the tints.
            VertexConsumer vc = buffers.m_6299_(RenderType.m_110458_(SolarGearRenderer.WHITE));
            // shoulder plates with three spikes, attached to the model arms so
            // they follow the attack poses
            for (int s = -1; s <= 1; s += 2) {
                // Each side is pushed and popped so one arm's transform never carries into the
                // other arm or the waist.
                pose.m_85836_();
                (s < 0 ? m_117386_().f_102811_ : m_117386_().f_102812_).m_104299_(pose);
                // Plates are centred 0.5 outward per side. With s 1, the plate spans x -2.5 to 3.5
                // in the arm's space.
                float x = s * 0.5F;
                SolarGearRenderer.box(vc, pose, x - 3F, -3.2F, -3F, x + 3F, -1.2F, 3F, BONE, light);
                SolarGearRenderer.box(vc, pose, x - 2.4F, -1.4F, -2.6F, x + 2.4F, -0.4F, 2.6F, DARK, light);
                // Three spikes sit at z -1.6, 0 and 1.6. The middle one reaches -5.4, and the
                // outer two reach -4.6, since |k| × 0.8 lowers their tops. Each sits 1 further
                // outward than the plate centre.
                for (int k = -1; k <= 1; k++) // spikes
                    SolarGearRenderer.box(vc, pose, x + s * 1F - .5F, -5.4F + Math.abs(k) * .8F, k * 1.6F - .5F,
                            x + s * 1F + .5F, -3.1F, k * 1.6F + .5F, BONE, light);
                m_117386_();
                pose.m_85849_();
            }
            // waist band with three front plates on the body
            pose.m_85836_();
            // The band follows the body part's transform, so turns and leans from kingPose carry
            // the plating.
            m_117386_().f_102810_.m_104299_(pose);
            SolarGearRenderer.box(vc, pose, -4.6F, 9F, -2.7F, 4.6F, 10.6F, 2.7F, DARK, light);
            // Three front plates sit 2.6 apart at the front of the band, at z -3.3 to -2.6, just
            // ahead of its -2.7 face.
            for (int k = -1; k <= 1; k++)
                SolarGearRenderer.box(vc, pose, k * 2.6F - .9F, 8.4F, -3.3F, k * 2.6F + .9F, 11.4F, -2.6F, BONE, light);
            pose.m_85849_();
        }
    }
}

package com.ralsania.client;

import com.ralsania.item.ApocalypseSwordItem;
import com.ralsania.registry.ModItems;
import com.ralsania.rune.Rune;
import com.ralsania.rune.Runes;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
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

/**
 * Renders equipped runes as glowing glyphs attached to the player's model parts, so they follow
 * every animation.
 */
public class RuneLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /** Glyph size cap in model pixels. */
    private static final float GLYPH_PX = 4.4F;

    /**
     * Takes the player renderer it is added to; Register passes each PlayerRenderer itself.
     */
    public RuneLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack ps, MultiBufferSource buf, int light, AbstractClientPlayer p,
        float limb, float amount, float partial, float age, float yaw, float pitch) {
        // When this holds, no rune from any slot is drawn for this player.
        if (p.m_20145_()) {
            return;
        }
        PlayerModel<AbstractClientPlayer> m = m_117386_();
        float pulse = pulse(age);
        // The first head rune is drawn on both sides of the head.
        List<Runes.Entry> head = Runes.get(p.m_6844_(EquipmentSlot.HEAD));
        if (!head.isEmpty()) {
            // s is -1 then +1, so the first head rune is drawn twice, at x = -4.75 and +4.75
            // pixels, each turned toward its own side.
            for (int s = -1; s <= 1; s += 2) {
                side(ps, buf, m.f_102808_, head.get(0), s * 4.75F, -4.5F, 0F, s, pulse, 7.5F);
            }
        }
        List<Runes.Entry> chest = Runes.get(p.m_6844_(EquipmentSlot.CHEST));
        // Entry 0 goes on one arm part and entry 1 on the other. Every entry from index 2 on lands
        // on the same chest spot (0, 4.5, -3.15), so those glyphs overlap.
        for (int i = 0; i < chest.size(); i++) {
            if (i == 0) {
                side(ps, buf, m.f_102811_, chest.get(i), -4.15F, 1.2F, 0F, -1, pulse);
            } else if (i == 1) {
                side(ps, buf, m.f_102812_, chest.get(i), 4.15F, 1.2F, 0F, 1, pulse);
            } else {
                face(ps, buf, m.f_102810_, chest.get(i), 0F, 4.5F, -3.15F, pulse);
            }
        }
        List<Runes.Entry> legs = Runes.get(p.m_6844_(EquipmentSlot.LEGS));
        for (int i = 0; i < legs.size(); i++) {
            // Leg runes stack 3.6 pixels apart: y = 2.2, 5.8, 9.4 and so on. Each entry is drawn
            // on both legs, mirrored.
            float y = 2.2F + i * 3.6F;
            side(ps, buf, m.f_102813_, legs.get(i), -2.65F, y, 0F, -1, pulse, 4.4F);
            side(ps, buf, m.f_102814_, legs.get(i), 2.65F, y, 0F, 1, pulse, 4.4F);
        }
        List<Runes.Entry> boots = Runes.get(p.m_6844_(EquipmentSlot.FEET));
        if (!boots.isEmpty()) {
            // Only the first boot entry is drawn, at y = 10 on both legs.
            side(ps, buf, m.f_102813_, boots.get(0), -3.15F, 10.0F, 0F, -1, pulse, 5.0F);
            side(ps, buf, m.f_102814_, boots.get(0), 3.15F, 10.0F, 0F, 1, pulse, 5.0F);
        }
        // Held items: engrave their item model, attached to the animated arm.
        // Gauntlets get their runes in a row along the arm instead.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = p.m_21120_(hand);
            List<Runes.Entry> wr = Runes.get(stack);
            if (wr.isEmpty()) {
                continue;
            }
            // The off hand always maps to the arm opposite the main arm.
            HumanoidArm arm = hand == InteractionHand.MAIN_HAND ? p.m_5737_() : p.m_5737_().m_20828_();
            Rune.Kind kind = Runes.kind(stack);
            if (kind == Rune.Kind.GAUNTLET) {
                // s is -1 for the right arm, matching side()'s sign rule. Gauntlet runes sit at x
                // = ±3.75 and y = 5.0, 8.6, 12.2 and so on.
                int s = arm == HumanoidArm.RIGHT ? -1 : 1;
                for (int i = 0; i < wr.size(); i++) {
                    side(ps, buf, arm == HumanoidArm.RIGHT ? m.f_102811_ : m.f_102812_, wr.get(i),
                        s * 3.75F, 5.0F + i * 3.6F, 0F, s, pulse, 4.4F);
                }
                continue;
            }
            // Checked before the push so items without spots skip the whole transform block.
            if (spots(stack, kind) == null) {
                continue;
            }
            // Arm attachment, rotations and the item transform all stay inside this push/pop pair.
            ps.m_85836_();
            m.m_6002_(arm, ps); // attach to the arm, animating with the swing/walk
            // Order matters: each rotation and the translate below act in the frame left by the
            // previous step. The x offset is one pixel (1/16), mirrored for the left arm.
            ps.m_252781_(Axis.f_252529_.m_252977_(-90F));
            ps.m_252781_(Axis.f_252436_.m_252977_(180F));
            boolean left = arm == HumanoidArm.LEFT;
            ps.m_252880_((left ? -1F : 1F) / 16F, 0.125F, -0.625F);
            onItem(ps, buf, p, stack, left ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, left, wr, kind, pulse);
            ps.m_85849_();
        }
    }

    // ---- Engravings on held item models ----
    // Spot table per item surface: {x, y, frontZ, backZ, glyph size, roll in degrees} in the
    // item model's unit space.

    /** Where runes engrave on an item's model (null when the item has no engraving spots). */
    private static float[][] spots(ItemStack stack, Rune.Kind kind) {
        // Both special cases are checked before the kind switch, so they win over whatever kind
        // the stack reports.
        if (stack.m_41720_() instanceof ApocalypseSwordItem) {
            return new float[][] {
                {0.5F, 0.16F, 0.54875F, 0.45125F, 0.15F, 0F},
                {0.5F, 0.95F, 0.54875F, 0.45125F, 0.15F, 0F}};
        }
        if (stack.m_150930_(ModItems.APOCALYPSE_HILT.get())) {
            return new float[][] {
                {0.43F, 1.0F, 0.5575F, 0.4425F, 0.10F, 0F},
                {0.57F, 1.0F, 0.5575F, 0.4425F, 0.10F, 0F}};
        }
        // The faces sit 0.040625 either side of the centre 0.5, i.e. 0.65 pixels at 16 pixels per
        // unit.
        float sf = 0.540625F, sb = 0.459375F; // front and back faces of flat item models
        return switch (kind) {
            case SWORD, DAGGER -> new float[][] {
                {0.55F, 0.55F, sf, sb, 0.20F, -45F}, {0.76F, 0.76F, sf, sb, 0.20F, -45F}};
            case AXE, PICKAXE, SHOVEL -> new float[][] {
                {0.36F, 0.36F, sf, sb, 0.18F, -45F}, {0.72F, 0.72F, sf, sb, 0.20F, -45F}};
            case BOW -> new float[][] {
                {0.42F, 0.58F, sf, sb, 0.18F, -45F}, {0.58F, 0.42F, sf, sb, 0.18F, -45F}};
            // Shield spots are centred on 0 rather than 0.5 and form a column of three at y =
            // 0.36, 0 and -0.36.
            case SHIELD -> new float[][] {
                {0F, 0.36F, 0.134375F, 0.053125F, 0.26F, 0F},
                {0F, 0F, 0.134375F, 0.053125F, 0.26F, 0F},
                {0F, -0.36F, 0.134375F, 0.053125F, 0.26F, 0F}};
            // Any kind not listed gets no spots, so its runes are engraved in neither view.
            default -> null;
        };
    }

    private static void onItem(PoseStack ps, MultiBufferSource buf, LivingEntity e, ItemStack stack,
        ItemDisplayContext ctx, boolean left, List<Runes.Entry> runes, Rune.Kind kind, float pulse) {
        Minecraft mc = Minecraft.m_91087_();
        // handleCameraTransforms applies the display transform for ctx to ps. That puts the spot
        // coordinates in the item model's space.
        BakedModel model = mc.m_91291_().m_174264_(stack, e.m_9236_(), e, 0);
        model = ForgeHooksClient.handleCameraTransforms(ps, model, ctx, left);
        ps.m_252880_(-0.5F, -0.5F, -0.5F); // item model coordinates start at the corner
        modelRunes(ps, buf, stack, runes, kind, pulse);
    }

    /** Draws runes on an item model's engraving spots. Caller sets up the item transforms. */
    public static void modelRunes(PoseStack ps, MultiBufferSource buf, ItemStack stack, List<Runes.Entry> runes, Rune.Kind kind, float pulse) {
        float[][] at = spots(stack, kind);
        if (at == null) {
            return;
        }
        // Stops at the shorter list: three runes on a sword draw only two, since it has two spots.
        for (int i = 0; i < runes.size() && i < at.length; i++) {
            float[] s = at[i];
            for (int side = 0; side < 2; side++) {
                ps.m_85836_();
                // Each spot is drawn twice, at its front z and then at its back z.
                ps.m_252880_(s[0], s[1], side == 0 ? s[2] : s[3]);
                if (side == 1) {  // back face: turned around, roll mirrored
                    ps.m_252781_(Axis.f_252436_.m_252977_(180F));
                    ps.m_252781_(Axis.f_252403_.m_252977_(-s[5]));
                } else {
                    ps.m_252781_(Axis.f_252403_.m_252977_(s[5]));
                }
                // The height budget is s[4] and the width is capped at 1.3 times that; size 0.20
                // allows width 0.26.
                glyph(ps, buf, runes.get(i), s[4], s[4] * 1.3F, pulse);
                ps.m_85849_();
            }
        }
    }

    /**
     * Always stays between 0.70 and 1.00. The period is 2π / 0.12 ≈ 52.4 units of age.
     */
    public static float pulse(float age) {
        return 0.85F + 0.15F * Mth.m_14031_(age * 0.12F);
    }

    /** A glyph on an arm/leg side panel, turned by the side so it faces outward. */
    private static void side(PoseStack ps, MultiBufferSource buf, ModelPart part, Runes.Entry e,
        float x, float y, float z, int s, float pulse) {
        // Default width cap is 5 pixels.
        side(ps, buf, part, e, x, y, z, s, pulse, 5F);
    }

    /** {@link #side} with a custom glyph-size cap. */
    private static void side(PoseStack ps, MultiBufferSource buf, ModelPart part, Runes.Entry e,
        float x, float y, float z, int s, float pulse, float maxPx) {
        ps.m_85836_();
        part.m_104299_(ps);
        // Offsets are in model pixels and are divided by 16; for example, 4.15 becomes 0.259.
        ps.m_252880_(x / 16F, y / 16F, z / 16F);
        // Negative s turns +90° and positive s turns -90°, so the glyph faces out on the side
        // whose x has that sign.
        ps.m_252781_(Axis.f_252436_.m_252977_(s < 0 ? 90F : -90F)); // turn toward the panel's side
        ps.m_252781_(Axis.f_252403_.m_252977_(180F)); // upright in model space (y down)
        glyph(ps, buf, e, 0.275F, maxPx / 16F, pulse);
        ps.m_85849_();
    }

    /** A glyph on the chest's forward-facing center panel (body space, front faces -Z). */
    private static void face(PoseStack ps, MultiBufferSource buf, ModelPart part, Runes.Entry e,
        float x, float y, float z, float pulse) {
        ps.m_85836_();
        part.m_104299_(ps);
        ps.m_252880_(x / 16F, y / 16F, z / 16F);
        ps.m_252781_(Axis.f_252403_.m_252977_(180F));
        glyph(ps, buf, e, 0.275F, 7F / 16F, pulse);
        ps.m_85849_();
    }

    /**
     * One outlined glyph, drawn on both faces and centered at the current transform.
     * Scale is capped so it fits both its height and width budget.
     */
    private static void glyph(PoseStack ps, MultiBufferSource buf, Runes.Entry e, float size,
        float maxW, float pulse) {
        Font font = Minecraft.m_91087_().f_91062_;
        String text = e.rune().symbol;
        // At least 1, so an empty symbol can't divide by zero below.
        float w = Math.max(1, font.m_92895_(text));
        // This is the smaller of the height and width scales. Height 0.275 over 9 font units gives
        // 0.0306. A 20-unit symbol with a 4.4 px cap gives 0.275 / 20 = 0.01375, so the width
        // limit wins.
        float k = Math.min(size / 9F, maxW / w);
        int rgb = e.color();
        int r = rgb >> 16 & 255, g = rgb >> 8 & 255, b = rgb & 255;
        // Lightens toward white by 45% × pulse. With r = 100 and pulse 1: 100 + 155 × 0.45 = 169.
        int cr = Math.min(255, (int) (r + (255 - r) * 0.45F * pulse));
        int cg = Math.min(255, (int) (g + (255 - g) * 0.45F * pulse));
        int cb = Math.min(255, (int) (b + (255 - b) * 0.45F * pulse));
        int color = 0xFF000000 | cr << 16 | cg << 8 | cb;
        // The outline is the base colour at 35%, so it is always darker than the fill.
        int outline = 0xFF000000 | (int) (r * 0.35F) << 16 | (int) (g * 0.35F) << 8 | (int) (b * 0.35F);
        FormattedCharSequence seq = Component.m_237113_(text).m_7532_();
        for (int f = 0; f < 2; f++) {
            ps.m_85836_();
            if (f == 1) {
                ps.m_252781_(Axis.f_252436_.m_252977_(180F)); // back face, readable from behind too
            }
            // Lifts each face slightly off the surface so it doesn't z-fight with the model.
            ps.m_252880_(0F, 0F, 0.003F);
            // The negative y scale flips the font's y-down text upright.
            ps.m_85841_(k, -k, k);
            // -w/2 centres the text horizontally; -4 shifts it up by about half its height.
            font.m_168645_(seq, -w / 2F, -4F, color, outline, ps.m_85850_().m_252922_(), buf, 15728880);
            ps.m_85849_();
        }
    }

    /** First-person: runes on the held item, placed with the vanilla item transforms. */
    @Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT)
    public static final class Hand {
        private Hand() {
        }

        // Runs last and skips hand renders that were cancelled.
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onHand(RenderHandEvent event) {
            if (event.isCanceled()) {
                return;
            }
            ItemStack stack = event.getItemStack();
            List<Runes.Entry> runes = Runes.get(stack);
            Rune.Kind kind = runes.isEmpty() ? null : Runes.kind(stack);
            Minecraft mc = Minecraft.m_91087_();
            // Also returns for ApocalypseSwordItem even though spots() has entries for it. Its
            // engravings therefore appear only in the third-person layer.
            if (kind == null || spots(stack, kind) == null || mc.f_91074_ == null
                || mc.f_91074_.m_6117_() || stack.m_41720_() instanceof ApocalypseSwordItem) {
                return;
            }
            boolean main = event.getHand() == InteractionHand.MAIN_HAND;
            HumanoidArm arm = main ? mc.f_91074_.m_5737_() : mc.f_91074_.m_5737_().m_20828_();
            // i mirrors the offsets and rotations for the left arm.
            float i = arm == HumanoidArm.RIGHT ? 1F : -1F;
            // Same hand placement and swing as the vanilla first-person held item.
            PoseStack ps = event.getPoseStack();
            ps.m_85836_();
            // Keep these steps in this order. The runes only stay on the held item while this
            // sequence matches the item's own transform.
            ps.m_252880_(i * 0.56F, -0.52F + event.getEquipProgress() * -0.60F, -0.72F);
            float swing = event.getSwingProgress();
            float f = Mth.m_14031_(swing * swing * Mth.PI);
            ps.m_252781_(Axis.f_252436_.m_252977_(i * (45F + f * -20F)));
            float f1 = Mth.m_14031_(Mth.m_14116_(swing) * Mth.PI);
            ps.m_252781_(Axis.f_252403_.m_252977_(i * f1 * -20F));
            ps.m_252781_(Axis.f_252529_.m_252977_(f1 * -80F));
            ps.m_252781_(Axis.f_252436_.m_252977_(i * -45F));
            onItem(ps, event.getMultiBufferSource(), mc.f_91074_, stack,
                arm == HumanoidArm.RIGHT ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND : ItemDisplayContext.FIRST_PERSON_LEFT_HAND,
                arm != HumanoidArm.RIGHT, runes, kind, pulse(mc.f_91074_.f_19797_));
            ps.m_85849_();
        }
    }

    /** Registers the layer on every player skin renderer. */
    @Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Register {
        private Register() {
        }

        @SubscribeEvent
        public static void addRuneLayers(EntityRenderersEvent.AddLayers event) {
            for (String skin : event.getSkins()) {
                // Only PlayerRenderer skins get the layer; any other renderer type is skipped.
                if (event.getSkin(skin) instanceof PlayerRenderer r) {
                    r.m_115326_(new RuneLayer(r));
                }
            }
        }
    }
}

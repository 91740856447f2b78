/*
 * Draws player armor with the model that an item's client extension supplies, as an extra layer on
 * each player renderer. A static flag governs pick, which hands players an empty model unless the
 * flag is set, so an armor pass routed through it draws nothing for players; realModel and
 * withReal set the flag while the real model is wanted. The render loop asks realModel for each
 * slot, shows only that slot's parts, then draws the armor texture, a dye overlay for dyeable
 * items, and a second pass when the stack asks for one.
 */
package com.ralsania.client;

import com.ralsania.item.HiddenArmor;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.DyeableLeatherItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ForgeHooksClient;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

public final class CustomArmorLayer
        extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    private static boolean real;
    private static HumanoidModel<LivingEntity> empty;
    /**
     * Vanilla armor models, read from the game's model set on the first realModel call and reused
     * after; the inner one serves leggings.
     */
    private static HumanoidModel<LivingEntity> vanillaOuter, vanillaInner;

    public CustomArmorLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    private static HumanoidModel<LivingEntity> empty() {
        // Built once on first use: seven named parts with no cubes on a 64 by 32 texture, so the
        // model has every humanoid part but draws nothing.
        if (empty == null) {
            MeshDefinition mesh = new MeshDefinition();
            PartDefinition root = mesh.m_171576_();
            for (String part : new String[] { "head", "hat", "body",
                    "right_arm", "left_arm", "right_leg", "left_leg" })
                root.m_171599_(part, CubeListBuilder.m_171558_(), PartPose.f_171404_);
            empty = new HumanoidModel<>(LayerDefinition.m_171565_(mesh, 64, 32).m_171564_());
        }
        return empty;
    }

    public static void reset() {
        // Clearing the cached models makes the next empty() or realModel call build them again.
        empty = null;
        vanillaOuter = vanillaInner = null;
    }

    /**
     * Redirect helper for {@code getArmorModel}: until this layer asks for the real armor model,
     * players render a transparent stand-in in the vanilla pass.
     */
    public static HumanoidModel<?> pick(LivingEntity entity, HumanoidModel<?> model) {
        // Non-players always get their own model back; players get it only while real is set.
        return entity instanceof Player && !real ? empty() : model;
    }

    /** The custom model {@code slot}'s armor renders with on {@code entity};
     * {@code null} when the item keeps the vanilla model it was given.
     */
    public static HumanoidModel<LivingEntity> realModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot) {
        if (vanillaOuter == null) {
            EntityModelSet models = Minecraft.m_91087_().m_167973_();
            vanillaOuter = new HumanoidModel<>(models.m_171103_(ModelLayers.f_171165_));
            vanillaInner = new HumanoidModel<>(models.m_171103_(ModelLayers.f_171164_));
        }
        // Leggings use the inner model and every other slot the outer one, matching the layer 2
        // and layer 1 textures chosen in texture.
        HumanoidModel<LivingEntity> vanilla = slot == EquipmentSlot.LEGS ? vanillaInner : vanillaOuter;
        // Setting real around the extension call makes any pick reached during it return the model
        // it was given.
        real = true;
        try {
            HumanoidModel<?> m = IClientItemExtensions.of(stack)
                    .getHumanoidArmorModel(entity, stack, slot, vanilla);
            // Identity check: getting back the very vanilla instance means the item has no model
            // of its own, reported as null so the render loop skips the slot.
            return m == vanilla ? null : (HumanoidModel<LivingEntity>) m;
        } finally {
            real = false;
        }
    }

    /** Run a render with the real armor model in effect — for renderers of their own. */
    public static void withReal(Runnable task) {
        // Saving and restoring the earlier value lets withReal calls nest without ending an outer
        // one early.
        boolean was = real;
        real = true;
        try {
            task.run();
        } finally {
            real = was;
        }
    }

    @Override
    public void m_6494_(PoseStack pose, MultiBufferSource buffer, int light, AbstractClientPlayer p,
            float limbSwing, float limbAmount, float partial, float age, float headYaw, float headPitch) {
        // Slots are drawn feet first and head last.
        for (EquipmentSlot slot : new EquipmentSlot[] {
                EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD }) {
            ItemStack stack = p.m_6844_(slot);
            // Skips stacks whose item is not armor, armor made for a different slot than the one
            // it sits in, and stacks HiddenArmor marks hidden.
            if (!(stack.m_41720_() instanceof ArmorItem armor) || armor.m_40402_() != slot
                    || HiddenArmor.hidden(stack))
                continue;

            HumanoidModel<LivingEntity> m = realModel(p, stack, slot);
            // Null means the item keeps the vanilla model, which this layer does not draw.
            if (m == null) continue;
            ((HumanoidModel) m_117386_()).m_102872_(m);
            visible(m, slot);
            boolean inner = slot == EquipmentSlot.LEGS;
            if (armor instanceof DyeableLeatherItem dye) {
                // The dye colour is packed as 0xRRGGBB: 0xA06540 splits into 160, 101 and 64,
                // tinting by about 0.63, 0.40 and 0.25.
                int color = dye.m_41121_(stack);
                draw(pose, buffer, light, p, stack, slot, m, inner, null,
                        (color >> 16 & 0xFF) / 255f, (color >> 8 & 0xFF) / 255f,
                        (color & 0xFF) / 255f);
                draw(pose, buffer, light, p, stack, slot, m, inner, "overlay", 1f, 1f, 1f);
            } else {
                draw(pose, buffer, light, p, stack, slot, m, inner, null, 1f, 1f, 1f);
            }
            // A stack that reports m_41790_ gets the model drawn once more in a second render
            // type, in plain white at full alpha.
            if (stack.m_41790_())
                m.m_7695_(pose, buffer.m_6299_(RenderType.m_110484_()), light,
                        OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    private static void visible(HumanoidModel<?> m, EquipmentSlot slot) {
        // Everything is hidden first, then each slot turns on its own parts; LEGS shares one part
        // with CHEST and two with the default case, which FEET falls into.
        m.m_8009_(false);
        switch (slot) {
            case HEAD -> {
                m.f_102808_.f_104207_ = true;
                m.f_102809_.f_104207_ = true;
            }
            case CHEST -> {
                m.f_102810_.f_104207_ = true;
                m.f_102811_.f_104207_ = true;
                m.f_102812_.f_104207_ = true;
            }
            case LEGS -> {
                m.f_102810_.f_104207_ = true;
                m.f_102813_.f_104207_ = true;
                m.f_102814_.f_104207_ = true;
            }
            default -> {
                m.f_102813_.f_104207_ = true;
                m.f_102814_.f_104207_ = true;
            }
        }
    }

    private static void draw(PoseStack pose, MultiBufferSource buffer, int light, LivingEntity e,
            ItemStack stack, EquipmentSlot slot, HumanoidModel<?> m, boolean inner, String type,
            float r, float g, float b) {
        ResourceLocation tex = texture(e, stack, slot, inner, type);
        VertexConsumer vc = ItemRenderer.m_115184_(buffer,
                RenderType.m_110431_(tex), false, false);
        m.m_7695_(pose, vc, light, OverlayTexture.f_118083_, r, g, b, 1.0F);
    }

    // Resolved texture locations, cached by path.
    private static final Map<String, ResourceLocation> TEXTURES = new HashMap<>();

    // Vanilla's texture path, passed through Forge's hook so items can point elsewhere.
    private static ResourceLocation texture(LivingEntity e, ItemStack stack, EquipmentSlot slot,
            boolean inner, String type) {
        ArmorItem item = (ArmorItem) stack.m_41720_();
        String name = item.m_40401_().m_6082_();
        String ns = "minecraft";
        // A material name with a namespace keeps it; a bare name falls back to minecraft.
        int i = name.indexOf(':');
        if (i != -1) {
            ns = name.substring(0, i);
            name = name.substring(i + 1);
        }
        // For example a material named ralsania:bronze in the leggings slot with type overlay
        // gives ralsania:textures/models/armor/bronze_layer_2_overlay.png, while a bare bronze on
        // another slot with no type gives minecraft:textures/models/armor/bronze_layer_1.png.
        String def = String.format(Locale.ROOT, "%s:textures/models/armor/%s_layer_%d%s.png", ns, name,
                inner ? 2 : 1, type == null ? "" : "_" + type);
        String path = ForgeHooksClient.getArmorTexture(e, stack, def, slot, type);
        // Caches one ResourceLocation per final path string, so repeated frames reuse it rather
        // than parsing the path again.
        return TEXTURES.computeIfAbsent(path, ResourceLocation::new);
    }

    @Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Layers {
        @SubscribeEvent
        public static void addCustomArmorLayers(EntityRenderersEvent.AddLayers event) {
            for (String skin : event.getSkins())
                if (event.getSkin(skin) instanceof PlayerRenderer r)
                    r.m_115326_(new CustomArmorLayer(r));
        }
    }
}

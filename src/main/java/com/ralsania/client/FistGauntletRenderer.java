package com.ralsania.client;

import com.ralsania.gauntlet.FistGauntletItem;
import com.ralsania.gauntlet.GauntletMetal;
import com.ralsania.gem.ModGems;
import com.ralsania.item.HiddenArmor;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Renders a fist gauntlet on the wearer's arm, built from colored boxes with a
 * separate model per gauntlet kind.
 */
public final class FistGauntletRenderer {

    /**
     * Holds only static drawing helpers and is not instantiated.
     */
    private FistGauntletRenderer() {}

    // Leather gauntlet
    private static final int LEATHER = 0x7A4E2C;
    private static final int LEATHER2 = 0x5C3A1E;
    private static final int STITCH = 0xC8A878;
    private static final int WOOL = 0xEEECE4;
    private static final int CLOTH = 0x7A2EB8;
    private static final int CLOTH2 = 0xA050E8;
    private static final int CRYSTAL = 0xD290FF;

    // Heavy metal plate
    private static final int IRON = 0xC8CCD2;
    private static final int IRON2 = 0x8C9098;
    private static final int CHAIN = 0x4A4E58;

    // Void steel
    private static final int BONE = 0xE8DFC4;
    private static final int VOID1 = 0x220B40;
    private static final int VOID2 = 0x56238E;
    private static final int VOID3 = 0x8852D9;
    private static final int VEIN = 0x9C9EF8;

    // Unstable: charged violet plate with cyan cracks and an orange spark
    private static final int UNS1 = 0x3C1769;
    private static final int UNS2 = 0x532291;
    private static final int UNS3 = 0x9E4EEA;
    private static final int UNS_CRYSTAL = 0x87F1FF;
    private static final int UNS_SPARK = 0xFF9A36;

    // Wyvern: scale plating with gold trim
    private static final int WYV1 = 0x1C1428;   // dark body panel
    private static final int WYV2 = 0x4E3478;   // scale
    private static final int WYV3 = 0x8060B6;   // lighter scale
    private static final int WYV_GOLD = 0xE8B040; // gold trim

    // Manilium: dark armor with trim, plus the mana colors
    private static final int MAN1 = 0x1C1230;   // dark body
    private static final int MAN2 = 0x3A2A5E;   // dark armor plates
    private static final int MAN_TRIM = 0xA898E0; // trim
    private static final int MANA = 0x50C8FF;   // bright mana blue
    private static final int MANA2 = 0xB8F0FF;  // mana spark

    private static void box(VertexConsumer vc, PoseStack pose, float x0, float y0, float z0, float x1, float y1, float z1,
                            int rgb, int light) {
        SolarGearRenderer.box(vc, pose, x0, y0, z0, x1, y1, z1, rgb, light);
    }

    public static void render(PoseStack pose, MultiBufferSource buffers, int light,
                              ItemStack stack, boolean rightArm, boolean slim) {
        if (!(stack.m_41720_() instanceof FistGauntletItem gauntlet)) return;
        // This check and the one above return before the push, so they need no pop.
        if (HiddenArmor.hidden(stack)) return;
        // All colored boxes in the main model share this one consumer, and each box's color comes
        // from its rgb argument.
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110458_(SolarGearRenderer.WHITE));
        // Every path after this push ends with a matching pop, including each early return below.
        // A missing pop would leave the mirror and slim transforms on the stack for everything
        // drawn after this gauntlet.
        pose.m_85836_();
        if (!rightArm) {
            // The models are authored for the right arm. The left arm mirrors x instead of keeping
            // a second set of coordinates.
            pose.m_85841_(-1, 1, 1);
        }
        if (slim) {
            // Narrows x to 0.75 around the pivot x = 0.0625, so the box model authored for a wide
            // arm fits a slim one. For example, the edge at x = -3.4 maps to 0.0625 + (-3.4 -
            // 0.0625) * 0.75 ≈ -2.53. The shift, squeeze, shift-back order is what places the
            // pivot there.
            pose.m_252880_(0.0625f, 0f, 0f);
            pose.m_85841_(0.75f, 1f, 1f);
            pose.m_252880_(-0.0625f, 0f, 0f);
        }
        GauntletMetal metal = GauntletMetal.of(stack);
        // ── Manilium: dark armor, trim, mana, gem, and a star overlay across
        //    the gauntlet.
        if (gauntlet.kind() == FistGauntletItem.Kind.MANILIUM) {
            manilium(pose, vc, light);
            mana(pose, vc, stack);
            gemSocket(pose, vc, stack, light);
            // Galaxy overlay drawn through the cosmic render type
            galaxy(pose, buffers.m_6299_(CosmicRender.armor(CosmicRender.STARS)));
            pose.m_85849_();
            return;
        }
        if (gauntlet.kind() == FistGauntletItem.Kind.UNSTABLE) {
            unstable(pose, vc, light);
            mana(pose, vc, stack);
            gemSocket(pose, vc, stack, light);
            pose.m_85849_();
            return;
        }
        // Wyvern: scaled plate with gold trim and a glowing core
        if (gauntlet.kind() == FistGauntletItem.Kind.WYVERN) {
            wyvern(pose, vc, light);
            mana(pose, vc, stack);
            gemSocket(pose, vc, stack, light);
            pose.m_85849_();
            return;
        }
        // Ore gauntlets: solid ore-plate body tinted per ore.
        if (gauntlet.kind().ore() != GauntletMetal.NONE) {
            ore(pose, vc, light, gauntlet.kind());
            mana(pose, vc, stack);
            gemSocket(pose, vc, stack, light);
            pose.m_85849_();
            return;
        }
        // ── Heavy metal plate and void steel ──
        if (gauntlet.kind() == FistGauntletItem.Kind.METAL
                || gauntlet.kind() == FistGauntletItem.Kind.VOID) {
            heavy(pose, vc, light, gauntlet.kind() == FistGauntletItem.Kind.VOID, metal);
            mana(pose, vc, stack);
            gemSocket(pose, vc, stack, light);
            pose.m_85849_();
            return;
        }

        // Plate color falls back to iron for an enchanted fist without metal, and to dark leather
        // for a plain one.
        int plate = metal != GauntletMetal.NONE ? metal.color()
                : (gauntlet.enchanted() ? GauntletMetal.IRON.color() : LEATHER2);

        // Forearm wrap
        box(vc, pose, -3.36f, 4.80f, -2.36f, 1.36f, 7.40f, 2.36f, LEATHER, light);
        // The stitch band sits 0.04 outside the wrap on every side, so its faces never coincide
        // with the wrap's.
        box(vc, pose, -3.4f, 5.6f, -2.4f, 1.4f, 5.9f, 2.4f, STITCH, light);
        // Metal plate on the lateral arm
        if (metal != GauntletMetal.NONE) {
            box(vc, pose, -3.5f, 5.0f, -1.6f, -3.3f, 7.0f, 1.6f, plate, light);
        }
        // Wrist cuff
        if (gauntlet.enchanted()) {
            box(vc, pose, -3.42f, 7.1f, -2.42f, 1.42f, 8.0f, 2.42f, CLOTH, light);
            box(vc, pose, -3.46f, 7.4f, -2.46f, 1.46f, 7.6f, 2.46f, CLOTH2, light);
        } else {
            box(vc, pose, -3.44f, 7.1f, -2.44f, 1.44f, 8.0f, 2.44f, WOOL, light);
        }
        // Palm/knuckles + plate sweeping up toward y ≈ 10
        box(vc, pose, -3.32f, 8.00f, -2.32f, 1.32f, 10.06f, 2.32f, LEATHER, light);
        box(vc, pose, -3.42f, 9.3f, -2.5f, 1.42f, 10.3f, -1.5f, plate, light);
        // back plate over the top
        box(vc, pose, -3.0f, 10.06f, -2.2f, 1.0f, 10.36f, 2.2f, plate, light);
        // four knuckle plates stepping over the top edge
        for (int i = 0; i < 4; i++) {
            // Knuckle plates start at x = -2.9, -1.85, -0.8 and 0.25. Each is 0.7 wide, so the
            // last ends at 0.95, inside the palm edge at 1.32.
            float kx = -2.9f + i * 1.05f;
            box(vc, pose, kx, 9.45f, -2.62f, kx + 0.7f, 10.15f, -2.42f,
                    metal == GauntletMetal.NONE && !gauntlet.enchanted() ? STITCH : lighter(plate), light);
        }
        // Crystal gem on the back of the hand (enchanted fist)
        if (gauntlet.enchanted()) {
            box(vc, pose, -3.62f, 8.5f, -0.7f, -3.32f, 9.7f, 0.7f, CLOTH, light);
            // Full-bright light keeps the crystal lit regardless of the surrounding light.
            box(vc, pose, -3.72f, 8.75f, -0.45f, -3.42f, 9.45f, 0.45f, CRYSTAL, 0xF000F0);
        }
        mana(pose, vc, stack);
        gemSocket(pose, vc, stack, light);
        pose.m_85849_();
    }

    /** The first socketed gem, drawn on the back of the hand for every kind. */
    public static void gemSocket(PoseStack pose, VertexConsumer vc, ItemStack stack, int light) {
        List<ModGems.Gem> gems = ModGems.gems(stack);
        // Only the first socketed gem is drawn. With no gems, nothing is drawn.
        ModGems.Gem gem = gems.isEmpty() ? null : gems.get(0);
        if (gem == null) return;
        // back of the hand, just above the knuckles
        box(vc, pose, -3.62f, 8.55f, -0.95f, -3.40f, 10.00f, 0.95f, 0xB08A2E, light); // rim
        // The gem's outer face at x = -3.76 sits beyond the built-in crystals, which reach at most
        // -3.72. A socketed gem therefore covers the diamond, enchanted and unstable crystals
        // drawn at the same spot. The gem glows at full-bright light, 0xF000F0, whatever the world
        // light.
        box(vc, pose, -3.76f, 8.80f, -0.68f, -3.56f, 9.75f, 0.68f, gem.color, 0xF000F0);
    }

    /** Heavy plate gauntlet: metal, or void steel with glowing veins. */
    private static void heavy(PoseStack p, VertexConsumer vc, int light, boolean voidSteel,
                              GauntletMetal metal) {
        // Void steel always uses its own palette and ignores any stored metal.
        int plate = voidSteel ? VOID2 : (metal != GauntletMetal.NONE ? metal.color() : IRON);
        int dark = voidSteel ? VOID1 : IRON2;
        int vein = 0xF000F0;
        // arm guard
        box(vc, p, -3.4f, 4.4f, -2.4f, 1.4f, 8.0f, 2.4f, plate, light);
        box(vc, p, -3.55f, 4.6f, -1.8f, -3.35f, 7.6f, 1.8f, dark, light);
        for (int i = 0; i < 3; i++) { // armor banding
            // Bands start at y = 5.0, 6.1 and 7.2, each 0.3 tall.
            float y = 5.0f + i * 1.1f;
            box(vc, p, -3.46f, y, -2.46f, 1.46f, y + 0.3f, 2.46f, dark, light);
        }
        if (voidSteel) { // veined seams
            box(vc, p, -3.6f, 5.3f, -0.2f, -3.4f, 7.4f, 0.2f, VEIN, vein);
            box(vc, p, -1.2f, 5.0f, -2.5f, -0.8f, 7.6f, -2.42f, VEIN, vein);
            box(vc, p, -1.2f, 5.0f, 2.42f, -0.8f, 7.6f, 2.5f, VEIN, vein);
        } else {
            box(vc, p, -3.5f, 7.6f, -2.5f, 1.5f, 8.2f, 2.5f, CHAIN, light);
        }
        // wrist + upswept hand plate
        box(vc, p, -3.36f, 8.0f, -2.36f, 1.36f, 10.1f, 2.36f, plate, light);
        box(vc, p, -3.46f, 8.4f, -2.46f, 1.46f, 8.7f, 2.46f, dark, light);
        box(vc, p, -3.1f, 10.1f, -2.3f, 1.1f, 10.45f, 2.3f, dark, light);
        box(vc, p, -3.46f, 9.25f, -2.56f, 1.46f, 10.15f, -2.36f, voidSteel ? VOID3 : lighter(plate), light);
        if (voidSteel) {
            box(vc, p, -3.0f, 9.6f, -2.66f, 1.0f, 9.8f, -2.54f, VEIN, vein);
        }
    }

    /** Solid ore-plate gauntlet tinted per ore. */
    private static void ore(PoseStack p, VertexConsumer vc, int light, FistGauntletItem.Kind k) {
        int plate = k.ore().color();
        int dark = darker(plate);
        box(vc, p, -3.4f, 4.8f, -2.4f, 1.4f, 7.6f, 2.4f, plate, light);
        box(vc, p, -3.55f, 5.0f, -1.6f, -3.35f, 7.3f, 1.6f, dark, light);
        box(vc, p, -3.46f, 5.4f, -2.46f, 1.46f, 5.7f, 2.46f, dark, light);
        box(vc, p, -3.44f, 7.6f, -2.44f, 1.44f, 8.1f, 2.44f, LEATHER2, light);
        box(vc, p, -3.36f, 8.0f, -2.36f, 1.36f, 10.1f, 2.36f, plate, light);
        box(vc, p, -3.1f, 10.1f, -2.3f, 1.1f, 10.4f, 2.3f, dark, light);
        box(vc, p, -3.46f, 9.25f, -2.56f, 1.46f, 10.15f, -2.36f, lighter(plate), light);
        for (int i = 0; i < 4; i++) {
            float kx = -2.9f + i * 1.05f;
            box(vc, p, kx, 9.45f, -2.66f, kx + 0.7f, 10.0f, -2.5f, dark, light);
        }
        if (k == FistGauntletItem.Kind.DIAMOND) {
            box(vc, p, -3.62f, 8.5f, -0.7f, -3.32f, 9.7f, 0.7f, dark, light);
            box(vc, p, -3.72f, 8.75f, -0.45f, -3.42f, 9.45f, 0.45f, 0xB8FFF8, 0xF000F0);
        } else if (k == FistGauntletItem.Kind.NETHERITE) {
            box(vc, p, -3.5f, 6.4f, -2.5f, 1.5f, 6.6f, 2.5f, 0x9C7A3C, light);
            box(vc, p, -3.42f, 8.6f, -2.42f, 1.42f, 8.8f, 2.42f, 0x9C7A3C, light);
        }
    }

    /** Unstable gauntlet: charged plate, glowing energy cracks and a spark gem. */
    private static void unstable(PoseStack p, VertexConsumer vc, int light) {
        int energy = 0xF000F0;
        // arm guard with energy bands
        box(vc, p, -3.4f, 4.6f, -2.4f, 1.4f, 7.8f, 2.4f, UNS2, light);
        box(vc, p, -3.55f, 4.8f, -1.7f, -3.35f, 7.5f, 1.7f, UNS1, light);
        // charged bands
        box(vc, p, -3.46f, 5.3f, -2.46f, 1.46f, 5.6f, 2.46f, UNS1, light);
        box(vc, p, -3.46f, 6.9f, -2.46f, 1.46f, 7.2f, 2.46f, UNS1, light);
        // glowing energy cracks
        box(vc, p, -3.62f, 5.7f, -0.15f, -3.42f, 6.8f, 0.15f, UNS_CRYSTAL, energy);
        box(vc, p, -1.25f, 5.6f, -2.54f, -0.95f, 6.9f, -2.44f, UNS_CRYSTAL, energy);
        box(vc, p, -1.25f, 5.6f, 2.44f, -0.95f, 6.9f, 2.54f, UNS_CRYSTAL, energy);
        // wrist + upswept hand plate
        box(vc, p, -3.44f, 7.8f, -2.44f, 1.44f, 8.1f, 2.44f, UNS3, light);
        box(vc, p, -3.36f, 8.0f, -2.36f, 1.36f, 10.1f, 2.36f, UNS2, light);
        box(vc, p, -3.1f, 10.1f, -2.3f, 1.1f, 10.4f, 2.3f, UNS1, light);
        box(vc, p, -3.46f, 9.25f, -2.56f, 1.46f, 10.15f, -2.36f, UNS3, light);
        for (int i = 0; i < 4; i++) {
            float kx = -2.9f + i * 1.05f;
            box(vc, p, kx, 9.4f, -2.7f, kx + 0.7f, 10.05f, -2.5f, UNS_CRYSTAL, energy);
        }
        // charged energy gem on the back of the hand
        box(vc, p, -3.62f, 8.5f, -0.7f, -3.32f, 9.7f, 0.7f, UNS1, light);
        box(vc, p, -3.72f, 8.8f, -0.4f, -3.42f, 9.4f, 0.4f, UNS_SPARK, energy);
    }

    /** Wyvern gauntlet: overlapping scale plating over a dark frame, gold
     *  trim and a glowing core gem. */
    private static void wyvern(PoseStack p, VertexConsumer vc, int light) {
        int energy = 0xF000F0;
        // base frame: dark arm guard
        box(vc, p, -3.4f, 4.4f, -2.4f, 1.4f, 8.0f, 2.4f, WYV1, light);
        // forearm overlapping scale courses in alternating shades
        for (int i = 0; i < 4; i++) {
            // Courses start at y = 4.6, 5.45, 6.3 and 7.15. Each is 0.5 tall and sticks out by
            // 0.15, 0.12, 0.09 or 0.06, so the lowest is widest.
            float y = 4.6f + i * 0.85f;
            float over = 0.06f + (3 - i) * 0.03f; // lower courses stick out further
            box(vc, p, -3.4f - over, y, -2.4f - over, 1.4f + over, y + 0.5f, 2.4f + over,
                    (i % 2 == 0) ? WYV2 : WYV3, light);
        }
        // gold rim plates along the lateral edge
        box(vc, p, -3.8f, 5.2f, -0.3f, -3.4f, 7.2f, 0.3f, WYV_GOLD, light);
        box(vc, p, -4.2f, 5.6f, -0.18f, -3.8f, 6.6f, 0.18f, WYV_GOLD, light);
        // gold wrist band
        box(vc, p, -3.5f, 7.8f, -2.5f, 1.5f, 8.2f, 2.5f, WYV_GOLD, light);
        // wrist + upswept clawed hand plate
        box(vc, p, -3.36f, 8.0f, -2.36f, 1.36f, 10.1f, 2.36f, WYV2, light);
        box(vc, p, -3.46f, 8.3f, -2.46f, 1.46f, 8.6f, 2.46f, WYV1, light);
        box(vc, p, -3.1f, 10.1f, -2.3f, 1.1f, 10.45f, 2.3f, WYV1, light);
        // glowing core gem on the back of the hand
        box(vc, p, -3.52f, 8.7f, -0.4f, -3.36f, 9.5f, 0.4f, 0xFFB040, energy);
        // back-of-hand plate + claw knuckles
        box(vc, p, -3.46f, 9.25f, -2.56f, 1.46f, 10.15f, -2.36f, WYV3, light);
        for (int i = 0; i < 4; i++) {
            float kx = -2.9f + i * 1.05f;
            // claw knuckles stepping over the back edge
            box(vc, p, kx, 9.4f, -2.9f, kx + 0.6f, 10.0f, -2.5f, WYV_GOLD, light);
            box(vc, p, kx + 0.1f, 9.9f, -3.25f, kx + 0.5f, 10.35f, -2.85f, WYV_GOLD, light);
        }
    }

    /** Manilium gauntlet: dark armor with trim bands and knuckle plates. */
    private static void manilium(PoseStack p, VertexConsumer vc, int light) {
        // arm guard: dark frame
        box(vc, p, -3.4f, 4.4f, -2.4f, 1.4f, 8.0f, 2.4f, MAN1, light);
        box(vc, p, -3.46f, 4.6f, -2.46f, 1.46f, 4.85f, 2.46f, MAN_TRIM, light); // rim
        box(vc, p, -3.46f, 7.55f, -2.46f, 1.46f, 7.8f, 2.46f, MAN_TRIM, light); // band
        // inner plate + wrist/hand armor
        box(vc, p, -3.5f, 7.8f, -2.5f, 1.5f, 8.2f, 2.5f, MAN2, light);
        box(vc, p, -3.36f, 8.0f, -2.36f, 1.36f, 10.1f, 2.36f, MAN1, light);
        box(vc, p, -3.1f, 10.1f, -2.3f, 1.1f, 10.45f, 2.3f, MAN2, light);
        box(vc, p, -3.46f, 9.25f, -2.56f, 1.46f, 10.15f, -2.36f, MAN2, light);
        for (int i = 0; i < 4; i++) {
            float kx = -2.9f + i * 1.05f;
            box(vc, p, kx, 9.45f, -2.66f, kx + 0.7f, 10.0f, -2.5f, MAN_TRIM, light);
        }
    }

    /** Cosmic star overlay for the manilium gauntlet, drawn over the model
     *  through the cosmic render type. */
    private static void galaxy(PoseStack p, VertexConsumer comp) {
        int full = 0xF000F0;
        int white = 0xFFFFFF;
        box(comp, p, -3.44f, 5.0f, -2.44f, 1.44f, 7.4f, 2.44f, white, full);  // arm guard
        box(comp, p, -3.42f, 8.3f, -1.4f, -3.38f, 9.9f, 1.4f, white, full);    // lateral plate
        box(comp, p, -3.1f, 10.45f, -2.0f, 1.1f, 10.5f, 2.0f, white, full);    // top plate
        box(comp, p, -3.5f, 9.3f, -2.6f, 1.5f, 9.42f, -2.36f, white, full);    // back plate
    }

    private static int darker(int c) {
        // Each channel is scaled by 0.7 and truncated, so 0xC8 (200) becomes 140 (0x8C). Bits
        // above the low 24 are dropped, so any alpha byte is lost.
        int r = (int) (((c >> 16) & 0xFF) * 0.7f), g = (int) (((c >> 8) & 0xFF) * 0.7f),
                b = (int) ((c & 0xFF) * 0.7f);
        return r << 16 | g << 8 | b;
    }

    /** Mana imbuement glow: bands and veins at level 1, more at level 2+. */
    private static void mana(PoseStack p, VertexConsumer vc, ItemStack stack) {
        // The tag is read only when present, so an untagged stack counts as level 0 and draws
        // nothing. Levels above 2 look the same as level 2.
        int lvl = stack.m_41782_() ? stack.m_41783_().m_128451_("MagicManaImbued") : 0;
        if (lvl <= 0) return;
        int full = 0xF000F0;
        // bright mana aura hugging the fist body (always)
        box(vc, p, -3.6f, 7.5f, -2.6f, 1.6f, 7.8f, 2.6f, MANA, full);
        box(vc, p, -3.56f, 9.55f, -2.78f, 1.56f, 9.85f, -2.7f, MANA2, full);
        // veins running down the fore-fist
        box(vc, p, -3.8f, 8.2f, -0.15f, -3.7f, 10.0f, 0.15f, MANA, full);
        // Runs across the top plate, above its top face at y = 10.36.
        box(vc, p, -2.0f, 10.2f, -0.15f, 0, 10.5f, 0.15f, MANA, full);
        if (lvl >= 2) { // second vein + forearm glow
            box(vc, p, -3.8f, 4.6f, -0.15f, -3.7f, 7.4f, 0.15f, MANA2, full);
            box(vc, p, -1.2f, 4.6f, -2.72f, -0.8f, 7.4f, -2.64f, MANA, full);
        }
    }

    private static int lighter(int c) {
        // Each channel gains 40, capped at 255, so 0xE8 (232) becomes 255. The cap keeps a channel
        // from spilling into its neighbour.
        int r = Math.min(255, ((c >> 16) & 0xFF) + 40), g = Math.min(255, ((c >> 8) & 0xFF) + 40),
                b = Math.min(255, (c & 0xFF) + 40);
        return r << 16 | g << 8 | b;
    }

    /** Returns [rightHand, leftHand] gauntlets worn by the player ({@code EMPTY} if none). */
    public static ItemStack[] worn(Player p) {
        // Anything other than a fist gauntlet in either hand counts as EMPTY.
        ItemStack main = p.m_21205_().m_41720_() instanceof FistGauntletItem ? p.m_21205_() : ItemStack.f_41583_;
        ItemStack off = p.m_21206_().m_41720_() instanceof FistGauntletItem ? p.m_21206_() : ItemStack.f_41583_;
        boolean rightMain = p.m_5737_() == HumanoidArm.RIGHT;
        // Slot 0 is always the right hand. For a left-handed player, the main-hand stack moves to
        // slot 1.
        return new ItemStack[]{rightMain ? main : off, rightMain ? off : main};
    }

    /**
     * Player render layer that draws up to two gauntlets, each attached to its own arm.
     */
    public static class Layer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
        public Layer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player,
                           float limbSwing, float limbAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
            if (player.m_20145_()) return;
            ItemStack[] stacks = worn(player);
            boolean slim = GauntletRenderer.slim(player);
            // stacks[0] is the right hand, [1] the left
            for (int i = 0; i < 2; i++) {
                // Empty slots are skipped here. render itself also rejects any stack that is not a
                // fist gauntlet.
                if (stacks[i].m_41619_()) continue;
                boolean right = i == 0;
                // Each arm gets its own push and pop, so the transform applied for the first arm
                // does not carry into the second.
                pose.m_85836_();
                (right ? m_117386_().f_102811_ : m_117386_().f_102812_).m_104299_(pose);
                FistGauntletRenderer.render(pose, buffers, light, stacks[i], right, slim);
                pose.m_85849_();
            }
        }
    }
}

/*
 * Draws a gold gauntlet out of coloured boxes, with up to five gem sockets, on the arm that holds
 * or wears it. Two entry points feed one routine. A first-person arm event handler and a player
 * render layer each push a pose, move it onto the arm and call render. render pushes its own pose,
 * mirrors for the left arm, narrows for slim models and emits every box through SolarGearRenderer.
 * worn picks the stack and reports through a one-element array whether it belongs to the main arm,
 * and the layer skips players with a curio gauntlet. Gem colours come from ModGems and pulse when
 * five distinct gems are set.
 */
package com.ralsania.client;

import com.ralsania.compat.CuriosCompat;
import com.ralsania.gem.ModGems;
import com.ralsania.gem.SolarGauntletItem;
import com.ralsania.item.HiddenArmor;
import com.ralsania.werewolf.Werewolf;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderArmEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Draws the solar gauntlet on the player's arm, both in first person and as a
 * player render layer, using the arm pivot so it stays attached.
 */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT)
public final class GauntletRenderer {

    private GauntletRenderer() {
    }

    /**
     * Colours are packed 0xRRGGBB with no alpha; GOLD and GOLD2 alternate on the plates, DEEP is
     * used for the knuckle bands and the big socket's backing, and SOCKET fills empty gem sockets.
     */
    private static final int GOLD    = 0xE8B830, GOLD2 = 0xC8962E, DEEP = 0x7A5418, SOCKET = 0x2A2018;

    /**
     * Forwards corner a, corner b, colour and packed light unchanged to SolarGearRenderer.box, so
     * every part of the gauntlet is drawn by that one helper.
     */
    private static void box(VertexConsumer vc, PoseStack pose,
                            float ax, float ay, float az, float bx, float by, float bz, int rgb, int light) {
        SolarGearRenderer.box(vc, pose, ax, ay, az, bx, by, bz, rgb, light);
    }

    /** Renders the gauntlet boxes and its gem sockets. */
    public static void render(PoseStack pose, MultiBufferSource buffer, int light, ItemStack stack,
                              boolean right, float tick, boolean slim) {
        // Returns before taking a buffer or pushing a pose, so a hidden gauntlet leaves the pose
        // stack as it found it.
        if (HiddenArmor.hidden(stack)) return;
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110458_(SolarGearRenderer.WHITE));
        // Pushed here and popped at the end of render, so the mirror and slim scaling below never
        // leak to the caller.
        pose.m_85836_();

        if (!right) {
            // Flipping x mirrors every box, so the coordinates below are written once for the
            // right arm and reused on the left.
            pose.m_85841_(-1f, 1f, 1f);
        }

        if (slim) {
            // Translate, scale, translate back pivots the 0.75 horizontal squeeze about x = 1/16
            // instead of the origin; a point at x = -3 ends up at 0.0625 + 0.75 * (-3.0625), about
            // -2.23.
            pose.m_252880_(0.0625f, 0, 0);
            pose.m_85841_(0.75f, 1f, 1f);
            pose.m_252880_(-0.0625f, 0, 0);
        }

        // knuckle guard (3D, overlapping bulges)
        box(vc, pose, -3.32f, 4.2f, -2.32f, 1.32f, 8.6f, 2.32f, GOLD2, light);
        // Both DEEP bands are slightly larger than the GOLD2 guard, so they sit proud of it along
        // its bottom (4.1 to 4.8) and top (7.9 to 8.6) edges.
        box(vc, pose, -3.46f, 4.1f, -2.46f, 1.46f, 4.8f, 2.46f, DEEP, light);
        box(vc, pose, -3.46f, 7.9f, -2.46f, 1.46f, 8.6f, 2.46f, DEEP, light);

        // wrist plate
        box(vc, pose, -3.39f, 5.9f, -2.39f, 1.39f, 6.6f, 2.39f, GOLD, light);

        // dorsal plate
        box(vc, pose, -3.3f, 8.6f, -2.3f, 1.3f, 10.05f, 2.3f, GOLD, light);
        // Four one-unit knuckle ridges spanning x = -3 to 1, each inset 0.05 per side, alternating
        // GOLD and GOLD2 starting with GOLD.
        for (int f = 0; f < 4; f++) {
            float fx = -3f + f * 1f;
            box(vc, pose, fx + 0.05f, 9.55f, -2.38f, fx + 0.95f, 10.1f, -1.2f, (f % 2 == 0) ? GOLD : GOLD2, light);
        }

        // thumb hood
        box(vc, pose, 1.3f, 8.7f, -2f, 1.5f, 9.9f, -0.8f, GOLD2, light);

        // gem row: four small sockets, plus a big socket on the side
        List<ModGems.Gem> gems = ModGems.gems(stack);
        // Null entries are dropped before distinct, so empty sockets never count; five or more
        // different gems switch the pulse on.
        boolean infinity = gems.stream().filter(g -> g != null).distinct().count() >= 5L;
        // The sine keeps pulse between 0.5 and 1.0; without five distinct gems it stays at 1.
        float pulse = infinity ? 0.75f + 0.25f * Mth.m_14031_(tick * 0.25f) : 1f; // breathe at full power
        for (int i = 0; i < 4; i++) {
            // Sockets are centred at x = -2.5, -1.5, -0.5 and 0.5, each 0.66 wide.
            float px = -2.5f + i * 1f;
            // A list shorter than four leaves the remaining sockets empty instead of failing.
            ModGems.Gem gem = i < gems.size() ? gems.get(i) : null;
            gem(vc, pose, px - 0.33f, 8.85f, -2.5f, px + 0.33f, 9.5f, -2.3f, gem, pulse, light);
        }
        // The fifth entry, if any, fills the large side socket; entries beyond the fifth are not
        // drawn.
        ModGems.Gem big = gems.size() > 4 ? gems.get(4) : null;
        // The DEEP backing plate goes down first and the gem sits just outside it, from x -3.58 to
        // -3.44.
        box(vc, pose, -3.46f, 8.65f, -1.1f, -3.3f, 9.95f, 1.1f, DEEP, light);
        gem(vc, pose, -3.58f, 8.85f, -0.75f, -3.44f, 9.75f, 0.75f, big, pulse, light);

        pose.m_85849_();
    }

    /** A gem socket: dark when empty, full-bright in the gem's color when filled. */
    private static void gem(VertexConsumer vc, PoseStack pose, float ax, float ay, float az, float bx, float by, float bz,
                            ModGems.Gem gem, float pulse, int light) {
        // Empty sockets take the caller's light, so they shade with the surroundings like the rest
        // of the gauntlet.
        if (gem == null) {
            box(vc, pose, ax, ay, az, bx, by, bz, SOCKET, light);
            return;
        }
        int c = gem.color;
        // Each channel is scaled by pulse, raised by 20 and capped at 255: a channel of 200 at
        // pulse 0.5 gives 120, and 250 at pulse 1 gives 255.
        int r = Math.min(255, (int) (((c >> 16) & 0xFF) * pulse) + 20);
        int g = Math.min(255, (int) (((c >> 8) & 0xFF) * pulse) + 20);
        int b = Math.min(255, (int) ((c & 0xFF) * pulse) + 20);
        // 0xF000F0 is the packed full block and sky light value, so filled gems ignore the
        // caller's light and draw at full brightness.
        box(vc, pose, ax, ay, az, bx, by, bz, (r << 16) | (g << 8) | b, 0xF000F0);
    }

    /**
     * True only for client players whose model name is "slim"; any other entity reads as the wide
     * model.
     */
    public static boolean slim(Entity entity) {
        return entity instanceof AbstractClientPlayer player && "slim".equals(player.m_108564_());
    }

    /**
     * Checks the curio slot, then the main hand, then the off hand, and returns the first gauntlet
     * found. mainArm[0] is set true for the curio and the main hand and false for the off hand,
     * and it is left untouched when the empty stack is returned. The array needs at least one
     * element.
     */
    public static ItemStack worn(Player player, boolean[] mainArm) {
        ItemStack curio = CuriosCompat.findEquipped(player, ModGems.GAUNTLET.get());
        if (!curio.m_41619_()) {
            mainArm[0] = true;
            return curio;
        }
        if (player.m_21205_().m_41720_() instanceof SolarGauntletItem) {
            mainArm[0] = true;
            return player.m_21205_();
        }
        if (player.m_21206_().m_41720_() instanceof SolarGauntletItem) {
            mainArm[0] = false;
            return player.m_21206_();
        }
        return ItemStack.f_41583_;
    }

    /**
     * Shifts the pose 5/16 sideways (negative x for the right arm) and 2/16 on y, or 2.5/16 for
     * slim arms, then turns it 0.1 radians with the sign mirrored per side; the turn applies about
     * the shifted point.
     */
    public static void armPivot(PoseStack pose, boolean right, boolean slim) {
        pose.m_252880_((right ? -5f : 5f) / 16f, (slim ? 2.5f : 2f) / 16f, 0f);
        pose.m_252781_(Axis.f_252403_.m_252961_(right ? 0.1F : -0.1F));
    }

    /**
     * Runs for each first-person arm; returns early when the player's id has a positive entry in
     * Werewolf.CLIENT, when no gauntlet is found, or when the event's arm is not the gauntlet's
     * arm.
     */
    @SubscribeEvent
    public static void onGauntletArm(RenderArmEvent event) {
        Player player = event.getPlayer();
        if (Werewolf.CLIENT.getOrDefault(player.m_19879_(), 0) > 0) return;
        boolean[] mainArm = new boolean[1];
        ItemStack stack = worn(player, mainArm);
        if (stack.m_41619_()) return;

        // A main-arm gauntlet goes on the dominant side and an off-hand one on the opposite side,
        // so a left-handed player sees a main-hand gauntlet on the left.
        HumanoidArm target = mainArm[0] ? player.m_5737_() : player.m_5737_().m_20828_();
        if (event.getArm() != target) return;

        boolean right = target == HumanoidArm.RIGHT;
        boolean slim = slim(player);
        PoseStack pose = event.getPoseStack();
        // Pushed before armPivot so the pivot is undone on the event's shared pose stack after
        // drawing.
        pose.m_85836_();
        armPivot(pose, right, slim);
        render(pose, event.getMultiBufferSource(), event.getPackedLight(), stack, right, player.f_19797_, slim);
        pose.m_85849_();
    }

    /**
     * Third-person player layer that reads only the hands and draws one gauntlet per matching
     * hand, so a gauntlet in each hand shows twice.
     */
    public static class Layer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
        public Layer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffer, int light, AbstractClientPlayer player,
                           float limbSwing, float limbSwingAmount, float partialTicks, float tick, float headYaw, float headPitch) {
            // Invisible players draw nothing, and a gauntlet in the curio slot suppresses the
            // hand-held ones in this layer entirely.
            if (player.m_20145_() || !CuriosCompat.findEquipped(player, ModGems.GAUNTLET.get()).m_41619_()) return;
            for (int i = 0; i < 2; i++) {
                ItemStack stack = i == 0 ? player.m_21205_() : player.m_21206_();
                if (!(stack.m_41720_() instanceof SolarGauntletItem)) continue;
                // Index 0 is the main hand on the dominant arm; index 1 is the off hand on the
                // opposite arm.
                HumanoidArm arm = (i == 0 ? player.m_5737_() : player.m_5737_().m_20828_());
                boolean right = arm == HumanoidArm.RIGHT;
                // After this push the model's arm part applies its own translation and rotation,
                // so the gauntlet follows the animated arm; the pop after render undoes both.
                pose.m_85836_();
                (right ? m_117386_().f_102811_ : m_117386_().f_102812_).m_104299_(pose);
                GauntletRenderer.render(pose, buffer, light, stack, right, tick, slim(player));
                pose.m_85849_();
            }
        }
    }
}

/*
 * Draws a furred sleeve with four claws over the first-person arm while the player wears the wolf
 * chestplate. The fur uses the chestplate's dye colour and the claws use a darkened shade of it.
 * The handler runs at low priority and returns early if the event is already canceled, if the wolf
 * chestplate is not in the chest slot, if a further player check passes, or if the player's
 * counter in Werewolf.CLIENT is above zero. Otherwise it pushes the pose, aligns it to the arm
 * pivot, emits boxes and pops the pose.
 */
package com.ralsania.client;

import com.ralsania.registry.ModItems;
import com.ralsania.werewolf.Werewolf;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeableLeatherItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderArmEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** First-person werewolf arm sleeve, drawn in the chestplate's dye. */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT)
public final class WolfSleeveClient {

    private static final int LEATHER = 0x3A2414;

    private WolfSleeveClient() {}

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onWolfSleeve(RenderArmEvent event) {
        Player p = event.getPlayer();
        ItemStack chest = p.m_6844_(EquipmentSlot.CHEST);
        if (event.isCanceled() || !chest.m_150930_(ModItems.WOLF_CHESTPLATE.get()) || p.m_20145_()
                || Werewolf.CLIENT.getOrDefault(p.m_19879_(), 0) > 0) return;
        // The cast relies on the wolf chestplate item being a DyeableLeatherItem, and the check
        // above guarantees the stack holds that item.
        int fur = ((DyeableLeatherItem) chest.m_41720_()).m_41121_(chest);
        int dark = darker(fur);
        boolean right = event.getArm() == HumanoidArm.RIGHT;
        boolean slim = GauntletRenderer.slim(p);

        PoseStack pose = event.getPoseStack();
        pose.m_85836_();
        GauntletRenderer.armPivot(pose, right, slim);
        // Mirroring X for the left arm lets one set of box coordinates serve both arms.
        if (!right) pose.m_85841_(-1, 1, 1);
        // For slim arms, the translate, scale and translate steps narrow X to 75% around x =
        // 0.0625, so the boxes fit the thinner arm.
        if (slim) { pose.m_252880_(0.0625f, 0, 0); pose.m_85841_(0.75f, 1, 1); pose.m_252880_(-0.0625f, 0, 0); }
        VertexConsumer vc = event.getMultiBufferSource()
                .m_6299_(net.minecraft.client.renderer.RenderType.m_110458_(SolarGearRenderer.WHITE));
        int light = event.getPackedLight();

        // forearm wrap
        SolarGearRenderer.box(vc, pose, -3.45f, -2.45f, -2.45f, 1.45f, 8.2f, 2.45f, fur, light);
        SolarGearRenderer.box(vc, pose, -3.6f, -2.6f, -2.6f, 1.6f, 1.2f, 2.6f, fur, light);
        SolarGearRenderer.box(vc, pose, -3.5f, 6.6f, -2.5f, 1.5f, 7.6f, 2.5f, LEATHER, light); // hide
        // claws, alternating length
        for (int i = 0; i < 4; i++) {
            float x = -3.1f + i * 1.1f;
            // Each odd index adds 0.3 to the claw's length, so claws at x = -3.1, -2.0, -0.9 and
            // 0.2 end at y = 8.6, 8.9, 8.6 and 8.9.
            SolarGearRenderer.box(vc, pose, x, 8.1f, -2.5f, x + 0.6f, 8.6f + i % 2 * 0.3f, -2.3f, dark, light);
        }
        // Pops the matrix pushed at the start so that later drawing in this event is not offset.
        pose.m_85849_();
    }

    private static int darker(int c) {
        // Scales each RGB channel by 7/10 with integer truncation and drops the alpha byte;
        // channels 100, 50, 10 become 70, 35, 7.
        return ((c >> 16 & 0xFF) * 7 / 10) << 16 | ((c >> 8 & 0xFF) * 7 / 10) << 8 | ((c & 0xFF) * 7 / 10);
    }
}

/*
 * Binds a key that, each client tick, opens a selection wheel over the blocks stored in the
 * player's talisman, or shows a message when no talisman is found. The key is registered on the
 * mod event bus and polled on the Forge event bus. renderOnBack draws the talisman attached to the
 * model's body and circles the stored floating blocks around it, with their angles driven by the
 * entity's age plus the partial tick. inventoryTalisman returns the inventory copy only when the
 * Curios slot holds none.
 */
package com.ralsania.client;

import com.ralsania.compat.CuriosCompat;
import com.ralsania.item.BlockTalismanItem;
import com.ralsania.item.FloatingBlock;
import com.ralsania.registry.ModItems;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

/**
 * Client half of the talisman: keybind + radial wheel, and the talisman rendered on
 * the back with its stored blocks orbiting around it.
 */
public final class TalismanClient {

    /**
     * Defaults to G and only conflicts with other in-game bindings.
     */
    public static final KeyMapping KEY = new KeyMapping("key.ralsania.talisman",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_G,
            "key.categories.ralsania");

    private TalismanClient() {}

    @Mod.EventBusSubscriber(modid = "ralsania", bus = Mod.EventBusSubscriber.Bus.MOD,
            value = Dist.CLIENT)
    public static class TalismanModBusEvents {

        /**
         * The mapping must be registered here, on the mod bus, before the Forge-bus tick handler
         * can poll it.
         */
        @SubscribeEvent
        public static void registerTalismanKey(RegisterKeyMappingsEvent event) {
            event.register(KEY);
        }
    }

    @Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT)
    public static class TalismanForgeBusEvents {

        @SubscribeEvent
        public static void onTalismanClientTick(TickEvent.ClientTickEvent event) {
            // Handles the END phase only, so each tick's presses are read once.
            if (event.phase != TickEvent.Phase.END) return;
            Minecraft mc = Minecraft.m_91087_();
            // Drains every queued press; presses made with no player or with a screen already open
            // are consumed and discarded, so they do not pile up.
            while (KEY.m_90859_()) {
                if (mc.f_91074_ == null || mc.f_91080_ != null) continue;
                ItemStack talisman = BlockTalismanItem.find(mc.f_91074_);
                if (talisman.m_41619_()) {
                    // The true flag sends the message to the action bar instead of chat.
                    mc.f_91074_.m_5661_(
                            Component.m_237115_("message.ralsania.talisman_none"), true);
                } else {
                    // The wheel gets the stored slots loaded from the talisman stack as it is at
                    // the moment of the press.
                    mc.m_91152_(new TalismanWheelScreen(BlockTalismanItem.load(talisman)));
                }
            }
        }
    }

    /**
     * The talisman on the body plus the stored floating blocks orbiting around it.
     */
    public static void renderOnBack(PoseStack poseStack, HumanoidModel<?> model,
                                    MultiBufferSource buffer, int light,
                                    LivingEntity entity, ItemStack talisman) {
        // Invisible entities get neither the talisman nor the blocks.
        if (entity.m_20145_()) return;
        Minecraft mc = Minecraft.m_91087_();

        poseStack.m_85836_();
        // Applies the body part's transform, so everything below moves and turns with the torso;
        // the push here is balanced by the pop at the end.
        model.f_102810_.m_104299_(poseStack);

        // The talisman itself, slung between the shoulders.
        poseStack.m_85836_();
        // Offset, flip and a scale of 0.38 place the item between the shoulders; the push/pop
        // keeps these out of the orbit transforms.
        poseStack.m_252880_(0.0F, 0.45F, 0.16F);
        poseStack.m_252781_(Axis.f_252403_.m_252977_(180.0F));
        poseStack.m_85841_(0.38F, 0.38F, 0.38F);
        mc.m_91291_().m_269128_(talisman, ItemDisplayContext.FIXED,
                light, OverlayTexture.f_118083_, poseStack, buffer,
                entity.m_9236_(), entity.m_19879_());
        poseStack.m_85849_();

        // Orbiting blocks, spread evenly over the non-empty slots.
        NonNullList<ItemStack> blocks = BlockTalismanItem.load(talisman);
        // Divisor for the orbit spacing: every non-empty stack counts, including ones that are not
        // floating blocks.
        int count = (int) blocks.stream().filter(s -> !s.m_41619_()).count();
        if (count > 0) {
            // Tick time plus partial tick, times 1.5, gives the orbit angle in degrees; for
            // example, with 3 counted blocks, the block with i = 1 trails the first by 120°.
            float time = (entity.f_19797_ + mc.m_91296_()) * 1.5F;
            int i = 0;
            for (ItemStack stack : blocks) {
                if (stack.m_41619_() || !(stack.m_41720_() instanceof FloatingBlock floating)) continue;
                double angle = Math.toRadians(time + i * 360.0 / count);
                poseStack.m_85836_();
                // Circle of radius 0.62 in the x/y plane, centred 0.3 up and 0.55 out from the
                // body.
                poseStack.m_85837_(Math.cos(angle) * 0.62, 0.3 + Math.sin(angle) * 0.62, 0.55);
                poseStack.m_252781_(Axis.f_252436_.m_252977_(time * 3.0F + i * 40.0F));
                poseStack.m_85841_(0.2F, 0.2F, 0.2F);
                // Shifts the unit block so that it spins and scales about its centre, not its
                // corner.
                poseStack.m_252880_(-0.5F, -0.5F, -0.5F);
                mc.m_91289_().m_110912_(floating.displayState(stack),
                        poseStack, buffer, 15728880, OverlayTexture.f_118083_);
                poseStack.m_85849_();
                // Advances only for drawn blocks, so skipped stacks leave no angle used.
                i++;
            }
        }
        poseStack.m_85849_();
    }

    /** The talisman from the inventory, or empty if one is equipped through Curios. */
    public static ItemStack inventoryTalisman(Player player) {
        // Empty when Curios already reports an equipped talisman.
        return CuriosCompat.findEquipped(player, ModItems.BLOCK_TALISMAN.get()).m_41619_()
                ? BlockTalismanItem.find(player) : ItemStack.f_41583_;
    }
}

package com.ralsania.herfestus;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The Fixed Golem Core: worn in the chest slot (or a curio slot), it lets its wearer take golem
 * form. Using it on a block while sneaking binds that block to the core under
 * {@link GolemForm#CORE_BLOCK}, which picks the golem's look and material perk.
 */
public class GolemCoreItem extends Item implements Equipable {

    public GolemCoreItem(Properties props) {
        super(props);
    }

    @Override public EquipmentSlot m_40402_() { return EquipmentSlot.CHEST; }

    @Override public SoundEvent m_150681_() { return SoundEvents.f_11678_; }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Player player = ctx.m_43723_();
        if (player == null || !player.m_6144_()) return InteractionResult.PASS;
        BlockState state = ctx.m_43725_().m_8055_(ctx.m_8083_());
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        if (state.m_60795_() || id == null) return InteractionResult.PASS;
        if (!ctx.m_43725_().f_46443_) {
            ctx.m_43722_().m_41784_().m_128359_(GolemForm.CORE_BLOCK, id.toString());
            player.m_5661_(Component.m_237110_("message.ralsania.golem_core_bound",
                    state.m_60734_().m_49954_()).m_130940_(ChatFormatting.GOLD), true);
        }
        return InteractionResult.m_19078_(ctx.m_43725_().f_46443_);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Equips only into an empty chest slot, like the primate necklace.
        if (player.m_6844_(EquipmentSlot.CHEST).m_41619_() && !player.m_6144_()) {
            return m_269277_(this, level, player, hand);
        }
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }
}

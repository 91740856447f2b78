/*
 * Makes a low nest block whose use opens a wyvern skill screen for a player holding a bonded
 * WyvernBondItem in either hand; without one, the server shows a gray status message. amulet()
 * finds that stack, and sendScreen() reads the amulet's "MagicWyvern" data into a WyvernSkillSet
 * and sends a NestOpen packet to that player. action() handles the screen's clicks. It rechecks
 * the skill, amulet, distance and block, then edits the skill set and writes it back into the
 * amulet. It ends by calling sendScreen() again, so the client always gets the updated state.
 */
package com.ralsania.voiddim.eclipse;

import com.ralsania.network.ModNetwork;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.PacketDistributor;

/** dragon nest. using it opens the skill screen while a bonded amulet is held in either hand. no amulet, no entry. */
public class DraconicNestBlock extends Block {
    /**
     * Full 16x16 footprint, 6 pixels high.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(0, 0, 0, 16, 6, 16);
    /**
     * A squared distance: 64 allows the player to be up to 8 blocks from the block centre.
     */
    public static final double REACH_SQ = 64;

    public DraconicNestBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    public VoxelShape m_5940_(BlockState s, BlockGetter g, BlockPos p, CollisionContext c) {
        return SHAPE;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                 InteractionHand hand, BlockHitResult hit) {
        ItemStack amulet = amulet(player);
        if (amulet == null) {
            if (!level.f_46443_) {
                player.m_5661_(Component.m_237115_("message.ralsania.nest_need_amulet")
                        .m_130940_(ChatFormatting.GRAY), true);
            }
            // Both branches return the same sided result, so a use without an amulet still counts
            // as handled.
            return InteractionResult.m_19078_(level.f_46443_);
        }
        if (!level.f_46443_ && player instanceof ServerPlayer sp) {
            sendScreen(sp, pos);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /** a bonded amulet held in either hand - WyvernBondItem.holds. */
    @Nullable
    public static ItemStack amulet(Player player) {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack s = player.m_21120_(hand);
            if (s.m_41720_() instanceof WyvernBondItem && WyvernBondItem.holds(s)) return s;
        }
        return null;
    }

    /** sends the NestOpen screen payload: learned skills, equipped set and carried scrolls. */
    public static void sendScreen(ServerPlayer sp, BlockPos pos) {
        ItemStack amulet = amulet(sp);
        if (amulet == null) return;
        CompoundTag tag = amulet.m_41783_().m_128469_("MagicWyvern");
        WyvernSkillSet s = WyvernSkillSet.load(tag);
        int learned = 0;
        int scrolls = 0;
        for (WyvernSkill k : WyvernSkill.values()) {
            // One bit per skill ordinal: a known skill with ordinal 3 sets bit 8, so learned
            // becomes 0b1000.
            if (s.knows(k)) learned |= 1 << k.ordinal();
            if (hasScroll(sp, k)) scrolls |= 1 << k.ordinal();
        }
        ModNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> sp),
                new ModNetwork.NestOpen(pos,
                        amulet.m_41783_().m_128461_("MagicWyvernName"),
                        learned, s.packEquip(), scrolls));
    }

    private static boolean hasScroll(Player player, WyvernSkill skill) {
        // Scans only the main inventory list, not the armor or off-hand slots.
        for (ItemStack s : player.m_150109_().f_35974_) if (WyvernScrollItem.skillOf(s) == skill) return true;
        return false;
    }

    /** the nest screen's clicks: action 0 = equip the skill, 1 = unequip its category. */
    public static void action(ServerPlayer sp, BlockPos pos, int action, int skillOrd) {
        WyvernSkill skill = WyvernSkill.byOrdinal(skillOrd);
        ItemStack amulet = amulet(sp);
        // A stale or forged ordinal, or an amulet no longer held, ends the click with no change
        // and no refresh.
        if (skill == null || amulet == null) return;
        // Squared distance to the block centre; beyond 8 blocks the click is ignored.
        if (sp.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) > REACH_SQ) return;
        // The nest must still stand at pos, so clicks from a screen left open after the block is
        // gone do nothing.
        if (!(sp.m_9236_().m_8055_(pos).m_60734_() instanceof DraconicNestBlock)) return;
        CompoundTag tag = amulet.m_41783_().m_128469_("MagicWyvern");
        WyvernSkillSet s = WyvernSkillSet.load(tag);
        switch (action) {
            case 0 -> s.equip(skill);
            case 1 -> s.unequip(skill.category);
            // Unknown action codes change nothing but still save and refresh.
            default -> {}
        }
        tag.m_128365_("WyvernSkills", s.save());
        // Stores the tag back on the amulet, so a "MagicWyvern" compound that was missing and
        // created fresh by the read is kept.
        amulet.m_41783_().m_128365_("MagicWyvern", tag);
        sendScreen(sp, pos); // refresh the open screen
    }
}

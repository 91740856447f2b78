/*
 * Turns a staff into a proxy for a block item stored inside it: use, use-on-block, use ticks,
 * release, swing, inventory ticks, glint, tooltip and arm pose all go to that inner item, and any
 * change to its NBT is written back into the staff. Two Shift-use modes, picked by the mastered
 * block id, take over instead. Each mode is a boolean flag in the staff's tag that is set in
 * m_7203_ and cleared on release or stop. While a flag is set, the use duration, animation,
 * per-tick work and release follow the mode rather than the inner item.
 */
package com.ralsania.item;

import com.ralsania.client.AncestralStaffRenderer;
import com.ralsania.mastery.Mastery;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import org.jetbrains.annotations.Nullable;

/**
 * The Ancestral Staff: impersonates the block it holds — every use / tick /
 * swing forwards to it. With the Fire block mastered, Shift-use charges fire
 * orbs; with the Water block mastered, Shift-use holds a whirlpool.
 */
public class AncestralStaffItem extends Item {

    /**
     * Boolean tag keys on the staff. The mode methods check them before they forward anything to
     * the inner item.
     */
    private static final String ORB_CHARGE = "MagicOrbCharge";
    private static final String WHIRL = "MagicWhirlpool";

    public AncestralStaffItem(Properties props) {super(props);}

    private static boolean orbCharging(ItemStack staff) {return staff.m_41783_() != null && staff.m_41783_().m_128471_(ORB_CHARGE);}

    private static boolean whirling(ItemStack staff) {return staff.m_41783_() != null && staff.m_41783_().m_128471_(WHIRL);}

    /** Stopping the use ends a mode charge. */
    @Override
    public void onStopUsing(ItemStack staff, LivingEntity entity, int timeUsed) {
        // A mode flag left set would keep the next plain use in the 72000-tick held mode, so both
        // flags are removed however the use ends.
        if (orbCharging(staff)) staff.m_41783_().m_128473_(ORB_CHARGE);
        if (whirling(staff)) staff.m_41783_().m_128473_(WHIRL);
    }

    /**
     * The block is read through ManiliumSwordItem, so the staff and the sword store their inner
     * block the same way. writeBack stores it again with ManiliumSwordItem.setBlock.
     */
    public static ItemStack getBlock(ItemStack staff) {
        return ManiliumSwordItem.getBlock(staff);
    }

    public static boolean accepts(ItemStack stack) {
        // chests and corrupted blocks are never accepted
        return stack.m_41720_() instanceof FloatingBlock && !(stack.m_41720_() instanceof ChestBlockItem)
                && !CorruptedBlocks.is(stack);
    }

    /** Copy of the block's NBT. */
    @Nullable
    private static net.minecraft.nbt.CompoundTag snapshot(ItemStack inner) {
        // A stack with no tag gives null. writeBack then compares null with null and skips the
        // write while the inner item still has no tag.
        return inner.m_41783_() == null ? null : inner.m_41783_().m_6426_();
    }

    /**
     * The tag before the call is compared by value with the tag after it. The inner item is stored
     * again only when they differ or when the inner stack has become empty.
     */
    private static void writeBack(ItemStack staff, ItemStack inner, @Nullable net.minecraft.nbt.CompoundTag before) {
        // only genuine changes (or an emptied block) get written back
        if (!java.util.Objects.equals(before, inner.m_41783_()) || inner.m_41619_()) ManiliumSwordItem.setBlock(staff, inner);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // An empty staff passes, so the hand is left to its default behaviour.
        ItemStack staff = player.m_21120_(hand);
        ItemStack inner = getBlock(staff);
        if (inner.m_41619_()) return InteractionResultHolder.m_19098_(staff);
        // Fire block mastered + Shift: hold to charge fire orbs
        if (player.m_6144_() && "fire_block".equals(Mastery.blockId(staff))) {
            // The fire check runs before the water check, and both need Shift. A plain use, or a
            // use with no matching mastery, falls through to the inner item.
            staff.m_41784_().m_128379_(ORB_CHARGE, true);
            player.m_6672_(hand);
            return InteractionResultHolder.m_19096_(staff);
        }
        // Water block mastered + Shift: hold the whirlpool
        if (player.m_6144_() && "water_block".equals(Mastery.blockId(staff))) {
            staff.m_41784_().m_128379_(WHIRL, true);
            player.m_6672_(hand);
            return InteractionResultHolder.m_19096_(staff);
        }
        net.minecraft.nbt.CompoundTag before = snapshot(inner);
        // The inner item's result stack is dropped and only its result type is kept. The holder
        // returns the staff, so the hand keeps holding the staff and not the inner item.
        var result = inner.m_41720_().m_7203_(level, player, hand);   // shield / trident / potion / bow hold
        writeBack(staff, inner, before);
        return new InteractionResultHolder<>(result.m_19089_(), staff);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        ItemStack inner = getBlock(ctx.m_43722_());
        // The context passed on still carries the staff as its item stack, not the inner block.
        return inner.m_41619_() ? InteractionResult.PASS : inner.m_41720_().m_6225_(ctx);
    }

    @Override
    public int m_8105_(ItemStack staff) {
        // An empty staff with no mode returns 0, so no use is held.
        if (orbCharging(staff) || whirling(staff)) return 72000;  // held mode, released manually
        ItemStack inner = getBlock(staff);
        return inner.m_41619_() ? 0 : inner.m_41720_().m_8105_(inner);
    }

    @Override
    public UseAnim m_6164_(ItemStack staff) {
        // The whirlpool is checked first, so its spear pose wins if both flags were ever set.
        if (whirling(staff)) return UseAnim.SPEAR;
        if (orbCharging(staff)) return UseAnim.BOW;
        ItemStack inner = getBlock(staff);
        return inner.m_41619_() ? UseAnim.NONE : inner.m_41720_().m_6164_(inner);
    }

    @Override
    public void m_5929_(Level level, LivingEntity user, ItemStack staff, int remaining) {
        if (whirling(staff)) {
            if (level instanceof net.minecraft.server.level.ServerLevel lvl && user instanceof net.minecraft.server.level.ServerPlayer sp
                    && !StaffAbilities.whirlpool(lvl, sp, 72000 - remaining + 1)) {
                user.m_5810_();  // whirlpool ended: stop using
            }
            return;
        }
        if (orbCharging(staff)) {
            // For example, remaining 71930 gives t = 70.
            int t = 72000 - remaining;  // ticks held
            // first orb after half a second, then one every 3 seconds, max 3; no mana, no orb
            if (!level.f_46443_ && user instanceof Player p
                    && (t == 10 || t > 10 && (t - 10) % 60 == 0)) {
                java.util.List<com.ralsania.entity.StaffFireOrb> orbs = com.ralsania.entity.StaffFireOrb.of(p);
                // never more than 3 orbs at once
                if (orbs.size() < 3 && com.ralsania.mana.ManaManager.tryConsume(p, 3)) {
                    boolean[] used = new boolean[3];
                    orbs.forEach(o -> used[Math.min(used.length - 1, o.slot())] = true);  // mark the slots already taken
                    int slot = 0;
                    // The first free slot among 0 and 1 is taken, otherwise slot 2. Taken slots 0
                    // and 2 give slot 1, and taken slots 0 and 1 give slot 2. Slot values above 2
                    // are marked as slot 2.
                    while (slot < used.length - 1 && used[slot]) {slot++;}
                    level.m_7967_(new com.ralsania.entity.StaffFireOrb(level, p, slot).red(FireBlockItem.isRed(getBlock(staff))));
                    level.m_5594_(null, p.m_20183_(), net.minecraft.sounds.SoundEvents.f_11874_,
                            net.minecraft.sounds.SoundSource.PLAYERS, 1F, 0.8F);
                }
            }
            // These flame particles are client-side only and appear every second tick above the
            // user's head while charging.
            if (level.f_46443_ && user.f_19797_ % 2 == 0) level.m_7106_(net.minecraft.core.particles.ParticleTypes.f_123744_,
                    user.m_20185_() + (user.m_217043_().m_188500_() - 0.5), user.m_20186_() + user.m_20206_() + 0.9,
                    user.m_20189_() + (user.m_217043_().m_188500_() - 0.5), 0, 0, 0);
            return;
        }
        ItemStack inner = getBlock(staff);
        if (!inner.m_41619_()) {
            net.minecraft.nbt.CompoundTag before = snapshot(inner);
            inner.m_41720_().m_5929_(level, user, inner, remaining);
            writeBack(staff, inner, before);
        }
    }

    @Override
    public void m_5551_(ItemStack staff, Level level, LivingEntity user, int timeUsed) {
        if (whirling(staff)) {
            // The burst gets the ticks held (72000 − timeUsed) and runs only on the server. The
            // flag is removed on both sides first.
            staff.m_41783_().m_128473_(WHIRL);
            if (level instanceof net.minecraft.server.level.ServerLevel lvl && user instanceof net.minecraft.server.level.ServerPlayer sp) {
                StaffAbilities.whirlpoolBurst(lvl, sp, 72000 - timeUsed);
            }
            return;
        }
        if (orbCharging(staff)) {
            // the orbs were created along the way and are already circling: just drop the charge
            staff.m_41783_().m_128473_(ORB_CHARGE);
            return;
        }
        ItemStack inner = getBlock(staff);
        if (!inner.m_41619_()) {
            net.minecraft.nbt.CompoundTag before = snapshot(inner);
            inner.m_41720_().m_5551_(inner, level, user, timeUsed);
            writeBack(staff, inner, before);
        }
    }

    @Override
    public boolean onEntitySwing(ItemStack staff, LivingEntity entity) {
        // a swing launches the first orb
        if (!entity.m_9236_().f_46443_ && entity instanceof Player p) {
            java.util.List<com.ralsania.entity.StaffFireOrb> orbs = com.ralsania.entity.StaffFireOrb.of(p);
            if (!orbs.isEmpty()) {
                orbs.get(0).launch(p);
                return false;
            }
        }
        ItemStack inner = getBlock(staff);
        if (!inner.m_41619_()) {
            net.minecraft.nbt.CompoundTag before = snapshot(inner);
            inner.m_41720_().onEntitySwing(inner, entity);
            writeBack(staff, inner, before);
        }
        return false;  // the staff's own swing
    }

    @Override
    public void m_6883_(ItemStack staff, Level level, Entity entity, int slot, boolean selected) {
        // drive the impersonated block's inventory tick
        ItemStack inner = getBlock(staff);
        if (!inner.m_41619_()) {
            net.minecraft.nbt.CompoundTag before = snapshot(inner);
            // The inner item gets the staff's own slot index and selected state, then its tag
            // changes are saved back.
            inner.m_41720_().m_6883_(inner, level, entity, slot, selected);
            writeBack(staff, inner, before);
        }
    }

    /** Enchanted glint while a block is held. */
    @Override
    public boolean m_5812_(ItemStack staff) {
        // The glint depends only on whether a block is stored, not on its enchantments.
        return !getBlock(staff).m_41619_();
    }

    @Override
    public void m_7373_(ItemStack staff, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        ItemStack inner = getBlock(staff);
        if (inner.m_41619_()) {
            tooltip.add(Component.m_237115_("tooltip.ralsania.staff_empty").m_130940_(ChatFormatting.GRAY));
            return;
        }
        tooltip.add(Component.m_237110_("tooltip.ralsania.sword_block", inner.m_41786_()).m_130940_(ChatFormatting.AQUA));
        // A null id means no mastery, so no mastery line is added. Otherwise the id becomes the
        // end of the translation key, for example tooltip.ralsania.staff.fire_block.
        String blockId = Mastery.blockId(staff);
        if (blockId != null) {
            tooltip.add(Component.m_237115_("tooltip.ralsania.staff." + blockId).m_130940_(ChatFormatting.LIGHT_PURPLE));
        }
    }

    @Override
    public void initializeClient(java.util.function.Consumer<net.minecraftforge.client.extensions.common.IClientItemExtensions> consumer) {
        consumer.accept(new net.minecraftforge.client.extensions.common.IClientItemExtensions() {
            private AncestralStaffRenderer renderer;

            @Override
            public net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is created lazily and then reused by this extension instance.
                if (renderer == null) renderer = new AncestralStaffRenderer();
                return renderer;
            }

            /** The impersonated block's pose while it is being used, otherwise the staff pose. */
            @Override
            public net.minecraft.client.model.HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack stack) {
                ItemStack inner = getBlock(stack);
                // The inner item's pose is used only while this entity is using the staff in this
                // very hand. A staff held idle in the other hand keeps the staff pose.
                if (!inner.m_41619_() && entity.m_6117_() && entity.m_7655_() == hand) {
                    return IClientItemExtensions.of(inner).getArmPose(entity, hand, inner);
                }
                // Null asks for the default arm pose when the staff is not posing.
                return com.ralsania.client.StaffClient.posing(entity) ? com.ralsania.client.StaffPose.POSE : null;
            }

            @Override
            public boolean applyForgeHandTransform(com.mojang.blaze3d.vertex.PoseStack poseStack, net.minecraft.client.player.LocalPlayer player,
                                                   net.minecraft.world.entity.HumanoidArm arm, ItemStack stack,
                                                   float partialTick, float equipProcess, float swingProcess) {
                // while using, the default hand transform applies
                return !player.m_6117_() && com.ralsania.client.StaffPose.firstPerson(poseStack, arm, partialTick, equipProcess);
            }
        });
    }
}

/*
 * Keeps all its state in the stack's NBT, which is empty, full (KEY holds a saved wyrm) or bound
 * (BOUND holds a UUID). m_6880_ fills it from a living wyrm, and m_6225_ spawns the saved copy,
 * clearing KEY and writing BOUND. m_7203_ starts a long use, and m_5929_ fires the call once
 * CALL_TICKS have passed. That call finds the wyrm with find, charges mana and moves it with call.
 * holds and bound are checked at each step, so a full bottle never starts a call. A bound, empty
 * bottle can still be refilled, since only holds blocks filling.
 */
package com.ralsania.voiddim.eclipse;

import com.ralsania.mana.ManaManager;

import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.ITeleporter;

/**
 * Wyvern in a bottle. Using it on one of your own wyverns that carries no passengers bottles it,
 * saving its full entity NBT. Using it on a block releases the wyvern again next to that block.
 *
 * <p>When the bottle is emptied, the wyvern's {@code UUID} is stored on the item
 * ({@code MagicWyvernBound} + {@code MagicWyvernBoundName}). From then on, holding right-click
 * summons <b>that</b> wyvern from any loaded level, at a mana cost.</p>
 */
public class WyvernBondItem extends Item {

    /**
     * Present only while a wyrm is bottled. Release removes it.
     */
    public static final String KEY = "MagicWyvern";
    /** UUID of the wyvern this bottle is bound to. */
    private static final String BOUND = "MagicWyvernBound";
    /**
     * Filled at release from the transient MagicWyvernName key, then shown in the call tooltip.
     */
    private static final String BOUND_NAME = "MagicWyvernBoundName";

    /**
     * Compared against charge, which is 72000 minus the remaining use ticks.
     */
    public static final int CALL_TICKS = 30;
    /**
     * Charged only after the wyrm is found and neither riding check blocks it.
     */
    public static final int CALL_MANA = 5;

    public WyvernBondItem(Properties properties) {
        super(properties.m_41487_(1));
    }

    public static boolean holds(ItemStack stack) {
        // Checks for a tag first, then for KEY inside it.
        return stack.m_41782_() && stack.m_41783_().m_128441_(KEY);
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // Non-wyrm targets and already-full bottles pass, so normal interaction goes on.
        if (!(target instanceof EclipseWyrmEntity wyrm) || holds(stack)) return InteractionResult.PASS;
        // The client only reports success. All changes happen on the server.
        if (player.m_9236_().f_46443_) return InteractionResult.SUCCESS;
        // Fails with a red message for a wyrm this player does not own, or when m_20160_ is true.
        if (!wyrm.isOwnedBy(player) || wyrm.m_20160_()) {
            player.m_5661_(Component.m_237115_("message.ralsania.wyvern_not_yours")
                    .m_130940_(ChatFormatting.RED), true);
            return InteractionResult.FAIL;
        }

        CompoundTag bottled = new CompoundTag();
        wyrm.m_20240_(bottled);
        ItemStack held = player.m_21120_(hand);
        // m_41784_ runs first so that the tag read through m_41783_ on the next line exists.
        held.m_41784_().m_128365_(KEY, bottled);
        held.m_41783_().m_128359_("MagicWyvernName", wyrm.m_7755_().getString());

        player.m_9236_().m_5594_(null, wyrm.m_20183_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 1f, 1.4f);
        ((ServerLevel) player.m_9236_()).m_8767_(ParticleTypes.f_123789_,
                wyrm.m_20185_(), wyrm.m_20186_() + 1, wyrm.m_20189_(), 60, 0.8, 0.8, 0.8, 0.2);
        // The entity is removed only after its data and name are stored on the stack.
        wyrm.m_146870_();
        return InteractionResult.CONSUME;
    }

    // ── Loose it as your wyvern ──────────────────────────────────────────────

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        ItemStack stack = context.m_43722_();
        if (!holds(stack)) return InteractionResult.PASS;
        Level level = context.m_43725_();
        if (level.f_46443_) return InteractionResult.SUCCESS;

        // Offsets the clicked position by the clicked face, so the wyrm appears beside the block
        // rather than inside it.
        BlockPos at = context.m_8083_().m_121945_(context.m_43719_());
        EclipseWyrmEntity wyrm = ModEclipse.WYRM.get().m_20615_(level);
        // A null entity leaves the bottle full and unchanged.
        if (wyrm == null) return InteractionResult.FAIL;

        CompoundTag data = stack.m_41783_().m_128469_(KEY).m_6426_();
        // Removing UUID, Pos, Motion and Passengers before loading lets the new entity keep its
        // own UUID, take the position set next and bring no riders.
        data.m_128473_("UUID");
        data.m_128473_("Pos");
        data.m_128473_("Motion");
        data.m_128473_("Passengers");
        wyrm.m_20258_(data);

        // Facing the player.
        wyrm.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5,
                context.m_7074_() + 180f, 0f);
        // Added only after its data and position are set.
        level.m_7967_(wyrm);

        // The name moves into BOUND_NAME before MagicWyvernName is removed. BOUND gets the spawned
        // entity's UUID, so calls look for this new entity.
        stack.m_41783_().m_128473_(KEY);
        stack.m_41783_().m_128359_(BOUND_NAME, stack.m_41783_().m_128461_("MagicWyvernName"));
        stack.m_41783_().m_128473_("MagicWyvernName");
        stack.m_41783_().m_128362_(BOUND, wyrm.m_20148_());

        level.m_5594_(null, at, SoundEvents.f_11852_, SoundSource.PLAYERS, 1f, 0.8f);
        ((ServerLevel) level).m_8767_(ParticleTypes.f_123760_,
                wyrm.m_20185_(), wyrm.m_20186_() + 1, wyrm.m_20189_(), 60, 0.8, 0.8, 0.8, 0.4);
        return InteractionResult.CONSUME;
    }

    // ── The call ─────────────────────────────────────────────────────────────

    public static boolean bound(ItemStack stack) {
        return stack.m_41782_() && stack.m_41783_().m_128403_(BOUND);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // A full bottle starts no use, so a full bottle never triggers the call.
        if (holds(stack)) return InteractionResultHolder.m_19098_(stack);
        if (!bound(stack)) {
            if (!level.f_46443_) player.m_5661_(Component.m_237115_("message.ralsania.wyvern_call_unbound")
                    .m_130940_(ChatFormatting.GRAY), true);
            return InteractionResultHolder.m_19098_(stack);
        }
        // Only starts the use. The call is made in m_5929_ once enough ticks pass.
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Nullable
    private static EclipseWyrmEntity find(ServerPlayer player, UUID id) {
        // Returns the first wyrm across the server's levels whose UUID matches, that passes
        // m_6084_ and that the player owns, or null.
        for (ServerLevel level : player.f_8924_.m_129785_()) {
            if (level.m_8791_(id) instanceof EclipseWyrmEntity wyrm && wyrm.m_6084_()
                    && wyrm.isOwnedBy(player)) return wyrm;
        }
        return null;
    }

    private static void call(EclipseWyrmEntity wyrm, ServerPlayer player) {
        // The destination is always the player's current level, wherever the wyrm is.
        ServerLevel target = player.m_284548_();
        // Uses the look vector flattened to the horizontal. When looking straight up or down it is
        // near zero, so +Z is used. The wyrm goes 3 blocks opposite that direction, so a player at
        // x 10 looking along +X gets it at x 7.
        Vec3 behind = player.m_20154_().m_82542_(1, 0, 1);
        behind = behind.m_82556_() < 1e-4 ? new Vec3(0, 0, 1) : behind.m_82541_();
        Vec3 at = player.m_20182_().m_82546_(behind.m_82490_(3));
        // If the check fails for the wyrm's box shifted to that spot, the wyrm lands on the
        // player's position instead.
        if (!target.m_45756_(wyrm, wyrm.m_20191_().m_82383_(at.m_82546_(wyrm.m_20182_())))) {
            at = player.m_20182_();
        }

        ((ServerLevel) wyrm.m_9236_()).m_8767_(ParticleTypes.f_123789_,
                wyrm.m_20185_(), wyrm.m_20186_() + 1, wyrm.m_20189_(), 50, 0.8, 0.8, 0.8, 0.2);
        wyrm.m_20153_();
        wyrm.m_21573_().m_26573_();
        wyrm.m_20256_(Vec3.f_82478_);

        EclipseWyrmEntity arrived = wyrm;
        // Within one level the position is set directly. Otherwise changeDimension uses a
        // teleporter that gives the destination, zero motion and the player's yaw, and plays no
        // sound. Its returned entity may differ, so arrived follows it.
        if (wyrm.m_9236_() == target) {
            wyrm.m_6021_(at.f_82479_, at.f_82480_, at.f_82481_);
        } else {
            Vec3 dest = at;
            Entity moved = wyrm.changeDimension(target, new ITeleporter() {
                @Override
                public PortalInfo getPortalInfo(Entity e, ServerLevel dl, Function<ServerLevel, PortalInfo> def) {
                    return new PortalInfo(dest, Vec3.f_82478_, player.m_146908_(), 0);
                }

                @Override
                public boolean playTeleportSound(ServerPlayer sp, ServerLevel sl, ServerLevel dl) {
                    return false;
                }
            });
            if (moved instanceof EclipseWyrmEntity w) arrived = w;
        }
        arrived.m_146922_(player.m_146908_());
        // The sound and particles play at the destination in the target level.
        target.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                SoundEvents.f_11852_, SoundSource.NEUTRAL, 1f, 1.2f);
        target.m_8767_(ParticleTypes.f_123760_,
                at.f_82479_, at.f_82480_ + 1, at.f_82481_, 60, 0.8, 0.8, 0.8, 0.4);
    }

    @Override
    public int m_8105_(ItemStack stack) {
        // A very long duration makes the call depend on elapsed ticks counted in m_5929_.
        return 72000;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.BOW;
    }

    @Override
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int remaining) {
        // Remaining 71970 gives charge 30, the first tick the call can fire. Particles appear
        // whenever charge is a multiple of 4.
        int charge = m_8105_(stack) - remaining;
        if (level instanceof ServerLevel server && charge % 4 == 0) {
            server.m_8767_(ParticleTypes.f_123789_,
                    entity.m_20185_(), entity.m_20186_() + 1, entity.m_20189_(), 4, 0.4, 0.6, 0.4, 0.05);
        }
        if (charge < CALL_TICKS || !(entity instanceof ServerPlayer player) || !bound(stack)) return;

        player.m_5810_();
        EclipseWyrmEntity wyrm = find(player, stack.m_41783_().m_128342_(BOUND));
        if (wyrm == null) {
            // No living, owned wyvern with that UUID in any loaded level.
            player.m_5661_(Component.m_237115_("message.ralsania.wyvern_call_missing")
                    .m_130940_(ChatFormatting.RED), true);
            return;
        }
        // Both checks come before the mana check, so a blocked call costs no mana.
        if (wyrm.m_20202_() != null || player.m_20202_() == wyrm) return;
        // If tryConsume fails, the wyrm is not moved and no message is sent.
        if (!ManaManager.tryConsume(player, CALL_MANA)) return;

        call(wyrm, player);
        player.m_5661_(Component.m_237115_("message.ralsania.wyvern_called")
                .m_130940_(ChatFormatting.LIGHT_PURPLE), true);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // True exactly while a wyrm is bottled.
        return holds(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // A bottle that is both full and bound shows only the full line, because the call line
        // needs the bottle empty.
        if (holds(stack)) {
            tooltip.add(Component.m_237110_("tooltip.ralsania.wyvern_bond_full",
                    stack.m_41783_().m_128461_("MagicWyvernName")).m_130940_(ChatFormatting.LIGHT_PURPLE));
        } else {
            tooltip.add(Component.m_237115_("tooltip.ralsania.wyvern_bond").m_130940_(ChatFormatting.GRAY));
        }
        if (!holds(stack) && bound(stack)) {
            tooltip.add(Component.m_237110_("tooltip.ralsania.wyvern_bond_call",
                    stack.m_41783_().m_128461_(BOUND_NAME), CALL_MANA).m_130940_(ChatFormatting.DARK_AQUA));
        }
    }
}

/*
 * Implements a block-placing orb item: using it on a block works out free positions next to the
 * clicked face, fills them with one block type, and pays for each placed block with inventory
 * items and orb durability. The use handler first picks the material. It then takes a cap from
 * limit, which combines remaining durability, the player's stock and MAX_BLOCKS. Next it asks plan
 * for target positions in breadth-first order. Placement, item removal and durability loss happen
 * only on the server branch, after the client has returned early. available and the drain loop
 * both walk the list built by stacks, so they count and take from the same slots.
 */
package com.ralsania.build;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;

public class ConstructionOrbItem extends Item {

    /**
     * Upper bound on positions a single use can fill; limit clamps to it and the tooltip shows it.
     */
    public static final int MAX_BLOCKS = 64;

    public ConstructionOrbItem(Properties properties) {
        super(properties);
    }

    /**
     * A plane flood-fill of exposed faces: start at the clicked block (which itself
     * is never replaced), and from every visited block look one step along the
     * clicked face — whatever is there and can be replaced becomes part of the
     * fill. The search spreads only within the plane across the face, through
     * blocks of the same type, up to a Manhattan distance of 32 from the origin.
     */
    public static List<BlockPos> plan(Level level, BlockPos origin, Direction face, int max) {
        List<BlockPos> out = new ArrayList<>();
        BlockState seed = level.m_8055_(origin);
        // An empty result here makes the use handler return FAIL, so a max of zero, such as an orb
        // with no uses left, ends the action before any search.
        if (seed.m_60795_() || max <= 0) return out;
        Set<BlockPos> visited = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(origin);
        visited.add(origin);
        // Keeps each direction whose m_122434_ differs from the face's, which leaves the four
        // directions lying in the plane across the face.
        List<Direction> axes = new ArrayList<>();
        for (Direction d : Direction.values()) {
            if (d.m_122434_() != face.m_122434_()) axes.add(d);
        }
        // Each iteration adds at most one position and the size is checked before every poll, so
        // out never grows beyond max.
        while (!queue.isEmpty() && out.size() < max) {
            BlockPos pos = queue.poll();
            BlockPos frontier = pos.m_121945_(face);
            BlockState fs = level.m_8055_(frontier);
            // A block whose frontier fails either check is skipped before its neighbours are
            // looked at, so the fill only spreads through blocks that themselves produced a
            // target.
            if (!fs.m_247087_()) continue;
            if (!level.m_45752_(seed, frontier, CollisionContext.m_82749_())) continue;
            out.add(frontier);
            for (Direction d : axes) {
                BlockPos next = pos.m_121945_(d);
                // visited.add returns false for positions already seen, so each neighbour is
                // queued at most once; it stays marked even when the distance or type test then
                // rejects it.
                if (!visited.add(next)) continue;
                if (next.m_123333_(origin) > 32) continue;
                // Neighbours are queued only if their block is the same object as the seed's
                // block, so a wall of mixed blocks stops the spread at the boundary.
                if (level.m_8055_(next).m_60734_() == seed.m_60734_()) queue.add(next);
            }
        }
        return out;
    }

    public static int available(Player player, Item block) {
        // With the ability flag set this returns Integer.MAX_VALUE; limit's Math.min keeps that
        // from reaching any arithmetic.
        if (player.m_150110_().f_35937_) return Integer.MAX_VALUE;
        int count = 0;
        for (ItemStack s : stacks(player)) {
            if (s.m_150930_(block)) count += s.m_41613_();
        }
        return count;
    }

    /**
     * Copies references only, so shrinking an element later shrinks the very stack held in the
     * inventory list it came from.
     */
    private static List<ItemStack> stacks(Player player) {
        List<ItemStack> all = new ArrayList<>(player.m_150109_().f_35976_);
        all.addAll(player.m_150109_().f_35974_);
        return all;
    }

    /**
     * What the stream places: the clicked block by default, but a placeable block
     * without a block entity in the off-hand wins.
     */
    public static BlockState material(Player player, BlockState clicked) {
        ItemStack off = player.m_21206_();
        if (off.m_41720_() instanceof BlockItem bi && !(off.m_41720_() instanceof ConstructionOrbItem)) {
            BlockState s = bi.m_40614_().m_49966_();
            if (!s.m_60795_() && !s.m_155947_()) return s;
        }
        return clicked;
    }

    /** Caps a fill at the orb's remaining durability, the blocks available and MAX_BLOCKS. */
    public static int limit(Player player, ItemStack orb, Item block) {
        // Worked example: a damageable orb where m_41776_ gives 1024 and m_41773_ gives 1000 has
        // 24 uses; with 40 matching items the cap is min(64, min(24, 40)) = 24.
        int uses = orb.m_41763_() ? orb.m_41776_() - orb.m_41773_() : MAX_BLOCKS;
        return Math.min(MAX_BLOCKS, Math.min(uses, available(player, block)));
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        Level level = context.m_43725_();
        if (player == null) return InteractionResult.PASS;
        BlockPos clicked = context.m_8083_();
        BlockState clickedState = level.m_8055_(clicked);
        Item want = clickedState.m_60734_().m_5456_();
        // Only a clicked block whose block yields a BlockItem and that fails m_155947_ gets this
        // far; anything else falls through to the orb_cant message.
        if (want instanceof BlockItem && !clickedState.m_155947_()) {
            ItemStack orb = context.m_43722_();
            // The off-hand material is only consulted when the orb is held in the main hand; an
            // orb used from the off-hand always copies the clicked block.
            BlockState material = context.m_43724_() == InteractionHand.MAIN_HAND
                    ? material(player, clickedState) : clickedState;
            // want is reset to the material's item so the cap, the stock check and the drain all
            // count what is actually placed.
            want = material.m_60734_().m_5456_();
            List<BlockPos> targets = plan(level, clicked, context.m_43719_(),
                    limit(player, orb, want));
            if (targets.isEmpty()) {
                // The message appears only when the stock is empty; an empty plan for other
                // reasons, such as blocked faces or a worn-out orb, fails silently.
                if (!level.f_46443_ && available(player, want) <= 0) {
                    player.m_5661_(Component.m_237110_(
                            "message.ralsania.orb_no_blocks",
                            material.m_60734_().m_49954_()).m_130940_(ChatFormatting.RED), true);
                }
                return InteractionResult.FAIL;
            }
            if (level.f_46443_) return InteractionResult.SUCCESS;

            int placed = 0;
            for (BlockPos target : targets) {
                // Positions refused by m_7966_ are skipped without counting, so placed can be
                // below targets.size(), and only placed blocks are paid for.
                if (!level.m_7966_(player, target)) continue;
                if (level.m_7731_(target, material, 3)) {
                    placed++;
                    // Particles appear every third successful placement; for example, 7 placements
                    // give bursts at the 3rd and 6th.
                    if (placed % 3 == 0) {
                        ((ServerLevel) level).m_8767_(ParticleTypes.f_123789_,
                                target.m_123341_() + 0.5, target.m_123342_() + 0.5, target.m_123343_() + 0.5,
                                3, 0.25, 0.25, 0.25, 0.02);
                    }
                }
            }
            if (placed > 0) {
                // The cooldown of 6 and the sounds apply only when at least one block went down.
                player.m_36335_().m_41524_(this, 6);
                if (!player.m_150110_().f_35937_) {
                    // Drain from the same stacks the availability check counted,
                    // off-hand included.
                    int left = placed;
                    for (ItemStack s : stacks(player)) {
                        if (left <= 0) break;
                        if (s.m_150930_(want)) {
                            // take is bounded by both the remaining debt and the stack size, so
                            // one stack of 10 pays fully for 7 placements, while 20 placements
                            // take 10 from it and continue to the next stack.
                            int take = Math.min(left, s.m_41613_());
                            s.m_41774_(take);
                            left -= take;
                        }
                    }
                    // Durability is reduced by the number actually placed; the callback runs with
                    // the hand that held the orb.
                    orb.m_41622_(placed, player, p -> p.m_21190_(context.m_43724_()));
                }
                level.m_5594_(null, clicked, material.m_60827_().m_56777_(), SoundSource.BLOCKS,
                        1.0F, 0.9F);
                level.m_5594_(null, clicked, SoundEvents.f_144243_,
                        SoundSource.PLAYERS, 0.6F, 1.6F);
            }
            // CONSUME is returned even if every target was refused and nothing was placed.
            return InteractionResult.CONSUME;
        }

        if (!level.f_46443_) {
            player.m_5661_(Component.m_237115_("message.ralsania.orb_cant")
                    .m_130940_(ChatFormatting.RED), true);
        }
        return InteractionResult.FAIL;
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // MAX_BLOCKS is passed as the translation argument, so the tooltip number follows the
        // constant.
        tooltip.add(Component.m_237110_("tooltip.ralsania.construction_orb", MAX_BLOCKS)
                .m_130940_(ChatFormatting.GRAY));
    }
}

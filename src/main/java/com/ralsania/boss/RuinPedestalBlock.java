/*
 * Pedestal block that stores a boss element in a block-state property and starts that element's
 * golem fight when a player interacts with it while holding the element's key. m_6227_ runs its
 * checks on the server and, once they pass, splits one key off the held stack and calls awaken.
 * awaken builds the arena through ArenaBuilder, creates the golem from ModBosses.golem, ties it to
 * the pedestal position and adds it to the level.
 */
package com.ralsania.boss;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class RuinPedestalBlock extends Block {
    public static final EnumProperty<BossElement> ELEMENT = EnumProperty.m_61587_("element", BossElement.class);
    /**
     * Three stacked boxes: a full-width base up to 3, a column from 3 to 12 inset by 3 on each
     * side, and a cap from 12 to 16 inset by 1; every state gets this same shape.
     */
    private static final VoxelShape SHAPE = Shapes.m_83124_(
            Block.m_49796_(0, 0, 0, 16, 3, 16),
            Block.m_49796_(3, 3, 3, 13, 12, 13),
            Block.m_49796_(1, 12, 1, 15, 16, 15));

    public RuinPedestalBlock(BlockBehaviour.Properties props) {
        super(props);
        // Fire is the default state, matching elementOf's fallback when a stack has no tag.
        m_49959_(this.f_49792_.m_61090_().m_61124_(ELEMENT, BossElement.FIRE));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { b.m_61104_(ELEMENT); }
    /**
     * Always places the default fire state; another element comes from the item's BlockStateTag
     * that pedestalStacks writes, or from RuinFeature setting the property directly.
     */
    @Override public BlockState m_5573_(BlockPlaceContext ctx) { return m_49966_(); }
    @Override public VoxelShape m_5940_(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) { return SHAPE; }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                     Player player, InteractionHand hand, BlockHitResult hit) {
        // The client gets SUCCESS without any checks; key handling and spawning happen only on the
        // server.
        if (!(level instanceof ServerLevel server)) return InteractionResult.SUCCESS;
        BossElement element = state.m_61143_(ELEMENT);
        ItemStack held = player.m_21120_(hand);
        // Checked first, so an item that matches isKeyInSword always gets this message, whatever
        // isKey would say about it.
        if (element.isKeyInSword(held)) {
            player.m_5661_(Component.m_237115_("boss.ralsania.key_in_sword")
                    .m_130940_(ChatFormatting.GRAY), true); // shown on the action bar
            return InteractionResult.CONSUME;
        }
        if (!element.isKey(held)) {
            player.m_5661_(Component.m_237110_("boss.ralsania.need_key",
                    element.keyItem().m_41466_()).m_130940_(ChatFormatting.GRAY), true);
            return InteractionResult.CONSUME;
        }
        // Looks for a golem of any element inside a box reaching 48 blocks past the pedestal block
        // on each side, 97 blocks across, that passes the m_6084_ test; finding one stops a second
        // awakening.
        boolean awake = !server.m_6443_(GolemBossEntity.class,
                new AABB(pos).m_82400_(48), e -> e.m_6084_()).isEmpty();
        if (awake) {
            player.m_5661_(Component.m_237115_("boss.ralsania.already_awake")
                    .m_130940_(ChatFormatting.RED), true);
            return InteractionResult.CONSUME;
        }
        // Splits off exactly one item before awakening, so from a stack of keys the rest stay in
        // the hand.
        ItemStack key = held.m_41620_(1);
        GolemBossEntity boss = awaken(server, pos, element);
        if (boss != null) boss.setKey(key); // the golem keeps the used key
        return InteractionResult.CONSUME;
    }

    /** Builds the arena and spawns the golem north of the pedestal. */
    public static GolemBossEntity awaken(ServerLevel level, BlockPos pedestal, BossElement element) {
        ArenaBuilder.build(level, pedestal, element);
        GolemBossEntity boss = ModBosses.golem(element).m_20615_(level);
        if (boss == null) return null;
        // A pedestal at (100, 64, 200) puts the boss at (100.5, 64, 190.5): centred on the block
        // in x and 9.5 blocks toward smaller z.
        boss.m_7678_(pedestal.m_123341_() + 0.5, pedestal.m_123342_(),
                pedestal.m_123343_() - 9.5, 0, 0);
        // The arena is set before the entity is added to the level, and startEmerge is called only
        // after the add.
        boss.setArena(pedestal);
        level.m_7967_(boss);
        boss.startEmerge();
        return boss;
    }
}

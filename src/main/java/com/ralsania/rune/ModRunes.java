/*
 * Registers the Divine Forge block, its block item and its menu type through three deferred
 * registers, and defines the block class itself. The block faces away from the player who placed
 * it, picks one of two collision shapes by facing axis and spawns ambient particles. A server-side
 * right click opens DivineForgeMenu with the forge's level and position, while the client builds
 * its copy from the registered menu type without them. register must be called with the mod event
 * bus for any of these entries to exist.
 */
package com.ralsania.rune;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers the Divine Forge: its block, its block item and its menu.
 * <p>
 * The forge is a facing block that opens {@link DivineForgeMenu}, where
 * runes are rolled onto an item with a catalyst and an optional dye.
 */
public final class ModRunes {
    /**
     * The registers use the mod id "ralsania" as their namespace.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "ralsania");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "ralsania");
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(ForgeRegistries.MENU_TYPES,
            "ralsania");

    /**
     * The light callback returns 12 for every block state.
     */
    public static final RegistryObject<Block> DIVINE_FORGE = BLOCKS.register("divine_forge",
            () -> new DivineForgeBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283757_)
                    .m_60913_(8.0F, 1200.0F).m_60999_().m_60918_(SoundType.f_56749_).m_60953_(s -> 12).m_60955_()));

    /**
     * Resolves DIVINE_FORGE inside the supplier, so the block must already be registered when the
     * item is built; it adds one gold tooltip line.
     */
    public static final RegistryObject<Item> DIVINE_FORGE_ITEM = ITEMS.register("divine_forge",
            () -> new BlockItem(DIVINE_FORGE.get(), new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()) {
                @Override
                public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
                    tooltip.add(Component.m_237115_("tooltip.ralsania.divine_forge").m_130940_(ChatFormatting.GOLD));
                }
            });

    /**
     * The buffer is not read, so the client-side menu gets ContainerLevelAccess.f_39287_ in place
     * of a real level and position.
     */
    public static final RegistryObject<MenuType<DivineForgeMenu>> MENU = MENUS.register("divine_forge",
            () -> IForgeMenuType.create((id, inv, buf) -> new DivineForgeMenu(id, inv, ContainerLevelAccess.f_39287_)));

    /**
     * Holds only static registrations and is never instantiated.
     */
    private ModRunes() {}

    /**
     * Attaches all three registers; without this call none of the block, item or menu entries are
     * created.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        MENUS.register(modBus);
    }

    /**
     * Horizontal facing block whose hit box and particles come from the methods below.
     */
    public static class DivineForgeBlock extends HorizontalDirectionalBlock {
        // Base, pillar and top; the pillar and top turn with the facing axis.
        private static final VoxelShape X = Shapes.m_83124_(Block.m_49796_(2.0, 0.0, 2.0, 14.0, 4.0, 14.0),
                Block.m_49796_(4.0, 4.0, 5.0, 12.0, 9.0, 11.0),
                Block.m_49796_(0.0, 9.0, 3.0, 16.0, 16.0, 13.0));
        /**
         * Same base as X with the pillar and top widths swapped between the x and z axes, for
         * north or south facing.
         */
        private static final VoxelShape Z = Shapes.m_83124_(Block.m_49796_(2.0, 0.0, 2.0, 14.0, 4.0, 14.0),
                Block.m_49796_(5.0, 4.0, 4.0, 11.0, 9.0, 12.0),
                Block.m_49796_(3.0, 9.0, 0.0, 13.0, 16.0, 16.0));

        public DivineForgeBlock(BlockBehaviour.Properties properties) {
            super(properties);
            // NORTH is the default facing when no placement context sets one.
            m_49959_(f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH));
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
            // Without this property, setting the facing in the constructor and in m_5573_ would
            // fail.
            b.m_61104_(f_54117_);
        }

        @Override
        public BlockState m_5573_(BlockPlaceContext ctx) {
            // Stores the opposite of the placer's horizontal direction, so the front of the block
            // faces the player.
            return m_49966_().m_61124_(f_54117_, ctx.m_8125_().m_122424_());
        }

        @Override
        public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
            // East or west facing uses X; north or south uses Z.
            return state.m_61143_(f_54117_).m_122434_() == Direction.Axis.X ? X : Z;
        }

        @Override
        public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                InteractionHand hand, BlockHitResult hit) {
            // Only the server opens the screen, passing the real level and position that m_6875_
            // and m_6877_ depend on.
            if (!level.f_46443_ && player instanceof ServerPlayer sp) {
                NetworkHooks.openScreen(sp,
                        new SimpleMenuProvider((id, inv, p) -> new DivineForgeMenu(id, inv,
                                ContainerLevelAccess.m_39289_(level, pos)),
                                Component.m_237115_("block.ralsania.divine_forge")));
            }
            // Reports a side-dependent success from both client and server, so the click is used
            // up there.
            return InteractionResult.m_19078_(level.f_46443_);
        }

        @Override
        public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource rnd) {
            // Roughly one tick in three drops a particle from 1.3 blocks up, offset up to half a
            // block from center, moving down at 0.5.
            if (rnd.m_188503_(3) == 0) {
                level.m_7106_(ParticleTypes.f_123809_, pos.m_123341_() + 0.5 + (rnd.m_188500_() - 0.5),
                        pos.m_123342_() + 1.3, pos.m_123343_() + 0.5 + (rnd.m_188500_() - 0.5), 0.0, -0.5, 0.0);
            }
            // Roughly one tick in eight emits a second particle at the top center, rising slowly
            // at 0.02.
            if (rnd.m_188503_(8) == 0) {
                level.m_7106_(ParticleTypes.f_175834_, pos.m_123341_() + 0.5, pos.m_123342_() + 1.02,
                        pos.m_123343_() + 0.5, 0.0, 0.02, 0.0);
            }
        }
    }
}

/*
 * Defines the manilium spawner block, which keeps a POWERED flag and routes right-clicks to its
 * block entity. The flag is set at placement and on neighbor updates from level.m_276867_ at the
 * block's position. A right-click with the key opens the upgrade menu, and an upgrade item alone
 * is refused. A vanilla spawn egg or a soul egg sets the mob on ManiliumSpawnerBlockEntity.
 * Removal releases the forced chunk, and particles vary with POWERED. Only the server gets a
 * ticker, which hands each tick to the block entity's serverTick; that method returns early while
 * POWERED is false.
 */
package com.ralsania.block;

import com.ralsania.inventory.SpawnerUpgradeMenu;
import com.ralsania.item.SoulEggItem;
import com.ralsania.item.SpawnerUpgradeItem;
import com.ralsania.registry.ModBlockEntities;
import com.ralsania.registry.ModExtras;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

/**
 * Spawner vazio por padrao: clique direito com ovo de spawn para encher.
 * Redstone liga e desliga. Upgrades ficam no menu (chave na mao).
 */
public class ManiliumSpawnerBlock extends Block implements EntityBlock {
    /**
     * This flag is read by ManiliumSpawnerBlockEntity.serverTick, which does nothing while it is
     * false.
     */
    public static final BooleanProperty POWERED = BlockStateProperties.f_61448_;

    public ManiliumSpawnerBlock(Properties props) {
        super(props);
        // False is only the registered default. The placement state recomputes POWERED right away.
        m_49959_(f_49792_.m_61090_().m_61124_(POWERED, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // POWERED must be added to the state definition, or reading or setting it on this block's
        // states would fail.
        builder.m_61104_(POWERED);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // A spawner placed where m_276867_ is already true starts powered, without waiting for a
        // neighbor change.
        return m_49966_().m_61124_(POWERED, ctx.m_43725_().m_276867_(ctx.m_8083_()));
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighbor, BlockPos from, boolean moving) {
        boolean now = level.m_276867_(pos);
        // Writes only when the value differs, so repeated neighbor updates with unchanged power
        // leave the state alone.
        if (now != state.m_61143_(POWERED)) level.m_7731_(pos, state.m_61124_(POWERED, now), 2);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // The order of checks matters: the key first, then any upgrade item, then eggs. An item
        // matching an earlier branch never reaches a later one.
        ItemStack held = player.m_21120_(hand);

        // Chave na mao: abre o painel de upgrades
        if (held.m_150930_(ModExtras.SPAWNER_KEY.get())) {
            // The menu opens only on the server with a matching block entity. Both sides still
            // return the result below even if the menu did not open.
            if (player instanceof ServerPlayer sp && level.m_7702_(pos) instanceof ManiliumSpawnerBlockEntity be) {
                level.m_5594_(null, pos, SoundEvents.f_12056_, SoundSource.BLOCKS, 1f, 1.4f);
                // The menu gets the live block entity. The same pos is also sent with the open
                // request.
                NetworkHooks.openScreen(sp, new SimpleMenuProvider(
                        (i, inv, p) -> new SpawnerUpgradeMenu(i, inv, pos, be),
                        Component.m_237115_("gui.ralsania.spawner_upgrades")), pos);
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }
        // Item de upgrade sem a chave: recusa e avisa.
        if (held.m_41720_() instanceof SpawnerUpgradeItem) {
            if (!level.f_46443_) {
                player.m_5661_(Component.m_237115_("message.ralsania.spawner_needs_key").m_130940_(ChatFormatting.RED), true);
                level.m_5594_(null, pos, SoundEvents.f_12507_, SoundSource.BLOCKS, 0.6f, 1.2f);
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }

        // Ovo de spawn (vanilla ou alma capturada) => define o mob.
        EntityType<?> type = held.m_41720_() instanceof SpawnEggItem egg ? egg.m_43228_(held.m_41783_()) : SoulEggItem.typeOf(held);
        // Items that yield no entity type from either egg path return PASS, so their normal use is
        // left to other handlers.
        if (type == null) return InteractionResult.PASS;
        // The mob is only changed on the server. The client returns the same result with no side
        // effect.
        if (!level.f_46443_ && level.m_7702_(pos) instanceof ManiliumSpawnerBlockEntity be) {
            // setMob also resets the block entity's delay to 20, so the first spawn comes soon
            // after the mob is set.
            be.setMob(type);
            // Consumes one egg unless the player's m_150110_().f_35937_ flag is set.
            if (!player.m_150110_().f_35937_) held.m_41774_(1);
            level.m_5594_(null, pos, SoundEvents.f_12376_, SoundSource.BLOCKS, 1f, 1.2f);
            player.m_5661_(Component.m_237110_("message.ralsania.spawner_set", type.m_20676_()), true);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState next, boolean moved) {
        // This runs only when the block becomes a different block, not on a POWERED toggle. It
        // also runs only for chunk-loading spawners. It comes before super so the block entity can
        // still be fetched.
        if (!state.m_60713_(next.m_60734_()) && level.m_7702_(pos) instanceof ManiliumSpawnerBlockEntity be && be.chunkLoader())
            be.forceChunk(false);
        super.m_6810_(state, level, pos, next, moved);
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        double x = pos.m_123341_() + random.m_188500_(), y = pos.m_123342_() + random.m_188500_(), z = pos.m_123343_() + random.m_188500_();
        // While powered, every call shows two particle kinds at the same random point.
        if (state.m_61143_(POWERED)) {
            level.m_7106_(ParticleTypes.f_123745_, x, y, z, 0, 0, 0);
            level.m_7106_(ParticleTypes.f_123762_, x, y, z, 0, 0, 0);
        } else if (random.m_188503_(5) == 0) {
            level.m_7106_(ParticleTypes.f_123762_, x, y, z, 0, 0, 0);
        }
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ManiliumSpawnerBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // The client gets null, so nothing ticks there. The cast in the lambda is valid because
        // the entity type was just checked against MANILIUM_SPAWNER.
        return level.f_46443_ ? null : (type == ModBlockEntities.MANILIUM_SPAWNER.get()
                ? (lvl, pos, st, be) -> ManiliumSpawnerBlockEntity.serverTick(lvl, pos, st, (ManiliumSpawnerBlockEntity) be) : null);
    }
}

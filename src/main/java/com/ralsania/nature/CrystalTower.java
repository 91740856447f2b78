/*
 * Combines a block and its block entity into a self-fed turret. The block gives the shape, reports
 * stored energy on use, creates the entity and installs a ticker only on the server. The entity
 * takes nature energy up to CAPACITY through receiveNature. On its staggered tick it finds the
 * nearest enemy in sight and fires an arcane missile, spending COST. Energy is saved to disk, and
 * clients receive energy and the time of the last shot through the update tag whenever the powered
 * state changes or a shot is fired.
 */
package com.ralsania.nature;

import com.ralsania.block.NatureEnergyReceiver;
import com.ralsania.entity.ArcaneMissileEntity;

import java.util.Comparator;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/** Crystal tower.
 *
 *  Once powered, every second it hunts the nearest visible enemy within 16 blocks and
 *  looses an arcane missile — 300 nature energy needed stored, 300 spent per shot. */
public final class CrystalTower {
    private CrystalTower() {}

    /**
     * Used both to grow the search box and as the squared-distance cap of 16 × 16 = 256.
     */
    public static final int RANGE = 16;
    public static final int COST = 300;
    /**
     * A full store holds 30,000 / 300 = 100 shots.
     */
    public static final int CAPACITY = 30_000;

    public static class Block extends net.minecraft.world.level.block.Block implements EntityBlock {
        /**
         * The union of a base slab, a pillar and a top box, in sixteenths of a block. The top
         * reaches 18, just above the block's own height.
         */
        private static final VoxelShape SHAPE = Shapes.m_83124_(
                net.minecraft.world.level.block.Block.m_49796_(1, 0, 1, 15, 5, 15),
                net.minecraft.world.level.block.Block.m_49796_(5, 5, 5, 11, 13, 11),
                net.minecraft.world.level.block.Block.m_49796_(3, 13, 3, 13, 18, 13));

        public Block(BlockBehaviour.Properties properties) { super(properties); }

        @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return SHAPE; }

        @Override
        public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                         InteractionHand hand, BlockHitResult hit) {
            // The message is sent only on the server. It is aqua when at least one shot's worth of
            // energy is stored, otherwise red.
            if (!level.f_46443_ && level.m_7702_(pos) instanceof Entity be) {
                player.m_5661_(Component.m_237110_("gui.ralsania.energy",
                                be.energy, CAPACITY)
                        .m_130940_(be.energy >= COST ? ChatFormatting.AQUA : ChatFormatting.RED), true);
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }

        @Nullable @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new Entity(pos, state); }

        @Nullable
        @Override
        public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
            // The ticker is null on the client and for other entity types, so tick only runs on
            // the server. The ServerLevel cast relies on this.
            return !level.f_46443_ && type == ModNature.CRYSTAL_TOWER_ENTITY.get()
                    ? (lvl, pos, st, be) -> ((Entity) be).tick((ServerLevel) lvl, pos) : null;
        }
    }

    public static class Entity extends BlockEntity implements NatureEnergyReceiver {
        private int energy;
        /**
         * Starts at -100 until the first shot sets it.
         */
        private long lastShot = -100;

        public Entity(BlockPos pos, BlockState state) {
            super(ModNature.CRYSTAL_TOWER_ENTITY.get(), pos, state);
        }

        public boolean powered() { return energy >= COST; }
        public long lastShot() { return lastShot; }

        @Override
        public int receiveNature(int amount) {
            // The amount is clamped to the free space and to zero. Example: with 29,900 stored, an
            // offer of 500 accepts 100, and a negative offer accepts 0.
            int accepted = Math.max(0, Math.min(amount, CAPACITY - energy));
            if (accepted > 0) {
                boolean was = powered();
                energy += accepted;
                m_6596_();
                // Clients are synced only when the stored amount crosses COST, not on every
                // deposit.
                if (was != powered()) sync();
            }
            return accepted;
        }

        private void sync() {
            if (f_58857_ != null) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }

        void tick(ServerLevel level, BlockPos pos) {
            // Stagger the scan by position so towers don't all hunt in the same tick.
            if (level.m_46467_() % 20 != (pos.m_121878_() & 15) || energy < COST) return;
            Vec3 eye = muzzle(pos);
            // The box is only a coarse filter. Each candidate must also be an Enemy, pass the two
            // entity checks, lie within 16 blocks of the muzzle and be visible. The closest one by
            // squared distance wins.
            LivingEntity target = level.m_6443_(LivingEntity.class, new AABB(pos).m_82400_(RANGE),
                            e -> e instanceof Enemy && e.m_6084_() && !e.m_20145_()
                                    && e.m_20238_(eye) <= RANGE * RANGE && sees(level, eye, e))
                    .stream().min(Comparator.comparingDouble(e -> e.m_20238_(eye)))
                    .orElse(null);
            if (target == null) return;

            // Aims at 55% of the target's height from the muzzle, as a unit vector.
            Vec3 aim = target.m_20182_().m_82520_(0, target.m_20206_() * 0.55, 0).m_82546_(eye).m_82541_();
            ArcaneMissileEntity missile = new ArcaneMissileEntity(level, eye, 5.0F);
            missile.m_6686_(aim.f_82479_, aim.f_82480_, aim.f_82481_, 1.3F, 0.5F);
            level.m_7967_(missile);
            level.m_5594_(null, pos, SoundEvents.f_276532_, SoundSource.BLOCKS, 1, 1.5F);
            // Energy is spent only after a missile has spawned. The sync sends the new energy and
            // lastShot to clients.
            energy -= COST;
            lastShot = level.m_46467_();
            m_6596_();
            sync();
        }

        public static Vec3 muzzle(BlockPos pos) {
            // The muzzle is the block's horizontal centre, 1.3 blocks above its base.
            return new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 1.3, pos.m_123343_() + 0.5);
        }

        private boolean sees(ServerLevel level, Vec3 eye, LivingEntity e) {
            // Line of sight is tested to 60% of the target's height, against collision shapes only
            // and ignoring fluids. Only a clear miss counts as seen.
            Vec3 aim = e.m_20182_().m_82520_(0, e.m_20206_() * 0.6, 0);
            var hit = level.m_45547_(new ClipContext(eye, aim, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, null));
            return hit.m_6662_() == HitResult.Type.MISS;
        }

        @Override
        public AABB getRenderBoundingBox() { return new AABB(f_58858_).m_82363_(0, 1.5, 0); }

        @Override public CompoundTag m_5995_() {
            CompoundTag tag = new CompoundTag();
            tag.m_128405_("Energy", energy);
            tag.m_128356_("LastShot", lastShot);
            return tag;
        }
        @Override public Packet<ClientGamePacketListener> m_58483_() { return ClientboundBlockEntityDataPacket.m_195640_(this); }

        @Override
        protected void m_183515_(CompoundTag tag) { super.m_183515_(tag); tag.m_128405_("Energy", energy); }

        @Override
        public void m_142466_(CompoundTag tag) {
            super.m_142466_(tag);
            energy = tag.m_128451_("Energy");
            if (tag.m_128441_("LastShot")) lastShot = tag.m_128454_("LastShot");
        }
    }
}

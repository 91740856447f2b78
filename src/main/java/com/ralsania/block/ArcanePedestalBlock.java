/*
 * Turns a pedestal into a portal while its block entity holds a bound Teleport Crystal. On the
 * server, a ticker runs on even game ticks: it hands every tenth tick to ArcanePortalVeil's
 * dropped-glass check and teleports players standing in the box from portalBox. Each player's last
 * attempt is kept in their persistent data, which gives a per-player cooldown. On the client, the
 * random display tick draws particles and a hum while the portal is open and not hidden.
 */
package com.ralsania.block;

import com.ralsania.item.TeleportCrystalItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class ArcanePedestalBlock extends PedestalBlock {
    /**
     * Outline as the union of a 3-pixel base slab, a central column up to 11 and a top slab from
     * 11 to 14.
     */
    private static final VoxelShape SHAPE = Shapes.m_83124_(
            Block.m_49796_(0, 0, 0, 16, 3, 16),
            Block.m_49796_(3, 3, 3, 13, 11, 13),
            Block.m_49796_(1, 11, 1, 15, 14, 15));
    private static final String COOLDOWN = "MagicPortalCooldown";

    public ArcanePedestalBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    /** An Arcane Pedestal is a portal while a Teleport Crystal is bound on it. */
    public static boolean portalOpen(Level level, BlockPos pos) {
        return level.m_7702_(pos) instanceof PedestalBlockEntity ped
                && TeleportCrystalItem.bound(ped.getItem());
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // No ticker on the client, so teleporting and glass checks only happen server-side.
        if (level.f_46443_) return null;
        return (lvl, pos, st, be) -> {
            // Halves the work: later steps run only on even game times.
            if (lvl.m_46467_() % 2 != 0) return;
            // The ticker is handed any block entity type, so the pedestal type is checked here
            // along with the bound crystal.
            if (!(be instanceof PedestalBlockEntity ped) || !TeleportCrystalItem.bound(ped.getItem())) return;

            AABB portal = portalBox(pos);
            // Since now is always even here, now % 10 == 0 holds once every 10 ticks.
            long now = lvl.m_46467_();

            // Throttled: check for glass items dropped into the portal.
            if (now % 10 == 0) ArcanePortalVeil.tickDroppedGlass((ServerLevel) lvl, pos, ped);

            for (ServerPlayer p : lvl.m_45976_(ServerPlayer.class, portal)) {
                // A missing key reads as 0, so first entry passes. If stamped at 1000, at 1040 the
                // gap is 40 and the player is skipped; from 1060 they are tried again.
                if (now - p.getPersistentData().m_128454_(COOLDOWN) < 60) continue;
                // Hand the portal a copy so the pedestal's own stack stays untouched,
                // then stamp the per-player cooldown.
                ItemStack crystal = ped.getItem().m_41777_();
                // The player is handed a copy of the crystal, not the pedestal's own stack.
                if (TeleportCrystalItem.portal(p, crystal)) {
                    // Stamped with the clock of the player's own level rather than the pedestal's.
                    p.getPersistentData().m_128356_(COOLDOWN, p.m_9236_().m_46467_());
                } else {
                    p.getPersistentData().m_128356_(COOLDOWN, now); // failed attempt — hold off re-checking
                }
            }
        };
    }

    /** True while the portal on this pedestal is hidden. */
    public static boolean portalHidden(Level level, BlockPos pos) {
        return level.m_7702_(pos) instanceof PedestalBlockEntity ped && ped.portalHidden();
    }

    /** The inner-hole volume of the portal (opening in the gate ring). */
    public static AABB portalBox(BlockPos pos) {
        // Box 0.8 wide on x and z and 1.8 tall, starting 1.4 above the block. For pos (10,64,-5)
        // it spans x 10.1–10.9, y 65.4–67.2, z -4.9–-4.1.
        return new AABB(pos.m_123341_() + 0.1, pos.m_123342_() + 1.4, pos.m_123343_() + 0.1,
                pos.m_123341_() + 0.9, pos.m_123342_() + 3.2, pos.m_123343_() + 0.9);
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // The centre below sits 2.35 above the block, inside portalBox's height range.
        if (portalOpen(level, pos) && !portalHidden(level, pos)) {
            // Swirl of particles around the floating gate ring…
            double cx = pos.m_123341_() + 0.5, cy = pos.m_123342_() + 2.35, cz = pos.m_123343_() + 0.5;
            for (int i = 0; i < 4; i++) {
                double angle = random.m_188500_() * Math.PI * 2;
                // Ring radius falls between 1.2 and 2.0. The velocity of -cos and -sin times 0.06
                // points each particle back toward the centre.
                double radius = 1.2 + random.m_188500_() * 0.8;
                level.m_7106_(ParticleTypes.f_123789_,
                        cx + Math.cos(angle) * radius,
                        cy + (random.m_188500_() - 0.5) * 1.6,
                        cz + Math.sin(angle) * radius,
                        -Math.cos(angle) * 0.06, 0.0, -Math.sin(angle) * 0.06);
            }
            // …and soft motes inside the opening itself.
            if (random.m_188503_(2) == 0) {
                // Fires on about half of display ticks, scattered ±0.6 horizontally and ±0.7
                // vertically around the centre.
                level.m_7106_(ParticleTypes.f_123810_,
                        cx + (random.m_188500_() - 0.5) * 1.2,
                        cy + (random.m_188500_() - 0.5) * 1.4,
                        cz + (random.m_188500_() - 0.5) * 1.2,
                        0.0, 0.01, 0.0);
            }
            // A particle streaming out from the gate's centre.
            level.m_7106_(ParticleTypes.f_123809_, cx, cy, cz,
                    (random.m_188500_() - 0.5) * 2.0, -1.2 - random.m_188500_(), (random.m_188500_() - 0.5) * 2.0);
            // Occasional portal hum.
            if (random.m_188503_(60) == 0) {
                // About 1 in 60 display ticks, at volume 0.4 and pitch 1.4 to 1.6.
                level.m_7785_(cx, cy, cz, SoundEvents.f_12286_, SoundSource.BLOCKS,
                        0.4F, 1.4F + random.m_188501_() * 0.2F, false);
            }
        }
        // Particles always rise from the pedestal top.
        if (random.m_188503_(3) == 0) {
            // One in three display ticks, open or not, a particle rises 0.3 per tick from just
            // above the block, within ±0.4 of its centre.
            level.m_7106_(ParticleTypes.f_123809_,
                    pos.m_123341_() + 0.5 + (random.m_188500_() - 0.5) * 0.8, pos.m_123342_() + 1.1,
                    pos.m_123343_() + 0.5 + (random.m_188500_() - 0.5) * 0.8, 0.0, 0.3, 0.0);
        }
    }
}

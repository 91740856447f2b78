/*
 * Moves a server-side player between the ModPrimordial.DIMENSION level and the level they came
 * from when the entity callback m_7892_ fires on this block. Going in, goThere stores the origin
 * dimension id and a nearby standing spot from safeExit as a tag under BACK in the player's
 * persistent data. It then builds a pad with landing and moves the player onto it. Coming out,
 * goBack reads that tag and returns the player there, or to a server default level and position
 * when the tag is empty or names a level the server lacks. A random client-side callback adds
 * particles and an occasional sound.
 */
package com.ralsania.primordial;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A walkable portal floor: stepping on it outside the primordial dimension
 * sends the player to a landing pad there; stepping on it inside the
 * dimension returns them to where they came from.
 */
public class PrimordialPortalBlock extends Block {

    /**
     * Box spans the full block width but only 12 of 16 units of height, and m_5940_ returns it for
     * every state.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(0, 0, 0, 16, 12, 16);
    /**
     * Key that links goThere's write to goBack's read in the player's persistent data; renaming it
     * strands tags already saved on players.
     */
    private static final String BACK = "MagicForgeReturn";

    public PrimordialPortalBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    public VoxelShape m_5940_(BlockState s, BlockGetter w, BlockPos p, CollisionContext ctx) {
        return SHAPE;
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Only server players are handled, so non-player entities and client-side calls do
        // nothing.
        if (!(entity instanceof ServerPlayer player)) return;
        if (player.m_20092_() || player.m_20159_()) return;
        player.m_20091_();
        MinecraftServer server = player.m_20194_();
        if (server == null) return;

        // Direction depends only on the level the block stands in: a portal inside the dimension
        // always leads back and any other always leads in, which is what turns the pad's own
        // portal into the way home.
        if (level.m_46472_() == ModPrimordial.DIMENSION) {
            goBack(server, player);
        } else {
            goThere(server, player, pos);
        }
    }

    private static void goThere(MinecraftServer server, ServerPlayer player, BlockPos from) {
        // If the target level is not loaded on this server, nothing is saved and the player stays
        // put.
        ServerLevel forge = server.m_129880_(ModPrimordial.DIMENSION);
        if (forge == null) return;

        // The record is built before moving, because after m_8999_ the player's level is the
        // target; Pos is packed into a long that goBack unpacks with BlockPos.m_122022_, and each
        // trip in overwrites it.
        CompoundTag back = new CompoundTag();
        back.m_128359_("Dim", player.m_9236_().m_46472_().m_135782_().toString());
        back.m_128356_("Pos", safeExit(player.m_284548_(), from).m_121878_());
        player.getPersistentData().m_128365_(BACK, back);

        // The pad uses the same x and z as the portal stepped on, so entering from one column
        // always rebuilds the pad over the same column.
        BlockPos land = landing(forge, from);
        // Adding 0.5 centres the player on the block; yaw and pitch are kept.
        player.m_8999_(forge, land.m_123341_() + 0.5, land.m_123342_(), land.m_123343_() + 0.5,
                player.m_146908_(), player.m_146909_());
        forge.m_5594_(null, land, SoundEvents.f_12287_, SoundSource.PLAYERS, 0.4f, 0.6f);
        forge.m_8767_(ParticleTypes.f_123744_, land.m_123341_() + 0.5, land.m_123342_() + 1, land.m_123343_() + 0.5,
                40, 0.6, 1.0, 0.6, 0.05);
    }

    /**
     * Spiral outward from the portal base for the first position that's
     * two-high air, not standing on a portal block, and has a sturdy surface
     * under it. Falls back to three blocks above the portal.
     */
    private static BlockPos safeExit(ServerLevel level, BlockPos from) {
        // Rings at Chebyshev distance 1 to 8; the max check skips inner cells already tried at a
        // smaller r, so r = 2 scans 16 of its 25 cells, and each column is tried from one below to
        // three above the base, lowest first.
        for (int r = 1; r <= 8; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    for (int dy = -1; dy <= 3; dy++) {
                        BlockPos p = from.m_7918_(dx, dy, dz);
                        BlockState under = level.m_8055_(p.m_7495_());
                        // Two air cells give room for the player's body, and refusing a portal
                        // underneath keeps the player from being returned onto a portal that would
                        // send them straight back in.
                        if (level.m_8055_(p).m_60795_()
                                && level.m_8055_(p.m_7494_()).m_60795_()
                                && !(under.m_60734_() instanceof PrimordialPortalBlock)
                                && under.m_60783_(level, p.m_7495_(), Direction.UP)) {
                            return p;
                        }
                    }
                }
            }
        }
        // Reached only when no ring yields a spot; this point is not checked for air.
        return from.m_6630_(3);
    }

    private static void goBack(MinecraftServer server, ServerPlayer player) {
        // An absent key yields an empty tag, which the check below treats as no record.
        CompoundTag back = player.getPersistentData().m_128469_(BACK);
        ServerLevel to = null;
        BlockPos pos = null;
        if (!back.m_128456_()) {
            // The saved Dim string is turned back into a dimension key; an id the server has no
            // level for leaves to null.
            to = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_,
                    new ResourceLocation(back.m_128461_("Dim"))));
            pos = BlockPos.m_122022_(back.m_128454_("Pos"));
        }
        // Covers both no record and an unknown dimension, so pos is set whenever it is used below.
        if (to == null) {
            to = server.m_129783_();
            pos = to.m_220360_();
        }
        player.m_8999_(to, pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5,
                player.m_146908_(), player.m_146909_());
        to.m_5594_(null, pos, SoundEvents.f_12287_, SoundSource.PLAYERS, 0.4f, 0.8f);
    }

    /** A landing pad with a matching portal you can walk back through. */
    private static BlockPos landing(ServerLevel forge, BlockPos from) {
        // Only x and z of the portal are kept; the height is recomputed in the target level.
        BlockPos base = new BlockPos(from.m_123341_(), 0, from.m_123343_());
        forge.m_46865_(base);
        // Ground height is clamped to at least 60, so a column reading 20 still gets its floor at
        // y 59.
        int y = Math.max(60, forge.m_6924_(Heightmap.Types.MOTION_BLOCKING, base.m_123341_(), base.m_123343_()));
        BlockPos floor = base.m_175288_(y - 1);

        // clear an 11x11x7 space, sealing off any fluid on its edges and top
        for (int dx = -5; dx <= 5; dx++) {
            for (int dz = -5; dz <= 5; dz++) {
                for (int h = 0; h <= 6; h++) {
                    BlockPos p = floor.m_7918_(dx, h, dz);
                    // The outer ring at distance 5 and the layer at h 6 form a shell where only
                    // cells holding fluid are replaced, sealing fluids out and leaving other
                    // blocks; inside, h 0 is left for the floor loop and h 1 to 5 are cleared.
                    boolean rim = Math.max(Math.abs(dx), Math.abs(dz)) == 5 || h == 6;
                    if (rim) {
                        if (!forge.m_6425_(p).m_76178_()) forge.m_7731_(p, Blocks.f_50730_.m_49966_(), 3);
                    } else if (h >= 1) {
                        forge.m_7731_(p, Blocks.f_50016_.m_49966_(), 3);
                    }
                }
            }
        }
        // 7x7 floor with the return portal, backed by a solid layer below
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                BlockPos p = floor.m_7918_(dx, 0, dz);
                // Portal cells form a 3x3 patch at dx -1 to 1 and dz 1 to 3; the 7x7's outer ring
                // uses one block and the rest another.
                boolean portal = dz >= 1 && dz <= 3 && Math.abs(dx) <= 1;
                forge.m_7731_(p, portal ? ModPrimordial.PORTAL.get().m_49966_()
                        : (Math.abs(dx) == 3 || Math.abs(dz) == 3 ? Blocks.f_50737_.m_49966_() : Blocks.f_50735_.m_49966_()), 3);
                // Each floor cell gets a block directly beneath it, the same one the shell uses to
                // seal fluids.
                forge.m_7731_(p.m_7495_(), Blocks.f_50730_.m_49966_(), 3);
            }
        }
        // posts at the four floor corners
        for (int[] c : new int[][]{{-3, -3}, {3, -3}, {-3, 3}, {3, 3}}) {
            forge.m_7731_(floor.m_7918_(c[0], 1, c[1]), Blocks.f_50711_.m_49966_(), 3);
            forge.m_7731_(floor.m_7918_(c[0], 2, c[1]), Blocks.f_50682_.m_49966_(), 3);
        }
        // The arrival point is one above the floor at dz -1, just outside the portal patch, so the
        // player lands beside the return portal rather than on it.
        return floor.m_7918_(0, 1, -1);
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource r) {
        // Three independent rolls: about 1 call in 3 emits a rising particle at a random spot on
        // the top, 1 in 6 a still particle at the centre, and 1 in 40 a quiet sound.
        if (r.m_188503_(3) == 0) {
            level.m_7106_(ParticleTypes.f_123744_,
                    pos.m_123341_() + r.m_188500_(), pos.m_123342_() + 0.8, pos.m_123343_() + r.m_188500_(),
                    0, 0.05 + r.m_188500_() * 0.05, 0);
        }
        if (r.m_188503_(6) == 0) {
            level.m_7106_(ParticleTypes.f_123756_,
                    pos.m_123341_() + 0.5, pos.m_123342_() + 0.8, pos.m_123343_() + 0.5, 0, 0, 0);
        }
        if (r.m_188503_(40) == 0) {
            level.m_245747_(pos, SoundEvents.f_12286_, SoundSource.BLOCKS, 0.3f, 0.5f, false);
        }
    }
}

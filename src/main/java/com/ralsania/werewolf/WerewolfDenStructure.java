/*
 * Builds a werewolf den: the structure picks a start column from heightmap samples and hands one
 * Piece, anchored at that surface point, to the builder. Piece.build lays out everything relative
 * to that origin: the cavern centred DX along x and DY below, then the stair from the origin down
 * to it, the entrance, a central disc, floor props, hanging blocks, a chest and the alpha
 * werewolf. Later steps overwrite earlier ones; the disc replaces the floor mix, and the ceiling
 * scan reads back blocks the cavern pass already placed, so it must come after it.
 */
package com.ralsania.werewolf;

import com.ralsania.entity.ModEntities;
import com.ralsania.voiddim.structure.VoidPiece;
import com.ralsania.voiddim.structure.VoidStructures;
import com.mojang.serialization.Codec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.SkullBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * A werewolf den: a stair leads from the surface down into a hollow cavern
 * holding a loot chest and an alpha werewolf.
 */
public class WerewolfDenStructure extends Structure {

    /**
     * Built from the StructureSettings constructor, so each den instance carries only the shared
     * structure settings.
     */
    public static final Codec<WerewolfDenStructure> CODEC = m_226607_(WerewolfDenStructure::new);

    /**
     * R is the base horizontal radius before noise; H is the vertical semi-axis, so the vertical
     * term (ly-2)²/49 stays at or below 1 only for ly from -5 to 9.
     */
    private static final int R = 13;
    private static final int H = 7;
    // offset of the cavern centre from the stair entrance
    private static final int DX = 22;
    /**
     * The stair drops exactly DY over its steps, so its last step lands at y -20, the cavern's
     * lowest hollow layer (ly = 0).
     */
    private static final int DY = -20;

    public WerewolfDenStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<GenerationStub> m_214086_(GenerationContext ctx) {
        int x = ctx.f_226628_().m_151390_();
        int z = ctx.f_226628_().m_151393_();
        // Two heightmap samples of the same column; they agree only where nothing like water sits
        // above the solid floor.
        int ground = ctx.f_226622_().m_223221_(x, z, Heightmap.Types.WORLD_SURFACE_WG,
                ctx.f_226629_(), ctx.f_226624_());
        int floor = ctx.f_226622_().m_223221_(x, z, Heightmap.Types.OCEAN_FLOOR_WG,
                ctx.f_226629_(), ctx.f_226624_());
        // Rejects watery columns and surfaces outside 64–160, so the den always starts on dry
        // ground.
        if (ground != floor || ground < 64 || ground > 160) return Optional.empty();
        BlockPos origin = new BlockPos(x, ground, z);
        return Optional.of(new GenerationStub(origin, builder -> builder.m_142679_(new Piece(origin))));
    }

    @Override
    public StructureType<?> m_213658_() {
        return VoidStructures.WEREWOLF_DEN.get();
    }

    public static class Piece extends VoidPiece {

        public Piece(BlockPos origin) {
            // Box spans x from -4 to DX+R+3 = 38, y from DY-H-3 = -30 to +4, and z ±16 around the
            // origin, enclosing the entrance props, the stair and the noisy cavern shell.
            super(VoidStructures.WEREWOLF_DEN_PIECE.get(), origin,
                    new BoundingBox(origin.m_123341_() - 4, origin.m_123342_() + DY - H - 3,
                            origin.m_123343_() - R - 3, origin.m_123341_() + DX + R + 3,
                            origin.m_123342_() + 4, origin.m_123343_() + R + 3));
        }

        public Piece(CompoundTag tag) {
            // Reuses the same piece type so a piece restored from its tag matches a freshly
            // generated one.
            super(VoidStructures.WEREWOLF_DEN_PIECE.get(), tag);
        }

        @Override
        protected void build(RandomSource rng) {
            BlockState air = Blocks.f_50627_.m_49966_();
            BlockState mossy = Blocks.f_50079_.m_49966_();

            // the cavern: a squashed ellipsoid with wobbly sides, hollowed out inside a stone shell
            for (int lx = -R - 1; lx <= R + 1; lx++) {
                for (int lz = -R - 1; lz <= R + 1; lz++) {
                    for (int ly = -2; ly <= H + 1; ly++) {
                        // The two waves sum to between -1.4 and 1.4, so the effective radius
                        // wobbles between about 11.6 and 14.4.
                        double noise = 0.8 * Math.sin(lx * 0.7 + lz * 0.4)
                                + 0.6 * Math.cos(lz * 0.9 - lx * 0.3);
                        double rr = (lx * lx + lz * lz) / ((R + noise) * (R + noise));
                        double hh = (ly - 2.0) * (ly - 2.0) / (H * H);
                        double d = rr + hh;
                        int y = DY + ly;
                        // Only layers with ly >= 0 are hollowed, so the two lowest layers (ly -2
                        // and -1) always end up as shell under the cavern.
                        if (d <= 1.0 && ly >= 0) {
                            put(DX + lx, y, lz, air);
                        } else if (d <= 1.25) {
                            // Shell at or below ly 0 is always plain f_50069_; higher shell turns
                            // mossy only when the draw from m_188503_(6) is 0.
                            put(DX + lx, y, lz, ly <= 0 ? Blocks.f_50069_.m_49966_()
                                    : (rng.m_188503_(6) == 0 ? mossy : Blocks.f_50069_.m_49966_()));
                        }
                    }
                    // cavern floor: a random mix of blocks
                    double flat = Math.sqrt(lx * lx + lz * lz);
                    if (flat <= R) {
                        // Draws below 4 give f_50546_, 4–6 give f_152544_, 7–8 give f_50599_, and
                        // anything else f_49994_.
                        int r = rng.m_188503_(10);
                        put(DX + lx, DY - 1, lz, r < 4 ? Blocks.f_50546_.m_49966_()
                                : r < 7 ? Blocks.f_152544_.m_49966_()
                                : r < 9 ? Blocks.f_50599_.m_49966_()
                                : Blocks.f_49994_.m_49966_());
                    }
                }
            }

            // the stair descending from the entrance down to the cavern
            int steps = 11;
            for (int i = 0; i <= steps; i++) {
                // Heights are rounded fractions of DY; for example i = 1 gives round(-1.82) = -2
                // and i = 11 gives -20.
                int y = Math.round(DY * ((float) i / steps));
                for (int w = -1; w <= 1; w++) {
                    for (int h = 0; h < 4; h++) put(i, y + h, w, air);          // headroom
                    put(i, y - 1, w, rng.m_188503_(3) == 0 ? mossy : Blocks.f_50652_.m_49966_());
                    // Steps 0–2 get no ceiling, leaving the top of the stair open to the surface.
                    if (i > 2) put(i, y + 4, w, Blocks.f_50069_.m_49966_());    // ceiling above the stair
                }
                // clear the gap between this step and the previous one
                if (i > 0) {
                    int prevY = Math.round(DY * ((float) (i - 1) / steps));
                    for (int y2 = y + 1; y2 < prevY; y2++) {
                        for (int w = -1; w <= 1; w++) put(i, y2, w, air);
                    }
                }
                // Holds only for i = 6 and i = 10, placing a block on the w = 1 side three above
                // those steps.
                if (i % 4 == 2 && i > 2) {
                    put(i, y + 3, 1, Blocks.f_50033_.m_49966_());
                }
            }

            // entrance: a ragged mossy rim and a few props
            for (int lx = -2; lx <= 2; lx++) {
                for (int lz = -2; lz <= 2; lz++) {
                    // Only the outer ring of the 5×5 square qualifies, and each ring cell is
                    // skipped when the draw is 0.
                    if ((Math.abs(lx) == 2 || Math.abs(lz) == 2) && rng.m_188503_(3) > 0) {
                        put(lx, -1, lz, mossy);
                    }
                }
            }
            put(-2, 0, -2, Blocks.f_50453_.m_49966_());
            put(2, 0, 2, Blocks.f_50310_.m_49966_().m_61124_(SkullBlock.f_56314_, 4));
            put(-1, 0, 2, Blocks.f_50036_.m_49966_());

            // disc in the cavern's centre with a scattered outer ring
            for (int lx = -3; lx <= 3; lx++) {
                for (int lz = -3; lz <= 3; lz++) {
                    // Radius 3 disc on the floor layer, replacing the random floor mix placed
                    // earlier.
                    if (lx * lx + lz * lz <= 9) {
                        put(DX + lx, DY - 1, lz, Blocks.f_50335_.m_49966_());
                        // Ring cells have squared distance 5 to 9, e.g. (2,1) or (0,3); (1,1) and
                        // (2,0) fall inside and stay bare.
                        if (lx * lx + lz * lz >= 5 && rng.m_188503_(2) == 0) {
                            put(DX + lx, DY, lz, Blocks.f_50348_.m_49966_());
                        }
                    }
                }
            }

            // props scattered about the cavern floor
            for (int i = 0; i < 18; i++) {
                double a = rng.m_188500_() * Math.PI * 2;
                // Props sit 5 to 11 blocks out, clear of the radius 3 disc but inside the radius
                // 13 floor.
                double r = 5 + rng.m_188500_() * 6;
                int lx = DX + (int) Math.round(Math.cos(a) * r);
                int lz = (int) Math.round(Math.sin(a) * r);
                // Kinds 0 and 1 share the first branch, so it gets two draws of the bound's five.
                int kind = rng.m_188503_(5);
                if (kind <= 1) {
                    put(lx, DY, lz, Blocks.f_50453_.m_49966_());
                    if (rng.m_188499_()) put(lx, DY + 1, lz, Blocks.f_50453_.m_49966_());
                } else if (kind == 2) {
                    put(lx, DY, lz, Blocks.f_50310_.m_49966_().m_61124_(SkullBlock.f_56314_, rng.m_188503_(16)));
                } else if (kind == 3) {
                    put(lx, DY, lz, Blocks.f_50033_.m_49966_());
                } else {
                    put(lx, DY, lz, Blocks.f_50036_.m_49966_());
                }
            }

            // blocks hung under the cavern ceiling
            for (int i = 0; i < 14; i++) {
                double a = rng.m_188500_() * Math.PI * 2;
                double r = 3 + rng.m_188500_() * 9;
                int lx = DX + (int) Math.round(Math.cos(a) * r);
                int lz = (int) Math.round(Math.sin(a) * r);
                // find the first solid block with air below it and hang there
                for (int ly = -11; ly > -19; ly--) {
                    if (!at(lx, ly, lz).m_60795_() && at(lx, ly - 1, lz).m_60795_()) {
                        // The first ten hung blocks are f_50033_, the last four f_50682_ with
                        // f_153459_ set to true.
                        put(lx, ly - 1, lz, i < 10 ? Blocks.f_50033_.m_49966_()
                                : Blocks.f_50682_.m_49966_().m_61124_(LanternBlock.f_153459_, true));
                        break;
                    }
                }
            }

            // Chest sits nine blocks east of the centre at x 31, facing west toward it, filled
            // from the werewolf_den loot table.
            chest(DX + 9, DY, 0,
                    Blocks.f_50087_.m_49966_().m_61124_(ChestBlock.f_51478_, Direction.WEST),
                    new ResourceLocation("ralsania", "chests/werewolf_den"));
            // The spawn is limited to the call whose inChunk check passes for the cavern centre,
            // so the alpha is added from that call only.
            if (inChunk(DX, DY, 0)) {
                WorldGenLevel lvl = level();
                WerewolfEntity alpha = ModEntities.ALPHA_WEREWOLF.get().m_20615_(lvl.m_6018_());
                if (alpha != null) {
                    BlockPos m = origin.m_7918_(DX, DY, 0);
                    // The +0.5 offsets centre the alpha on the block; the fourth argument is a
                    // random draw scaled by 360.
                    alpha.m_7678_(m.m_123341_() + 0.5, m.m_123342_(), m.m_123343_() + 0.5, rng.m_188501_() * 360F, 0F);
                    alpha.m_21446_(m, 12);
                    // Receives the local difficulty at the centre and MobSpawnType.STRUCTURE
                    // before the entity is added to the level.
                    alpha.m_6518_(lvl, lvl.m_6436_(m), MobSpawnType.STRUCTURE, null, null);
                    lvl.m_47205_(alpha);
                }
            }
        }
    }
}

/*
 * Provides shared placement for structure pieces: subclasses implement build and write blocks
 * through put, chest, fillAir, foundation and mound, all as offsets from origin. Each entry point
 * (the world-generation callback, placeLayer, placeNow) first stores a level, a clipping box and a
 * generator in fields and then calls build, so the helpers only work during such a call. Writes
 * outside the box are dropped and reads outside it return a fixed fallback state, which lets the
 * same build run once per chunk or per layer. build receives a random seeded only from origin, so
 * every replay makes the same choices.
 */
package com.ralsania.voiddim.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

/** Base for void structure pieces: places blocks relative to an origin, clipped to the current box. */
public abstract class VoidPiece extends StructurePiece {

    protected final BlockPos origin;
    /**
     * These three are null until an entry point sets them and are overwritten on each call.
     */
    private WorldGenLevel level;
    private BoundingBox chunkBox;
    private ChunkGenerator generator;

    protected VoidPiece(StructurePieceType type, BlockPos origin, BoundingBox box) {
        super(type, 0, box);
        this.origin = origin;
    }

    protected VoidPiece(StructurePieceType type, CompoundTag tag) {
        super(type, tag);
        // Reads back the packed position stored under "Origin" by the save method, so the two keys
        // must match.
        this.origin = BlockPos.m_122022_(tag.m_128454_("Origin"));
    }

    @Override
    protected void m_183620_(StructurePieceSerializationContext ctx, CompoundTag tag) {
        tag.m_128356_("Origin", origin.m_121878_());
    }

    @Override
    public void m_213694_(WorldGenLevel level, StructureManager sm, ChunkGenerator gen, RandomSource rnd,
                            BoundingBox box, ChunkPos chunk, BlockPos pivot) {
        this.level = level;
        this.chunkBox = box;
        this.generator = gen;
        // The passed-in random is ignored; seeding with packed origin × 31 + 7 makes each chunk's
        // call see the same sequence while the box limits writes to that chunk.
        build(RandomSource.m_216335_(origin.m_121878_() * 31L + 7L));
    }

    /** Places only the given y-layer of the piece. */
    public void placeLayer(ServerLevel level, int y) {
        this.level = level;
        BoundingBox b = this.f_73383_;
        // Narrows the box to the single row y. build still runs in full, but only that row is
        // written.
        this.chunkBox = new BoundingBox(b.m_162395_(), y, b.m_162398_(), b.m_162399_(), y, b.m_162401_());
        this.generator = level.m_7726_().m_8481_();
        build(RandomSource.m_216335_(origin.m_121878_() * 31L + 7L));
    }

    public void placeNow(ServerLevel level) {
        this.level = level;
        // Uses the whole piece box, so one call writes the entire piece.
        this.chunkBox = this.f_73383_;
        this.generator = level.m_7726_().m_8481_();
        build(RandomSource.m_216335_(origin.m_121878_() * 31L + 7L));
    }

    protected abstract void build(RandomSource rnd);

    protected void put(int dx, int dy, int dz, BlockState state) {
        BlockPos pos = origin.m_7918_(dx, dy, dz);
        if (chunkBox.m_71051_(pos)) level.m_7731_(pos, state, 2);
    }

    protected WorldGenLevel level() { return level; }

    protected BoundingBox chunkBox() { return chunkBox; }

    protected ChunkGenerator generator() { return generator; }

    protected boolean inChunk(int dx, int dy, int dz) {
        return chunkBox.m_71051_(origin.m_7918_(dx, dy, dz));
    }

    protected BlockState at(int dx, int dy, int dz) {
        BlockPos pos = origin.m_7918_(dx, dy, dz);
        // Outside the box this returns Blocks.f_50069_, the same state mound uses as stone,
        // instead of reading the level.
        return chunkBox.m_71051_(pos) ? level.m_8055_(pos) : Blocks.f_50069_.m_49966_();
    }

    protected void fillAir(int dx, int dy, int dz, BlockState state) {
        // Writes only where the read state passes m_60795_. Positions outside the box are never
        // written.
        if (at(dx, dy, dz).m_60795_()) put(dx, dy, dz, state);
    }

    protected void foundation(int dx, int topDy, int dz, BlockState state) {
        // Walks down at most 24 rows from topDy, writing while the state passes the same tests as
        // loose and stopping at the first that doesn't. It reads through column, so it can see
        // below the box's y range.
        for (int y = topDy; y > topDy - 24; y--) {
            BlockState s = column(dx, y, dz);
            if (s.m_60795_() || s.m_247087_() || !s.m_60819_().m_76178_() || s.m_204336_(BlockTags.f_13035_)) {
                put(dx, y, dz, state);
            } else {
                return;
            }
        }
    }

    /** Reads the level anywhere in the box's x/z column, whatever the box's y range. */
    private BlockState column(int dx, int dy, int dz) {
        BlockPos pos = origin.m_7918_(dx, dy, dz);
        // Only x and z are checked; y may lie anywhere.
        boolean inColumn = pos.m_123341_() >= chunkBox.m_162395_() && pos.m_123341_() <= chunkBox.m_162399_()
                && pos.m_123343_() >= chunkBox.m_162398_() && pos.m_123343_() <= chunkBox.m_162401_();
        return inColumn ? level.m_8055_(pos) : Blocks.f_50069_.m_49966_();
    }

    private static boolean loose(BlockState s) {
        return s.m_60795_() || s.m_247087_() || !s.m_60819_().m_76178_() || s.m_204336_(BlockTags.f_13035_);
    }

    /** Raises a stepped mound: stone on the footprint, grass on the sloping margin, stone filled below. */
    protected void mound(int x0, int z0, int x1, int z1, int topDy, int margin) {
        BlockState stone = Blocks.f_50069_.m_49966_();
        BlockState turf = Blocks.f_50440_.m_49966_();
        for (int dx = x0 - margin; dx <= x1 + margin; dx++) {
            for (int dz = z0 - margin; dz <= z1 + margin; dz++) {
                // Distance outside the footprint in whichever axis is furthest. With x0..x1 = 0..4
                // and dx = -2, inset is 2 and the surface sits 2 below topDy.
                int inset = Math.max(0, Math.max(Math.max(x0 - dx, dx - x1), Math.max(z0 - dz, dz - z1)));
                int top = topDy - inset;
                // Columns whose surface position isn't loose are skipped, so existing terrain at
                // that height is kept.
                if (!loose(column(dx, top, dz))) continue;
                put(dx, top, dz, inset == 0 ? stone : turf);
                // Fills beneath the surface for at most 23 rows while the reads stay loose.
                for (int y = top - 1; y > top - 24 && loose(column(dx, y, dz)); y--) put(dx, y, dz, stone);
            }
        }
    }

    protected void chest(int dx, int dy, int dz, BlockState state, ResourceLocation loot) {
        BlockPos pos = origin.m_7918_(dx, dy, dz);
        if (!chunkBox.m_71051_(pos)) return;
        level.m_7731_(pos, state, 2);
        // The loot seed XORs the packed origin and chest positions, so each chest in a piece
        // differs but stays the same across replays.
        if (level.m_7702_(pos) instanceof RandomizableContainerBlockEntity c) {
            c.m_59626_(loot, origin.m_121878_() ^ pos.m_121878_());
        }
    }
}

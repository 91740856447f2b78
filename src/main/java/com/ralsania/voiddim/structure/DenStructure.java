/*
 * Builds a round den arena at a chunk's surface height and rejects spots below 60 or above 220.
 * DenStructure produces one Piece per start. Piece.build carves a disc of air, sinks a central
 * shaft to a special floor, and walls the shaft with rock. It then adds rings, leaning spikes and
 * rim pillars.
 */
package com.ralsania.voiddim.structure;

import com.ralsania.voiddim.DenFloorBlock;
import com.ralsania.voiddim.ModVoid;
import com.mojang.serialization.Codec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

public class DenStructure extends Structure {
	
	public static final Codec<DenStructure> CODEC = m_226607_(DenStructure::new);
	
	public static final int ARENA = 28;
	public static final int HOLE = 6;
	public static final int BOTTOM = 14;
	
	public DenStructure(StructureSettings settings) {
		super(settings);
	}
	
	@Override
	protected Optional<GenerationStub> m_214086_(GenerationContext ctx) {
		int x = ctx.f_226628_().m_151390_();
		int z = ctx.f_226628_().m_151393_();
		int y = ctx.f_226622_().m_223221_(x, z, Heightmap.Types.WORLD_SURFACE_WG, ctx.f_226629_(), ctx.f_226624_());
		// Surface heights outside 60 to 220 produce no structure.
		if (y < 60 || y > 220) {
			return Optional.empty();
		}
		BlockPos origin = new BlockPos(x, y, z);
		return Optional.of(new GenerationStub(origin, b -> b.m_142679_(new Piece(origin))));
	}
	
	@Override
	public StructureType<?> m_213658_() {
		return VoidStructures.DEN.get();
	}
	
	public static class Piece extends VoidPiece {
		
		public Piece(BlockPos origin) {
			// The box reaches one block past the arena and from y 12 to origin y + 32, enough for
			// the 30 air layers and the floor at y 14.
			super(VoidStructures.DEN_PIECE.get(), origin, new BoundingBox(origin.m_123341_() - ARENA - 1, 12, origin.m_123343_() - ARENA - 1, origin.m_123341_() + ARENA + 1, origin.m_123342_() + 32, origin.m_123343_() + ARENA + 1));
		}
		
		public Piece(CompoundTag tag) {
			super(VoidStructures.DEN_PIECE.get(), tag);
		}
		
		@Override
		protected void build(RandomSource rnd) {
			BlockState grass = ModVoid.GRAY_GRASS.get().m_49966_();
			BlockState dust = ModVoid.GRAY_DIRT.get().m_49966_();
			BlockState stone = ModVoid.VOIDSTONE.get().m_49966_();
			BlockState rock = ModVoid.ABYSS_ROCK.get().m_49966_();
			BlockState bricks = Blocks.f_50735_.m_49966_();
			BlockState crying = Blocks.f_50723_.m_49966_();
			// With origin y 80, depth is 66, so the floor at dy -66 sits at y 14 (BOTTOM) and its
			// rock base at y 13.
			int depth = origin.m_123342_() - BOTTOM;
			for (int dx = -ARENA; dx <= ARENA; dx++) {
				for (int dz = -ARENA; dz <= ARENA; dz++) {
					double d = Math.sqrt(dx * dx + dz * dz);
					// Columns outside radius 28.5 are left untouched, making the arena circular.
					if (d > ARENA + 0.5) {
						continue;
					}
					for (int dy = 0; dy <= 30; dy++) {
						put(dx, dy, dz, Blocks.f_50016_.m_49966_());
					}
					// The shaft covers radius 6.5; air runs down to one block above the floor.
					if (d <= HOLE + 0.5) {
						for (int dy = -1; dy > -depth; dy--) {
							put(dx, dy, dz, Blocks.f_50016_.m_49966_());
						}
						// CORE is true only for the centre column.
						put(dx, -depth, dz, ModVoid.DEN_FLOOR.get().m_49966_().m_61124_(DenFloorBlock.CORE, dx == 0 && dz == 0));
						put(dx, -depth - 1, dz, rock);
					} else if (d <= HOLE + 2) {
						for (int dy = -1; dy >= -depth - 1; dy--) {
							put(dx, dy, dz, rnd.m_188503_(7) == 0 ? crying : rock);
						}
					} else {
						// Brick rings sit near distances 10.5 and 18 and along the outer 1.5
						// blocks; grass covers the rest.
						boolean ring = Math.abs(d - 10.5) < 0.8 || Math.abs(d - 18.0) < 0.6 || d > ARENA - 1.5;
						put(dx, -1, dz, ring ? bricks : grass);
						put(dx, -2, dz, dust);
						for (int dy = -3; dy >= -6; dy--) {
							fillAir(dx, dy, dz, stone);
						}
					}
				}
			}
			// Twelve spikes at 30-degree steps, each layer 0.6 further out so they lean away; with
			// h = 4 the radii are 7.5, 8.1, 8.7 and 9.3, and the top block is crying obsidian.
			for (int i = 0; i < 12; i++) {
				double a = i * Math.PI / 6;
				int h = 2 + rnd.m_188503_(3);
				for (int dy = 0; dy < h; dy++) {
					double r = HOLE + 1.5 + dy * 0.6;
					put((int) Math.round(Math.cos(a) * r), dy, (int) Math.round(Math.sin(a) * r), dy == h - 1 ? crying : rock);
				}
			}
			// Ten rock pillars at 36-degree steps on radius 27, each topped by a lantern at dy =
			// h.
			for (int i = 0; i < 10; i++) {
				double a = i * Math.PI / 5;
				int px = (int) Math.round(Math.cos(a) * (ARENA - 1));
				int pz = (int) Math.round(Math.sin(a) * (ARENA - 1));
				int h = 6 + rnd.m_188503_(4);
				for (int dy = 0; dy < h; dy++) {
					put(px, dy, pz, rock);
				}
				put(px, h, pz, ModVoid.ABYSS_LANTERN.get().m_49966_());
			}
		}
	}
}

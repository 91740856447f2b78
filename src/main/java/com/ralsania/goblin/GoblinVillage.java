package com.ralsania.goblin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CarvedPumpkinBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.RailBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.RailShape;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Goblin village outposts: the build kinds, their prices and site checks, the
 * designs, and the block-by-block construction of planned builds on the server
 * tick. Also the King lookup for a position.
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class GoblinVillage {
    private GoblinVillage() {
    }

    public static final int QUEST_BONES = 20;
    /** Persistent flag key: the crown was given. */
    public static final String CROWN_GIVEN = "MagicGoblinCrownGiven";

    /**
     * The village radius invalid() uses.
     */
    public static final double RADIUS = 48.0;

    // --- worker assignments ----------
    public static final int TASK_NONE = 0;
    public static final int TASK_WOOD = 1;
    public static final int TASK_PATROL = 2;
    public static final int TASK_MINE = 3;
    public static final int TASK_HARVEST = 4;
    /**
     * The task codes run from 0 to 4; TASKS is their count.
     */
    public static final int TASKS = 5;

    // =========================================================================
    // King lookup
    // =========================================================================

    /** The King whose home is nearest to a position (within 56 blocks), or null. */
    @Nullable
    public static GoblinKingEntity king(final Level level, final BlockPos at) {
        GoblinKingEntity best = null;
        double bestD = 56.0 * 56.0;
        // The search box spans 80 across and 48 up or down. A King standing outside it is missed
        // even if its home is near.
        for (final GoblinKingEntity k : level.m_45976_(GoblinKingEntity.class,
                new AABB(at).m_82377_(80, 48, 80))) {
            // Squared distances: a home exactly 56 blocks away gives 3136 and does not count. On a
            // tie, the first King found is kept.
            final double d = k.home().m_123331_(at);
            if (d < bestD) {
                bestD = d;
                best = k;
            }
        }
        return best;
    }

    // =========================================================================
    // Outposts: building kinds, geometry, prices, and construction
    // =========================================================================

    /**
     * The outposts a King can build. {@code min..max} is the square footprint
     * around the origin, {@code up} the height cleared and built, {@code down} how
     * far the build reaches below ground.
     */
    public enum Build {
        /**
         * These bounds must match the design's clearAbove call: -4, 4, 9 for the house, -5, 4, 6
         * for the mine, -5, 5, 7 for the orchard. The house bounds are also repeated in
         * findHouseSpot.
         */
        BUILDER_HOUSE("builder_house", -4, 4, 9, 0),
        MINE("mine", -5, 4, 6, 5),
        ORCHARD("orchard", -5, 5, 7, 0);

        public final String id;
        public final int min;
        public final int max;
        public final int up;
        public final int down;

        Build(final String id, final int min, final int max, final int up, final int down) {
            this.id = id;
            this.min = min;
            this.max = max;
            this.up = up;
            this.down = down;
        }

        /** The footprint box for siting a build around {@code o}. */
        public AABB area(final BlockPos o) {
            // The +1 makes the box take in the max column. For example, MINE at (0, 64, 0) gives x
            // and z from -5 to 5 and y from 58 to 70.
            return new AABB(o.m_123341_() + min, o.m_123342_() - 1 - down, o.m_123343_() + min,
                    o.m_123341_() + max + 1, o.m_123342_() + up, o.m_123343_() + max + 1);
        }

        @Nullable
        public static Build byId(final String id) {
            for (final Build b : values()) if (b.id.equals(id)) return b;
            return null;
        }
    }

    /** The builds offered in the shop, in display order. */
    public static final Build[] SHOP = {Build.MINE, Build.ORCHARD};

    /** One price line: the stack to show, the units needed, and what counts. */
    public record Cost(ItemStack icon, int count, Predicate<ItemStack> ok, @Nullable String label) {
    }

    /** The pay-with-items price of an outpost (any planks, any saplings welcome). */
    public static List<Cost> costs(final Build b) {
        // BUILDER_HOUSE has no price lines, so canPay is true for it and pay takes nothing.
        final List<Cost> c = new ArrayList<>();
        if (b == Build.MINE) {
            c.add(new Cost(new ItemStack(Items.f_42594_), 48, s -> s.m_150930_(Items.f_42594_), null));
            c.add(new Cost(new ItemStack(Items.f_42647_), 24, s -> s.m_204117_(ItemTags.f_13168_),
                    "gui.ralsania.any_planks"));
            c.add(new Cost(new ItemStack(Items.f_42000_), 12, s -> s.m_150930_(Items.f_42000_), null));
            c.add(new Cost(new ItemStack(Items.f_41964_), 8, s -> s.m_150930_(Items.f_41964_), null));
        } else if (b == Build.ORCHARD) {
            c.add(new Cost(new ItemStack(Items.f_42799_), 4, s -> s.m_204117_(ItemTags.f_13180_),
                    "gui.ralsania.any_sapling"));
            c.add(new Cost(new ItemStack(Items.f_42404_), 16, s -> s.m_150930_(Items.f_42404_), null));
            c.add(new Cost(new ItemStack(Items.f_42619_), 6, s -> s.m_150930_(Items.f_42619_), null));
            c.add(new Cost(new ItemStack(Items.f_42620_), 6, s -> s.m_150930_(Items.f_42620_), null));
            c.add(new Cost(new ItemStack(Items.f_42647_), 32, s -> s.m_204117_(ItemTags.f_13168_),
                    "gui.ralsania.any_planks"));
        }
        return c;
    }

    public static int have(final Player p, final Cost c) {
        // This counts the same stack list that pay() takes from, so the two agree.
        int n = 0;
        for (final ItemStack s : p.m_150109_().f_35974_)
            if (!s.m_41619_() && c.ok().test(s)) n += s.m_41613_();
        return n;
    }

    public static boolean canPay(final Player p, final Build b) {
        if (p.m_150110_().f_35937_) return true; // creative pays nothing
        for (final Cost c : costs(b)) if (have(p, c) < c.count()) return false;
        return true;
    }

    /** Takes the bill from the player's main inventory. */
    public static void pay(final Player p, final Build b) {
        if (p.m_150110_().f_35937_) return;
        for (final Cost c : costs(b)) {
            // This does not check the total. Call canPay first; with too little, it takes what
            // there is and stops.
            int left = c.count();
            for (final ItemStack s : p.m_150109_().f_35974_) {
                if (left <= 0) break;
                if (s.m_41619_() || !c.ok().test(s)) continue;
                final int n = Math.min(left, s.m_41613_());
                s.m_41774_(n);
                left -= n;
            }
        }
        p.f_36095_.m_38946_();
    }

    /** Blocks construction may cut through without asking. */
    public static boolean natural(final BlockState s) {
        // Anything not listed here counts as an obstacle in invalid() and spotFree().
        return s.m_60795_() || s.m_247087_()
                || s.m_204336_(BlockTags.f_13035_) || s.m_204336_(BlockTags.f_13106_)
                || s.m_204336_(BlockTags.f_144274_) || s.m_204336_(BlockTags.f_13061_)
                || s.m_204336_(BlockTags.f_13029_) || s.m_60713_(Blocks.f_49994_)
                || s.m_204336_(BlockTags.f_13041_) || s.m_204336_(BlockTags.f_13104_)
                || s.m_60713_(Blocks.f_50127_) || s.m_60713_(Blocks.f_152481_)
                || s.m_60713_(Blocks.f_50093_) || s.m_204336_(BlockTags.f_144262_)
                || s.m_204336_(BlockTags.f_144258_) || s.m_204336_(BlockTags.f_144264_)
                || s.m_60713_(Blocks.f_50129_) || s.m_60713_(Blocks.f_152544_)
                || s.m_60713_(Blocks.f_152543_) || s.m_204336_(BlockTags.f_13047_)
                || s.m_60713_(Blocks.f_50130_) || s.m_60713_(Blocks.f_50128_)
                || s.m_60713_(Blocks.f_50133_) || s.m_60713_(Blocks.f_50186_)
                || s.m_60713_(Blocks.f_50180_) || s.m_60713_(Blocks.f_50181_)
                || s.m_60713_(Blocks.f_50182_) || s.m_60713_(Blocks.f_50571_);
    }

    /**
     * Null when an outpost can stand at {@code o}, else the lang key of the
     * objection: no armed village in reach, the site already taken (checked on the
     * server only), water underfoot, or obstacles in the box.
     */
    @Nullable
    public static String invalid(final Level level, final Build b, final BlockPos o) {
        final GoblinKingEntity k = king(level, o);
        // Squared distance: 48 blocks is 2304, measured from the King's home. king() has already
        // limited this to 56.
        if (k == null || !k.armed() || k.home().m_123331_(o) > RADIUS * RADIUS)
            return "message.ralsania.build_no_village";
        if (!level.f_46443_ && ((b == Build.MINE && k.mine() != null)
                || (b == Build.ORCHARD && k.orchard() != null)))
            return "message.ralsania.build_already";
        for (int x = b.min; x <= b.max; x++) for (int z = b.min; z <= b.max; z++) {
            final BlockPos g = o.m_7918_(x, -1, z);
            final BlockState ground = level.m_8055_(g);
            // Only the layer under the origin is checked for fluid. The "down" depth below it is
            // never checked.
            if (!ground.m_60819_().m_76178_()) return "message.ralsania.build_water";
            for (int y = 0; y < b.up; y++) {
                if (!natural(level.m_8055_(o.m_7918_(x, y, z))))
                    return "message.ralsania.build_blocked";
            }
        }
        return null;
    }

    // --------------------------------------------------------------------
    // Designs
    // --------------------------------------------------------------------

    /** A build sheet: solid blocks laid bottom-up, decorations landed last. */
    static final class Plan {
        final Level level;
        final BlockPos o;
        /**
         * Insertion order matters: ops() keeps it within each height for solids and keeps it
         * outright for decor.
         */
        final Map<BlockPos, BlockState> solid = new LinkedHashMap<>();
        final Map<BlockPos, BlockState> decor = new LinkedHashMap<>();
        final List<BlockPos> clear = new ArrayList<>();

        Plan(final Level level, final BlockPos o) {
            this.level = level;
            this.o = o;
        }

        /**
         * The last call for a position wins. A solid put drops any earlier decor there; an air put
         * drops both the solid and the decor entry.
         */
        void put(final int x, final int y, final int z, final BlockState s) {
            final BlockPos p = o.m_7918_(x, y, z);
            decor.remove(p);
            if (s.m_60795_()) {
                solid.remove(p);
                // Only positions that are not air in the world at planning time are cleared. A
                // position can be added more than once; the tick skips ops whose state already
                // matches.
                if (!level.m_8055_(p).m_60795_()) clear.add(p);
            } else {
                solid.put(p, s);
            }
        }

        /**
         * Drops a solid entry here but not a clear entry. The clear still runs first, and the
         * decor lands afterwards.
         */
        void decor(final int x, final int y, final int z, final BlockState s) {
            final BlockPos p = o.m_7918_(x, y, z);
            solid.remove(p);
            decor.put(p, s);
        }

        /** Fills downward through replaceable or fluid blocks (up to 12) until solid ground. */
        void foundation(final int x, final int y, final int z, final BlockState s) {
            // This reads the world, not this plan, and writes straight into solid. Later put calls
            // at the same spot replace what it wrote. A gap deeper than 12 blocks is left partly
            // unfilled.
            for (int i = 0; i < 12; i++) {
                final BlockPos p = o.m_7918_(x, y - i, z);
                final BlockState cur = level.m_8055_(p);
                if (!cur.m_247087_() && cur.m_60819_().m_76178_()) break; // ground reached
                solid.put(p, s);
            }
        }

        List<Op> ops() {
            final List<Op> out = new ArrayList<>();
            // Clears run first, top-down; solids follow bottom-up; decor comes last. So a position
            // that is both cleared and given a solid ends up solid, whichever call came last.
            clear.sort((a, b) -> b.m_123342_() - a.m_123342_()); // top down: nothing falls
            for (final BlockPos p : clear) out.add(new Op(p, Blocks.f_50016_.m_49966_()));
            final List<Map.Entry<BlockPos, BlockState>> s = new ArrayList<>(solid.entrySet());
            // List.sort is stable, so positions at the same height keep the LinkedHashMap
            // insertion order.
            s.sort((a, b) -> a.getKey().m_123342_() - b.getKey().m_123342_()); // bottom up
            for (final Map.Entry<BlockPos, BlockState> e : s) out.add(new Op(e.getKey(), e.getValue()));
            // Decor goes in only after every solid is down, so doors, torches, rails, lanterns and
            // crops have their support by then.
            for (final Map.Entry<BlockPos, BlockState> e : decor.entrySet())
                out.add(new Op(e.getKey(), e.getValue()));
            return out;
        }
    }

    /** One construction step: a position and the state it becomes. */
    record Op(BlockPos pos, BlockState state) {
    }

    /** Clears the footprint box to air from the origin level up. */
    private static void clearAbove(final Plan p, final int min, final int max, final int up) {
        for (int x = min; x <= max; x++) for (int z = min; z <= max; z++)
            for (int y = 0; y < up; y++) p.put(x, y, z, Blocks.f_50016_.m_49966_());
    }

    /**
     * The builder's house: a 7x7 walled room with log corners and a stepped roof,
     * a door to the south, a double chest and work blocks inside, and a few
     * blocks set around the outside.
     */
    static void builderHouse(final Plan p, final RandomSource r) {
        clearAbove(p, -4, 4, 9);
        final BlockState air = Blocks.f_50016_.m_49966_();
        for (int x = -4; x <= 4; x++) for (int z = -4; z <= 4; z++) {
            final boolean inside = Math.abs(x) <= 3 && Math.abs(z) <= 3;
            p.put(x, -1, z, inside ? Blocks.f_50741_.m_49966_() : Blocks.f_50440_.m_49966_());
            p.foundation(x, -2, z, Blocks.f_50493_.m_49966_());
            if (inside) {
                final boolean edge = Math.abs(x) == 3 || Math.abs(z) == 3;
                final boolean corner = Math.abs(x) == 3 && Math.abs(z) == 3;
                for (int y = 0; y <= 3; y++) {
                    // Java's % keeps the sign, but the test is for zero, so the pattern also holds
                    // where x + y + z is negative.
                    final BlockState s;
                    if (!edge) s = air;
                    else if (corner) s = Blocks.f_50005_.m_49966_();
                    else if (y == 3) s = Blocks.f_50005_.m_49966_()
                            .m_61124_(RotatedPillarBlock.f_55923_,
                                    Math.abs(x) == 3 ? Direction.Axis.Z : Direction.Axis.X);
                    else s = (x + y + z) % 4 == 0 ? Blocks.f_50741_.m_49966_() : Blocks.f_50705_.m_49966_();
                    p.put(x, y, z, s);
                }
            }
            // The roof steps up toward the centre, one block per ring.
            final int ring = Math.max(Math.abs(x), Math.abs(z));
            // Ring 0 sits at y 7, ring 3 at y 4. Ring 4 also lands at 4 because of the max, which
            // gives an eave past the walls.
            p.put(x, 4 + Math.max(0, 3 - ring), z, Blocks.f_50745_.m_49966_());
        }
        // This sits one above the peak at y 7.
        p.put(0, 8, 0, Blocks.f_50004_.m_49966_()); // cap on the roof peak
        // Wall inserts at window height on three sides.
        for (int y = 1; y <= 2; y++) {
            // These replace the wall entries at the same spots, because the later put wins.
            p.put(-3, y, 0, Blocks.f_50058_.m_49966_());
            p.put(3, y, 0, Blocks.f_50058_.m_49966_());
            p.put(0, y, -3, Blocks.f_50058_.m_49966_());
        }
        // Decor drops the wall block at the doorway. The lower half is inserted first, so it lands
        // first.
        p.decor(0, 0, 3, Blocks.f_50484_.m_49966_().m_61124_(DoorBlock.f_52726_, Direction.SOUTH)
                .m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.LOWER));
        p.decor(0, 1, 3, Blocks.f_50484_.m_49966_().m_61124_(DoorBlock.f_52726_, Direction.SOUTH)
                .m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER));
        // A double chest against the north wall, with two blocks beside it.
        p.put(-1, 0, -2, Blocks.f_50087_.m_49966_().m_61124_(ChestBlock.f_51478_, Direction.SOUTH)
                .m_61124_(ChestBlock.f_51479_, ChestType.LEFT));
        p.put(-2, 0, -2, Blocks.f_50087_.m_49966_().m_61124_(ChestBlock.f_51478_, Direction.SOUTH)
                .m_61124_(ChestBlock.f_51479_, ChestType.RIGHT));
        p.put(2, 0, -2, Blocks.f_50091_.m_49966_());
        p.put(1, 0, -2, Blocks.f_50621_.m_49966_());
        // The south-east corner.
        p.put(2, 0, 2, Blocks.f_50618_.m_49966_());
        p.put(2, 1, 2, Blocks.f_50618_.m_49966_());
        p.put(2, 0, 1, Blocks.f_50625_.m_49966_());
        // A lectern facing east.
        p.put(-2, 0, 1, Blocks.f_50624_.m_49966_().m_61124_(LecternBlock.f_54465_, Direction.EAST));
        // A three-high column in the south-west corner.
        for (int y = 0; y <= 2; y++) p.put(-2, y, 2, Blocks.f_50616_.m_49966_());
        // A standing lantern on the north-east block and a hanging one under the roof.
        p.decor(2, 1, -2, Blocks.f_50681_.m_49966_());
        // This hangs one block under the roof peak.
        p.decor(0, 6, 0, Blocks.f_50681_.m_49966_().m_61124_(LanternBlock.f_153459_, true));
        // Logs stacked outside the west wall.
        for (int z = -2; z <= 0; z++) p.put(-4, 0, z,
                Blocks.f_49999_.m_49966_().m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.Z));
        p.put(-4, 1, -1, Blocks.f_49999_.m_49966_().m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.Z));
        // Blocks outside the east and south walls.
        p.put(4, 0, 2, Blocks.f_50616_.m_49966_());
        p.put(4, 0, -2, Blocks.f_50010_.m_49966_());
        p.put(3, 0, 4, Blocks.f_50715_.m_49966_());
    }

    /** The position of the house's storage chest. */
    static BlockPos storageOf(final BlockPos house) {
        // The LEFT chest half from builderHouse. Keep the two in step.
        return house.m_7918_(-1, 0, -2);
    }

    /**
     * The mine: an open pit dug into the ground, ringed by a plank deck over
     * ore-studded stone, with stairs down, fence supports, a rail track, torches
     * and a chest on the floor.
     */
    static void mine(final Plan p, final RandomSource r) {
        clearAbove(p, -5, 4, 6);
        final BlockState planks = Blocks.f_50741_.m_49966_();
        // The first state is listed twice, so it comes up twice as often as each of the others.
        final BlockState[] ores = {Blocks.f_49997_.m_49966_(), Blocks.f_49996_.m_49966_(), Blocks.f_152505_.m_49966_(),
                Blocks.f_49997_.m_49966_(), Blocks.f_49995_.m_49966_()};
        for (int x = -5; x <= 4; x++) for (int z = -5; z <= 4; z++) {
            // The pit is the 8x8 square from -4 to 3. The one-block ring around it carries the
            // deck and walls.
            final boolean hole = x >= -4 && x <= 3 && z >= -4 && z <= 3;
            if (hole) {
                // The pit: air down to y -4, a speckled floor at -5, stone below.
                for (int y = -1; y >= -4; y--) p.put(x, y, z, Blocks.f_50016_.m_49966_());
                p.put(x, -5, z, r.m_188503_(4) == 0 ? Blocks.f_49994_.m_49966_() : Blocks.f_50652_.m_49966_());
                p.foundation(x, -6, z, Blocks.f_50069_.m_49966_());
                continue;
            }
            p.put(x, -1, z, planks);
            p.foundation(x, -2, z, Blocks.f_50493_.m_49966_());
            // The pit walls: stone and cobble with random ores.
            for (int y = -2; y >= -5; y--) {
                // About one wall block in six is an ore. The rest are split one in three and two
                // in three between the two stones.
                p.put(x, y, z, r.m_188503_(6) == 0 ? ores[r.m_188503_(ores.length)]
                        : r.m_188503_(3) == 0 ? Blocks.f_50652_.m_49966_() : Blocks.f_50069_.m_49966_());
            }
            // Log posts with lanterns at the corners, a rim elsewhere, open at (3, 4).
            final boolean corner = (x == -5 || x == 4) && (z == -5 || z == 4);
            if (corner) {
                for (int y = 0; y <= 2; y++) p.put(x, y, z, Blocks.f_50000_.m_49966_());
                p.decor(x, 3, z, Blocks.f_50681_.m_49966_());
            } else if (!(x == 3 && z == 4)) {
                p.put(x, 0, z, Blocks.f_50479_.m_49966_());
            }
        }
        // Stairs down the pit's east side, backed with cobble.
        p.put(3, -1, 3, planks);
        // The steps go down northward from the gap in the rim at (3, 4), via the plank landing at
        // (3, -1, 3).
        p.put(3, -2, 2, Blocks.f_50157_.m_49966_().m_61124_(StairBlock.f_56841_, Direction.SOUTH));
        p.put(3, -3, 1, Blocks.f_50157_.m_49966_().m_61124_(StairBlock.f_56841_, Direction.SOUTH));
        p.put(3, -4, 0, Blocks.f_50157_.m_49966_().m_61124_(StairBlock.f_56841_, Direction.SOUTH));
        p.put(3, -3, 2, Blocks.f_50652_.m_49966_());
        p.put(3, -4, 2, Blocks.f_50652_.m_49966_());
        p.put(3, -4, 1, Blocks.f_50652_.m_49966_());
        p.put(3, -2, 3, Blocks.f_50652_.m_49966_());
        p.put(3, -3, 3, Blocks.f_50652_.m_49966_());
        p.put(3, -4, 3, Blocks.f_50652_.m_49966_());
        // Fence supports in three pit corners, each topped with a lantern.
        for (final int[] c : new int[][]{{-4, -4}, {3, -4}, {-4, 3}}) {
            // The fourth pit corner, (3, 3), holds the stairs instead.
            for (int y = -4; y <= -2; y++) p.put(c[0], y, c[1], Blocks.f_50132_.m_49966_());
            p.decor(c[0], -1, c[1], Blocks.f_50681_.m_49966_());
        }
        // A rail track across the pit floor, and wall torches on all four sides.
        for (int x = -3; x <= 2; x++) p.decor(x, -4, -2,
                Blocks.f_50156_.m_49966_().m_61124_(RailBlock.f_55392_, RailShape.EAST_WEST));
        // Each torch faces away from the wall it hangs on.
        p.decor(-1, -3, -4, Blocks.f_50082_.m_49966_().m_61124_(WallTorchBlock.f_58119_, Direction.SOUTH));
        p.decor(-4, -3, 0, Blocks.f_50082_.m_49966_().m_61124_(WallTorchBlock.f_58119_, Direction.EAST));
        p.decor(3, -3, -2, Blocks.f_50082_.m_49966_().m_61124_(WallTorchBlock.f_58119_, Direction.WEST));
        p.decor(-2, -3, 3, Blocks.f_50082_.m_49966_().m_61124_(WallTorchBlock.f_58119_, Direction.NORTH));
        // A post on the north edge with a beam reaching over the pit and a
        // lantern hung below it.
        for (int y = 0; y <= 3; y++) p.put(-1, y, -5, Blocks.f_50000_.m_49966_());
        p.put(-1, 4, -5, Blocks.f_50479_.m_49966_());
        p.put(-1, 4, -4, Blocks.f_50479_.m_49966_());
        p.put(-1, 4, -3, Blocks.f_50479_.m_49966_());
        p.decor(-1, 3, -3, Blocks.f_50184_.m_49966_());
        p.decor(-1, 2, -3, Blocks.f_50184_.m_49966_());
        p.decor(-1, 1, -3, Blocks.f_50681_.m_49966_().m_61124_(LanternBlock.f_153459_, true));
        // A chest on the pit floor beside another block.
        p.put(-3, -4, 2, Blocks.f_50618_.m_49966_());
        p.put(-2, -4, 2, Blocks.f_50087_.m_49966_().m_61124_(ChestBlock.f_51478_, Direction.NORTH));
    }

    /** A standing position on the floor of the mine pit. */
    public static BlockPos mineFloor(final BlockPos mine) {
        // An air cell just above the floor layer at y -5, clear of the rails, stairs and supports.
        return mine.m_7918_(-1, -4, 0);
    }

    /**
     * The orchard: a fenced square with a south gate, four crop quarters on
     * farmland split by paths, water at the centre, four small trees, and a few
     * blocks along the inner east and west paths.
     */
    static void orchard(final Plan p, final RandomSource r) {
        clearAbove(p, -5, 5, 7);
        final BlockState leaves = Blocks.f_50050_.m_49966_().m_61124_(LeavesBlock.f_54419_, true);
        final BlockState flowers = Blocks.f_152471_.m_49966_().m_61124_(LeavesBlock.f_54419_, true);
        // One crop kind per quarter.
        final Block[] crops = {Blocks.f_50092_, Blocks.f_50249_, Blocks.f_50250_, Blocks.f_50444_};
        for (int x = -5; x <= 5; x++) for (int z = -5; z <= 5; z++) {
            p.foundation(x, -2, z, Blocks.f_50493_.m_49966_());
            final boolean edge = Math.abs(x) == 5 || Math.abs(z) == 5;
            final boolean tree = Math.abs(x) == 3 && Math.abs(z) == 3;
            if (edge) {
                p.put(x, -1, z, Blocks.f_50440_.m_49966_());
                final boolean corner = Math.abs(x) == 5 && Math.abs(z) == 5;
                if (corner) {
                    // Corner posts: two logs with a lantern on top.
                    p.put(x, 0, z, Blocks.f_49999_.m_49966_());
                    p.put(x, 1, z, Blocks.f_49999_.m_49966_());
                    p.decor(x, 2, z, Blocks.f_50681_.m_49966_());
                } else if (x == 0 && z == 5) {
                    p.decor(x, 0, z, Blocks.f_50192_.m_49966_().m_61124_(FenceGateBlock.f_54117_, Direction.SOUTH));
                } else {
                    p.put(x, 0, z, Blocks.f_50132_.m_49966_());
                }
            } else if (x == 0 && z == 0) {
                // The centre: water with a block on its surface.
                p.put(x, -1, z, Blocks.f_49990_.m_49966_());
                p.decor(x, 0, z, Blocks.f_50196_.m_49966_());
            } else if (x == 0 || z == 0) {
                p.put(x, -1, z, Blocks.f_152481_.m_49966_()); // paths between the quarters
            } else if (tree) {
                p.put(x, -1, z, Blocks.f_152549_.m_49966_());
            } else { // moist farmland with a part-grown crop on it
                p.put(x, -1, z, Blocks.f_50093_.m_49966_().m_61124_(FarmBlock.f_53243_, 7));
                // x<0,z<0 picks 0; x>0,z<0 picks 1; x<0,z>0 picks 2; x>0,z>0 picks 3. Zero rows
                // are paths. Every entry must be a CropBlock, or this cast throws.
                final CropBlock crop = (CropBlock) crops[(x < 0 ? 0 : 1) + (z < 0 ? 0 : 2)];
                // Age is 2 to 7, capped at the crop's own maximum.
                p.decor(x, 0, z, crop.m_52289_(Math.min(crop.m_7419_(), 2 + r.m_188503_(6))));
            }
        }
        // Four small trees, one per quarter: a three-block trunk under a canopy
        // that is widest at its middle layer and narrows to a cap.
        for (final int[] t : new int[][]{{-3, -3}, {3, -3}, {-3, 3}, {3, 3}}) {
            for (int y = 0; y <= 2; y++) p.put(t[0], y, t[1], Blocks.f_49999_.m_49966_());
            for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++)
                for (int dy = 2; dy <= 4; dy++) {
                    final int d = Math.abs(dx) + Math.abs(dz);
                    // The layers hold 20, 21 and 5 leaves. The middle of the lowest layer is the
                    // trunk top.
                    final boolean in = dy == 2 ? d >= 1 && d <= 3 : dy == 3 ? d <= 3 : d <= 1;
                    // Corner cells with d = 4 are never filled, so the canopy cannot replace the
                    // corner-post lanterns.
                    if (in && !(dx == 0 && dz == 0 && dy <= 2))
                        p.put(t[0] + dx, dy, t[1] + dz, r.m_188503_(3) == 0 ? flowers : leaves);
                }
        }
        // A fence post stacked with a block and a carved pumpkin facing west,
        // and one more block on the opposite side.
        p.put(4, 0, 0, Blocks.f_50132_.m_49966_());
        p.put(4, 1, 0, Blocks.f_50335_.m_49966_());
        // This faces west, toward the orchard centre.
        p.put(4, 2, 0, Blocks.f_50143_.m_49966_().m_61124_(CarvedPumpkinBlock.f_51367_, Direction.WEST));
        p.put(-4, 0, 0, Blocks.f_50715_.m_49966_());
    }

    // =========================================================================
    // The tick worker: lay the ops a few at a time, with particles and sound
    // =========================================================================

    private static final class Job {
        final ResourceKey<Level> dim;
        final BlockPos center;
        final List<Op> ops;
        @Nullable
        final UUID builder;
        @Nullable
        final Consumer<ServerLevel> done;
        int next;
        int ticks;

        Job(final ResourceKey<Level> dim, final BlockPos center, final List<Op> ops,
                @Nullable final UUID builder, @Nullable final Consumer<ServerLevel> done) {
            this.dim = dim;
            this.center = center;
            this.ops = ops;
            this.builder = builder;
            this.done = done;
        }
    }

    /**
     * Jobs live only in this static list.
     */
    private static final List<Job> JOBS = new ArrayList<>();
    /** Blocks changed per server tick. */
    private static final int SPEED = 12;

    /** Finishes every running job at once when the server stops, so none outlives its world. */
    @SubscribeEvent
    public static void onServerStopping(final ServerStoppingEvent event) {
        final MinecraftServer server = event.getServer();
        while (!JOBS.isEmpty()) {
            final Job job = JOBS.remove(0);
            final ServerLevel level = server.m_129880_(job.dim);
            if (level == null) continue;
            while (job.next < job.ops.size()) {
                final Op op = job.ops.get(job.next++);
                if (level.m_8055_(op.pos()) != op.state()) level.m_7731_(op.pos(), op.state(), 3);
            }
            if (job.done != null) job.done.accept(level);
        }
    }

    /** Starts the step-by-step construction of a planned build at {@code o}. */
    public static void construct(final ServerLevel level, final Build b, final BlockPos o,
            @Nullable final UUID builder, @Nullable final Consumer<ServerLevel> done) {
        final Plan p = new Plan(level, o);
        // The seed comes from the origin, so the same site always gets the same random choices.
        // Adding or reordering r calls in a design changes them.
        final RandomSource r = RandomSource.m_216335_(o.m_121878_());
        switch (b) {
            case BUILDER_HOUSE -> builderHouse(p, r);
            case MINE -> mine(p, r);
            default -> orchard(p, r);
        }
        // The plan is read from the world as it stands now. Later changes are only noticed by the
        // per-op "already matches" skip.
        JOBS.add(new Job(level.m_46472_(), o, p.ops(), builder, done));
        level.m_5594_(null, o, SoundEvents.f_12572_, SoundSource.BLOCKS, 1.0F, 1.0F);
    }

    @SubscribeEvent
    public static void onBuildTick(final TickEvent.ServerTickEvent event) {
        // The event fires for both phases; handling only END processes each tick once.
        if (event.phase != TickEvent.Phase.END || JOBS.isEmpty()) return;
        final MinecraftServer server = event.getServer();
        final Iterator<Job> it = JOBS.iterator();
        while (it.hasNext()) {
            final Job job = it.next();
            final ServerLevel level = server.m_129880_(job.dim);
            // A dimension that is not loaded drops the job quietly, and done is never called.
            if (level == null) {
                it.remove();
                continue;
            }
            job.ticks++;
            // The builder goblin walks back when more than 6 blocks away, and
            // swings while looking at the site.
            if (job.builder != null
                    && level.m_8791_(job.builder) instanceof GoblinEntity g) {
                // 36 is 6 squared. The distance is checked on the first tick and every 20 after. A
                // builder that is missing or not loaded does not stop the build.
                if (job.ticks % 20 == 1 && g.m_20275_(job.center.m_123341_() + 0.5,
                        job.center.m_123342_(), job.center.m_123343_() + 0.5) > 36.0) {
                    g.m_21573_().m_26519_(job.center.m_123341_() + 0.5, job.center.m_123342_(),
                            job.center.m_123343_() + 0.5, 1.0D);
                }
                // Every 8 ticks the builder swings and turns toward the site.
                if (job.ticks % 8 == 0) {
                    g.m_6674_(InteractionHand.MAIN_HAND);
                    g.m_21563_().m_24946_(job.center.m_123341_() + 0.5,
                            job.center.m_123342_(), job.center.m_123343_() + 0.5);
                }
            }
            int placed = 0;
            // SPEED caps real changes per tick. For example, 1,200 changing ops take at least 100
            // ticks, which is 5 seconds at 20 ticks per second.
            while (job.next < job.ops.size() && placed < SPEED) {
                final Op op = job.ops.get(job.next++);
                final BlockState cur = level.m_8055_(op.pos());
                // Block states are shared instances, so == is a real equality test here. Skipped
                // ops don't count toward SPEED.
                if (cur == op.state()) continue;
                level.m_7731_(op.pos(), op.state(), 3);
                placed++;
                if (!op.state().m_60795_() && level.f_46441_.m_188503_(3) == 0)
                    level.m_8767_(ParticleTypes.f_123759_, op.pos().m_123341_() + 0.5,
                            op.pos().m_123342_() + 0.5, op.pos().m_123343_() + 0.5, 2, 0.3, 0.3, 0.3, 0.01);
                // The sound also waits for every fourth tick, so there are at most five per
                // second.
                if (placed == 1 && job.ticks % 4 == 0) { // at most one sound per tick
                    // A clear has no sound of its own, so the removed block's sound is used.
                    final BlockState s = op.state().m_60795_() ? cur : op.state();
                    level.m_5594_(null, op.pos(), op.state().m_60795_() ? s.m_60827_().m_56775_()
                                    : s.m_60827_().m_56777_(),
                            SoundSource.BLOCKS, 0.7F, 0.9F + level.f_46441_.m_188501_() * 0.2F);
                }
            }
            // An empty op list finishes on its first tick. The job leaves JOBS before done runs,
            // so building() no longer counts it.
            if (job.next >= job.ops.size()) {
                it.remove();
                level.m_5594_(null, job.center, SoundEvents.f_12504_, SoundSource.NEUTRAL, 1.0F, 1.5F);
                level.m_5594_(null, job.center, SoundEvents.f_12275_, SoundSource.BLOCKS, 0.8F, 1.2F);
                level.m_8767_(ParticleTypes.f_123748_, job.center.m_123341_() + 0.5,
                        job.center.m_123342_() + 1.0, job.center.m_123343_() + 0.5, 40, 3.0, 1.5, 3.0, 0.0);
                if (job.done != null) job.done.accept(level);
            }
        }
    }

    // =========================================================================
    // Queries
    // =========================================================================

    /** Whether a construction is running within 32 blocks of {@code at}. */
    public static boolean building(final Level level, final BlockPos at) {
        for (final Job j : JOBS) {
            // 32 blocks is 1024 squared.
            if (j.dim == level.m_46472_() && j.center.m_123331_(at) < 32.0 * 32.0) return true;
        }
        return false;
    }

    /**
     * Picks a site for a new builder's house: rings 12 to 28 blocks around the
     * home, 16 directions per ring from a random start angle; the first spot that
     * is flat enough, dry underfoot and free above wins.
     */
    @Nullable
    static BlockPos findHouseSpot(final ServerLevel level, final BlockPos home, final RandomSource r) {
        final double start = r.m_188500_() * Math.PI * 2;
        // Five rings of 16 directions, 22.5 degrees apart, give 80 candidates at most.
        for (int dist = 12; dist <= 28; dist += 4) {
            for (int k = 0; k < 16; k++) {
                final double a = start + k * Math.PI * 2 / 16;
                final int x = home.m_123341_() + (int) Math.round(Math.cos(a) * dist);
                final int z = home.m_123343_() + (int) Math.round(Math.sin(a) * dist);
                final int y = GoblinVillageStructure.ground(level, x, z);
                final BlockPos o = new BlockPos(x, y, z);
                // Within 6 blocks of the home's height, level, dry and unobstructed.
                if (Math.abs(y - home.m_123342_()) > 6) continue;
                if (!flatEnough(level, o, -4, 4, 2) || !spotFree(level, o, -4, 4, 9)) continue;
                return o;
            }
        }
        return null;
    }

    private static boolean flatEnough(final ServerLevel level, final BlockPos o,
            final int min, final int max, final int tol) {
        // Samples every 2 blocks: 25 points for -4..4, each within tol of the origin height. With
        // an odd span, the max edge is not sampled.
        for (int x = min; x <= max; x += 2) for (int z = min; z <= max; z += 2) {
            final int y = GoblinVillageStructure.ground(level, o.m_123341_() + x, o.m_123343_() + z);
            if (Math.abs(y - o.m_123342_()) > tol) return false;
        }
        return true;
    }

    /** No fluid under any column of a footprint, and only natural blocks above it. */
    private static boolean spotFree(final ServerLevel level, final BlockPos o,
            final int min, final int max, final int up) {
        for (int x = min; x <= max; x++) for (int z = min; z <= max; z++) {
            // The same test as invalid(), without the village checks.
            if (!level.m_8055_(o.m_7918_(x, -1, z)).m_60819_().m_76178_()) return false;
            for (int y = 0; y < up; y++) if (!natural(level.m_8055_(o.m_7918_(x, y, z)))) return false;
        }
        return true;
    }

    /** Resolves an entity id to a loaded entity, or null. */
    @Nullable
    static Entity entity(final ServerLevel level, @Nullable final UUID id) {
        return id == null ? null : level.m_8791_(id);
    }
}

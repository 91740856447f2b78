package com.ralsania.goblin;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Goblin work orders (lumber, patrol, mining, harvest): the shared work goal and its helpers.
 */
public final class GoblinWork {

    private GoblinWork() {}

    /** Carry load - deposit home when at or over this many items. */
    static final int LOAD = 16;

    static int carried(SimpleContainer bag) {
        int n = 0;
        for (int i = 0; i < bag.m_6643_(); i++) n += bag.m_8020_(i).m_41613_();
        return n;
    }

    public static boolean available(@Nullable GoblinKingEntity king, int task) {
        if (king == null || !king.armed()) return false;
        return switch (task) {
            case GoblinVillage.TASK_MINE -> king.mine() != null; // mining needs a mine
            case GoblinVillage.TASK_HARVEST -> king.orchard() != null; // harvest needs an orchard
            default -> true;
        };
    }

    /** Tool shown for a task, or null when the task has none. */
    @Nullable
    static Item tool(int task) {
        return switch (task) {
            case GoblinVillage.TASK_WOOD -> Items.f_42386_;
            case GoblinVillage.TASK_MINE -> Items.f_42385_;
            case GoblinVillage.TASK_HARVEST -> Items.f_42387_;
            default -> null;
        };
    }

    /** All the shared work acts — king lookup, pathing, and the per-task state machines. */
    public static class WorkGoal extends Goal {
        private static final int SEARCH = 0;
        private static final int GO = 1;
        private static final int WORK = 2;

        private final GoblinEntity goblin;
        @Nullable private GoblinKingEntity king;
        private int kingCheck;
        private int phase;
        @Nullable private BlockPos target;
        @Nullable private BlockPos stand;
        /** Log blocks of the current tree, sorted by height; felled from the top down. */
        private final List<BlockPos> tree = new ArrayList<>();
        private int work;
        private int yields;
        /** Stuck counter for pathing - a hopeless order gets dropped. */
        private int stuck;
        private int travel;
        private Vec3 last = Vec3.f_82478_;
        /** Patrol waypoint index and the wait at each post. */
        private int waypoint;
        private int wait;
        private boolean gaveUp;
        /** Deposit back-off in ticks, after a blocked chest or a deposit where nothing fit. */
        private int depositWait;
        /** Chest being opened for a deposit, and the tick to close it again. */
        @Nullable private BlockPos openChest;
        private int closeChestAt;
        /** Block currently shown mid-break, so the crack overlay clears when we move on. */
        @Nullable private BlockPos cracking;

        public WorkGoal(GoblinEntity goblin) {
            this.goblin = goblin;
            m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        /** Cached king lookup - refreshed every 100 ticks, or when the king has died. */
        @Nullable
        private GoblinKingEntity king() {
            // The counter drops on every call, not every tick, and starts at 0, so the first call
            // looks up at once (0 becomes -1). A dead cached king forces a fresh lookup whatever
            // the count.
            if (--kingCheck <= 0 || king != null && !king.m_6084_()) {
                kingCheck = 100;
                king = GoblinVillage.king(goblin.m_9236_(), goblin.m_20183_());
            }
            return king;
        }

        @Override
        public boolean m_8036_() {
            // This is checked before king() runs, so goblins with no order never tick the lookup
            // counter.
            if (goblin.task() == GoblinVillage.TASK_NONE) return false; // no order
            return goblin.m_5448_() == null
                    && goblin.m_7962_() == null
                    && available(king(), goblin.task());
        }

        @Override
        public boolean m_8045_() {
            // This uses the same test as the start check, so losing the king, the arms, the mine
            // or the orchard ends the order mid-work and runs the cleanup that clears the crack
            // and closes the chest.
            return m_8036_();
        }

        @Override
        public boolean m_183429_() {
            return true;
        }

        @Override
        public void m_8056_() {
            // Each start forgets the target and the tree, but waypoint, stuck and the deposit
            // back-off carry over.
            phase = SEARCH;
            target = null;
            tree.clear();
        }

        @Override
        public void m_8041_() {
            goblin.m_21573_().m_26573_();
            crack(null, 0);
            closeChest();
        }

        /** Walk toward a block; returns true when within reach. Unreachable targets time out. */
        private boolean goTo(BlockPos p, double reach) {
            Vec3 c = Vec3.m_82539_(p);
            // Comparing squared distances avoids a square root, so a reach of 2.5 tests against
            // 6.25.
            if (goblin.m_20182_().m_82557_(c) <= reach * reach) {
                stuck = 0;
                travel = 0;
                return true;
            }
            // Absolute travel cap, in case slow movement keeps resetting the stuck counter.
            if (++travel > 900) { travel = 0; stuck = 1000; }
            // Only a near-zero-movement window counts toward giving up.
            if (goblin.m_20182_().m_82557_(last) < 0.01) stuck++;
            else { stuck = 0; last = goblin.m_20182_(); }
            if (goblin.f_19797_ % 20 == 0 || goblin.m_21573_().m_26571_()) {
                goblin.m_21573_().m_26519_(c.f_82479_, c.f_82480_, c.f_82481_, 0.9);
            }
            if (stuck > 200) { // pinned in place too long - drop the order
                stuck = 0;
                // This uses the cached king field, not the argument passed to the task. A miner
                // keeps its phase and target, and only stuck is reset.
                if (goblin.task() == GoblinVillage.TASK_MINE && king != null && king.mine() != null) {
                    // A miner is not dropped from its order: it is teleported back to the
                    // shaft floor, with a puff of particles.
                    BlockPos floor = GoblinVillage.mineFloor(king.mine());
                    ((ServerLevel) goblin.m_9236_()).m_8767_(ParticleTypes.f_123759_,
                            goblin.m_20185_(), goblin.m_20186_() + 0.6, goblin.m_20189_(), 8, 0.3, 0.4, 0.3, 0.02);
                    goblin.m_6021_(floor.m_123341_() + 0.5, floor.m_123342_(), floor.m_123343_() + 0.5);
                } else {
                    // gaveUp is only read by patrol. Other tasks simply search again.
                    phase = SEARCH;
                    target = null;
                    gaveUp = true;
                }
            }
            return false;
        }

        /** Show or clear break-progress damage on a block (stage 0-9). */
        private void crack(@Nullable BlockPos pos, int stage) {
            // The old block's overlay is cleared with -1 before another is shown. Passing null
            // clears it and forgets it.
            if (cracking != null && !cracking.equals(pos)) {
                goblin.m_9236_().m_6801_(goblin.m_19879_(), cracking, -1);
            }
            cracking = pos;
            if (pos != null) goblin.m_9236_().m_6801_(goblin.m_19879_(), pos, stage);
        }

        /** Face the work block and show the swing, with the block's hit sound. */
        private void hit(BlockPos pos) {
            goblin.m_21563_().m_24946_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
            // Swings and sounds happen only every 7th tick, about three per second, while the head
            // turns every call.
            if (goblin.f_19797_ % 7 == 0) {
                goblin.m_6674_(InteractionHand.MAIN_HAND);
                goblin.m_9236_().m_5594_(null, pos, goblin.m_9236_().m_8055_(pos).m_60827_().m_56778_(),
                        SoundSource.NEUTRAL, 0.6F, 0.8F);
            }
        }

        /** Shut the chest lid after depositing - the chest opens when goods go in. */
        private void closeChest() {
            if (openChest == null) return;
            BlockState s = goblin.m_9236_().m_8055_(openChest);
            // This mirrors the opening event in deposit, with 0 where that one passes 1.
            goblin.m_9236_().m_7696_(openChest, s.m_60734_(), 1, 0);
            goblin.m_9236_().m_5594_(null, openChest, SoundEvents.f_11747_,
                    SoundSource.BLOCKS, 0.5F, 1.0F);
            openChest = null;
        }

        @Override
        public void m_8037_() {
            GoblinKingEntity k = king();
            if (k == null) return;
            // The lid shuts 20 ticks after it opened.
            if (openChest != null && goblin.f_19797_ >= closeChestAt) closeChest();
            if (depositWait > 0) depositWait--;
            // Depositing takes over the task once the bag holds LOAD or more, but during a
            // back-off the task keeps running with a full bag.
            if (carried(goblin.bag()) >= LOAD && depositWait <= 0) {
                crack(null, 0);
                deposit(k);
                return;
            }
            switch (goblin.task()) {
                case GoblinVillage.TASK_WOOD -> wood(k);
                case GoblinVillage.TASK_PATROL -> patrol(k);
                case GoblinVillage.TASK_MINE -> mine(k);
                case GoblinVillage.TASK_HARVEST -> harvest(k);
                default -> { }
            }
        }

        private void deposit(GoblinKingEntity k) {
            // With a storage chest, goods go in with the lid animation; otherwise the bag is
            // emptied onto the ground at home.
            BlockPos chest = k.storage();
            ServerLevel level = (ServerLevel) goblin.m_9236_();
            BlockState s = chest == null ? null : level.m_8055_(chest);
            // A null chest fails this pattern, so s is only read when a chest position exists.
            if (chest != null && s.m_60734_() instanceof ChestBlock cb) {
                if (!goTo(chest, 2.2)) return; // walk over first
                Container box = ChestBlock.m_51511_(cb, s, level, chest, true);
                if (box == null) { depositWait = 200; return; } // blocked lid - try again in 10s
                goblin.m_21563_().m_24946_(chest.m_123341_() + 0.5, chest.m_123342_() + 0.5, chest.m_123343_() + 0.5);
                boolean any = false;
                for (int i = 0; i < goblin.bag().m_6643_(); i++) {
                    ItemStack it = goblin.bag().m_8020_(i);
                    if (!it.m_41619_()) {
                        // A copy goes in, so the bag's own stack is not touched directly. Whatever
                        // is returned becomes the slot's new contents, and any change in amount
                        // marks the deposit as having moved something.
                        ItemStack rest = HopperBlockEntity.m_59326_(null, box, it.m_41777_(), null);
                        any |= rest.m_41613_() != it.m_41613_();
                        goblin.bag().m_6836_(i, rest);
                    }
                }
                if (any) { // open the lid with the chest sound
                    level.m_7696_(chest, s.m_60734_(), 1, 1);
                    level.m_5594_(null, chest, SoundEvents.f_11749_, SoundSource.BLOCKS, 0.5F, 1.0F);
                    openChest = chest;
                    closeChestAt = goblin.f_19797_ + 20;
                    goblin.m_6674_(InteractionHand.MAIN_HAND);
                } else {
                    depositWait = 600; // nothing fit - back off for 30s, not every tick
                }
                // Any chest deposit attempt restarts the task from SEARCH, so a half-felled tree
                // or a reached mine spot is dropped.
                phase = SEARCH;
                target = null;
                return;
            }
            // Without a chest the whole bag is dropped at the goblin's feet near home. No back-off
            // and no phase reset happen here.
            if (goTo(k.home(), 2.5)) {
                for (int i = 0; i < goblin.bag().m_6643_(); i++) {
                    ItemStack it = goblin.bag().m_8016_(i);
                    if (!it.m_41619_()) {
                        level.m_7967_(new ItemEntity(level, goblin.m_20185_(),
                                goblin.m_20186_() + 0.5, goblin.m_20189_(), it));
                    }
                }
            }
        }

        /** Whether a top log belongs to a natural vanilla tree. */
        private static boolean naturalTreeTop(ServerLevel level, BlockPos top) {
            BlockState s = level.m_8055_(top);
            // Only vanilla logs qualify.
            ResourceLocation id = ForgeRegistries.BLOCKS.getKey(s.m_60734_());
            // A block with no registry id is treated as non-vanilla.
            if (!s.m_204336_(BlockTags.f_13106_) || id == null || !"minecraft".equals(id.m_135827_())) return false;
            // A natural tree has non-persistent leaves around its top; player-placed leaves
            // are persistent.
            for (BlockPos p : BlockPos.m_121940_(top.m_7918_(-2, -1, -2), top.m_7918_(2, 2, 2))) {
                BlockState l = level.m_8055_(p);
                if (l.m_60734_() instanceof LeavesBlock
                        && l.m_61138_(LeavesBlock.f_54419_)
                        && !l.m_61143_(LeavesBlock.f_54419_))
                    return true;
            }
            return false;
        }

        // ---- THE TASK MODES ----

        /** Find a natural tree near home, walk to its base and fell it log by log. */
        private void wood(GoblinKingEntity k) {
            ServerLevel level = (ServerLevel) goblin.m_9236_();
            if (phase == SEARCH) {
                if (goblin.f_19797_ % 10 != 0) return; // sample, don't scan every tick
                BlockPos h = k.home();
                for (int i = 0; i < 24; i++) {
                    // nextInt(57) - 28 gives an offset of -28 to +28 inclusive.
                    int x = h.m_123341_() + goblin.m_217043_().m_188503_(57) - 28;
                    int z = h.m_123343_() + goblin.m_217043_().m_188503_(57) - 28;
                    // The heightmap value minus one is the highest block under the column that is
                    // not leaves.
                    BlockPos top = new BlockPos(x, level.m_6924_(
                            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1, z);
                    if (naturalTreeTop(level, top) && !inOrchard(k, x, z)) {
                        BlockPos base = top; // descend to the trunk's foot
                        while (level.m_8055_(base.m_7495_()).m_204336_(BlockTags.f_13106_)) base = base.m_7495_();
                        // A trunk whose foot does not rest on a block with this tag is skipped,
                        // and sampling continues.
                        if (!level.m_8055_(base.m_7495_()).m_204336_(BlockTags.f_144274_)) continue;
                        target = base;
                        collectTree(level, base);
                        phase = GO;
                        return;
                    }
                }
            } else if (target == null || tree.isEmpty()) {
                phase = SEARCH;
            } else if (phase == GO) {
                if (goTo(target, 2.6)) {
                    phase = WORK;
                    work = 0;
                    goblin.m_21573_().m_26573_();
                }
            } else {
                // Fell from the top down.
                BlockPos log = tree.get(tree.size() - 1);
                BlockState s = level.m_8055_(log);
                // A log already gone is popped without any work, one per tick.
                if (!s.m_204336_(BlockTags.f_13106_)) { tree.remove(tree.size() - 1); return; }
                hit(log);
                work++;
                // The stage is work / 2 capped at 9, so stage 9 shows at work 18 and the log
                // breaks at 20.
                crack(log, Math.min(9, work / 2));
                if (work >= 20) {
                    work = 0;
                    crack(null, 0);
                    level.m_46953_(log, false, goblin); // no drops - the log goes into the bag
                    goblin.bag().m_19173_(new ItemStack(s.m_60734_().m_5456_()));
                    tree.remove(tree.size() - 1);
                    if (tree.isEmpty()) {
                        // The sapling kind is taken from the last log felled, which is the lowest
                        // one.
                        replant(level, target, s);
                        phase = SEARCH;
                        target = null;
                    }
                }
            }
        }

        /** Is this column inside the king's orchard? Lumberjacks leave orchard trees alone. */
        private static boolean inOrchard(GoblinKingEntity k, int x, int z) {
            BlockPos o = k.orchard();
            // This covers a 15x15 square of columns, ±7 around the orchard centre.
            return o != null && Math.abs(x - o.m_123341_()) <= 7 && Math.abs(z - o.m_123343_()) <= 7;
        }

        /**
         * Tend one orchard tree spot: now and then grow a sapling standing there, or plant an
         * oak sapling on empty ground. Returns false when a trunk already stands there.
         */
        private boolean tendOrchardTree(ServerLevel level, BlockPos base) {
            // A log at the base or up to two blocks above it means the tree has grown.
            for (int dy = 0; dy <= 2; dy++)
                if (level.m_8055_(base.m_6630_(dy)).m_204336_(BlockTags.f_13106_)) return false;
            BlockState s = level.m_8055_(base);
            if (s.m_60734_() instanceof SaplingBlock sapling) {
                // Advance the sapling's growth on one try in three.
                if (goblin.m_217043_().m_188503_(3) == 0) {
                    sapling.m_214148_(level, level.m_213780_(), base, s);
                    level.m_46796_(1505, base, 0);
                }
                return true;
            }
            // Empty spot - plant an oak sapling.
            if ((s.m_60795_() || s.m_247087_())
                    && Blocks.f_50746_.m_49966_().m_60710_(level, base)) {
                level.m_7731_(base, Blocks.f_50746_.m_49966_(), 3);
                level.m_5594_(null, base, SoundEvents.f_11991_, SoundSource.NEUTRAL, 0.8F, 1.0F);
                goblin.m_6674_(InteractionHand.MAIN_HAND);
            }
            // This returns true even when nothing could be planted. Only a standing trunk returns
            // false.
            return true;
        }

        /** Collect the whole tree - BFS through logs within 5 blocks of the trunk, at most 80. */
        private void collectTree(ServerLevel level, BlockPos base) {
            tree.clear();
            Set<BlockPos> seen = new HashSet<>();
            ArrayDeque<BlockPos> queue = new ArrayDeque<>();
            queue.add(base);
            seen.add(base);
            // The cap is checked before each poll, so the tree never holds more than 80 logs, even
            // if the queue still has more.
            while (!queue.isEmpty() && tree.size() < 80) {
                BlockPos p = queue.poll();
                tree.add(p);
                // Neighbours lie in a 3x2x3 box at this level and one above, never below, so the
                // search only spreads sideways or climbs from the base.
                for (BlockPos n : BlockPos.m_121940_(p.m_7918_(-1, 0, -1), p.m_7918_(1, 1, 1))) {
                    if (!seen.contains(n) && Math.abs(n.m_123341_() - base.m_123341_()) <= 5
                            && Math.abs(n.m_123343_() - base.m_123343_()) <= 5
                            && level.m_8055_(n).m_204336_(BlockTags.f_13106_)) {
                        BlockPos im = n.m_7949_();
                        seen.add(im);
                        queue.add(im);
                    }
                }
            }
            // Sorts by height, lowest first. The last entry is the highest log, and equal heights
            // keep their search order because the list sort is stable.
            tree.sort((a, b) -> a.m_123342_() - b.m_123342_()); // sorted bottom-up, felled from the end
        }

        /** Plant the matching vanilla sapling where a felled tree stood (oak as fallback). */
        private void replant(ServerLevel level, BlockPos base, BlockState log) {
            ResourceLocation id = ForgeRegistries.BLOCKS.getKey(log.m_60734_());
            Block sapling = Blocks.f_50746_;
            if (id != null) {
                // "oak_log" becomes "oak_sapling" and "stripped_birch_wood" becomes
                // "birch_sapling". A lookup that finds no block keeps oak.
                String name = id.m_135815_().replace("stripped_", "").replace("_log", "").replace("_wood", "");
                Block b = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(
                        "minecraft", name.equals("mangrove") ? "mangrove_propagule" : name + "_sapling"));
                if (b != null && b != Blocks.f_50016_) sapling = b;
            }
            if (level.m_8055_(base).m_60795_() && sapling.m_49966_().m_60710_(level, base)) {
                level.m_7731_(base, sapling.m_49966_(), 3);
                level.m_5594_(null, base, SoundEvents.f_11991_, SoundSource.NEUTRAL, 0.8F, 1.0F);
            }
        }

        /** Walk a ring of posts around home, looking around at each one. */
        private void patrol(GoblinKingEntity k) {
            if (wait > 0) {
                wait--;
                if (wait % 20 == 0) { // shift the gaze every second
                    goblin.m_21563_().m_24946_(
                            goblin.m_20185_() + goblin.m_217043_().m_188583_() * 4,
                            goblin.m_20188_(),
                            goblin.m_20189_() + goblin.m_217043_().m_188583_() * 4);
                }
                return;
            }
            // Eight posts on a circle of radius 18 around home, offset per goblin.
            BlockPos h = k.home();
            // Posts are pi/4 apart, eight in all. The id-based shift is 0 to 2.8 radians, so
            // goblins whose ids differ mod 8 use different rings; id 13 adds 5 * 0.4 = 2.0.
            double angle = waypoint * Math.PI / 4.0 + (goblin.m_19879_() % 8) * 0.4; // distinct posts
            // With an angle of 0 the post is 18 blocks east of home, at an offset of (+18, 0).
            int x = h.m_123341_() + (int) Math.round(Math.cos(angle) * 18);
            int z = h.m_123343_() + (int) Math.round(Math.sin(angle) * 18);
            BlockPos p = new BlockPos(x, goblin.m_9236_().m_6924_(
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
            // A give-up from goTo counts as reaching the post, so an unreachable post is skipped
            // rather than retried forever. The wait at each post is 40 to 79 ticks.
            if (goTo(p, 2.5) || gaveUp) {
                gaveUp = false;
                waypoint = (waypoint + 1) % 8;
                wait = 40 + goblin.m_217043_().m_188503_(40);
            }
        }

        /** Roll one mined drop for the bag - common drops first, rare ones last. */
        private static ItemStack ore(RandomSource r) {
            // The thresholds are cumulative, giving chances of 42%, 20%, 14%, 10%, 5%, 4%, 3%,
            // 1.3% and 0.7% in order.
            float roll = r.m_188501_();
            if (roll < 0.42F) return new ItemStack(Items.f_42594_, 1 + r.m_188503_(2));
            if (roll < 0.62F) return new ItemStack(Items.f_42413_, 1 + r.m_188503_(2));
            if (roll < 0.76F) return new ItemStack(Items.f_151050_);
            if (roll < 0.86F) return new ItemStack(Items.f_151051_, 2);
            if (roll < 0.91F) return new ItemStack(Items.f_151053_);
            if (roll < 0.95F) return new ItemStack(Items.f_42451_, 2 + r.m_188503_(3));
            if (roll < 0.98F) return new ItemStack(Items.f_42534_, 2 + r.m_188503_(3));
            if (roll < 0.993F) return new ItemStack(Items.f_42616_);
            return new ItemStack(Items.f_42415_);
        }

        /** Chip at a wall of the king's mine, collecting rolled drops. */
        private void mine(GoblinKingEntity k) {
            BlockPos m = k.mine();
            if (m == null) return;
            ServerLevel level = (ServerLevel) goblin.m_9236_();
            if (phase == SEARCH) {
                // side is 0 to 2, along is -2 to 2, and y is -4 or -3 relative to the mine.
                int side = goblin.m_217043_().m_188503_(3);
                int along = goblin.m_217043_().m_188503_(5) - 2;
                int y = -4 + goblin.m_217043_().m_188503_(2);
                // TARGET is a block in the shaft wall; STAND is the cell in front of it.
                // Face 2 (+z) aims down +z, so its face runs east-west and the stand cell is
                // the -z neighbour.
                target = switch (side) {
                    // The stand cell sits one block inward from the wall block at height -4, for
                    // example x-4 against a wall at x-5.
                    case 0 -> { stand = m.m_7918_(-4, -4, along); yield m.m_7918_(-5, y, along); }  // west face
                    case 1 -> { stand = m.m_7918_(along - 1, -4, -4); yield m.m_7918_(along - 1, y, -5); } // north face
                    default -> { stand = m.m_7918_(along - 1, -4, 3); yield m.m_7918_(along - 1, y, 4); } // south face
                };
                phase = GO;
                yields = 0;
                return;
            }
            if (target == null || stand == null) { phase = SEARCH; return; }
            if (phase == GO) {
                if (goTo(stand, 1.3)) {
                    phase = WORK;
                    work = 0;
                    goblin.m_21573_().m_26573_();
                }
                return;
            }
            hit(target);
            work++;
            // The stage is work / 8 capped at 9. A drop takes 80 ticks, so a spot yields three
            // drops in 240 ticks.
            crack(target, Math.min(9, work / 8));
            if (work < 80) return;
            work = 0;
            // Block particles and a sound, then a rolled drop goes into the bag.
            BlockState s = level.m_8055_(target);
            // The wall block is never removed. The fallback state for the particles is used when
            // the wall block passes the check.
            level.m_8767_(new BlockParticleOption(
                    ParticleTypes.f_123794_, s.m_60795_() ? Blocks.f_50069_.m_49966_() : s),
                    target.m_123341_() + 0.5, target.m_123342_() + 0.5, target.m_123343_() + 0.5,
                    16, 0.3, 0.3, 0.3, 0.1);
            level.m_5594_(null, target, SoundEvents.f_12442_, SoundSource.NEUTRAL, 0.8F, 0.9F);
            goblin.bag().m_19173_(ore(goblin.m_217043_()));
            if (++yields >= 3) {
                crack(null, 0);
                phase = SEARCH; // pick a new spot after three drops
            }
        }

        /** A random ripe crop in the 9x9 field around the orchard centre, or null. */
        @Nullable
        private BlockPos ripeCrop(ServerLevel level, BlockPos o) {
            List<BlockPos> ripe = new ArrayList<>();
            // Only the orchard centre's own level is scanned, 81 positions.
            for (BlockPos p : BlockPos.m_121940_(o.m_7918_(-4, 0, -4), o.m_7918_(4, 0, 4))) {
                BlockState s = level.m_8055_(p);
                if (s.m_60734_() instanceof CropBlock c && c.m_52307_(s))
                    ripe.add(p.m_7949_());
            }
            return ripe.isEmpty() ? null : ripe.get(goblin.m_217043_().m_188503_(ripe.size()));
        }

        /** Seed item of a crop block. */
        private static Item seedOf(Block crop) {
            if (crop == Blocks.f_50092_) return Items.f_42404_;
            if (crop == Blocks.f_50444_) return Items.f_42733_;
            return crop.m_5456_();
        }

        /**
         * Tend the king's orchard: reap ripe crops and replant them, and tend the trees at
         * its four corners. Everything goes into the worker's own bag.
         */
        private void harvest(GoblinKingEntity k) {
            BlockPos o = k.orchard();
            if (o == null) return;
            ServerLevel level = (ServerLevel) goblin.m_9236_();
            if (phase == SEARCH) {
                if (goblin.f_19797_ % 20 != 0) return; // one sample per second
                target = ripeCrop(level, o);
                yields = 0;
                if (target == null) { // nothing ripe - tend a corner tree instead
                    // The corner trees at ±3 lie inside the 9x9 crop field.
                    int[][] trees = {{-3, -3}, {3, -3}, {-3, 3}, {3, 3}};
                    int[] t = trees[goblin.m_217043_().m_188503_(4)];
                    target = o.m_7918_(t[0], 0, t[1]);
                    // yields doubles as the sub-mode flag here. -1 means tree tending, and 0 or
                    // more means crop reaping.
                    yields = -1; // tree sub-mode
                }
                phase = GO;
            } else if (target == null) {
                phase = SEARCH;
            } else if (phase == GO) {
                if (goTo(target, yields < 0 ? 2.2 : 1.6)) {
                    phase = WORK;
                    work = 0;
                    goblin.m_21573_().m_26573_();
                }
            } else {
                work++;
                if (yields < 0) { // tree tending - leaf particles while working
                    goblin.m_21563_().m_24946_(target.m_123341_() + 0.5, target.m_123342_() + 3.0, target.m_123343_() + 0.5);
                    if (work % 10 == 0) {
                        goblin.m_6674_(InteractionHand.MAIN_HAND);
                        level.m_8767_(new BlockParticleOption(
                                ParticleTypes.f_123794_, Blocks.f_50050_.m_49966_()),
                                target.m_123341_() + 0.5, target.m_123342_() + 3.0, target.m_123343_() + 0.5,
                                6, 0.8, 0.4, 0.8, 0.0);
                    }
                    if (work >= 60) {
                        if (tendOrchardTree(level, target)) { // no grown tree here yet
                            phase = SEARCH;
                            target = null;
                            return;
                        }
                        // A grown tree sometimes yields an item for the bag.
                        if (goblin.m_217043_().m_188503_(3) == 0) {
                            goblin.bag().m_19173_(new ItemStack(goblin.m_217043_().m_188503_(12) == 0
                                    ? Items.f_42436_
                                    : Items.f_42410_));
                            level.m_5594_(null, target, SoundEvents.f_144088_, SoundSource.NEUTRAL, 0.8F, 1.0F);
                        }
                        phase = SEARCH;
                        target = null;
                    }
                    return;
                }
                BlockState s = level.m_8055_(target);
                goblin.m_21563_().m_24946_(target.m_123341_() + 0.5, target.m_123342_() + 0.2, target.m_123343_() + 0.5);
                if (work == 1) goblin.m_6674_(InteractionHand.MAIN_HAND); // swing once at the start
                if (work < 12) return; // short pause before reaping
                // Ripeness is checked again after the 12-tick pause. If the crop is no longer
                // ripe, nothing is taken.
                if (s.m_60734_() instanceof CropBlock c && c.m_52307_(s)) {
                    List<ItemStack> drops = Block.m_49869_(s, level, target, null);
                    Item seed = seedOf(c);
                    boolean took = false;
                    for (ItemStack d : drops) { // one seed goes back into the soil
                        // Only one seed is removed, from the first matching stack. Stacks left
                        // empty are not added to the bag.
                        if (!took && d.m_150930_(seed)) { d.m_41774_(1); took = true; }
                        if (!d.m_41619_()) goblin.bag().m_19173_(d);
                    }
                    level.m_46796_(2001, target, Block.m_49956_(s)); // break puff
                    level.m_7731_(target, c.m_52289_(0), 3); // replant
                    level.m_5594_(null, target, SoundEvents.f_11839_, SoundSource.NEUTRAL, 0.8F, 1.0F);
                }
                phase = SEARCH;
                target = null;
            }
        }
    }

    /** Horizontal direction from the standing spot toward the wall block. */
    static Direction face(BlockPos stand, BlockPos wall) {
        // For example, standing at x-4 facing a wall at x-5 gives dx = -1 and dz = 0.
        return Direction.m_122372_(wall.m_123341_() - stand.m_123341_(), 0.0F, wall.m_123343_() - stand.m_123343_());
    }

}

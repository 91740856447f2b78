/*
 * Runs energy-driven farm, defence and chunk machines plus three generator kinds, all built on
 * NatureMachineBlockEntity's energy field, use and add. Consumers gate their serverTick work on
 * the game time modulo an interval and on having at least one action's cost in energy. Their items
 * go through output into a 5-slot stock or a leftover buffer, and flush then moves them on.
 * Generators join the shared GENERATORS set while loaded on the server. The two static listeners
 * walk that set to credit soul generators for nearby non-player deaths and lightning catchers for
 * nearby bolts.
 */
package com.ralsania.nature;

import com.ralsania.boss.ColossalEmeraldEntity;
import com.ralsania.boss.GolemBossEntity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.inventory.HopperMenu;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.FlowerPotBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.common.world.ForgeChunkManager;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.items.wrapper.InvWrapper;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "ralsania")
public final class NatureMachines {
    private NatureMachines() {}

    private static final DustParticleOptions GREEN = new DustParticleOptions(new Vector3f(0.4f, 1f, 0.5f), 1.0f);
    /**
     * Dust drawn along the arc from a dying mob to the soul generator that absorbs it.
     */
    private static final DustParticleOptions SOUL = new DustParticleOptions(new Vector3f(0.4f, 0.9f, 1f), 1.2f);
    /**
     * Server-side registry of loaded generators, filled in Generator.onLoad and emptied on removal
     * or chunk unload. The death and lightning listeners scan it instead of searching the world.
     */
    static final Set<NatureMachineBlockEntity> GENERATORS = ConcurrentHashMap.newKeySet();

    /**
     * Harvests ripe plants, stacked plant columns, sapling and chosen-flower pots and golden fruit
     * around itself, paying COST per action. Drops go into a 5-slot stock that is opened as a
     * hopper menu and pushed into neighbouring inventories.
     */
    public static class Harvester extends NatureMachineBlockEntity.Consumer {
        public static final int RADIUS = 5;
        private static final int COST = 150;
        /**
         * Holds harvested items. It is exposed on every side through stockCap and scattered on the
         * ground by dropBuffer.
         */
        private final SimpleContainer stock = new SimpleContainer(5);
        private final LazyOptional<IItemHandler> stockCap = LazyOptional.of(() -> new InvWrapper(stock));

        public Harvester(BlockPos pos, BlockState state) {
            super(ModNature.HARVESTER_ENTITY.get(), pos, state);
            // Each change to the stock calls m_6596_, as the other state changes in this class do.
            stock.m_19164_(c -> this.m_6596_());
        }

        /**
         * Whatever m_19173_ hands back is treated as the part that did not fit, and it is parked
         * in buffer for flush to retry. Example: 20 items with room for 12 leave 8 in buffer.
         */
        @Override protected void output(List<ItemStack> items) {
            for (ItemStack s : items) {
                var left = stock.m_19173_(s.m_41777_());
                if (!left.m_41619_()) buffer.add(left);
            }
            this.m_6596_();
        }

        /**
         * The machine counts as full whenever leftovers are still waiting. Otherwise it reports
         * room as soon as any stock slot is empty or below its stack limit, even if that slot
         * holds a different item, and counts as full only when all 5 slots are at their limit
         * and the inherited check is full.
         */
        @Override protected boolean bufferFull() {
            if (!buffer.isEmpty()) return true;
            for (int i = 0; i < stock.m_6643_(); i++) {
                var s = stock.m_8020_(i);
                if (s.m_41619_() || s.m_41613_() < s.m_41741_()) return false;
            }
            return super.bufferFull() || !buffer.isEmpty();
        }

        /**
         * Leftovers are retried every tick, so a freed slot is refilled before serverTick checks
         * bufferFull. Export to neighbours only happens on ticks divisible by 10.
         */
        @Override protected void flush(Level level, BlockPos pos) {
            // An indexed set is used instead of removing during iteration, and emptied entries are
            // dropped afterwards in one pass.
            for (int i = 0; i < buffer.size(); i++) buffer.set(i, stock.m_19173_(buffer.get(i)));
            buffer.removeIf(ItemStack::m_41619_);
            if (level.m_46467_() % 10 != 0) return;
            for (Direction d : Direction.values()) {
                BlockEntity be = level.m_7702_(pos.m_121945_(d));
                // Other nature machines and hoppers are skipped, so stock is only pushed into
                // other kinds of inventories.
                if (be == null || be instanceof NatureMachineBlockEntity || be instanceof HopperBlockEntity) continue;
                var cap = be.getCapability(ForgeCapabilities.ITEM_HANDLER, d.m_122424_()).orElse(null);
                if (cap == null) continue;
                for (int i = 0; i < stock.m_6643_(); i++) {
                    var s = stock.m_8020_(i);
                    if (s.m_41619_()) continue;
                    // insertItemStacked with simulate false returns the remainder, which replaces
                    // the slot. A fully accepted stack leaves the slot empty.
                    stock.m_6836_(i, ItemHandlerHelper.insertItemStacked(cap, s, false));
                }
            }
        }

        /**
         * The status line is tinted green while energy is above zero and red at zero, then a
         * hopper-style menu opens over the 5-slot stock.
         */
        @Override public void interact(Player player) {
            player.m_5661_(status().m_6881_().m_130940_(energy > 0 ? ChatFormatting.GREEN : ChatFormatting.RED), true);
            player.m_5893_(new SimpleMenuProvider(
                    (id, inv, p) -> new HopperMenu(id, inv, stock),
                    Component.m_237115_("block.ralsania.nature_harvester")));
        }

        /**
         * The stock is scattered at the block position before the inherited buffer drop runs.
         */
        @Override public void dropBuffer() {
            if (f_58857_ != null) Containers.m_19002_(f_58857_, f_58858_, stock);
            super.dropBuffer();
        }

        /**
         * The side is ignored, so every face exposes the same stock, for extraction as well as
         * insertion.
         */
        @Override public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
            if (cap == ForgeCapabilities.ITEM_HANDLER) return stockCap.cast();
            return super.getCapability(cap, side);
        }

        /**
         * Invalidating stockCap stops holders of the old handler from reaching the stock after the
         * entity goes away.
         */
        @Override public void invalidateCaps() { super.invalidateCaps(); stockCap.invalidate(); }

        /**
         * Chosen-pot timers are saved as a packed position and an absolute game time. potNext is
         * not saved, so sapling pots are rescheduled after a reload.
         */
        @Override protected void m_183515_(CompoundTag tag) {
            super.m_183515_(tag);
            tag.m_128365_("Stock", stock.m_7927_());
            var chosen = new ListTag();
            for (var en : chosenNext.entrySet()) {
                CompoundTag c = new CompoundTag();
                c.m_128356_("Pos", en.getKey().m_121878_());
                c.m_128356_("Next", en.getValue());
                chosen.add(c);
            }
            tag.m_128365_("ChosenNext", chosen);
        }

        @Override public void m_142466_(CompoundTag tag) {
            super.m_142466_(tag);
            stock.m_7797_(tag.m_128437_("Stock", 10));
            // Cleared first so timers for pots missing from the tag do not linger.
            chosenNext.clear();
            for (var el : tag.m_128437_("ChosenNext", 10))
                chosenNext.put(BlockPos.m_122022_(((CompoundTag) el).m_128454_("Pos")),
                        ((CompoundTag) el).m_128454_("Next"));
        }

        /**
         * At COST 150, a full 30000 charge pays for 200 harvest actions.
         */
        @Override public int capacity() { return 30000; }

        /**
         * Next harvest time for each sapling pot. The first sighting only schedules a time, and
         * pots() prunes entries for pots no longer in range.
         */
        private final java.util.Map<BlockPos, Long> potNext = new java.util.HashMap<>();

        /**
         * With 20 ticks per second, each chosen pot yields once every 10 minutes.
         */
        public static final int CHOSEN_TICKS = 12000;

        /**
         * Work runs only on ticks divisible by 20, and only when the stock has room and energy
         * covers one COST. Pots come first, then golden fruit on every fifth such tick, then a
         * scan of 11×5×11 blocks that stops after 8 harvests.
         */
        @Override public void serverTick(net.minecraft.server.level.ServerLevel level, BlockPos pos) {
            flush(level, pos);
            if (level.m_46467_() % 20 != 0 || bufferFull() || energy < COST) return;

            pots(level, pos);
            if (level.m_46467_() % 100 == 0) goldenFruits(level, pos);
            int done = 0;
            for (BlockPos p : BlockPos.m_121940_(pos.m_7918_(-RADIUS, -2, -RADIUS), pos.m_7918_(RADIUS, 2, RADIUS))) {
                // Energy is checked again because each harvest spends COST inside the loop.
                if (done >= 8 || energy < COST) break;
                BlockState state = level.m_8055_(p);
                boolean harvest = false;
                BlockState reset = null;
                // Ripe crops reset to age 0, nether wart at age 3 or more to 0, cocoa at age 2 or
                // more to 0, and sweet berry bushes at age 3 or more to 1. So the plant stays in
                // place instead of being broken.
                if (state.m_60734_() instanceof CropBlock crop && crop.m_52307_(state)) {
                    harvest = true;
                    reset = crop.m_52289_(0);
                } else if (state.m_60734_() instanceof NetherWartBlock && state.m_61143_(NetherWartBlock.f_54967_) >= 3) {
                    harvest = true;
                    reset = state.m_61124_(NetherWartBlock.f_54967_, 0);
                } else if (state.m_60734_() instanceof CocoaBlock && state.m_61143_(CocoaBlock.f_51736_) >= 2) {
                    harvest = true;
                    reset = state.m_61124_(CocoaBlock.f_51736_, 0);
                } else if (state.m_60734_() instanceof SweetBerryBushBlock && state.m_61143_(SweetBerryBushBlock.f_57244_) >= 3) {
                    harvest = true;
                    reset = state.m_61124_(SweetBerryBushBlock.f_57244_, 1);
                } else if (state.m_60713_(Blocks.f_50186_) || state.m_60713_(Blocks.f_50133_)) {
                    // These two blocks keep reset null, so they are replaced with f_50016_'s
                    // default state rather than replanted.
                    harvest = true;
                } else if ((state.m_60713_(Blocks.f_50130_) || state.m_60713_(Blocks.f_50128_) || state.m_60713_(Blocks.f_50571_))
                        && level.m_8055_(p.m_7495_()).m_60713_(state.m_60734_())
                        && !level.m_8055_(p.m_6625_(2)).m_60713_(state.m_60734_())) {
                    // Only the second block of a column qualifies, so each column is cut once and
                    // its base stays. Example: base at y=64, p=65, top ends at the first
                    // non-matching y=68, and y=67..65 are broken for one COST.
                    BlockPos top = p.m_7494_();
                    while (level.m_8055_(top).m_60713_(state.m_60734_())) top = top.m_7494_();
                    for (BlockPos c = top.m_7495_(); c.m_123342_() >= p.m_123342_(); c = c.m_7495_()) {
                        output(Block.m_49869_(level.m_8055_(c), level, c, null));
                        level.m_7731_(c, Blocks.f_50016_.m_49966_(), 3);
                    }
                    use(COST);
                    done++;
                    continue;
                }
                if (!harvest) continue;

                List<ItemStack> drops = Block.m_49869_(state, level, p, level.m_7702_(p));
                // For crops, one seed matching m_7397_ is removed from the first matching drop
                // stack to pay for the replant.
                if (reset != null && state.m_60734_() instanceof CropBlock) {
                    ItemStack seed = ((CropBlock) state.m_60734_()).m_7397_(level, p, state);
                    for (ItemStack d : drops)
                        if (ItemStack.m_41656_(d, seed)) {
                            d.m_41774_(1);
                            break;
                        }
                }
                level.m_46796_(2001, p, Block.m_49956_(state));
                // Places the reset state, or air for plants that are broken outright.
                level.m_7731_(p.m_7949_(), reset != null ? reset : Blocks.f_50016_.m_49966_(), 3);
                output(drops);
                level.m_8767_(ParticleTypes.f_123748_, p.m_123341_() + 0.5, p.m_123342_() + 0.5,
                        p.m_123343_() + 0.5, 3, 0.3, 0.3, 0.3, 0);
                use(COST);
                done++;
            }
        }

        private void pots(net.minecraft.server.level.ServerLevel level, BlockPos pos) {
            long now = level.m_46467_();
            java.util.Set<BlockPos> seen = new java.util.HashSet<>();
            // Same box as the crop scan. seen records every relevant pot so that timers for pots
            // that were removed can be discarded afterwards.
            for (BlockPos p : BlockPos.m_121940_(pos.m_7918_(-RADIUS, -2, -RADIUS), pos.m_7918_(RADIUS, 2, RADIUS))) {
                BlockState state = level.m_8055_(p);
                if (state.m_60713_(com.ralsania.chosen.ModChosen.POTTED_FLOWER.get())) {
                    seen.add(p.m_7949_());
                    chosenPot(level, p.m_7949_(), now);
                    continue;
                }
                if (!(state.m_60734_() instanceof FlowerPotBlock pot) || !sapling(pot.m_53560_())) continue;
                BlockPos key = p.m_7949_();
                seen.add(key);
                Long next = potNext.get(key);
                if (next == null) {
                    // The first sighting schedules a harvest 600 to 900 ticks ahead. Example: seen
                    // at 1000 with a roll of 120, it becomes due at 1720 and fires on the first
                    // 20-tick pass at or after that.
                    potNext.put(key, now + 600 + level.f_46441_.m_188503_(301));
                    continue;
                }
                // The timer is not advanced when blocked, so the pot fires on the next pass that
                // can afford it.
                if (now < next || energy < COST || bufferFull()) continue;
                potNext.put(key, now + 600 + level.f_46441_.m_188503_(301));
                Block sapling = pot.m_53560_();
                List<ItemStack> drops = new ArrayList<>();
                // One log of the sapling's tree, or f_49999_ when none resolves.
                drops.add(new ItemStack(treePart(sapling, "_log", Blocks.f_49999_)));
                Block leaf = treePart(sapling, "_leaves", null);
                // There is a 35% chance of three leaf loot rolls. For the ancestral sapling, drops
                // carrying item tag f_13180_ are filtered out.
                if (leaf != null && level.f_46441_.m_188501_() < 0.35f) {
                    boolean ancestral = sapling == com.ralsania.ancestral.ModAncestral.SAPLING.get();
                    for (int i = 0; i < 3; i++)
                        for (ItemStack drop : Block.m_49869_(leaf.m_49966_(), level, key, null))
                            if (!(ancestral && drop.m_204117_(net.minecraft.tags.ItemTags.f_13180_)))
                                drops.add(drop);
                }
                output(drops);
                use(COST);
                level.m_8767_(ParticleTypes.f_123749_, key.m_123341_() + 0.5, key.m_123342_() + 0.6,
                        key.m_123343_() + 0.5, 6, 0.25, 0.25, 0.25, 0);
            }
            // Drops timers for pots that were not seen this pass. chosenNext also marks a change
            // when it shrinks, because it is saved.
            potNext.keySet().retainAll(seen);
            if (chosenNext.keySet().retainAll(seen)) this.m_6596_();
        }

        /**
         * The first sighting schedules a flower CHOSEN_TICKS later. Once due, the pot yields one
         * FLOWER_ITEM and is rescheduled, and each change is marked because chosenNext is saved.
         */
        private void chosenPot(net.minecraft.server.level.ServerLevel level, BlockPos key, long now) {
            Long next = chosenNext.get(key);
            if (next == null) {
                chosenNext.put(key, now + CHOSEN_TICKS);
                this.m_6596_();
                return;
            }
            if (now < next || energy < COST || bufferFull()) return;
            chosenNext.put(key, now + CHOSEN_TICKS);
            this.m_6596_();
            output(List.of(new ItemStack(com.ralsania.chosen.ModChosen.FLOWER_ITEM.get())));
            use(COST);
            level.m_8767_(ParticleTypes.f_123810_, key.m_123341_() + 0.5, key.m_123342_() + 0.8,
                    key.m_123343_() + 0.5, 12, 0.25, 0.3, 0.25, 0.02);
            level.m_5594_(null, key, SoundEvents.f_144243_, SoundSource.BLOCKS, 1f, 1.4f);
        }

        private final java.util.Map<BlockPos, Long> chosenNext = new java.util.HashMap<>();

        /**
         * Accepts pot contents other than f_50016_ that carry block tag f_13104_ or are f_220831_.
         */
        private static boolean sapling(Block b) {
            return b != Blocks.f_50016_ && (b.m_49966_().m_204336_(net.minecraft.tags.BlockTags.f_13104_)
                    || b == Blocks.f_220831_);
        }

        /**
         * Builds the sibling block id from the sapling id. "birch_sapling" with "_leaves" gives
         * birch_leaves in the sapling's namespace, then in minecraft's if that is missing, then
         * fallback.
         */
        private static Block treePart(Block sapling, String suffix, Block fallback) {
            net.minecraft.resources.ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.BLOCKS.getKey(sapling);
            if (id == null) return fallback;
            String tree = id.m_135815_();
            // Strips the 8-character "_sapling". Azalea maps to oak for logs, and for leaves loses
            // "flowering_", so "flowering_azalea" gives "azalea_leaves".
            if (tree.endsWith("_sapling")) tree = tree.substring(0, tree.length() - 8);
            else if (tree.equals("mangrove_propagule")) tree = "mangrove";
            else if (tree.contains("azalea")) tree = suffix.equals("_log") ? "oak" : tree.replace("flowering_", "");
            ResourceLocation want = new ResourceLocation(id.m_135827_(), tree + suffix);
            Block b = net.minecraftforge.registries.ForgeRegistries.BLOCKS.getValue(want);
            if ((b == null || b == Blocks.f_50016_) && !"minecraft".equals(id.m_135827_()))
                b = net.minecraftforge.registries.ForgeRegistries.BLOCKS.getValue(
                        new ResourceLocation("minecraft", tree + suffix));
            return b == null || b == Blocks.f_50016_ ? fallback : b;
        }

        /**
         * Scans a taller box reaching 28 blocks up. Each golden fruit at AGE 3 or more is reset to
         * 0 and yields one f_42436_ item.
         */
        private void goldenFruits(net.minecraft.server.level.ServerLevel level, BlockPos pos) {
            Block fruit = com.ralsania.ancestral.ModAncestral.GOLDEN_FRUIT.get();
            for (BlockPos p : BlockPos.m_121940_(pos.m_7918_(-RADIUS, -2, -RADIUS),
                    pos.m_7918_(RADIUS, 28, RADIUS))) {
                // Stops the whole scan as soon as energy or stock room runs out.
                if (energy < COST || bufferFull()) return;
                BlockState state = level.m_8055_(p);
                if (!state.m_60713_(fruit)
                        || state.m_61143_(com.ralsania.ancestral.AncestralBlocks.GoldenFruit.AGE) < 3) continue;
                level.m_7731_(p.m_7949_(),
                        state.m_61124_(com.ralsania.ancestral.AncestralBlocks.GoldenFruit.AGE, 0), 2);
                output(List.of(new ItemStack(net.minecraft.world.item.Items.f_42436_)));
                use(COST);
                level.m_8767_(ParticleTypes.f_175828_, p.m_123341_() + 0.5, p.m_123342_() + 0.5,
                        p.m_123343_() + 0.5, 6, 0.3, 0.3, 0.3, 0);
                level.m_5594_(null, p, SoundEvents.f_12457_, SoundSource.BLOCKS, 0.8f, 1.2f);
            }
        }
    }

    /**
     * Every 60 ticks, feeds qualifying animals within 5 blocks horizontally and 2 vertically,
     * using food taken from neighbouring item handlers at 250 energy each.
     */
    public static class Breeder extends NatureMachineBlockEntity.Consumer {
        public static final int RADIUS = 5;
        private static final int COST = 250;

        public Breeder(BlockPos pos, BlockState state) {
            super(ModNature.BREEDER_ENTITY.get(), pos, state);
        }

        @Override public int capacity() { return 30000; }

        @Override public void serverTick(net.minecraft.server.level.ServerLevel level, BlockPos pos) {
            if (level.m_46467_() % 60 != 0 || energy < COST) return;
            List<Animal> animals = level.m_6443_(Animal.class,
                    new AABB(pos).m_82377_(RADIUS, 2, RADIUS), LivingEntity::m_6084_);
            // Breeding is skipped entirely once 24 or more living animals are in range.
            if (animals.size() >= 24) return;
            List<IItemHandler> food = neighbours(level, pos);
            for (Animal a : animals) {
                if (energy < COST) break;
                // These checks run before take, so food is only extracted for animals that pass
                // all of them.
                if (a.m_6162_() || a.m_146764_() != 0 || a.m_27593_() || !a.m_5957_()) continue;
                if (!take(food, a)) continue;
                a.m_27595_(null);
                use(COST);
                level.m_8767_(ParticleTypes.f_123750_, a.m_20185_(), a.m_20186_() + a.m_20206_(),
                        a.m_20189_(), 3, 0.3, 0.2, 0.3, 0);
            }
        }

        /**
         * Removes one item from the first slot, in handler then slot order, whose stack the animal
         * accepts. Success depends on the real extraction returning a non-empty stack.
         */
        private static boolean take(List<IItemHandler> handlers, Animal a) {
            for (IItemHandler h : handlers)
                for (int i = 0; i < h.getSlots(); i++) {
                    ItemStack s = h.getStackInSlot(i);
                    if (!s.m_41619_() && a.m_6898_(s) && !h.extractItem(i, 1, false).m_41619_())
                        return true;
                }
            return false;
        }
    }

    /**
     * Keeps its own chunk forced while paid. Each COST buys a CHARGE_TICKS window, so a full 20000
     * charge gives 20 windows, or 12000 ticks.
     */
    public static class ChunkLoader extends NatureMachineBlockEntity.Consumer {
        public static final int CHARGE_TICKS = 600;
        public static final int COST = 1000;

        /**
         * Ticks left in the paid window. status divides it by 20 to show seconds.
         */
        private int left;
        private boolean enabled = true;
        /**
         * Mirrors the last forceChunk call, so tickets are only added or removed when the state
         * changes.
         */
        private boolean forced;

        public ChunkLoader(BlockPos pos, BlockState state) {
            super(ModNature.CHUNK_LOADER_ENTITY.get(), pos, state);
        }

        @Override public int capacity() { return 20000; }
        public boolean forced() { return forced; }

        @Override protected Component status() {
            if (!enabled) return Component.m_237110_("message.ralsania.chunk_loader_off",
                    energy, capacity());
            return Component.m_237110_("message.ralsania.chunk_loader_on", left / 20,
                    energy, capacity());
        }

        @Override public void interact(Player player) {
            // Sneak-use toggles the loader before the inherited status message is shown.
            if (player.m_6144_()) {
                enabled = !enabled;
                this.m_6596_();
            }
            super.interact(player);
        }

        @Override public void serverTick(net.minecraft.server.level.ServerLevel level, BlockPos pos) {
            // When disabled, or when m_276867_ is true for the position, the chunk is released and
            // no energy is spent.
            if (!enabled || level.m_276867_(pos)) {
                if (forced) force(level, false);
                return;
            }
            // Charging happens before the decrement, so the paying tick counts as the first of the
            // 600.
            if (left <= 0) {
                // If payment fails, the ticket is dropped and the chunk stops being forced.
                if (!use(COST)) {
                    if (forced) force(level, false);
                    return;
                }
                left = CHARGE_TICKS;
                level.m_5594_(null, pos, SoundEvents.f_11739_, SoundSource.BLOCKS, 0.4f, 1.6f);
            }
            left--;
            if (!forced) force(level, true);
            if (level.m_46467_() % 20 == 0)
                level.m_8767_(ParticleTypes.f_123748_, pos.m_123341_() + 0.5, pos.m_123342_() + 1.2,
                        pos.m_123343_() + 0.5, 1, 0.25, 0.1, 0.25, 0);
        }

        private void force(net.minecraft.server.level.ServerLevel level, boolean on) {
            ChunkPos chunk = new ChunkPos(f_58858_);
            // The block position owns the ticket, and the final true asks Forge for a ticking
            // forced chunk.
            ForgeChunkManager.forceChunk(level, "ralsania", f_58858_, chunk.f_45578_,
                    chunk.f_45579_, on, true);
            forced = on;
            this.m_6596_();
        }

        /**
         * Releases the ticket when the block breaks, so the chunk does not stay forced.
         */
        @Override public void onBroken() {
            if (forced && f_58857_ instanceof net.minecraft.server.level.ServerLevel sl)
                force(sl, false);
        }

        @Override protected void m_183515_(CompoundTag tag) {
            super.m_183515_(tag);
            tag.m_128405_("Left", left);
            tag.m_128379_("Enabled", enabled);
            tag.m_128379_("Forced", forced);
        }

        @Override public void m_142466_(CompoundTag tag) {
            super.m_142466_(tag);
            left = tag.m_128451_("Left");
            // A missing Enabled key defaults to on, matching the field's initial value.
            enabled = !tag.m_128441_("Enabled") || tag.m_128471_("Enabled");
            forced = tag.m_128471_("Forced");
        }
    }

    /**
     * Spends 25 energy a tick for 800 ticks, which is 20000 energy or half of capacity, per mana
     * essence.
     */
    public static class Distiller extends NatureMachineBlockEntity.Consumer {
        private static final int PER_TICK = 25;
        private static final int TICKS = 800;

        private int progress;

        public Distiller(BlockPos pos, BlockState state) {
            super(ModNature.DISTILLER_ENTITY.get(), pos, state);
        }

        @Override public int capacity() { return 40000; }

        /**
         * Progress as a percentage. For example, 200 of 800 ticks shows 25.
         */
        @Override protected Component status() {
            return Component.m_237110_("message.ralsania.distiller_status", energy,
                    capacity(), progress * 100 / TICKS);
        }

        @Override public void serverTick(net.minecraft.server.level.ServerLevel level, BlockPos pos) {
            flush(level, pos);
            // A full stock or an unpaid tick freezes progress without resetting it.
            if (bufferFull() || !use(PER_TICK)) return;
            if (++progress >= TICKS) {
                progress = 0;
                output(List.of(new ItemStack(com.ralsania.registry.ModItems.MANA_ESSENCE.get())));
                level.m_5594_(null, pos, SoundEvents.f_11772_, SoundSource.BLOCKS, 0.8f, 1.2f);
            }
            if (level.m_46467_() % 10 == 0)
                level.m_8767_(ParticleTypes.f_175827_, pos.m_123341_() + 0.5, pos.m_123342_() + 1.05,
                        pos.m_123343_() + 0.5, 1, 0.2, 0.05, 0.2, 0);
        }

        @Override protected void m_183515_(CompoundTag tag) {
            super.m_183515_(tag);
            tag.m_128405_("Progress", progress);
        }

        @Override public void m_142466_(CompoundTag tag) {
            super.m_142466_(tag);
            progress = tag.m_128451_("Progress");
        }
    }

    /** A dome that removes hostile projectiles and pushes enemies out. Any dye
     *  re-tints it; enemies are pushed away from the centre of the touching group. */
    public static class Shield extends NatureMachineBlockEntity.Consumer {
        /**
         * Half-width of the square footprint, and the height band above and below the block.
         */
        public static final int RADIUS = 12;
        public static final int UP = 20, DOWN = 12;
        /** Height band test: dy lies within the band above/below the block. */
        public static boolean inHeight(double dy) {
            // The band spans dy from -12.5 to 20.5 relative to the block centre.
            return dy >= -DOWN - 0.5 && dy <= UP + 0.5;
        }

        /**
         * Shields on both sides and in every level are kept here. touches compares levels, and
         * group reads only active entries.
         */
        public static final Set<Shield> LOADED = ConcurrentHashMap.newKeySet();
        /**
         * Recomputed from energy on the server and sent to clients in the update tag.
         */
        private boolean active;
        /**
         * Stored as the int that dye() turns back into a DyeColor, and defaults to lime.
         */
        private int color = DyeColor.LIME.m_41060_();

        public Shield(BlockPos pos, BlockState state) {
            super(ModNature.SHIELD_ENTITY.get(), pos, state);
        }

        @Override public int capacity() { return 60000; }
        public boolean active() { return active; }
        public DyeColor dye() { return DyeColor.m_41053_(color); }

        public int rgb() {
            float[] c = dye().m_41068_();
            // Packs the 0–1 components into 0xRRGGBB. For example, {1, 0.5, 0} gives 255<<16 |
            // 127<<8 | 0.
            return (int) (c[0] * 255f) << 16 | (int) (c[1] * 255f) << 8 | (int) (c[2] * 255f);
        }

        /** Dome test: square footprint, full height band. */
        public boolean covers(double x, double y, double z) {
            BlockPos p = this.f_58858_;
            // The footprint is ±12.5 around the block centre, so a shield at x=0 covers x from -12
            // to 13.
            if (Math.abs(x - (p.m_123341_() + 0.5)) > RADIUS + 0.5) return false;
            if (Math.abs(z - (p.m_123343_() + 0.5)) > RADIUS + 0.5) return false;
            return inHeight(y - (p.m_123342_() + 0.5));
        }

        /**
         * Shields touch when they are in the same level, their horizontal offsets are within 25
         * blocks (two radii plus one) and their vertical offset is within 32.
         */
        private boolean touches(Shield o) {
            BlockPos a = this.f_58858_, b = o.f_58858_;
            return o.f_58857_ == this.f_58857_
                    && Math.abs(a.m_123341_() - b.m_123341_()) <= RADIUS * 2 + 1
                    && Math.abs(a.m_123343_() - b.m_123343_()) <= RADIUS * 2 + 1
                    && Math.abs(a.m_123342_() - b.m_123342_()) <= UP + DOWN;
        }

        /**
         * Breadth-first walk from this shield over LOADED, adding active, not-removed shields that
         * touch any member. It stops expanding at 64 members. This shield is included whether or
         * not it is active.
         */
        public List<Shield> group() {
            List<Shield> out = new ArrayList<>();
            ArrayDeque<Shield> stack = new ArrayDeque<>();
            out.add(this);
            stack.add(this);
            while (!stack.isEmpty() && out.size() < 64) {
                Shield s = stack.poll();
                for (Shield o : LOADED)
                    if (!out.contains(o) && o.active && !o.m_58901_() && s.touches(o)) {
                        out.add(o);
                        stack.add(o);
                    }
            }
            return out;
        }

        /**
         * LOADED membership follows the load, removal and chunk-unload lifecycle, so group sees
         * only shields that are present.
         */
        @Override public void onLoad() { super.onLoad(); LOADED.add(this); }
        @Override public void m_7651_() { LOADED.remove(this); super.m_7651_(); }
        @Override public void onChunkUnloaded() { LOADED.remove(this); super.onChunkUnloaded(); }

        @Override public void interact(Player player) {
            ItemStack held = player.m_21205_();
            if (held.m_41720_() instanceof DyeItem dyeItem && this.f_58857_ != null) {
                // Re-dyeing with the current colour does nothing and consumes no dye, and a dye
                // never opens the status message.
                if (dyeItem.m_41089_().m_41060_() != color) {
                    color = dyeItem.m_41089_().m_41060_();
                    // One dye is used unless the player's f_35937_ ability flag is set.
                    if (!player.m_150110_().f_35937_) held.m_41774_(1);
                    this.m_6596_();
                    // The block update sends the new colour to clients through the update tag.
                    this.f_58857_.m_7260_(this.f_58858_, m_58900_(), m_58900_(), 3);
                    this.f_58857_.m_5594_(null, this.f_58858_, SoundEvents.f_144133_, SoundSource.BLOCKS, 1f, 1f);
                }
                return;
            }
            super.interact(player);
        }

        /**
         * Widened by one block horizontally and 8 blocks vertically around the block.
         */
        @Override public AABB getRenderBoundingBox() {
            return new AABB(f_58858_).m_82377_(RADIUS + 1, 8, RADIUS + 1);
        }

        /**
         * Active and Color are added to the inherited tag for clients. Active is not written to
         * the save.
         */
        @Override public net.minecraft.nbt.CompoundTag m_5995_() {
            net.minecraft.nbt.CompoundTag tag = super.m_5995_();
            tag.m_128379_("Active", active);
            tag.m_128405_("Color", color);
            return tag;
        }

        /**
         * The packet is built from the update tag, so clients receive Active and Color.
         */
        @Override public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> m_58483_() {
            return net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket.m_195640_(this);
        }

        @Override protected void m_183515_(CompoundTag tag) {
            super.m_183515_(tag);
            tag.m_128405_("Color", color);
        }

        @Override public void m_142466_(CompoundTag tag) {
            super.m_142466_(tag);
            // Clients read Active from the update tag, while saved data falls back to whether
            // energy is above zero.
            active = tag.m_128471_("Active") || energy > 0;
            color = tag.m_128441_("Color") ? tag.m_128451_("Color") : DyeColor.LIME.m_41060_();
            // On the client, the block update with flag 8 makes a recolour show.
            if (this.f_58857_ != null && this.f_58857_.f_46443_)
                this.f_58857_.m_7260_(this.f_58858_, m_58900_(), m_58900_(), 8);
        }

        /**
         * Syncs active whenever energy crosses zero. Each tick, it removes projectiles inside the
         * dome at 150 energy each. Every 10 ticks, it pushes enemies out at 20 energy each.
         */
        @Override public void serverTick(net.minecraft.server.level.ServerLevel level, BlockPos pos) {
            boolean on = energy > 0;
            if (on != active) {
                active = on;
                level.m_7260_(pos, m_58900_(), m_58900_(), 3);
            }
            if (energy <= 0) return;
            AABB box = new AABB(pos).m_82377_(RADIUS, UP, RADIUS);
            float[] c = dye().m_41068_();
            DustParticleOptions shell = new DustParticleOptions(new Vector3f(c[0], c[1], c[2]), 1f);

            // Projectiles whose m_19749_ is not a Player pass the filter, including those with a
            // null result.
            for (var p : level.m_6443_(Projectile.class, box,
                    p -> !(p.m_19749_() instanceof Player) && covers(p.m_20185_(), p.m_20186_(), p.m_20189_()))) {
                // The first payment that fails ends the tick, leaving the remaining projectiles
                // and the push untouched.
                if (!use(150)) return;
                level.m_8767_(shell, p.m_20185_(), p.m_20186_(), p.m_20189_(), 10, 0.2, 0.2, 0.2, 0);
                level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_12346_,
                        SoundSource.BLOCKS, 0.6f, 1.4f);
                p.m_146870_();
            }
            if (level.m_46467_() % 10 != 0) return;

            // Every 10 ticks push enemies out of the dome. Bosses, the Colossal
            // Emerald and arcane sentinels are exempt.
            List<LivingEntity> inside = level.m_6443_(LivingEntity.class, box, e ->
                    e instanceof Enemy && e.m_6084_() && !(e instanceof GolemBossEntity)
                            && !(e instanceof ColossalEmeraldEntity)
                            && !(e instanceof com.ralsania.entity.mob.ArcaneSentinelEntity)
                            && covers(e.m_20185_(), e.m_20186_(), e.m_20189_()));
            if (inside.isEmpty()) return;
            // The push is measured from the average centre of the connected domes, so enemies
            // leave the combined area instead of being bounced between overlapping shields.
            List<Shield> group = group();
            double sx = 0, sz = 0;
            for (Shield s : group) {
                sx += s.f_58858_.m_123341_() + 0.5;
                sz += s.f_58858_.m_123343_() + 0.5;
            }
            // Example: shields at x=0 and x=20 average to 10.5, so an enemy at x=5 is pushed
            // toward -x.
            Vec3 centre = new Vec3(sx / group.size(), 0, sz / group.size());
            for (LivingEntity e : inside) {
                if (!use(20)) return;
                Vec3 away = new Vec3(e.m_20185_() - centre.f_82479_, 0, e.m_20189_() - centre.f_82481_);
                // An enemy exactly at the centre gets +x, which avoids normalising a zero vector.
                if (away.m_82556_() < 1e-4) away = new Vec3(1, 0, 0);
                away = away.m_82541_();
                // Horizontal speed is 0.6 along the outward direction, with a 0.15 upward lift.
                e.m_5997_(away.f_82479_ * 0.6, 0.15, away.f_82481_ * 0.6);
                e.f_19864_ = true;
            }
        }
    }

    /**
     * Shared generator base. generate runs before the inherited push with 800 each tick, so push
     * sees the energy added this tick.
     */
    public abstract static class Generator extends NatureMachineBlockEntity {
        protected Generator(BlockEntityType<?> type, BlockPos pos, BlockState state) {
            super(type, pos, state);
        }

        @Override public void onLoad() {
            super.onLoad();
            // Only server copies are registered, so the listeners never credit client entities.
            if (f_58857_ != null && !f_58857_.f_46443_) GENERATORS.add(this);
        }

        @Override public void m_7651_() { GENERATORS.remove(this); super.m_7651_(); }

        @Override public void onChunkUnloaded() { GENERATORS.remove(this); super.onChunkUnloaded(); }

        @Override public void serverTick(net.minecraft.server.level.ServerLevel level, BlockPos pos) {
            generate(level, pos);
            push(level, pos, 800);
        }

        /** Subclass-specific environment check and charging happen here. */
        protected void generate(net.minecraft.server.level.ServerLevel level, BlockPos pos) {}
    }

    /**
     * Keeps the empty generate, so energy arrives only through onDeath.
     */
    public static class SoulGenerator extends Generator {
        public static final int RADIUS = 10;

        public SoulGenerator(BlockPos pos, BlockState state) {
            super(ModNature.SOUL_GENERATOR_ENTITY.get(), pos, state);
        }

        @Override public int capacity() { return 100000; }
    }

    /**
     * Charges from the night sky in the overworld.
     */
    public static class LunarPillar extends Generator {
        public LunarPillar(BlockPos pos, BlockState state) {
            super(ModNature.LUNAR_PILLAR_ENTITY.get(), pos, state);
        }

        @Override public int capacity() { return 60000; }

        @Override protected void generate(net.minecraft.server.level.ServerLevel level, BlockPos pos) {
            // Day time is taken modulo a 24000-tick day, and night is the window from 13000 to
            // 22999.
            long t = level.m_46468_() % 24000;
            boolean night = t >= 13000 && t < 23000;
            // Also requires m_45527_ to be true for the block above and the level to be
            // Level.f_46428_.
            if (!night || !level.m_45527_(pos.m_7494_()) || level.m_46472_() != Level.f_46428_) return;
            // Purple moon nights pay 3x.
            boolean purple = com.ralsania.event.PurpleMoon.active(level);
            // A full 60000 takes 3000 ticks at 20 per tick, or 1000 ticks at 60.
            add(purple ? 60 : 20);
            if (level.m_46467_() % 20 == 0)
                level.m_8767_(purple ? new DustParticleOptions(new Vector3f(0.8f, 0.3f, 1f), 1.2f) : new DustParticleOptions(new Vector3f(0.8f, 0.9f, 1f), 1.0f), pos.m_123341_() + 0.5, pos.m_123342_() + 1.3, pos.m_123343_() + 0.5, 3, 0.2, 0.3, 0.2, 0);
        }

        @Override protected Component status() {
            return Component.m_237110_("message.ralsania.lunar_status", energy, capacity());
        }
    }

    /**
     * Keeps the empty generate, so energy arrives only through onLightning, at 60000 per bolt
     * against a 200000 capacity.
     */
    public static class LightningCatcher extends Generator {
        public LightningCatcher(BlockPos pos, BlockState state) {
            super(ModNature.LIGHTNING_CATCHER_ENTITY.get(), pos, state);
        }

        @Override public int capacity() { return 200000; }
    }

    // --- Global listeners -------------------------------------------------

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // Only non-player deaths in a server level count. Every soul generator within 10 blocks of
        // the death gets the full amount, since the loop does not stop after the first one.
        LivingEntity dead = event.getEntity();
        if (!(dead.m_9236_() instanceof net.minecraft.server.level.ServerLevel level)
                || dead instanceof Player) return;
        for (NatureMachineBlockEntity g : GENERATORS) {
            if (!(g instanceof SoulGenerator sg) || g.m_58904_() != level || g.m_58901_()) continue;
            // Squared distance is compared with RADIUS², which is 100, to avoid a square root.
            if (g.m_58899_().m_203193_(dead.m_20182_()) > (double) SoulGenerator.RADIUS * SoulGenerator.RADIUS) continue;
            // The credit is m_21233_ × 40, capped at 3000. For example, 20 gives 800 and 100
            // reaches the cap.
            sg.add((int) Math.min(3000.0, dead.m_21233_() * 40.0));
            Vec3 from = dead.m_20182_().m_82520_(0, dead.m_20206_() * 0.5, 0);
            Vec3 to = Vec3.m_82512_(g.m_58899_());
            // Samples the line in steps of 0.1 and lifts each point by sin(tπ)·0.8, so the trail
            // arcs highest halfway.
            for (double t = 0; t <= 1; t += 0.1) {
                Vec3 p = from.m_165921_(to, t);
                level.m_8767_(SOUL, p.f_82479_, p.f_82480_ + Math.sin(t * Math.PI) * 0.8, p.f_82481_, 1, 0, 0, 0, 0);
            }
            level.m_8767_(ParticleTypes.f_123746_, to.f_82479_, to.f_82480_ + 0.6, to.f_82481_, 6, 0.2, 0.2, 0.2, 0.02);
            level.m_5594_(null, g.m_58899_(), SoundEvents.f_12404_, SoundSource.BLOCKS, 1f, 1f);
        }
    }

    /**
     * Reacts when a lightning bolt enters a server level, not when it strikes.
     */
    @SubscribeEvent
    public static void onLightning(EntityJoinLevelEvent event) {
        if (!(event.getEntity() instanceof LightningBolt bolt)
                || !(event.getLevel() instanceof net.minecraft.server.level.ServerLevel level)) return;
        // Skip bolts tagged as visual-only and bolts that have a causing player.
        if (bolt.getPersistentData().m_128471_("MBVisual")
                || bolt.m_147158_() != null) return;
        for (NatureMachineBlockEntity g : GENERATORS) {
            if (!(g instanceof LightningCatcher lc) || g.m_58904_() != level || g.m_58901_()) continue;
            // A squared distance of 25 means the bolt must land within 5 blocks of the catcher.
            if (g.m_58899_().m_203193_(bolt.m_20182_()) > 25) continue;
            // Each qualifying catcher gets the full 60000, so nearby catchers do not share one
            // bolt.
            lc.add(60000);
            BlockPos p = g.m_58899_();
            level.m_8767_(ParticleTypes.f_175830_, p.m_123341_() + 0.5, p.m_123342_() + 1, p.m_123343_() + 0.5, 60, 0.5, 0.8, 0.5, 0.3);
            level.m_5594_(null, p, SoundEvents.f_11739_, SoundSource.BLOCKS, 1.5f, 1.4f);
        }
    }
}

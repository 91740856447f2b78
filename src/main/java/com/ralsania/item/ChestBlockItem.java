/*
 * Gives an item its own 54-slot storage, kept as a list under a tag on the stack that
 * FloatingBlock.inner returns, read by load and written by save. Hitting a chest, barrel, shulker
 * box or dispenser (found by containerAt) runs pull or deposit. Each of those loads the storage,
 * moves stacks through insert, and saves only when something moved. Sneak-using a container
 * deposits only items it already holds. Right click on the server opens ChestBlockMenu on the held
 * stack, and displayState picks the block shown from the stack's skin id.
 */
package com.ralsania.item;

import com.ralsania.client.FireBlockRenderer;
import com.ralsania.inventory.ChestBlockMenu;
import com.ralsania.registry.ModDataComponents;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.DispenserBlockEntity;
import net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * Portable 54 slot storage.
 *
 * Hitting a container pulls its contents into the block item, or deposits into the
 * container while sneaking. Sneak + use on a container deposits only items it already
 * holds. Right click opens a 54 slot chest UI.
 */
public class ChestBlockItem extends Item implements FloatingBlock {

    /**
     * Both the length of the list load returns and the most slots save writes; save drops entries
     * past index 53.
     */
    public static final int SIZE = 54;
    /**
     * hitContainer puts the item on this cooldown before moving anything, so hits within the next
     * 5 ticks return at once.
     */
    private static final int CLICK_COOLDOWN_TICKS = 5;
    /**
     * Tag key for the stored list; when the tag lacks it, load returns 54 empty slots.
     */
    private static final String STORAGE_KEY = "MagicStorage";

    public ChestBlockItem(Properties properties) {
        super(properties);
    }

    /**
     * True for the six items listed here, and for any block item whose block is a ShulkerBoxBlock.
     */
    public static boolean isSkinItem(ItemStack stack) {
        if (stack.m_150930_(Items.f_42009_) || stack.m_150930_(Items.f_42149_)
                || stack.m_150930_(Items.f_42768_) || stack.m_150930_(Items.f_42108_)
                || stack.m_150930_(Items.f_42162_) || stack.m_150930_(Items.f_41855_)) return true;
        return stack.m_41720_() instanceof BlockItem bi && bi.m_40614_() instanceof ShulkerBoxBlock;
    }

    @Override
    public BlockState displayState(ItemStack stack) {
        // Falls back to the default state of Blocks.f_50087_ when the stack has no skin id, or
        // when the registry lookup gives Blocks.f_50016_.
        ResourceLocation id = ModDataComponents.CHEST_SKIN.get(stack);
        if (id != null) {
            Block block = BuiltInRegistries.f_256975_.m_7745_(id);
            if (block != Blocks.f_50016_) return block.m_49966_();
        }
        return Blocks.f_50087_.m_49966_();
    }

    /**
     * Always returns a fresh 54-long list, so callers can change it freely and must pass it to
     * save to keep the changes.
     */
    public static NonNullList<ItemStack> load(ItemStack stack) {
        NonNullList<ItemStack> items = NonNullList.m_122780_(SIZE, ItemStack.f_41583_);
        CompoundTag tag = FloatingBlock.inner(stack).m_41783_();
        if (tag != null && tag.m_128441_(STORAGE_KEY)) {
            ContainerHelper.m_18980_(tag.m_128469_(STORAGE_KEY), items);
        }
        return items;
    }

    /**
     * Copies into a fresh 54-long list, so a shorter input leaves the remaining slots empty.
     */
    public static void save(ItemStack stack, List<ItemStack> items) {
        NonNullList<ItemStack> list = NonNullList.m_122780_(SIZE, ItemStack.f_41583_);
        for (int i = 0; i < Math.min(SIZE, items.size()); i++) list.set(i, items.get(i));
        ItemStack inner = FloatingBlock.inner(stack);
        inner.m_41784_().m_128365_(STORAGE_KEY, ContainerHelper.m_18973_(new CompoundTag(), list));
        // When the storage lives on a separate inner stack, it is handed back to the outer stack
        // through setBlock after the tag is written.
        if (inner != stack) ManiliumSwordItem.setBlock(stack, inner);
    }

    /** Stacks an item into allowed slots. Returns the leftover stack. */
    private static ItemStack insert(List<ItemStack> slots, ItemStack stack, Predicate<Integer> allowed) {
        // Works on a copy, so the caller's stack keeps its count; slot stacks in the list are
        // grown in place.
        ItemStack rest = stack.m_41777_();
        for (int i = 0; i < slots.size() && !rest.m_41619_(); i++) {
            ItemStack there = slots.get(i);
            // The first pass only tops up allowed, non-empty slots holding the same item and tag,
            // by their free room: a slot at 60 of 64 takes 4 from a rest of 10, leaving 6.
            if (there.m_41619_() || !ItemStack.m_150942_(there, rest) || !allowed.test(i)) continue;
            int move = Math.min(rest.m_41613_(), there.m_41741_() - there.m_41613_());
            if (move > 0) {
                there.m_41769_(move);
                rest.m_41774_(move);
            }
        }
        // The second pass puts all that is left into the first allowed empty slot, which ends both
        // loops.
        for (int i = 0; i < slots.size() && !rest.m_41619_(); i++) {
            if (slots.get(i).m_41619_() && allowed.test(i)) {
                slots.set(i, rest.m_41777_());
                rest = ItemStack.f_41583_;
            }
        }
        return rest;
    }

    @Nullable
    public static Container containerAt(Level level, BlockPos pos) {
        // Chests go through ChestBlock's own container lookup with the flag set to true. Barrels,
        // shulker boxes and dispensers are cast directly, and anything else gives null, which
        // makes callers do nothing.
        BlockState state = level.m_8055_(pos);
        if (state.m_60734_() instanceof ChestBlock chest) {
            return ChestBlock.m_51511_(chest, state, level, pos, true);
        }
        BlockEntity be = level.m_7702_(pos);
        if (be instanceof BarrelBlockEntity || be instanceof ShulkerBoxBlockEntity
                || be instanceof DispenserBlockEntity) {
            return (Container) be;
        }
        return null;
    }

    /**
     * Copies every slot, so deposit can plan its moves without touching the container until
     * writeBack.
     */
    private static List<ItemStack> contents(Container container) {
        NonNullList<ItemStack> list = NonNullList.m_122780_(container.m_6643_(), ItemStack.f_41583_);
        for (int i = 0; i < list.size(); i++) list.set(i, container.m_8020_(i).m_41777_());
        return list;
    }

    private static void writeBack(Container container, List<ItemStack> list) {
        for (int i = 0; i < list.size(); i++) container.m_6836_(i, list.get(i));
        container.m_6596_();
    }

    /**
     * Shulker boxes only take items whose m_142095_ returns true; every other container takes
     * anything.
     */
    private static boolean fits(Container container, ItemStack stack) {
        return !(container instanceof ShulkerBoxBlockEntity) || stack.m_41720_().m_142095_();
    }

    /** Container -> chest block. Skips nested chest blocks. Returns how many moved. */
    public static int pull(ItemStack block, Container container) {
        // Stacks of this item are skipped. A slot is rewritten only when its count changed: 32
        // items with room for 20 gives moved 20 and leaves 12 in the slot.
        NonNullList<ItemStack> storage = load(block);
        int moved = 0;
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            if (stack.m_41619_() || stack.m_41720_() instanceof ChestBlockItem) continue;
            ItemStack rest = insert(storage, stack, slot -> true);
            if (rest.m_41613_() != stack.m_41613_()) {
                moved += stack.m_41613_() - rest.m_41613_();
                container.m_6836_(i, rest);
            }
        }
        // Nothing is marked changed or saved when no items moved.
        if (moved > 0) {
            container.m_6596_();
            save(block, storage);
        }
        return moved;
    }

    /** Chest block -> container. Only items the container already holds, if asked. */
    public static int deposit(ItemStack block, Container container, boolean onlyMatching) {
        // The target is a copy, each insert is limited to slots the container accepts for that
        // stack, and the leftover replaces the storage slot.
        NonNullList<ItemStack> storage = load(block);
        List<ItemStack> target = contents(container);
        int moved = 0;
        for (int s = 0; s < storage.size(); s++) {
            ItemStack stack = storage.get(s);
            if (stack.m_41619_() || !fits(container, stack)) continue;
            // Matching is checked against the working copy, so an item deposited earlier in this
            // same loop counts as already held.
            if (onlyMatching && target.stream().noneMatch(t -> ItemStack.m_150942_(t, stack))) continue;
            ItemStack rest = insert(target, stack, slot -> container.m_7013_(slot, stack));
            moved += stack.m_41613_() - rest.m_41613_();
            storage.set(s, rest);
        }
        if (moved > 0) {
            writeBack(container, target);
            save(block, storage);
        }
        return moved;
    }

    /** Player punched a container with the chest item: deposits while sneaking, pulls otherwise. */
    public static void hitContainer(Player player, ItemStack block, Container container) {
        // The cooldown is checked and set before any move, so the 5-tick limit holds for both
        // directions.
        if (player.m_36335_().m_41519_(block.m_41720_())) return;
        player.m_36335_().m_41524_(block.m_41720_(), CLICK_COOLDOWN_TICKS);
        // Sneaking deposits everything that fits, not only matching items; otherwise it pulls.
        int moved = player.m_6144_() ? deposit(block, container, false) : pull(block, container);
        feedback(player, moved, player.m_6144_());
    }

    /**
     * Plays one sound for a deposit and another for a pull, and a third when nothing moved. It
     * then sends a message carrying the moved count.
     */
    private static void feedback(Player player, int moved, boolean deposit) {
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                moved > 0 ? (deposit ? SoundEvents.f_184214_ : SoundEvents.f_184215_) : SoundEvents.f_11748_,
                SoundSource.PLAYERS, 0.8f, 1.0f);
        player.m_5661_(Component.m_237110_(
                deposit ? "message.ralsania.chest_deposit" : "message.ralsania.chest_pull", moved), true);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        // Only sneaking players act here; anyone else, or a block that is not a handled container,
        // gets PASS.
        if (player == null || !player.m_6144_()) return InteractionResult.PASS;
        Container container = containerAt(context.m_43725_(), context.m_8083_());
        if (container == null) return InteractionResult.PASS;
        // The deposit runs on the server only; the client just reports success through the side
        // flag.
        if (!context.m_43725_().f_46443_) {
            feedback(player, deposit(context.m_43722_(), container, true), true);
        }
        return InteractionResult.m_19078_(context.m_43725_().f_46443_);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Opens the menu and plays the sound on the server only. The menu is built on the very
        // stack in hand, so its edits land on that stack.
        ItemStack stack = player.m_21120_(hand);
        if (!level.f_46443_) {
            player.m_5893_(new SimpleMenuProvider(
                    (id, inventory, p) -> new ChestBlockMenu(id, inventory, stack),
                    stack.m_41786_()));
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11889_, SoundSource.PLAYERS, 0.6f, 1.2f);
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // The renderer is created on first request and reused afterwards; the arm pose is always
        // BLOCK.
        consumer.accept(new IClientItemExtensions() {
            private FireBlockRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) renderer = new FireBlockRenderer();
                return renderer;
            }

            @Override
            public HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack itemStack) {
                return HumanoidModel.ArmPose.BLOCK;
            }
        });
    }
}

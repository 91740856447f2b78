package com.ralsania.storage;

import com.ralsania.compat.CuriosCompat;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BeaconBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.network.NetworkHooks;

/**
 * Mana Tablet: a handheld console for a storage network. Sneak-using it on a
 * controller links it; using it opens that controller's storage menu. When it
 * is opened, the controller's chunk and every reader's chunk get a loading
 * ticket. From another dimension a beacon near the controller is required.
 */
public class ManaTabletItem extends Item {

    public ManaTabletItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Player player = ctx.m_43723_();
        Level level = ctx.m_43725_();
        BlockPos pos = ctx.m_8083_();
        // Only a sneaking player aiming at a controller block links the tablet. Anything else
        // returns PASS, so an ordinary use is left to the other handler.
        if (player == null || !player.m_6144_() || !(level.m_8055_(pos).m_60734_()
                instanceof ManaControllerBlock controller)) return InteractionResult.PASS;
        // The tag writes, rescan and anchor run on the server only; the client only builds the
        // returned result.
        if (!level.f_46443_) {
            CompoundTag tag = ctx.m_43722_().m_41784_();
            // The position is packed into one long. open() and the tooltip unpack it with
            // BlockPos.m_122022_, so both sides must keep this encoding.
            tag.m_128356_("Controller", pos.m_121878_());
            tag.m_128359_("Dim", level.m_46472_().m_135782_().toString());
            tag.m_128379_("Crafting", controller.crafting());
            if (level.m_7702_(pos) instanceof ManaControllerBlockEntity be) {
                be.rescan();
                be.anchor();
            }
            level.m_5594_(null, pos, SoundEvents.f_144243_, SoundSource.PLAYERS, 1f, 1.6f);
            player.m_5661_(Component.m_237110_("message.ralsania.tablet_linked",
                    pos.m_123341_(), pos.m_123342_(), pos.m_123343_())
                    .m_130940_(ChatFormatting.AQUA), true);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Sneaking returns early so that sneak-use on a controller only links. The ServerPlayer
        // cast below relies on this early return for the client side.
        if (level.f_46443_ || player.m_6144_()) return InteractionResultHolder.m_19090_(stack);
        return open((ServerPlayer) player, stack)
                ? InteractionResultHolder.m_19096_(stack) : InteractionResultHolder.m_19100_(stack);
    }

    /**
     * Opens the linked controller's storage menu, after putting loading tickets
     * on the controller's and the readers' chunks. A controller in another
     * dimension is only reachable with a beacon near it.
     */
    public static boolean open(ServerPlayer player, ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128441_("Controller")) {
            player.m_5661_(Component.m_237115_("message.ralsania.tablet_unlinked")
                    .m_130940_(ChatFormatting.GRAY), true);
            return false;
        }
        ServerLevel level = player.m_284548_();
        // controllerLevel may write a default "Dim" into this tag, so opening can change the
        // stack's data.
        ServerLevel target = controllerLevel(level, tag);
        BlockPos pos = BlockPos.m_122022_(tag.m_128454_("Controller"));
        // In another dimension, load the controller's surroundings first so
        // the beacon check below can see them.
        if (target != null && target != level) {
            // In another dimension the controller's chunk may not be loaded yet. This call then
            // finds no block entity and tickets only the centre chunk. The second call after
            // loading also reaches the readers.
            keepLoaded(target, pos);
            // This must match the radius in beaconNear, which skips unloaded chunks. A smaller
            // radius here would hide beacons. Within ±2 chunks every block up to 30 away is
            // covered: a block at offset 15 in its chunk plus 30 lands at (15+30)>>4 = 2.
            int radius = 2;
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    target.m_6325_((pos.m_123341_() >> 4) + dx, (pos.m_123343_() >> 4) + dz);
                }
            }
        }
        // target is null when the stored id gives no dimension or no level exists for it. A
        // same-dimension open needs no beacon.
        if (target == null || (target != level && !beaconNear(target, pos))) {
            player.m_5661_(Component
                            .m_237115_("message.ralsania.tablet_dimension")
                            .m_130940_(ChatFormatting.RED),
                    true);
            return false;
        }
        // This runs for every dimension. For another dimension it adds the same tickets a second
        // time, now with the chunk loaded.
        keepLoaded(target, pos);
        target.m_46745_(pos); // make sure the controller's chunk is loaded
        // Both the block and its block entity must still be a controller. A broken or replaced
        // controller gives the "missing" message rather than a menu.
        if (!(target.m_8055_(pos).m_60734_() instanceof ManaControllerBlock block)
                || !(target.m_7702_(pos) instanceof ManaControllerBlockEntity be)) {
            player.m_5661_(Component.m_237115_("message.ralsania.tablet_missing")
                    .m_130940_(ChatFormatting.RED), true);
            return false;
        }
        be.rescan();
        be.anchor();
        // The crafting flag comes from the block, not from the "Crafting" tag. A controller
        // replaced by the other variant therefore opens the right menu.
        boolean crafting = block.crafting();
        NetworkHooks.openScreen(player, new SimpleMenuProvider((id, inv, viewer) ->
                        new StorageMenu(id, inv, pos, crafting, be).remote(), stack.m_41786_()),
                (FriendlyByteBuf buf) -> {
                    // The order here, position then boolean, must match the STORAGE_MENU factory
                    // in ModStorage, which reads them back in that order.
                    buf.m_130064_(pos);
                    buf.writeBoolean(crafting);
                });
        // The sound plays in the player's level at the player, not at the controller.
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_276532_, SoundSource.PLAYERS, 0.6f, 1.8f);
        return true;
    }

    /**
     * Finds a tablet the player carries, preferring one that is linked. Checks
     * the hands, then the Curios slots, then the inventory; if none is linked,
     * the first tablet found is returned.
     */
    public static ItemStack find(Player player) {
        // List order is the search order: main hand, off hand, Curios, inventory. The first linked
        // tablet wins; otherwise the first unlinked one is returned.
        List<ItemStack> all = new ArrayList<>();
        all.add(player.m_21205_());
        all.add(player.m_21206_());
        all.add(CuriosCompat.findEquipped(player, ModStorage.TABLET.get()));
        all.addAll(player.m_150109_().f_35974_);
        ItemStack any = ItemStack.f_41583_;
        // Non-tablet entries, including an empty Curios result, fail the instanceof check and are
        // skipped.
        for (ItemStack stack : all) {
            if (stack.m_41720_() instanceof ManaTabletItem) {
                if (stack.m_41782_() && stack.m_41783_().m_128441_("Controller")) return stack;
                if (any.m_41619_()) any = stack;
            }
        }
        return any;
    }

    /** Ticket type the tablet uses to keep network chunks loaded; expires after 40 ticks. */
    private static final TicketType<ChunkPos> TABLET = TicketType.m_9465_("ralsania_tablet",
            Comparator.comparingLong(ChunkPos::m_45588_), 40);
    /**
     * beaconNear does not read this; it compares against 900, which is 30². Change both together.
     */
    public static final int BEACON_RANGE = 30;

    /**
     * Adds a loading ticket on the controller's chunk and on every reader's
     * chunk, so the network stays loaded.
     */
    public static void keepLoaded(ServerLevel level, BlockPos pos) {
        // The ticket carries the chunk itself as its value, and the TABLET type orders tickets by
        // the chunk's long key.
        ChunkPos center = new ChunkPos(pos);
        level.m_7726_().m_8387_(TABLET, center, 0, center);
        if (level.m_7702_(pos) instanceof ManaControllerBlockEntity be) {
            // This set keeps a chunk shared by several readers, or by a reader and the controller,
            // from being ticketed twice.
            Set<Long> done = new HashSet<>();
            done.add(center.m_45588_());
            for (BlockPos reader : be.readerPositions()) {
                ChunkPos chunk = new ChunkPos(reader);
                if (done.add(chunk.m_45588_()))
                    level.m_7726_().m_8387_(TABLET, chunk, 0, chunk);
            }
        }
    }

    /** The level of the linked controller; a missing dimension defaults to the overworld. */
    @Nullable
    static ServerLevel controllerLevel(ServerLevel from, CompoundTag tag) {
        // A missing or empty dimension is written into the tag as the overworld. This keeps stacks
        // without "Dim" working and persists the default on the stack.
        if (!tag.m_128441_("Dim") || tag.m_128461_("Dim").isEmpty()) {
            tag.m_128359_("Dim", Level.f_46428_.m_135782_().toString());
        }
        // An id that gives null here makes the method return null, and open() then reports the
        // dimension message.
        ResourceLocation dim = ResourceLocation.m_135820_(tag.m_128461_("Dim"));
        return dim == null ? null : from.m_7654_().m_129880_(ResourceKey.m_135785_(Registries.f_256858_, dim));
    }

    /** Whether a vanilla beacon is near the player. */
    public static boolean beaconNear(Player player) {
        return beaconNear(player.m_9236_(), player.m_20183_());
    }

    /**
     * Whether a beacon within 30 blocks of the position sits in a loaded chunk
     * nearby. A beacon near the controller lets a tablet reach it from another
     * dimension.
     */
    public static boolean beaconNear(Level level, BlockPos at) {
        // This scans a 5x5 block of chunks around the position's chunk. The >>4 turns block
        // coordinates into chunk coordinates; x = -1 gives chunk -1.
        int radius = 2;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                LevelChunk chunk = level.m_7726_().m_7131_(
                        (at.m_123341_() >> 4) + dx, (at.m_123343_() >> 4) + dz);
                // Unloaded chunks are skipped, not loaded; open() loads them beforehand for
                // another dimension.
                if (chunk == null) continue;
                for (BlockEntity be : chunk.m_62954_().values()) {
                    // 900 is 30 squared, so beacons up to 30 blocks away count.
                    if (be instanceof BeaconBlockEntity && be.m_58899_().m_123331_(at) <= 900) return true;
                }
            }
        }
        return false;
    }

    /** True if the player carries any tablet (hands, Curios slots or inventory). */
    public static boolean holding(Player player) {
        return !find(player).m_41619_();
    }

    /** Linked tablets glint. */
    @Override
    public boolean m_5812_(ItemStack stack) {
        return stack.m_41782_() && stack.m_41783_().m_128441_("Controller");
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128441_("Controller")) {
            BlockPos linkPos = BlockPos.m_122022_(tag.m_128454_("Controller"));
            tooltip.add(Component
                    .m_237110_("tooltip.ralsania.tablet_linked",
                            linkPos.m_123341_(), linkPos.m_123342_(), linkPos.m_123343_(),
                            new ResourceLocation(tag.m_128461_("Dim")).m_135815_())
                    .m_130940_(ChatFormatting.AQUA));
        } else {
            tooltip.add(Component.m_237115_("tooltip.ralsania.tablet")
                    .m_130940_(ChatFormatting.GRAY));
        }
    }
}

// Stand-in for Minecraft Forge 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.eventbus.api.Event;

public class RegisterColorHandlersEvent extends Event {
    public static class Block extends RegisterColorHandlersEvent {
        /** A block tint as the mod's lambdas give it (the colour for a tint index). */
        public interface BlockColor {
            int getColor(BlockState state, BlockGetter level, BlockPos pos, int tintIndex);
        }

        public record Registration(BlockColor color, net.minecraft.world.level.block.Block[] blocks) {
        }

        private final List<Registration> registrations = new ArrayList<>();

        public void register(BlockColor color, net.minecraft.world.level.block.Block... blocks) {
            registrations.add(new Registration(color, blocks));
        }

        public List<Registration> getRegistrations() { return registrations; }
    }

    public static class Item extends RegisterColorHandlersEvent {
        /** An item tint as the mod's lambdas give it (the colour for a tint index). */
        public interface ItemColor {
            int getColor(net.minecraft.world.item.ItemStack stack, int tintIndex);
        }

        public record Registration(ItemColor color, ItemLike[] items) {
        }

        private final List<Registration> registrations = new ArrayList<>();

        public void register(ItemColor color, ItemLike... items) {
            registrations.add(new Registration(color, items));
        }

        public List<Registration> getRegistrations() { return registrations; }
    }
}

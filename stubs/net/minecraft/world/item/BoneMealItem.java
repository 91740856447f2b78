// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class BoneMealItem extends Item {
    public BoneMealItem(Properties properties) { super(properties); }

    // plants do not grow in the stand-in: bone meal never takes
    public static boolean applyBonemeal(ItemStack stack, Level level, BlockPos pos, Player player) { return false; }
    public static boolean m_40631_(ItemStack stack, Level level, BlockPos pos, Direction face) { return false; }
}

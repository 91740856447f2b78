// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.item;

public class ShovelItem extends DiggerItem {
    public ShovelItem(Tier tier, float damage, float speed, Properties properties) { super(damage, speed, tier, properties); }
    @Override public boolean canPerformAction(ItemStack stack, net.minecraftforge.common.ToolAction action) { return net.minecraftforge.common.ToolActions.DEFAULT_SHOVEL_ACTIONS.contains(action); }
}

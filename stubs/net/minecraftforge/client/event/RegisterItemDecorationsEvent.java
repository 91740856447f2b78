// Stand-in for Minecraft Forge 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.client.IItemDecorator;
import net.minecraftforge.eventbus.api.Event;

public class RegisterItemDecorationsEvent extends Event {
    private Map<ItemLike, List<IItemDecorator>> decorators = new LinkedHashMap<>();

    public RegisterItemDecorationsEvent() {
    }

    public void register(ItemLike itemLike, IItemDecorator decorator) { decorators.computeIfAbsent(itemLike, k -> new ArrayList<>()).add(decorator); }
}

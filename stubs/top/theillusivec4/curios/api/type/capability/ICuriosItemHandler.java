// Stand-in for the Curios API: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package top.theillusivec4.curios.api.type.capability;

import java.util.List;
import java.util.Optional;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotResult;

public interface ICuriosItemHandler {
    void setEquippedCurio(String identifier, int index, ItemStack stack);

    boolean isEquipped(Item item);

    Optional<SlotResult> findFirstCurio(Item item);

    List<SlotResult> findCurios(Item item);
}

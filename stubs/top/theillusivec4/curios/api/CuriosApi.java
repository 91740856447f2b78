// Stand-in for the Curios API: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package top.theillusivec4.curios.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.LazyOptional;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public class CuriosApi {
    private static final Map<LivingEntity, ICuriosItemHandler> INVENTORIES = new WeakHashMap<>();

    /** The entity's curio slots (empty until something is put in them). */
    public static LazyOptional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        // Every entity gets a handler, made on the first call and held weakly, so the result is
        // never empty, unlike Curios, where an entity without the curios capability gets an empty
        // optional.
        ICuriosItemHandler handler = INVENTORIES.computeIfAbsent(entity, e -> new Handler());
        return LazyOptional.of(() -> handler);
    }

    private static final class Handler implements ICuriosItemHandler {
        private final Map<String, List<ItemStack>> slots = new LinkedHashMap<>();

        @Override
        public void setEquippedCurio(String identifier, int index, ItemStack stack) {
            List<ItemStack> list = slots.computeIfAbsent(identifier, k -> new ArrayList<>());
            while (list.size() <= index) list.add(ItemStack.f_41583_);
            list.set(index, stack);
        }

        @Override
        public boolean isEquipped(Item item) { return findFirstCurio(item).isPresent(); }

        @Override
        public Optional<SlotResult> findFirstCurio(Item item) { return findCurios(item).stream().findFirst(); }

        @Override
        public List<SlotResult> findCurios(Item item) {
            List<SlotResult> out = new ArrayList<>();
            slots.forEach((id, list) -> {
                for (int i = 0; i < list.size(); i++)
                    if (list.get(i).m_150930_(item)) out.add(new SlotResult(id, i, list.get(i)));
            });
            return out;
        }
    }
}

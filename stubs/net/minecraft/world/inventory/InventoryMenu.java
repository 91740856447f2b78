// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The player's own menu: the 36 inventory slots and a 2x2 crafting grid without slots of its own (armour slots are left out). */
public class InventoryMenu extends AbstractContainerMenu {
    public static final ResourceLocation f_39692_ = new ResourceLocation("f_39692_");
    public static final ResourceLocation f_39693_ = new ResourceLocation("f_39693_");
    public static final ResourceLocation f_39694_ = new ResourceLocation("f_39694_");
    public static final ResourceLocation f_39695_ = new ResourceLocation("f_39695_");
    public static final ResourceLocation f_39696_ = new ResourceLocation("f_39696_");
    public static final ResourceLocation f_39697_ = new ResourceLocation("f_39697_");
    private final CraftingContainer craftSlots = new TransientCraftingContainer(this, 2, 2);
    private final Player owner;

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, 0);
        this.owner = owner;
        // nothing draws: every slot sits at 0, 0
        for (int i = 9; i < 36; i++) m_38897_(new Slot(inventory, i, 0, 0));
        for (int i = 0; i < 9; i++) m_38897_(new Slot(inventory, i, 0, 0));
    }

    public CraftingContainer m_39730_() { return craftSlots; }
    @Override public boolean m_6875_(Player player) { return true; }
    @Override public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_(), original = stack.m_41777_();
        if (index < 27 ? !m_38903_(stack, 27, 36, false) : !m_38903_(stack, 0, 27, false)) return ItemStack.f_41583_;
        if (stack.m_41619_()) slot.m_269060_(ItemStack.f_41583_); else slot.m_6654_();
        return original;
    }
}

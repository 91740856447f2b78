// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

// Three slots (input, fuel, result) and four data values (lit time, lit duration, cooking progress, total).
public abstract class AbstractFurnaceBlockEntity extends BaseContainerBlockEntity {
    protected NonNullList<ItemStack> f_58310_ = NonNullList.m_122780_(3, ItemStack.f_41583_);
    private final RecipeType<?> recipeType;
    private int litTime;
    private int litDuration;
    private int cookingProgress;
    private int cookingTotalTime;

    protected final ContainerData f_58311_ = new ContainerData() {
        public int m_6413_(int index) {
            return switch (index) {
                case 0 -> litTime;
                case 1 -> litDuration;
                case 2 -> cookingProgress;
                case 3 -> cookingTotalTime;
                default -> 0;
            };
        }

        public void m_8050_(int index, int value) {
            switch (index) {
                case 0 -> litTime = value;
                case 1 -> litDuration = value;
                case 2 -> cookingProgress = value;
                case 3 -> cookingTotalTime = value;
                default -> { }
            }
        }

        public int m_6499_() {
            return 4;
        }
    };

    protected AbstractFurnaceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, RecipeType<?> recipeType) {
        super(type, pos, state);
        this.recipeType = recipeType;
    }

    // One furnace tick. No recipe or fuel data is served, so nothing is cooked or burnt here: the flame
    // only burns down.
    public static void m_155013_(Level level, BlockPos pos, BlockState state, AbstractFurnaceBlockEntity be) {
        if (be.litTime > 0) {
            be.litTime--;
            be.m_6596_();
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        f_58310_ = NonNullList.m_122780_(m_6643_(), ItemStack.f_41583_);
        ContainerHelper.m_18980_(tag, f_58310_);
        // This reads the keys lit, progress and total, unlike vanilla, which uses BurnTime,
        // CookTime and CookTimeTotal and recomputes litDuration from the fuel slot; here
        // litDuration is not restored.
        litTime = tag.m_128451_("lit");
        cookingProgress = tag.m_128451_("progress");
        cookingTotalTime = tag.m_128451_("total");
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("lit", litTime);
        tag.m_128405_("progress", cookingProgress);
        tag.m_128405_("total", cookingTotalTime);
        ContainerHelper.m_18973_(tag, f_58310_);
    }

    @Override
    public int m_6643_() {
        return f_58310_.size();
    }

    @Override
    public boolean m_7983_() {
        for (ItemStack s : f_58310_) if (!s.m_41619_()) return false;
        return true;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return f_58310_.get(slot);
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        return ContainerHelper.m_18969_(f_58310_, slot, amount);
    }

    @Override
    public ItemStack m_8016_(int slot) {
        return ContainerHelper.m_18966_(f_58310_, slot);
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        // Unlike vanilla, putting a new item in the input slot here does not reset the cooking
        // progress or the total cook time.
        f_58310_.set(slot, stack);
        if (stack.m_41613_() > m_6893_()) stack.m_41764_(m_6893_());
    }

    @Override
    public void m_6211_() {
        f_58310_.clear();
    }
}

// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import java.util.List;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.registries.ForgeRegistries;

public class Item implements ItemLike {
    // plain ids made from the field names
    protected static final java.util.UUID f_41374_ = java.util.UUID.nameUUIDFromBytes("f_41374_".getBytes());
    protected static final java.util.UUID f_41375_ = java.util.UUID.nameUUIDFromBytes("f_41375_".getBytes());
    /** Block -> its item, filled by BlockItem (Block.asItem reads it). */
    public static final java.util.Map<net.minecraft.world.level.block.Block, Item> BY_BLOCK = new java.util.HashMap<>();
    protected final int maxStackSize;
    protected final int maxDamage;
    protected final Rarity rarity;
    @Nullable protected final Item craftingRemainingItem;
    @Nullable protected final FoodProperties foodProperties;
    protected final boolean fireResistant;
    protected final boolean canRepair;
    private String descriptionId;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.rarity = properties.rarity;
        this.craftingRemainingItem = properties.craftingRemainingItem;
        this.foodProperties = properties.foodProperties;
        this.fireResistant = properties.fireResistant;
        this.canRepair = properties.canRepair;
    }

    @Override public Item m_5456_() { return this; }

    public Component m_41466_() { return Component.m_237115_(m_5524_()); }
    public int getMaxStackSize(ItemStack stack) { return maxStackSize; }
    public int getMaxDamage(ItemStack stack) { return maxDamage; }
    public boolean isDamageable(ItemStack stack) { return maxDamage > 0; }
    public Rarity rarity() { return rarity; }
    @Nullable public FoodProperties getFoodProperties(ItemStack stack, @Nullable LivingEntity entity) { return foodProperties; }
    public boolean hasCraftingRemainingItem(ItemStack stack) { return craftingRemainingItem != null; }
    public ItemStack getCraftingRemainingItem(ItemStack stack) { return craftingRemainingItem == null ? ItemStack.f_41583_ : new ItemStack(craftingRemainingItem); }

    public String m_5524_() {
        if (descriptionId == null) {
            ResourceLocation key = ForgeRegistries.ITEMS.getKey(this);
            descriptionId = key == null ? "item.unregistered" : "item." + key.m_135827_() + "." + key.m_135815_().replace('/', '.');
        }
        return descriptionId;
    }
    public String m_5671_(ItemStack stack) { return m_5524_(); }
    public Component m_7626_(ItemStack stack) { return Component.m_237115_(m_5671_(stack)); }

    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Vanilla first checks that the player can eat (unless the food may always be eaten) and
        // fails otherwise; this starts eating whenever the item has food properties.
        if (foodProperties != null) { player.m_6672_(hand); return InteractionResultHolder.m_19096_(stack); }
        return InteractionResultHolder.m_19098_(stack);
    }
    public InteractionResult m_6225_(UseOnContext context) { return InteractionResult.PASS; }
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) { return InteractionResult.PASS; }
    /**
     * Vanilla eating applies the food's hunger, saturation and effects, and does not shrink the
     * stack in creative mode; this only removes one item.
     */
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) { if (foodProperties != null) stack.m_41774_(1); return stack; }
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeLeft) { }
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int remaining) { }
    public void onStopUsing(ItemStack stack, LivingEntity entity, int count) { }
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) { }
    public void m_7836_(ItemStack stack, Level level, Player player) { }
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) { }
    public boolean m_5812_(ItemStack stack) { return stack.m_41793_(); }
    public boolean m_8120_(ItemStack stack) { return maxStackSize == 1 && isDamageable(stack); }
    public int m_6473_() { return 0; }
    public int getEnchantmentValue(ItemStack stack) { return m_6473_(); }
    public boolean canApplyAtEnchantingTable(ItemStack stack, Enchantment enchantment) { return enchantment.f_44672_.m_7454_(stack.m_41720_()); }
    public boolean m_6832_(ItemStack stack, ItemStack repair) { return false; }
    /**
     * Vanilla food takes 32 ticks, or 16 for fast food.
     */
    public int m_8105_(ItemStack stack) { return foodProperties != null ? 20 : 0; } // plain: food takes a second
    public UseAnim m_6164_(ItemStack stack) { return foodProperties != null ? UseAnim.EAT : UseAnim.NONE; }
    public boolean m_142522_(ItemStack stack) { return stack.m_41768_(); }
    // nothing draws the bar: neutral width and colour
    public int m_142158_(ItemStack stack) { return 0; }
    public int m_142159_(ItemStack stack) { return 0; }
    public float m_8102_(ItemStack stack, BlockState state) { return 1.0F; }
    public boolean m_142095_() { return true; }
    public boolean canPerformAction(ItemStack stack, ToolAction action) { return false; }
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) { return false; }
    public boolean m_6777_(BlockState state, Level level, BlockPos pos, Player player) { return true; }
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) { return false; }
    public boolean m_6813_(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity entity) { return false; }
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) { return ImmutableMultimap.of(); }
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) { return m_7167_(slot); }

    // Forge hooks the mod overrides
    public void initializeClient(Consumer<IClientItemExtensions> consumer) { }
    public boolean onEntitySwing(ItemStack stack, LivingEntity entity) { return false; }
    public boolean onLeftClickEntity(ItemStack stack, Player player, Entity entity) { return false; }
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) { return !oldStack.equals(newStack); }
    /**
     * Forge's default gives true for armour of the gold material; here it is always false.
     */
    public boolean makesPiglinsNeutral(ItemStack stack, LivingEntity wearer) { return false; }
    public boolean canElytraFly(ItemStack stack, LivingEntity entity) { return false; }
    public boolean elytraFlightTick(ItemStack stack, LivingEntity entity, int flightTicks) { return false; }
    public boolean canDisableShield(ItemStack stack, ItemStack shield, LivingEntity entity, LivingEntity attacker) { return this instanceof AxeItem; }
    public int getBurnTime(ItemStack stack, @Nullable RecipeType<?> type) { return -1; }
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) { return InteractionResult.PASS; }
    @Nullable public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) { return null; }

    @Override public String toString() { ResourceLocation k = ForgeRegistries.ITEMS.getKey(this); return k == null ? super.toString() : k.m_135815_(); }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        @Nullable Item craftingRemainingItem;
        Rarity rarity = Rarity.COMMON;
        @Nullable FoodProperties foodProperties;
        boolean fireResistant;
        boolean canRepair = true;

        public Properties m_41489_(FoodProperties food) { this.foodProperties = food; return this; }
        public Properties m_41487_(int max) {
            if (maxDamage > 0) throw new RuntimeException("Unable to have damage AND stack.");
            this.maxStackSize = max; return this;
        }
        public Properties m_41503_(int durability) { this.maxDamage = durability; this.maxStackSize = 1; return this; }
        public Properties m_41495_(Item remainder) { this.craftingRemainingItem = remainder; return this; }
        public Properties m_41497_(Rarity rarity) { this.rarity = rarity; return this; }
        public Properties m_41486_() { this.fireResistant = true; return this; }
        public Properties setNoRepair() { this.canRepair = false; return this; }
    }
}

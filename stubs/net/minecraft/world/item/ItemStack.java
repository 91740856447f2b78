// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.item;

import com.google.common.collect.Multimap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((Item) null);
    public static final ItemStack EMPTY = f_41583_;

    @Nullable private final Item item;
    private int count;
    @Nullable private CompoundTag tag;

    public ItemStack(ItemLike item) { this(item, 1); }
    public ItemStack(ItemLike item, int count) { this(item, count, null); }
    public ItemStack(ItemLike item, int count, @Nullable CompoundTag tag) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
        this.tag = tag;
    }

    public static ItemStack m_41712_(CompoundTag nbt) {
        // A malformed id throws from here, whereas vanilla catches that and returns the empty
        // stack.
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(nbt.m_128461_("id")));
        if (item == null || nbt.m_128451_("Count") <= 0) return f_41583_;
        return new ItemStack(item, nbt.m_128451_("Count"), nbt.m_128441_("tag") ? nbt.m_128469_("tag").m_6426_() : null);
    }
    public CompoundTag m_41739_(CompoundTag nbt) {
        ResourceLocation key = item == null ? null : ForgeRegistries.ITEMS.getKey(item);
        nbt.m_128359_("id", key == null ? "minecraft:air" : key.toString());
        nbt.m_128344_("Count", (byte) count);
        if (tag != null) nbt.m_128365_("tag", tag.m_6426_());
        return nbt;
    }

    /**
     * Unlike vanilla, a stack of the air item with a positive count does not count as empty here.
     */
    public boolean m_41619_() { return this == f_41583_ || item == null || count <= 0; }
    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; }
    public int m_41613_() { return m_41619_() ? 0 : count; }
    public void m_41764_(int count) { if (this != f_41583_) this.count = count; }
    public void m_41769_(int n) { m_41764_(count + n); }
    public void m_41774_(int n) { m_41769_(-n); }
    public ItemStack m_41777_() { return m_41619_() ? f_41583_ : new ItemStack(item, count, tag == null ? null : tag.m_6426_()); }
    public ItemStack m_255036_(int n) { if (m_41619_()) return f_41583_; ItemStack s = m_41777_(); s.m_41764_(n); return s; }
    public ItemStack m_41620_(int n) {
        int k = Math.min(n, m_41613_());
        ItemStack out = m_255036_(k);
        m_41774_(k);
        return out;
    }

    public boolean m_150930_(Item other) { return m_41720_() == other; }
    public boolean m_204117_(TagKey<Item> key) { return false; } // no tag data in the stand-in
    public static boolean m_41656_(ItemStack a, ItemStack b) { return a.m_41720_() == b.m_41720_(); }
    public static boolean m_150942_(ItemStack a, ItemStack b) { return a.m_41720_() == b.m_41720_() && Objects.equals(a.tag, b.tag); }
    public static boolean m_41728_(ItemStack a, ItemStack b) {
        if (a.m_41619_() && b.m_41619_()) return true;
        return !a.m_41619_() && !b.m_41619_() && a.m_41613_() == b.m_41613_() && m_150942_(a, b);
    }

    // ---- tag
    @Nullable public CompoundTag m_41783_() { return tag; }
    public boolean m_41782_() { return !m_41619_() && tag != null && !tag.m_128456_(); }
    public CompoundTag m_41784_() { if (tag == null) tag = new CompoundTag(); return tag; }
    public void m_41751_(@Nullable CompoundTag t) { this.tag = t; }
    public CompoundTag m_41698_(String key) {
        CompoundTag t = m_41784_();
        if (!t.m_128425_(key, 10)) t.m_128365_(key, new CompoundTag());
        return t.m_128469_(key);
    }
    @Nullable public CompoundTag m_41737_(String key) { return tag != null && tag.m_128425_(key, 10) ? tag.m_128469_(key) : null; }
    public void m_41700_(String key, Tag value) { m_41784_().m_128365_(key, value); }

    // ---- name
    public Component m_41786_() {
        CompoundTag display = m_41737_("display");
        // Vanilla parses the stored Name as JSON text; here the string is shown as it is.
        if (display != null && display.m_128425_("Name", 8)) return Component.m_237113_(display.m_128461_("Name"));
        return m_41720_().m_7626_(this);
    }
    /** The custom name is kept as its plain text. */
    public ItemStack m_41714_(@Nullable Component name) {
        if (name == null) { m_41787_(); return this; }
        m_41698_("display").m_128359_("Name", name.getString());
        return this;
    }
    public void m_41787_() {
        CompoundTag display = m_41737_("display");
        if (display != null) { display.m_128473_("Name"); if (display.m_128456_()) tag.m_128473_("display"); }
        if (tag != null && tag.m_128456_()) tag = null;
    }
    public boolean m_41788_() { CompoundTag d = m_41737_("display"); return d != null && d.m_128425_("Name", 8); }
    public boolean m_41790_() { return m_41720_().m_5812_(this); }

    // ---- damage
    public int m_41741_() { return m_41720_().getMaxStackSize(this); }
    public int m_41776_() { return m_41720_().getMaxDamage(this); }
    public boolean m_41763_() { return !m_41619_() && m_41720_().isDamageable(this) && (tag == null || !tag.m_128471_("Unbreakable")); }
    public boolean m_41768_() { return m_41763_() && m_41773_() > 0; }
    public int m_41773_() { return tag == null ? 0 : tag.m_128451_("Damage"); }
    public void m_41721_(int damage) { m_41784_().m_128405_("Damage", Math.max(0, damage)); }
    public <T extends LivingEntity> void m_41622_(int amount, T entity, Consumer<T> onBroken) {
        // Unlike vanilla, this damages on both sides and in creative mode, ignores Unbreaking, and
        // fires no Forge hook or stat.
        if (!m_41763_() || amount <= 0) return;
        int d = m_41773_() + amount;
        m_41721_(d);
        if (d >= m_41776_()) {
            onBroken.accept(entity);
            m_41774_(1);
            m_41721_(0);
        }
    }

    // ---- enchantments
    public boolean m_41792_() { return m_41720_().m_8120_(this) && !m_41793_(); }
    public boolean m_41793_() { return tag != null && !tag.m_128437_("Enchantments", 10).isEmpty(); }
    public void m_41663_(Enchantment enchantment, int level) {
        // Vanilla appends a new entry to the Enchantments list even when one already exists; going
        // through the map here replaces the existing level.
        Map<Enchantment, Integer> map = EnchantmentHelper.m_44831_(this);
        map.put(enchantment, level);
        EnchantmentHelper.m_44865_(map, this);
    }

    // ---- item delegates
    public float m_41691_(BlockState state) { return m_41720_().m_8102_(this, state); }
    public boolean m_41735_(BlockState state) { return m_41720_().isCorrectToolForDrops(this, state); }
    public int m_41779_() { return m_41720_().m_8105_(this); }
    public Multimap<Attribute, AttributeModifier> m_41638_(EquipmentSlot slot) { return m_41720_().getAttributeModifiers(slot, this); }
    public boolean canPerformAction(ToolAction action) { return m_41720_().canPerformAction(this, action); }
    public boolean hasCraftingRemainingItem() { return m_41720_().hasCraftingRemainingItem(this); }
    public ItemStack getCraftingRemainingItem() { return m_41720_().getCraftingRemainingItem(this); }
    /**
     * Vanilla lets a plain item match only the main hand (shields match the off hand); here a
     * plain item matches either hand.
     */
    public boolean canEquip(EquipmentSlot slot, Entity entity) { return m_41720_() instanceof Equipable e ? e.m_40402_() == slot : slot.m_20743_() == EquipmentSlot.Type.HAND; }

    @Override public String toString() { return m_41613_() + " " + m_41720_(); }
}

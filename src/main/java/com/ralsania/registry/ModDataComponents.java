/*
 * Typed access to values stored as named entries in an ItemStack's compound tag. Key implements
 * get, getOrDefault, set and remove once, around a single entry name, and each private subclass
 * supplies only read and write for one value type: boolean, int, ResourceLocation or a nested
 * ItemStack. The public constants bind each entry name to one of those types. get and remove
 * accept a stack whose m_41783_ result is null, while set always writes through the compound
 * returned by m_41784_.
 */
package com.ralsania.registry;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * One typed key per mod NBT tag. Every magical property of an item lives in
 * exactly one named tag on its {@link ItemStack} ("MagicX"), behind a typed
 * key so the read/write contract is owned in one place.
 */
public final class ModDataComponents {

    /**
     * The private constructor means the class cannot be instantiated; it only holds the static
     * keys.
     */
    private ModDataComponents() {}

    /**
     * The constructor is package-private, so only classes in this package can create keys, and
     * name is fixed for the key's lifetime.
     */
    public static abstract class Key<T> {
        protected final String name;

        Key(String name) { this.name = name; }

        /** @return the stored value, or null when no tag is present. */
        @Nullable
        public T get(ItemStack stack) {
            CompoundTag tag = stack.m_41783_();
            // Checking m_128441_(name) first means a missing entry yields null instead of whatever
            // read would produce for an absent name. A null compound also yields null.
            return tag != null && tag.m_128441_(name) ? read(tag) : null;
        }

        /** "Absent" means `def`. */
        public T getOrDefault(ItemStack stack, T def) {
            // def covers both a missing compound and a missing entry. A stored value is returned
            // even when it is the type's zero value: a stored 0 under SPAWNER_COLOR comes back as
            // 0, not def.
            T value = get(stack);
            return value != null ? value : def;
        }

        public void set(ItemStack stack, T value) {
            // The compound comes from m_41784_ rather than m_41783_, whose result can be null, as
            // get shows.
            write(stack.m_41784_(), value);
        }

        /** Removes the tag (dropping the NBT compound entirely when empty). */
        public void remove(ItemStack stack) {
            CompoundTag tag = stack.m_41783_();
            if (tag != null && tag.m_128441_(name)) {
                tag.m_128473_(name);
                // This only runs when the entry existed, so removing an absent key leaves the
                // stack untouched. When this was the last entry, the stack ends with no compound,
                // which is the null case get already handles.
                if (tag.m_128456_()) stack.m_41751_(null);
            }
        }

        /**
         * read is only reached from get after the entry is known to exist. The subclasses unbox or
         * dereference the value passed to write, so it must be non-null.
         */
        protected abstract T read(CompoundTag tag);
        protected abstract void write(CompoundTag tag, T value);
    }

    private static final class BoolKey extends Key<Boolean> {
        BoolKey(String name) { super(name); }
        @Override protected Boolean read(CompoundTag t) { return t.m_128471_(name); }
        @Override protected void write(CompoundTag t, Boolean v) { t.m_128379_(name, v); }
    }

    private static final class IntKey extends Key<Integer> {
        IntKey(String name) { super(name); }
        @Override protected Integer read(CompoundTag t) { return t.m_128451_(name); }
        @Override protected void write(CompoundTag t, Integer v) { t.m_128405_(name, v); }
    }

    private static final class RlKey extends Key<ResourceLocation> {
        RlKey(String name) { super(name); }
        @Override protected ResourceLocation read(CompoundTag t) { return ResourceLocation.m_135820_(t.m_128461_(name)); }
        /**
         * Stored as the ResourceLocation's toString text and parsed back through m_135820_.
         */
        @Override protected void write(CompoundTag t, ResourceLocation v) { t.m_128359_(name, v.toString()); }
    }

    private static final class StackKey extends Key<ItemStack> {
        StackKey(String name) { super(name); }
        @Override protected ItemStack read(CompoundTag t) { return ItemStack.m_41712_(t.m_128469_(name)); }
        /**
         * The nested stack is written by m_41739_ into a fresh CompoundTag stored under name, and
         * rebuilt from that compound by ItemStack.m_41712_.
         */
        @Override protected void write(CompoundTag t, ItemStack v) { t.m_128365_(name, v.m_41739_(new CompoundTag())); }
    }

    // ===== Items =====

    public static final Key<ResourceLocation> LEAF_SKIN = new RlKey("MagicLeafSkin");
    /**
     * Each constant pairs a distinct entry name with one value type. Two constants sharing a name
     * would overwrite each other's entry and read it back as the wrong type.
     */
    public static final Key<Boolean> GOLDEN = new BoolKey("MagicGolden");
    public static final Key<Integer> SPAWNER_COLOR = new IntKey("MagicSpawnerColor");
    public static final Key<Integer> REDSTONE_COLOR = new IntKey("MagicRedstoneColor");
    public static final Key<Integer> WOLF_EYES = new IntKey("MagicWolfEyes");
    public static final Key<Boolean> WOLF_SNOW = new BoolKey("MagicWolfSnow");
    public static final Key<ResourceLocation> GILDED_ORIGIN = new RlKey("MagicGildedOrigin");
    public static final Key<ItemStack> SPAWNER_ARROW = new StackKey("MagicSpawnerArrow");
    public static final Key<ResourceLocation> CHEST_SKIN = new RlKey("MagicChestSkin");
    public static final Key<Integer> MANA_REINFORCE = new IntKey("MagicManaReinforce");
    public static final Key<Boolean> SOUL_CONVERTER = new BoolKey("MagicSoulConverter");
    public static final Key<Boolean> FROM_TALISMAN = new BoolKey("MagicFromTalisman");
    public static final Key<Boolean> TNT_ACTIVE = new BoolKey("MagicTntActive");
    public static final Key<Boolean> FIRE_RED = new BoolKey("MagicFireRed");
    public static final Key<Boolean> VOID_SOLAR = new BoolKey("MagicVoidSolar");
    public static final Key<Boolean> REDSTONE_UNSTABLE = new BoolKey("MagicRedstoneUnstable");
    public static final Key<Boolean> SCULK_PURPLE = new BoolKey("MagicSculkPurple");
    public static final Key<Integer> SWORD_POWER = new IntKey("MagicSwordPower");
    public static final Key<ResourceLocation> SOUL_DNA = new RlKey("MagicSoulDna");
    public static final Key<ResourceLocation> SPAWNER_MOB = new RlKey("MagicSpawnerMob");
}

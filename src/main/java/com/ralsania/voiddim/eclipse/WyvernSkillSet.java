/*
 * Holds a wyvern's learned skills in an EnumSet and its equipped skills in an array indexed by
 * category ordinal, one slot per category. defaults and load both finish with fillMandatory, so
 * sets built through them start with BREATH, BASIC and DODGE filled, and unequip refuses to clear
 * those categories. The equipped array packs into one int for syncing and is decoded one category
 * at a time with unpack. save and load round-trip the whole state through a compound tag of skill
 * id strings.
 */
package com.ralsania.voiddim.eclipse;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/**
 * Evcil ejderin öğrendiği yetenekler ve kategori başına takılı olan yetenek.
 * Zorunlu kategoriler hiçbir zaman boş bırakılmaz.
 */
public final class WyvernSkillSet {
    public static final String TAG = "WyvernSkills";

    private final EnumSet<WyvernSkill> learned = EnumSet.noneOf(WyvernSkill.class);
    /**
     * Indexed by Category ordinal; a null entry means the slot is empty.
     */
    private final WyvernSkill[] equipped =
            new WyvernSkill[WyvernSkill.Category.values().length];

    /** Doğuştan yetenekleri bilen, fiziksel kategoride Predatory Dive takılı set. */
    public static WyvernSkillSet defaults() {
        WyvernSkillSet s = new WyvernSkillSet();
        for (WyvernSkill k : WyvernSkill.values()) if (k.innate) s.learned.add(k);
        // PREDATORY_DIVE is innate, so the loop above has already marked it as learned before it
        // is placed here.
        s.equipped[WyvernSkill.Category.PHYSICAL.ordinal()] = WyvernSkill.PREDATORY_DIVE;
        s.fillMandatory();
        return s;
    }

    /** Boş zorunlu kategorilere başlangıç yeteneğini öğretip takar. */
    private void fillMandatory() {
        for (WyvernSkill.Category c : WyvernSkill.Category.values()) {
            // Skips optional categories, filled slots and categories without a starter. Each
            // starter is also added to learned, so an equipped skill is always a known one.
            if (!c.mandatory() || equipped[c.ordinal()] != null || c.starter() == null) continue;
            learned.add(c.starter());
            equipped[c.ordinal()] = c.starter();
        }
    }

    public boolean knows(WyvernSkill s) {
        return learned.contains(s);
    }

    public EnumSet<WyvernSkill> learned() {
        // Hands out a new set, so changes made by callers do not reach this object.
        return EnumSet.copyOf(learned.isEmpty() ? EnumSet.noneOf(WyvernSkill.class) : learned);
    }

    /** Yeteneği öğretir; zaten biliniyorsa false. */
    public boolean learn(WyvernSkill s) {
        // EnumSet.add returns false when the skill is already present, and nothing changes in that
        // case.
        return learned.add(s);
    }

    @Nullable
    public WyvernSkill equipped(WyvernSkill.Category c) {
        return equipped[c.ordinal()];
    }

    /** Bilinen ve takılabilir bir yeteneği kendi kategorisine takar; aksi halde false. */
    public boolean equip(WyvernSkill s) {
        if (!knows(s) || !s.category.equippable()) return false;
        // Replaces whatever the slot held, so equipping into a mandatory category never leaves it
        // empty.
        equipped[s.category.ordinal()] = s;
        return true;
    }

    /** Zorunlu olmayan kategorinin yuvasını boşaltır. */
    public void unequip(WyvernSkill.Category c) {
        // Calls for BREATH, BASIC or DODGE are ignored without notice.
        if (!c.mandatory()) equipped[c.ordinal()] = null;
    }

    /** Senkron yükü: kategori başına beş bit (0 = boş, aksi halde sıra numarası + 1). */
    public int packEquip() {
        int v = 0;
        for (int i = 0; i < equipped.length; i++)
            v |= (equipped[i] == null ? 0 : equipped[i].ordinal() + 1) << (i * 5);
        return v;
    }

    @Nullable
    public static WyvernSkill unpack(int packed, WyvernSkill.Category c) {
        // Shifts the category's field down, masks five bits and subtracts one, so an empty field
        // becomes -1 and yields null. For BASIC, (10879105 >> 15) & 31 = 12, giving ordinal 11,
        // which is BITE.
        return WyvernSkill.byOrdinal(((packed >> (c.ordinal() * 5)) & 31) - 1);
    }

    // ----------------------------------------------------- kayıt

    public CompoundTag save() {
        // Builds the inner tag only. load expects this tag nested under TAG inside the entity tag.
        CompoundTag t = new CompoundTag();
        ListTag list = new ListTag();
        for (WyvernSkill s : learned) list.add(StringTag.m_129297_(s.id));
        t.m_128365_("Learned", list);
        for (WyvernSkill.Category c : WyvernSkill.Category.values()) {
            WyvernSkill s = equipped[c.ordinal()];
            // Empty slots are left out, and each slot is keyed by the lowercase category id, such
            // as basic.
            if (s != null) t.m_128359_(c.id(), s.id);
        }
        return t;
    }

    public static WyvernSkillSet load(CompoundTag entityTag) {
        // 10 is the compound tag type, so a missing or non-compound WyvernSkills entry yields a
        // fresh default set.
        if (!entityTag.m_128425_(TAG, 10)) return defaults();
        CompoundTag t = entityTag.m_128469_(TAG);
        WyvernSkillSet s = new WyvernSkillSet();
        // 8 is the string tag type, and ids that match no skill are dropped.
        for (Tag e : t.m_128437_("Learned", 8)) {
            WyvernSkill k = WyvernSkill.byId(e.m_7916_());
            if (k != null) s.learned.add(k);
        }
        // Innate skills are added whether or not the saved list contains them.
        for (WyvernSkill k : WyvernSkill.values()) if (k.innate) s.learned.add(k);
        for (WyvernSkill.Category c : WyvernSkill.Category.values()) {
            WyvernSkill k = WyvernSkill.byId(t.m_128461_(c.id()));
            // A saved slot is restored only if it names a known skill of that same category.
            // Otherwise it stays empty, or fillMandatory fills it.
            if (k != null && k.category == c && s.knows(k)) s.equipped[c.ordinal()] = k;
        }
        s.fillMandatory();
        return s;
    }
}

/*
 * Lists every wyvern skill with its id, category, cooldown and rarity. Duration, one-off stamina
 * cost and per-second stamina drain come from switches that fall back to zero. Rarity carries an
 * ARGB colour and a translation key, while Category says which categories must always hold a skill
 * and which skill seeds each of them. Skills are looked up by string id (as used in scroll and
 * save tags) or by ordinal (as used by the packed equip value in WyvernSkillSet). Ids must
 * therefore stay unique, and the enum order matters to any packed value being decoded.
 */
package com.ralsania.voiddim.eclipse;

import java.util.Locale;

import javax.annotation.Nullable;

/**
 * Evcil ejderin öğrenebildiği yetenekler: kategori, bekleme süresi, nadirlik, süre ve
 * dayanıklılık bedelleri.
 */
public enum WyvernSkill {
    // ---- Nefes ----
    NORMAL_BREATH("normal_breath", Category.BREATH, 0, Rarity.BEGINNER),
    FIREBALL("fireball", Category.BREATH, 10, Rarity.RARE),
    /**
     * LASER has zero cooldown and zero staminaCost but a per-second drain of 7, so it costs
     * stamina only while it is sustained.
     */
    LASER("laser", Category.BREATH, 0, Rarity.EPIC),
    // ---- Fiziksel / hareket / kaçınma ----
    PREDATORY_DIVE("predatory_dive", Category.PHYSICAL, 200, Rarity.BEGINNER),
    TAIL_STRIKE("tail_strike", Category.PHYSICAL, 160, Rarity.RARE),
    SPINNING_CHARGE("spinning_charge", Category.PHYSICAL, 240, Rarity.EPIC),
    ANCESTRAL_ROAR("ancestral_roar", Category.PHYSICAL, 400, Rarity.EPIC),
    DISARMING_ROAR("disarming_roar", Category.PHYSICAL, 600, Rarity.LEGENDARY),
    DASH("dash", Category.MOBILITY, 60, Rarity.RARE),
    EVASIVE_SPIN("evasive_spin", Category.DODGE, 50, Rarity.BEGINNER),
    ALTITUDE_CHANGE("altitude_change", Category.MOBILITY, 100, Rarity.RARE),
    // ---- Temel saldırı ----
    BITE("bite", Category.BASIC, 0, Rarity.BEGINNER),
    /**
     * The thirteen constants have ordinals 0 to 12. WyvernSkillSet packs ordinal + 1 into five
     * bits, which hold values up to 31, so that payload fits at most 31 skills.
     */
    SCRATCH("scratch", Category.BASIC, 0, Rarity.RARE);

    /** Nadirlik ve ona ait ARGB rengi. */
    public enum Rarity {
        /**
         * Each colour carries a full alpha byte in its top eight bits, which the scroll tooltip
         * masks off before use.
         */
        BEGINNER(0xFFD8D8D8), RARE(0xFF55AAFF), EPIC(0xFFC060FF), LEGENDARY(0xFFFFB020);
        public final int color;

        Rarity(int color) { this.color = color; }

        public String langKey() {
            // For example, EPIC gives wyvern_rarity.ralsania.epic. Locale.ROOT keeps the
            // lowercasing the same under every default locale.
            return "wyvern_rarity.ralsania." + name().toLowerCase(Locale.ROOT);
        }
    }

    public enum Category {
        /**
         * Category ordinals index the equipped array in WyvernSkillSet and select its five-bit
         * packed fields, so these five categories use 25 bits.
         */
        BREATH, PHYSICAL, MOBILITY, BASIC, DODGE;

        public boolean equippable() {
            // Returns true for every category, so equip rejects a skill only when it is not known.
            return true;
        }

        /** Her zaman takılı bir yeteneği olması gereken kategoriler. */
        public boolean mandatory() {
            // PHYSICAL and MOBILITY are the only categories that may be left empty.
            return this == BREATH || this == BASIC || this == DODGE;
        }

        /** Zorunlu kategoriye varsayılan olarak takılan yetenek; yoksa null. */
        @Nullable
        public WyvernSkill starter() {
            // Each mandatory category maps to a BEGINNER, and therefore innate, skill. The
            // optional categories map to null.
            return switch (this) {
                case BREATH -> NORMAL_BREATH;
                case BASIC -> BITE;
                case DODGE -> EVASIVE_SPIN;
                default -> null;
            };
        }

        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public final String id;
    public final Category category;
    public final int cooldown;
    @Nullable
    public final Rarity rarity;
    /** Baştan bilinen yetenek ({@link Rarity#BEGINNER} nadirliğindekiler). */
    public final boolean innate;

    WyvernSkill(String id, Category category, int cooldown, @Nullable Rarity rarity) {
        this.id = id;
        this.category = category;
        this.cooldown = cooldown;
        this.rarity = rarity;
        // innate depends only on rarity, so NORMAL_BREATH, PREDATORY_DIVE, EVASIVE_SPIN and BITE
        // are known from the start.
        this.innate = rarity == Rarity.BEGINNER;
    }

    /** Yeteneğin süresi; süresiz yeteneklerde sıfır. */
    public int duration() {
        // The breaths, BITE and SCRATCH all fall through to the default of 0.
        return switch (this) {
            case PREDATORY_DIVE -> 44;
            case TAIL_STRIKE -> 14;
            case SPINNING_CHARGE -> 20;
            case ANCESTRAL_ROAR, DISARMING_ROAR -> 24;
            case DASH -> 10;
            case EVASIVE_SPIN -> 7;
            case ALTITUDE_CHANGE -> 8;
            default -> 0;
        };
    }

    /** Kullanım başına dayanıklılık bedeli. */
    public float staminaCost() {
        // LASER, BITE and SCRATCH cost nothing per use. NORMAL_BREATH costs 5 up front and also
        // drains 5 per second below.
        return switch (this) {
            case PREDATORY_DIVE -> 45;
            case TAIL_STRIKE -> 40;
            case SPINNING_CHARGE -> 50;
            case ANCESTRAL_ROAR -> 40;
            case DISARMING_ROAR -> 50;
            case DASH, EVASIVE_SPIN, ALTITUDE_CHANGE -> 10;
            case NORMAL_BREATH, FIREBALL -> 5;
            default -> 0;
        };
    }

    /** Sürekli yeteneklerde saniye başına dayanıklılık harcaması; ötekilerde sıfır. */
    public float staminaPerSecond() {
        return switch (this) {
            case NORMAL_BREATH -> 5;
            case LASER -> 7;
            default -> 0;
        };
    }

    /** Yeteneğin çeviri anahtarı. */
    public String langKey() {
        return "wyvern_skill.ralsania." + id;
    }

    @Nullable
    public static WyvernSkill byId(String id) {
        // A linear scan that returns the first matching skill. An unknown id gives null, and so
        // does a null id, because equals on a non-null string returns false for null.
        for (WyvernSkill s : values()) if (s.id.equals(id)) return s;
        return null;
    }

    @Nullable
    public static WyvernSkill byOrdinal(int o) {
        // Any out-of-range ordinal gives null, including the -1 that an empty packed slot decodes
        // to.
        return o < 0 || o >= values().length ? null : values()[o];
    }
}

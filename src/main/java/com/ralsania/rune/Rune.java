package com.ralsania.rune;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

/**
 * Runes — Japanese-themed socketables for gear.
 *
 * Each rune carries a {@link Rarity} (weight + colour), a {@code romaji} token
 * (English-friendly name) and a {@code symbol} (the kanji itself). Item compatibility
 * is expressed via a set of {@link Kind} targets; {@code null} means every kind.
 */
public enum Rune {

    // ── universal omni ──
    //  id                symbol  romaji     rarity                applies to
    UNBREAKABLE("\u92fc",  "Hagane",   Rarity.LEGENDARY,    null),             // 鋼 — steel
    /**
     * A null kinds set, as on the four universal runes, makes fits() true for every Kind, OTHER
     * included.
     */
    SOULBOUND  ("\u9b42",  "Tamashii", Rarity.EPIC,         null),             // 魂 — spirit
    MAGNET     ("\u78c1",  "Ji",       Rarity.COMMON,       null),             // 磁 — magnet
    REPAIR     ("\u7652",  "Iyashi",   Rarity.LEGENDARY,    null),             // 癒 — heal

    // ── universal combat ──
    ECHO       ("\u97ff",  "Hibiki",   Rarity.LEGENDARY, EnumSet.of(Kind.SWORD, Kind.DAGGER, Kind.AXE, Kind.GAUNTLET, Kind.BOW)),  // 響 — echo
    /**
     * Unlike ECHO, LUCK also fits PICKAXE and SHOVEL, so it is the one combat rune that can go on
     * those tools.
     */
    LUCK       ("\u5e78",  "K\u014d",  Rarity.EPIC,      EnumSet.of(Kind.SWORD, Kind.DAGGER, Kind.AXE, Kind.GAUNTLET, Kind.BOW, Kind.PICKAXE, Kind.SHOVEL)), // 幸 — fortune

    // ── melee ──
    LIFE_STEAL  ("\u5438",  "Ky\u016b", Rarity.COMMON,       EnumSet.of(Kind.SWORD, Kind.DAGGER)),              // 吸 — absorb
    DUAL_HAND   ("\u53cc",  "Futa",     Rarity.COMMON,       EnumSet.of(Kind.SWORD)),                           // 双 — twofold blade
    MANA_STEAL  ("\u596a",  "Ubai",     Rarity.RARE,         EnumSet.of(Kind.SWORD, Kind.DAGGER)),              // 奪 — rob
    PIERCING    ("\u8cab",  "Kan",      Rarity.EPIC,         EnumSet.of(Kind.SWORD, Kind.GAUNTLET)),            // 貫 — pierce

    // ── tool: pickaxe ──
    SMELT       ("\u6eb6",  "Y\u014d",  Rarity.COMMON,       EnumSet.of(Kind.PICKAXE)),                         // 溶 — smelt
    /**
     * Listed under pickaxe but also fits HELMET.
     */
    LUMIUS      ("\u5149",  "Hikari",   Rarity.EPIC,         EnumSet.of(Kind.PICKAXE, Kind.HELMET)),            // 光 — light
    /**
     * LUCKY and LUCK are separate runes, and byName needs the exact constant name to tell them
     * apart.
     */
    LUCKY       ("\u904b",  "Un",       Rarity.LEGENDARY,    EnumSet.of(Kind.PICKAXE)),
    VEIN        ("\u8108",  "Myaku",    Rarity.EPIC,         EnumSet.of(Kind.PICKAXE)),                         // 脈 — vein
    WIDE        ("\u5e83",  "Hiro",     Rarity.LEGENDARY,    EnumSet.of(Kind.PICKAXE, Kind.SHOVEL)),

    // ── tool: axe ──
    LUMBERJACK  ("\u6a39",  "Ki",       Rarity.COMMON,       EnumSet.of(Kind.AXE)),

    // ── tool: shield ──
    REFLECT     ("\u53cd",  "Han",      Rarity.LEGENDARY,    EnumSet.of(Kind.SHIELD)),
    HARDNESS    ("\u5805",  "Ken",      Rarity.RARE,         EnumSet.of(Kind.SHIELD)),                          // 堅 — tough
    FORCE_FIELD ("\u754c",  "Kai",      Rarity.EPIC,         EnumSet.of(Kind.SHIELD)),                          // 界 — field
    AGILITY     ("\u8fc5",  "Jin",      Rarity.LEGENDARY,    EnumSet.of(Kind.SHIELD)),                          // 迅 — swift

    // ── tool: dagger ──
    REGEN_BLOCK ("\u5c01",  "F\u016b",  Rarity.LEGENDARY,    EnumSet.of(Kind.DAGGER)),

    // ── weapon: bow ──
    MANA_HIT    ("\u7206",  "Baku",     Rarity.COMMON,       EnumSet.of(Kind.BOW)),                             // 爆 — explosive
    OVERCHARGE  ("\u77ac",  "Shun",     Rarity.RARE,         EnumSet.of(Kind.BOW)),
    RICOCHET    ("\u8df3",  "Ch\u014d", Rarity.RARE,         EnumSet.of(Kind.BOW)),                             // 跳 — bound

    // ── weapon: gauntlet ──
    COMBO       ("\u9023",  "Ren",      Rarity.LEGENDARY,    EnumSet.of(Kind.GAUNTLET)),

    // ── armour: helmet ──
    SAFETY      ("\u5b88",  "Mamori",   Rarity.RARE,         EnumSet.of(Kind.HELMET)),                          // 守 — guard
    /**
     * Listed under helmet but also fits CHEST.
     */
    MANA_BOOST  ("\u9b54",  "Ma",       Rarity.LEGENDARY,    EnumSet.of(Kind.HELMET, Kind.CHEST)),              // 魔 — mana
    FISH_EYES   ("\u9b5a",  "Gyo",      Rarity.EPIC,         EnumSet.of(Kind.HELMET)),

    // ── armour: chestplate ──
    SOLID_BODY  ("\u5ca9",  "Iwa",      Rarity.EPIC,         EnumSet.of(Kind.CHEST)),                           // 岩 — rock
    PHOENIX     ("\u9cf3",  "H\u014d",  Rarity.LEGENDARY,    EnumSet.of(Kind.CHEST)),                           // 鳳 — phoenix

    // ── armour: leggings ──
    IMPETUS     ("\u75be",  "Shitsu",   Rarity.RARE,         EnumSet.of(Kind.LEGS)),                            // 疾 — swift
    RUNNER      ("\u8d70",  "S\u014d",  Rarity.COMMON,       EnumSet.of(Kind.LEGS)),                            // 走 — run
    SNEAK       ("\u6f5c",  "Sen",      Rarity.EPIC,         EnumSet.of(Kind.LEGS)),                            // 潜 — sneak

    // ── armour: boots ──
    LIGHT_STEP  ("\u8efd",  "Kei",      Rarity.RARE,         EnumSet.of(Kind.BOOTS)),                           // 軽 — light step
    IMPACT      ("\u885d",  "Sh\u014d", Rarity.RARE,         EnumSet.of(Kind.BOOTS)),                           // 衝 — charge
    CLIMB       ("\u767b",  "T\u014d",  Rarity.LEGENDARY,    EnumSet.of(Kind.BOOTS)),                           // 登 — climb
    WATER_WALK  ("\u6c34",  "Sui",      Rarity.EPIC,         EnumSet.of(Kind.BOOTS));                           // 水 — water

    // ── data ──

    /** What kind of gear an item is. */
    public enum Kind {
        /**
         * max is 1 for HELMET and BOOTS, 3 for CHEST, LEGS and SHIELD, and 2 for every other kind.
         */
        HELMET(1), CHEST(3), LEGS(3), BOOTS(1), SWORD(2), DAGGER(2), AXE(2), PICKAXE(2), SHOVEL(2),
        SHIELD(3), BOW(2), GAUNTLET(2), OTHER(2);

        public final int max;

        Kind(int max) { this.max = max; }
    }

    /**
     * Rarity tier: weight (higher = more common) and colour.
     */
    public enum Rarity {
        /**
         * Weights total 95, so a roll proportional to weight gives COMMON 50/95 ≈ 53% and
         * LEGENDARY 6/95 ≈ 6%. Colours are packed as 0xRRGGBB.
         */
        COMMON   (50, 0xC8C8C8),
        RARE     (25, 0x55AAFF),
        EPIC     (14, 0xC060FF),
        LEGENDARY(6,  0xFFB020);

        public final int weight;
        public final int color;

        Rarity(int weight, int color) { this.weight = weight; this.color = color; }
    }

    public final String symbol;
    /** Romaji — English-friendly name for the kanji. */
    public final String romaji;
    public final Rarity rarity;
    /** Kinds this rune can be forged onto; {@code null} = "applies to everything" (the universals). */
    private final Set<Kind> kinds;

    /**
     * key() and byName both derive from name(), so renaming a constant changes its translation key
     * and the id byName accepts.
     */
    Rune(String symbol, String romaji, Rarity rarity, Set<Kind> kinds) {
        this.symbol = symbol; this.romaji = romaji; this.rarity = rarity; this.kinds = kinds;
    }

    /** True when the rune may be socketed on {@code kind}. */
    public boolean fits(Kind kind) {
        // The null test comes first so universals never reach contains. fits(null) is true for
        // universals and false for every other rune.
        return kinds == null || kinds.contains(kind);
    }

    /** Stable translation key — {@code rune.ralsania.<name lowercased>}. */
    public String key() { return "rune.ralsania." + name().toLowerCase(Locale.ROOT); }

    /** Look up a rune by its enum name; returns null for unknown ids. */
    public static Rune byName(String name) {
        // Matching is exact and case-sensitive: "lucky" returns null rather than LUCKY.
        try { return Rune.valueOf(name); }
        catch (IllegalArgumentException e) { return null; }
    }
}

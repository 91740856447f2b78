// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;

// Holds what the builder was given; loot is never rolled by the stand-in.
public class LootPool {
    private final String name;
    private final ConstantValue rolls;
    private final List<LootItemRandomChanceCondition> conditions;
    private final List<LootItem> entries;

    private LootPool(String name, ConstantValue rolls, List<LootItemRandomChanceCondition> conditions, List<LootItem> entries) {
        this.name = name;
        this.rolls = rolls;
        this.conditions = conditions;
        this.entries = entries;
    }

    public static Builder m_79043_() { return new Builder(); }

    public static class Builder {
        private String name;
        private ConstantValue rolls = ConstantValue.m_165692_(1.0F);
        private final List<LootItemRandomChanceCondition> conditions = new ArrayList<>();
        private final List<LootItem> entries = new ArrayList<>();

        public Builder name(String name) { this.name = name; return this; }

        public Builder m_165133_(ConstantValue rolls) { this.rolls = rolls; return this; }

        public Builder m_79080_(LootItemRandomChanceCondition condition) { conditions.add(condition); return this; }

        public Builder m_79076_(LootItem entry) { entries.add(entry); return this; }

        public LootPool m_79082_() { return new LootPool(name, rolls, List.copyOf(conditions), List.copyOf(entries)); }
    }
}

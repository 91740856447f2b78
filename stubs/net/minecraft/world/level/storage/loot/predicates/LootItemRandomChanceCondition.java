// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.level.storage.loot.predicates;

public class LootItemRandomChanceCondition {
    private final float chance;

    private LootItemRandomChanceCondition(float chance) { this.chance = chance; }

    public static LootItemRandomChanceCondition m_81927_(float chance) { return new LootItemRandomChanceCondition(chance); }
}

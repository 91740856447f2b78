// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel;
    private float exhaustionLevel;

    public void m_38707_(int food, float saturationMod) {
        foodLevel = Math.min(food + foodLevel, 20);
        saturationLevel = Math.min(saturationLevel + food * saturationMod, foodLevel);
    }
    public int m_38702_() { return foodLevel; }
    public void m_38705_(int food) { this.foodLevel = food; }
    public float m_38722_() { return saturationLevel; }
    public void m_38717_(float saturation) { this.saturationLevel = saturation; }
    public boolean m_38721_() { return foodLevel < 20; }
    public float m_150380_() { return exhaustionLevel; }
    public void m_38703_(float exhaustion) { this.exhaustionLevel += exhaustion; }
}

// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.food;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.world.effect.MobEffectInstance;

public class FoodProperties {
    private final int nutrition;
    private final float saturationModifier;
    private final boolean isMeat, canAlwaysEat;
    private final List<Effect> effects;

    FoodProperties(Builder b) {
        this.nutrition = b.nutrition; this.saturationModifier = b.saturationModifier; this.isMeat = b.isMeat;
        this.canAlwaysEat = b.canAlwaysEat; this.effects = List.copyOf(b.effects);
    }

    /**
     * Only the meat flag is readable here; Minecraft also exposes nutrition, saturation modifier,
     * always-eat and the effect list, which this stub stores without getters.
     */
    public boolean m_38746_() { return isMeat; }

    record Effect(Supplier<MobEffectInstance> effect, float probability) { }

    public static class Builder {
        private int nutrition;
        private float saturationModifier;
        private boolean isMeat, canAlwaysEat;
        private final List<Effect> effects = new ArrayList<>();

        public Builder m_38760_(int nutrition) { this.nutrition = nutrition; return this; }
        public Builder m_38758_(float saturationModifier) { this.saturationModifier = saturationModifier; return this; }
        public Builder m_38757_() { this.isMeat = true; return this; } // meat (the kraken tentacle)
        public Builder m_38765_() { this.canAlwaysEat = true; return this; }
        public Builder effect(Supplier<MobEffectInstance> effect, float probability) { effects.add(new Effect(effect, probability)); return this; }
        public FoodProperties m_38767_() { return new FoodProperties(this); }
    }
}

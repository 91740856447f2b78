// Stand-in for Minecraft Forge 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraftforge.fluids;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions;
import net.minecraftforge.common.SoundAction;

public class FluidType {
    private final Properties properties;

    /**
     * The properties are kept but none of Forge's getters, such as light level or density, exist
     * here, so nothing set on them is read back.
     */
    public FluidType(Properties properties) { this.properties = properties; }

    public void initializeClient(Consumer<IClientFluidTypeExtensions> consumer) {
    }

    public static final class Properties {
        private String descriptionId = "fluid_type";
        /**
         * Unset values stay 0 here. Forge's Properties start motion scale at 0.014, and density,
         * temperature and viscosity at 1000, 300 and 1000.
         */
        private double motionScale;
        private boolean canSwim = true, canDrown = true;
        private int lightLevel, density, temperature, viscosity;
        private Rarity rarity = Rarity.COMMON;
        private final Map<SoundAction, SoundEvent> sounds = new HashMap<>();

        private Properties() {
        }

        public static Properties create() { return new Properties(); }

        public Properties descriptionId(String descriptionId) { this.descriptionId = descriptionId; return this; }

        public Properties motionScale(double motionScale) { this.motionScale = motionScale; return this; }

        public Properties canSwim(boolean canSwim) { this.canSwim = canSwim; return this; }

        public Properties canDrown(boolean canDrown) { this.canDrown = canDrown; return this; }

        public Properties lightLevel(int lightLevel) { this.lightLevel = lightLevel; return this; }

        public Properties density(int density) { this.density = density; return this; }

        public Properties temperature(int temperature) { this.temperature = temperature; return this; }

        public Properties viscosity(int viscosity) { this.viscosity = viscosity; return this; }

        public Properties rarity(Rarity rarity) { this.rarity = rarity; return this; }

        public Properties sound(SoundAction action, SoundEvent sound) { sounds.put(action, sound); return this; }
    }
}

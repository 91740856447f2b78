// Stand-in for Minecraft Forge 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraftforge.common.capabilities;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Direction;
import net.minecraftforge.common.util.LazyOptional;

/** Base for the host objects that carry capabilities (block entities, entities, chunks): holds the attached providers. */
public abstract class CapabilityProvider<B> implements ICapabilityProvider {
    private final List<ICapabilityProvider> attached = new ArrayList<>();
    private boolean valid = true;

    /** Adds a provider, as an AttachCapabilitiesEvent handler would. */
    public void attachCapability(ICapabilityProvider provider) { attached.add(provider); }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        if (!valid) return LazyOptional.empty();
        for (ICapabilityProvider p : attached) {
            LazyOptional<T> found = p.getCapability(cap, side);
            if (found.isPresent()) return found;
        }
        return LazyOptional.empty();
    }

    public void invalidateCaps() { valid = false; }

    public void reviveCaps() { valid = true; }
}

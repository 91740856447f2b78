// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Which criteria of one advancement a player has; done when all are. */
public class AdvancementProgress {
    private final Map<String, Boolean> criteria = new LinkedHashMap<>();

    public AdvancementProgress(List<String> criteria) { for (String c : criteria) this.criteria.put(c, false); }

    public boolean m_8193_() { return !criteria.isEmpty() && !criteria.containsValue(false); }

    public Iterable<String> m_8219_() {
        List<String> out = new ArrayList<>();
        criteria.forEach((k, done) -> { if (!done) out.add(k); });
        return out;
    }

    /** marks a criterion done; false when unknown or already done */
    public boolean grant(String criterion) { return criteria.replace(criterion, false, true); }
}

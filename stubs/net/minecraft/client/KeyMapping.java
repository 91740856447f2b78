// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.settings.KeyConflictContext;

import java.util.ArrayList;
import java.util.List;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final KeyConflictContext context;
    private final InputConstants.Key key;
    private final String category;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, KeyConflictContext context, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.context = context;
        this.key = type.m_84895_(keyCode);
        this.category = category;
        ALL.add(this);
    }

    public String getName() { return name; }
    public String getCategory() { return category; }
    public InputConstants.Key getKey() { return key; }

    /** Counts one press on every mapping bound to that key. */
    public static void m_90835_(InputConstants.Key key) {
        for (KeyMapping k : ALL) if (k.key.equals(key)) k.clickCount++;
    }

    public boolean m_90857_() { return down; }

    public void m_7249_(boolean down) { this.down = down; }

    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /**
     * This stub ignores scanCode, so scancode-bound keys never match, unlike Minecraft.
     */
    public boolean m_90832_(int keyCode, int scanCode) {
        return key.m_84868_() == InputConstants.Type.KEYSYM && key.m_84873_() == keyCode;
    }

    /**
     * Unlike Forge, this stub checks neither the conflict context nor a key modifier.
     */
    public boolean isActiveAndMatches(InputConstants.Key key) { return this.key.equals(key); }

    public boolean m_90862_() { return key.m_84873_() < 0; }

    public Component m_90863_() { return Component.m_237115_(name); }
}

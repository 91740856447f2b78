// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

// Holds the levels and the player list; there is no server thread, so execute runs at once.
public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final RecipeManager recipes = new RecipeManager();
    private final Commands commands = new Commands();
    private int tickCount;

    // the keys of every level asked for, so that a subclass keeping its own levels still lists them
    private final Set<ResourceKey<Level>> keys = new LinkedHashSet<>();

    public MinecraftServer() {
        for (ResourceKey<Level> key : List.of(Level.f_46428_, Level.f_46429_, Level.f_46430_)) {
            keys.add(key);
            m_129880_(key);
        }
    }

    public ServerLevel m_129783_() { return m_129880_(Level.f_46428_); }

    // Every dimension asked for exists (the mod's own ones included).
    public ServerLevel m_129880_(ResourceKey<Level> key) {
        if (key == null) return null;
        keys.add(key);
        return levels.computeIfAbsent(key, k -> new ServerLevel(this, k));
    }

    public Iterable<ServerLevel> m_129785_() { return keys.stream().map(this::m_129880_).toList(); }

    public PlayerList m_6846_() { return playerList; }

    public ServerAdvancementManager m_129889_() { return advancements; }

    public RecipeManager m_129894_() { return recipes; }

    public Commands m_129892_() { return commands; }

    // The server's own source runs with the highest permission level.
    public CommandSourceStack m_129893_() { return new CommandSourceStack(this, 4); }

    public int m_129921_() { return tickCount; }

    public void execute(Runnable task) { task.run(); }
}

// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.level.gameevent;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

public class GameEvent {
    public static final GameEvent f_157792_ = new GameEvent("f_157792_");
    public static final GameEvent f_223705_ = new GameEvent("f_223705_");

    private final String name;

    public GameEvent(String name) { this.name = name; }

    @Override public String toString() { return name; }

    public record Context(Entity sourceEntity, BlockState affectedState) {
        public static Context m_223719_(Entity source, BlockState state) { return new Context(source, state); }
    }
}

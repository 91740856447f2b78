package com.ralsania.entity;

import net.minecraft.world.entity.Entity;

/** Client-side clock for a summon's age. Remembers the last start token synced
    from the server and maps it to a local start tick, so elapsed time runs
    smoothly on the client. On the server the token is used directly. */
public final class ClientStart {
    /**
     * MIN_VALUE marks "no token seen yet"; a real token of MIN_VALUE would count as first again.
     */
    private int seen = Integer.MIN_VALUE;
    private int start;

    /** Ticks since the server game time {@code serverStart}. The first token seen
        catches up by the game-time difference; later tokens restart from zero. */
    public float elapsed(Entity e, int serverStart, float pt) {
        if (!e.m_9236_().f_46443_) return (int) e.m_9236_().m_46467_() - serverStart + pt;
        if (serverStart != seen) {
            boolean first = seen == Integer.MIN_VALUE;
            seen = serverStart;
            // Example: game time 1000, serverStart 940, tick count 5 gives start −55 and elapsed
            // 60. The max(0, …) keeps a future token from setting start ahead of now.
            start = first ? e.f_19797_ - Math.max(0, (int) e.m_9236_().m_46467_() - serverStart) : e.f_19797_;
        }
        return (e.f_19797_ - start) + pt;
    }

    /** Ticks since the entity tick {@code serverTick}. For the first token seen,
        {@code firstIsOld} treats the summon as long since started; later tokens
        restart from zero. */
    public float sinceTick(Entity e, int serverTick, float pt, boolean firstIsOld) {
        if (!e.m_9236_().f_46443_) return e.f_19797_ - serverTick + pt;
        if (serverTick != seen) {
            boolean first = seen == Integer.MIN_VALUE;
            seen = serverTick;
            // The first token with firstIsOld sets start 100000 ticks back, so the elapsed time is
            // already large. Otherwise a token of 0 measures from tick 0, and any other token
            // measures from now.
            start = !first ? e.f_19797_
                    : firstIsOld ? e.f_19797_ - 100000 : serverTick == 0 ? 0 : e.f_19797_;
        }
        return (e.f_19797_ - start) + pt;
    }
}

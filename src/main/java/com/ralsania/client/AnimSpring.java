package com.ralsania.client;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Damped-spring integrator for smoothing animation values, keyed by entity id
 * and channel.
 *
 * <p>Time is the caller's own animation {@code age}; each step is clamped to at
 * most 5 units and integrated in substeps of at most 0.25. States unused for
 * 10 seconds are dropped.</p>
 */
public final class AnimSpring {

    private AnimSpring() {
    }

    /**
     * pos is returned to callers directly. Writing to the returned array changes the spring state,
     * and the next step overwrites it.
     */
    private static final class State {
        float[] pos;
        float[] vel;
        float age;
        long used;
    }

    private static final Map<Long, State> STATES = new HashMap<>();
    private static long lastPrune;

    /**
     * Steps channel {@code channel} of slot {@code entityId} toward {@code target}.
     * {@code omega} = natural frequency, {@code zeta} = damping ratio
     * (1.0 = critical, no overshoot). New or re-keyed channels, and channels whose
     * age went backwards, snap to target.
     */
    public static float[] step(int entityId, int channel, float[] target, float age,
            float omega, float zeta) {
        // The channel fills the low 8 bits, so channels 256 apart share a state. Example: id 3,
        // channel 1 gives key 769.
        long key = ((long) entityId << 8) | (channel & 0xFF);
        State s = STATES.get(key);
        long now = System.currentTimeMillis();
        // Only an age drop of more than 1 unit resets the spring. A smaller backward step only
        // makes dt 0.
        if (s == null || s.pos.length != target.length || age < s.age - 1.0F) {
            s = new State();
            s.pos = target.clone();
            s.vel = new float[target.length];
            s.age = age;
            STATES.put(key, s);
        }
        s.used = now;
        // Example: an age jump of 12 is clamped to 5, giving 20 substeps of 0.25.
        float dt = Math.min(5.0F, Math.max(0.0F, age - s.age));
        s.age = age;

        float k = omega * omega;
        float c = 2.0F * zeta * omega;
        while (dt > 0.0001F) {
            float h = Math.min(0.25F, dt);
            dt -= h;
            for (int i = 0; i < target.length; i++) {
                float acc = k * (target[i] - s.pos[i]) - c * s.vel[i];
                // Velocity is updated before position, and the new velocity moves the position.
                s.vel[i] += acc * h;
                s.pos[i] += s.vel[i] * h;
            }
        }

        // Pruning runs at most once every 5 seconds, so an idle state can remain for up to about
        // 15 seconds.
        if (now - lastPrune > 5000L) {
            lastPrune = now;
            Iterator<State> it = STATES.values().iterator();
            while (it.hasNext()) {
                if (now - it.next().used > 10_000L) {
                    it.remove();
                }
            }
        }
        return s.pos;
    }

    public static float step1(int entityId, int channel, float target, float age,
            float omega, float zeta) {
        // Each call allocates a new one-element array.
        return step(entityId, channel, new float[] {target}, age, omega, zeta)[0];
    }

    /** Smoothstep 0..1 -> 0..1 (ease-in-out). */
    public static float ease(float x) {
        x = Math.max(0.0F, Math.min(1.0F, x));
        return x * x * (3.0F - 2.0F * x);
    }

    public static float easeIn(float x) {
        x = Math.max(0.0F, Math.min(1.0F, x));
        return x * x * x;
    }
}

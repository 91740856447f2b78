// Stand-in for DataFixerUpper: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package com.mojang.datafixers;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.function.Function;

public final class Products {
    /** The one field of a one-field record codec. */
    public static final class P1<O, T1> {
        private final RecordCodecBuilder<O, T1> t1;

        public P1(RecordCodecBuilder<O, T1> t1) { this.t1 = t1; }

        @SuppressWarnings("unchecked")
        public <R extends O> RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance<O> instance, Function<T1, R> function) {
            return RecordCodecBuilder.build(List.of(t1), values -> function.apply((T1) values[0]));
        }
    }
}

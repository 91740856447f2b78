// Stand-in for DataFixerUpper: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.Products;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.function.Function;

/** One field of a record codec (its getter and codec), or the finished record (fields and constructor). */
public final class RecordCodecBuilder<O, F> {
    private final List<RecordCodecBuilder<O, ?>> fields;
    private final Function<O, F> getter;
    private final MapCodec<F> field;
    private final Function<Object[], F> constructor;

    private RecordCodecBuilder(List<RecordCodecBuilder<O, ?>> fields, Function<O, F> getter, MapCodec<F> field, Function<Object[], F> constructor) {
        this.fields = fields;
        this.getter = getter;
        this.field = field;
        this.constructor = constructor;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> field) {
        return new RecordCodecBuilder<>(List.of(), getter, field, null);
    }

    /** The finished record: its fields and how to build it from their values. */
    public static <O> RecordCodecBuilder<O, O> build(List<RecordCodecBuilder<O, ?>> fields, Function<Object[], O> constructor) {
        return new RecordCodecBuilder<>(fields, Function.identity(), null, constructor);
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> built = builder.apply(new Instance<>());
        return new RecordCodec<>(built.fields, built.constructor);
    }

    public List<RecordCodecBuilder<O, ?>> fields() { return fields; }

    public MapCodec<F> field() { return field; }

    public Function<O, F> getter() { return getter; }

    public static final class Instance<O> {
        public <T1> Products.P1<O, T1> group(RecordCodecBuilder<O, T1> t1) { return new Products.P1<>(t1); }
    }

    /** The codec of a record built from its fields; it holds them (no data format is read here). */
    public record RecordCodec<O>(List<RecordCodecBuilder<O, ?>> fields, Function<Object[], O> constructor) implements Codec<O> {
    }
}

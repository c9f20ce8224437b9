// Stand-in for DataFixerUpper: builds a record codec from its fields and constructor.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.function.Function;

/**
 * Keeps the fields and the constructor only to name the codec, and nothing decodes; DFU's group
 * takes one to sixteen fields, this one exactly seven.
 */
public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> field;
    private final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> field, Function<O, F> getter) {
        this.field = field;
        this.getter = getter;
    }

    public static <O> Codec<O> create(Function<Instance<O>, RecordCodec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    public static final class RecordCodec<O> extends Codec<O> {
        private final List<RecordCodecBuilder<O, ?>> fields;
        private final Object constructor;

        RecordCodec(List<RecordCodecBuilder<O, ?>> fields, Object constructor) {
            super("record" + fields.stream().map(f -> f.field.toString()).toList());
            this.fields = fields;
            this.constructor = constructor;
        }
    }

    public static final class Instance<O> {
        public <T1, T2, T3, T4, T5, T6, T7> Group7<O, T1, T2, T3, T4, T5, T6, T7> group(
                RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3,
                RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5, RecordCodecBuilder<O, T6> f6,
                RecordCodecBuilder<O, T7> f7) {
            return new Group7<>(List.of(f1, f2, f3, f4, f5, f6, f7));
        }
    }

    public interface Function7<T1, T2, T3, T4, T5, T6, T7, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7);
    }

    public static final class Group7<O, T1, T2, T3, T4, T5, T6, T7> {
        private final List<RecordCodecBuilder<O, ?>> fields;

        Group7(List<RecordCodecBuilder<O, ?>> fields) {
            this.fields = fields;
        }

        public RecordCodec<O> apply(Instance<O> instance, Function7<T1, T2, T3, T4, T5, T6, T7, O> constructor) {
            return new RecordCodec<>(fields, constructor);
        }
    }
}

// Stand-in for DataFixerUpper: one named field of a record codec.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;

/**
 * Only records its field for toString; DFU's MapCodec also encodes and decodes.
 */
public final class MapCodec<A> {
    private final String field;
    private final Codec<A> codec;
    private final boolean optional;
    private final A defaultValue;

    MapCodec(String field, Codec<A> codec, boolean optional, A defaultValue) {
        this.field = field;
        this.codec = codec;
        this.optional = optional;
        this.defaultValue = defaultValue;
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }

    @Override
    public String toString() {
        return field + (optional ? "?=" + defaultValue : "") + ": " + codec;
    }
}

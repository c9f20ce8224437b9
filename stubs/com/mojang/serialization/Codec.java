// Stand-in for DataFixerUpper: a named codec; only the shape the mod declares (no encoding here).
package com.mojang.serialization;

public class Codec<A> {
    public static final Codec<Integer> INT = new Codec<>("int");
    public static final Codec<Double> DOUBLE = new Codec<>("double");
    public static final Codec<String> STRING = new Codec<>("string");

    private final String name;

    public Codec(String name) {
        this.name = name;
    }

    public MapCodec<A> fieldOf(String field) {
        return new MapCodec<>(field, this, false, null);
    }

    public MapCodec<A> optionalFieldOf(String field, A defaultValue) {
        return new MapCodec<>(field, this, true, defaultValue);
    }

    @Override
    public String toString() {
        return name;
    }
}

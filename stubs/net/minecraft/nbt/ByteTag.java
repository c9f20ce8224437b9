// Stand-in for Minecraft 1.21.1: a byte tag (also used for booleans).
package net.minecraft.nbt;

public final class ByteTag extends NumericTag {
    private final byte data;

    private ByteTag(byte data) {
        this.data = data;
    }

    public static ByteTag valueOf(byte data) {
        // Builds a new tag on each call, unlike Minecraft, which hands out cached shared
        // instances.
        return new ByteTag(data);
    }

    public static ByteTag valueOf(boolean data) {
        return new ByteTag(data ? (byte) 1 : (byte) 0);
    }

    @Override
    public byte getId() {
        return TAG_BYTE;
    }

    @Override
    public int getAsInt() {
        return data;
    }

    @Override
    public double getAsDouble() {
        return data;
    }

    @Override
    public String getAsString() {
        return data + "b";
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ByteTag other && other.data == data;
    }

    @Override
    public int hashCode() {
        return data;
    }
}

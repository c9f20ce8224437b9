// Stand-in for Minecraft 1.21.1: an int tag.
package net.minecraft.nbt;

public final class IntTag extends NumericTag {
    private final int data;

    private IntTag(int data) {
        this.data = data;
    }

    public static IntTag valueOf(int data) {
        // Always a new tag here; Minecraft reuses cached instances for small values.
        return new IntTag(data);
    }

    @Override
    public byte getId() {
        return TAG_INT;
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
        return Integer.toString(data);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IntTag other && other.data == data;
    }

    @Override
    public int hashCode() {
        return data;
    }
}

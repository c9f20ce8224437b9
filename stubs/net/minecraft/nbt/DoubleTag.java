// Stand-in for Minecraft 1.21.1: a double tag.
package net.minecraft.nbt;

public final class DoubleTag extends NumericTag {
    private final double data;

    private DoubleTag(double data) {
        this.data = data;
    }

    public static DoubleTag valueOf(double data) {
        return new DoubleTag(data);
    }

    @Override
    public byte getId() {
        return TAG_DOUBLE;
    }

    @Override
    public int getAsInt() {
        return (int) Math.floor(data);
    }

    @Override
    public double getAsDouble() {
        return data;
    }

    @Override
    public String getAsString() {
        return data + "d";
    }

    @Override
    public boolean equals(Object o) {
        // Double.compare makes NaN equal itself and 0.0 differ from -0.0, unlike Minecraft's ==.
        return o instanceof DoubleTag other && Double.compare(other.data, data) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(data);
    }
}

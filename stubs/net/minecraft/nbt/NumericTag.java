// Stand-in for Minecraft 1.21.1: common base of the number tags.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract int getAsInt();

    public abstract double getAsDouble();

    public byte getAsByte() {
        return (byte) getAsInt();
    }

    @Override
    public NumericTag copy() {
        return this;
    }

    @Override
    public String toString() {
        return getAsString();
    }
}

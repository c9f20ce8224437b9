package dev.jalritor.gearevolution.data;

import com.google.gson.JsonObject;

/** Fail-fast validators for scalar values loaded from external definition JSON. */
public final class DefinitionNumbers {
    private DefinitionNumbers() {}

    /**
     * Rejects NaN and both infinities.
     */
    public static double finite(double value) {
        if (!Double.isFinite(value)) throw new IllegalArgumentException("Non-finite definition number");
        return value;
    }

    /** A non-negative finite scalar. */
    public static double nonnegative(double value) {
        // finite runs first because NaN < 0 is false, so NaN would otherwise pass this check.
        if (finite(value) < 0) throw new IllegalArgumentException("Negative definition number");
        return value;
    }

    /** A valid EP bracket: non-negative min, max not below min, non-negative finite gain. */
    public static void epRange(int min, int max, double gain) {
        // Allows min == max, unlike the audit's invalid-ep-range rule, which requires max > min.
        if (min < 0 || max < min) throw new IllegalArgumentException("Invalid EP range");
        nonnegative(gain);
    }

    public static int integer(JsonObject object, String key) {
        if (!object.has(key) || !object.get(key).isJsonPrimitive()
                || !object.getAsJsonPrimitive(key).isNumber()) {
            throw new IllegalArgumentException("Expected integer definition field: " + key);
        }
        // Fractional values such as 2.5, or values outside int range, throw ArithmeticException
        // here rather than IllegalArgumentException.
        return object.getAsJsonPrimitive(key).getAsBigDecimal().intValueExact();
    }

    public static int integer(JsonObject object, String key, int fallback) {
        // The fallback applies only when the key is absent; a present but null or non-numeric
        // value still throws.
        return object.has(key) ? integer(object, key) : fallback;
    }
}

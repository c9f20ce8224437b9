/*
 * Checks the numeric validators used when reading definitions: finite and nonnegative checks on
 * doubles, an EP range check, and reading whole ints from Gson objects. Each assertion pins one
 * boundary or one failure kind, so a change to the thrown exception type or to when a fallback
 * applies shows up here.
 */
package dev.jalritor.gearevolution.data;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

class DefinitionNumbersTest {

    @Test
    void rejectsNonFiniteNegativeAndBadRangesAndReadsExactIntegers() {
        assertThrows(IllegalArgumentException.class, () -> DefinitionNumbers.nonnegative(Double.NaN));
        assertThrows(IllegalArgumentException.class, () -> DefinitionNumbers.finite(Double.NEGATIVE_INFINITY));
        assertThrows(IllegalArgumentException.class, () -> DefinitionNumbers.nonnegative(-0.001));
        assertEquals(0.0, DefinitionNumbers.nonnegative(0.0));
        // Equal first and second values with a zero third value pass, while a negative first value
        // is refused.
        assertDoesNotThrow(() -> DefinitionNumbers.epRange(5, 5, 0.0));
        assertThrows(IllegalArgumentException.class, () -> DefinitionNumbers.epRange(-1, 10, 1));

        // 2.0 must read as the exact integer 2, 3000000000 exceeds int and must raise
        // ArithmeticException instead of wrapping, and the quoted "7" is refused as not a JSON
        // number.
        JsonObject o = JsonParser.parseString("{\"a\":2.0,\"f\":3000000000,\"d\":\"7\",\"e\":null}").getAsJsonObject();
        assertEquals(2, DefinitionNumbers.integer(o, "a"));
        assertThrows(ArithmeticException.class, () -> DefinitionNumbers.integer(o, "f"));
        assertThrows(IllegalArgumentException.class, () -> DefinitionNumbers.integer(o, "d"));
        assertEquals(9, DefinitionNumbers.integer(o, "missing", 9));
        // The fallback applies only when the key is absent; a key that is present with JSON null
        // throws.
        assertThrows(IllegalArgumentException.class, () -> DefinitionNumbers.integer(o, "e", 9), "present null is no fallback");
    }
}

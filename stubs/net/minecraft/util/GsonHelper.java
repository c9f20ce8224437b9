// Stand-in for Minecraft 1.21.1: typed JSON getters that fail on missing or mistyped members.
package net.minecraft.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.Reader;

public final class GsonHelper {
    private static final Gson GSON = new Gson();

    private GsonHelper() {
    }

    public static JsonObject parse(Reader reader) {
        try {
            JsonReader jsonReader = new JsonReader(reader);
            jsonReader.setStrictness(com.google.gson.Strictness.LEGACY_STRICT);
            JsonObject result = GSON.getAdapter(JsonObject.class).read(jsonReader);
            if (result == null) {
                throw new JsonParseException("JSON data was null or empty");
            }
            return result;
        } catch (IOException e) {
            throw new JsonParseException(e);
        } catch (IllegalStateException | ClassCastException e) {
            throw new JsonSyntaxException(e);
        }
    }

    public static JsonObject convertToJsonObject(JsonElement element, String name) {
        if (element != null && element.isJsonObject()) {
            return element.getAsJsonObject();
        }
        throw new JsonSyntaxException("Expected " + name + " to be a JsonObject, was " + getType(element));
    }

    private static JsonArray convertToJsonArray(JsonElement element, String name) {
        if (element != null && element.isJsonArray()) {
            return element.getAsJsonArray();
        }
        throw new JsonSyntaxException("Expected " + name + " to be a JsonArray, was " + getType(element));
    }

    public static JsonArray getAsJsonArray(JsonObject object, String name) {
        if (object.has(name)) {
            return convertToJsonArray(object.get(name), name);
        }
        throw new JsonSyntaxException("Missing " + name + ", expected to find a JsonArray");
    }

    private static String convertToString(JsonElement element, String name) {
        if (element != null && element.isJsonPrimitive()) {
            return element.getAsString();
        }
        throw new JsonSyntaxException("Expected " + name + " to be a string, was " + getType(element));
    }

    public static String getAsString(JsonObject object, String name) {
        if (object.has(name)) {
            return convertToString(object.get(name), name);
        }
        throw new JsonSyntaxException("Missing " + name + ", expected to find a string");
    }

    public static String getAsString(JsonObject object, String name, String fallback) {
        return object.has(name) ? convertToString(object.get(name), name) : fallback;
    }

    private static double convertToDouble(JsonElement element, String name) {
        if (isNumber(element)) {
            return element.getAsDouble();
        }
        throw new JsonSyntaxException("Expected " + name + " to be a Double, was " + getType(element));
    }

    public static double getAsDouble(JsonObject object, String name) {
        if (object.has(name)) {
            return convertToDouble(object.get(name), name);
        }
        throw new JsonSyntaxException("Missing " + name + ", expected to find a Double");
    }

    public static double getAsDouble(JsonObject object, String name, double fallback) {
        return object.has(name) ? convertToDouble(object.get(name), name) : fallback;
    }

    private static float convertToFloat(JsonElement element, String name) {
        if (isNumber(element)) {
            return element.getAsFloat();
        }
        throw new JsonSyntaxException("Expected " + name + " to be a Float, was " + getType(element));
    }

    public static float getAsFloat(JsonObject object, String name, float fallback) {
        return object.has(name) ? convertToFloat(object.get(name), name) : fallback;
    }

    private static int convertToInt(JsonElement element, String name) {
        if (isNumber(element)) {
            return element.getAsInt();
        }
        throw new JsonSyntaxException("Expected " + name + " to be a Int, was " + getType(element));
    }

    public static int getAsInt(JsonObject object, String name) {
        if (object.has(name)) {
            return convertToInt(object.get(name), name);
        }
        throw new JsonSyntaxException("Missing " + name + ", expected to find a Int");
    }

    private static boolean isNumber(JsonElement element) {
        return element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber();
    }

    /**
     * Error text differs from Minecraft's: a missing element and a JSON null both read as null
     * here, and no value is shown except a string, which is shown in full rather than abbreviated.
     */
    private static String getType(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return "null";
        }
        if (element.isJsonArray()) {
            return "an array";
        }
        if (element.isJsonObject()) {
            return "an object";
        }
        if (element.getAsJsonPrimitive().isNumber()) {
            return "a number";
        }
        if (element.getAsJsonPrimitive().isBoolean()) {
            return "a boolean";
        }
        return "a string (" + element.getAsString() + ")";
    }
}

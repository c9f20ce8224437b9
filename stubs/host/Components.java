// Stand-in host (example game): sets one data component of a stack from a line, as /item modify would.
package host;

import com.iafenvoy.iceandfire.registry.IafDataComponents;
import com.tiviacz.travelersbackpack.init.ModDataComponents;

import io.github.manasmods.tensura.registry.item.misc.TensuraDataComponents;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedcore.init.ModCoreDataComponents;
import net.sweenus.simplyswords.registry.ComponentTypeRegistry;

/**
 * Finds the component by reading every public static field of each holder, unwrapping suppliers,
 * and matching the type's toString against id. The value type comes from the field's generic
 * signature, so a field declared any other way is skipped.
 */
final class Components {
    /** The game's and the mods' component holders: static fields holding a type, or a supplier of one. */
    private static final List<Class<?>> HOLDERS = List.of(DataComponents.class, TensuraDataComponents.class,
            ModCoreDataComponents.class, ModDataComponents.class, ComponentTypeRegistry.class, IafDataComponents.class);
    private static final List<Class<?>> TEXT_VALUES = List.of(Integer.class, Long.class, Double.class, Boolean.class, String.class, UUID.class);

    private Components() {
    }

    /** Sets the component named id (e.g. simplyswords:gem_power) to the value read as the component's value type; says what happened. */
    @SuppressWarnings("unchecked")
    static String set(ItemStack stack, String id, String text) {
        for (Class<?> holder : HOLDERS) {
            for (Field field : holder.getFields()) {
                Object value = Modifier.isStatic(field.getModifiers()) ? read(field) : null;
                DataComponentType<Object> type = (DataComponentType<Object>) (value instanceof Supplier<?> supplier ? supplier.get() : value);
                if (type == null || !type.toString().equals(id)) {
                    continue;
                }
                Class<?> valueType = valueType(field.getGenericType());
                // Only these six value types are read from a line here; the game's /item modify
                // parses any component's value through its codec.
                if (!TEXT_VALUES.contains(valueType)) {
                    return "The component " + id + " cannot be set from a line";
                }
                Function<String, Object> parse = switch (valueType.getSimpleName()) {
                    case "Integer" -> Integer::valueOf;
                    case "Long" -> Long::valueOf;
                    case "Double" -> Double::valueOf;
                    case "Boolean" -> t -> {
                        if (!t.equals("true") && !t.equals("false")) {
                            throw new IllegalArgumentException();
                        }
                        return Boolean.valueOf(t);
                    };
                    case "UUID" -> UUID::fromString;
                    default -> t -> t;
                };
                try {
                    stack.set(type, parse.apply(text));
                } catch (IllegalArgumentException e) {
                    return "Invalid " + valueType.getSimpleName() + " '" + text + "' for " + id;
                }
                return null;
            }
        }
        return "Unknown component '" + id + "'";
    }

    private static Object read(Field field) {
        try {
            return field.get(null);
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    /** T of a DataComponentType<T> field, or of a Supplier<DataComponentType<T>> one. */
    private static Class<?> valueType(Type fieldType) {
        Type type = fieldType;
        while (type instanceof ParameterizedType parameterized) {
            Type argument = parameterized.getActualTypeArguments()[0];
            if (parameterized.getRawType() == DataComponentType.class) {
                return argument instanceof Class<?> c ? c : null;
            }
            type = argument;
        }
        return null;
    }
}

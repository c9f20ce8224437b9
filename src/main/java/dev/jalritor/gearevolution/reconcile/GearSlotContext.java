/*
 * Labels the slot a reconciled stack came from, pairing an equipment slot with an "equipment:"
 * label or no slot with an inventory or curios label. The factories build well-formed labels, and
 * the compact constructor checks every label against its kind. Direct construction with a
 * hand-written label must therefore follow the same three formats.
 */
package dev.jalritor.gearevolution.reconcile;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.world.entity.EquipmentSlot;

/**
 * Describes the slot a reconciled stack came from. The label identifies an
 * equipment, inventory or curios slot and is used as diagnostic metadata.
 */
public record GearSlotContext(String label, EquipmentSlot equipmentSlot) {

    private static final String INVENTORY_PREFIX = "inventory:";
    /**
     * Matches an identifier without square brackets followed by a decimal index with no leading
     * zeros: "curios:ring[0]" and "curios:ring[12]" pass, and "curios:ring[01]" fails.
     */
    private static final Pattern CURIOS_LABEL = Pattern.compile("curios:([^\\[\\]]+)\\[(0|[1-9]\\d*)]");

    public GearSlotContext {
        Objects.requireNonNull(label, "label");
        if (label.isBlank()) {
            throw new IllegalArgumentException("label must not be blank");
        }
        validateKindAndSlot(label, equipmentSlot);
    }

    public static GearSlotContext equipment(EquipmentSlot equipmentSlot) {
        EquipmentSlot slot = Objects.requireNonNull(equipmentSlot, "equipmentSlot");
        return new GearSlotContext("equipment:" + slot.getName(), slot);
    }

    public static GearSlotContext inventory(String location) {
        return new GearSlotContext(INVENTORY_PREFIX + requireLabelPart(location, "location"), null);
    }

    /**
     * The index is checked here, and the built label is then checked again by the constructor.
     */
    public static GearSlotContext curios(String identifier, int index) {
        if (index < 0) {
            throw new IllegalArgumentException("index must not be negative");
        }
        return new GearSlotContext("curios:" + requireLabelPart(identifier, "identifier")
                + "[" + index + "]", null);
    }

    private static String requireLabelPart(String value, String name) {
        Objects.requireNonNull(value, name);
        if (value.isBlank()) {
            throw new IllegalArgumentException(name + " must not be blank");
        }
        return value;
    }

    /**
     * A non-null slot demands exactly "equipment:" plus that slot's name. With no slot, an
     * "equipment:" label fits neither other form and is rejected.
     */
    private static void validateKindAndSlot(String label, EquipmentSlot equipmentSlot) {
        if (equipmentSlot != null) {
            String expectedLabel = "equipment:" + equipmentSlot.getName();
            if (!expectedLabel.equals(label)) {
                throw new IllegalArgumentException("equipment context label must be "
                        + expectedLabel + " for slot " + equipmentSlot.getName());
            }
            return;
        }
        if (label.startsWith(INVENTORY_PREFIX)) {
            if (label.substring(INVENTORY_PREFIX.length()).isBlank()) {
                throw new IllegalArgumentException("inventory location must not be blank");
            }
            return;
        }
        Matcher curiosMatcher = CURIOS_LABEL.matcher(label);
        // The blank check rejects identifiers made only of whitespace, such as "curios: [0]",
        // which the pattern alone accepts.
        if (curiosMatcher.matches() && !curiosMatcher.group(1).isBlank()) {
            try {
                Integer.parseInt(curiosMatcher.group(2));
                return;
            } catch (NumberFormatException ignored) {
                // The index does not fit in an int; rejected below.
            }
        }
        throw new IllegalArgumentException("unsupported or malformed slot label: " + label);
    }
}

package dev.jalritor.gearevolution.compat.neoforge;

import java.util.Objects;
import java.util.function.Consumer;

/** Applies a changed-stack callback only when reconciliation reported an actual mutation. */
final class ChangedSlotWriteback {
    private ChangedSlotWriteback() {}

    /**
     * Returns true only when the writeback ran. The value is null-checked even when changed is
     * false.
     */
    static <T> boolean ifChanged(T value, boolean changed, Consumer<T> writeback) {
        Objects.requireNonNull(value, "value");
        Objects.requireNonNull(writeback, "writeback");
        if (!changed) {
            return false;
        }
        writeback.accept(value);
        return true;
    }
}

// Stand-in for Sophisticated Core: the wrappers made for item stacks, cached per stack.
package net.p3pp3rf1y.sophisticatedcore.inventory;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import java.util.concurrent.ExecutionException;
import java.util.function.Function;
import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;

public final class StorageWrapperRepository {
    /** Weak keys: a stack is its own key (by identity) and its wrapper goes with it. */
    private static final Cache<ItemStack, IStorageWrapper> stackStorageWrappers = CacheBuilder.newBuilder().weakKeys().build();

    private StorageWrapperRepository() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends IStorageWrapper> T getStorageWrapper(ItemStack stack, Function<ItemStack, T> factory) {
        try {
            return (T) stackStorageWrappers.get(stack, () -> factory.apply(stack));
        } catch (ExecutionException e) {
            throw new IllegalStateException(e.getCause());
        }
    }
}

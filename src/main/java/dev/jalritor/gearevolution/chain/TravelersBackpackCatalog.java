package dev.jalritor.gearevolution.chain;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

/**
 * Travelers Backpack tier items.
 */
public final class TravelersBackpackCatalog {
    private TravelersBackpackCatalog() {}

    private static final String NS = "travelersbackpack";

    /**
     * Builds a travelersbackpack id. TIER_ITEM_PATHS and BAG_EP_INDEX_PER_SOURCE_TIER pair by
     * index, so both must stay length 5. Diamond maps to 4, leaving index 3 unused.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(NS, path);
    }

    /** Paths of the tier items (namespace travelersbackpack). */
    public static final List<String> TIER_ITEM_PATHS =
            List.of("standard", "iron", "gold", "diamond", "netherite");

    /** Maps a source tier (include standard) to an EP index. */
    public static final int[] BAG_EP_INDEX_PER_SOURCE_TIER = {0, 1, 2, 4, 5};
}

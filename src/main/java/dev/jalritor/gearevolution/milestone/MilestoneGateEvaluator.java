/*
 * Decides whether a gear transition is blocked by finding the matching gate in the shared catalog
 * and checking its rules in order. The first failing rule's reason string is returned, and no gate
 * or no failing rule yields an empty result. Config flags can switch evaluation off, restrict the
 * allowed rule types and choose whether skipped rules block in strict mode. Structure proximity
 * searches are cached per level by tag, radius and chunk, and the catalog clears that cache when
 * it publishes new gates.
 */
package dev.jalritor.gearevolution.milestone;

import dev.jalritor.gearevolution.GearEvolutionServices;
import dev.jalritor.gearevolution.config.GearRuntimeConfig;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * Evaluates milestone gates. Structure proximity results from {@link ServerLevel#findNearestMapStructure}
 * are cached per level.
 */
public final class MilestoneGateEvaluator {

    /**
     * Chunk coordinates come from block coordinates shifted right by 4 (for example x=17 gives
     * chunk 1, x=-1 gives chunk -1). Every position in the same chunk with the same tag and radius
     * shares one result.
     */
    private record SearchKey(ResourceLocation tag, int radius, int chunkX, int chunkZ) {}

    /**
     * Levels are weak keys, so a cache entry does not by itself keep an unloaded level alive.
     */
    private static final Map<ServerLevel, StructureGateCache<SearchKey>> STRUCTURE_CACHE = new WeakHashMap<>();

    /** Clears cached structure search results (also dropped when {@link MilestoneCatalog#publishFrom} runs). */
    public static void invalidateStructureSearches() {
        STRUCTURE_CACHE.clear();
    }

    private MilestoneGateEvaluator() {}

    /**
     * @param stack source stack (for kills / block breaks / diagnostics)
     * @return {@code milestone-*} reason, or empty when unlocked or milestones disabled
     */
    public static Optional<String> blockReason(
            ServerPlayer player, ItemStack stack, ResourceLocation currentItem, ResourceLocation effectiveNext) {
        if (!GearRuntimeConfig.enableMilestones) {
            return Optional.empty();
        }
        return evaluateGateRules(player, stack, currentItem, effectiveNext);
    }

    /**
     * Like {@link #blockReason} but always evaluates the catalog (ignores {@code enableMilestones}).
     */
    public static Optional<String> hypotheticalBlockReason(
            ServerPlayer player, ItemStack stack, ResourceLocation currentItem, ResourceLocation effectiveNext) {
        return evaluateGateRules(player, stack, currentItem, effectiveNext);
    }

    private static Optional<String> evaluateGateRules(
            ServerPlayer player, ItemStack stack, ResourceLocation currentItem, ResourceLocation effectiveNext) {
        Optional<MilestoneGate> gate =
                GearEvolutionServices.milestoneCatalog().findGate(currentItem, effectiveNext);
        if (gate.isEmpty()) {
            return Optional.empty();
        }

        // Parsed from config on each call. A blank value allows every type, and "biome,
        // Kill_Count" gives {biome, kill_count}.
        Set<String> allowed = parseAllowedTypes();

        for (MilestoneRule rule : gate.get().rules()) {
            // An invalid definition blocks before strict mode or the allow list is consulted.
            if (rule instanceof MilestoneRule.Invalid) {
                return Optional.of("milestone-invalid-definition");
            }
            String tid = rule.typeId().toLowerCase(Locale.ROOT);
            // Unregistered custom types block only in strict mode; otherwise they are skipped as
            // if met.
            if (rule instanceof MilestoneRule.Custom && !MilestoneEvaluatorRegistry.isRegistered(tid)) {
                if (GearRuntimeConfig.milestoneStrictMode) {
                    return Optional.of("milestone-no-evaluator:" + tid);
                }
                continue;
            }
            // Types outside a non-empty allow list follow the same rule: they block in strict mode
            // and are skipped otherwise.
            if (!allowed.isEmpty() && !allowed.contains(tid)) {
                if (GearRuntimeConfig.milestoneStrictMode) {
                    return Optional.of("milestone-type-disabled:" + tid);
                }
                continue;
            }

            // The first rule that blocks ends the loop, so the reason reflects the earliest unmet
            // rule in definition order.
            Optional<String> block = evaluateRule(player, stack, rule);
            if (block.isPresent()) {
                return block;
            }
        }
        return Optional.empty();
    }

    private static Set<String> parseAllowedTypes() {
        String raw = GearRuntimeConfig.milestoneAllowedTypes;
        if (raw == null || raw.isBlank()) {
            return Set.of();
        }
        Set<String> out = new HashSet<>();
        for (String p : raw.split(",")) {
            String s = p.trim().toLowerCase(Locale.ROOT);
            if (!s.isEmpty()) {
                out.add(s);
            }
        }
        return out;
    }

    private static Optional<String> evaluateRule(ServerPlayer player, ItemStack stack, MilestoneRule rule) {
        return switch (rule) {
            case MilestoneRule.Invalid invalid -> Optional.of("milestone-invalid-definition");
            case MilestoneRule.KillCount kc -> {
                int have = GearMilestoneStorage.getKills(stack);
                // Example: 3 kills against an amount of 10 yields "milestone-kills:3/10".
                yield have < kc.amount() ? Optional.of("milestone-kills:" + have + "/" + kc.amount()) : Optional.empty();
            }
            case MilestoneRule.Biome b -> {
                Level level = player.level();
                // A biome holder without a registry key counts as a mismatch.
                boolean ok = level.getBiome(player.blockPosition()).unwrapKey()
                        .map(k -> k.location().equals(b.biomeId()))
                        .orElse(false);
                yield !ok ? Optional.of("milestone-biome:" + b.biomeId()) : Optional.empty();
            }
            case MilestoneRule.Dimension d -> {
                boolean ok = player.level().dimension().location().equals(d.dimensionId());
                yield !ok ? Optional.of("milestone-dimension:" + d.dimensionId()) : Optional.empty();
            }
            case MilestoneRule.YBelow yb -> {
                int py = player.blockPosition().getY();
                // The comparison is strict: a player standing exactly at the threshold is blocked,
                // so py=0 with value 0 gives "milestone-y_below:0/0".
                yield py >= yb.y() ? Optional.of("milestone-y_below:" + py + "/" + yb.y()) : Optional.empty();
            }
            case MilestoneRule.YAbove ya -> {
                int py = player.blockPosition().getY();
                // Also strict: a player exactly at the threshold is blocked.
                yield py <= ya.y() ? Optional.of("milestone-y_above:" + py + "/" + ya.y()) : Optional.empty();
            }
            case MilestoneRule.BlockBreakCount bb -> {
                int have = GearMilestoneStorage.getBlockBreakCount(stack, bb.blockId());
                yield have < bb.amount()
                        ? Optional.of("milestone-block_breaks:" + bb.blockId() + ":" + have + "/" + bb.amount())
                        : Optional.empty();
            }
            case MilestoneRule.InsideStructure ins -> {
                // Structure checks need the server's structure data, so a non-server level always
                // blocks.
                if (!(player.level() instanceof ServerLevel sl)) {
                    yield Optional.of("milestone-inside_structure:not-server");
                }
                ResourceKey<Structure> skey = ResourceKey.create(Registries.STRUCTURE, ins.structureId());
                Optional<Holder.Reference<Structure>> optHolder =
                        sl.registryAccess().lookupOrThrow(Registries.STRUCTURE).get(skey);
                // A structure id missing from the registry blocks with an "unknown" reason instead
                // of failing.
                if (optHolder.isEmpty()) {
                    yield Optional.of("milestone-inside_structure:unknown:" + ins.structureId());
                }
                Structure structure = optHolder.get().value();
                // The player must stand inside a piece of a valid start of that structure; being
                // in its chunk area is not enough.
                StructureStart start = sl.structureManager().getStructureWithPieceAt(player.blockPosition(), structure);
                yield start != null && start.isValid()
                        ? Optional.empty()
                        : Optional.of("milestone-inside_structure:" + ins.structureId());
            }
            case MilestoneRule.NearStructureTag ns -> {
                if (!(player.level() instanceof ServerLevel sl)) {
                    yield Optional.of("milestone-near_structure:not-server");
                }
                TagKey<Structure> tag = TagKey.create(Registries.STRUCTURE, ns.tagId());
                BlockPos pos = player.blockPosition();
                SearchKey key = new SearchKey(
                        ns.tagId(), ns.chunkRadius(), pos.getX() >> 4, pos.getZ() >> 4);
                // The cache gets the key, the current game time and a search that reports whether
                // a tagged structure lies within the chunk radius. The search only runs when the
                // cache asks for it.
                Optional<Boolean> found = STRUCTURE_CACHE
                        .computeIfAbsent(sl, ignored -> new StructureGateCache<>())
                        .lookup(
                                key,
                                sl.getGameTime(),
                                () -> sl.findNearestMapStructure(tag, pos, ns.chunkRadius(), false) != null);
                // An empty lookup means no answer is available yet. The gate blocks with a pending
                // reason until a result exists.
                if (found.isEmpty()) {
                    yield Optional.of("milestone-near_structure:search-pending:" + ns.tagId());
                }
                yield !found.get() ? Optional.of("milestone-near_structure:" + ns.tagId()) : Optional.empty();
            }
            // Custom rules are delegated to the registry, which turns missing or throwing
            // evaluators into reasons.
            case MilestoneRule.Custom c -> MilestoneEvaluatorRegistry.evaluateCustom(player, stack, c);
        };
    }
}

/*
 * Models milestone conditions as a closed set of record variants, and each variant reports a
 * lowercase type id string through typeId. Eight built-in variants carry fixed ids and their own
 * typed fields. Custom accepts any other id together with its JSON payload, and Invalid carries no
 * data and reports invalid_definition. builtinTypeIds lists exactly the eight built-in ids, so it
 * includes neither Invalid's id nor any Custom id.
 */
package dev.jalritor.gearevolution.milestone;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

public sealed interface MilestoneRule
        permits MilestoneRule.KillCount,
        MilestoneRule.Biome,
        MilestoneRule.Dimension,
        MilestoneRule.YBelow,
        MilestoneRule.YAbove,
        MilestoneRule.BlockBreakCount,
        MilestoneRule.InsideStructure,
        MilestoneRule.NearStructureTag,
        MilestoneRule.Invalid,
        MilestoneRule.Custom {

    String typeId();

    /**
     * Returns an immutable List.of, so callers cannot add ids to it. Its order matches the permits
     * clause minus Invalid and Custom.
     */
    static List<String> builtinTypeIds() {
        return List.of(
                "kill_count",
                "biome",
                "dimension",
                "y_below",
                "y_above",
                "block_break_count",
                "inside_structure",
                "near_structure");
    }

    record KillCount(int amount) implements MilestoneRule {
        @Override
        public String typeId() {
            return "kill_count";
        }
    }

    record Biome(ResourceLocation biomeId) implements MilestoneRule {
        @Override
        public String typeId() {
            return "biome";
        }
    }

    record Dimension(ResourceLocation dimensionId) implements MilestoneRule {
        @Override
        public String typeId() {
            return "dimension";
        }
    }

    record YBelow(int y) implements MilestoneRule {
        @Override
        public String typeId() {
            return "y_below";
        }
    }

    record YAbove(int y) implements MilestoneRule {
        @Override
        public String typeId() {
            return "y_above";
        }
    }

    record BlockBreakCount(ResourceLocation blockId, int amount) implements MilestoneRule {
        @Override
        public String typeId() {
            return "block_break_count";
        }
    }

    record InsideStructure(ResourceLocation structureId) implements MilestoneRule {
        @Override
        public String typeId() {
            return "inside_structure";
        }
    }

    /**
     * The id is near_structure even though the record holds a tag id and a chunk radius.
     */
    record NearStructureTag(ResourceLocation tagId, int chunkRadius) implements MilestoneRule {
        @Override
        public String typeId() {
            return "near_structure";
        }
    }

    /**
     * Here typeId is a record component, so its generated accessor fulfils the interface method
     * instead of a fixed string.
     */
    record Custom(String typeId, JsonObject payload) implements MilestoneRule {
        public Custom {
            Objects.requireNonNull(typeId, "typeId");
            Objects.requireNonNull(payload, "payload");
            // Locale.ROOT keeps lowercasing independent of the default locale, so "Kill_Count"
            // becomes "kill_count" on every system.
            typeId = typeId.toLowerCase(Locale.ROOT);
            // deepCopy detaches the stored payload, so later edits to the caller's JsonObject do
            // not reach this record.
            payload = payload.deepCopy();
        }
    }

    record Invalid() implements MilestoneRule {
        @Override
        public String typeId() {
            return "invalid_definition";
        }
    }
}

// Stand-in for Minecraft 1.21.1: the structures placed in one level.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    private final List<StructureStart> starts = new ArrayList<>();

    /** Host side: places a structure in the level. Invalid starts are ignored. */
    public void addStart(StructureStart start) {
        if (start.isValid()) {
            starts.add(start);
        }
    }

    public List<StructureStart> startsForStructures() {
        return List.copyOf(starts);
    }

    /** The start of that structure with a piece containing pos, or INVALID_START. */
    public StructureStart getStructureWithPieceAt(BlockPos pos, Structure structure) {
        for (StructureStart start : starts) {
            if (start.getStructure() == structure && start.hasPieceAt(pos)) {
                return start;
            }
        }
        return StructureStart.INVALID_START;
    }
}

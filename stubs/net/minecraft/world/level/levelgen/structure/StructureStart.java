// Stand-in for Minecraft 1.21.1: one placed structure: its kind and the boxes of its pieces.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;

public final class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(null, List.of());

    @Nullable
    private final Structure structure;
    private final List<BoundingBox> pieces;

    public StructureStart(@Nullable Structure structure, List<BoundingBox> pieces) {
        this.structure = structure;
        this.pieces = List.copyOf(pieces);
    }

    @Nullable
    public Structure getStructure() {
        return structure;
    }

    public boolean isValid() {
        return !pieces.isEmpty();
    }

    public boolean hasPieceAt(BlockPos pos) {
        return pieces.stream().anyMatch(box -> box.isInside(pos));
    }

    /** Where a locate search points: the centre of the first piece. */
    public BlockPos getLocatePos() {
        return pieces.get(0).getCenter();
    }
}

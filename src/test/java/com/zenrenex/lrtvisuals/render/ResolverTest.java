package com.zenrenex.lrtvisuals.render;

import static com.zenrenex.lrtvisuals.render.OverlayIndexResolver.tileIndices;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class ResolverTest {
    @Test
    void overlayTilesFollowEdgesAndOpenCorners() {
        assertArrayEquals(new int[] {}, tileIndices(0, 0));
        assertArrayEquals(new int[] {15, 1}, tileIndices(OverlayIndexResolver.edges(true, false, true, false), 0));
        assertArrayEquals(new int[] {8}, tileIndices(15, 15));
        assertArrayEquals(new int[] {15, 0, 2}, tileIndices(OverlayIndexResolver.TOP, 12));
        assertArrayEquals(new int[] {16, 14, 0, 2}, tileIndices(0, OverlayIndexResolver.corners(true, true, true, true)));
        for (int[] bad : new int[][] {{16, 0}, {0, 16}, {-1, 0}, {0, -1}})
            assertThrows(IllegalArgumentException.class, () -> tileIndices(bad[0], bad[1]));
    }

    @Test
    void compactCornerTiles() {
        assertEquals(0, CtmCompactResolver.tileForCorner(false, false, true));
        assertEquals(3, CtmCompactResolver.tileForCorner(true, false, true));
        assertEquals(2, CtmCompactResolver.tileForCorner(false, true, true));
        assertEquals(1, CtmCompactResolver.tileForCorner(true, true, true));
        assertEquals(4, CtmCompactResolver.tileForCorner(true, true, false));
    }
}

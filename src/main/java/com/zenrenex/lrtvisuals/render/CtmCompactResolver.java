/*
 * Stateless helpers for compact connected textures: one packs four side-connection flags into a
 * mask, the other picks one of five tile indices for a corner.
 */
package com.zenrenex.lrtvisuals.render;

public final class CtmCompactResolver {
    private CtmCompactResolver() {}

    // Bits: 1 = up, 2 = right, 4 = down, 8 = left
    public static int edgeMask(boolean up, boolean right, boolean down, boolean left) {
        // Up and left gives 1 | 8 = 9; all four gives 15.
        int mask = 0;
        if (up) mask |= 1;
        if (right) mask |= 2;
        if (down) mask |= 4;
        if (left) mask |= 8;
        return mask;
    }

    /**
     * No connection gives 0, horizontal only 3, vertical only 2, and both gives 1 with the
     * diagonal or 4 without.
     */
    public static int tileForCorner(boolean horizontalConnected, boolean verticalConnected, boolean diagonalConnected) {
        if (horizontalConnected || verticalConnected) {
            if (horizontalConnected && !verticalConnected) return 3;
            if (!horizontalConnected) return 2;
            return diagonalConnected ? 1 : 4;
        }
        return 0;
    }
}

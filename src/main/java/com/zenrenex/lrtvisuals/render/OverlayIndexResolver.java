package com.zenrenex.lrtvisuals.render;

import java.util.Arrays;

/**
 * Maps connected-neighbor edge and corner masks to overlay tile indices.
 */
public final class OverlayIndexResolver {
    private OverlayIndexResolver() {
    }

    public static final int TOP = 1;
    public static final int RIGHT = 2;
    public static final int BOTTOM = 4;
    public static final int LEFT = 8;

    public static final int UPPER_LEFT = 1;
    public static final int UPPER_RIGHT = 2;
    public static final int LOWER_RIGHT = 4;
    public static final int LOWER_LEFT = 8;

    /**
     * This table is indexed by edge mask 0..15. Opposite-edge pairs give two tiles: mask 5
     * (TOP|BOTTOM) gives 15 and 1, and mask 10 (RIGHT|LEFT) gives 7 and 9.
     */
    private static final int[][] EDGE_TO_TILES = {
            {}, {15}, {7}, {10}, {1}, {15, 1}, {3}, {12},
            {9}, {11}, {7, 9}, {13}, {4}, {6}, {5}, {8}
    };

    /** Bitmask built from TOP, RIGHT, BOTTOM and LEFT. */
    public static int edges(boolean top, boolean right, boolean bottom, boolean left) {
        return (top ? TOP : 0) | (right ? RIGHT : 0) | (bottom ? BOTTOM : 0) | (left ? LEFT : 0);
    }

    /** Bitmask built from UPPER_LEFT, UPPER_RIGHT, LOWER_RIGHT and LOWER_LEFT. */
    public static int corners(boolean upperLeft, boolean upperRight, boolean lowerRight, boolean lowerLeft) {
        return (upperLeft ? UPPER_LEFT : 0)
                | (upperRight ? UPPER_RIGHT : 0)
                | (lowerRight ? LOWER_RIGHT : 0)
                | (lowerLeft ? LOWER_LEFT : 0);
    }

    /**
     * All tile indices to emit for one face, in emission order: the edge
     * tiles, then one tile per corner whose adjacent edges are both open.
     */
    public static int[] tileIndices(int edgeMask, int cornerMask) {
        if ((edgeMask & ~0b1111) != 0 || (cornerMask & ~0b1111) != 0 || edgeMask < 0 || cornerMask < 0) {
            throw new IllegalArgumentException("neighbor masks must be 0..15");
        }

        // The capacity of 6 holds at most two edge tiles plus four corner tiles; the result is
        // trimmed to the count used.
        int[] indices = Arrays.copyOf(EDGE_TO_TILES[edgeMask], 6);
        int next = EDGE_TO_TILES[edgeMask].length;

        // A corner tile is added only when neither adjacent edge is connected. For example, edges
        // TOP with corners 12 gives [15, 0, 2], and edges 0 with corners 15 gives [16, 14, 0, 2].
        if ((cornerMask & UPPER_LEFT) != 0 && (edgeMask & (TOP | LEFT)) == 0) {
            indices[next++] = 16;
        }
        if ((cornerMask & UPPER_RIGHT) != 0 && (edgeMask & (TOP | RIGHT)) == 0) {
            indices[next++] = 14;
        }
        if ((cornerMask & LOWER_RIGHT) != 0 && (edgeMask & (RIGHT | BOTTOM)) == 0) {
            indices[next++] = 0;
        }
        if ((cornerMask & LOWER_LEFT) != 0 && (edgeMask & (BOTTOM | LEFT)) == 0) {
            indices[next++] = 2;
        }

        return Arrays.copyOf(indices, next);
    }
}

/*
 * Holds one parsed overlay rule: its CTM-style filters and tiles, the blocks and sprites it
 * connects to, its repeat grid size, its tint index and tint block, and its render layer.
 */
package com.zenrenex.lrtvisuals.rules;

import java.util.List;
import java.util.Map;
import java.util.Set;

public record OverlayRule(ResourceId source, Method method, List<String> matchBlocks, List<String> matchTiles,
		Map<String, Set<String>> blockStates, Set<String> faces, List<Integer> tiles,
		List<String> connectBlocks, List<String> connectTiles, int width, int height,
		int tintIndex, String tintBlock, String layer) {
	public enum Method { OVERLAY, OVERLAY_FIXED, OVERLAY_REPEAT, OVERLAY_RANDOM }
}

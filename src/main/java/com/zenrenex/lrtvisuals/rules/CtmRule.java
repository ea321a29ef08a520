/*
 * Holds one parsed CTM rule: its source, method, block and tile filters, state and face filters,
 * tile numbers and repeat grid size.
 */
package com.zenrenex.lrtvisuals.rules;

import java.util.List;
import java.util.Map;
import java.util.Set;

public record CtmRule(ResourceId source, Method method, List<String> matchBlocks, List<String> matchTiles,
		Map<String, Set<String>> blockStates, Set<String> faces, List<Integer> tiles, int width, int height) {
	public enum Method { REPEAT, FIXED, CTM_COMPACT }
}

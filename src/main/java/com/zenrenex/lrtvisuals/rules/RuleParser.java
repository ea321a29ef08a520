/*
 * Turns a property map into a CTM, overlay or colormap rule. It returns empty when the method or
 * format is not one it handles, and throws IllegalArgumentException when a handled rule is
 * malformed; LrtRuleManager uses this split to tell unsupported files from broken ones. Block,
 * sprite and face lists are parsed only to validate them, and the raw strings are what the rules
 * keep.
 */
package com.zenrenex.lrtvisuals.rules;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class RuleParser {
	/**
	 * Caps the total number of tiles in one tiles list, and also each width and height.
	 */
	private static final int MAX_TILES = 16384;
	private RuleParser() {}

	public static Optional<CtmRule> ctm(ResourceId source, Map<String, String> properties) {
		CtmRule.Method method = switch (properties.getOrDefault("method", "").trim().toLowerCase(Locale.ROOT)) {
			case "repeat" -> CtmRule.Method.REPEAT;
			case "fixed" -> CtmRule.Method.FIXED;
			case "ctm_compact" -> CtmRule.Method.CTM_COMPACT;
			default -> null;
		};
		if (method == null) return Optional.empty();
		var tiles = ints(properties.get("tiles"));
		int width = positive(properties.get("width"), 1);
		int height = positive(properties.get("height"), 1);
		// Tile counts must fit the method: fixed needs 1, ctm_compact needs 5, and repeat needs
		// width*height, so width 3 and height 2 need 6 tiles. The product is taken as a long
		// because 16384*16384 overflows an int.
		if (tiles.isEmpty() || method == CtmRule.Method.FIXED && tiles.size() != 1 ||
				method == CtmRule.Method.CTM_COMPACT && tiles.size() != 5 ||
				method == CtmRule.Method.REPEAT && (long) width * height != tiles.size())
			throw new IllegalArgumentException("Wrong tile count for " + method);
		return Optional.of(new CtmRule(source, method, blocks(properties.get("matchBlocks")), spriteNames(properties.get("matchTiles")),
				states(properties.get("blockstates")), faces(properties.get("faces")), tiles, width, height));
	}

	public static Optional<OverlayRule> overlay(ResourceId source, Map<String, String> properties) {
		OverlayRule.Method method = switch (properties.getOrDefault("method", "").trim().toLowerCase(Locale.ROOT)) {
			case "overlay" -> OverlayRule.Method.OVERLAY;
			case "overlay_fixed" -> OverlayRule.Method.OVERLAY_FIXED;
			case "overlay_repeat" -> OverlayRule.Method.OVERLAY_REPEAT;
			case "overlay_random" -> OverlayRule.Method.OVERLAY_RANDOM;
			default -> null;
		};
		if (method == null) return Optional.empty();
		var tiles = ints(properties.get("tiles"));
		int width = positive(properties.get("width"), 1);
		int height = positive(properties.get("height"), 1);
		// Overlay needs exactly 17 tiles, overlay_fixed needs 1, and overlay_repeat needs
		// width*height. overlay_random accepts any non-empty list.
		if (tiles.isEmpty() || method == OverlayRule.Method.OVERLAY && tiles.size() != 17 ||
				method == OverlayRule.Method.OVERLAY_FIXED && tiles.size() != 1 ||
				method == OverlayRule.Method.OVERLAY_REPEAT && (long) width * height != tiles.size())
			throw new IllegalArgumentException("Wrong tile count for " + method);
		String layer = properties.getOrDefault("layer", "cutout").trim().toLowerCase(Locale.ROOT);
		if (!Set.of("cutout", "cutout_mipped", "translucent").contains(layer))
			throw new IllegalArgumentException("Unsupported overlay layer: " + layer);
		String tintBlock = properties.getOrDefault("tintBlock", "").trim();
		// The tint block is parsed only to reject a malformed one. The trimmed string is stored,
		// and an absent tint block is stored as an empty string.
		if (!tintBlock.isBlank()) BlockMatcher.parse(tintBlock);
		// The tint index defaults to -1 when it is absent.
		return Optional.of(new OverlayRule(source, method,
				blocks(properties.get("matchBlocks")), spriteNames(properties.get("matchTiles")),
				states(properties.get("blockstates")), faces(properties.get("faces")), tiles,
				blocks(properties.get("connectBlocks")), spriteNames(properties.get("connectTiles")),
				width, height, integer(properties.get("tintIndex"), -1), tintBlock, layer));
	}

	public static Optional<ColormapRule> colormap(ResourceId source, Map<String, String> properties) {
		// A missing format counts as fixed. Any other format returns empty rather than failing.
		if (!"fixed".equalsIgnoreCase(properties.getOrDefault("format", "fixed"))) return Optional.empty();
		// A leading '#' is optional, so "#FF8000" and "FF8000" both parse to 0xFF8000.
		String color = properties.getOrDefault("color", "").replaceFirst("^#", "");
		if (!color.matches("[0-9a-fA-F]{6}")) throw new IllegalArgumentException("Expected six hexadecimal color digits");
		var blocks = blocks(properties.get("blocks"));
		if (blocks.isEmpty()) throw new IllegalArgumentException("Fixed colormap requires blocks");
		return Optional.of(new ColormapRule(source, blocks, Integer.parseInt(color, 16)));
	}

	public static List<String> words(String text) {
		return text == null || text.isBlank() ? List.of() : List.of(text.trim().split("\\s+"));
	}
	private static List<String> blocks(String text) {
		var result = words(text);
		for (String value : result) BlockMatcher.parse(value);
		return result;
	}
	private static List<String> spriteNames(String text) {
		var result = words(text);
		// The ".png" suffix is stripped only for this check. The stored names keep it.
		for (String value : result) ResourceId.parse(value.replaceFirst("\\.png$", ""));
		return result;
	}
	public static List<Integer> ints(String text) {
		var result = new ArrayList<Integer>();
		if (text == null || text.isBlank()) return List.of();
		for (String token : text.trim().split("[,\\s]+")) {
			// The limit of -1 keeps empty parts, so "3-" and "-2" reach parseInt with an empty
			// string and throw NumberFormatException.
			String[] range = token.split("-", -1);
			if (range.length > 2) throw new IllegalArgumentException("Invalid tile: " + token);
			int start = Integer.parseInt(range[0]);
			int end = range.length == 2 ? Integer.parseInt(range[1]) : start;
			// The cap counts tiles already collected. For example, "0-3 5" yields 0,1,2,3,5, and
			// any range that would push the total past MAX_TILES fails. The long arithmetic keeps
			// end - start from overflowing.
			if (start < 0 || end < start || (long) end - start + result.size() + 1L > MAX_TILES)
				throw new IllegalArgumentException("Invalid or oversized tile range: " + token);
			// The long counter cannot wrap when end is Integer.MAX_VALUE.
			for (long i = start; i <= end; i++) result.add((int) i);
		}
		return List.copyOf(result);
	}
	private static Set<String> faces(String text) {
		var result = new HashSet<String>(words(text));
		// An empty or absent faces value passes and gives an empty set.
		if (!Set.of("all", "top", "bottom", "sides", "up", "down", "north", "south", "east", "west")
				.containsAll(result)) throw new IllegalArgumentException("Unknown face in " + text);
		return Set.copyOf(result);
	}
	public static Map<String, Set<String>> states(String text) { return BlockMatcher.parseStates(text); }
	/**
	 * Non-numeric text throws NumberFormatException, which is an IllegalArgumentException, so the
	 * caller reports it like any other bad value.
	 */
	private static int integer(String text, int fallback) { return text == null ? fallback : Integer.parseInt(text.trim()); }
	private static int positive(String text, int fallback) {
		int value = integer(text, fallback);
		if (value <= 0 || value > MAX_TILES) throw new IllegalArgumentException("Invalid repeat dimension");
		return value;
	}
}

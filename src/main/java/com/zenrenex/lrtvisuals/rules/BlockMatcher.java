/*
 * Turns block expressions into matchers and tests a block id plus its state map against them.
 * parse accepts either a bracket form such as "oak_log[axis=y]" or a colon form such as
 * "minecraft:oak_log:axis=y", and sends the name through ResourceId, so a bare name gets the
 * "minecraft" namespace. parseStates turns "key=v1,v2" or "key=v1|v2" tokens into sets of allowed
 * values. matches needs an exact id, and for each expected key the actual value must be in that
 * key's set. matchesAny parses every expression again on each call.
 */
package com.zenrenex.lrtvisuals.rules;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public record BlockMatcher(String id, Map<String, Set<String>> properties) {
	public static BlockMatcher parse(String raw) {
		String name = raw;
		var states = new LinkedHashMap<String, Set<String>>();
		int bracket = raw.indexOf('[');
		if (bracket >= 0) {
			if (!raw.endsWith("]")) throw new IllegalArgumentException("Unclosed block state: " + raw);
			name = raw.substring(0, bracket);
			states.putAll(parseStates(raw.substring(bracket + 1, raw.length() - 1)));
		} else {
			var parts = raw.split(":");
			int firstProperty = 0;
			while (firstProperty < parts.length && !parts[firstProperty].contains("=")) firstProperty++;
			name = String.join(":", Arrays.copyOfRange(parts, 0, firstProperty));
			for (int i = firstProperty; i < parts.length; i++) states.putAll(parseStates(parts[i]));
		}
		String id = ResourceId.parse(name).toString();
		return new BlockMatcher(id, Map.copyOf(states));
	}
	public static Map<String, Set<String>> parseStates(String text) {
		if (text == null || text.isBlank()) return Map.of();
		var result = new LinkedHashMap<String, Set<String>>();
		// Splits on whitespace, or on a comma followed by "key=". So "axis=x,y,half=top" gives the
		// tokens "axis=x,y" and "half=top", while the commas between values stay inside their
		// token.
		for (String token : text.trim().split("\\s+|,(?=[a-zA-Z0-9_]+=)")) {
			int eq = token.indexOf('=');
			// Rejects a token with no '=', one that starts with '=' (empty key), or one that ends
			// with '=' (empty value).
			if (eq < 1 || eq == token.length() - 1) throw new IllegalArgumentException("Invalid state: " + token);
			var values = new LinkedHashSet<>(Arrays.asList(token.substring(eq + 1).split("[,|]")));
			if (values.isEmpty() || values.contains("")) throw new IllegalArgumentException("Empty state value");
			result.put(token.substring(0, eq), Set.copyOf(values));
		}
		return Map.copyOf(result);
	}
	public boolean matches(String blockId, Map<String, String> state) {
		return id.equals(blockId) && matchesStates(properties, state);
	}
	public static boolean matchesStates(Map<String, Set<String>> expected, Map<String, String> actual) {
		for (var entry : expected.entrySet()) {
			String value = actual.get(entry.getKey());
			// A key missing from the actual state counts as a mismatch. An empty expected map
			// matches any state.
			if (value == null || !entry.getValue().contains(value)) return false;
		}
		return true;
	}
	public static boolean matchesAny(List<String> expressions, String id, Map<String, String> state) {
		for (String raw : expressions) if (parse(raw).matches(id, state)) return true;
		return false;
	}
}

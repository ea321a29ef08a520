/*
 * Builds a RuleSet from the optifine/ctm and optifine/colormap property files of a resource
 * manager, and publishes it as the current rules. prepare caches one RuleSet per manager in a
 * synchronized weak map, so each manager is read once, and its entry can be dropped once the
 * manager is no longer reachable. reload calls prepare, swaps the volatile current reference, and
 * then logs counts and diagnostics. A bad file never stops a load: it becomes a diagnostic string,
 * and the remaining files are still read.
 */
package com.zenrenex.lrtvisuals.rules;

import com.zenrenex.lrtvisuals.LrtVisualsClient;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public final class LrtRuleManager {
	private static volatile RuleSet current = RuleSet.EMPTY;
	private static final Map<ResourceManager, RuleSet> prepared = Collections.synchronizedMap(new WeakHashMap<>());
	public static volatile boolean atlasHook;

	private LrtRuleManager() {}
	public static RuleSet current() { return current; }
	public static Identifier nativeId(ResourceId id) { return Identifier.fromNamespaceAndPath(id.namespace(), id.path()); }

	public static RuleSet prepare(ResourceManager manager) {
		synchronized (prepared) {
			// computeIfAbsent runs under the map's lock, so threads that prepare the same manager
			// at once parse it only once. The lock stays held for the whole read.
			return prepared.computeIfAbsent(manager, LrtRuleManager::read);
		}
	}

	public static void reload(ResourceManager manager) {
		RuleSet next = prepare(manager);
		current = next;
		LrtVisualsClient.LOGGER.info("LRT reload: {} CTM, {} overlays, {} fixed colormaps, {} referenced sprites, {} diagnostics",
				next.ctm.size(), next.overlays.size(), next.colors.size(), next.images().size(), next.diagnostics.size());
		for (String diagnostic : next.diagnostics) LrtVisualsClient.LOGGER.warn("LRT pack: {}", diagnostic);
		if (!next.ctm.isEmpty() || !next.overlays.isEmpty()) {
			LrtVisualsClient.LOGGER.debug(
					"Emissive suffix '{}' is discovered; this mod's scope is CTM, overlays and fixed colormaps",
					next.emissiveSuffix);
		}
	}

	private static RuleSet read(ResourceManager manager) {
		var ctm = new ArrayList<CtmRule>();
		var overlays = new ArrayList<OverlayRule>();
		var colors = new ArrayList<ColormapRule>();
		var diagnostics = new ArrayList<String>();
		var ranks = new HashMap<String, Integer>();
		List<PackResources> packs = manager.listPacks().toList();
		// A pack's rank is its index in listPacks order, and the sort is reversed, so files from
		// higher-indexed packs come first. For example, with packs A at 0 and B at 1, B's files
		// come before A's. Files whose pack is not in the list rank -1 and come last. Ties are
		// ordered by id string.
		for (int i = 0; i < packs.size(); i++) ranks.put(packs.get(i).packId(), i);
		Comparator<Map.Entry<Identifier, Resource>> order = Comparator
				.comparingInt((Map.Entry<Identifier, Resource> item) ->
						ranks.getOrDefault(item.getValue().sourcePackId(), -1)).reversed()
				.thenComparing(item -> item.getKey().toString());

		for (var entry : manager.listResources("optifine/ctm",
				location -> location.getPath().endsWith(".properties")).entrySet()
				.stream().sorted(order).toList()) {
			var id = ResourceId.parse(entry.getKey().toString());
			try {
				var properties = properties(entry.getValue());
				Optional<CtmRule> basic = RuleParser.ctm(id, properties);
				Optional<OverlayRule> overlay = RuleParser.overlay(id, properties);
				// A file becomes a CTM rule if its method is one of the CTM methods, otherwise an
				// overlay rule. If neither parser knows the method, the file is reported with that
				// method, or with an empty string when no method is given.
				if (basic.isPresent()) ctm.add(basic.get()); else if (overlay.isPresent()) overlays.add(overlay.get());
				else diagnostics.add(id + ": unsupported method '" + properties.getOrDefault("method", "") + "'");
			} catch (Exception e) {
				// Malformed rules and read errors both end up here as diagnostics carrying the
				// exception message.
				diagnostics.add(id + ": " + e.getMessage());
			}
		}
		for (var entry : manager.listResources("optifine/colormap",
				location -> location.getPath().endsWith(".properties")).entrySet()
				.stream().sorted(order).toList()) {
			var id = ResourceId.parse(entry.getKey().toString());
			try {
				Optional<ColormapRule> rule = RuleParser.colormap(id, properties(entry.getValue()));
				if (rule.isPresent()) colors.add(rule.get()); else diagnostics.add(id + ": unsupported colormap format");
			} catch (Exception e) {
				diagnostics.add(id + ": " + e.getMessage());
			}
		}

		// The emissive suffix stays "_e" unless emissive.properties sets suffix.emissive. A
		// failure while reading that file keeps the default.
		String emissive = "_e";
		Optional<Resource> res = manager.getResource(Identifier.fromNamespaceAndPath("minecraft", "optifine/emissive.properties"));
		if (res.isPresent()) {
			try { emissive = properties(res.get()).getOrDefault("suffix.emissive", emissive); }
			catch (Exception e) { diagnostics.add("emissive.properties: " + e.getMessage()); }
		}
		RuleSet rules = new RuleSet(ctm, overlays, colors, emissive, diagnostics);
		// A first RuleSet is built only to list the images it refers to. Each image missing from
		// the manager is added to diagnostics, and the set is then built again so the returned set
		// holds the list with these additions.
		for (ResourceId image : rules.images()) {
			if (manager.getResource(nativeId(image)).isEmpty())
				diagnostics.add("Missing referenced image: " + image);
		}
		return new RuleSet(ctm, overlays, colors, emissive, diagnostics);
	}

	private static Map<String, String> properties(Resource resource) throws Exception {
		// Decodes as UTF-8. Try-with-resources closes both the stream and the reader, even when
		// parsing throws.
		try (InputStream stream = resource.open(); var reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
			return PropertyFile.parse(reader);
		}
	}
}

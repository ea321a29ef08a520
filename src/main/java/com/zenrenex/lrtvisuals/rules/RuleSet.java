/*
 * Indexes CTM, overlay and colormap rules by the block id their matchers resolve to, and picks the
 * rules that apply to one block state. The constructor sorts each rule under every block it names,
 * or into a global list when a CTM or overlay rule names none. It also parses every block string
 * into the shared matcher map that later matching reads. A selection is cached per caller-supplied
 * key, together with the state view built for it, so each key is resolved once for the set's
 * lifetime.
 */
package com.zenrenex.lrtvisuals.rules;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

public final class RuleSet {
    public record State(String id, Map<String, String> properties) {}

    /**
     * Holds the chosen rules in declaration order plus the first matching colormap color, which is
     * null when none matched.
     */
    public record Selection(List<CtmRule> ctm, List<OverlayRule> overlays, Integer color) {
        public boolean empty() { return color == null && ctm.isEmpty() && overlays.isEmpty(); }
        /**
         * True when any overlay applies or any CTM rule uses a method other than FIXED; only an
         * all-FIXED CTM result with no overlays counts as static.
         */
        public boolean dynamic() {
            return !overlays.isEmpty() || ctm.stream().anyMatch(r -> r.method() != CtmRule.Method.FIXED);
        }
    }

    public static final RuleSet EMPTY = new RuleSet(List.of(), List.of(), List.of(), "_e", List.of());

    public final List<CtmRule> ctm;
    public final List<OverlayRule> overlays;
    public final List<ColormapRule> colors;
    public final String emissiveSuffix;
    public final List<String> diagnostics;

    private final Map<String, List<CtmRule>> ctmByBlock;
    private final Map<String, List<OverlayRule>> overlaysByBlock;
    private final Map<String, List<ColormapRule>> colorsByBlock;
    private final List<CtmRule> globalCtm;
    private final List<OverlayRule> globalOverlays;
    private final Map<Object, Selection> selections = new ConcurrentHashMap<>();
    private final Map<Object, State> stateViews = new ConcurrentHashMap<>();
    /**
     * Keyed by the raw block string; filled only in the constructor, then read by matches and
     * connects, which expect every listed block to have an entry.
     */
    private final Map<String, BlockMatcher> matchers = new HashMap<>();

    public RuleSet(List<CtmRule> ctm, List<OverlayRule> overlays, List<ColormapRule> colors,
                    String emissiveSuffix, List<String> diagnostics) {
        this.ctm = List.copyOf(ctm); this.overlays = List.copyOf(overlays); this.colors = List.copyOf(colors);
        this.emissiveSuffix = emissiveSuffix; this.diagnostics = List.copyOf(diagnostics);
        Map<String, List<CtmRule>> c = new HashMap<>(); Map<String, List<OverlayRule>> o = new HashMap<>();
        Map<String, List<ColormapRule>> f = new HashMap<>(); List<CtmRule> gc = new ArrayList<>();
        List<OverlayRule> go = new ArrayList<>();
        // Rules with no block list go global, so they are considered for every state id.
        for (CtmRule rule : ctm) if (rule.matchBlocks().isEmpty()) gc.add(rule); else for (String block : rule.matchBlocks()) add(c, block, rule);
        for (OverlayRule rule : overlays) {
            if (rule.matchBlocks().isEmpty()) go.add(rule); else for (String block : rule.matchBlocks()) add(o, block, rule);
            // Connect blocks are parsed here because they are never indexed through add, yet
            // connects looks them up.
            for (String block : rule.connectBlocks()) matchers.put(block, BlockMatcher.parse(block));
        }
        for (ColormapRule rule : colors) for (String block : rule.blocks()) add(f, block, rule);
        ctmByBlock = freeze(c); overlaysByBlock = freeze(o); colorsByBlock = freeze(f);
        globalCtm = List.copyOf(gc); globalOverlays = List.copyOf(go);
    }

    private <T> void add(Map<String, List<T>> map, String raw, T value) {
        BlockMatcher matcher = matchers.computeIfAbsent(raw, BlockMatcher::parse);
        // Several raw strings that resolve to the same id share one list, and the contains check
        // keeps a rule from being listed twice under it.
        List<T> values = map.computeIfAbsent(matcher.id(), k -> new ArrayList<>());
        if (!values.contains(value)) values.add(value);
    }

    private static <T> Map<String, List<T>> freeze(Map<String, List<T>> map) {
        Map<String, List<T>> result = new HashMap<>();
        map.forEach((k, v) -> result.put(k, List.copyOf(v)));
        return Map.copyOf(result);
    }

    private boolean matches(List<String> blocks, Map<String, Set<String>> expected, State state) {
        // Property constraints are checked before block names, so an empty block list still has to
        // pass them.
        if (!BlockMatcher.matchesStates(expected, state.properties)) return false;
        if (blocks.isEmpty()) return true;
        for (String block : blocks) if (matchers.get(block).matches(state.id, state.properties)) return true;
        return false;
    }

    public boolean connects(OverlayRule rule, State state) {
        for (String block : rule.connectBlocks()) {
            if (matchers.get(block).matches(state.id, state.properties)) return true;
        }
        return false;
    }

    // Selections and state views are cached per state key.
    public Selection selection(Object stateKey, Supplier<State> view) {
        // The state view is built only on a cache miss and is itself cached under the same key.
        return selections.computeIfAbsent(stateKey, key -> select(view(stateKey, view)));
    }

    public State view(Object stateKey, Supplier<State> factory) {
        return stateViews.computeIfAbsent(stateKey, key -> factory.get());
    }

    public Selection select(State state) {
        // Hash sets make membership tests cheap, while the later stream over the full rule list
        // restores declaration order. For example, with rules A, B and C where only C and A are
        // candidates, the result is A then C.
        Set<CtmRule> candidates = new HashSet<>(ctmByBlock.getOrDefault(state.id, List.of()));
        candidates.addAll(globalCtm);
        Set<OverlayRule> overlayCandidates = new HashSet<>(overlaysByBlock.getOrDefault(state.id, List.of()));
        overlayCandidates.addAll(globalOverlays);
        List<CtmRule> selected = ctm.stream().filter(candidates::contains)
                .filter(r -> matches(r.matchBlocks(), r.blockStates(), state)).toList();
        List<OverlayRule> selectedOverlays = overlays.stream().filter(overlayCandidates::contains)
                .filter(r -> matches(r.matchBlocks(), r.blockStates(), state)).toList();
        Integer color = null;
        // Colormap rules have no global list, so a block with no indexed entry never gets a color;
        // the first rule whose matcher accepts the state wins.
        for (ColormapRule rule : colorsByBlock.getOrDefault(state.id, List.of())) {
            if (matches(rule.blocks(), Map.of(), state)) { color = rule.rgb(); break; }
        }
        return new Selection(selected, selectedOverlays, color);
    }

    public Set<ResourceId> images() {
        // The tree set removes duplicate tiles that rules share and returns them sorted.
        Set<ResourceId> images = new TreeSet<>();
        for (CtmRule rule : ctm) for (int tile : rule.tiles()) images.add(rule.source().tile(tile));
        for (OverlayRule rule : overlays) for (int tile : rule.tiles()) images.add(rule.source().tile(tile));
        return Collections.unmodifiableSet(images);
    }
}

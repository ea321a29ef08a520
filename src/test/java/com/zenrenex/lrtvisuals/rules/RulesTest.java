package com.zenrenex.lrtvisuals.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.packs.resources.MultiPackResourceManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RulesTest {
	static final ResourceId SOURCE = ResourceId.parse("optifine/ctm/test/test.properties");

	static Map<String, String> properties(String text) throws IOException {
		return PropertyFile.parse(new java.io.StringReader(text));
	}

	static CtmRule ctm(String text) throws IOException {
		return RuleParser.ctm(SOURCE, properties(text)).orElseThrow();
	}

	static void file(Path root, String path, String text) throws IOException {
		Path file = root.resolve(path);
		Files.createDirectories(file.getParent());
		Files.writeString(file, text);
	}

	@Test
	void reloadReadsAllPacksLaterFirstAndReportsBadFiles(@TempDir Path dir) throws IOException {
		String ctm = "assets/minecraft/optifine/ctm/";
		file(dir, "a/" + ctm + "lower/lower.properties", "method=fixed\ntiles=0\nmatchBlocks=stone");
		file(dir, "a/" + ctm + "lower/0.png", "png");
		file(dir, "b/" + ctm + "upper/upper.properties", "method=fixed\ntiles=0\nmatchBlocks=stone");
		file(dir, "b/" + ctm + "bad/count.properties", "method=ctm_compact\ntiles=0-3");
		file(dir, "b/" + ctm + "bad/unknown.properties", "method=sideways\ntiles=0");
		file(dir, "b/assets/minecraft/optifine/colormap/leaves.properties", "blocks=oak_leaves\ncolor=#7FB238");
		LrtRuleManager.reload(new MultiPackResourceManager(List.of(dir.resolve("a"), dir.resolve("b"))));
		RuleSet rules = LrtRuleManager.current();
		assertEquals(List.of("minecraft:optifine/ctm/upper/upper.properties", "minecraft:optifine/ctm/lower/lower.properties"),
				rules.ctm.stream().map(rule -> rule.source().toString()).toList());
		assertEquals(1, rules.colors.size());
		assertEquals(List.of("minecraft:optifine/ctm/bad/count.properties: Wrong tile count for CTM_COMPACT",
				"minecraft:optifine/ctm/bad/unknown.properties: unsupported method 'sideways'",
				"Missing referenced image: minecraft:optifine/ctm/upper/0.png"), rules.diagnostics);
	}

	@Test
	void eachMethodNeedsItsTileCount() throws IOException {
		assertEquals(List.of(0, 1, 2, 3, 4, 5), ctm("method=repeat\nwidth=3\nheight=2\ntiles=0-5").tiles());
		for (String bad : List.of("method=fixed\ntiles=0-1", "method=ctm_compact\ntiles=0-3",
				"method=repeat\nwidth=2\nheight=2\ntiles=0-2", "method=overlay\ntiles=0-15",
				"method=overlay_fixed\ntiles=0-1", "method=overlay_repeat\nwidth=2\ntiles=0", "method=overlay_random"))
			assertThrows(IllegalArgumentException.class, () -> {
				if (RuleParser.ctm(SOURCE, properties(bad)).isEmpty()) RuleParser.overlay(SOURCE, properties(bad));
			}, bad);
		assertEquals(3, RuleParser.overlay(SOURCE, properties("method=overlay_random\ntiles=0-2")).orElseThrow().tiles().size());
		assertTrue(RuleParser.ctm(SOURCE, properties("method=overlay_fixed\ntiles=0")).isEmpty());
	}

	@Test
	void overlayLayerIsCutoutTranslucentOrRejected() throws IOException {
		assertEquals("cutout", RuleParser.overlay(SOURCE, properties("method=overlay_fixed\ntiles=0")).orElseThrow().layer());
		assertEquals("translucent", RuleParser.overlay(SOURCE, properties("method=overlay_fixed\ntiles=0\nlayer=Translucent")).orElseThrow().layer());
		assertThrows(IllegalArgumentException.class, () -> RuleParser.overlay(SOURCE, properties("method=overlay_fixed\ntiles=0\nlayer=solid")));
	}

	@Test
	void colormapTakesSixHexDigitsAndBlocks() throws IOException {
		assertEquals(0x7FB238, RuleParser.colormap(SOURCE, properties("color=#7FB238\nblocks=grass")).orElseThrow().rgb());
		assertTrue(RuleParser.colormap(SOURCE, properties("format=grid\ncolor=7FB238\nblocks=grass")).isEmpty());
		assertThrows(IllegalArgumentException.class, () -> RuleParser.colormap(SOURCE, properties("color=7FB23\nblocks=grass")));
		assertThrows(IllegalArgumentException.class, () -> RuleParser.colormap(SOURCE, properties("color=7FB238")));
	}

	@Test
	void tileRangesAreInclusiveAndChecked() {
		assertEquals(List.of(0, 1, 2, 3, 8), RuleParser.ints("0-3 8"));
		for (String bad : List.of("3-", "-1", "5-2", "1-2-3", "0-16384"))
			assertThrows(IllegalArgumentException.class, () -> RuleParser.ints(bad), bad);
	}

	@Test
	void blockMatcherReadsBothFormsAndRejectsBadStates() {
		BlockMatcher brackets = BlockMatcher.parse("oak_log[axis=x,y,facing=north]");
		assertEquals(new BlockMatcher("minecraft:oak_log", Map.of("axis", Set.of("x", "y"), "facing", Set.of("north"))), brackets);
		assertEquals(brackets, BlockMatcher.parse("minecraft:oak_log:axis=x|y:facing=north"));
		assertTrue(brackets.matches("minecraft:oak_log", Map.of("axis", "y", "facing", "north")));
		assertFalse(brackets.matches("minecraft:oak_log", Map.of("axis", "z", "facing", "north")));
		assertFalse(brackets.matches("minecraft:oak_log", Map.of("axis", "x")));
		for (String bad : List.of("oak_log[axis=x", "oak_log[axis]", "oak_log[=x]", "oak_log[axis=]", "Oak_Log"))
			assertThrows(IllegalArgumentException.class, () -> BlockMatcher.parse(bad), bad);
	}

	@Test
	void selectMatchesBlockstatesGlobalRulesAndTheFirstColormap() throws IOException {
		CtmRule upright = ctm("method=fixed\ntiles=0\nmatchBlocks=oak_log\nblockstates=axis=y");
		CtmRule global = ctm("method=fixed\ntiles=1");
		var first = RuleParser.colormap(SOURCE, properties("color=111111\nblocks=oak_log")).orElseThrow();
		var second = RuleParser.colormap(SOURCE, properties("color=222222\nblocks=oak_log")).orElseThrow();
		RuleSet rules = new RuleSet(List.of(upright, global), List.of(), List.of(first, second), "_e", List.of());
		RuleSet.Selection standing = rules.select(new RuleSet.State("minecraft:oak_log", Map.of("axis", "y")));
		assertEquals(List.of(upright, global), standing.ctm());
		assertEquals(0x111111, standing.color());
		assertEquals(List.of(global), rules.select(new RuleSet.State("minecraft:oak_log", Map.of("axis", "x"))).ctm());
		RuleSet.Selection stone = rules.select(new RuleSet.State("minecraft:stone", Map.of()));
		assertEquals(List.of(global), stone.ctm());
		assertEquals(null, stone.color());
	}
}

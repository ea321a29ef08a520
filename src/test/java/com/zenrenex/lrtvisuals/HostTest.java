package com.zenrenex.lrtvisuals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the mod as the README's start command does: the stand-in launcher, in a new JVM, on a
 * scene and two packs, "low" under "top". Each test reads what its job printed.
 */
class HostTest {
    @TempDir
    static Path dir;
    static List<String> out;

    static void file(String path, String text) throws IOException {
        Path file = dir.resolve(path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    static void rule(String name, String properties, int tiles) throws IOException {
        file("top/assets/minecraft/optifine/ctm/" + name + "/" + name + ".properties", properties);
        for (int i = 0; i < tiles; i++) file("top/assets/minecraft/optifine/ctm/" + name + "/" + i + ".png", "png");
    }

    @BeforeAll
    static void run() throws Exception {
        for (String block : List.of("stone", "bricks", "glass", "oak_leaves", "dirt", "grass_block", "podzol", "gravel", "mud", "moss_block", "clay"))
            file("top/assets/minecraft/textures/block/" + block + ".png", "png");
        file("low/assets/minecraft/textures/lrt_visuals/ctm/stone/0.png", "png");
        rule("stone", "method=fixed\ntiles=0\nmatchBlocks=stone", 1);
        rule("bricks", "method=repeat\nwidth=2\nheight=1\ntiles=0-1\nmatchBlocks=bricks", 2);
        rule("glass", "method=ctm_compact\ntiles=0-4\nmatchBlocks=glass", 5);
        rule("sand", "method=fixed\ntiles=0\nmatchBlocks=sand", 0);
        rule("edge", "method=overlay\ntiles=0-16\nmatchBlocks=dirt\nconnectBlocks=grass_block\ntintBlock=grass_block\ntintIndex=0", 17);
        rule("seam", "method=overlay\ntiles=0-16\nmatchBlocks=podzol\nconnectTiles=grass_block\nlayer=translucent", 17);
        rule("pebble", "method=overlay_fixed\ntiles=0\nmatchBlocks=gravel\ntintIndex=2", 1);
        rule("mud", "method=overlay_repeat\nwidth=2\nheight=1\ntiles=0-1\nmatchBlocks=mud", 2);
        rule("moss", "method=overlay_random\ntiles=0-2\nmatchBlocks=moss_block", 3);
        file("top/assets/minecraft/optifine/colormap/leaves.properties", "blocks=oak_leaves\ncolor=804020");
        file("scene.txt", String.join("\n", "tint minecraft:grass_block 0 7fb238",
                "0 0 0 minecraft:stone", "0 0 1 minecraft:stone", "2 0 0 minecraft:bricks", "3 0 0 minecraft:bricks",
                "5 0 0 minecraft:glass", "6 0 0 minecraft:glass", "8 0 0 minecraft:oak_leaves",
                "10 0 0 minecraft:dirt", "11 0 0 minecraft:grass_block", "13 0 0 minecraft:podzol", "14 0 0 minecraft:grass_block",
                "16 0 0 minecraft:gravel", "18 0 0 minecraft:mud", "20 0 0 minecraft:moss_block",
                "22 0 0 minecraft:clay", "23 0 0 minecraft:clay"));
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "net.fabricmc.loader.launch.Launcher",
                dir.resolve("scene.txt").toString(), dir.resolve("low").toString(), dir.resolve("top").toString())
                .redirectErrorStream(true).start();
        String text = new String(process.getInputStream().readAllBytes());
        assertEquals(0, process.waitFor(), text);
        out = text.lines().toList();
    }

    static List<String> quads(String block) {
        return out.stream().filter(line -> line.startsWith("quad " + block + " ")).toList();
    }

    static void printed(String line) {
        assertTrue(out.contains(line), line + " not in\n" + String.join("\n", out));
    }

    @Test
    void startRegistersTheReloadListenerAndTheModelWrapper() {
        assertTrue(out.stream().anyMatch(line -> line.endsWith("LRT Visuals: pack-driven CTM, overlays and fixed colormaps initialized")));
        printed("reload listener lrt_visuals:rules");
        printed("model minecraft:clay -> LrtBlockModel");
    }

    @Test
    void runtimeAtlasAddsTheTilesThePacksHold() {
        printed("sprite minecraft:lrt_visuals/ctm/glass/4 <- top");
        assertTrue(out.stream().noneMatch(line -> line.startsWith("sprite minecraft:lrt_visuals/ctm/sand/")));
    }

    @Test
    void runtimeTexturePathsResolveToThePackUnlessARealFileIsThere() {
        printed("sprite minecraft:lrt_visuals/ctm/bricks/1 <- top");
        printed("sprite minecraft:lrt_visuals/ctm/stone/0 <- low");
    }

    @Test
    void fixedColormapMultipliesEveryQuad() {
        assertEquals(6, quads("8,0,0 minecraft:oak_leaves").stream().filter(line -> line.contains(" color=ff804020 tint=-1 ")).count());
    }

    @Test
    void fixedAndRepeatShowTheirTiles() {
        assertEquals(6, quads("0,0,0 minecraft:stone").stream().filter(line -> line.contains("sprite=minecraft:lrt_visuals/ctm/stone/0 ")).count());
        printed("quad 2,0,0 minecraft:bricks up sprite=minecraft:lrt_visuals/ctm/bricks/0 part=0.00,0.00-1.00,1.00 color=ffffffff tint=-1 layer=default");
        printed("quad 3,0,0 minecraft:bricks up sprite=minecraft:lrt_visuals/ctm/bricks/1 part=0.00,0.00-1.00,1.00 color=ffffffff tint=-1 layer=default");
    }

    @Test
    void onlyStaticOrRulelessBlocksReuseCachedQuads() {
        assertTrue(quads("0,0,1 minecraft:stone").stream().allMatch(line -> line.endsWith(" (cached)")));
        assertTrue(quads("23,0,0 minecraft:clay").stream().allMatch(line -> line.endsWith(" (cached)")));
        assertTrue(quads("3,0,0 minecraft:bricks").stream().noneMatch(line -> line.endsWith(" (cached)")));
    }

    @Test
    void compactSplitsFacesByNeighbours() {
        assertEquals(24, quads("5,0,0 minecraft:glass").size());
        printed("quad 5,0,0 minecraft:glass up sprite=minecraft:lrt_visuals/ctm/glass/0 part=0.00,0.00-0.50,0.50 color=ffffffff tint=-1 layer=default");
        printed("quad 5,0,0 minecraft:glass up sprite=minecraft:lrt_visuals/ctm/glass/3 part=0.50,0.00-1.00,0.50 color=ffffffff tint=-1 layer=default");
        assertEquals(4, quads("5,0,0 minecraft:glass").stream().filter(line -> line.contains(" east sprite=minecraft:lrt_visuals/ctm/glass/0 ")).count());
    }

    @Test
    void overlaysDrawFromNeighboursTintsAndLayers() {
        printed("quad 10,0,0 minecraft:dirt up sprite=minecraft:lrt_visuals/ctm/edge/7 part=0.00,0.00-1.00,1.00 color=ff7fb238 tint=-1 layer=cutout");
        printed("quad 13,0,0 minecraft:podzol up sprite=minecraft:lrt_visuals/ctm/seam/7 part=0.00,0.00-1.00,1.00 color=ffffffff tint=-1 layer=translucent");
        printed("quad 16,0,0 minecraft:gravel up sprite=minecraft:lrt_visuals/ctm/pebble/0 part=0.00,0.00-1.00,1.00 color=ffffffff tint=2 layer=cutout");
        printed("quad 18,0,0 minecraft:mud up sprite=minecraft:lrt_visuals/ctm/mud/0 part=0.00,0.00-1.00,1.00 color=ffffffff tint=-1 layer=cutout");
        assertTrue(quads("20,0,0 minecraft:moss_block").stream().anyMatch(line -> line.contains(" up sprite=minecraft:lrt_visuals/ctm/moss/")));
    }
}

// Stand-in for Minecraft's client main: reloads the resource packs, stitches the blocks atlas,
// bakes a cube model for each block state of a scene file and renders the scene, printing each
// atlas sprite and each quad.
package net.minecraft.client.main;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelModifier;
import net.fabricmc.fabric.api.client.renderer.v1.Renderer;
import net.fabricmc.fabric.api.client.renderer.v1.mesh.MutableMesh;
import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadEmitter;
import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadView;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.atlas.SpriteSourceList;
import net.minecraft.client.resources.model.BlockStateModelSet;
import net.minecraft.client.resources.model.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class Main {
    /** Per face in Direction order: the top-left corner as seen from outside, then the right and down steps. */
    private static final int[][] FACES = {
            {0, 0, 1, 1, 0, 0, 0, 0, -1}, {0, 1, 0, 1, 0, 0, 0, 0, 1},
            {1, 1, 0, -1, 0, 0, 0, -1, 0}, {0, 1, 1, 1, 0, 0, 0, -1, 0},
            {0, 1, 0, 0, 0, 1, 0, -1, 0}, {1, 1, 1, 0, 0, -1, 0, -1, 0}};

    private Main() {}

    /** Arguments: SCENE_FILE PACK_DIR... */
    public static void main(String[] args) throws IOException {
        Minecraft minecraft = Minecraft.getInstance();
        Block air = block("minecraft:air");
        // Scene lines: "x y z ns:block[key=value,...]" or "tint ns:block index rrggbb".
        Map<BlockPos, BlockState> scene = new LinkedHashMap<>();
        for (String line : Files.readAllLines(Path.of(args[0]))) {
            String[] parts = line.strip().split("\\s+");
            if (parts[0].isEmpty() || parts[0].startsWith("#")) continue;
            if (parts[0].equals("tint")) {
                int rgb = Integer.parseInt(parts[3], 16);
                // Only the tints listed in the scene file exist; Minecraft also registers its
                // built-in tints, such as grass and water, in BlockColors.
                minecraft.getBlockColors().register(block(parts[1]), Integer.parseInt(parts[2]), (state, level, pos) -> 0xFF000000 | rgb);
            } else {
                scene.put(new BlockPos(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])), state(parts[3]));
            }
        }
        BlockAndTintGetter world = pos -> scene.getOrDefault(pos, air.defaultBlockState());

        // The client resource reload: every registered listener, then the blocks atlas.
        ResourceManager manager = new MultiPackResourceManager(Arrays.stream(args).skip(1).map(Path::of).toList());
        ResourceLoader.get(PackType.CLIENT_RESOURCES).listeners().forEach((id, listener) -> {
            System.out.println("reload listener " + id);
            listener.onResourceManagerReload(manager);
        });
        Identifier blocks = Identifier.fromNamespaceAndPath("minecraft", "blocks");
        Map<Identifier, Resource> sprites = new TreeMap<>(Comparator.comparing(Identifier::toString));
        SpriteSourceList.load(manager, blocks).run(manager, sprites::put);
        TextureAtlas atlas = new TextureAtlas(blocks, sprites.keySet());
        minecraft.getAtlasManager().add(atlas);
        for (TextureAtlasSprite sprite : atlas.sprites()) {
            Identifier name = sprite.contents().name();
            String pack = manager.getResource(Identifier.fromNamespaceAndPath(name.getNamespace(), "textures/" + name.getPath() + ".png"))
                    .map(Resource::sourcePackId).orElse("missing");
            System.out.println("sprite " + name + " <- " + pack);
        }

        // Bakes a textured cube for every state and passes it through the registered modifiers.
        Event<ModelModifier.AfterBakeBlock> afterBake = new Event<>();
        for (ModelLoadingPlugin plugin : ModelLoadingPlugin.PLUGINS) plugin.initialize(() -> afterBake);
        BlockStateModelSet models = minecraft.getModelManager().getBlockStateModelSet();
        Set<BlockState> states = new LinkedHashSet<>(scene.values());
        for (BlockState state : states) {
            Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
            TextureAtlasSprite sprite = atlas.getSprite(Identifier.fromNamespaceAndPath(id.getNamespace(), "block/" + id.getPath()));
            // Every state becomes a full cube with the sprite block/<block path>, or missingno
            // where the atlas lacks it; Minecraft instead bakes models from the packs' blockstate
            // and model JSON files.
            BlockStateModel model = new CubeModel(sprite);
            for (ModelModifier.AfterBakeBlock modifier : afterBake.listeners()) model = modifier.modifyModelAfterBake(model, () -> state);
            models.put(state, model, new Material(sprite));
            System.out.println("model " + state + " -> " + model.getClass().getSimpleName());
        }

        // Renders as the section builder does: quads of an equal, non-null geometry key are reused.
        Map<Object, List<QuadView>> cache = new HashMap<>();
        RandomSource random = new RandomSource() {};
        for (var entry : scene.entrySet()) {
            BlockPos pos = entry.getKey();
            BlockState state = entry.getValue();
            BlockStateModel model = models.get(state);
            Object key = model.createGeometryKey(world, pos, state, random);
            List<QuadView> quads = key == null ? null : cache.get(key);
            boolean cached = quads != null;
            if (!cached) {
                MutableMesh mesh = Renderer.get().mutableMesh();
                // Nothing is culled here, whereas Minecraft's section builder skips faces hidden
                // against solid neighbours.
                model.emitQuads(mesh.emitter(), world, pos, state, random, face -> false);
                List<QuadView> emitted = new ArrayList<>();
                mesh.forEach(emitted::add);
                quads = emitted;
                if (key != null) cache.put(key, quads);
            }
            for (QuadView quad : quads) {
                TextureAtlasSprite sprite = atlas.spriteFinder().find(quad);
                float u0 = Float.MAX_VALUE, v0 = Float.MAX_VALUE, u1 = -Float.MAX_VALUE, v1 = -Float.MAX_VALUE;
                for (int i = 0; i < 4; i++) {
                    u0 = Math.min(u0, quad.u(i));
                    u1 = Math.max(u1, quad.u(i));
                    v0 = Math.min(v0, quad.v(i));
                    v1 = Math.max(v1, quad.v(i));
                }
                float width = sprite.getU1() - sprite.getU0(), height = sprite.getV1() - sprite.getV0();
                System.out.println(String.format(Locale.ROOT, "quad %d,%d,%d %s %s sprite=%s part=%.2f,%.2f-%.2f,%.2f color=%08x tint=%d layer=%s%s",
                        pos.getX(), pos.getY(), pos.getZ(), state, String.valueOf(quad.nominalFace()).toLowerCase(Locale.ROOT),
                        sprite.contents().name(), (u0 - sprite.getU0()) / width, (v0 - sprite.getV0()) / height,
                        (u1 - sprite.getU0()) / width, (v1 - sprite.getV0()) / height, quad.color(0), quad.tintIndex(),
                        quad.chunkLayer() == null ? "default" : quad.chunkLayer().name().toLowerCase(Locale.ROOT), cached ? " (cached)" : ""));
            }
        }
    }

    private static Block block(String name) {
        Identifier id = Identifier.tryParse(name);
        if (id == null) throw new IllegalArgumentException("Invalid block: " + name);
        return BuiltInRegistries.BLOCK.containsKey(id) ? BuiltInRegistries.BLOCK.getValue(id) : BuiltInRegistries.BLOCK.register(id, new Block());
    }

    /** "ns:block[key=value,...]". */
    private static BlockState state(String text) {
        int bracket = text.indexOf('[');
        Map<String, String> values = new HashMap<>();
        if (bracket >= 0) {
            for (String pair : text.substring(bracket + 1, text.length() - 1).split(",")) {
                String[] keyValue = pair.split("=", 2);
                values.put(keyValue[0], keyValue[1]);
            }
        }
        return block(bracket < 0 ? text : text.substring(0, bracket)).state(values);
    }

    /** A full cube with one sprite on all six faces: white, tint index -1, its state as geometry key. */
    private record CubeModel(TextureAtlasSprite sprite) implements BlockStateModel {
        @Override
        public void emitQuads(QuadEmitter out, BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random, Predicate<Direction> cull) {
            for (Direction face : Direction.values()) {
                int[] f = FACES[face.ordinal()];
                for (int i = 0; i < 4; i++) {
                    int right = i == 1 || i == 2 ? 1 : 0, down = i >= 2 ? 1 : 0;
                    out.pos(i, f[0] + right * f[3] + down * f[6], f[1] + right * f[4] + down * f[7], f[2] + right * f[5] + down * f[8]);
                    out.uv(i, right == 1 ? sprite.getU1() : sprite.getU0(), down == 1 ? sprite.getV1() : sprite.getV0());
                    out.color(i, 0xFFFFFFFF);
                }
                out.nominalFace(face);
                out.tintIndex(-1);
                out.emit();
            }
        }

        @Override
        public Object createGeometryKey(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random) {
            return state;
        }
    }
}

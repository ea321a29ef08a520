/*
 * Wraps a block model and reworks the quads it emits for each block state according to the rule
 * set currently held by LrtRuleManager. emitQuads takes one of three paths: it passes through
 * untouched when there are no rules or no selection, tints quads in place when the selection
 * carries only a color, or hands each base quad to FeatureRenderer. On that last path a quad is
 * either rewritten inside the transform or copied into a mesh and re-emitted after the wrapped
 * model finishes. Bridge adapts Fabric quad views and the emitter to FeatureRenderer's interfaces
 * and answers its neighbor and tint queries from the level. createGeometryKey ties cached geometry
 * to the rule set and refuses caching for dynamic selections.
 */
package com.zenrenex.lrtvisuals.render;

import com.zenrenex.lrtvisuals.rules.BlockMatcher;
import com.zenrenex.lrtvisuals.rules.LrtRuleManager;
import com.zenrenex.lrtvisuals.rules.OverlayRule;
import com.zenrenex.lrtvisuals.rules.ResourceId;
import com.zenrenex.lrtvisuals.rules.RuleSet;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.client.model.loading.v1.wrapper.WrapperBlockStateModel;
import net.fabricmc.fabric.api.client.renderer.v1.Renderer;
import net.fabricmc.fabric.api.client.renderer.v1.mesh.MutableMesh;
import net.fabricmc.fabric.api.client.renderer.v1.mesh.MutableQuadView;
import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadEmitter;
import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadView;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Wraps a block model to apply the active rule set's tints, connected
 * textures and overlays. Blocks without a matching selection fall through
 * to the wrapped model unchanged.
 */
public final class LrtBlockModel extends WrapperBlockStateModel {
    public LrtBlockModel(BlockStateModel original) {
        super(original);
    }

    /** Block id plus property name/value map of the given state. */
    public static RuleSet.State stateView(BlockState state) {
        Map<String, String> view = new HashMap<>();
        // Maps each property name to its serialized value name; Map.copyOf then freezes the result
        // into an unmodifiable map.
        for (Property<?> property : state.getProperties()) view.put(property.getName(), value(property, state));
        return new RuleSet.State(BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString(), Map.copyOf(view));
    }

    /**
     * The type parameter captures the wildcard of Property<?>, so getValue and getName agree on
     * the value type.
     */
    private static <T extends Comparable<T>> String value(Property<T> property, BlockState state) {
        return property.getName(state.getValue(property));
    }

    @Override
    public void emitQuads(QuadEmitter out, BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random, Predicate<Direction> cull) {
        // Read once, so the whole emission and its Bridge use a single rule set even if another
        // becomes current meanwhile.
        RuleSet rules = LrtRuleManager.current();
        if (state == null || rules == RuleSet.EMPTY) {
            super.emitQuads(out, level, pos, state, random, cull);
            return;
        }
        // The view is passed as a supplier, so building the property map is left to the selection
        // call.
        RuleSet.Selection selection = rules.selection(state, () -> stateView(state));
        if (selection.empty()) {
            super.emitQuads(out, level, pos, state, random, cull);
            return;
        }
        if (selection.ctm().isEmpty() && selection.overlays().isEmpty()) {
            // No connected textures or overlays: only tint the base quads in the transform.
            out.pushTransform(quad -> {
                // Index -1 turns off block-color tinting; the selection color is multiplied into
                // vertex colors instead, e.g. 0xFF808080 times 0x80C040 gives 0xFF406020.
                quad.tintIndex(-1);
                for (int v = 0; v < 4; v++) {
                    quad.color(v, TintMath.multiply(quad.color(v), selection.color()));
                }
                return true;
            });
            // The finally block pops the transform even when the wrapped model throws; otherwise
            // later quads on this emitter would still be tinted.
            try {
                super.emitQuads(out, level, pos, state, random, cull);
            } finally {
                out.popTransform();
            }
            return;
        }
        TextureAtlas atlas = Minecraft.getInstance().getAtlasManager().getAtlasOrThrow(
                Identifier.fromNamespaceAndPath("minecraft", "blocks"));
        // One Bridge serves every quad of this call, with source, out and emitEnabled switched per
        // quad, so it must not be shared across calls.
        Bridge bridge = new Bridge(out, level, pos, state, rules, atlas);
        // A one-element array lets the lambda create the mesh lazily while the variable stays
        // effectively final.
        MutableMesh[] deferred = {null};
        out.pushTransform(quad -> {
            bridge.source = quad;
            // The atlas sprite is found from the quad's own UVs.
            Sprite sprite = new Sprite(atlas.spriteFinder().find(quad));
            // Inside the transform only the current quad can be rewritten, so quads that need
            // extra output are copied aside and dropped here by returning false.
            if (FeatureRenderer.needsExtra(bridge, sprite, bridge, selection)) {
                if (deferred[0] == null) deferred[0] = Renderer.get().mutableMesh();
                deferred[0].emitter().copyFrom(quad).emit();
                return false;
            }
            // Writes go straight into the transformed quad, and emit is suppressed so
            // FeatureRenderer cannot push a second quad; returning true emits the rewritten one.
            bridge.out = quad;
            bridge.emitEnabled = false;
            FeatureRenderer.emit(bridge, sprite, bridge, bridge, selection);
            return true;
        });
        try {
            super.emitQuads(out, level, pos, state, random, cull);
        } finally {
            out.popTransform();
        }
        // After the transform is popped, deferred quads are replayed against the real emitter with
        // emit enabled, so every FeatureRenderer emit call produces a separate quad.
        if (deferred[0] != null) {
            bridge.out = out;
            bridge.emitEnabled = true;
            deferred[0].forEach(quad -> {
                bridge.source = quad;
                FeatureRenderer.emit(bridge, new Sprite(atlas.spriteFinder().find(quad)), bridge, bridge, selection);
            });
        }
    }

    @Override
    public Object createGeometryKey(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random) {
        Object original = super.createGeometryKey(level, pos, state, random);
        // A null key from the wrapped model means its geometry is not cached, so none is offered
        // here either.
        if (original == null || state == null) return null;
        RuleSet rules = LrtRuleManager.current();
        RuleSet.Selection selection = rules.selection(state, () -> stateView(state));
        // Dynamic selections return null so their geometry is rebuilt rather than cached.
        if (selection.dynamic()) return null;
        // Wrapping with the state and rule set keeps keys built under different rules apart, while
        // blocks with no selection keep the wrapped key.
        return selection.empty() ? original : new GeometryKey(original, state, rules);
    }

    /** Geometry cache key tied to the rule set it was built with. */
    private record GeometryKey(Object original, BlockState state, RuleSet generation) {
    }

    private record Sprite(TextureAtlasSprite nativeSprite) implements FeatureRenderer.Sprite {
        @Override public String id() { return nativeSprite.contents().name().toString(); }
        @Override public float u0() { return nativeSprite.getU0(); }
        @Override public float u1() { return nativeSprite.getU1(); }
        @Override public float v0() { return nativeSprite.getV0(); }
        @Override public float v1() { return nativeSprite.getV1(); }
    }

    /** Bridge input = base quad from the wrapped model; output = target emitter. */
    private static final class Bridge implements FeatureRenderer.Quad, FeatureRenderer.Output, FeatureRenderer.Context {
        /**
         * The quad currently read from, set per quad before FeatureRenderer runs.
         */
        QuadView source;
        /**
         * Write target: the transformed quad on the in-transform path, the emitter during replay.
         */
        MutableQuadView out;
        boolean emitEnabled = true;
        /**
         * Kept separately from out, so emit() always reaches the real emitter even while out
         * points at a transformed quad.
         */
        final QuadEmitter emitter;
        final BlockAndTintGetter world;
        final BlockPos pos;
        final BlockState state;
        final RuleSet rules;
        final TextureAtlas atlas;

        Bridge(QuadEmitter out, BlockAndTintGetter world, BlockPos pos, BlockState state, RuleSet rules, TextureAtlas atlas) {
            this.out = out;
            this.emitter = out;
            this.world = world;
            this.pos = pos;
            this.state = state;
            this.rules = rules;
            this.atlas = atlas;
        }

        @Override public float x(int vertex) { return source.x(vertex); }
        @Override public float y(int vertex) { return source.y(vertex); }
        @Override public float z(int vertex) { return source.z(vertex); }
        @Override public float u(int vertex) { return source.u(vertex); }
        @Override public float v(int vertex) { return source.v(vertex); }
        @Override public int color(int vertex) { return source.color(vertex); }
        @Override public int light(int vertex) { return source.lightmap(vertex); }
        @Override public boolean hasNormal(int vertex) { return source.hasNormal(vertex); }
        @Override public float nx(int vertex) { return source.normalX(vertex); }
        @Override public float ny(int vertex) { return source.normalY(vertex); }
        @Override public float nz(int vertex) { return source.normalZ(vertex); }
        /**
         * Mapped by constant name, so FeatureRenderer.Face must share the Direction names or
         * valueOf throws; quads without a nominal face give null.
         */
        @Override public FeatureRenderer.Face face() { return source.nominalFace() == null ? null : FeatureRenderer.Face.valueOf(source.nominalFace().name()); }
        /**
         * Copies from the other Bridge's source quad; any other Quad implementation fails the
         * cast.
         */
        @Override public void copy(FeatureRenderer.Quad quad) { out.copyFrom(((Bridge) quad).source); }
        @Override public void pos(int vertex, float x, float y, float z) { out.pos(vertex, x, y, z); }
        @Override public void uv(int vertex, float u, float v) { out.uv(vertex, u, v); }
        @Override public void color(int vertex, int color) { out.color(vertex, color); }
        @Override public void light(int vertex, int light) { out.lightmap(vertex, light); }
        @Override public void normal(int vertex, float x, float y, float z) { out.normal(vertex, x, y, z); }
        @Override public void tint(int index) { out.tintIndex(index); }
        /**
         * Any id other than "translucent" falls to the cutout layer.
         */
        @Override public void layer(String id) { out.chunkLayer("translucent".equals(id) ? ChunkSectionLayer.TRANSLUCENT : ChunkSectionLayer.CUTOUT); }

        @Override public void emit() { if (emitEnabled) emitter.emit(); }

        @Override public int x() { return pos.getX(); }
        @Override public int y() { return pos.getY(); }
        @Override public int z() { return pos.getZ(); }
        @Override public String blockId() { return BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString(); }
        @Override public String axis() {
            // States without an axis property are treated as upright, giving "y".
            return rules.view(state, () -> stateView(state)).properties().getOrDefault("axis", "y");
        }

        @Override
        public FeatureRenderer.Sprite sprite(ResourceId id) {
            return new Sprite(atlas.getSprite(LrtRuleManager.nativeId(id)));
        }

        @Override public boolean sameBlock(int dx, int dy, int dz) {
            // Compares block identity only, so neighbors with other property values still count as
            // the same block.
            return world.getBlockState(pos.offset(dx, dy, dz)).getBlock() == state.getBlock();
        }

        /**
         * Block rules take precedence; tile rules are consulted only when no blocks are listed,
         * and with neither the neighbor never connects.
         */
        @Override public boolean overlayNeighbor(int dx, int dy, int dz, OverlayRule rule) {
            BlockPos neighborPos = pos.offset(dx, dy, dz);
            BlockState neighborState = world.getBlockState(neighborPos);
            if (!rule.connectBlocks().isEmpty()) {
                return rules.connects(rule, rules.view(neighborState, () -> stateView(neighborState)));
            }
            if (!rule.connectTiles().isEmpty()) {
                var material = Minecraft.getInstance().getModelManager().getBlockStateModelSet()
                        .getParticleMaterial(neighborState, world, neighborPos);
                // Tile rules match against the neighbor's particle sprite name, which is
                // null-checked first.
                return material != null && FeatureRenderer.tileMatches(rule.connectTiles(), material.sprite().contents().name().toString());
            }
            return false;
        }

        /**
         * Returns RGB without alpha, falling back to white when the tint block is unknown or has
         * no usable tint.
         */
        @Override public int overlayTint(OverlayRule rule) {
            Identifier sourceId = Identifier.tryParse(BlockMatcher.parse(rule.tintBlock()).id());
            if (sourceId == null || !BuiltInRegistries.BLOCK.containsKey(sourceId)) {
                return 0xFFFFFF;
            }
            BlockState tintState = BuiltInRegistries.BLOCK.getValue(sourceId).defaultBlockState();
            var colors = Minecraft.getInstance().getBlockColors();
            var source = colors.getTintSource(tintState, rule.tintIndex());
            // For grass_block, a missing tint source at index 1 falls back to index 0.
            if (source == null && sourceId.toString().equals("minecraft:grass_block") && rule.tintIndex() == 1) {
                source = colors.getTintSource(tintState, 0);
            }
            int argb = source == null ? -1 : source.colorInWorld(tintState, world, pos);
            // The mask drops alpha, so 0xFF79C05A becomes 0x79C05A; -1 (no color) maps to white.
            return argb == -1 ? 0xFFFFFF : argb & 0xFFFFFF;
        }
    }
}

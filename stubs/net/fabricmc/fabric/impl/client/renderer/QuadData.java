// Stand-in for the quad emitter of Fabric's renderer: holds one quad; emit() runs the pushed
// transforms, hands a copy to the sink unless one of them drops it, and clears the quad.
package net.fabricmc.fabric.impl.client.renderer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadEmitter;
import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadTransform;
import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadView;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.core.Direction;

public final class QuadData implements QuadEmitter {
    private final Consumer<QuadView> sink;
    private final List<QuadTransform> transforms = new ArrayList<>();
    private final float[][] pos = new float[4][3], uv = new float[4][2], normal = new float[4][];
    private final int[] color = new int[4], light = new int[4];
    private Direction face;
    private int tint;
    private ChunkSectionLayer layer;

    public QuadData(Consumer<QuadView> sink) {
        this.sink = sink;
        clear();
    }

    private void clear() {
        for (int i = 0; i < 4; i++) {
            pos[i] = new float[3];
            uv[i] = new float[2];
            normal[i] = null;
            color[i] = -1;
            light[i] = 0;
        }
        face = null;
        tint = -1;
        layer = null;
    }

    @Override public float x(int vertex) { return pos[vertex][0]; }
    @Override public float y(int vertex) { return pos[vertex][1]; }
    @Override public float z(int vertex) { return pos[vertex][2]; }
    @Override public float u(int vertex) { return uv[vertex][0]; }
    @Override public float v(int vertex) { return uv[vertex][1]; }
    @Override public int color(int vertex) { return color[vertex]; }
    @Override public int lightmap(int vertex) { return light[vertex]; }
    @Override public boolean hasNormal(int vertex) { return normal[vertex] != null; }
    @Override public float normalX(int vertex) { return normal[vertex][0]; }
    @Override public float normalY(int vertex) { return normal[vertex][1]; }
    @Override public float normalZ(int vertex) { return normal[vertex][2]; }
    @Override public Direction nominalFace() { return face; }
    @Override public int tintIndex() { return tint; }
    @Override public ChunkSectionLayer chunkLayer() { return layer; }

    @Override
    public QuadData copyFrom(QuadView quad) {
        for (int i = 0; i < 4; i++) {
            pos(i, quad.x(i), quad.y(i), quad.z(i));
            uv(i, quad.u(i), quad.v(i));
            color(i, quad.color(i));
            lightmap(i, quad.lightmap(i));
            normal[i] = quad.hasNormal(i) ? new float[] {quad.normalX(i), quad.normalY(i), quad.normalZ(i)} : null;
        }
        face = quad.nominalFace();
        tint = quad.tintIndex();
        layer = quad.chunkLayer();
        return this;
    }

    @Override public void pos(int vertex, float x, float y, float z) { pos[vertex] = new float[] {x, y, z}; }
    @Override public void uv(int vertex, float u, float v) { uv[vertex] = new float[] {u, v}; }
    @Override public void color(int vertex, int color) { this.color[vertex] = color; }
    @Override public void lightmap(int vertex, int light) { this.light[vertex] = light; }
    @Override public void normal(int vertex, float x, float y, float z) { normal[vertex] = new float[] {x, y, z}; }
    @Override public void nominalFace(Direction face) { this.face = face; }
    @Override public void tintIndex(int index) { tint = index; }
    @Override public void chunkLayer(ChunkSectionLayer layer) { this.layer = layer; }

    @Override
    public void emit() {
        boolean kept = true;
        for (QuadTransform transform : transforms) {
            if (!transform.transform(this)) {
                kept = false;
                break;
            }
        }
        if (kept) sink.accept(new QuadData(null).copyFrom(this));
        clear();
    }

    @Override public void pushTransform(QuadTransform transform) { transforms.add(transform); }
    @Override public void popTransform() { transforms.remove(transforms.size() - 1); }
}

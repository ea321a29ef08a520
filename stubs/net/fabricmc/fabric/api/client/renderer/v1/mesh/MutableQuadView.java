// Stand-in for Fabric API's MutableQuadView: writes one quad's four vertices.
package net.fabricmc.fabric.api.client.renderer.v1.mesh;

import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.core.Direction;

public interface MutableQuadView extends QuadView {
    /** Copies vertices, face, tint and layer; the quad may be this one. */
    MutableQuadView copyFrom(QuadView quad);
    void pos(int vertex, float x, float y, float z);
    void uv(int vertex, float u, float v);
    void color(int vertex, int color);
    void lightmap(int vertex, int light);
    void normal(int vertex, float x, float y, float z);
    void nominalFace(Direction face);
    void tintIndex(int index);
    void chunkLayer(ChunkSectionLayer layer);
}

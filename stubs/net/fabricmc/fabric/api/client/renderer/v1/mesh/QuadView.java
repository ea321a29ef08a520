// Stand-in for Fabric API's QuadView: reads one quad's four vertices.
package net.fabricmc.fabric.api.client.renderer.v1.mesh;

import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.core.Direction;

public interface QuadView {
    float x(int vertex);
    float y(int vertex);
    float z(int vertex);
    float u(int vertex);
    float v(int vertex);
    int color(int vertex);
    int lightmap(int vertex);
    boolean hasNormal(int vertex);
    float normalX(int vertex);
    float normalY(int vertex);
    float normalZ(int vertex);
    Direction nominalFace();
    int tintIndex();
    /** Null for the model's default layer. */
    ChunkSectionLayer chunkLayer();
}

// Stand-in for Fabric API's QuadTransform: edits a quad before it is emitted; false drops it.
package net.fabricmc.fabric.api.client.renderer.v1.mesh;

public interface QuadTransform {
    boolean transform(MutableQuadView quad);
}

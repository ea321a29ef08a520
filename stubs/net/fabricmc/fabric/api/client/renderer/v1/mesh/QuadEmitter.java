// Stand-in for Fabric API's QuadEmitter: a quad that is filled, then emitted through the pushed
// transforms.
package net.fabricmc.fabric.api.client.renderer.v1.mesh;

public interface QuadEmitter extends MutableQuadView {
    @Override
    QuadEmitter copyFrom(QuadView quad);
    void emit();
    void pushTransform(QuadTransform transform);
    void popTransform();
}

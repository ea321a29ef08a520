// Stand-in for Fabric API's MutableMesh: keeps the quads emitted into it.
package net.fabricmc.fabric.api.client.renderer.v1.mesh;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.fabric.impl.client.renderer.QuadData;

public final class MutableMesh {
    private final List<QuadView> quads = new ArrayList<>();
    private final QuadEmitter emitter = new QuadData(quads::add);

    public QuadEmitter emitter() { return emitter; }

    public void forEach(Consumer<? super QuadView> action) { quads.forEach(action); }
}

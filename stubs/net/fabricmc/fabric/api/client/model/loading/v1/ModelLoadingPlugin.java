// Stand-in for Fabric API's ModelLoadingPlugin: registered plugins hook model baking.
package net.fabricmc.fabric.api.client.model.loading.v1;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.Event;

public interface ModelLoadingPlugin {
    List<ModelLoadingPlugin> PLUGINS = new ArrayList<>();

    static void register(ModelLoadingPlugin plugin) {
        PLUGINS.add(plugin);
    }

    void initialize(Context context);

    interface Context {
        Event<ModelModifier.AfterBakeBlock> modifyBlockModelAfterBake();
    }
}

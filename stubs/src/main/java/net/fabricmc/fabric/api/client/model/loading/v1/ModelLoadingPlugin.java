// Stand-in for Fabric API's model loading plugin: registered once, initialized on every model load, where it may
// replace block models after they are baked.
package net.fabricmc.fabric.api.client.model.loading.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.impl.client.model.loading.ModelLoadingPluginManager;

@FunctionalInterface
public interface ModelLoadingPlugin {
    void initialize(Context pluginContext);

    static void register(ModelLoadingPlugin plugin) {
        ModelLoadingPluginManager.PLUGINS.add(plugin);
    }

    interface Context {
        Event<ModelModifier.AfterBakeBlock> modifyBlockModelAfterBake();
    }
}

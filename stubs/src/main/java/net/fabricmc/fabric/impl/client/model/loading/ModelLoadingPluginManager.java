// Stand-in for Fabric API's model loading plugin manager: the registered plugins, initialized afresh for each model
// load.
package net.fabricmc.fabric.impl.client.model.loading;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelModifier;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;

public final class ModelLoadingPluginManager {
    public static final List<ModelLoadingPlugin> PLUGINS = new CopyOnWriteArrayList<>();

    /** Initializes every plugin for one model load; the result passes a baked model through their modifiers in turn. */
    public static ModelModifier.AfterBakeBlock initializePlugins() {
        Event<ModelModifier.AfterBakeBlock> afterBake = EventFactory.createArrayBacked(ModelModifier.AfterBakeBlock.class,
                listeners -> (model, context) -> {
                    BlockStateModel result = model;
                    for (ModelModifier.AfterBakeBlock listener : listeners) result = listener.modifyModelAfterBake(result, context);
                    return result;
                });
        for (ModelLoadingPlugin plugin : PLUGINS) plugin.initialize(() -> afterBake);
        return afterBake.invoker();
    }
}

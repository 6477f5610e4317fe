// Stand-in for Fabric API's level render events.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

public final class LevelRenderEvents {
    /** Called once the level's opaque terrain is drawn. */
    public static final Event<AfterOpaqueTerrain> AFTER_OPAQUE_TERRAIN = EventFactory.createArrayBacked(AfterOpaqueTerrain.class, listeners -> context -> {
        for (AfterOpaqueTerrain listener : listeners) listener.afterOpaqueTerrain(context);
    });

    @FunctionalInterface
    public interface AfterOpaqueTerrain {
        void afterOpaqueTerrain(LevelTerrainRenderContext context);
    }
}

// Stand-in for Fabric API's level terrain render context: what a terrain render event hands its listeners.
package net.fabricmc.fabric.api.client.rendering.v1.level;

public interface LevelTerrainRenderContext {
}

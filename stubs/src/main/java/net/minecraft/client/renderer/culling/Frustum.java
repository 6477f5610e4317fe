// Stand-in for Minecraft's view frustum; the stand-in culls nothing.
package net.minecraft.client.renderer.culling;

public class Frustum {
}

// Stand-in for Minecraft's camera render state, which a frame's submissions receive; the mods read nothing of it.
package net.minecraft.client.renderer.state.level;

public class CameraRenderState {
}

// Stand-in for Minecraft's narratable GUI element.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}

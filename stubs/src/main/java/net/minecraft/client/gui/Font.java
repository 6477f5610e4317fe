// Stand-in for Minecraft's font, which the GUI draws text with.
package net.minecraft.client.gui;

public class Font {
}

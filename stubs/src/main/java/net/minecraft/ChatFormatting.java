// Stand-in for Minecraft's text formatting codes.
package net.minecraft;

public enum ChatFormatting {
    WHITE, GRAY, YELLOW, GOLD, RED, GREEN, AQUA, BOLD, ITALIC
}

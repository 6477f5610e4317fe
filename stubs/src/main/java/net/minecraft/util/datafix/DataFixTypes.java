// Stand-in for Minecraft's data fixer kinds; the stand-in runs no data fixers.
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL
}

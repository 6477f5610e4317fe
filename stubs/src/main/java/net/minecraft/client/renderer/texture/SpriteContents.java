// Stand-in for Minecraft's sprite contents: the image a sprite shows, known by its name.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public record SpriteContents(Identifier name) {}

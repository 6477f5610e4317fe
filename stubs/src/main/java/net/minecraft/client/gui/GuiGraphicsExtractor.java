// Stand-in for Minecraft's GUI render-state extractor: records what a screen asks to draw, in order.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class GuiGraphicsExtractor {
    public final List<String> drawn = new ArrayList<>();

    /**
     * The font and color are ignored here, unlike Minecraft, which draws the text in them.
     */
    public void text(Font font, Component text, int x, int y, int color) {
        drawn.add("text " + text.getString() + " at " + x + "," + y);
    }

    public void item(ItemStack stack, int x, int y) {
        drawn.add("item " + stack + " at " + x + "," + y);
    }

    public void blitSprite(RenderPipeline pipeline, TextureAtlasSprite sprite, int x, int y, int width, int height) {
        drawn.add("sprite " + sprite.contents().name() + " (" + pipeline.getLocation() + ") at " + x + "," + y + " " + width + "x" + height);
    }
}

// Stand-in for Cloth Config's text description builder.
package me.shedaniel.clothconfig2.impl.builders;

import me.shedaniel.clothconfig2.gui.entries.TextListEntry;
import net.minecraft.network.chat.Component;

/**
 * No colour or tooltip setters, unlike Cloth Config's builder.
 */
public class TextDescriptionBuilder {
    private final Component text;

    public TextDescriptionBuilder(Component text) {
        this.text = text;
    }

    public TextListEntry build() { return new TextListEntry(text); }
}

// Stand-in for Cloth Config's text description entry.
package me.shedaniel.clothconfig2.gui.entries;

import net.minecraft.network.chat.Component;

public class TextListEntry extends ValueListEntry<Object> {
    public TextListEntry(Component text) {
        super(text, null, null, null, null);
    }
}

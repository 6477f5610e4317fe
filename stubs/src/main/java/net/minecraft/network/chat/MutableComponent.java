// Stand-in for Minecraft's mutable text component: text, whose formatting the stand-in does not keep.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;

    MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent withStyle(ChatFormatting formatting) {
        return this;
    }

    @Override public String getString() { return text; }
    @Override public String toString() { return text; }
}

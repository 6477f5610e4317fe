// Stand-in for Minecraft's text component.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    /** The stand-in has no language files, so a translatable text shows its key. */
    static MutableComponent translatable(String key) {
        return new MutableComponent(key);
    }
}

// Stand-in for Minecraft's options: the settings the mods read, at the game's defaults.
package net.minecraft.client;

public class Options {
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(12);
    private final OptionInstance<Integer> biomeBlendRadius = new OptionInstance<>(2);
    private final OptionInstance<Boolean> bobView = new OptionInstance<>(true);

    public OptionInstance<Integer> renderDistance() { return renderDistance; }
    public OptionInstance<Integer> biomeBlendRadius() { return biomeBlendRadius; }
    public OptionInstance<Boolean> bobView() { return bobView; }

    /** The render distance; a singleplayer server does not lower it. */
    public int getEffectiveRenderDistance() { return renderDistance.get(); }
}

// Stand-in for Minecraft's delta tracker: how far the game is into the current tick.
package net.minecraft.client;

public class DeltaTracker {
    private float partialTick;

    public void advance(float partialTick) { this.partialTick = partialTick; }

    public float getGameTimeDeltaPartialTick(boolean runsNormally) { return partialTick; }
}

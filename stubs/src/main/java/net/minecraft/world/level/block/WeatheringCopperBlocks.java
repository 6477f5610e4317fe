// Stand-in for Minecraft's set of a copper block in its four stages of weathering, each also waxed.
package net.minecraft.world.level.block;

public record WeatheringCopperBlocks(Block unaffected, Block exposed, Block weathered, Block oxidized,
                                     Block waxed, Block waxedExposed, Block waxedWeathered, Block waxedOxidized) {
}

// Stand-in for blaze3d's colour target state: the blending, if any, and which channels (a 4-bit RGBA mask) are written.
package com.mojang.blaze3d.pipeline;

import java.util.Optional;

public record ColorTargetState(Optional<BlendFunction> blendFunction, int writeMask) {
}

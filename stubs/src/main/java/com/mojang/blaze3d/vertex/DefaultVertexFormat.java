// Stand-in for blaze3d's vertex formats.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    /** As 26.1 has it: Position (3 floats), Color (4 bytes), UV0 (2 floats), UV2 (2 shorts): 28 bytes. */
    public static final VertexFormat BLOCK = new VertexFormat(28);
    /** As 26.1 has it: Position (3 floats), UV0 (2 floats), Color (4 bytes), UV2 (2 shorts): 28 bytes. */
    public static final VertexFormat PARTICLE = new VertexFormat(28);
}

// Stand-in for blaze3d's vertex format: the bytes a vertex takes.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    private final int vertexSize;

    public VertexFormat(int vertexSize) {
        this.vertexSize = vertexSize;
    }

    public int getVertexSize() { return vertexSize; }

    public enum Mode { TRIANGLES, QUADS }

    public enum IndexType { SHORT, INT }
}

#version 430 core
// Sways the fires of one chunk section. One invocation per fire: it reads the fire's 15-float record and writes its
// 32 vertices (8 quads, drawn without culling) in the pipeline's vertex format, relative to the section origin. The
// bottom of every flame stays where it burns; its top leans downwind with the wind and flickers. Fires beyond the
// animation distance stand upright.
layout(local_size_x = 64) in;

layout(std430, binding = 0) readonly buffer FireInput { float fires[]; };
layout(std430, binding = 1) writeonly buffer VertexOutput { uint vertices[]; };

uniform int uBladeCount;        // fires in this section
uniform vec3 uSectionOrigin;
uniform vec3 uWindDir;          // the way the wind pushes, unit length, y = 0
uniform float uTime;            // seconds
uniform float uWindStrength;    // 0 to 1
uniform vec3 uCameraPos;
uniform float uAnimationDistance;
uniform int uOutStrideUints;

const int INPUT_FLOATS = 15;
const float INSET = 0.0625;     // a side flame stands one pixel in from its face
const float LEAN = 0.45;        // blocks of flame-top lean per unit of wind at full strength
const float MAX_LEAN = 0.7;

// Bytes of a signed 8-bit vector, x lowest.
uint packBytes(ivec4 v) {
    return uint(v.x & 255) | uint(v.y & 255) << 8 | uint(v.z & 255) << 16 | uint(v.w & 255) << 24;
}

void writeVertex(uint k, vec3 pos, uint color, vec2 uv, uint light, vec3 normal, vec3 tangent, vec2 midUv,
                 vec3 blockCenter, float blockId) {
    uint w = k * uint(uOutStrideUints);
    vertices[w] = floatBitsToUint(pos.x);
    vertices[w + 1u] = floatBitsToUint(pos.y);
    vertices[w + 2u] = floatBitsToUint(pos.z);
    vertices[w + 3u] = color;
    vertices[w + 4u] = floatBitsToUint(uv.x);
    vertices[w + 5u] = floatBitsToUint(uv.y);
    vertices[w + 6u] = light;
    // Wider formats: a normal after the light, then Iris's terrain fields.
    if (uOutStrideUints >= 8) vertices[w + 7u] = packSnorm4x8(vec4(normal, 0.0));
    if (uOutStrideUints >= 13) {
        vertices[w + 8u] = uint(int(blockId)) & 0xFFFFu | 0xFFFF0000u;
        vertices[w + 9u] = floatBitsToUint(midUv.x);
        vertices[w + 10u] = floatBitsToUint(midUv.y);
        vertices[w + 11u] = packSnorm4x8(vec4(tangent, 1.0));
        vertices[w + 12u] = packBytes(ivec4(round((blockCenter - pos) * 64.0), 0));
    }
}

void main() {
    uint i = gl_GlobalInvocationID.x;
    if (i >= uint(uBladeCount)) return;
    int b = int(i) * INPUT_FLOATS;

    vec3 corner = vec3(fires[b], fires[b + 1], fires[b + 2]);
    float minU = fires[b + 3], maxU = fires[b + 4], minV = fires[b + 5], maxV = fires[b + 6];
    vec3 tint = vec3(fires[b + 7], fires[b + 8], fires[b + 9]);
    float strengthMult = fires[b + 10];
    float posHash = fires[b + 11];
    float light = fires[b + 12];
    int faces = int(fires[b + 13]);   // north 1, east 2, south 4, west 8, up 16; 0 burns on the floor
    float blockId = fires[b + 14];

    vec3 world = uSectionOrigin + corner + vec3(0.5, 0.0, 0.5);
    bool animated = distance(world, uCameraPos) <= uAnimationDistance;

    // A steady lean downwind with a gusting wave that travels along the wind; never against it.
    float phase = posHash * 6.2831853;
    float travel = dot(world.xz, uWindDir.xz) * 0.35;
    float gust = 0.7 + 0.2 * sin(uTime * 2.3 - travel + phase) + 0.1 * sin(uTime * 4.1 - travel * 1.3 + phase * 1.7);
    vec2 lean = animated ? uWindDir.xz * (gust * uWindStrength * strengthMult * LEAN) : vec2(0.0);
    float len = length(lean);
    if (len > MAX_LEAN) lean *= MAX_LEAN / len;
    // The top flickers in height; a leaning top sinks a little so the flame keeps its length.
    float height = 1.0 + (animated ? 0.06 * sin(uTime * 7.0 + phase * 3.0) : 0.0) - dot(lean, lean) * 0.5;
    vec3 top = vec3(lean.x, height, lean.y);

    uint color = packUnorm4x8(vec4(tint, 1.0));
    int l = int(light);
    uint packedLight = uint((l & 15) * 16) | uint((l >> 4) * 16) << 16;
    vec2 midUv = vec2(minU + maxU, minV + maxV) * 0.5;
    vec3 center = corner + vec3(0.5);
    vec2 uv[4] = vec2[4](vec2(minU, maxV), vec2(maxU, maxV), vec2(maxU, minV), vec2(minU, minV));

    // Quads 0-3 stand at the north, east, south and west faces; quads 4-7 cross the middle of the block (two
    // diagonals and two through the centre). A floor fire draws all eight, a fire on faces only the faces it clings
    // to, and a fire under a block a flat quad just below that block in place of quad 4. Quads not drawn collapse to
    // a point.
    bool floorFire = faces == 0;
    vec2 ends[16] = vec2[16](
            vec2(0.0, INSET), vec2(1.0, INSET), vec2(1.0 - INSET, 0.0), vec2(1.0 - INSET, 1.0),
            vec2(1.0, 1.0 - INSET), vec2(0.0, 1.0 - INSET), vec2(INSET, 1.0), vec2(INSET, 0.0),
            vec2(0.0, 0.0), vec2(1.0, 1.0), vec2(1.0, 0.0), vec2(0.0, 1.0),
            vec2(0.0, 0.5), vec2(1.0, 0.5), vec2(0.5, 0.0), vec2(0.5, 1.0));
    uint k = i * 32u;
    for (int q = 0; q < 8; q++) {
        vec3 a = corner + vec3(ends[2 * q].x, 0.0, ends[2 * q].y);
        vec3 c = corner + vec3(ends[2 * q + 1].x, 0.0, ends[2 * q + 1].y);
        vec3 p[4] = vec3[4](a, c, c + top, a + top);
        bool drawn = q < 4 ? floorFire || (faces & (1 << q)) != 0 : floorFire;
        if (q == 4 && (faces & 16) != 0) {
            float y = 1.0 - INSET;
            p = vec3[4](corner + vec3(0.0, y, 0.0), corner + vec3(1.0, y, 0.0), corner + vec3(1.0, y, 1.0),
                    corner + vec3(0.0, y, 1.0));
            drawn = true;
        }
        if (!drawn) p = vec3[4](center, center, center, center);
        vec3 tangent = normalize(c - a);
        vec3 normal = normalize(cross(p[1] - p[0], p[3] - p[0]) + vec3(0.0, 1e-6, 0.0));
        for (int v = 0; v < 4; v++) {
            writeVertex(k++, p[v], color, uv[v], packedLight, normal, tangent, midUv, center, blockId);
        }
    }
}

#version 430 core
// Sways the flames of the lit campfires of one chunk section. One invocation per campfire: it reads the campfire's
// 14-float record and writes its 8 vertices (two crossed flame planes, drawn without culling) in the pipeline's
// vertex format, relative to the section origin. The flames rise from among the logs; their tops lean downwind with
// the wind and flicker. Campfires beyond the animation distance burn upright.
layout(local_size_x = 64) in;

layout(std430, binding = 0) readonly buffer CampfireInput { float campfires[]; };
layout(std430, binding = 1) writeonly buffer VertexOutput { uint vertices[]; };

uniform int uBladeCount;        // campfires in this section
uniform vec3 uSectionOrigin;
uniform vec3 uWindDir;          // the way the wind pushes, unit length, y = 0
uniform float uTime;            // seconds
uniform float uWindStrength;    // 0 to 1
uniform vec3 uCameraPos;
uniform float uAnimationDistance;
uniform int uOutStrideUints;

const int INPUT_FLOATS = 14;
const float HALF_DIAGONAL = 0.4;   // a flame plane runs corner to corner, 0.1 in from the block's edges
const float LEAN = 0.35;           // blocks of flame-top lean per unit of wind at full strength
const float MAX_LEAN = 0.6;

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

    vec3 corner = vec3(campfires[b], campfires[b + 1], campfires[b + 2]);
    float minU = campfires[b + 3], maxU = campfires[b + 4], minV = campfires[b + 5], maxV = campfires[b + 6];
    vec3 tint = vec3(campfires[b + 7], campfires[b + 8], campfires[b + 9]);
    float strengthMult = campfires[b + 10];
    float posHash = campfires[b + 11];
    float light = campfires[b + 12];
    float blockId = campfires[b + 13];

    vec3 base = corner + vec3(0.5, 0.0, 0.5);
    vec3 world = uSectionOrigin + base;
    bool animated = distance(world, uCameraPos) <= uAnimationDistance;

    // A steady lean downwind with a gusting wave that travels along the wind; never against it.
    float phase = posHash * 6.2831853;
    float travel = dot(world.xz, uWindDir.xz) * 0.35;
    float gust = 0.7 + 0.2 * sin(uTime * 2.3 - travel + phase) + 0.1 * sin(uTime * 4.1 - travel * 1.3 + phase * 1.7);
    vec2 lean = animated ? uWindDir.xz * (gust * uWindStrength * strengthMult * LEAN) : vec2(0.0);
    float len = length(lean);
    if (len > MAX_LEAN) lean *= MAX_LEAN / len;
    // The top flickers in height; a leaning top sinks a little so the flame keeps its length.
    float height = 1.0 + (animated ? 0.05 * sin(uTime * 7.0 + phase * 3.0) : 0.0) - dot(lean, lean) * 0.5;
    vec3 top = vec3(lean.x, height, lean.y);

    uint color = packUnorm4x8(vec4(tint, 1.0));
    int l = int(light);
    uint packedLight = uint((l & 15) * 16) | uint((l >> 4) * 16) << 16;
    vec2 midUv = vec2(minU + maxU, minV + maxV) * 0.5;
    vec3 center = base + vec3(0.0, 0.5, 0.0);
    vec2 uv[4] = vec2[4](vec2(minU, maxV), vec2(maxU, maxV), vec2(maxU, minV), vec2(minU, minV));

    uint k = i * 8u;
    for (int plane = 0; plane < 2; plane++) {
        vec3 a = base + vec3(-HALF_DIAGONAL, 0.0, plane == 0 ? -HALF_DIAGONAL : HALF_DIAGONAL);
        vec3 c = base + vec3(HALF_DIAGONAL, 0.0, plane == 0 ? HALF_DIAGONAL : -HALF_DIAGONAL);
        vec3 p[4] = vec3[4](a, c, c + top, a + top);
        vec3 tangent = normalize(c - a);
        vec3 normal = normalize(cross(tangent, vec3(0.0, 1.0, 0.0)));
        for (int v = 0; v < 4; v++) {
            writeVertex(k++, p[v], color, uv[v], packedLight, normal, tangent, midUv, center, blockId);
        }
    }
}

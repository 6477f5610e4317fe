#version 430 core
// Sways the hanging lanterns of one chunk section. One invocation per model vertex: it reads the vertex's 16-float
// record and its lantern's 5-float params, turns the vertex about the top centre of the lantern's block by the
// lantern's swing, and writes it in the pipeline's vertex format, relative to the section origin. Lanterns beyond
// the animation distance hang still.
layout(local_size_x = 64) in;

// Per vertex: section-local position, uv, sprite centre uv, normal, tint, light, block id, lantern index.
layout(std430, binding = 0) readonly buffer VertexInput { float verts[]; };
layout(std430, binding = 1) writeonly buffer VertexOutput { uint vertices[]; };
// Per lantern: block corner x, y, z (section-local), sway ticks, position hash in [0, 1000).
layout(std430, binding = 2) readonly buffer LanternParams { float lanterns[]; };

uniform int uVertexCount;
uniform vec3 uSectionOrigin;
uniform vec3 uWindDir;          // the wind vector as the mod keeps it (the other three shaders get it negated), y = 0
uniform float uWindIntensity;   // strength / 30
uniform float uTime;            // ticks, with the partial tick
uniform vec3 uCameraPos;
uniform float uAnimationDistance;
uniform int uOutStrideUints;

const int INPUT_FLOATS = 16;
const int LANTERN_FLOATS = 5;
const float STRENGTH_DIVISOR = 35.0;   // sway ticks that give a swing strength of 1

// The swing of a lantern as a lean of its bottom, in radians along x and z. The sway ticks ease toward the wind
// strength, so the swing grows as the wind rises; the half of each swing that goes with the wind is wider than the
// half against it, and a small idle wobble fades as the wind rises.
vec2 swingOf(float swayTicks, float posHash) {
    float timeOffset = posHash * 0.1;   // neighbouring lanterns do not swing in step
    float sway = swayTicks + fract(uTime);
    float strength = sway / STRENGTH_DIVISOR;
    float animationTick = mod(uTime - sway + timeOffset, 12000.0) * 0.1;
    float oscillation = sin(animationTick);
    float oscillationPerp = cos(animationTick * 0.7);

    float withWind = 0.2 * uWindIntensity * strength;
    float againstWind = 0.12 * uWindIntensity * strength;
    float base = 0.05 * strength;
    float swing = oscillation * (base + (oscillation > 0.0 ? withWind : againstWind));
    float swingPerp = oscillationPerp * (base * 0.8 + (oscillationPerp > 0.0 ? withWind : againstWind) * 0.5);

    // The way the wind pushes, as for the plants, and across it.
    vec2 downwind = -uWindDir.xz;
    vec2 lean = downwind * swing + vec2(-downwind.y, downwind.x) * swingPerp;
    float ticks = mod(uTime + timeOffset, 12000.0);
    float idle = (1.0 - uWindIntensity) * 0.5;
    return lean + vec2(sin(ticks * 0.06) * 0.02, sin(ticks * 0.04) * 0.03) * idle;
}

// Bytes of a signed 8-bit vector, x lowest.
uint packBytes(ivec4 v) {
    return uint(v.x & 255) | uint(v.y & 255) << 8 | uint(v.z & 255) << 16 | uint(v.w & 255) << 24;
}

void main() {
    uint k = gl_GlobalInvocationID.x;
    if (k >= uint(uVertexCount)) return;
    int r = int(k) * INPUT_FLOATS;

    vec3 pos = vec3(verts[r], verts[r + 1], verts[r + 2]);
    vec2 uv = vec2(verts[r + 3], verts[r + 4]);
    vec2 midUv = vec2(verts[r + 5], verts[r + 6]);
    vec3 normal = vec3(verts[r + 7], verts[r + 8], verts[r + 9]);
    vec3 tint = vec3(verts[r + 10], verts[r + 11], verts[r + 12]);
    float light = verts[r + 13];
    float blockId = verts[r + 14];
    int p = int(verts[r + 15]) * LANTERN_FLOATS;
    vec3 corner = vec3(lanterns[p], lanterns[p + 1], lanterns[p + 2]);

    // The lantern hangs from the top centre of its block and turns about it: first about x, then about z, so the
    // bottom leans by the swing.
    vec3 pivot = corner + vec3(0.5, 1.0, 0.5);
    vec2 lean = vec2(0.0);
    if (distance(uSectionOrigin + corner + vec3(0.5), uCameraPos) <= uAnimationDistance) {
        lean = swingOf(lanterns[p + 3], lanterns[p + 4]);
    }
    float cr = cos(lean.x), sr = sin(lean.x), cp = cos(-lean.y), sp = sin(-lean.y);
    mat3 turn = mat3(cr, sr, 0.0, -sr, cr, 0.0, 0.0, 0.0, 1.0) * mat3(1.0, 0.0, 0.0, 0.0, cp, sp, 0.0, -sp, cp);
    pos = pivot + turn * (pos - pivot);
    normal = turn * normal;

    int l = int(light);
    uint w = k * uint(uOutStrideUints);
    vertices[w] = floatBitsToUint(pos.x);
    vertices[w + 1u] = floatBitsToUint(pos.y);
    vertices[w + 2u] = floatBitsToUint(pos.z);
    vertices[w + 3u] = packUnorm4x8(vec4(tint, 1.0));
    vertices[w + 4u] = floatBitsToUint(uv.x);
    vertices[w + 5u] = floatBitsToUint(uv.y);
    vertices[w + 6u] = uint((l & 15) * 16) | uint((l >> 4) * 16) << 16;
    // Wider formats: a normal after the light, then Iris's terrain fields.
    if (uOutStrideUints >= 8) vertices[w + 7u] = packSnorm4x8(vec4(normal, 0.0));
    if (uOutStrideUints >= 13) {
        vec3 tangent = normalize(cross(normal, abs(normal.y) < 0.9 ? vec3(0.0, 1.0, 0.0) : vec3(1.0, 0.0, 0.0)));
        vertices[w + 8u] = uint(int(blockId)) & 0xFFFFu | 0xFFFF0000u;
        vertices[w + 9u] = floatBitsToUint(midUv.x);
        vertices[w + 10u] = floatBitsToUint(midUv.y);
        vertices[w + 11u] = packSnorm4x8(vec4(tangent, 1.0));
        vertices[w + 12u] = packBytes(ivec4(round((corner + vec3(0.5) - pos) * 64.0), 0));
    }
}

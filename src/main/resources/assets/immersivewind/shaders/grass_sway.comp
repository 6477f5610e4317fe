#version 430 core
// Sways the plants of one chunk section. One invocation per blade: it reads the blade's 17-float record, bends it
// downwind and away from nearby entities and blasts, and writes its 16 vertices (two crossed planes, each as a
// front and a back quad) in the pipeline's vertex format, relative to the section origin. Blades beyond the
// animation distance stand upright.
layout(local_size_x = 64) in;

layout(std430, binding = 0) readonly buffer BladeInput { float blades[]; };
layout(std430, binding = 1) writeonly buffer VertexOutput { uint vertices[]; };
// Per blade: the entity push, eased over time. Only main-pass frames (uDeltaTime > 0) move it.
layout(std430, binding = 2) buffer BladeState { vec2 pushState[]; };
// Per entity or blast: feet x, y, z, radius, height, strength, reach of the blast's wave front.
layout(std430, binding = 3) readonly buffer Entities { float entities[]; };

uniform int uBladeCount;
uniform vec3 uSectionOrigin;
uniform vec3 uWindDir;          // the way the wind pushes, unit length, y = 0
uniform float uTime;            // seconds
uniform float uWindStrength;    // 0 to 1
uniform vec3 uCameraPos;
uniform vec3 uPlayerPos;        // the camera entity, smoothed, 0.8 above its feet
uniform float uAnimationDistance;
uniform int uOutStrideUints;
uniform float uDeltaTime;
uniform int uEntityCount;

const int INPUT_FLOATS = 17;
const float HALF_DIAGONAL = 0.45;   // a cross plane runs corner to corner, 0.05 in from the block's edges
const float BEND = 0.5;             // blocks of tip lean per unit of wind at full strength, for a one-block plant
const float PUSH = 0.6;             // blocks of tip lean per unit of push

// The strongest push on a point from the entities, blasts and the player (the player is also among the
// entities, so pushes are not summed).
vec2 pushAt(vec3 p) {
    vec2 push = vec2(0.0);
    for (int e = 0; e <= uEntityCount; e++) {
        vec3 feet; float radius, height, strength, front;
        if (e < uEntityCount) {
            int o = e * 7;
            feet = vec3(entities[o], entities[o + 1], entities[o + 2]);
            radius = entities[o + 3]; height = entities[o + 4]; strength = entities[o + 5]; front = entities[o + 6];
        } else {
            feet = uPlayerPos - vec3(0.0, 0.8, 0.0);
            radius = 0.6; height = 1.8; strength = 1.0; front = 1e9;
        }
        vec2 away = p.xz - feet.xz;
        float d = length(away);
        if (d >= radius || d > front || p.y < feet.y - 1.0 || p.y > feet.y + height) continue;
        vec2 dir = d > 1e-4 ? away / d : uWindDir.xz;
        vec2 candidate = dir * strength * (1.0 - d / radius);
        if (dot(candidate, candidate) > dot(push, push)) push = candidate;
    }
    return push;
}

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

    vec3 base = vec3(blades[b], blades[b + 1], blades[b + 2]);
    float minU = blades[b + 3], maxU = blades[b + 4], minV = blades[b + 5], maxV = blades[b + 6];
    vec3 tint = vec3(blades[b + 7], blades[b + 8], blades[b + 9]);
    float strengthMult = blades[b + 10];
    float posHash = blades[b + 11];
    float baseBend = blades[b + 12];
    float light = blades[b + 13];
    float blockId = blades[b + 14];
    float vineSegment = blades[b + 15];
    float span = blades[b + 16];

    // A negative strength marks a stalk (sugar cane, vines), which entities do not push; a set sign bit on the
    // hash marks a weeping vine, which hangs from its top (the bit also catches a hash of -0.0).
    bool stalk = strengthMult < 0.0;
    bool hanging = (floatBitsToUint(posHash) >> 31) != 0u;
    float mult = abs(strengthMult);
    // Both halves of a tall plant carry their half's factor (1.4 upper, 0.7 lower) on the plant's own; the bend
    // below already grows with height along the whole plant, so the factor is taken off and the halves meet.
    if (span > 1.5) mult /= baseBend > 0.5 ? 1.4 : 0.7;

    // Where this block's bottom and top lie along the plant, 0 at its root and 1 at its tip, and the plant's
    // height in blocks. Stalks count segments (from the top for hanging vines); tall plants count halves.
    float plantHeight = vineSegment > 0.0 ? 1.0 / vineSegment : span;
    float t0 = vineSegment > 0.0 ? baseBend : baseBend / span;
    float step = 1.0 / plantHeight;
    float tBottom = hanging ? t0 + step : t0;
    float tTop = hanging ? t0 : t0 + step;

    vec3 world = uSectionOrigin + base;
    bool animated = distance(world, uCameraPos) <= uAnimationDistance;

    // Wind: a steady lean downwind with two gusting waves that travel along the wind; never against it.
    float phase = abs(posHash) * 6.2831853;
    float travel = dot(world.xz, uWindDir.xz) * 0.35;
    float gust = 0.3 + 0.15 * sin(uTime * 2.1 - travel + phase) + 0.1 * sin(uTime * 3.7 - travel * 1.3 + phase * 1.7);
    vec2 lean = animated ? uWindDir.xz * (gust * uWindStrength * mult * BEND) : vec2(0.0);

    if (!stalk) {
        vec2 target = animated ? pushAt(world + vec3(0.0, 0.5, 0.0)) * PUSH : vec2(0.0);
        vec2 eased = pushState[i];
        if (uDeltaTime > 0.0) {
            eased += (target - eased) * min(1.0, uDeltaTime * 10.0);
            pushState[i] = eased;
        }
        lean += eased;
    }
    float len = length(lean);
    if (len > 0.9) lean *= 0.9 / len;

    // The lean at a point grows with the square of its place along the plant; the point sinks (or, hanging,
    // rises) a little so the blade keeps its length.
    vec3 offBottom = vec3(lean.x, 0.0, lean.y) * tBottom * tBottom * plantHeight;
    vec3 offTop = vec3(lean.x, 0.0, lean.y) * tTop * tTop * plantHeight;
    float sink = hanging ? -0.5 : 0.5;
    offBottom.y -= dot(offBottom, offBottom) * sink;
    offTop.y -= dot(offTop, offTop) * sink;

    uint color = packUnorm4x8(vec4(tint, 1.0));
    int l = int(light);
    uint packedLight = uint((l & 15) * 16) | uint((l >> 4) * 16) << 16;
    vec2 midUv = vec2(minU + maxU, minV + maxV) * 0.5;
    vec3 center = base + vec3(0.0, 0.5, 0.0);

    uint k = i * 16u;
    for (int plane = 0; plane < 2; plane++) {
        vec3 a = base + vec3(-HALF_DIAGONAL, 0.0, plane == 0 ? -HALF_DIAGONAL : HALF_DIAGONAL);
        vec3 c = base + vec3(HALF_DIAGONAL, 0.0, plane == 0 ? HALF_DIAGONAL : -HALF_DIAGONAL);
        vec3 tangent = normalize(c - a);
        vec3 normal = normalize(cross(tangent, vec3(0.0, 1.0, 0.0)));
        vec3 p[4] = vec3[4](a + offBottom, c + offBottom, c + vec3(0.0, 1.0, 0.0) + offTop, a + vec3(0.0, 1.0, 0.0) + offTop);
        vec2 uv[4] = vec2[4](vec2(minU, maxV), vec2(maxU, maxV), vec2(maxU, minV), vec2(minU, minV));
        // Front quad, then the same corners wound the other way for the back.
        for (int v = 0; v < 4; v++) {
            writeVertex(k++, p[v], color, uv[v], packedLight, normal, tangent, midUv, center, blockId);
        }
        for (int v = 0; v < 4; v++) {
            writeVertex(k++, p[v ^ 1], color, uv[v ^ 1], packedLight, -normal, -tangent, midUv, center, blockId);
        }
    }
}

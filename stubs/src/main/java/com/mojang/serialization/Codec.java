// Stand-in for the part of Mojang's DataFixerUpper that the mod calls: codecs that really encode to and decode from
// JSON (the stand-in's only format).
package com.mojang.serialization;

import java.util.function.Function;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

public interface Codec<A> {
    Codec<Float> FLOAT = of(JsonPrimitive::new, JsonElement::getAsFloat);
    Codec<Integer> INT = of(JsonPrimitive::new, JsonElement::getAsInt);

    JsonElement encode(A value);

    /** Throws IllegalArgumentException when the JSON does not hold an A. */
    A decode(JsonElement json);

    static <A> Codec<A> of(Function<A, JsonElement> encoder, Function<JsonElement, A> decoder) {
        return new Codec<>() {
            @Override public JsonElement encode(A value) { return encoder.apply(value); }

            @Override
            public A decode(JsonElement json) {
                try {
                    return decoder.apply(json);
                } catch (RuntimeException e) {
                    throw new IllegalArgumentException("Cannot decode " + json, e);
                }
            }
        };
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.field(name, this);
    }
}

// Stand-in for DataFixerUpper's map codec: one or more fields of a JSON object.
package com.mojang.serialization;

import java.util.function.Function;

import com.google.gson.JsonObject;

import com.mojang.serialization.codecs.RecordCodecBuilder;

public abstract class MapCodec<A> {
    public abstract void encode(A value, JsonObject into);

    public abstract A decode(JsonObject from);

    static <A> MapCodec<A> field(String name, Codec<A> codec) {
        return new MapCodec<>() {
            @Override public void encode(A value, JsonObject into) { into.add(name, codec.encode(value)); }

            @Override
            public A decode(JsonObject from) {
                // A missing key throws here, while DataFixerUpper's field codec returns an error
                // result instead.
                if (!from.has(name)) throw new IllegalArgumentException("No key " + name + " in " + from);
                return codec.decode(from.get(name));
            }
        };
    }

    /** Writes no field and always decodes to the given value. */
    /** Decodes to the fallback when the field is missing or does not decode. */
    public MapCodec<A> orElse(A fallback) {
        MapCodec<A> inner = this;
        return new MapCodec<>() {
            @Override public void encode(A value, JsonObject into) { inner.encode(value, into); }

            @Override
            public A decode(JsonObject from) {
                try {
                    return inner.decode(from);
                } catch (IllegalArgumentException e) {
                    return fallback;
                }
            }
        };
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }

    public Codec<A> codec() {
        return Codec.of(value -> {
            JsonObject object = new JsonObject();
            encode(value, object);
            return object;
        }, json -> {
            // Input that is not a JSON object throws here rather than giving an error result.
            if (!(json instanceof JsonObject object)) throw new IllegalArgumentException("Not an object: " + json);
            return decode(object);
        });
    }
}

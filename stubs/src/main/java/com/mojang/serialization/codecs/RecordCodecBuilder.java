// Stand-in for DataFixerUpper's record codec builder: a record's fields, each with its getter, encoded into one JSON
// object and decoded back through the record's constructor.
package com.mojang.serialization.codecs;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

import com.google.gson.JsonObject;

import com.mojang.datafixers.util.Function3;
import com.mojang.datafixers.util.Function6;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> field;
    private final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> field, Function<O, F> getter) {
        this.field = field;
        this.getter = getter;
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends MapCodec<O>> builder) {
        return mapCodec(builder).codec();
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends MapCodec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    private void encodeFrom(O value, JsonObject into) {
        field.encode(getter.apply(value), into);
    }

    private static <O> MapCodec<O> record(List<RecordCodecBuilder<O, ?>> fields, Function<Object[], O> constructor) {
        return new MapCodec<>() {
            @Override
            public void encode(O value, JsonObject into) {
                for (RecordCodecBuilder<O, ?> f : fields) f.encodeFrom(value, into);
            }

            @Override
            public O decode(JsonObject from) {
                Object[] values = new Object[fields.size()];
                // Fields decode in order, and the first one that fails throws at once;
                // DataFixerUpper instead returns the failure as an error result.
                for (int i = 0; i < values.length; i++) values[i] = fields.get(i).field.decode(from);
                return constructor.apply(values);
            }
        };
    }

    /**
     * Only groups of two, three or six fields exist here, while DataFixerUpper's instance groups
     * from one up to sixteen.
     */
    public static final class Instance<O> {
        public <T1, T2, T3> P3<O, T1, T2, T3> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3) {
            return new P3<>(f1, f2, f3);
        }

        public <T1, T2> P2<O, T1, T2> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2) {
            return new P2<>(f1, f2);
        }

        public <T1, T2, T3, T4, T5, T6> P6<O, T1, T2, T3, T4, T5, T6> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2,
                RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5, RecordCodecBuilder<O, T6> f6) {
            return new P6<>(List.of(f1, f2, f3, f4, f5, f6));
        }
    }

    public record P2<O, T1, T2>(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2) {
        @SuppressWarnings("unchecked")
        public MapCodec<O> apply(Instance<O> instance, BiFunction<T1, T2, O> constructor) {
            return record(List.of(f1, f2), v -> constructor.apply((T1) v[0], (T2) v[1]));
        }
    }

    public record P6<O, T1, T2, T3, T4, T5, T6>(List<RecordCodecBuilder<O, ?>> fields) {
        @SuppressWarnings("unchecked")
        public MapCodec<O> apply(Instance<O> instance, Function6<T1, T2, T3, T4, T5, T6, O> constructor) {
            return record(fields, v -> constructor.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5]));
        }
    }

    public record P3<O, T1, T2, T3>(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3) {
        @SuppressWarnings("unchecked")
        public MapCodec<O> apply(Instance<O> instance, Function3<T1, T2, T3, O> constructor) {
            return record(List.of(f1, f2, f3), v -> constructor.apply((T1) v[0], (T2) v[1], (T3) v[2]));
        }
    }
}

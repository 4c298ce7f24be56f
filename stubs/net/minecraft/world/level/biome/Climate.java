// Stand-in for Minecraft's Climate, which no registry here serves: the types that the mod's mixins
// target, with the names that they call.
package net.minecraft.world.level.biome;

import com.mojang.datafixers.util.Pair;
import java.util.List;

public class Climate {
    public record Parameter(long f_186813_, long f_186814_) {
        /** How far a value lies outside this range; 0 inside it. */
        long distance(long value) {
            return value < f_186813_ ? f_186813_ - value : value > f_186814_ ? value - f_186814_ : 0;
        }
    }

    public record TargetPoint(long temperature, long humidity, long continentalness, long erosion, long depth,
            long weirdness) {
    }

    public record ParameterPoint(Parameter f_186863_, Parameter f_186864_, Parameter f_186865_,
            Parameter f_186866_, Parameter f_186867_, Parameter f_186868_, long f_186869_) {
        /** Squared distance of the target from this point's ranges, plus the squared offset: lower fits better. */
        long fitness(TargetPoint target) {
            long[] d = {f_186863_.distance(target.temperature()), f_186864_.distance(target.humidity()),
                    f_186865_.distance(target.continentalness()), f_186866_.distance(target.erosion()),
                    f_186867_.distance(target.depth()), f_186868_.distance(target.weirdness()), f_186869_};
            long sum = 0;
            for (long v : d) sum += v * v;
            return sum;
        }
    }

    public static class ParameterList<T> {
        private final List<Pair<ParameterPoint, T>> f_186846_;

        public ParameterList(List<Pair<ParameterPoint, T>> values) {
            // This only stores the list, unlike Minecraft's, which also builds a search tree and
            // throws on an empty list.
            this.f_186846_ = values;
        }

        public List<Pair<ParameterPoint, T>> values() {
            return f_186846_;
        }
    }
}

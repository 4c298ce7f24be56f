package com.bellerex.mixin;

import com.bellerex.config.BiomeConfigManager;
import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Climate;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Re-weights biomes by rewriting the list passed to the Climate.ParameterList constructor.
 *
 * Default (100%)            -> entry is kept unchanged.
 * Other weight (> 0)        -> the climate parameter ranges are scaled around their
 *                              centers and the offset is divided by the factor.
 * Zero or negative weight   -> entry is removed from the list.
 *
 * If every entry would be removed, the original list is used.
 */
@Mixin(Climate.ParameterList.class)
public abstract class ParameterListMixin<T> {

    private static final Logger MIXIN_LOGGER =
            LogManager.getLogger("BelleRex/Mixin");
    private static final long CLIMATE_BOUND = 20_000L;
    /**
     * Not synchronized; at worst the activation message is logged more than once.
     */
    private static boolean loggedMixinActive = false;

    /**
     * Shadowed but not read here; the list is replaced before the constructor assigns this field.
     */
    @Shadow @Final @Mutable private List<Pair<Climate.ParameterPoint, T>> f_186846_;

    /**
     * Replaces the constructor's list argument with a re-weighted copy.
     */
    @ModifyVariable(method = "<init>(Ljava/util/List;)V", at = @At("HEAD"), argsOnly = true)
    private static List<?> bellerex$preprocessValues(List<?> original) {
        if (!loggedMixinActive) {
            loggedMixinActive = true;
            MIXIN_LOGGER.info("[BelleRex] ParameterList mixin ACTIVE (constructor preprocess).");
        }
        return preprocessList(original);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static List preprocessList(List original) {
        if (!BiomeConfigManager.isEnabled()) return original;
        // These three early returns hand back the same list object, so no allocation happens when
        // nothing needs changing.
        if (original == null || original.isEmpty()) return original;
        if (!BiomeConfigManager.hasNonDefaultWeights()) return original;

        List modified = new ArrayList(original.size());
        int removed = 0;
        int reweighted = 0;
        int unknown = 0;

        for (Object entry : original) {
            // Entries that are not a Pair, or whose biome id cannot be resolved, are kept as they
            // are.
            if (!(entry instanceof Pair pair)) { modified.add(entry); continue; }
            Object value = pair.getSecond();
            ResourceLocation biomeId = extractBiomeId(value);
            if (biomeId == null) { unknown++; modified.add(entry); continue; }

            double weight = BiomeConfigManager.getWeight(biomeId);
            if (weight <= 0.0) { removed++; continue; }
            if (isDefaultWeight(weight)) { modified.add(entry); continue; }

            double factor = weight / 100.0;
            Object key = pair.getFirst();
            if (key instanceof Climate.ParameterPoint p) {
                modified.add(Pair.of(scalePoint(p, factor), value));
                reweighted++;
            } else {
                modified.add(entry);
            }
        }

        // Removing every entry would leave the list empty, so the original list is returned
        // instead.
        if (modified.isEmpty()) {
            MIXIN_LOGGER.warn("[BelleRex] All biomes were filtered out of a ParameterList; "
                    + "falling back to the original list. Keep at least one biome weight > 0.");
            return original;
        }

        // Returns the original when only unknown or default entries were seen, so an unchanged
        // list is not replaced by a copy.
        if (removed == 0 && reweighted == 0) return original;

        MIXIN_LOGGER.info("[BelleRex] Preprocessed ParameterList: {} → {} entries (removed {}, reweighted {}, unknown kept {}).",
                original.size(), modified.size(), removed, reweighted, unknown);
        return modified;
    }

    private static boolean isDefaultWeight(double weight) {
        return Math.abs(weight - 100.0) < 1.0e-9;
    }

    /**
     * Scales a parameter point's climate ranges around their centers (depth is left as is)
     * and divides its offset by the factor.
     *
     *  factor  > 1.0 -> ranges grow, offset gets smaller.
     *  factor  < 1.0 -> ranges shrink, offset gets larger (capped at 1,000,000).
     */
    private static Climate.ParameterPoint scalePoint(Climate.ParameterPoint point, double factor) {
        long offset = point.f_186869_();
        if (factor > 1.0) {
            // Example: factor 9 with offset 900 gives offset 100; the cast to long truncates
            // toward zero.
            offset = (long) (offset / factor);
        } else if (factor > 0.0 && factor < 1.0) {
            offset = (long) (offset / factor);            // 0.1 -> 10x offset; capped at 1,000,000
            if (offset > 1_000_000L) offset = 1_000_000L;
        }
        return new Climate.ParameterPoint(
                scaleParam(point.f_186863_(), factor),   // temperature
                scaleParam(point.f_186864_(), factor),   // humidity
                scaleParam(point.f_186865_(), factor),   // continentalness
                scaleParam(point.f_186866_(), factor),   // erosion
                point.f_186867_(),                          // depth (don't scale)
                scaleParam(point.f_186868_(), factor),   // weirdness
                offset
        );
    }

    private static Climate.Parameter scaleParam(Climate.Parameter parameter, double factor) {
        if (Math.abs(factor - 1.0) < 1.0e-9) return parameter;
        long min = parameter.f_186813_();
        long max = parameter.f_186814_();
        // Example: min -2000, max 4000 gives center 1000 and half 3000; factor 2 gives
        // -5000..7000.
        long center = (min + max) >> 1;
        long half = (max - min) >> 1;

        long newHalf;
        if (factor > 1.0) {
            // grow: use a half-width of at least 100 as the base
            long growBase = Math.max(half, 100L);
            newHalf = (long) Math.ceil(growBase * factor);
        } else {
            // shrink (factor < 1.0): 0.9 -> 90% half-width; 0.5 -> 50% half-width; etc.
            newHalf = (long) Math.floor(half * Math.max(factor, 0.0));
        }

        long newMin = Math.max(-CLIMATE_BOUND, center - newHalf);
        long newMax = Math.min(CLIMATE_BOUND, center + newHalf);
        // Clamping to plus or minus 20000 can push a center outside the bound past its own edge;
        // the range then collapses to the center.
        if (newMin > newMax) { newMin = center; newMax = center; }
        return new Climate.Parameter(newMin, newMax);
    }

    private static ResourceLocation extractBiomeId(Object value) {
        if (value == null) return null;
        if (value instanceof Holder<?> h) {
            return h.m_203543_().map(ResourceKey::m_135782_).orElse(null);
        }
        // A supplier is called to reach the holder; any exception it throws makes the entry count
        // as unknown.
        if (value instanceof Supplier<?> s) {
            try {
                if (!(s.get() instanceof Holder<?> h)) return null;
                return h.m_203543_().map(ResourceKey::m_135782_).orElse(null);
            } catch (Exception ignored) {
                return null;
            }
        }
        return null;
    }
}

/*
 * Checks how biome lists are reweighted when a Climate.ParameterList is constructed, with the
 * weaving that MixinSession installs active before these classes load. weights writes a config
 * with enabled true and reloads it. entry and point build pairs that use one range on all six
 * axes. build returns the list the woven constructor kept. The tests expect a weight of 100 to
 * keep a pair as it is, 0 to drop it, other weights to rescale its ranges and offset, and a
 * disabled config to return the original list object.
 */
package com.bellerex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.bellerex.config.BiomeConfigManager;
import com.bellerex.mixin.ParameterPointInvoker;
import com.mojang.datafixers.util.Pair;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;
import org.junit.jupiter.api.Test;

/** Jobs 5 and 6: lists built while the Mixin service that MixinSession installs is active. */
class WeightingTest {
    static void weights(String biomes) throws Exception {
        Path dir = Files.createDirectories(Path.of("config", "BelleRex"));
        Files.writeString(dir.resolve("biome_weights.json"), "{\"global\": {\"enabled\": true}, \"biomes\": {" + biomes + "}}");
        BiomeConfigManager.init();
    }

    /**
     * The same Parameter is used for all six axes, so any axis can be checked against the input
     * range.
     */
    static Climate.ParameterPoint point(long min, long max, long offset) {
        Climate.Parameter range = new Climate.Parameter(min, max);
        return new Climate.ParameterPoint(range, range, range, range, range, range, offset);
    }

    static Pair<Climate.ParameterPoint, Holder<Biome>> entry(String id, long min, long max, long offset) {
        // A null id gives a Holder with no key, whose m_203543_ is empty.
        return Pair.of(point(min, max, offset), new Holder<>(id == null ? null : new ResourceKey<>(new ResourceLocation(id))));
    }

    static List<Pair<Climate.ParameterPoint, Holder<Biome>>> build(List<Pair<Climate.ParameterPoint, Holder<Biome>>> entries) {
        return new Climate.ParameterList<>(entries).values();
    }

    @Test
    void job5ListIsReweightedUnlessDisabled() throws Exception {
        weights("\"minecraft:forest\": 900, \"minecraft:desert\": 0, \"minecraft:plains\": 100");
        var plains = entry("minecraft:plains", -1000, 1000, 0);
        var entries = List.of(entry("minecraft:forest", -1000, 1000, 0), entry("minecraft:desert", -1000, 1000, 0), plains);
        var built = build(entries);
        assertEquals(2, built.size());
        // forest at 900 against plains at 100 is a factor of 9: -1000 × 9 = -9000 and 1000 × 9 =
        // 9000.
        assertEquals(new Climate.Parameter(-9000, 9000), built.get(0).getFirst().f_186863_());
        // assertSame: a weight of 100 must keep the very same pair object.
        assertSame(plains, built.get(1));

        // A disabled config must give back the input list object itself.
        Files.writeString(Path.of("config", "BelleRex", "biome_weights.json"), "{\"global\": {\"enabled\": false}}");
        BiomeConfigManager.init();
        assertSame(entries, build(entries));
    }

    @Test
    void job6InvokerAnswersFitness() {
        var target = new Climate.TargetPoint(20, 0, 0, 0, 0, 0);
        // The cast goes through Object because the invoker interface exists only on the woven
        // class. Temperature 20 lies 10 past [0, 10], the other axes are inside the range, and the
        // offset is 3: 10² + 3² = 109.
        assertEquals(10 * 10 + 3 * 3, ((ParameterPointInvoker) (Object) point(0, 10, 3)).invokeFitness(target));
    }

    @Test
    void scalingRules() throws Exception {
        // Expected results: grow's [0, 0] temperature becomes [-200, 200] while depth stays [0,
        // 0], and its offset of 900 becomes 450. shrink's range halves and its offset is capped at
        // 1,000,000. edge's [18000, 20000] becomes [10000, 20000]. far stays as it is. The keyless
        // entry passes through, and gone (weight 0) is dropped, leaving 5 of 6 entries.
        weights("\"t:grow\": 200, \"t:shrink\": 50, \"t:edge\": 900, \"t:far\": 200, \"t:gone\": 0");
        var unknown = entry(null, 0, 0, 0);
        var built = build(List.of(entry("t:grow", 0, 0, 900), entry("t:shrink", -1000, 1000, 800_000),
                entry("t:edge", 18_000, 20_000, 0), entry("t:far", 25_000, 25_000, 0), unknown, entry("t:gone", 0, 0, 0)));
        assertEquals(5, built.size());
        assertEquals(new Climate.Parameter(-200, 200), built.get(0).getFirst().f_186863_());
        assertEquals(new Climate.Parameter(0, 0), built.get(0).getFirst().f_186867_());
        assertEquals(450, built.get(0).getFirst().f_186869_());
        assertEquals(new Climate.Parameter(-500, 500), built.get(1).getFirst().f_186868_());
        assertEquals(1_000_000, built.get(1).getFirst().f_186869_());
        assertEquals(new Climate.Parameter(10_000, 20_000), built.get(2).getFirst().f_186863_());
        assertEquals(new Climate.Parameter(25_000, 25_000), built.get(3).getFirst().f_186863_());
        assertSame(unknown, built.get(4));

        // When dropping would leave nothing, the original list comes back unchanged rather than
        // empty.
        var onlyGone = List.of(entry("t:gone", 0, 0, 0));
        assertSame(onlyGone, build(onlyGone));
    }
}

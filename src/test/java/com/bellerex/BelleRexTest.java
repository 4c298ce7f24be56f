/*
 * Drives the mod through its start in the working directory. firstRun empties config/BelleRex,
 * sends stdout into LOG and constructs BelleRex once. The jobs then run in method-name order over
 * state they share: the config directory, the LOG buffer and whatever the constructor registered
 * on the two buses. job1 reads the first-run files, job2 posts setup on the mod bus, job3 rewrites
 * biome_weights.json through edit, and job4 posts ServerAboutToStartEvent on the game bus and
 * reads the file the mod writes back.
 */
package com.bellerex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bellerex.config.BiomeConfigManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Jobs 1 to 4, in the game dir that surefire runs in (target/game). */
@TestMethodOrder(MethodOrderer.MethodName.class)
class BelleRexTest {
    /**
     * Relative path, so it resolves against the working directory the tests run in.
     */
    static final Path DIR = Path.of("config", "BelleRex");
    /**
     * Holds all stdout for the whole class and is never cleared, so a contains check can also
     * match text printed by an earlier test.
     */
    static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();

    @BeforeAll
    static void firstRun() throws Exception {
        // Autoflush is on, so each println lands in LOG before an assertion reads it.
        System.setOut(new PrintStream(LOG, true)); // before Log4j makes its console appender
        if (Files.exists(DIR)) {
            try (Stream<Path> files = Files.walk(DIR)) {
                // Reverse order deletes files before the directories that hold them; File.delete
                // fails on a non-empty directory without throwing.
                files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        // Constructs the mod against an empty directory, so job1 sees the first-run defaults it
        // writes.
        new BelleRex();
    }

    static JsonObject biomes() throws Exception {
        return JsonParser.parseString(Files.readString(DIR.resolve("biome_weights.json"))).getAsJsonObject();
    }

    /**
     * Calls init after writing so the manager reads the text just written; the asserts that follow
     * depend on this order.
     */
    static void edit(String json) throws Exception {
        Files.writeString(DIR.resolve("biome_weights.json"), json);
        BiomeConfigManager.init();
    }

    static double weight(String id) {
        return BiomeConfigManager.getWeight(new ResourceLocation(id));
    }

    @Test
    void job1FirstRunWritesGuideAndDefaults() throws Exception {
        JsonObject json = biomes();
        assertTrue(json.getAsJsonObject("global").get("enabled").getAsBoolean());
        JsonObject weights = json.getAsJsonObject("biomes");
        // The first run is expected to write nine default biome entries, forest at 900 and snowy
        // plains at 100 among them.
        assertEquals(9, weights.size());
        assertEquals(900.0, weights.get("minecraft:forest").getAsDouble());
        assertEquals(100.0, weights.get("minecraft:snowy_plains").getAsDouble());
        Path guide = DIR.resolve("HOW_TO_USE.txt");
        assertTrue(Files.readString(guide).contains("\"minecraft:forest\": 900.0"));

        // A second construction must leave an existing guide as it is, so the user's notes
        // survive.
        Files.writeString(guide, "my notes");
        new BelleRex();
        assertEquals("my notes", Files.readString(guide));
    }

    @Test
    void job2SetupEventReachesSetup() throws Exception {
        // Only reaches the mod if its constructor registered a setup listener or handler on this
        // mod bus.
        FMLJavaModLoadingContext.get().getModEventBus().post(new FMLCommonSetupEvent());
        assertTrue(LOG.toString().contains("BelleRex setup completed."), LOG::toString);
    }

    @Test
    void job3EditedConfigIsReadAndBadValueForcesFlag() throws Exception {
        // The mixed-case key is expected to be found under the lower-case id; forest at 100
        // differs from its default of 900, so the non-default flag is set.
        edit("{\"global\": {\"enabled\": false}, \"biomes\": {\"Minecraft:Desert\": 0, \"minecraft:forest\": 100}}");
        assertFalse(BiomeConfigManager.isEnabled());
        assertEquals(0.0, weight("minecraft:desert"));
        assertEquals(100.0, weight("minecraft:forest"));
        assertTrue(BiomeConfigManager.hasNonDefaultWeights());

        // With no global block, enabled is expected to read false, and desert at 100 is expected
        // to count as a default weight.
        edit("{\"biomes\": {\"minecraft:desert\": 100}}");
        assertFalse(BiomeConfigManager.isEnabled());
        assertFalse(BiomeConfigManager.hasNonDefaultWeights());

        // taiga holds a string, not a number. plains, listed before it, keeps 50, but swamp,
        // listed after it, reads as 100 rather than 20, and the error is logged. The flag still
        // reads true.
        edit("{\"global\": {\"enabled\": true}, \"biomes\": {\"minecraft:plains\": 50, \"minecraft:taiga\": \"lots\", "
                + "\"minecraft:swamp\": 20}}");
        assertTrue(BiomeConfigManager.isEnabled());
        assertEquals(50.0, weight("minecraft:plains"));
        assertEquals(100.0, weight("minecraft:swamp"));
        assertTrue(BiomeConfigManager.hasNonDefaultWeights());
        assertTrue(LOG.toString().contains("Error reading biome_weights.json!"), LOG::toString);
    }

    @Test
    void job4ServerAboutToStartAddsRegistryBiomes() throws Exception {
        edit("{\"biomes\": {\"minecraft:forest\": 900}}");
        // The registry holds one biome already in the file (forest) and one that is not
        // (crystal_caves).
        Registry<?> registry = new Registry<>(Set.of(new ResourceLocation("minecraft:forest"),
                new ResourceLocation("examplemod:crystal_caves")));
        MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent(
                new MinecraftServer(new RegistryAccess(Map.of(Registries.f_256952_, registry)))));
        // After the event the file should gain crystal_caves at 100 and keep forest at its edited
        // 900.
        JsonObject weights = biomes().getAsJsonObject("biomes");
        assertEquals(100.0, weights.get("examplemod:crystal_caves").getAsDouble());
        assertEquals(900.0, weights.get("minecraft:forest").getAsDouble());

        // An empty map makes the registry lookup throw. The test expects the mod to catch this and
        // log it; an exception escaping post would fail the test.
        MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent(new MinecraftServer(new RegistryAccess(Map.of()))));
        assertTrue(LOG.toString().contains("Failed to populate biomes from registry"), LOG::toString);
    }
}

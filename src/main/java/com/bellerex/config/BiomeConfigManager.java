/*
 * Keeps a process-wide map from lowercase biome id to a relative weight, where 100 means default,
 * backed by a JSON file in the game's config folder. init must run first: it sets the paths,
 * writes a guide once, then loads or creates the file. A registry scan later adds missing biomes
 * at 100 and rewrites the file. Readers query single weights, the global switch, and a cached flag
 * telling whether any weight differs from 100.
 */
package com.bellerex.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.minecraftforge.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BiomeConfigManager {

    private static final Logger LOGGER = LogManager.getLogger("BelleRex");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * A concurrent map, so lookups on other threads can run while entries are added. Keys are
     * lowercased both on load and on registry scan.
     */
    private static final Map<String, Double> BIOME_WEIGHTS = new ConcurrentHashMap<>();
    private static boolean enabled = true;
    /**
     * Cached result of recomputeNonDefaultFlag, and volatile so other threads see updates. It is
     * forced true when the file can't be read.
     */
    private static volatile boolean nonDefaultWeights = false;

    /**
     * Both stay null until init succeeds, and loadConfig and saveConfig need them set.
     */
    private static Path configDir;
    private static Path configFile;

    public static void init() {
        try {
            configDir = FMLPaths.CONFIGDIR.get().resolve("BelleRex");
            Files.createDirectories(configDir);
            configFile = configDir.resolve("biome_weights.json");
            createInstructionsFile();
            // Any exception here, such as a directory that can't be created, is logged and leaves
            // the map empty.
            loadConfig();
        } catch (Exception e) {
            LOGGER.error("Failed to initialize BelleRex configuration!", e);
        }
    }

    private static void createInstructionsFile() {
        try {
            Path guideFile = configDir.resolve("HOW_TO_USE.txt");
            // Written only when absent, so a user's edits to the guide survive restarts.
            if (!Files.exists(guideFile)) {
                String guideText = "=====================================================\n" +
                        "          BelleRex - Quick Guide\n" +
                        "=====================================================\n\n" +
                        "This folder contains configuration files for all Minecraft biomes\n" +
                        "(including both Vanilla biomes and Modded biomes).\n\n" +
                        "FILE: biome_weights.json\n" +
                        "-----------------------------------------------------\n" +
                        "You can edit \"biome_weights.json\" using Notepad or any text editor.\n\n" +
                        "VALUES & FREQUENCIES:\n" +
                        " - 100.0  : Standard default generation frequency (100%).\n" +
                        " - 900.0  : Extremely large & common biome (e.g., 900% / 9x chance).\n" +
                        "            To make forests dominate ~90% of your world, set:\n" +
                        "            \"minecraft:forest\": 900.0\n" +
                        " - 50.0   : Half normal frequency (rarer and smaller).\n" +
                        " - 0.0    : Biome will not generate (disabled).\n\n" +
                        "NEW MODDED BIOMES:\n" +
                        " Any newly added biome from installed mods will automatically be added\n" +
                        " to this file when you launch the game or load a world!\n" +
                        "=====================================================\n";
                Files.writeString(guideFile, guideText, StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            LOGGER.error("Could not write HOW_TO_USE.txt guide", e);
        }
    }

    public static synchronized void loadConfig() {
        // On first run the defaults are seeded, the flag is set and the file is written so users
        // have something to edit. Because forest starts at 900, the flag starts true.
        if (!Files.exists(configFile)) {
            populateDefaultBiomes();
            recomputeNonDefaultFlag();
            saveConfig();
            return;
        }

        try (FileReader reader = new FileReader(configFile.toFile(), StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();

            // A missing global or enabled key keeps the current value, which is true by default.
            if (json.has("global") && json.getAsJsonObject("global").has("enabled")) {
                enabled = json.getAsJsonObject("global").get("enabled").getAsBoolean();
            }

            if (json.has("biomes")) {
                JsonObject biomesObj = json.getAsJsonObject("biomes");
                // Entries are merged without clearing the map, so keys absent from the file keep
                // any weight already held. Keys differing only in case collapse into one. A
                // non-numeric value throws and lands in the catch.
                for (String key : biomesObj.keySet()) {
                    BIOME_WEIGHTS.put(key.toLowerCase(), biomesObj.get(key).getAsDouble());
                }
            }

            recomputeNonDefaultFlag();
            LOGGER.info("Loaded {} biome weight configurations from BelleRex (nonDefault={}).",
                    BIOME_WEIGHTS.size(), nonDefaultWeights);

        } catch (Exception e) {
            LOGGER.error("Error reading biome_weights.json!", e);
            // Forcing the flag true means callers of hasNonDefaultWeights do not skip
            // re-weighting, even though only the entries read before the error are in the map.
            nonDefaultWeights = true;
        }
    }

    public static synchronized void saveConfig() {
        try {
            JsonObject root = new JsonObject();
            JsonObject global = new JsonObject();
            global.addProperty("enabled", enabled);
            // default_weight and description are for human readers only, since loadConfig reads
            // back just enabled and the biomes.
            global.addProperty("default_weight", 100.0);
            global.addProperty("description", "Weights are relative scale factors (100 = default frequency, 900 = 900% chance/size, 0 = disabled).");
            root.add("global", global);

            JsonObject biomes = new JsonObject();
            // The concurrent map's iteration order is unspecified, so biome order in the file can
            // change between saves.
            for (Map.Entry<String, Double> entry : BIOME_WEIGHTS.entrySet()) {
                biomes.addProperty(entry.getKey(), entry.getValue());
            }
            root.add("biomes", biomes);

            try (FileWriter writer = new FileWriter(configFile.toFile(), StandardCharsets.UTF_8)) {
                GSON.toJson(root, writer);
            }
        } catch (Exception e) {
            LOGGER.error("Failed to save biome_weights.json!", e);
        }
    }

    private static void populateDefaultBiomes() {
        // putIfAbsent keeps any weight already in the map.
        BIOME_WEIGHTS.putIfAbsent("minecraft:forest", 900.0);
        BIOME_WEIGHTS.putIfAbsent("minecraft:plains", 100.0);
        BIOME_WEIGHTS.putIfAbsent("minecraft:birch_forest", 100.0);
        BIOME_WEIGHTS.putIfAbsent("minecraft:taiga", 100.0);
        BIOME_WEIGHTS.putIfAbsent("minecraft:desert", 100.0);
        BIOME_WEIGHTS.putIfAbsent("minecraft:savanna", 100.0);
        BIOME_WEIGHTS.putIfAbsent("minecraft:jungle", 100.0);
        BIOME_WEIGHTS.putIfAbsent("minecraft:swamp", 100.0);
        BIOME_WEIGHTS.putIfAbsent("minecraft:snowy_plains", 100.0);
    }

    /**
     * Adds every biome of the registry that is not yet in the config
     * with default weight 100.0 and saves the file if any were added.
     */
    public static void populateRegistryBiomes(Registry<Biome> registry) {
        boolean addedNew = false;
        // Ids are lowercased to match loaded keys, and a biome missing from the file gets 100.0.
        // The file is rewritten only when at least one id was added.
        for (ResourceLocation id : registry.m_6566_()) {
            String biomeKey = id.toString().toLowerCase();
            if (!BIOME_WEIGHTS.containsKey(biomeKey)) {
                BIOME_WEIGHTS.put(biomeKey, 100.0);
                addedNew = true;
            }
        }
        if (addedNew) {
            recomputeNonDefaultFlag();
            saveConfig();
        }
    }

    /**
     * The id's string form is looked up as is, and a null id or one with no entry yields 100.0.
     */
    public static double getWeight(ResourceLocation id) {
        if (id == null) return 100.0;
        Double weight = BIOME_WEIGHTS.get(id.toString());
        return weight != null ? weight : 100.0;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /** True when at least one biome has a weight other than the default 100, or the config could not be read. */
    public static boolean hasNonDefaultWeights() {
        return nonDefaultWeights;
    }

    private static void recomputeNonDefaultFlag() {
        for (Double w : BIOME_WEIGHTS.values()) {
            // A null, or a weight more than 1e-9 from 100, sets the flag and stops. For example,
            // forest at 900 gives |900-100| = 800, so the flag is true. An empty map yields false.
            if (w == null || Math.abs(w - 100.0) >= 1.0e-9) {
                nonDefaultWeights = true;
                return;
            }
        }
        nonDefaultWeights = false;
    }
}

/*
 * Mod entry point: the constructor loads the biome weight config, registers a common-setup
 * listener on the mod bus and this instance on the Forge bus. Just before a server starts, every
 * biome in the server's registry is merged into that config.
 */
package com.bellerex;

import com.bellerex.config.BiomeConfigManager;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.Biome;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(BelleRex.MOD_ID)
public class BelleRex {

    public static final String MOD_ID = "bellerex";
    public static final Logger LOGGER = LogManager.getLogger("BelleRex");

    public BelleRex() {
        // Runs before the bus registrations, so the weights are already loaded when the
        // server-start handler merges registry biomes into them.
        BiomeConfigManager.init();
        FMLJavaModLoadingContext.get().getModEventBus().addListener(this::setup);
        // Registering the instance lets the @SubscribeEvent method below receive the server-start
        // event from the Forge bus.
        MinecraftForge.EVENT_BUS.register(this);
        LOGGER.info("BelleRex mod initialized successfully!");
    }

    private void setup(final FMLCommonSetupEvent event) {
        LOGGER.info("BelleRex setup completed.");
    }

    @SubscribeEvent
    public void onServerAboutToStart(ServerAboutToStartEvent event) {
        // Any failure is only logged, and the server goes on with the weights already loaded from
        // the file.
        try {
            Registry<Biome> biomeRegistry = event.getServer().m_206579_()
                    .m_175515_(Registries.f_256952_);
            BiomeConfigManager.populateRegistryBiomes(biomeRegistry);
            LOGGER.info("Scanned and registered biomes for BelleRex.");
        } catch (Exception e) {
            LOGGER.error("Failed to populate biomes from registry", e);
        }
    }
}

// Stand-in for the host's start (FML and the game, in Forge), which is not rebuilt here: it does
// Forge's part in Forge's order, then builds one Climate.ParameterList as world generation would.
package standin;

import com.bellerex.BelleRex;
import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * Runs the mod once from the command line. It installs weaving, constructs BelleRex, posts setup,
 * then posts ServerAboutToStartEvent with a registry of the given ids. Finally it builds a
 * ParameterList of [-1000, 1000] ranges with offset 0 and prints each entry returned.
 */
public class Start {
    /** Usage: Start biome-id...; the working directory is the game dir. */
    public static void main(String[] args) throws Exception {
        MixinHost.install("bellerex.mixins.json");
        new BelleRex();
        FMLJavaModLoadingContext.get().getModEventBus().post(new FMLCommonSetupEvent());

        Set<ResourceLocation> ids = new LinkedHashSet<>();
        for (String arg : args) ids.add(new ResourceLocation(arg));
        Registry<Biome> biomes = new Registry<>(ids);
        MinecraftServer server = new MinecraftServer(new RegistryAccess(Map.of(Registries.f_256952_, biomes)));
        MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));

        Climate.Parameter range = new Climate.Parameter(-1000, 1000);
        List<Pair<Climate.ParameterPoint, Holder<Biome>>> entries = new ArrayList<>();
        for (ResourceLocation id : biomes.m_6566_()) {
            entries.add(Pair.of(new Climate.ParameterPoint(range, range, range, range, range, range, 0),
                    new Holder<>(new ResourceKey<>(id))));
        }
        for (Pair<Climate.ParameterPoint, Holder<Biome>> entry : new Climate.ParameterList<>(entries).values()) {
            Climate.ParameterPoint p = entry.getFirst();
            System.out.printf("%s temperature %s humidity %s continentalness %s erosion %s depth %s weirdness %s offset %d%n",
                    entry.getSecond().key().m_135782_(), text(p.f_186863_()), text(p.f_186864_()), text(p.f_186865_()),
                    text(p.f_186866_()), text(p.f_186867_()), text(p.f_186868_()), p.f_186869_());
        }
    }

    private static String text(Climate.Parameter range) {
        return "[" + range.f_186813_() + ", " + range.f_186814_() + "]";
    }
}

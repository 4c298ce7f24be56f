// Stand-in for Minecraft's Registries, which no registry here serves: the biome registry's key.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

public class Registries {
    public static final ResourceKey<Registry<Biome>> f_256952_ =
            new ResourceKey<>(new ResourceLocation("minecraft:worldgen/biome"));
}

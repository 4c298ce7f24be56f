// Stand-in for Minecraft's Biome, which no registry here serves: a type only.
package net.minecraft.world.level.biome;

public class Biome {
}

// Stand-in for Minecraft's ResourceKey, which no registry here serves: a key and its location.
package net.minecraft.resources;

/**
 * Holds only the location, unlike Minecraft's key, which also holds its registry's name.
 */
public record ResourceKey<T>(ResourceLocation m_135782_) {
}

// Stand-in for Minecraft's Registry, which no registry here serves: the set of its ids.
package net.minecraft.core;

import java.util.Set;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Set<ResourceLocation> ids;

    public Registry(Set<ResourceLocation> ids) {
        this.ids = ids;
    }

    public Set<ResourceLocation> m_6566_() {
        return ids;
    }
}

// Stand-in for Minecraft's ResourceLocation, which no registry here serves: a namespace:path id.
package net.minecraft.resources;

public record ResourceLocation(String namespace, String path) {
    /** Parses "namespace:path"; an id without a namespace is in "minecraft". */
    public ResourceLocation(String id) {
        // This does no character check, unlike Minecraft's, which throws ResourceLocationException
        // on, for example, uppercase.
        this(id.contains(":") ? id.substring(0, id.indexOf(':')) : "minecraft", id.substring(id.indexOf(':') + 1));
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}

// Stand-in for Minecraft's Identifier: a namespace and path, written "ns:path".
package net.minecraft.resources;

import java.util.Objects;

public final class Identifier {
    private final String namespace;
    private final String path;

    private Identifier(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    /**
     * No check here; Minecraft's throws on invalid characters.
     */
    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    /** A missing namespace means minecraft; an invalid id gives null. */
    public static Identifier tryParse(String value) {
        // ":path" gives null here; Minecraft reads an empty namespace as minecraft.
        int colon = value.indexOf(':');
        String namespace = colon < 0 ? "minecraft" : value.substring(0, colon);
        String path = value.substring(colon + 1);
        return namespace.matches("[a-z0-9_.-]+") && path.matches("[a-z0-9/._-]+") ? new Identifier(namespace, path) : null;
    }

    public String getNamespace() { return namespace; }
    public String getPath() { return path; }

    @Override public boolean equals(Object other) {
        return other instanceof Identifier id && namespace.equals(id.namespace) && path.equals(id.path);
    }
    @Override public int hashCode() { return Objects.hash(namespace, path); }
    @Override public String toString() { return namespace + ":" + path; }
}

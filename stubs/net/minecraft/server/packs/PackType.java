// Stand-in for Minecraft's PackType: the client resources that packs hold under assets/.
package net.minecraft.server.packs;

public enum PackType {
    /**
     * Minecraft's also has SERVER_DATA, for data packs under data/.
     */
    CLIENT_RESOURCES
}

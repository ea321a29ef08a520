// Stand-in for Minecraft's RandomSource: handed to models; the mod draws nothing from it.
package net.minecraft.util;

/**
 * This stub declares no methods, unlike Minecraft's, which has nextInt, nextFloat and more.
 */
public interface RandomSource {
}

/*
 * Holds a fixed colormap rule: its source file, its block expressions and a packed RGB color.
 */
package com.zenrenex.lrtvisuals.rules;

import java.util.List;

public record ColormapRule(ResourceId source, List<String> blocks, int rgb) {}

/*
 * Holds a namespace and path that are checked when the record is built, with helpers that derive
 * tile image ids and sprite ids from a rule file's path.
 */
package com.zenrenex.lrtvisuals.rules;

public record ResourceId(String namespace, String path) implements Comparable<ResourceId> {
	public ResourceId {
		if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9/._-]+") ||
				path.contains("..") || path.startsWith("/"))
			throw new IllegalArgumentException("Invalid resource id: " + namespace + ":" + path);
	}
	public static ResourceId parse(String value) {
		int colon = value.indexOf(':');
		// With no colon, the namespace defaults to "minecraft". Only the first colon splits, so a
		// later colon ends up in the path and fails validation.
		return colon < 0 ? new ResourceId("minecraft", value)
				: new ResourceId(value.substring(0, colon), value.substring(colon + 1));
	}
	public String getNamespace() { return namespace; }
	public String getPath() { return path; }
	public ResourceId tile(int number) {
		int slash = path.lastIndexOf('/');
		// Keeps the folder and replaces the file name with the number. For example,
		// "optifine/ctm/glass/glass.properties" with tile(3) gives "optifine/ctm/glass/3.png".
		return new ResourceId(namespace, path.substring(0, slash + 1) + number + ".png");
	}
	public ResourceId sprite(int number) {
		ResourceId image = tile(number);
		// Needs a path under "optifine/ctm/". It strips that prefix and the ".png", so the example
		// above becomes "lrt_visuals/ctm/glass/3".
		return new ResourceId(namespace, "lrt_visuals/ctm/" +
				image.path.substring("optifine/ctm/".length(), image.path.length() - 4));
	}
	@Override public String toString() { return namespace + ":" + path; }
	@Override public int compareTo(ResourceId other) { return toString().compareTo(other.toString()); }
}

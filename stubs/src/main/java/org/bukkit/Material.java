// Stand-in for Bukkit's materials: a few of the 1.7 ids, solid and not.
package org.bukkit;

public enum Material {
	AIR(0, false), STONE(1, true), DIRT(3, true), WOOD(5, true), SAND(12, true), WOOL(35, true), WOOD_SPADE(269, false);

	private final int id;
	private final boolean solid;

	Material(int id, boolean solid) {
		this.id = id;
		this.solid = solid;
	}

	public int getId() {
		return id;
	}

	public boolean isSolid() {
		return solid;
	}

	public static Material getMaterial(int id) {
		for (Material material : values()) {
			if (material.id == id) {
				return material;
			}
		}
		return null;
	}
}

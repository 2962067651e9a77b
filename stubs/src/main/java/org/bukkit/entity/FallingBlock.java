// Stand-in for a Bukkit falling block: its material, data and whether it drops an item.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Material;

public class FallingBlock extends Entity {
	private final Material material;
	private final byte data;
	private boolean dropItem = true;

	public FallingBlock(Location location, Material material, byte data) {
		super(location);
		this.material = material;
		this.data = data;
	}

	public Material getMaterial() {
		return material;
	}

	public byte getBlockData() {
		return data;
	}

	public boolean getDropItem() {
		return dropItem;
	}

	public void setDropItem(boolean dropItem) {
		this.dropItem = dropItem;
	}
}

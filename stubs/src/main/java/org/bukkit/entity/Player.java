// Stand-in for a Bukkit player: op or not, permissions, where it stands and faces, what it holds.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class Player extends CommandSender {
	private final boolean op;
	public final Set<String> permissions = new HashSet<String>();
	public Location location;
	public Vector direction;
	public ItemStack itemInHand = new ItemStack(Material.AIR);

	public Player(boolean op, Location location, Vector direction) {
		this.op = op;
		this.location = location;
		this.direction = direction;
	}

	public boolean isOp() {
		return op;
	}

	/**
	 * Checks only the set, while Bukkit also grants permissions by their defaults, such as to ops.
	 */
	public boolean hasPermission(String permission) {
		return permissions.contains(permission);
	}

	public Location getLocation() {
		return location;
	}

	public ItemStack getItemInHand() {
		return itemInHand;
	}

	/**
	 * Ignores the transparent set, which Bukkit honours.
	 */
	public Block getTargetBlock(HashSet<Byte> transparent, int maxDistance) {
		Block block = null;
		for (int i = 0; i <= maxDistance; i++) {
			block = new Location(location.getWorld(), location.getX() + direction.getX() * i, location.getY() + 1.62 + direction.getY() * i, location.getZ() + direction.getZ() * i).getBlock();
			if (block.getType() != Material.AIR) {
				break;
			}
		}
		return block;
	}
}

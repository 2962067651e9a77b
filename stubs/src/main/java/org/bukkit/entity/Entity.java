// Stand-in for a Bukkit entity: an id, a place in a world and a velocity.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

public class Entity {
	private final UUID uid = UUID.randomUUID();
	private final Location location;
	private Vector velocity = new Vector(0, 0, 0);
	private boolean dead;

	public Entity(Location location) {
		this.location = location;
	}

	public UUID getUniqueId() {
		return uid;
	}

	public World getWorld() {
		return location.getWorld();
	}

	/**
	 * Fixed at spawn with velocity unused; Bukkit's entities move and it returns copies.
	 */
	public Location getLocation() {
		return location;
	}

	public Vector getVelocity() {
		return velocity;
	}

	public void setVelocity(Vector velocity) {
		this.velocity = velocity;
	}

	public void remove() {
		dead = true;
	}

	public boolean isDead() {
		return dead;
	}
}

// Stand-in for a Bukkit chunk: 16 by 16 columns of a world, loaded until unload() is called.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.event.world.ChunkUnloadEvent;

public class Chunk {
	private final World world;
	private boolean loaded = true;

	Chunk(World world) {
		this.world = world;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public Entity[] getEntities() {
		List<Entity> inside = new ArrayList<Entity>();
		for (Entity entity : world.getEntities()) {
			if (world.getChunkAt(entity.getLocation()) == this) {
				inside.add(entity);
			}
		}
		return inside.toArray(new Entity[0]);
	}

	public void unload() {
		Bukkit.getServer().getPluginManager().callEvent(new ChunkUnloadEvent(this));
		loaded = false;
	}
}

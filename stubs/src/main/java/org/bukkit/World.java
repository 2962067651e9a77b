// Stand-in for a Bukkit world: blocks by position, entities and chunks, held in memory.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.FallingBlock;

public class World {
	private final UUID uid;
	private final List<Entity> entities = new ArrayList<Entity>();
	private final Map<String, Block> blocks = new HashMap<String, Block>();
	private final Map<String, Chunk> chunks = new HashMap<String, Chunk>();

	World(String name) {
		// Derived from the name, so each new server gives the same id; Bukkit keeps a random one
		// in the world folder.
		uid = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
	}

	public UUID getUID() {
		return uid;
	}

	public List<Entity> getEntities() {
		entities.removeIf(Entity::isDead);
		return new ArrayList<Entity>(entities);
	}

	public Block getBlockAt(int x, int y, int z) {
		String key = x + "," + y + "," + z;
		if (!blocks.containsKey(key)) {
			blocks.put(key, new Block(this, x, y, z));
		}
		return blocks.get(key);
	}

	public Chunk getChunkAt(Location location) {
		String key = ((int) Math.floor(location.getX()) >> 4) + "," + ((int) Math.floor(location.getZ()) >> 4);
		if (!chunks.containsKey(key)) {
			chunks.put(key, new Chunk(this));
		}
		return chunks.get(key);
	}

	public FallingBlock spawnFallingBlock(Location location, Material material, byte data) {
		FallingBlock fallingBlock = new FallingBlock(location, material, data);
		entities.add(fallingBlock);
		return fallingBlock;
	}
}

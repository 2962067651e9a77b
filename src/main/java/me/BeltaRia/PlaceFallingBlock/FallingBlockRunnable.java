package me.BeltaRia.PlaceFallingBlock;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.FallingBlock;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

/**
 * Runs every tick. Each run removes the entities it spawned earlier, then spawns one new falling
 * block per recorded entry. This keeps each recorded block visibly falling in place.
 */
public class FallingBlockRunnable implements Runnable {
	
	@SuppressWarnings("unused")
	private final JavaPlugin plugin;
	
	public FallingBlockRunnable(JavaPlugin plugin) {
		this.plugin = plugin;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void run() {
		// delete all falling blocks that were spawned by the server
		for(World iteratedWorld : Bukkit.getWorlds()) {
			for(Entity iteratedEntity : iteratedWorld.getEntities()) {
				// Exceptions from the inner loop are swallowed so that a single entity cannot stop
				// the sweep.
				try {
					for(String iteratedUUID : Main.entityUUID) {
						if(iteratedEntity.getUniqueId().toString().equals(iteratedUUID)) {
							iteratedEntity.remove();
							Main.entityUUID.remove(iteratedUUID);
						}
					}
				}
				catch(Exception e) {}
			}
		}
		
		// spawn a falling block for each block that was recorded
		if(Main.blocks.size() != 0) {
			for(List<String> iteratedFallingBlock : new ArrayList<List<String>>(Main.blocks)) {
				boolean worldExists = true;
				
				int count = 0;
				World world = null;
				double x = 0;
				double y = 0;
				double z = 0;
				int id = 0;
				int data = 0;
				// Fields are read by position. An entry with fewer than six fields keeps 0 for the
				// missing ones.
				for(String iteratedFallingBlockData : iteratedFallingBlock) {
					count++;
					switch (count) {
						case 1:
							try {
								// A well-formed UUID of a world that is not loaded returns null here:
								// the entry is kept but spawns nothing. A malformed one is dropped.
								world = Bukkit.getWorld(UUID.fromString(iteratedFallingBlockData));
								worldExists = world != null;
							}
							catch(Exception e) {
								worldExists = false;
								Main.blocks.remove(iteratedFallingBlock);
							}
							break;
						case 2:
							x = Double.parseDouble(iteratedFallingBlockData);
							break;
						case 3:
							y = Double.parseDouble(iteratedFallingBlockData);
							break;
						case 4:
							z = Double.parseDouble(iteratedFallingBlockData);
							break;
						case 5:
							id = Integer.parseInt(iteratedFallingBlockData);
							break;
						case 6:
							data = Integer.parseInt(iteratedFallingBlockData);
							break;
					}
				}
				
				if(worldExists) {
					Location fallingBlockLoc = new Location (world, x, y, z);
					Location underFallingBlockLoc = new Location (world, x, (y - 1), z);
					// While disabled, or while the chunk is unloaded, entries are kept but nothing
					// is spawned.
					if(Main.enabled == true && fallingBlockLoc.getChunk().isLoaded()) {
						// With a solid block underneath, the upward push is 0.05. Over a non-solid
						// block it is 0.1.
						if(underFallingBlockLoc.getBlock().getType().isSolid()) {
							Entity newEntity = world.spawnFallingBlock(fallingBlockLoc, Material.getMaterial(id), (byte) data);
							// these lines of code assure that the plugin can track this falling block even after the player created another
							Main.entityUUID.add(newEntity.getUniqueId().toString());
							((FallingBlock) newEntity).setDropItem(false);
							Vector vel = newEntity.getVelocity();
							vel.setX(0);
							vel.setY(0.05);
							vel.setZ(0);
							newEntity.setVelocity(vel);
						}
						else {
							Entity newEntity = world.spawnFallingBlock(fallingBlockLoc, Material.getMaterial(id), (byte) data);
							// these lines of code assure that the plugin can track this falling block even after the player created another
							Main.entityUUID.add(newEntity.getUniqueId().toString());
							((FallingBlock) newEntity).setDropItem(false);
							Vector vel = newEntity.getVelocity();
							vel.setX(0);
							vel.setY(0.1);
							vel.setZ(0);
							newEntity.setVelocity(vel);
						}
					}
				}
			}
		}
	}
}

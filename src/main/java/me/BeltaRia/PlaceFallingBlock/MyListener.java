/*
 * Registers itself for events and starts FallingBlockRunnable when built, then keeps Main's shared
 * lists in step with the world. Left-clicking a block with a wooden shovel records the block in
 * Main.blocks and clears it. Right-clicking air with one restores recorded blocks in sight through
 * scanLocations. Tracked falling entities are kept from landing as blocks and are removed when
 * their chunk unloads.
 */
package me.BeltaRia.PlaceFallingBlock;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.world.ChunkUnloadEvent;

/**
 * We have to implement Listener so that in the constructor we can use
 * this.plugin.getServer().getPluginManager().registerEvents(this, this.plugin);
 */
public class MyListener implements Listener {
	private Main plugin;
	
	public MyListener(Main plugin) {
		this.plugin = plugin;
		// Main only constructs this object, so registering here is what makes the handlers below
		// receive events.
		this.plugin.getServer().getPluginManager().registerEvents(this, this.plugin);
		
		// run the task
		FallingBlockRunnable fallingBlockRunnable = new FallingBlockRunnable(plugin);
		// With no delay and a one-tick period, the task removes the last tick's tracked falling
		// entities and spawns fresh ones every tick while Main.enabled is true.
		Bukkit.getServer().getScheduler().runTaskTimer(plugin, fallingBlockRunnable, 0, 1);
	}
	
	//Disable creating blocks from the falling block
	@EventHandler
	public void onEntityFormBlock(EntityChangeBlockEvent event) {
		Entity entity = event.getEntity();
		if (entity instanceof FallingBlock) {
			if(Main.entityUUID.contains(entity.getUniqueId().toString())) {
				// Cancelling stops a tracked falling entity from turning into a placed block when
				// it lands. Its UUID is then dropped so the sweeps no longer look for it.
				event.setCancelled(true);
				Main.entityUUID.remove(entity.getUniqueId().toString());
			}
		}
	} 
	
	@SuppressWarnings("deprecation")
	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent event) {
		Player player = event.getPlayer();
		Action action = event.getAction();
    	
		//Add block to tracking
		if(player.getItemInHand().getType().equals(Material.WOOD_SPADE)) {
			if(action.equals(Action.LEFT_CLICK_BLOCK) && (player.isOp() || player.hasPermission("PlaceFallingBlock.create"))) {
				
				Block block = event.getClickedBlock();
				
				Location loc = block.getLocation();
				String worldUUID = loc.getWorld().getUID().toString();
				// Block coordinates are whole numbers, so these strings look like "64.0", the same
				// form the command stores.
				String x = Double.toString(loc.getX());
				String y = Double.toString(loc.getY());
				String z = Double.toString(loc.getZ());
				String id = Integer.toString(block.getTypeId());
				String data = Byte.toString(block.getData());
				
				List<String> miniList = new ArrayList<String>();
				miniList.add(worldUUID);
				miniList.add(x);
				miniList.add(y);
				miniList.add(z);
				miniList.add(id);
				miniList.add(data);
				Main.blocks.add(miniList);
				
				block.setType(Material.AIR);
				if(Main.sendMessages == true) {
					player.sendMessage(ChatColor.GREEN + "Falling block spawned.");
				}
			}
		}
		
		//Remove block from tracking
		if(player.getItemInHand().getType().equals(Material.WOOD_SPADE)) {
			if(action.equals(Action.RIGHT_CLICK_AIR) && (player.isOp() || player.hasPermission("PlaceFallingBlock.remove"))) {
				// Each pass takes the block at distance i along the view line. Air cells left by
				// cleared blocks up to 7 away are each checked, so one click can restore several.
				for(int i=0;i<=7;i++) {
					Block block = player.getTargetBlock(null, i);
					
					try {
						if(scanLocations(block)) {
							if(Main.sendMessages == true) {
								player.sendMessage(ChatColor.RED + "Falling block removed.");
							}
						}
					}
					catch(Exception e) {
				
					}
				}
			}
		}			
	}
	
	@EventHandler
	public void onChunkUnload(ChunkUnloadEvent event) {
		Chunk chunk = event.getChunk();
		for (Entity iteratedEntity : chunk.getEntities()) {
			try {
				for(String iteratedUUID : Main.entityUUID) {
					if(iteratedEntity.getUniqueId().toString().equals(iteratedUUID)) {
						iteratedEntity.remove();
						// Once its chunk unloads the entity is gone. The tick task spawns a new
						// one for the recorded block after the chunk is loaded again.
						Main.entityUUID.remove(iteratedUUID);
					}
				}
			}
			catch(Exception e) {}
		}
	}
	
	@SuppressWarnings("deprecation")
	public boolean scanLocations(Block block) {
		Location loc = block.getLocation();
		String worldUUID = loc.getWorld().getUID().toString();
		// Both sides are floored so stored strings such as "-4.0" and block coordinates compare as
		// equal doubles.
		double x = Math.floor(loc.getX());
		double y = Math.floor(loc.getY());
		double z = Math.floor(loc.getZ());
		
		String comparedWorldUUID;
		double comparedX;
		double comparedY;
		double comparedZ;
		int id;
		int data;
		
		boolean foundBlock = false;
		
		// A copy is iterated because matching entries are removed from Main.blocks inside the
		// loop.
		for(List<String> iteratedFallingBlock : new ArrayList<List<String>>(Main.blocks)) {
			comparedWorldUUID = null;
			comparedX = 0;
			comparedY = 0;
			comparedZ = 0;
			id = 0;
			data = 0;
			
			int count = 0;
			for(String iteratedData : iteratedFallingBlock) {
				count++;
				switch (count) {
					case 1:
						comparedWorldUUID = iteratedData;
						break;
					case 2:
						comparedX = Math.floor(Double.parseDouble(iteratedData));
						break;
					case 3:
						comparedY = Math.floor(Double.parseDouble(iteratedData));
						break;
					case 4: 
						comparedZ = Math.floor(Double.parseDouble(iteratedData));
						break;
					case 5:
						id = Integer.parseInt(iteratedData);
						break;
					case 6:
						data = Integer.parseInt(iteratedData);
						break;
				}
			}
			
			if(worldUUID.equals(comparedWorldUUID)) {
				if(x == comparedX) {
					if(y == comparedY) {
						if(z == comparedZ) {
							Main.blocks.remove(iteratedFallingBlock);
							// The recorded type and data are put back and the entry is gone, so
							// the tick task stops spawning it.
							block.setTypeId(id);
							block.setData((byte)data);
							foundBlock = true;
						}
					}
				}
			}
		}
		return foundBlock;
	}
}

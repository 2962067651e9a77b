/*
 * Serves the two plugin commands. toggleenabled flips the shared Main.enabled flag that the tick
 * task checks before spawning, and spawnfallingblock clears the block a player looks at and
 * appends a six-field record of it to Main.blocks. Players need op or the matching permission; any
 * other sender can only toggle, and the result is logged instead of sent.
 */
package me.BeltaRia.PlaceFallingBlock;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * We implement CommandExecutor so we can override onCommand()
 */
public class CommandListener implements CommandExecutor {
	
	@SuppressWarnings("unused")
	private final Main plugin;
	
	public CommandListener(Main plugin) {
		this.plugin = plugin;
	}
	
	/**
	 * The return value will display the usage message specified in the plugin.yml if it is false
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		
		String command = cmd.getName();
		// Console and other non-player senders skip the permission checks but reach only the
		// toggle branch below, so spawnfallingblock from them does nothing.
		if(sender instanceof Player) {
			Player player = (Player) sender;
			
			// toggle whether recorded blocks keep falling
			if(command.equalsIgnoreCase("toggleenabled") && (player.isOp() || player.hasPermission("PlaceFallingBlock.toggle_state"))) {
				if(Main.enabled == true) {
					Main.enabled = false;
					player.sendMessage(ChatColor.RED + "Falling blocks disabled.");
				}
				else {
					Main.enabled = true;
					player.sendMessage(ChatColor.GREEN + "Falling blocks enabled.");
				}
			}
			
			// record the targeted block at the player's position and clear it
			if(command.equalsIgnoreCase("spawnfallingblock") && (player.isOp() || player.hasPermission("PlaceFallingBlock.create_with_command"))) {
				// The target is searched up to 10 blocks away, but the record stores the player's
				// own floored position, not the target's.
				Block block = player.getTargetBlock(null, 10);
				
				Location loc = player.getLocation();
				String worldUUID = loc.getWorld().getUID().toString();
				// Example: x = 12.7 gives "12.0" and x = -3.2 gives "-4.0".
				String x = Double.toString(Math.floor((float) loc.getX()));
				String y = Double.toString(Math.floor((float) loc.getY()));
				String z = Double.toString(Math.floor((float) loc.getZ()));
				String id = Integer.toString(block.getTypeId());
				String data = Byte.toString(block.getData());
				// Type and data are read before this line because afterwards they would be those
				// of air.
				block.setType(Material.AIR);
				
				List<String> miniList = new ArrayList<String>();
				miniList.add(worldUUID);
				miniList.add(x);
				miniList.add(y);
				miniList.add(z);
				miniList.add(id);
				miniList.add(data);
				Main.blocks.add(miniList);
				if(Main.sendMessages == true) {
					player.sendMessage(ChatColor.GREEN + "Falling block spawned.");
				}
			}
		}
		else {
			if(command.equalsIgnoreCase("toggleenabled")) {
				if(Main.enabled == true) {
					Main.enabled = false;
					Main.logger.log(Level.INFO, "Falling blocks disabled.");
				}
				else {
					Main.enabled = true;
					Main.logger.log(Level.INFO, "Falling blocks enabled.");
				}
			}
		}
		return false;
	}
}

// Stand-in for a Bukkit server: its worlds, plugins, scheduler, console and command dispatch.
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
	public static final Logger logger = Logger.getLogger("Minecraft");
	private final List<World> worlds = new ArrayList<World>();
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	public final CommandSender console = new CommandSender() {
		@Override
		public void sendMessage(String message) {
			logger.info(message);
		}
	};

	public Server() {
		Bukkit.server = this;
		new File("plugins").mkdirs();
	}

	public World createWorld(String name) {
		World world = new World(name);
		worlds.add(world);
		return world;
	}

	/**
	 * Ignores save and fires no WorldUnloadEvent, unlike Bukkit.
	 */
	public boolean unloadWorld(World world, boolean save) {
		return worlds.remove(world);
	}

	public List<World> getWorlds() {
		return new ArrayList<World>(worlds);
	}

	public World getWorld(UUID uid) {
		for (World world : worlds) {
			if (world.getUID().equals(uid)) {
				return world;
			}
		}
		return null;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	/**
	 * Returns nothing, where Bukkit's returns whether a command ran.
	 */
	public void dispatchCommand(CommandSender sender, String line) {
		String[] words = line.split(" ");
		for (JavaPlugin plugin : pluginManager.getPlugins()) {
			PluginCommand command = plugin.getCommand(words[0]);
			if (command != null) {
				command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
				return;
			}
		}
	}
}

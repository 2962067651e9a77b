package me.BeltaRia.PlaceFallingBlock;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * All tracking state is static and shared by the listener, the runnable and the command executor.
 */
public class Main extends JavaPlugin {
	public static final Logger logger = Logger.getLogger("Minecraft");
	
	public final static String standardDir = "plugins" + File.separator + "PlaceFallingBlock";
	public static Main plugin;
	
	/**
	 * UUID strings of the falling blocks this plugin spawned. Only these entities are removed, or
	 * cancelled on landing.
	 */
	public static List<String> entityUUID = new ArrayList<String>();
	/**
	 * Each entry holds six strings: world UUID, x, y, z, type id, data. blocks.txt mirrors this
	 * list.
	 */
	public static List<List<String>> blocks = new ArrayList<List<String>>();
	public static boolean enabled = true;
	/**
	 * Overwritten from config.yml in onEnable.
	 */
	public static boolean sendMessages = false;
	public static boolean pluginEnabled = true;
	
	public void onEnable() {
		// this is placed at the very beginning to allow the plugin to create a file for us
		createStandardDir();
		createFile("version.txt");
		
		// this section deals with versions
		// createFile runs first so the file exists. An empty file reads as "".
		String rawContent = readFile("version.txt");
		// An empty version.txt means this is a new installation.
		if(rawContent.equals("")) {
			writeToFile("version.txt", "1.0.2");
		}
		// If the version.txt file has "1.0.2" written in it, everything is working as intended.
		else if (rawContent.equals("1.0.2")) {
			logger.log(Level.INFO, "[PlaceFallingBlock] Config version matches with plugin version.");
		}
		// If the version.txt file has anything else written in it, the plugin disables itself.
		else {
			logger.log(Level.SEVERE, "[PlaceFallingBlock] Error, config version mismatch. Found " + "\"" + rawContent + "\"" + " in the file.");
			logger.log(Level.SEVERE, "[PlaceFallingBlock] Please delete your " + "\"" + "/plugins/PlaceFallingBlock/version.txt" + "\"" + " file to reset it.");
			logger.log(Level.SEVERE, "[PlaceFallingBlock] Severe error, disabling plugin to avoid further consequences.");
			pluginEnabled = false;
			PluginDescriptionFile pdfFile = this.getDescription();
			logger.info(pdfFile.getName() + " v" + pdfFile.getVersion() + " has been disabled successfully!");
		}
		
		
		
		if(pluginEnabled) {
			// open blocks.txt
			createFile("blocks.txt");
			String blockContent = readFile("blocks.txt");
			
			// see if it contains multiple unchecked inputs separated by '|'
			if(blockContent.contains("|")) {
				// File format: entries are separated by '|' and fields by ','. For example,
				// "w,1.0,64.0,-3.0,12,0|w,2.0,64.0,-3.0,12,0" yields two six-field entries.
				String[] completeList = blockContent.split("\\|");
				for(String fallingBlockInfo : completeList) {
					List<String> singleList = new ArrayList<String>();
					for(String singleData : fallingBlockInfo.split("\\,")) {
						singleList.add(singleData);
					}
					blocks.add(singleList);
				}
			}
			// see if it contains one unchecked input with all data
			else if(blockContent.contains(",")) {
				List<String> singleSave = new ArrayList<String>();
				for(String singleData : blockContent.split("\\,")) {
					singleSave.add(singleData);
				}
				blocks.add(singleSave);
			}
			
			// go through each entry to make sure there are no invalid saves
			for(List<String> singleBlock : new ArrayList<List<String>>(blocks)) {
				// Only the first field, the world UUID, is checked. That world must be loaded when
				// the plugin enables.
				String worldUUID = "";
				int count = 0;
				for(String singleData : singleBlock) {
					count++;
					switch(count) {
						case 1 :
							worldUUID = singleData;
							break;
					}
				}
				
				try {
					World testIfWorldExists = Bukkit.getWorld(UUID.fromString(worldUUID));
					if(testIfWorldExists == null) {
						blocks.remove(singleBlock);
					}
				}
				catch(Exception e) {
					blocks.remove(singleBlock);
				}		
			}
			
			// once it has been processed, rewrite it with singular unchecked inputs separated by '|'
			writeToFile("blocks.txt", parseStringBlocks(blocks));
			
			FileConfiguration config = this.getConfig();
			// copyDefaults writes this key into config.yml when it is missing, so the option
			// appears there.
			config.addDefault("SendMessageOnCreateOrRemoveFallingBlock", false);
			config.options().copyDefaults(true);
			saveConfig();
			
			//Fix the value of sendMessages
			sendMessages = config.getBoolean("SendMessageOnCreateOrRemoveFallingBlock");
			
			// Create a listener
			new MyListener(this);
			
			//Register the commands to their executors
			this.getCommand("toggleenabled").setExecutor(new CommandListener(this));
			// Two separate executor instances are created. They share only the static state in
			// Main.
			this.getCommand("spawnfallingblock").setExecutor(new CommandListener(this));
			
			PluginDescriptionFile pdfFile = this.getDescription();
			logger.info(pdfFile.getName() + " v" + pdfFile.getVersion() + " has been enabled successfully!");
		}
	}
	 
	/**
	 * After a failed version check the entity sweep and the write to blocks.txt are skipped.
	 */
	public void onDisable() {
		// this if is to make sure it's not disabled because the version caught an error
		if(pluginEnabled == true) {
			// delete all falling blocks that were spawned by the server
			for(World iteratedWorld : Bukkit.getWorlds()) {
				for(Entity iteratedEntity : iteratedWorld.getEntities()) {
					// Entities are only removed when they stand in a loaded chunk.
					if(iteratedEntity.getWorld().getChunkAt(iteratedEntity.getLocation()).isLoaded()) {
						try {
							for(String rawUUID : entityUUID) {
								if(iteratedEntity.getUniqueId().toString().equals(rawUUID)) {
									iteratedEntity.remove();
									entityUUID.remove(rawUUID);
								}
							}
						}
						catch(Exception e) {}
					}
				}
			}
			
			// write all tracked blocks to the blocks.txt
			writeToFile("blocks.txt", parseStringBlocks(blocks));
		}
		
		/**
		 * Display a message that the plugin has been disabled properly.
		 */
		PluginDescriptionFile pdfFile = this.getDescription();
		logger.info(pdfFile.getName() + " v" + pdfFile.getVersion() + " has been disabled successfully!");
	}
	
	/**
	 * The path is resolved against the server's working directory. Bytes are decoded with the
	 * platform default charset.
	 */
	public static String readFile(String file) {
		Path theFile = Paths.get(standardDir, file);
		byte[] encoded = null;
		try {
			encoded = Files.readAllBytes(theFile);
		} 
		catch (IOException e) {}
		ByteBuffer buffer = ByteBuffer.wrap(encoded);
		  
		return Charset.defaultCharset().decode(buffer).toString();
	}
	
	// File creation methods
	public static void createFile(String file) {
		File dir = new File(standardDir);
		File theFile = new File(dir, file);
		if(!theFile.exists()) {
			try {
				theFile.createNewFile();
			} 
			catch (IOException e) {}
		}
	}
	
	public static void createStandardDir() {
		File theFile = new File(standardDir);
		if(!theFile.exists()) {
			theFile.mkdir();
		}
	}
	
	/**
	 * Builds the blocks.txt format. For example, [[a,b],[c]] gives "a,b|c". An empty list gives
	 * "".
	 */
	public static String parseStringBlocks(List<List<String>> input) {
		String output = "";
		if(input.size() != 0) {
			for(List<String> iteratedInput : input) {
				for(String secondIteratedInput : iteratedInput) {
					output = output + secondIteratedInput + ",";
				}
				// Drops the trailing comma of the entry just appended.
				output = output.substring(0,(output.length() - 1));
				output = output + "|";
			}
			output = output.substring(0,(output.length() - 1));
			return output;
		}
		else {
			return output;
		}
	}
	
	/**
	 * Overwrites the whole file with text. If the file cannot be opened, nothing is written and no
	 * error is reported.
	 */
	public static void writeToFile(String file, String text) {
		createFile(file);
		File dir = new File(standardDir);
		File theFile = new File(dir, file);
		
		PrintWriter out = null;
		try {
			out = new PrintWriter(theFile);
		} 
		catch (FileNotFoundException e) {
			return;
		}
		out.print(text);
		out.close();	
	}
}

// The start: plays a server's part for the plugin jar named by the first argument, and prints what each step did.
package example;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class Start {
	static World world;
	static Player player;

	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
		System.setErr(System.out);
		// Each run is a new install.
		File dataFolder = new File("plugins/PlaceFallingBlock");
		if (dataFolder.exists()) {
			for (File file : dataFolder.listFiles()) {
				file.delete();
			}
		}
		Server server = new Server();
		world = server.createWorld("world");
		for (int x = -1; x <= 5; x++) {
			for (int z = -1; z <= 5; z++) {
				world.getBlockAt(x, 64, z).setType(Material.STONE);
			}
		}
		world.getBlockAt(3, 65, 0).setType(Material.STONE);
		Block wool = block(3, 66, 0, Material.WOOL, 14);
		Block planks = block(0, 66, 3, Material.WOOD, 2);
		player = new Player(true, new Location(world, 0.5, 65, 0.5), new Vector(1, 0, 0));

		JavaPlugin plugin = server.getPluginManager().loadPlugin(new URLClassLoader(new URL[] { new File(args[0]).toURI().toURL() }, Start.class.getClassLoader()));
		server.getPluginManager().enablePlugin(plugin);

		server.dispatchCommand(player, "spawnfallingblock");
		server.getScheduler().tick();
		server.getScheduler().tick();
		show("/spawnfallingblock facing +x, then two ticks", wool);

		player.itemInHand = new ItemStack(Material.WOOD_SPADE);
		server.getPluginManager().callEvent(new PlayerInteractEvent(player, Action.LEFT_CLICK_BLOCK, planks));
		server.getScheduler().tick();
		show("left click with a wooden shovel on (0, 66, 3), then a tick", planks);

		player.direction = new Vector(0, 0, 1);
		server.getPluginManager().callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, null));
		show("right click at the air facing +z", planks);

		server.dispatchCommand(server.console, "toggleenabled");
		server.getScheduler().tick();
		show("console toggleenabled, then a tick");

		server.getPluginManager().disablePlugin(plugin);
		show("plugin disabled");
		System.out.println("blocks.txt: " + new String(Files.readAllBytes(new File(dataFolder, "blocks.txt").toPath())));
	}

	static Block block(int x, int y, int z, Material type, int data) {
		Block block = world.getBlockAt(x, y, z);
		block.setType(type);
		block.setData((byte) data);
		return block;
	}

	static void show(String step, Block... touched) {
		System.out.println("== " + step);
		for (Block block : touched) {
			System.out.println("block at " + block.getLocation() + ": " + block.getType() + ":" + block.getData());
		}
		for (Entity entity : world.getEntities()) {
			FallingBlock falling = (FallingBlock) entity;
			System.out.println("falling block " + falling.getMaterial() + ":" + falling.getBlockData() + " at " + falling.getLocation() + ", velocity " + falling.getVelocity() + ", drops an item: " + falling.getDropItem());
		}
		System.out.println("player got: " + player.messages);
		player.messages.clear();
	}
}

/*
 * Drives the plugin on the in-memory server: each test writes files into the data folder, loads
 * and enables the plugin, then sends commands, clicks and ticks and checks blocks, falling
 * entities, files, messages and log lines. setUp gives each test a fresh server and world, an
 * empty folder, wool with data 14 on stone at (3, 66, 0), sand over air at (3, 66, 2) and an op at
 * (0.5, 65, 0.5) facing +x. start must run before anything is sent, since it loads the plugin.
 */
package me.BeltaRia.PlaceFallingBlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Each test plays the server: it loads the plugin from plugin.yml through the stand-in in stubs/, then acts as
 * players, console and server.
 */
public class PlaceFallingBlockTest {
	/**
	 * The plugin's data folder, relative to the working directory; emptied in setUp, so each test
	 * is a new install unless start writes files.
	 */
	private static final File DIR = new File("plugins/PlaceFallingBlock");
	/**
	 * Every record reaching the server's logger, kept as "LEVEL message", so tests can check exact
	 * log lines.
	 */
	private final List<String> logs = new ArrayList<String>();
	private final Handler handler = new Handler() {
		public void publish(LogRecord record) {
			logs.add(record.getLevel() + " " + record.getMessage());
		}

		public void flush() {
		}

		public void close() {
		}
	};
	private Server server;
	private World world;
	private String uid;
	private Player player;
	private JavaPlugin plugin;
	private Block wool;
	private Block sand;

	@Before
	public void setUp() {
		// The server comes first: its constructor creates plugins/, which mkdir needs as parent,
		// and registers itself with Bukkit.
		newServer();
		DIR.mkdir();
		for (File file : DIR.listFiles()) {
			file.delete();
		}
		// The logger is static and shared by every server, so tearDown removes this handler; left
		// attached, it would keep collecting later tests' records.
		Server.logger.addHandler(handler);
		world.getBlockAt(3, 65, 0).setType(Material.STONE);
		wool = set(3, 66, 0, Material.WOOL, 14);
		sand = set(3, 66, 2, Material.SAND, 0);
		player = new Player(true, new Location(world, 0.5, 65, 0.5), new Vector(1, 0, 0));
		player.itemInHand = new ItemStack(Material.WOOD_SPADE);
	}

	@After
	public void tearDown() {
		Server.logger.removeHandler(handler);
	}

	private void newServer() {
		// Main's state is static: a new server starts with it reset, as a new JVM would.
		Main.blocks.clear();
		Main.entityUUID.clear();
		Main.enabled = true;
		Main.sendMessages = false;
		Main.pluginEnabled = true;
		server = new Server();
		world = server.createWorld("world");
		uid = world.getUID().toString();
	}

	/**
	 * Takes file names and contents in pairs, as in start("blocks.txt", saved), and writes them
	 * before loading so startup reads them; an odd count throws ArrayIndexOutOfBoundsException.
	 */
	private void start(String... files) throws Exception {
		for (int i = 0; i < files.length; i += 2) {
			Files.write(new File(DIR, files[i]).toPath(), files[i + 1].getBytes());
		}
		// Uses this test's class loader, so the plugin's Main is the same class whose static
		// fields the tests read and reset.
		plugin = server.getPluginManager().loadPlugin(getClass().getClassLoader());
		server.getPluginManager().enablePlugin(plugin);
	}

	private Block set(int x, int y, int z, Material type, int data) {
		Block block = world.getBlockAt(x, y, z);
		block.setType(type);
		block.setData((byte) data);
		return block;
	}

	private void click(Player clicker, Action action, Block block) {
		server.getPluginManager().callEvent(new PlayerInteractEvent(clicker, action, block));
	}

	/**
	 * Every entity here is a falling block, so the cast holds; World.getEntities already leaves
	 * out removed ones.
	 */
	private List<FallingBlock> falling() {
		List<FallingBlock> falling = new ArrayList<FallingBlock>();
		for (Entity entity : world.getEntities()) {
			falling.add((FallingBlock) entity);
		}
		return falling;
	}

	private String read(String file) throws Exception {
		return new String(Files.readAllBytes(new File(DIR, file).toPath()));
	}

	private void assertBlock(Block block, Material type, int data) {
		assertEquals(type, block.getType());
		assertEquals(data, block.getData());
	}

	@Test
	public void newInstallCreatesItsFilesAndStarts() throws Exception {
		start();
		assertEquals("1.0.2", read("version.txt"));
		assertEquals("", read("blocks.txt"));
		assertEquals("SendMessageOnCreateOrRemoveFallingBlock: false\n", read("config.yml"));
		assertTrue(logs.contains("INFO PlaceFallingBlock v1.0.2 has been enabled successfully!"));
		// The eye sits at y 66.62 and steps along +x from x 0.5 to 3.5, reaching the wool at (3,
		// 66, 0); command and click record wool and sand, and the tick spawns one falling block
		// each.
		server.dispatchCommand(player, "spawnfallingblock");
		click(player, Action.LEFT_CLICK_BLOCK, sand);
		server.getScheduler().tick();
		assertEquals(2, falling().size());
		server.dispatchCommand(server.console, "toggleenabled");
		assertFalse(Main.enabled);
	}

	@Test
	public void versionMismatchLeavesThePluginInertAndItsFilesUntouched() throws Exception {
		String saved = uid + ",3.0,66.0,2.0,12,0";
		// version.txt says 1.0.1 while the plugin is 1.0.2, so startup logs the mismatch and the
		// plugin stays inert.
		start("version.txt", "1.0.1", "blocks.txt", saved);
		assertTrue(logs.contains("SEVERE [PlaceFallingBlock] Error, config version mismatch. Found \"1.0.1\" in the file."));
		assertTrue(logs.contains("SEVERE [PlaceFallingBlock] Severe error, disabling plugin to avoid further consequences."));
		// The only reply is the usage line, which PluginCommand sends whenever onCommand returns
		// false or no executor is set.
		server.dispatchCommand(player, "toggleenabled");
		assertTrue(Main.enabled);
		assertEquals(Arrays.asList("/toggleenabled"), player.messages);
		click(player, Action.LEFT_CLICK_BLOCK, wool);
		server.getScheduler().tick();
		assertBlock(wool, Material.WOOL, 14);
		assertEquals(0, falling().size());
		server.getPluginManager().disablePlugin(plugin);
		assertEquals("1.0.1", read("version.txt"));
		assertEquals(saved, read("blocks.txt"));
		assertFalse(new File(DIR, "config.yml").exists());
	}

	@Test
	public void savedBlocksAreReadAndThoseOfGoneOrMalformedWorldsDropped() throws Exception {
		String first = uid + ",3.0,66.0,0.0,35,14";
		String second = uid + ",3.0,66.0,2.0,12,0";
		// Of four records split by |, the second's world field is not a UUID and the fourth's
		// matches no world here; both are dropped and the file rewritten with the other two.
		start("blocks.txt", first + "|w,1.0,64.0,-3.0,12,0|" + second + "|00000000-0000-0000-0000-000000000000,1.0,64.0,-3.0,12,0");
		assertEquals(first + "|" + second, read("blocks.txt"));
		server.getScheduler().tick();
		assertEquals(2, falling().size());
	}

	@Test
	public void oneSavedBlockIsRead() throws Exception {
		start("blocks.txt", uid + ",3.0,66.0,2.0,12,0");
		server.getScheduler().tick();
		assertEquals(Material.SAND, falling().get(0).getMaterial());
	}

	@Test
	public void messagesSettingAnswersCreateAndRemove() throws Exception {
		start("config.yml", "SendMessageOnCreateOrRemoveFallingBlock: true\n");
		server.dispatchCommand(player, "spawnfallingblock");
		click(player, Action.LEFT_CLICK_BLOCK, sand);
		// From z 2.5 the eye line runs along z 2 and reaches the sand's cleared spot at (3, 66,
		// 2), so the right click removes that record.
		player.location = new Location(world, 0.5, 65, 2.5);
		click(player, Action.RIGHT_CLICK_AIR, null);
		assertEquals(Arrays.asList(ChatColor.GREEN + "Falling block spawned.", "/spawnfallingblock", ChatColor.GREEN + "Falling block spawned.", ChatColor.RED + "Falling block removed."), player.messages);
	}

	@Test
	public void toggleEnabledByPlayerAndConsole() throws Exception {
		start();
		server.dispatchCommand(player, "toggleenabled");
		assertFalse(Main.enabled);
		server.dispatchCommand(player, "toggleenabled");
		assertTrue(Main.enabled);
		assertEquals(Arrays.asList(ChatColor.RED + "Falling blocks disabled.", "/toggleenabled", ChatColor.GREEN + "Falling blocks enabled.", "/toggleenabled"), player.messages);
		server.dispatchCommand(server.console, "toggleenabled");
		assertFalse(Main.enabled);
		assertTrue(logs.containsAll(Arrays.asList("INFO Falling blocks disabled.", "INFO /toggleenabled")));
		Player permitted = new Player(false, player.location, player.direction);
		permitted.permissions.add("PlaceFallingBlock.toggle_state");
		server.dispatchCommand(permitted, "toggleenabled");
		assertTrue(Main.enabled);
	}

	@Test
	public void spawnFallingBlockRecordsTheTargetAtThePlayersPosition() throws Exception {
		start();
		// The eye line still reaches the wool, but the record keeps the player's block, the floor
		// of (-3.4, 65, 0.5) = (-4, 65, 0), with the wool's id 35 and data 14.
		player.location = new Location(world, -3.4, 65, 0.5);
		server.dispatchCommand(player, "spawnfallingblock");
		assertEquals(Arrays.asList(Arrays.asList(uid, "-4.0", "65.0", "0.0", "35", "14")), Main.blocks);
		assertBlock(wool, Material.AIR, 0);
		server.dispatchCommand(server.console, "spawnfallingblock");
		assertEquals(1, Main.blocks.size());
	}

	@Test
	public void noOpNorPermissionDoesNothing() throws Exception {
		start();
		Player other = new Player(false, player.location, player.direction);
		other.itemInHand = player.itemInHand;
		server.dispatchCommand(other, "toggleenabled");
		server.dispatchCommand(other, "spawnfallingblock");
		click(other, Action.LEFT_CLICK_BLOCK, sand);
		assertTrue(Main.enabled);
		assertEquals(0, Main.blocks.size());
		click(player, Action.LEFT_CLICK_BLOCK, wool);
		click(other, Action.RIGHT_CLICK_AIR, null);
		assertEquals(1, Main.blocks.size());
		// These three permissions let the same player remove, create by click and create by
		// command.
		other.permissions.addAll(Arrays.asList("PlaceFallingBlock.create_with_command", "PlaceFallingBlock.create", "PlaceFallingBlock.remove"));
		click(other, Action.RIGHT_CLICK_AIR, null);
		assertEquals(0, Main.blocks.size());
		// The remove put the wool back, so the command can take it again: sand plus wool gives two
		// records.
		click(other, Action.LEFT_CLICK_BLOCK, sand);
		server.dispatchCommand(other, "spawnfallingblock");
		assertEquals(2, Main.blocks.size());
	}

	@Test
	public void shovelLeftClickRecordsTheBlock() throws Exception {
		start();
		click(player, Action.LEFT_CLICK_BLOCK, wool);
		// A record is world id, x, y, z, block id and data, all as text: wool at (3, 66, 0) gives
		// 35 and 14, and the block becomes air.
		assertEquals(Arrays.asList(Arrays.asList(uid, "3.0", "66.0", "0.0", "35", "14")), Main.blocks);
		assertBlock(wool, Material.AIR, 0);
		player.itemInHand = new ItemStack(Material.DIRT);
		click(player, Action.LEFT_CLICK_BLOCK, sand);
		assertEquals(1, Main.blocks.size());
		assertBlock(sand, Material.SAND, 0);
	}

	@Test
	public void shovelRightClickAtTheAirRestoresTheBlockInSight() throws Exception {
		start();
		click(player, Action.LEFT_CLICK_BLOCK, wool);
		click(player, Action.LEFT_CLICK_BLOCK, sand);
		// The eye line from the start meets (3, 66, 0), so the wool returns with data 14 and its
		// record goes, while the sand stays cleared and recorded.
		click(player, Action.RIGHT_CLICK_AIR, null);
		assertBlock(wool, Material.WOOL, 14);
		assertBlock(sand, Material.AIR, 0);
		assertEquals(Arrays.asList(Arrays.asList(uid, "3.0", "66.0", "2.0", "12", "0")), Main.blocks);
	}

	@Test
	public void everyTickRespawnsEachRecordedBlock() throws Exception {
		start();
		click(player, Action.LEFT_CLICK_BLOCK, wool);
		click(player, Action.LEFT_CLICK_BLOCK, sand);
		// A third record at x 20 lies in chunk 1 (20 >> 4), not chunk 0; once that chunk is
		// unloaded, only two spawn.
		click(player, Action.LEFT_CLICK_BLOCK, set(20, 66, 0, Material.DIRT, 0));
		world.getChunkAt(new Location(world, 20, 66, 0)).unload();
		server.getScheduler().tick();
		List<FallingBlock> first = falling();
		assertEquals(2, first.size());
		for (FallingBlock block : first) {
			assertFalse(block.getDropItem());
		}
		FallingBlock onStone = first.get(0);
		// The upward speed depends on the block below: 0.05 over the stone at (3, 65, 0), 0.1 over
		// the air at (3, 65, 2).
		assertEquals("(3.0, 66.0, 0.0) WOOL 14 (0.0, 0.05, 0.0)", onStone.getLocation() + " " + onStone.getMaterial() + " " + onStone.getBlockData() + " " + onStone.getVelocity());
		FallingBlock overAir = first.get(1);
		assertEquals("(3.0, 66.0, 2.0) SAND 0 (0.0, 0.1, 0.0)", overAir.getLocation() + " " + overAir.getMaterial() + " " + overAir.getBlockData() + " " + overAir.getVelocity());
		// Each tick removes the previous falling blocks before spawning new ones, so the count
		// stays at two.
		server.getScheduler().tick();
		assertTrue(onStone.isDead() && overAir.isDead());
		assertEquals(2, falling().size());
		server.dispatchCommand(server.console, "toggleenabled");
		server.getScheduler().tick();
		assertEquals(0, falling().size());
		server.dispatchCommand(server.console, "toggleenabled");
		// With the world unloaded, the tick must not throw and must keep all three records.
		server.unloadWorld(world, false);
		server.getScheduler().tick();
		assertEquals(3, Main.blocks.size());
		assertFalse(logs.contains("SEVERE Task of PlaceFallingBlock failed"));
	}

	@Test
	public void landingIsCancelledOnlyForThePluginsFallingBlocks() throws Exception {
		start();
		click(player, Action.LEFT_CLICK_BLOCK, wool);
		server.getScheduler().tick();
		// The plugin's falling block must not land as a block, while one spawned straight into the
		// world keeps its landing.
		EntityChangeBlockEvent landing = new EntityChangeBlockEvent(falling().get(0));
		EntityChangeBlockEvent other = new EntityChangeBlockEvent(world.spawnFallingBlock(sand.getLocation(), Material.SAND, (byte) 0));
		server.getPluginManager().callEvent(landing);
		server.getPluginManager().callEvent(other);
		assertTrue(landing.isCancelled());
		assertFalse(other.isCancelled());
		assertEquals(0, Main.entityUUID.size());
	}

	@Test
	public void chunkUnloadRemovesThePluginsFallingBlocks() throws Exception {
		start();
		click(player, Action.LEFT_CLICK_BLOCK, wool);
		server.getScheduler().tick();
		// ChunkUnloadEvent fires before the chunk is marked unloaded, so the plugin can still find
		// and remove the entities inside it.
		wool.getLocation().getChunk().unload();
		assertEquals(0, falling().size());
		assertEquals(0, Main.entityUUID.size());
	}

	@Test
	public void stopSavesEveryRecordForTheNextStart() throws Exception {
		start();
		click(player, Action.LEFT_CLICK_BLOCK, wool);
		click(player, Action.LEFT_CLICK_BLOCK, sand);
		server.getScheduler().tick();
		// Disabling removes the falling blocks and writes every record, joined by |, in the order
		// they were made.
		server.getPluginManager().disablePlugin(plugin);
		assertEquals(0, falling().size());
		String saved = uid + ",3.0,66.0,0.0,35,14|" + uid + ",3.0,66.0,2.0,12,0";
		assertEquals(saved, read("blocks.txt"));
		// A restart: Main is reset and the new world gets the same id, since World derives it from
		// the name, so the saved records still match.
		newServer();
		start();
		assertTrue(logs.contains("INFO [PlaceFallingBlock] Config version matches with plugin version."));
		assertEquals(saved, read("blocks.txt"));
		server.getScheduler().tick();
		assertEquals(2, falling().size());
	}
}

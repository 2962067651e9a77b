// Stand-in for Bukkit's static access to the running server, written from the plugin's calls.
package org.bukkit;

import java.util.List;
import java.util.UUID;

public final class Bukkit {
	static Server server;

	public static Server getServer() {
		return server;
	}

	public static List<World> getWorlds() {
		return server.getWorlds();
	}

	public static World getWorld(UUID uid) {
		return server.getWorld(uid);
	}
}

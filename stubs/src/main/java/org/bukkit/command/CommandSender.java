// Stand-in for a Bukkit command sender: keeps the messages sent to it, in order.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

/**
 * A class in this stub that keeps every message, unlike Bukkit, where CommandSender is an
 * interface.
 */
public class CommandSender {
	public final List<String> messages = new ArrayList<String>();

	public void sendMessage(String message) {
		messages.add(message);
	}
}

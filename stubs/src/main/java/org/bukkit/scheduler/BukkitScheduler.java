// Stand-in for Bukkit's scheduler: repeating tasks, run by tick().
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	private final List<Task> tasks = new ArrayList<Task>();
	private long currentTick;

	public void runTaskTimer(JavaPlugin plugin, Runnable runnable, long delay, long period) {
		// Returns nothing, unlike Bukkit, which returns a BukkitTask that can cancel this one
		// task.
		tasks.add(new Task(plugin, runnable, currentTick + delay, period));
	}

	public void cancelTasks(JavaPlugin plugin) {
		tasks.removeIf(task -> task.plugin == plugin);
	}

	public void tick() {
		for (Task task : new ArrayList<Task>(tasks)) {
			if (task.nextTick <= currentTick) {
				task.nextTick += task.period;
				try {
					task.runnable.run();
				}
				catch (Exception e) {
					Server.logger.log(Level.SEVERE, "Task of " + task.plugin.getDescription().getName() + " failed", e);
				}
			}
		}
		currentTick++;
	}

	private static class Task {
		final JavaPlugin plugin;
		final Runnable runnable;
		long nextTick;
		final long period;

		Task(JavaPlugin plugin, Runnable runnable, long nextTick, long period) {
			this.plugin = plugin;
			this.runnable = runnable;
			this.nextTick = nextTick;
			this.period = period;
		}
	}
}

// Stand-in for Bukkit's plugin manager: loads plugins from plugin.yml, enables them and calls their listeners.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final Map<Listener, JavaPlugin> listeners = new LinkedHashMap<Listener, JavaPlugin>();

	public JavaPlugin loadPlugin(ClassLoader loader) throws ReflectiveOperationException {
		PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).newInstance();
		plugin.init(Bukkit.getServer(), description);
		plugins.add(plugin);
		return plugin;
	}

	public List<JavaPlugin> getPlugins() {
		return plugins;
	}

	public void enablePlugin(JavaPlugin plugin) {
		try {
			// onEnable runs on every call, whereas Bukkit skips a plugin that is already enabled.
			plugin.onEnable();
		}
		catch (Exception e) {
			Server.logger.log(Level.SEVERE, "Error enabling " + plugin.getDescription().getName(), e);
		}
	}

	public void disablePlugin(JavaPlugin plugin) {
		try {
			plugin.onDisable();
		}
		catch (Exception e) {
			Server.logger.log(Level.SEVERE, "Error disabling " + plugin.getDescription().getName(), e);
		}
		plugin.getServer().getScheduler().cancelTasks(plugin);
		listeners.values().removeIf(owner -> owner == plugin);
	}

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		listeners.put(listener, plugin);
	}

	public void callEvent(Object event) {
		for (Listener listener : new ArrayList<Listener>(listeners.keySet())) {
			for (Method method : listener.getClass().getMethods()) {
				// Handlers run in the order their listeners were registered, and the annotation's
				// priority is not consulted, unlike Bukkit, which orders handlers by
				// EventPriority.
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
					try {
						method.invoke(listener, event);
					}
					catch (ReflectiveOperationException e) {
						Server.logger.log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName() + " to " + listener, e);
					}
				}
			}
		}
	}
}

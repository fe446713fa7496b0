// Stand-in of the Bukkit server API.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private String name;
    private File dataFolder;
    private Logger logger;
    private boolean enabled;

    /** Called once by the loader, before the plug-in is enabled. */
    public final void init(Server host, String pluginName, File folder) {
        server = host;
        name = pluginName;
        dataFolder = folder;
        logger = Logger.getLogger(pluginName);
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }

    @Override
    public String getName() {
        return name;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Server getServer() {
        return server;
    }

    public Logger getLogger() {
        return logger;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Only sets the flag, while Bukkit's protected version also runs onEnable or onDisable when
     * the value changes.
     */
    public final void setEnabled(boolean value) {
        enabled = value;
    }
}

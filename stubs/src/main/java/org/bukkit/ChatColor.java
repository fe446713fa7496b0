// Stand-in of the Bukkit server API.
package org.bukkit;

/**
 * Only six of Bukkit's codes exist here.
 */
public enum ChatColor {
    DARK_RED('4'), BOLD('l'), GRAY('7'), DARK_GRAY('8'), RED('c'), GREEN('a');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}

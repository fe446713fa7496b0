// Stand-in of the Bukkit server API.
package org.bukkit;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.bukkit.entity.Player;

/** Keeps the lightning and the particles that players would see, for the server to show. */
public class World {
    public final List<Location> lightning = new ArrayList<>();
    public final Map<Particle, Integer> particles = new EnumMap<>(Particle.class);
    private final UUID id = UUID.randomUUID();

    public List<Player> getPlayers() {
        return Bukkit.getOnlinePlayers().stream().filter(player -> player.getWorld() == this).toList();
    }

    public UUID getUID() {
        return id;
    }

    public void strikeLightningEffect(Location location) {
        lightning.add(location.clone());
    }

    public void spawnParticle(Particle particle, Location location, int count,
            double offsetX, double offsetY, double offsetZ, double extra) {
        spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, extra, null);
    }

    public <T> void spawnParticle(Particle particle, Location location, int count,
            double offsetX, double offsetY, double offsetZ, double extra, T data) {
        // Only the count is kept, summed per particle; the location, offsets, extra and data are
        // ignored.
        particles.merge(particle, count, Integer::sum);
    }
}

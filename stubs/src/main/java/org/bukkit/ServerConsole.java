// Stand-in for the Paper server's console, to start ProTPA by hand: not part of the Paper API.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;

/**
 * Starts a server in the working folder (data under plugins/), loads the plug-in jars named as
 * arguments, then reads lines from standard input until their end:
 * <pre>
 * name join [world]        name op              name /command line     console /command line
 * name move x y z          name hit other       name hurt              name die
 * name quit                wait seconds
 * </pre>
 */
public final class ServerConsole {

    private ServerConsole() {
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("plugins"));
        for (String jar : args) {
            server.loadPlugin(new File(jar));
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            try {
                run(server, line.trim());
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
        }
        server.shutdown();
    }

    private static void run(Server server, String line) throws InterruptedException {
        String[] words = line.split("\\s+");
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        String rest = line.substring(words[0].length()).trim();
        if (words[0].equals("wait")) {
            Thread.sleep((long) (Double.parseDouble(rest) * 1000));
        } else if (words[0].equals("console") && rest.startsWith("/")) {
            server.dispatch(server.getConsoleSender(), rest.substring(1));
        } else if (words.length > 1 && words[1].equals("join")) {
            server.join(words[0], words.length > 2 ? words[2] : "world");
        } else if (rest.startsWith("/")) {
            server.dispatch(online(server, words[0]), rest.substring(1));
        } else {
            Player player = online(server, words[0]);
            switch (words.length > 1 ? words[1] : "") {
                case "op" -> player.setOp(true);
                case "move" -> server.move(player, new Location(player.getWorld(),
                        Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4])));
                case "hit" -> server.callEvent(new EntityDamageByEntityEvent(player, online(server, words[2])));
                case "hurt" -> server.callEvent(new EntityDamageEvent(player));
                case "die" -> server.die(player);
                case "quit" -> server.quit(player);
                default -> System.out.println("! Unknown line: " + line);
            }
        }
    }

    private static Player online(Server server, String name) {
        Player player = server.getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }
}

// Stand-in for the Paper server API (Bukkit part), written for ProTPA: only what it calls.
package org.bukkit.command;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;

/**
 * Someone who types commands: a player or the console. Each message it gets is printed as
 * "[name] plain text" and kept.
 */
public class CommandSender {

    private final String name;
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private volatile boolean op;

    public CommandSender(String name, boolean op) {
        this.name = name;
        this.op = op;
    }

    public String getName() {
        return name;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public void sendMessage(Component message) {
        String text = PlainTextComponentSerializer.plainText().serialize(message);
        messages.add(text);
        System.out.println("[" + name + "] " + text);
    }

    public void sendRichMessage(String message) {
        sendMessage(MiniMessage.miniMessage().deserialize(message));
    }

    /**
     * A registered node is held as its default says: TRUE by everyone, OP by operators, FALSE by
     * nobody. A node nobody registered is held by operators only.
     */
    public boolean hasPermission(String node) {
        Permission permission = Bukkit.getServer().getPluginManager().getPermission(node);
        PermissionDefault held = permission == null ? PermissionDefault.OP : permission.getDefault();
        return held == PermissionDefault.TRUE || held == PermissionDefault.OP && op;
    }

    /** The plain text of every message received so far, oldest first. */
    public List<String> getMessages() {
        return messages;
    }
}

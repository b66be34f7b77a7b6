// Stand-in for the Paper server API, written for ProTPA: only what it calls.
package io.papermc.paper.command.brigadier;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.tree.CommandNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The server's command registrar; dispatch walks the registered trees a word at a time. */
public class Commands {

    private final List<CommandNode<CommandSourceStack>> roots = new CopyOnWriteArrayList<>();

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String literal) {
        return new LiteralArgumentBuilder<>(literal);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return new RequiredArgumentBuilder<>(name, type);
    }

    public void register(CommandNode<CommandSourceStack> node, String description) {
        roots.add(node);
    }

    /**
     * Runs a command line (without its slash). Returns false, running nothing, when the line
     * names no command the source may use, or stops where no command is set.
     */
    public boolean dispatch(CommandSourceStack source, String line) {
        Map<String, Object> arguments = new HashMap<>();
        List<CommandNode<CommandSourceStack>> candidates = roots;
        CommandNode<CommandSourceStack> node = null;
        for (String word : line.trim().split("\\s+")) {
            node = candidates.stream().filter(child -> child.accepts(word, source, arguments)).findFirst().orElse(null);
            if (node == null) {
                return false;
            }
            candidates = node.getChildren();
        }
        if (node.getCommand() == null) {
            return false;
        }
        node.getCommand().run(new CommandContext<>(source, arguments));
        return true;
    }
}

// Stand-in for Mojang brigadier's CommandDispatcher: holds the command tree, parses a line against it and runs the command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** What parsing reached: the reader where it stopped, the arguments, the last node, and the errors met there. */
    private record Parse<S>(StringReader reader, Map<String, Object> arguments, CommandNode<S> node,
                            Map<CommandNode<S>, CommandSyntaxException> errors) {
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /**
     * Runs only the command of the node parsing reached. Brigadier also follows redirects and
     * forks, which this stub lacks.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> parse = parse(root, new StringReader(input), new LinkedHashMap<>(), source);
        StringReader reader = parse.reader();
        if (reader.canRead()) {
            if (parse.errors().size() == 1) throw parse.errors().values().iterator().next();
            throw reader.error(parse.node() == root ? "Unknown or incomplete command" : "Incorrect argument for command");
        }
        Command<S> command = parse.node().getCommand();
        if (command == null) throw reader.error("Unknown or incomplete command");
        return command.run(new CommandContext<>(source, input, parse.arguments()));
    }

    private Parse<S> parse(CommandNode<S> node, StringReader original, Map<String, Object> arguments, S source) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        Parse<S> best = null;
        for (CommandNode<S> child : node.getRelevantNodes(original)) {
            if (!child.canUse(source)) continue;
            StringReader reader = new StringReader(original);
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            try {
                // Only CommandSyntaxException is caught. Brigadier also turns a RuntimeException
                // from an argument's parse into a syntax error.
                Object value = child.parse(reader);
                if (child instanceof ArgumentCommandNode) childArguments.put(child.getName(), value);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw reader.error("Expected whitespace to end one argument, but found trailing data");
                }
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            Parse<S> here = new Parse<>(reader, childArguments, child, Map.of());
            if (reader.canRead(2)) {
                reader.skip();
                here = parse(child, reader, childArguments, source);
            }
            if (best == null || better(here, best)) best = here;
        }
        return best != null ? best : new Parse<>(original, arguments, node, errors);
    }

    /** As brigadier sorts its candidates: one that read the whole line wins, then one without errors. */
    private boolean better(Parse<S> a, Parse<S> b) {
        if (a.reader().canRead() != b.reader().canRead()) return !a.reader().canRead();
        return a.errors().isEmpty() && !b.errors().isEmpty();
    }
}

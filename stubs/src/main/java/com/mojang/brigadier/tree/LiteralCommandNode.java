// Stand-in for Mojang brigadier's LiteralCommandNode: a fixed word of a command.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(literal, command, requirement);
    }

    @Override
    public Object parse(StringReader reader) throws CommandSyntaxException {
        String rest = reader.getRemaining();
        if (rest.startsWith(getName()) && (rest.length() == getName().length() || rest.charAt(getName().length()) == ' ')) {
            reader.setCursor(reader.getCursor() + getName().length());
            return null;
        }
        // Brigadier throws its built-in literalIncorrect error here; this uses the stub reader's
        // own message.
        throw reader.error("Expected literal " + getName());
    }
}

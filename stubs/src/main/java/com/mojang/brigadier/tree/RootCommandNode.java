// Stand-in for Mojang brigadier's RootCommandNode: the nameless top of the tree.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.StringReader;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super("", null, s -> true);
    }

    @Override
    public Object parse(StringReader reader) {
        return null;
    }
}

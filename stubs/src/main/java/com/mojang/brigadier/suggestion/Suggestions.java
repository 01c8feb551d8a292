// Stand-in for Mojang brigadier's Suggestions: the completions offered for one argument.
package com.mojang.brigadier.suggestion;

import java.util.List;

/**
 * Plain strings, without brigadier's ranges and tooltips.
 */
public class Suggestions {
    private final List<String> list;

    public Suggestions(List<String> list) {
        this.list = List.copyOf(list);
    }

    public List<String> getList() { return list; }
}

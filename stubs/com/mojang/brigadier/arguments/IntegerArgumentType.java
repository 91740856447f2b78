// Stand-in for Brigadier: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class IntegerArgumentType implements ArgumentType<Integer> {
    private final int minimum;

    private IntegerArgumentType(int minimum) { this.minimum = minimum; }

    public static IntegerArgumentType integer(int min) { return new IntegerArgumentType(min); }

    public static int getInteger(CommandContext<?> context, String name) { return context.getArgument(name, Integer.class); }

    @Override
    public Integer parse(String word) throws CommandSyntaxException {
        Integer value = word.matches("-?\\d{1,9}") ? Integer.valueOf(word) : null;
        if (value == null || value < minimum) throw new CommandSyntaxException("not an integer of at least " + minimum + ": " + word);
        return value;
    }
}

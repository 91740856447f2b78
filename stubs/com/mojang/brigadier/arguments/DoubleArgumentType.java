// Stand-in for Brigadier: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class DoubleArgumentType implements ArgumentType<Double> {
    private final double minimum;
    private final double maximum;

    private DoubleArgumentType(double minimum, double maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static DoubleArgumentType doubleArg(double min, double max) { return new DoubleArgumentType(min, max); }

    public static double getDouble(CommandContext<?> context, String name) { return context.getArgument(name, Double.class); }

    @Override
    public Double parse(String word) throws CommandSyntaxException {
        double value;
        try {
            // parseDouble accepts forms like 1e3 and NaN that Brigadier's reader rejects; NaN also
            // passes both bound checks.
            value = Double.parseDouble(word);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("not a number: " + word);
        }
        if (value < minimum) throw new CommandSyntaxException("below " + minimum + ": " + value);
        if (value > maximum) throw new CommandSyntaxException("above " + maximum + ": " + value);
        return value;
    }
}

// Stand-in for Brigadier: a command line that cannot be parsed or run.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(final String message) {
        super(message);
    }
}

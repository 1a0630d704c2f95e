package com.norbelia.common.utils.shell;

public class ShellResult {
    /**
     * What the command printed to standard output.
     */
    public final String out;

    ShellResult(String out) {
        this.out = out;
    }
}

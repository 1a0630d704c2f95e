package com.norbelia.common.utils.shell;

import com.norbelia.common.root.ShellCommand;

/**
 * Builds one shell command, e.g. command().ls("-l -a /").sh(), and runs it through sh.
 */
public class ShellCommander {
    private String mCommand;

    public static ShellCommander command() {
        return new ShellCommander();
    }

    public ShellCommander ls(String args) {
        mCommand = "ls " + args;
        return this;
    }

    public ShellCommander mount(String args) {
        mCommand = "mount " + args;
        return this;
    }

    public ShellResult sh() {
        return new ShellResult(new ShellCommand().sh.runWaitFor(mCommand).stdout);
    }
}

/*
 * Checks the shell helpers against the machine's own shell. ShellCommander builds ls and mount
 * command lines and runs them through sh. RootShell.exec returns stdout, stderr and the exit code
 * separately. The su runner must agree with RootShell.isCanSu.
 */
package com.norbelia.common.utils;

import static org.junit.Assert.*;

import com.norbelia.common.root.RootShell;
import com.norbelia.common.root.ShellCommand;
import com.norbelia.common.utils.shell.ShellCommander;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

public class ShellTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void commandsRunThroughShWithTheirOutputAndExitValue() throws Exception {
        new File(tmp.getRoot(), "x.txt").createNewFile();
        // The expected text ends in a newline, so x.txt must appear on a line of its own in the
        // listing of the temporary folder.
        assertTrue(ShellCommander.command().ls("-a " + tmp.getRoot()).sh().out.contains("x.txt\n"));
        assertFalse(ShellCommander.command().mount("").sh().out.isEmpty());

        // Exit code 3 is nonzero, so success() must be false while both streams are still
        // captured, each with its own trailing newline.
        ShellCommand.CommandResult result = RootShell.exec("echo out; echo err 1>&2; exit 3");
        assertFalse(result.success());
        assertEquals(3, (int) result.exit_value);
        assertEquals("out\n", result.stdout);
        assertEquals("err\n", result.stderr);
    }

    @Test
    public void suRunsAsRootWhereTheMachineHasIt() {
        ShellCommand cmd = new ShellCommand();
        ShellCommand.CommandResult id = cmd.su.runWaitFor("id -u");
        // Both sides must match either way: without su, id fails or prints something other than 0,
        // and isCanSu must then be false.
        assertEquals(id.success() && id.stdout.trim().equals("0"), RootShell.isCanSu());
        if (RootShell.isCanSu()) {
            // The {0} and {1} placeholders are filled from the extra arguments, so the shell runs
            // "echo root ok".
            assertEquals("root ok\n", cmd.su.runWaitFor("echo {0} {1}", "root", "ok").stdout);
        }
    }
}

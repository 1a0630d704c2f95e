package com.norbelia.common.root;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;

/**
 * Runs commands through a shell: sh as this process, su as root.
 */
public class ShellCommand {
    public final SH sh = new SH("sh");
    public final SH su = new SH("su");

    /**
     * True when su starts a shell whose user is root.
     */
    public boolean canSU() {
        CommandResult result = su.runWaitFor("id");
        return result.success() && result.stdout.contains("uid=0");
    }

    public static class CommandResult {
        public final Integer exit_value;
        public final String stdout;
        public final String stderr;

        CommandResult(Integer exitValue, String out, String err) {
            exit_value = exitValue;
            stdout = out;
            stderr = err;
        }

        public boolean success() {
            return exit_value != null && exit_value == 0;
        }
    }

    public static class SH {
        private final String mShell;

        SH(String shell) {
            mShell = shell;
        }

        /**
         * Writes the command, formatted with the arguments when there are any, to the shell's
         * input and waits for it to end. A shell that cannot start gives exit value -1 and the
         * reason as stderr.
         */
        public CommandResult runWaitFor(String command, Object... args) {
            String line = args.length > 0 ? MessageFormat.format(command, args) : command;
            try {
                Process process = new ProcessBuilder(mShell).start();
                ByteArrayOutputStream err = new ByteArrayOutputStream();
                Thread errReader = new Thread(() -> copy(process.getErrorStream(), err));
                errReader.start();
                try (OutputStream in = process.getOutputStream()) {
                    in.write((line + "\nexit\n").getBytes());
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copy(process.getInputStream(), out);
                int exitValue = process.waitFor();
                errReader.join();
                return new CommandResult(exitValue, out.toString(), err.toString());
            } catch (IOException | InterruptedException e) {
                return new CommandResult(-1, "", e.toString());
            }
        }

        private static void copy(InputStream in, ByteArrayOutputStream out) {
            byte[] buffer = new byte[8192];
            try {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                // the output ends here
            }
        }
    }
}

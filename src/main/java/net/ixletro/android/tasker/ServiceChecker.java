package net.ixletro.android.tasker;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Shell helpers: whether a system command is present, and running commands in a (root) shell.
 */
public final class ServiceChecker
{
    private static final String[] BIN_DIRS = { "/system/bin", "/system/xbin", "/sbin" };

    /**
     * Checks only these three directories, in order. A command found elsewhere on the path counts
     * as absent.
     */
    public static boolean isServiceAvailable(String command)
    {
        for (String dir : BIN_DIRS)
            if (new File(dir, command).exists())
                return true;
        return false;
    }

    /**
     * Runs the commands in su (root) or sh, waiting at most timeoutMS. Output lines go to out and
     * err when they are not null. Returns the shell's exit code, 0 for success, or -1 when the
     * shell could not run or did not finish in time.
     */
    public static int runCommands(boolean root, long timeoutMS, String[] commands, List<String> out, List<String> err)
    {
        try
        {
            // Commands go through the shell's stdin, one per line. The trailing "exit" lets the
            // shell end once the last command has run.
            Process process = new ProcessBuilder(root ? "su" : "sh").start();
            Writer stdin = new OutputStreamWriter(process.getOutputStream());
            for (String command : commands)
                stdin.write(command + "\n");
            stdin.write("exit\n");
            stdin.close();
            // On timeout the shell is destroyed and no output is read. out and err stay as they
            // were.
            if (!process.waitFor(timeoutMS, TimeUnit.MILLISECONDS))
            {
                process.destroy();
                Logger.logWarn("ServiceChecker", "runCommands: timeout");
                return -1;
            }
            // Output is read only after the shell has ended, stdout first and then stderr. Lines
            // are appended to the lists, not replacing what they hold.
            readLines(process, false, out);
            readLines(process, true, err);
            return process.exitValue();
        }
        catch (Exception e)
        {
            Logger.logWarn("ServiceChecker", "runCommands: " + e.getMessage());
            return -1;
        }
    }

    private static void readLines(Process process, boolean error, List<String> lines) throws java.io.IOException
    {
        // A null list means the caller does not want that stream, so it is not read.
        if (lines == null)
            return;
        BufferedReader reader = new BufferedReader(new InputStreamReader(error ? process.getErrorStream() : process.getInputStream()));
        String line;
        while ((line = reader.readLine()) != null)
            lines.add(line);
        reader.close();
    }
}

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
            Process process = new ProcessBuilder(root ? "su" : "sh").start();
            Writer stdin = new OutputStreamWriter(process.getOutputStream());
            for (String command : commands)
                stdin.write(command + "\n");
            stdin.write("exit\n");
            stdin.close();
            Thread outReader = readLines(process, false, out);
            Thread errReader = readLines(process, true, err);
            if (!process.waitFor(timeoutMS, TimeUnit.MILLISECONDS))
            {
                process.destroy();
                Logger.logWarn("ServiceChecker", "runCommands: timeout");
                return -1;
            }
            outReader.join();
            errReader.join();
            return process.exitValue();
        }
        catch (Exception e)
        {
            Logger.logWarn("ServiceChecker", "runCommands: " + e.getMessage());
            return -1;
        }
    }

    /**
     * Reads the output while the shell runs, so a full pipe never blocks it; the lines go to lines
     * when it is not null.
     */
    private static Thread readLines(final Process process, final boolean error, final List<String> lines)
    {
        Thread reader = new Thread()
        {
            public void run()
            {
                try
                {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(error ? process.getErrorStream() : process.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null)
                        if (lines != null)
                            lines.add(line);
                    reader.close();
                }
                catch (java.io.IOException e)
                {
                    Logger.logWarn("ServiceChecker", "readLines: " + e.getMessage());
                }
            }
        };
        reader.start();
        return reader;
    }
}

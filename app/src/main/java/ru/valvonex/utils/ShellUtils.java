package ru.valvonex.utils;

import java.io.IOException;

/** Runs a shell command and gives its output lines; null when the command can't run. */
public final class ShellUtils {
    private ShellUtils() {
    }

    public static String[] getShellExecOutput(String command) {
        return getShellExecOutputFromArray(command.split(" "));
    }

    public static String[] getShellExecOutputFromArray(String[] command) {
        try {
            final Process process = Runtime.getRuntime().exec(command);
            final String output = IoUtils.readString(process.getInputStream(), "\n", true);
            return output.isEmpty() ? new String[0] : output.split("\n");
        } catch (IOException e) {
            return null;
        }
    }
}

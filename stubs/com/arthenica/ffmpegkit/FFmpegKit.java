/*
 * Stand-in for FFmpegKit (com.arthenica:ffmpeg-kit), the Android FFmpeg library the app calls.
 * No build of that library is served here and its native code could not run on this JVM, so this
 * replacement implements only the members the app uses: it splits the command line the way the
 * library does (quotes group an argument and are dropped) and hands it to Debian's ffmpeg.
 */
package com.arthenica.ffmpegkit;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class FFmpegKit {
    private static final String FFMPEG = "/usr/bin/ffmpeg";

    /** Runs one FFmpeg command line and returns when it has ended. */
    public static FFmpegSession execute(String command) {
        List<String> args = new ArrayList<>();
        args.add(FFMPEG);
        args.addAll(parseArguments(command));
        // Unlike FFmpegKit, which runs FFmpeg inside the app's own process through its native
        // library, this stub starts /usr/bin/ffmpeg as a separate process. That process's stderr
        // is merged into the returned output and its stdin reads from /dev/null.
        ProcessBuilder builder = new ProcessBuilder(args)
                .redirectErrorStream(true)
                .redirectInput(new File("/dev/null"));
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int returnCode;
        try {
            Process process = builder.start();
            byte[] buffer = new byte[8192];
            try (InputStream in = process.getInputStream()) {
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    output.write(buffer, 0, n);
                }
            }
            returnCode = process.waitFor();
        } catch (IOException e) {
            byte[] message = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            output.write(message, 0, message.length);
            returnCode = 1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            returnCode = ReturnCode.CANCEL;
        }
        return new FFmpegSession(command, new ReturnCode(returnCode), new String(output.toByteArray(), StandardCharsets.UTF_8));
    }

    static List<String> parseArguments(String command) {
        List<String> args = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean inSingleQuotes = false;
        boolean inDoubleQuotes = false;
        for (char c : command.toCharArray()) {
            if (c == ' ' && !inSingleQuotes && !inDoubleQuotes) {
                if (current.length() > 0) {
                    args.add(current.toString());
                    current.setLength(0);
                }
            } else if (c == '\'' && !inDoubleQuotes) {
                inSingleQuotes = !inSingleQuotes;
            } else if (c == '"' && !inSingleQuotes) {
                inDoubleQuotes = !inDoubleQuotes;
            } else {
                current.append(c);
            }
        }
        if (current.length() > 0) {
            args.add(current.toString());
        }
        return args;
    }
}

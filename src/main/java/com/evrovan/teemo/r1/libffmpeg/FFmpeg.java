/*
 * Drives an external ffmpeg process and turns its output into handler callbacks. execute claims
 * the single run slot, queues onStart on the main looper, and starts a background thread. On that
 * thread, runCommand finds the binary, sends each output line back as onProgress, waits for the
 * exit code and posts the final result. The running flag and the live Process are shared between
 * the caller's thread, the worker and killRunningProcesses, which is why both are volatile.
 */
package com.evrovan.teemo.r1.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evrovan.teemo.r1.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.evrovan.teemo.r1.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.evrovan.teemo.r1.utils.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the ffmpeg program, one command at a time. The binary is "ffmpeg" in the app's files
 * folder when it is there, else the first "ffmpeg" on PATH. Each command runs in a background
 * thread; its handler is called on the main thread.
 */
public class FFmpeg {

    private static final String TAG = "FFmpeg";
    private static final String BINARY_NAME = "ffmpeg";

    private static FFmpeg instance;

    /**
     * Always the application context, taken in getInstance, so the long-lived singleton holds no
     * Activity.
     */
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set under the instance lock in execute and cleared by the worker thread once the output is
     * read; it covers the whole run, including the search for the binary.
     */
    private volatile boolean running;
    /**
     * Non-null only while a started process is being read; killRunningProcesses reads it from
     * another thread.
     */
    private volatile Process process;

    private FFmpeg(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so two first callers cannot make two instances; the context from the first call
     * is kept for good.
     */
    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Checks that an ffmpeg binary can be run: onStart, then onSuccess when one is found or
     * onFailure when none is, then onFinish, all before this returns.
     */
    public void loadBinary(FFmpegLoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        // Everything runs on the calling thread, so all callbacks arrive in order before this
        // returns. findBinary may also mark files/ffmpeg executable as a side effect.
        handler.onStart();
        if (findBinary() != null) {
            handler.onSuccess();
        } else {
            LogUtils.e(TAG, "no ffmpeg binary in " + context.getFilesDir() + " or on PATH");
            handler.onFailure();
        }
        handler.onFinish();
    }

    /**
     * Runs ffmpeg with cmd as its arguments (without the program name). The handler gets onStart,
     * onProgress for every line ffmpeg prints (its log and "time=" status lines), then
     * onSuccess(all output) when ffmpeg exits with 0 or onFailure(all output) otherwise, and
     * onFinish.
     *
     * @throws FFmpegCommandAlreadyRunningException while an earlier command still runs
     */
    public void execute(String[] cmd, final FFmpegExecuteResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        // The check and the set happen as one locked step, so two callers at once cannot both
        // pass; the flag stays true until runCommand finishes.
        synchronized (this) {
            if (running) {
                throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running, only one command can run at a time");
            }
            running = true;
        }
        final List<String> command = new ArrayList<String>();
        // A placeholder for the program name, which runCommand replaces with the full path found
        // at run time; for cmd {"-version"} the list starts as ffmpeg, -version.
        command.add(BINARY_NAME);
        command.addAll(Arrays.asList(cmd));
        // Posted before the thread starts, so onStart is queued on the main looper ahead of any
        // onProgress.
        post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                runCommand(command, handler);
            }
        }, "FFmpeg").start();
    }

    public boolean isFFmpegCommandRunning() {
        return running;
    }

    /**
     * Stops the running command, whose handler then gets onFailure and onFinish. False when none
     * was running.
     */
    public boolean killRunningProcesses() {
        // Read once into a local so a concurrent clear by the worker cannot cause a null
        // dereference. It is null before the process starts and after it ends, so this can return
        // false while isFFmpegCommandRunning is still true.
        Process p = process;
        if (p == null) {
            return false;
        }
        // Ending the process closes its output, so the worker's read loop stops and waitFor gives
        // a non-zero code, which leads to onFailure.
        p.destroy();
        return true;
    }

    private void runCommand(List<String> command, final FFmpegExecuteResponseHandler handler) {
        final StringBuilder output = new StringBuilder();
        boolean success = false;
        File binary = findBinary();
        // Even with no binary, the run ends through the same path: running is cleared and
        // onFailure gets the message.
        if (binary == null) {
            output.append("ffmpeg binary not found");
        } else {
            command.set(0, binary.getPath());
            try {
                // Merging stderr into stdout lets one reader see ffmpeg's log, which ffmpeg writes
                // to stderr, and keeps an unread pipe from filling up and stalling the process.
                Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
                process = p;
                // ffmpeg would otherwise keep reading its stdin for key presses.
                p.getOutputStream().close();
                BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String line;
                // Blocks until ffmpeg prints a line or closes its output. Each line is both kept
                // for the final result and sent as onProgress, copied to a final local so the
                // Runnable can use it.
                while ((line = reader.readLine()) != null) {
                    output.append(line).append('\n');
                    final String progress = line;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onProgress(progress);
                        }
                    });
                }
                reader.close();
                // Waits for the exit code only after the output is drained; zero counts as
                // success.
                success = p.waitFor() == 0;
            } catch (IOException e) {
                LogUtils.e(TAG, "running ffmpeg failed: " + e.getMessage(), e);
                output.append(e.getMessage());
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching the exception cleared, so code higher
                // up on this thread can still see it.
                Thread.currentThread().interrupt();
                output.append("interrupted");
            } finally {
                process = null;
            }
        }
        // Cleared before the result is posted, so a handler's onSuccess or onFailure can already
        // start the next command.
        running = false;
        final boolean ok = success;
        final String result = output.toString();
        post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    handler.onSuccess(result);
                } else {
                    handler.onFailure(result);
                }
                handler.onFinish();
            }
        });
    }

    /**
     * The ffmpeg to run: files/ffmpeg (made executable) when present, else ffmpeg on PATH; null
     * when there is neither.
     */
    private File findBinary() {
        // A copy in the app's files folder wins over any ffmpeg on PATH.
        File local = new File(context.getFilesDir(), BINARY_NAME);
        if (local.isFile()) {
            if (!local.canExecute()) {
                local.setExecutable(true);
            }
            return local;
        }
        String path = System.getenv("PATH");
        if (path != null) {
            // Checks the PATH entries in order, split on the platform separator, and takes the
            // first regular file that can be executed; a directory named ffmpeg is skipped.
            for (String dir : path.split(File.pathSeparator)) {
                File candidate = new File(dir, BINARY_NAME);
                if (candidate.isFile() && candidate.canExecute()) {
                    return candidate;
                }
            }
        }
        return null;
    }

    private void post(Runnable runnable) {
        // Every handler callback goes through this one queue on the main looper, so they run in
        // the order they were posted.
        mainHandler.post(runnable);
    }
}

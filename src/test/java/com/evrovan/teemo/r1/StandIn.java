package com.evrovan.teemo.r1;

import com.evrovan.teemo.r1.http.config.HostConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.Writer;

/**
 * Test host set-up: loads the native stand-in (Robolectric turns System.loadLibrary into a no-op,
 * so it is loaded by path), starts the server stand-in once per JVM and points the app's
 * host_config file at it.
 */
public final class StandIn {

    private StandIn() {
    }

    public static int port() {
        String port = System.getProperty("r1.standin.port");
        if (port == null) {
            try {
                ProcessBuilder pb = new ProcessBuilder("python3", "stubs/server/server.py", "--port", "0",
                        "--cert", "target/standin/cert.pem", "--key", "target/standin/key.pem");
                pb.redirectError(ProcessBuilder.Redirect.INHERIT);
                final Process process = pb.start();
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                port = reader.readLine().split(" ")[1];
                Runtime.getRuntime().addShutdownHook(new Thread() {
                    @Override
                    public void run() {
                        process.destroy();
                    }
                });
            } catch (Exception e) {
                throw new IllegalStateException("server stand-in did not start", e);
            }
            System.setProperty("r1.standin.port", port);
        }
        return Integer.parseInt(port);
    }

    public static void prepare() {
        try {
            System.load(new File("target/native/libteemoutil.so").getAbsolutePath());
        } catch (UnsatisfiedLinkError alreadyLoadedElsewhere) {
            // loaded by an earlier sandbox
        }
        int port = port();
        try {
            File file = new File(HostConfig.CONFIG_PATH);
            file.getParentFile().mkdirs();
            String host = "{\"protocol\":\"https\",\"host\":\"127.0.0.1\",\"port\":\"" + port + "\"}";
            Writer writer = new FileWriter(file);
            writer.write("{\"http\":" + host + ",\"https\":" + host
                    + ",\"tcp\":{\"host\":\"127.0.0.1\",\"port\":\"" + port + "\"}}");
            writer.close();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

package com.evrovan.teemo.r1;

import android.content.Context;

import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.http.config.HostConfig;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.Writer;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Test host set-up: loads the native stand-in (Robolectric turns System.loadLibrary into a no-op,
 * so it is loaded by path), starts the server stand-in once per JVM and points the app's
 * host_config file at it.
 */
public final class StandIn {

    private StandIn() {
    }

    public static int port() {
        // System properties are shared by the whole JVM, even when Robolectric loads this class
        // again in a new sandbox, so the server is started only once.
        String port = System.getProperty("r1.standin.port");
        if (port == null) {
            try {
                // The server's first stdout line must hold at least three space-separated fields,
                // with the HTTPS port second and the TCP port third. For a line "a 40123 40124",
                // port becomes "40123" and the TCP port "40124".
                ProcessBuilder pb = new ProcessBuilder("python3", "stubs/server/server.py", "--port", "0",
                        "--cert", "target/standin/cert.pem", "--key", "target/standin/key.pem");
                // Only the first stdout line is ever read; stderr goes straight to the test output
                // so server errors stay visible.
                pb.redirectError(ProcessBuilder.Redirect.INHERIT);
                final Process process = pb.start();
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                // If the server exits before printing, readLine returns null and split throws; the
                // catch below turns that into the IllegalStateException.
                String[] ready = reader.readLine().split(" ");
                port = ready[1];
                System.setProperty("r1.standin.tcpport", ready[2]);
                // Destroys the server process when the JVM exits; nothing else in this class stops
                // it.
                Runtime.getRuntime().addShutdownHook(new Thread() {
                    @Override
                    public void run() {
                        process.destroy();
                    }
                });
            } catch (Exception e) {
                throw new IllegalStateException("server stand-in did not start", e);
            }
            // Set only after a successful start, so a failed start is attempted again on the next
            // call.
            System.setProperty("r1.standin.port", port);
        }
        return Integer.parseInt(port);
    }

    /** The stand-in's TLS TCP port (the app's long connection). */
    public static int tcpPort() {
        port();
        // Calling port() first makes sure the TCP property is set. If r1.standin.port was supplied
        // from outside without r1.standin.tcpport, the property is null here and parseInt throws.
        return Integer.parseInt(System.getProperty("r1.standin.tcpport"));
    }

    /**
     * Calls a path of the server stand-in directly (test set-up) and returns its `data` as JSON
     * text.
     */
    public static String call(String path, String query) {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
            store.load(null, null);
            store.setCertificateEntry("standin", cf.generateCertificate(new FileInputStream("target/standin/cert.pem")));
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(store);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(null, tmf.getTrustManagers(), null);
            // The query is appended after "?" exactly as given, so it must already be URL-encoded;
            // an empty query still leaves a trailing "?".
            HttpsURLConnection c = (HttpsURLConnection) new URL("https://127.0.0.1:" + port() + path + "?" + query).openConnection();
            c.setSSLSocketFactory(ssl.getSocketFactory());
            // The "\A" delimiter makes next() return the whole body, which must be a JSON object
            // with a data field. An HTTP error status makes getInputStream throw, which the catch
            // wraps.
            Scanner scanner = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
            return new JSONObject(scanner.next()).get("data").toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Makes an account on the stand-in and stores its token and id as the app does after login. */
    public static long login(String mobile) {
        try {
            JSONObject user = new JSONObject(call("/test/user/add", "mobile=" + mobile));
            // token and user_id come from the data object that call returned.
            LoginRepository.getInstance().saveData(user.getString("token"), user.getLong("user_id"));
            return user.getLong("user_id");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Points the passport SDK's address setting (its passport_url_config preferences, read by
     * PassportInternalConstant.refConfigUrl) at the stand-in's passport paths.
     */
    public static void passport(Context context) {
        // Each key gets the base plus its own suffix, so auth_qq becomes the base followed by
        // "qq". commit writes synchronously, so the values are in place when this method returns.
        String base = "https://127.0.0.1:" + port() + "/connect/sso/afterauth/";
        context.getSharedPreferences("passport_url_config", Context.MODE_PRIVATE).edit()
                .putString("auth_qq", base + "qq")
                .putString("auth_weibo", base + "sina")
                .putString("auth_weixin", base + "weixin")
                .commit();
    }

    public static void prepare() {
        try {
            // System.load needs an absolute path, hence getAbsolutePath. If the first library
            // throws, the second is not attempted in this call.
            System.load(new File("target/native/libteemoutil.so").getAbsolutePath());
            System.load(new File("target/native/libpv_amr_nb_common_lib.so").getAbsolutePath());
        } catch (UnsatisfiedLinkError alreadyLoadedElsewhere) {
            // loaded by an earlier sandbox
        }
        // Starts the server if needed; its port goes into the host config written below.
        int port = port();
        try {
            File file = new File(HostConfig.CONFIG_PATH);
            // The mkdirs result is ignored; if the directory cannot be made, the FileWriter below
            // fails and the catch wraps it.
            file.getParentFile().mkdirs();
            String host = "{\"protocol\":\"https\",\"host\":\"127.0.0.1\",\"port\":\"" + port + "\"}";
            Writer writer = new FileWriter(file);
            writer.write("{\"http\":" + host + ",\"https\":" + host
                    + ",\"tcp\":{\"host\":\"127.0.0.1\",\"port\":\"" + tcpPort() + "\"}}");
            writer.close();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

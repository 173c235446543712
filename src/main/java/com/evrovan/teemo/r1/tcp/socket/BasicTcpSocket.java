/*
 * Owns one socket, plain or TLS, together with the data streams over it. connect or connectTls
 * opens the socket and creates the streams, and write sends raw bytes. read blocks on the input,
 * splits it into packets framed by a 3-byte big-endian length, and passes each parsed packet to an
 * IReceive and then a ReadCallback. disconnect closes everything and nulls the fields. Every
 * method except read synchronizes on the instance.
 */
package com.evrovan.teemo.r1.tcp.socket;

import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bean.tcp.DataWrapper;
import com.evrovan.teemo.r1.tcp.ICallBack.ReadCallback;
import com.evrovan.teemo.r1.tcp.receive.IReceive;
import com.evrovan.teemo.r1.utils.LogUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class BasicTcpSocket implements ITcpSocket {

    private static final String TAG = BasicTcpSocket.class.getSimpleName();

    /**
     * Set by connect or connectTls, nulled by disconnect, and checked by isConnected.
     */
    private Socket mSocket;

    /**
     * Created only once connected; write returns false while out is null, and read returns at once
     * while in is null.
     */
    private DataOutputStream out;
    private DataInputStream in;

    @Override
    public synchronized void connect(String ip, int port, int timeOut) throws IOException {

        mSocket = new Socket();
        SocketAddress address = new InetSocketAddress(ip, port);

        // Disabling Nagle's algorithm sends small packets immediately instead of waiting to
        // combine them.
        mSocket.setTcpNoDelay(true);
        // Blocks up to timeOut milliseconds (0 means no limit) and throws SocketTimeoutException
        // when the time runs out; a host that InetSocketAddress could not resolve makes connect
        // throw UnknownHostException.
        mSocket.connect(address, timeOut);

        mSocket.setTcpNoDelay(true);


        LogUtils.i(TAG + "_R1_Tcp", "TCP连接成功: ip=" + ip + " port=" + port);

        if (isConnected()) {
            out = new DataOutputStream(mSocket.getOutputStream());
            in = new DataInputStream(mSocket.getInputStream());
        }
    }

    @Override
    public synchronized void connectTls(String ip, int port, int timeOut) throws KeyStoreException, CertificateException, NoSuchAlgorithmException, KeyManagementException, IOException {
        char[] password = "<KEYSTORE_PASSWORD>".toCharArray();
        // The trust store is a BKS key store read from the app's assets; the TrustManagerFactory
        // is initialized from it alone, so only its certificates anchor trust.
        KeyStore ts = KeyStore.getInstance("BKS");
        ts.load(MyApplication.getInstance().getResources()
                .getAssets().open("cacerts1029"), password);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
        tmf.init(ts);
        TrustManager[] tm = tmf.getTrustManagers();
        SSLContext context = SSLContext.getInstance("SSL");
        // No key managers are passed, so no client certificate is offered, and the null
        // SecureRandom selects the default.
        context.init(null, tm, null);
        SSLSocketFactory ssf = context.getSocketFactory();
        // The plain socket connects with timeOut first, then TLS is layered over it.
        Socket plainSocket = new Socket();
        plainSocket.connect(new InetSocketAddress(ip, port), timeOut);
        // autoClose true makes closing the SSL socket also close plainSocket.
        SSLSocket sslSocket = (SSLSocket) ssf.createSocket(plainSocket, ip, port, true);
        // Handshaking here makes certificate errors surface from this method rather than on the
        // first read or write.
        sslSocket.startHandshake();
        // The trust manager checks only the certificate chain; the ip string is then matched
        // against the session's certificate, and a mismatch closes the socket and throws.
        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(ip, sslSocket.getSession())) {
            sslSocket.close();
            throw new SSLPeerUnverifiedException("Hostname verification failed: " + ip);
        }
        // Assigned only after the handshake and host check pass, so a failed TLS attempt never
        // becomes mSocket.
        mSocket = sslSocket;
        mSocket.setTcpNoDelay(true);

        if (isConnected()) {
            out = new DataOutputStream(mSocket.getOutputStream());
            in = new DataInputStream(mSocket.getInputStream());
            LogUtils.i(TAG + "_R1_Tcp", "TCP连接成功 tls: ip=" + ip + " port=" + port);
        }

    }

    @Override
    public synchronized boolean isConnected() {
        // Socket.isConnected stays true after close once a connection was made, so isClosed is
        // checked as well.
        return mSocket != null && !mSocket.isClosed() && mSocket.isConnected();
    }

    @Override
    public synchronized void disconnect() {
        try {
            // Closes the output stream first, then the input stream, then the socket.
            if (out != null) {
                out.close();
            }
            if (in != null) {
                in.close();
            }
            if (mSocket != null && !mSocket.isClosed()) {
                try {
                    mSocket.close();
                    LogUtils.i(TAG + "_R1_Tcp", "disconnect TCP断开连接");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The fields are nulled whatever happened above, so afterwards isConnected is false,
            // write returns false and getInputStream returns null.
            out = null;
            in = null;
            mSocket = null;
        }
    }

    @Override
    public synchronized boolean write(byte[] buffer) throws IOException {

        // Returns false without throwing when there is no output stream; IOException from write or
        // flush reaches the caller.
        boolean ret = false;
        if (out != null) {
            out.write(buffer);
            out.flush();
            ret = true;
        }
        return ret;
    }

    @Override
    public synchronized DataInputStream getInputStream() {
        // Returns null instead of a stream whose socket is closed or absent.
        return isConnected() ? in : null;
    }

    /**
     * Not synchronized, so a blocking read does not hold the monitor that write and disconnect
     * need. It reads the header one byte at a time and then the body with readFully, looping until
     * end of stream; any IOException propagates.
     */
    @Override
    public void read(IReceive receive, ReadCallback readCallback) throws IOException {
        int byteLen = 0;
        // lenbuffer receives one byte per read, and byteLen counts the header bytes collected in
        // tmpBuffer, from 0 to 3.
        byte[] lenbuffer = new byte[1];
        byte[] tmpBuffer = new byte[3];

        if (in != null) {
            while (in != null) {
                int len = in.read(lenbuffer);

                // read returns -1 at end of stream, which ends the loop normally; with a one-byte
                // buffer it never returns 0, so len is 1 below.
                if (len <= 0) {
                    break;
                }

                // Reset on every pass, so length is nonzero only on the pass that completes the
                // header.
                int length = 0;
                if (byteLen < 3) {
                    System.arraycopy(lenbuffer, 0, tmpBuffer, byteLen, len);
                    byteLen++;

                    // 前3个字节为大端序的包长度
                    if (byteLen == 3) {
                        // Example: header bytes 0x00 0x01 0x02 give (0<<16)|(1<<8)|2 = 258, so 258
                        // body bytes are read next; masking with 0xff stops sign extension of
                        // bytes above 0x7f.
                        length = (tmpBuffer[2] & 0xff) | ((tmpBuffer[1] & 0xff) << 8) | ((tmpBuffer[0] & 0xff) << 16);
                        if (length == 0) {
                            byteLen = 0;
                        }
                    }
                }

                // A zero length only resets byteLen; no payload is read for it.
                if (length > 0) {
                    byte[] leftbytes = new byte[length];
                    // readFully blocks until all length bytes arrive and throws EOFException if
                    // the stream ends first.
                    in.readFully(leftbytes, 0, leftbytes.length);

                    // When parsePacket returns null the body is dropped, but the header state is
                    // still reset below.
                    DataWrapper dataWrapper = DataWrapper.parsePacket(leftbytes);
                    if (dataWrapper != null) {
                        // new String decodes the body with the platform default charset, for
                        // logging only.
                        String logInfo = "Tcp Read成功，type: " + dataWrapper.type
                                + " length:" + dataWrapper.length
                                + " msg: " + new String(dataWrapper.bytes) + "\n\n\n";
                        LogUtils.i(TAG + "_R1_Tcp", logInfo);
                        // 通知其他订阅者
                        receive.receive(dataWrapper);
                        // Subscribers receive the packet through IReceive before readCallback is
                        // told of success.
                        readCallback.postSuccess(dataWrapper);
                    }

                    // 重置
                    byteLen = 0;
                    tmpBuffer = new byte[3];
                    lenbuffer = new byte[1];
                }
            }
        }

    }

}

/*
 * Operations a socket owner uses: opening a plain or TLS connection, querying its state, writing
 * raw bytes, and reading framed packets that are delivered to an IReceive and a ReadCallback.
 * BasicTcpSocket implements it; a connect call comes first and disconnect ends the session.
 */
package com.evrovan.teemo.r1.tcp.socket;

import com.evrovan.teemo.r1.tcp.ICallBack.ReadCallback;
import com.evrovan.teemo.r1.tcp.receive.IReceive;

import java.io.DataInputStream;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

/**
 * Socket的基础方法
 * <p/>
 */
public interface ITcpSocket {

    void connect(String ip, int port, int timeOut) throws IOException;

    void connectTls(String ip, int port, int timeOut) throws KeyStoreException, IOException, CertificateException, NoSuchAlgorithmException, KeyManagementException;

    boolean isConnected();

    void disconnect();

    boolean write(byte[] buffer) throws IOException;

    DataInputStream getInputStream();

    /**
     * Blocks until the stream ends or an I/O error is thrown.
     */
    void read(IReceive receive, ReadCallback readCallback) throws IOException;
}

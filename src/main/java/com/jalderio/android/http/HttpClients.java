package com.jalderio.android.http;

import android.os.Build;
import android.os.StatFs;
import android.util.Log;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.af;
import okhttp3.k;
import okhttp3.x;

public class HttpClients {

    // shared client, built lazily by getClient()
    private static x client;

    /**
     * Total capacity in bytes of the file system holding dir; 0 if dir is null or not writable.
     * E.g. 4096-byte blocks × 1,000,000 blocks = 4,096,000,000.
     */
    public static long getFileSystemSize(java.io.File dir) {
        long size = 0;
        if (dir != null && dir.canWrite()) {
            StatFs fs = new StatFs(dir.getPath());

            long cacheSize, nBlocks;
            // The long getters exist only from API 18. Below that, the int values are widened
            // before multiplying.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                cacheSize = fs.getBlockSizeLong();
                nBlocks = fs.getBlockCountLong();
            } else {
                cacheSize = fs.getBlockSize();
                nBlocks = fs.getBlockCount();
            }
            size = cacheSize * nBlocks;
        }

        return size;
    }

    public static x.a_2 withCache(x.a_2 builder, java.io.File dir, long cacheSize) {
        return builder.a(new okhttp3.c_2(
                dir,
                cacheSize));
    }

    public static x getClient() {
        if (client == null) {
            buildClient(new x.a_2());
        }

        // value set in buildClient()
        return client;
    }

    /**
     * Replaces the shared client, so later getClient calls return this one.
     */
    public static void buildClient(x.a_2 builder) {
        client = enableModernTls(builder).a();
    }

    /**
     * API 16–21 gets a TLS 1.2-only socket factory. 22 and up only changes the spec list. Below 16
     * the builder is returned unchanged.
     */
    private static x.a_2 enableModernTls(x.a_2 builder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && Build.VERSION.SDK_INT < 22) {
            try {
                SSLContext sslContext = SSLContext.getInstance(af.TLS_1_2.a());
                // Null arguments select the platform default key managers, trust managers and
                // randomness.
                sslContext.init(null, null, null);
                TrustManagerFactory factory = TrustManagerFactory
                        .getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore loads the system default trust anchors.
                factory.init((KeyStore) null);
                TrustManager[] trustManagers = factory.getTrustManagers();
                // Exactly one X509 trust manager is needed to pair with the socket factory;
                // anything else aborts this setup.
                if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                    throw new IllegalStateException("Unexpected default trust managers:"
                            + Arrays.toString(trustManagers));
                }
                X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
                Tls12SocketFactory tls12SocketFactory = new Tls12SocketFactory(sslContext.getSocketFactory());
                builder.a(tls12SocketFactory, trustManager);
                k cs = new k.a_2(k.b)
                        .a(af.TLS_1_2)
                        .a();
                List<k> specList = new ArrayList<>();
                specList.add(cs);
                specList.add(k.d);
                builder.b(specList);
            } catch (Exception e) {
                Log.e("OkHttpTLSCompat", "Error while setting TLS 1.2", e);
            }
        } else if (Build.VERSION.SDK_INT >= 22) {
            k cs = new k.a_2(k.b)
                    .a(af.TLS_1_3, af.TLS_1_2)
                    .a();
            builder.b(Collections.unmodifiableList(
                    Arrays.asList(cs, k.d)
            ));
        }

        return builder;
    }
}

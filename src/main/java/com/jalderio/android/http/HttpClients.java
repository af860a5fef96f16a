/*
 * Creates and holds one shared OkHttpClient, plus helpers to size and attach a disk cache.
 * getClient builds the client on first use from a default builder. buildClient lets callers supply
 * their own builder and replaces the shared client. Either way the builder first passes through
 * enableModernTls, which picks TLS settings by Android API level before build() is called.
 */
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

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

public class HttpClients {

    // shared client, built lazily by getClient()
    private static OkHttpClient client;

    /**
     * Returns the total capacity in bytes of the file system holding dir, computed as block size
     * times block count; for example 4096 × 1,000,000 = 4,096,000,000. Returns 0 when dir is null
     * or not writable.
     */
    public static long getFileSystemSize(java.io.File dir) {
        long size = 0;
        if (dir != null && dir.canWrite()) {
            StatFs fs = new StatFs(dir.getPath());

            long blockSize, nBlocks;
            // The long getters exist only from API 18; older releases use the int versions.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = fs.getBlockSizeLong();
                nBlocks = fs.getBlockCountLong();
            } else {
                blockSize = fs.getBlockSize();
                nBlocks = fs.getBlockCount();
            }
            size = blockSize * nBlocks;
        }

        return size;
    }

    /**
     * Attaches an OkHttp disk cache stored in dir and capped at cacheSize bytes, and returns the
     * same builder for chaining.
     */
    public static OkHttpClient.Builder withCache(OkHttpClient.Builder builder, java.io.File dir, long cacheSize) {
        return builder.cache(new okhttp3.Cache(
                dir,
                cacheSize));
    }

    public static OkHttpClient getClient() {
        if (client == null) {
            buildClient(new OkHttpClient.Builder());
        }

        // value set in buildClient()
        return client;
    }

    public static void buildClient(OkHttpClient.Builder builder) {
        client = enableModernTls(builder).build();
    }

    private static OkHttpClient.Builder enableModernTls(OkHttpClient.Builder builder) {
        // API 16 to 21 forces TLS 1.2 through a wrapping socket factory; API 22 and up only sets
        // connection specs; below 16 the builder is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && Build.VERSION.SDK_INT < 22) {
            try {
                SSLContext sslContext = SSLContext.getInstance(TlsVersion.TLS_1_2.javaName());
                sslContext.init(null, null, null);
                TrustManagerFactory factory = TrustManagerFactory
                        .getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                TrustManager[] trustManagers = factory.getTrustManagers();
                // Any other trust manager setup is rejected; the exception is caught below and
                // logged, and the builder is returned untouched.
                if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                    throw new IllegalStateException("Unexpected default trust managers:"
                            + Arrays.toString(trustManagers));
                }
                X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
                Tls12SocketFactory tls12SocketFactory = new Tls12SocketFactory(sslContext.getSocketFactory());
                builder.sslSocketFactory(tls12SocketFactory, trustManager);
                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();
                List<ConnectionSpec> specList = new ArrayList<>();
                specList.add(cs);
                // CLEARTEXT keeps plain http URLs usable alongside the TLS spec.
                specList.add(ConnectionSpec.CLEARTEXT);
                builder.connectionSpecs(specList);
            } catch (Exception e) {
                Log.e("OkHttpTLSCompat", "Error while setting TLS 1.2", e);
            }
        } else if (Build.VERSION.SDK_INT >= 22) {
            ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_3, TlsVersion.TLS_1_2)
                    .build();
            builder.connectionSpecs(Collections.unmodifiableList(
                    Arrays.asList(cs, ConnectionSpec.CLEARTEXT)
            ));
        }

        return builder;
    }
}

/*
 * Builds an X509 trust manager that accepts a server certificate chain when either the platform's
 * default trust anchors or a BKS key store read from a stream accept it. The constructor loads the
 * store and then asks the default TrustManagerFactory twice, once with no key store for the system
 * anchors and once with the loaded store. Server checks try the system manager first and fall back
 * to the local one. Client checks use only the system manager, and the accepted issuers combine
 * both lists.
 */
package net.lantetix.phone.mvp.model.retrofit.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts the certificates of a BKS key store read from the given stream, on top of the system
 * ones: a server chain that the system rejects is checked again against the store.
 */
public class KeyStoreTrustManager implements X509TrustManager {
    private final X509TrustManager defaultTrustManager;
    private final X509TrustManager localTrustManager;

    /**
     * The stream is read to its end and closed.
     */
    public KeyStoreTrustManager(InputStream keyStoreInput, String password)
            throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance("BKS");
        try {
            // A null password throws NullPointerException here; the finally block closes the
            // stream whether loading succeeds or fails.
            keyStore.load(keyStoreInput, password.toCharArray());
        } finally {
            keyStoreInput.close();
        }
        defaultTrustManager = findX509TrustManager(null);
        localTrustManager = findX509TrustManager(keyStore);
    }

    /**
     * Returns the first X509TrustManager the factory offers; a null key store makes the factory
     * use the platform's default trust anchors.
     */
    private static X509TrustManager findX509TrustManager(KeyStore keyStore) throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        for (TrustManager trustManager : factory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        throw new GeneralSecurityException("no X509TrustManager");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        defaultTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            defaultTrustManager.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            localTrustManager.checkServerTrusted(chain, authType);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        X509Certificate[] system = defaultTrustManager.getAcceptedIssuers();
        X509Certificate[] local = localTrustManager.getAcceptedIssuers();
        // System issuers come first, then local ones: 150 system and 2 local certificates give 152
        // entries, the local ones at indexes 150 and 151.
        X509Certificate[] all = new X509Certificate[system.length + local.length];
        System.arraycopy(system, 0, all, 0, system.length);
        System.arraycopy(local, 0, all, system.length, local.length);
        return all;
    }
}

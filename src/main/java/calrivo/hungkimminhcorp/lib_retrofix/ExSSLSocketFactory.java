package calrivo.hungkimminhcorp.lib_retrofix;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;

// An SSLSocketFactory over an SSLContext of its own, for the Apache HTTP client
public class ExSSLSocketFactory extends SSLSocketFactory {

    public ExSSLSocketFactory(SSLContext context) {
        super(context);
    }

    // A client over the given client's connection manager and params, with https registered through this factory
    public static HttpClient getHttpsClient(HttpClient client) {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, null);
            ClientConnectionManager manager = client.getConnectionManager();
            manager.getSchemeRegistry().register(new Scheme("https", 443, new ExSSLSocketFactory(context)));
            return new DefaultHttpClient(manager, client.getParams());
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            return client;
        }
    }
}

// Stand-in of the store server (outside code, not rebuilt): serves stubs/version.txt as
// https://gamemaker.example/store/version.txt on 127.0.0.1:443 with the self-signed stubs/store.p12.
// Start from the project's root, as root: java stubs/StoreServer.java

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StoreServer
{
    public static void main(String[] aArgs) throws Exception
    {
        char[] aPassword = "stand-in".toCharArray();
        KeyStore aKeyStore = KeyStore.getInstance("PKCS12");
        try (InputStream aInputStream = new FileInputStream("stubs/store.p12"))
        {
            aKeyStore.load(aInputStream, aPassword);
        }
        KeyManagerFactory aKeyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        aKeyManagerFactory.init(aKeyStore, aPassword);
        SSLContext aSSLContext = SSLContext.getInstance("TLS");
        aSSLContext.init(aKeyManagerFactory.getKeyManagers(), null, null);

        HttpsServer aServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        aServer.setHttpsConfigurator(new HttpsConfigurator(aSSLContext));
        aServer.createContext("/store/version.txt", aExchange ->
        {
            byte[] aBody = Files.readAllBytes(Paths.get("stubs/version.txt"));
            aExchange.sendResponseHeaders(200, aBody.length);
            aExchange.getResponseBody().write(aBody);
            aExchange.close();
        });
        aServer.start();
        System.out.println("store stand-in serving https://gamemaker.example/store/version.txt on 127.0.0.1:443");
    }
}

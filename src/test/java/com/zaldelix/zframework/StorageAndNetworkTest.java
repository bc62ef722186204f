/*
 * Covers preferences, local and asset files, and HTTP(S) loads done by the loader service.
 * Preferences are written through the view's instance and read back through fresh instances on the
 * same name, which see only what reached storage. Network tests run against TestServer on
 * loopback, checking status codes, gzip decoding, POST bodies, the async callbacks to the engine
 * and Basic authentication over TLS with a key made by keytool.
 */
package com.zaldelix.zframework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import engine.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Collections;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

@RunWith(RobolectricTestRunner.class)
public class StorageAndNetworkTest extends LaunchedTest {

    private static String text(byte[] bytes) {
        // A null stays null so failed loads can be checked with assertNull.
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void preferencesReadBackAtOnceAndReachStorageOnFlush() {
        // The same preferences instance the view uses, read from its private field.
        ZPreferences prefs = ReflectionHelpers.getField(activity.view, "prefs");
        prefs.setBooleanForKey("sound", true, true);
        prefs.setFloatForKey("speed", 2.5f, true);
        // 2^40 needs 64 bits, so this checks that the value is not cut to an int.
        prefs.setInt64ForKey("coins", 1L << 40, true);
        prefs.setIntForKey("level", 7, true);
        prefs.setStringForKey("name", "Ann", true);
        prefs.setIntForKey("quest.1", 1, true);
        prefs.setIntForKey("quest.2", 2, true);
        // A write is readable at once from the same instance, before any flush.
        assertEquals(7, prefs.getIntForKey("level"));
        prefs.flush();

        // A new instance on the same name reads only what reached storage.
        ZPreferences stored = new ZPreferences(activity, "thieves");
        assertTrue(stored.getBooleanForKey("sound"));
        assertEquals(2.5f, stored.getFloatForKey("speed"), 0);
        assertEquals(1L << 40, stored.getInt64ForKey("coins"));
        assertEquals(7, stored.getIntForKey("level"));
        assertEquals("Ann", stored.getStringForKey("name"));

        prefs.deleteKey("name", true);
        // The prefix removes both quest keys but leaves "level".
        prefs.deleteKeysStartingWith("quest.", true);
        assertNull(prefs.getStringForKey("quest.1"));
        prefs.flush();
        stored = new ZPreferences(activity, "thieves");
        assertNull(stored.getStringForKey("name"));
        assertNull(stored.getStringForKey("quest.2"));
        assertEquals(7, stored.getIntForKey("level"));

        prefs.deleteAllKeys(true);
        prefs.flush();
        assertNull(new ZPreferences(activity, "thieves").getStringForKey("level"));
    }

    @Test
    public void uncommittedChangesWaitForSaveAndTypesFollowTheRules() {
        // A separate name, so this test does not share entries with the "thieves" store.
        ZPreferences prefs = new ZPreferences(activity, "rules");
        // An uncommitted write stays in memory: flush alone does not store it, while
        // savePreferences followed by flush does.
        prefs.setStringForKey("draft", "kept", false);
        prefs.flush();
        assertNull(new ZPreferences(activity, "rules").getStringForKey("draft"));
        prefs.savePreferences();
        prefs.flush();
        assertEquals("kept", new ZPreferences(activity, "rules").getStringForKey("draft"));

        prefs.setIntForKey("int", 3, false);
        prefs.setFloatForKey("float", 2.7f, false);
        prefs.setInt64ForKey("long", 5L, false);
        prefs.setBooleanForKey("bool", true, false);
        // Reading across types gives: int as 64-bit 0, long as int 5, float 2.7 as int 2, boolean
        // as int 0 and boolean as the string "true".
        assertEquals(0, prefs.getInt64ForKey("int"));
        assertEquals(5L, prefs.getInt64ForKey("long"));
        assertEquals(2, prefs.getIntForKey("float"));
        assertEquals(5, prefs.getIntForKey("long"));
        assertEquals(0, prefs.getIntForKey("bool"));
        assertEquals("true", prefs.getStringForKey("bool"));
        // Missing keys give the supplied default, false, 0 or null.
        assertEquals(9, prefs.getIntForKey("missing", 9));
        assertFalse(prefs.getBooleanForKey("missing"));
        assertEquals(0, prefs.getFloatForKey("missing"), 0);
        assertNull(prefs.getStringForKey("missing"));
    }

    @Test
    public void filesAreSavedLoadedListedAndRemoved() {
        ZResourceLoader loader = service(ZView.LoaderJNIKey);
        // Saving into "saves/" under internal storage creates that folder on the way.
        loader.saveData(bytes("slot"), "internal://saves/slot.dat");
        loader.saveData(bytes("top"), "internal://top.dat");
        assertEquals("slot", text(loader.loadData("internal://saves/slot.dat")));
        assertEquals("top", text(loader.loadData("internal://top.dat")));
        assertTrue(loader.isFileExists("internal://saves/slot.dat"));
        // Matches by name prefix and suffix and returns bare file names; no match gives null, not
        // an empty array.
        assertArrayEquals(new String[] {"slot.dat"}, loader.getFiles("internal://saves", "sl", ".dat"));
        assertNull(loader.getFiles("internal://saves", "slot", ".bak"));

        loader.remove("internal://top.dat");
        assertFalse(loader.isFileExists("internal://top.dat"));
        assertNull(loader.loadData("internal://top.dat"));
        // Removes the folder together with the file still in it.
        loader.removeFolder("internal://saves");
        assertFalse(loader.isFileExists("internal://saves"));

        assertEquals("hello asset", text(loader.loadData("assets://hello.txt")));
        assertEquals("hello asset", text(loader.loadData("hello.txt")));
        assertEquals("inside the zip", text(loader.loadZip("pack.zip", "readme.txt")));
        // A missing zip entry gives an empty array, while a null zip path gives null.
        assertEquals(0, loader.loadZip("assets://pack.zip", "missing.txt").length);
        assertNull(loader.loadZip(null, "readme.txt"));
    }

    @Test
    public void downloadsAndPostsReachTheServer() throws Exception {
        ZResourceLoader loader = service(ZView.LoaderJNIKey);
        // A one-element array serves as the out parameter for the status code.
        int[] status = new int[1];
        try (TestServer server = new TestServer(null)) {
            server.status = 201;
            // A 201 and a gzipped body check that the status is passed back and the body is
            // unpacked.
            server.gzip = true;
            assertEquals("hello", text(loader.loadURLWithStatusCode(server.url(), status)));
            assertEquals(201, status[0]);
            server.gzip = false;

            assertEquals("hello", text(loader.postUrlWithDataAndStatusCode(server.url(), bytes("raw body"), status)));
            assertEquals("POST", server.method);
            assertEquals("raw body", server.body);
            // Parameters are form-encoded, so the space becomes "+".
            loader.postUrlWithParamsAndStatusCode(server.url(), Collections.singletonMap("name", "Ann Lee"), status);
            assertTrue(server.contentType.startsWith("application/x-www-form-urlencoded"));
            assertEquals("name=Ann+Lee", server.body);

            loader.loadURLAsync(server.url(), 7);
            // Async loads report back as nativeAsyncLoadFinished(body, request id, status).
            awaitOnMain("nativeAsyncLoadFinished(hello, 7, 201)");
            loader.postUrlWithDataAsync(server.url(), bytes("async body"), 8);
            awaitOnMain("nativeAsyncLoadFinished(hello, 8, 201)");
            assertEquals("async body", server.body);
            loader.postUrlWithParamsAsync(server.url(), Collections.singletonMap("score", "3"), 9);
            awaitOnMain("nativeAsyncLoadFinished(hello, 9, 201)");
            assertEquals("score=3", server.body);
        }

        // Closing the socket frees its port, so nothing listens there.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        status[0] = 5;
        // A failed connection returns null and leaves the status untouched at 5.
        assertNull(loader.loadURLWithStatusCode("http://127.0.0.1:" + closed.getLocalPort() + "/", status));
        assertEquals(5, status[0]);
    }

    /** Async loads end on the main thread, then on the GL thread. */
    private static void awaitOnMain(String call) throws InterruptedException {
        // Idles the main looper each round so a result posted to it can go on; gives up after 500
        // rounds of 10 ms.
        for (int i = 0; i < 500 && !Engine.calls().contains(call); i++) {
            idle();
            Thread.sleep(10);
        }
        // On failure the message lists every call recorded.
        assertTrue(Engine.calls().toString(), Engine.calls().contains(call));
    }

    @Test
    public void passwordDownloadSendsBasicAuthOverHttps() throws Exception {
        File store = File.createTempFile("localhost", ".p12");
        // The empty temp file is deleted so keytool creates a new store at that path instead of
        // reading an empty file.
        store.delete();
        store.deleteOnExit();
        char[] password = "changeit".toCharArray();
        // Makes an RSA key pair for "localhost", with a matching subject alternative name, valid
        // for 2 days, in a PKCS12 store.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "localhost", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost",
                "-validity", "2", "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same store serves as trust store, so the client accepts the server's own
        // certificate.
        trust.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
        // From here on, every HttpsURLConnection without its own factory in this JVM uses this TLS
        // context.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());

        ZResourceLoader loader = service(ZView.LoaderJNIKey);
        int[] status = new int[1];
        try (TestServer server = new TestServer(tls)) {
            // The server answers 200 only to this exact header, so the wrong password gets 401 and
            // the loader returns null.
            server.expectedAuthorization = "Basic YW5uOnMzY3JldA==";
            assertEquals("hello", text(loader.loadAuthURLWithStatusCode(server.url(), "ann", "s3cret", status)));
            assertEquals(200, status[0]);
            assertNull(loader.loadAuthURLWithStatusCode(server.url(), "ann", "wrong", status));
            assertEquals(401, status[0]);
        }
    }
}

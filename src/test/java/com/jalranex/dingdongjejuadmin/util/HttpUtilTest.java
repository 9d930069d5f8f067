/*
 * Checks HttpUtil's request helpers against the shared CMS test server and throwaway loopback
 * servers. The covered helpers are form GET and POST, multipart uploads compared byte-for-byte,
 * and file downloads with progress callbacks and failure cases. It also checks decoding a fetched
 * image into a Drawable and the pure helpers for download percentage and extension-based MIME
 * type. Random payloads are seeded by size, so every run sends the same bytes.
 */
package com.jalranex.dingdongjejuadmin.util;

import android.graphics.drawable.Drawable;

import com.jalranex.dingdongjejuadmin.CmsTestCase;
import com.jalranex.dingdongjejuadmin.constants.Constants;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.*;

public class HttpUtilTest extends CmsTestCase {
    /**
     * The CMS serves stored files as <key>/<index>.<any extension>; for example, G&1/0.jpg is the
     * first file stored under G&1.
     */
    private static final String FILES = "http://cms.example/cms/files/";
    // A 1x1 PNG.
    private static final byte[] PNG = HexFormat.of().parseHex("89504e470d0a1a0a0000000d4948445200000001000000010806000000"
            + "1f15c4890000000d4944415478da63f8cfc0f01f0005000201a5d2a8d50000000049454e44ae426082");

    private static byte[] sample(int size) {
        byte[] b = new byte[size];
        // Seeding with the size makes the bytes repeatable; sample(3000) always gives the same
        // array.
        new Random(size).nextBytes(b);
        return b;
    }

    private static ConcurrentHashMap<String, String> map(String... kv) {
        ConcurrentHashMap<String, String> m = new ConcurrentHashMap<>();
        // Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    @Test
    public void getsWithAndWithoutParametersAndPostsTheLoginForm() throws Exception {
        HttpUtil http = HttpUtil.getInstance();
        cms.putFiles("G&1", List.of("first line\nsecond".getBytes(StandardCharsets.UTF_8)));
        // Response lines are joined without their line breaks, so "first line\nsecond" comes back
        // as "first linesecond".
        assertEquals("first linesecond", http.sendGetHttpRequest(FILES + "G&1/0.jpg"));
        // A missing file yields an empty string, not an exception.
        assertEquals("", http.sendGetHttpRequest(FILES + "G&1/1.jpg"));
        // The key contains '&', so it must reach the server encoded; with n set to 1, the
        // single-image endpoint returns the same bytes as index 0.
        assertEquals("first linesecond", http.sendGetHttpRequest(Constants.URL_GET_SINGLE_IMAGE, map("atchFileId", "G&1", "n", "1")));
        // An empty parameter map behaves like the plain GET overload.
        assertEquals("first linesecond", http.sendGetHttpRequest(FILES + "G&1/0.jpg", map()));
        assertEquals(1, new JSONObject(http.sendPostHttpRequest(Constants.URL_GET_IMAGE_LIST,
                map("apiKey", Constants.APP_API_KEY, "atchFileId", "G&1"))).getJSONArray("result").length());

        String json = http.sendPostHttpRequest(Constants.URL_USER_LOGIN,
                map("apiKey", Constants.APP_API_KEY, "email", EMAIL, "password", "ZGevS2OiykinIqN0"));
        JSONObject answer = new JSONObject(json);
        // Code 100 marks a successful login, and the returned token must map back to the same
        // email on the server.
        assertEquals(100, answer.getInt("code"));
        assertEquals(EMAIL, cms.tokenEmail(answer.getString("token")));
    }

    @Test
    public void multipartUploadsSendEachFileAsItsOwnPart() throws Exception {
        byte[] first = sample(3000), second = sample(2000);
        File a = File.createTempFile("upload", ".jpg"), b = File.createTempFile("upload", ".jpg");
        Files.write(a.toPath(), first);
        Files.write(b.toPath(), second);
        // The CMS answers with the count of files it stored, and the files are stored in the order
        // the paths are passed.
        assertEquals("OK 2", HttpUtil.sendHttpRequestDataWithFile("http://cms.example/upload/G1", "file",
                map("cntId", "7"), a.getPath(), b.getPath()));
        assertArrayEquals(first, cms.files("G1").get(0));
        assertArrayEquals(second, cms.files("G1").get(1));

        AtomicReference<byte[]> body = new AtomicReference<>();
        // A bare loopback server keeps the last raw request body, so the exact multipart encoding
        // can be compared.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            body.set(ex.getRequestBody().readAllBytes());
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("OK".getBytes());
            ex.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/up";
        // Each part is introduced by CRLF, two dashes, the boundary and CRLF; the body ends with
        // the boundary followed by two more dashes.
        String delimiter = "\r\n--*^^*---*^^*\r\n";
        String part = "Content-Type: image/jpeg\r\nContent-Transfer-Encoding: binary\r\n\r\n";
        // The filename carries the full local path. ISO-8859-1 maps each byte to one char, so
        // binary content survives the string comparison.
        String expected = delimiter + "Content-Disposition: form-data; name=\"cntId\"\r\n\r\n7" + delimiter
                + "Content-Disposition: form-data; name=\"uploadFiles\";filename=\"" + a.getPath() + "\"\r\n" + part
                + new String(first, StandardCharsets.ISO_8859_1) + delimiter
                + "Content-Disposition: form-data; name=\"uploadFiles\";filename=\"" + b.getPath() + "\"\r\n" + part
                + new String(second, StandardCharsets.ISO_8859_1) + "\r\n--*^^*---*^^*--\r\n";
        try {
            // The NIO variant takes no field name, and its output matches the one built with
            // "uploadFiles", so that is the name it uses.
            assertEquals("OK", HttpUtil.getInstance().sendHttpRequestNIO(url, map("cntId", "7"), a.getPath(), b.getPath()));
            assertEquals(expected, new String(body.get(), StandardCharsets.ISO_8859_1));
            assertEquals("OK", HttpUtil.sendHttpRequestDataWithFile(url, "uploadFiles", map("cntId", "7"), a.getPath(), b.getPath()));
            assertEquals(expected, new String(body.get(), StandardCharsets.ISO_8859_1));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void downloadsWithProgressAndMakesDrawables() throws Exception {
        byte[] data = sample(5000);
        cms.putFiles("D", List.of(data, PNG));
        List<long[]> progress = new ArrayList<>();
        // The a/b directories do not exist yet, so the download has to create them.
        File dir = new File(Files.createTempDirectory("dl").toFile(), "a/b");
        File got = HttpUtil.getInstance().getDownLoadFile(FILES + "D/0.jpg", dir.getPath(), "copy", ".jpg",
                (max, current) -> progress.add(new long[]{max, current}));
        // The saved file is named from the base name plus the extension given with its dot: copy
        // and .jpg make copy.jpg.
        assertEquals(new File(dir, "copy.jpg"), got);
        assertArrayEquals(data, Files.readAllBytes(got.toPath()));
        // The first progress report carries the total length of 5000 and zero bytes done.
        assertEquals(5000, progress.get(0)[0]);
        assertEquals(0, progress.get(0)[1]);

        // A server that sends no length, one that stops short of its length, and none at all.
        ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread serve = new Thread(() -> {
            // Each connection is served and closed in turn; closing the listening socket makes
            // accept throw, which ends the thread.
            while (true) try (Socket s = socket.accept()) {
                String line = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
                s.getOutputStream().write(("HTTP/1.1 200 OK\r\nConnection: close\r\n"
                        + (line.contains("/short") ? "Content-Length: 9000\r\n" : "") + "\r\n").getBytes());
                s.getOutputStream().write(data);
            } catch (IOException e) {
                return;
            }
        });
        serve.start();
        String local = "http://127.0.0.1:" + socket.getLocalPort();
        try {
            // Without a Content-Length the whole stream is still saved, and an extension given
            // without its dot is accepted.
            assertArrayEquals(data, Files.readAllBytes(HttpUtil.getInstance().getDownLoadFile(local + "/whole", dir.getPath(), "n", "jpg", null).toPath()));
            assertArrayEquals(data, Files.readAllBytes(HttpUtil.getInstance().getDownLoadFile(local + "/whole", dir.getPath(), "m.jpg").toPath()));
            // A body shorter than its declared length yields null from both overloads.
            assertNull(HttpUtil.getInstance().getDownLoadFile(local + "/short", dir.getPath(), "s", "jpg", null));
            assertNull(HttpUtil.getInstance().getDownLoadFile(local + "/short", dir.getPath(), "s.jpg"));
        } finally {
            socket.close();
        }
        // By now the listener is closed, so the connection is refused and the result is null.
        assertNull(HttpUtil.getInstance().getDownLoadFile(local + "/gone", dir.getPath(), "g", "jpg", null));

        // Index 1 holds the PNG; the .bin extension in the URL plays no part in decoding it.
        Drawable drawable = HttpUtil.getInstance().getStreamDrawable(FILES + "D/1.bin");
        assertNotNull(drawable);
        assertEquals(1, drawable.getIntrinsicWidth());
        assertNull(HttpUtil.getInstance().getStreamDrawable(FILES + "D/7.bin"));
    }

    @Test
    public void progressFigureAndMimeTypes() {
        // current/max as a whole percent with the fraction dropped: 1 of 3 is 33.33, giving 33.
        assertEquals(33, HttpUtil.getCaculateFileDownloadProgress(3, 1));
        for (int percent = 0; percent <= 100; percent++) {
            assertEquals(percent, HttpUtil.getCaculateFileDownloadProgress(100, percent));
        }

        assertEquals("application/pdf", HttpUtil.getMimeType("a.pdf"));
        assertEquals("image/jpeg", HttpUtil.getMimeType("a.jpg"));
        // The lookup ignores case and any directory part, keying only on the extension.
        assertEquals("image/jpeg", HttpUtil.getMimeType("/x/A.JPG"));
        assertEquals("video/mp4", HttpUtil.getMimeType("a.mp4"));
        assertEquals("video/mp4", HttpUtil.getMimeType("A.MP4"));
        // Extensions outside the known set give null, not a generic type.
        assertNull(HttpUtil.getMimeType("a.png"));
    }
}

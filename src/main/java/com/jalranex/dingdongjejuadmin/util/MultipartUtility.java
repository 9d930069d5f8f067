/*
 * Builds a multipart/form-data POST by hand over an HttpURLConnection. The constructor opens the
 * connection and its output stream. Each addFilePart writes a part header as text through the
 * PrintWriter and then the raw file bytes straight to the underlying stream. finish writes the
 * closing boundary, reads the response and disconnects. Calls must follow that order, and after
 * finish the writer is closed, so an instance serves one request.
 */
package com.jalranex.dingdongjejuadmin.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * multipart/form-data 로 파일을 POST 전송
 */
public class MultipartUtility {

    /**
     * Multipart syntax requires CRLF line ends, not the platform line separator.
     */
    private static final String LINE_FEED = "\r\n";

    /**
     * Random for each instance: four dashes plus the 32 hex digits of a UUID, so it is unlikely to
     * occur inside file bytes.
     */
    private final String boundary;
    private HttpURLConnection httpConn;
    private String charset;
    private OutputStream outputStream;
    private PrintWriter writer;

    /**
     * 연결을 열고 multipart 요청을 시작한다.
     */
    public MultipartUtility(String requestURL, String charset) throws IOException {
        this.charset = charset;

        // 매 요청마다 임의의 경계 문자열
        boundary = "----" + UUID.randomUUID().toString().replace("-", "");

        URL url = new URL(requestURL);
        httpConn = (HttpURLConnection) url.openConnection();
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestMethod("POST");
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Taking the output stream connects and fixes the request headers, so every request
        // property must be set above this line.
        outputStream = httpConn.getOutputStream();
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
    }

    /**
     * 파일 파트 추가
     */
    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        // Guessed from the file name only; an unknown extension falls back to
        // application/octet-stream.
        String contentType = URLConnection.guessContentTypeFromName(fileName);
        if (contentType == null) {
            contentType = "application/octet-stream";
        }

        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(fieldName)
                .append("\"; filename=\"").append(fileName).append("\"").append(LINE_FEED);
        writer.append("Content-Type: ").append(contentType).append(LINE_FEED);
        writer.append(LINE_FEED);
        // The writer must be flushed before raw bytes go to outputStream, or the buffered header
        // text would land after the file content.
        writer.flush();

        FileInputStream inputStream = new FileInputStream(uploadFile);
        try {
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
        } finally {
            inputStream.close();
        }

        // The CRLF ends the part's content; the next boundary line starts after it.
        writer.append(LINE_FEED);
        writer.flush();
    }

    /**
     * 마지막 경계를 쓰고 응답을 줄 단위로 돌려준다.
     */
    public List<String> finish() throws IOException {
        List<String> response = new ArrayList<String>();

        // The final boundary carries a trailing "--" that marks the end of the body.
        writer.append("--").append(boundary).append("--").append(LINE_FEED);
        // Closing the writer also closes outputStream, which completes the request body before the
        // response is read.
        writer.close();

        try {
            int status = httpConn.getResponseCode();
            // Any status other than 200, even 201 or 204, becomes an IOException; the outer
            // finally still disconnects.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("Server returned non-OK status: " + status);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), charset));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    response.add(line);
                }
            } finally {
                reader.close();
            }
        } finally {
            // Runs whether reading succeeded or threw, so the connection is always released.
            httpConn.disconnect();
        }

        return response;
    }
}

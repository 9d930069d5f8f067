package com.jalranex.dingdongjejuadmin.util;

import android.graphics.drawable.Drawable;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HttpUtil {

    private static volatile HttpUtil _instance = null;
    /**
     * The null check is outside the lock and is not repeated inside, so two threads can each
     * create an instance; callers get whichever was written last.
     */
    public static HttpUtil getInstance() {
        if (_instance == null) {
            synchronized (BitmapUtil.class) {
                _instance = new HttpUtil();
            }
        }
        return _instance;
    }

    /**
     * Returns a whole percent of currentPosition over fileLength, cut to two decimals first.
     * Example: 0.1 * 512 / 1024 * 10 = 0.5, formatted "0.50", times 100 gives 50. A fileLength of
     * 0 yields Infinity or NaN, which Float.valueOf cannot parse back from the formatted text.
     */
    public static int getCaculateFileDownloadProgress(long fileLength, long currentPosition) {
        int scale;
        float ratio;
        double fraction;
        String value;

        scale = 10;
        fraction = 0.1;
        fraction = fraction * currentPosition;

        fraction = fraction / fileLength;
        fraction = fraction * scale;

        // Locale.KOREA keeps the decimal point a dot, so Float.valueOf can parse the formatted
        // string.
        value = String.format(Locale.KOREA, "%.2f", fraction);
        ratio = Float.valueOf(value);
        ratio = ratio * 100;

        return Math.round(ratio);
    }

    /**
     * use GET method.
     *
     * @param urlString the request url.
     */
    public String sendGetHttpRequest(String urlString) {

        // Any IOException is printed and swallowed, so callers see an empty string both for
        // failure and for an empty body.
        String result = "";

        try {
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);

            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String inputLine;

            while ((inputLine = br.readLine()) != null) {
                // readLine drops line breaks, so a multi-line response comes back joined on one
                // line.
                result = result + inputLine;
            }

            br.close();
            conn.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * use GET method.
     *
     * @param urlString the request url.
     */
    public String sendGetHttpRequest(String urlString, ConcurrentHashMap<String, String> maps) {

        String result = "";

        try {
            // The key and value iterators walk the same map separately and are assumed to stay in
            // step; values are URL-encoded.
            Iterator<String> keys = maps.keySet().iterator();
            Iterator<String> values = maps.values().iterator();

            // "?": the fist part of the parameters for GET method request.
            if (keys.hasNext())
                urlString = urlString.concat("?").concat(keys.next()).concat("=").concat(URLEncoder.encode(values.next(), "UTF-8"));

            // second and more part of the parameters for GET method request.
            // for use multiple parameters..
            while (keys.hasNext())
                urlString = urlString.concat("&").concat(keys.next()).concat("=").concat(URLEncoder.encode(values.next(), "UTF-8"));

            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);

            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String inputLine;

            while ((inputLine = br.readLine()) != null) {
                result = result + inputLine;
            }

            br.close();
            conn.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * use POST method.
     *
     * @param urlString the request url.
     * @param params    the parameters.
     */
    public String sendPostHttpRequest(String urlString, ConcurrentHashMap<String, String> params) {
        String result = "";
        StringBuffer paramBuffer;

        paramBuffer = new StringBuffer();

        try {
            Iterator<String> keys = params.keySet().iterator();
            Iterator<String> values = params.values().iterator();

            // Each pair, the last included, ends with "&", so the body always carries a trailing
            // separator when the map is not empty.
            while (keys.hasNext()) {
                paramBuffer = paramBuffer.append(keys.next()).append("=").append(URLEncoder.encode(values.next(), "UTF-8")).append("&");
            }

            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            conn.setDoOutput(true);
            conn.setDoInput(true);

            // http method
            conn.setRequestMethod("POST");
            // contents-type
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // charset
            conn.setRequestProperty("Accept-Charset", "x-windows-949");
            // content length
            conn.setRequestProperty("Content-Length", "" + Integer.toString(paramBuffer.toString().getBytes().length));

            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);

            conn.setUseCaches(false);
            conn.setDefaultUseCaches(false);

            // set to follow the redirect url.
            conn.setInstanceFollowRedirects(true);

            // send request by using OutputStream object.
            OutputStream os = conn.getOutputStream();

            os.write(paramBuffer.toString().getBytes());
            os.flush();
            os.close();

            // if response code is 200 OK
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStreamReader in = new InputStreamReader(conn.getInputStream());
                BufferedReader br = new BufferedReader(in);
                String strLine;

                while ((strLine = br.readLine()) != null)
                    result = result.concat(strLine);

                br.close();
                in.close();
            }

            conn.disconnect();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @SuppressWarnings("resource")
    public String sendHttpRequestNIO(String urlString, Map<String, String> map, String... filePath) {

        String result = "";

        // The boundary must match the one in the Content-Type header, and every part delimiter is
        // built from it.
        String boundry = "*^^*---*^^*"; // Separator
        String delimiter = "\r\n--" + boundry + "\r\n";
        String fileName = "uploadFiles";
        StringBuffer postDataBuilder = new StringBuffer();

        try {
            Iterator<String> key = map.keySet().iterator();
            Iterator<String> value = map.values().iterator();

            postDataBuilder.append(delimiter);

            while (key.hasNext()) {
                postDataBuilder.append(setValue(key.next(), value.next()));
                postDataBuilder.append(delimiter);
            }

            // open a connection including servlet with http method(post)
            HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();

            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("connection", "Keep-alive"); // Keep to connection.
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundry);
            conn.setRequestProperty("Accept-Charset", "x-windows-949");
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);

            // set to follow the redirect url.
            conn.setInstanceFollowRedirects(true);

            // Using NIO Buffers
            WritableByteChannel out = Channels.newChannel(conn.getOutputStream());
            ByteBuffer buffer = ByteBuffer.wrap(postDataBuilder.toString().getBytes());

            // Upload the posted text data
            out.write(buffer);

            // Each file goes as its own part: its header, its bytes, the separator.
            for (int i = 0; i < filePath.length; i++) {
                out.write(ByteBuffer.wrap(setFile(fileName, filePath[i]).getBytes()));

                // file read by using InputStream object.
                DataInputStream in = new DataInputStream(new FileInputStream(filePath[i]));
                byte data[] = new byte[in.available()];
                in.readFully(data);
                in.close();
                out.write(ByteBuffer.wrap(data));
                // Close the post data section with the separator, the closing one after the last file
                buffer = ByteBuffer.wrap((i < filePath.length - 1 ? delimiter : "\r\n--" + boundry + "--\r\n").getBytes());
                out.write(buffer);
            }
            // Closes output stream setting
            out.close();

            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String inputLine;

            while ((inputLine = br.readLine()) != null) {
                result += inputLine;
            }

            br.close();
            conn.disconnect();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * to upload multiple files.
     *
     * @param filePath   if you upload the multiple files, you must send array type the file paths.
     */
    public static String sendHttpRequestDataWithFile(String urlString, String uploadName,
                                                     ConcurrentHashMap<String, String> map, String... filePath) {

        String result = "";

        String boundry = "*^^*---*^^*"; // Separator
        String delimiter = "\r\n--" + boundry + "\r\n";
        String fileName = uploadName;
        StringBuffer postDataBuilder = new StringBuffer();

        try {
            Iterator<String> key = map.keySet().iterator();
            Iterator<String> value = map.values().iterator();

            postDataBuilder.append(delimiter);

            while (key.hasNext()) {
                postDataBuilder.append(setValue(key.next(), value.next()));
                postDataBuilder.append(delimiter);
            }

            // open a connection including servlet with http method(post)
            HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();

            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("connection", "Keep-alive"); // Keep to connection.
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundry);
            conn.setRequestProperty("Accept-Charset", "x-windows-949");
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);

            // set to follow the redirect url.
            conn.setInstanceFollowRedirects(true);

            // Using BufferedOutputStream
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(conn.getOutputStream()));

            // Upload the posted text data
            out.write(postDataBuilder.toString().getBytes());

            // Each file goes as its own part: its header, its bytes, the separator.
            for (int i = 0; i < filePath.length; i++) {
                out.write(setFile(fileName, filePath[i]).getBytes());

                // file read by using FileInputStream object
                FileInputStream in = new FileInputStream(filePath[i]);

                // Divide and upload file data (Partial writing of file upload data)
                int maxBufferSize = 1024;
                // available() is used as the remaining size; once it reports 0, the loop stops even if
                // more data could still arrive.
                int bufferSize = Math.min(in.available(), maxBufferSize);
                byte[] buffer = new byte[bufferSize];

                // read the data from file.
                int byteRead = in.read(buffer, 0, bufferSize);

                // A read of 0 or -1 ends the loop, so the chunk size must be positive for more data to
                // be read.
                while (byteRead > 0) {
                    out.write(buffer, 0, byteRead);
                    bufferSize = Math.min(in.available(), maxBufferSize);
                    byteRead = in.read(buffer, 0, bufferSize);
                }

                // Close the post data section with the separator, the closing one after the last file
                out.writeBytes(i < filePath.length - 1 ? delimiter : "\r\n--" + boundry + "--\r\n");
                in.close();
            }
            // Flush
            out.flush();

            // Refresh and close input and output data stream.
            out.close();

            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String inputLine;

            while ((inputLine = br.readLine()) != null) {
                result = result + inputLine;
            }

            br.close();
            conn.disconnect();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds a multipart field header and its value; the caller adds the delimiters between parts.
     */
    public static String setValue(String key, String value) {
        return "Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n" + value;
    }

    public static String setFile(String key, String fileName) {
        String mimeType = getMimeType(fileName);
        String fileStr = "Content-Disposition: form-data; name=\"" + key + "\";filename=\"" + fileName + "\"\r\n";
        fileStr = fileStr.concat("Content-Type: " + mimeType + "\r\n").concat("Content-Transfer-Encoding: binary\r\n\r\n");
        return fileStr;
    }

    /**
     * Matching is case-sensitive with listed variants only, so ".PDF" or ".jpeg" returns null and
     * setFile then writes "Content-Type: null".
     */
    public static String getMimeType(final String fullFileName) {

        String mimeType = null;

        if (fullFileName.endsWith(".pdf")) {
            mimeType = "application/pdf";
        } else if ((fullFileName.endsWith(".jpg")) || (fullFileName.endsWith(".JPG"))) {
            mimeType = "image/jpeg";
        } else if ((fullFileName.endsWith(".mp4")) || (fullFileName.endsWith(".MP4"))) {
            mimeType = "video/mp4";
        }

        return mimeType;
    }

    public interface DownloadProgressInterface {
        void receiveProgress(final long targetMax, final long current);
    }

    public File getDownLoadFile(final String targetFileName, final String savePath, final String newFileName, String targetFileExtention, DownloadProgressInterface progressListener) {

        File savefile = null;
        HttpURLConnection conn = null;
        try {
            CUtil.d("url : " + targetFileName);
            URL url = new URL(targetFileName);

            File dir = new File(savePath);
            if (!dir.exists())
                dir.mkdirs();

            // Removes every dot, so ".tar.gz" becomes "targz".
            if (targetFileExtention.contains(".")) {
                targetFileExtention = targetFileExtention.replace(".", "");
            }

            savefile = new File(dir + File.separator + newFileName + "." + targetFileExtention);

            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);

            // set to follow the redirect url.
            conn.setInstanceFollowRedirects(true);

            // getContentLength is -1 when the server sends no length; then the loop below copies
            // to the end of the stream.
            long targetMax = conn.getContentLength();

            // URL obj를 inputstream 으로 바로 받아서
            // java.nio.channels.ReadableByteChannel 을 생성 할 수 있음.
            ReadableByteChannel in = Channels.newChannel(url.openStream());

            try {
                FileChannel out = new FileOutputStream(savefile).getChannel();

                try {

                    // transferFrom returns 0 at end of stream; a body shorter than the reported
                    // length is an error.
                    for (long pos = 0; pos < targetMax || targetMax < 0;) {

                        // Progress is reported before each chunk, so the last call reports less
                        // than targetMax.
                        if (progressListener != null)
                            progressListener.receiveProgress(targetMax, pos);

                        long read = out.transferFrom(in, pos, (targetMax < 0 ? Long.MAX_VALUE : targetMax) - pos);
                        if (read > 0) pos += read;
                        else if (targetMax < 0) break;
                        else throw new IOException("stream ended at " + pos + " of " + targetMax);
                    }

                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
            savefile = null;
        } finally {
            if (conn != null)
                conn.disconnect();
        }

        // On failure null is returned.
        return savefile;
    }

    public File getDownLoadFile(final String targetFileName, final String savePath, final String newFileName) {
        File savefile = null;
        try {
            URL url = new URL(targetFileName);
            File dir = new File(savePath);
            if (!dir.exists())
                dir.mkdirs();

            savefile = new File(dir + File.separator + newFileName);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);

            // set to follow the redirect url.
            conn.setInstanceFollowRedirects(true);

            long size = conn.getContentLength();

            // URL obj를 inputstream 으로 바로 받아서
            // java.nio.channels.ReadableByteChannel 을 생성 할 수 있음.
            ReadableByteChannel in = Channels.newChannel(url.openStream());

            try {
                FileChannel out = new FileOutputStream(savefile).getChannel();

                try {

                    for (long pos = 0; pos < size || size < 0;) {
                        long read = out.transferFrom(in, pos, (size < 0 ? Long.MAX_VALUE : size) - pos);
                        if (read > 0) pos += read;
                        else if (size < 0) break;
                        else throw new IOException("stream ended at " + pos + " of " + size);
                    }

                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }

            conn.disconnect();

        } catch (IOException e) {

            e.printStackTrace();
            savefile = null;

        }

        return savefile;
    }

    /**
     * <drawable /> tag로 안되는 이미지를 다운받아 보여줄때 사용.
     */
    public Drawable getStreamDrawable(final String url) {

        try {

            // getContent is cast to InputStream; a handler that returns another type throws
            // ClassCastException, which is not caught.
            InputStream is = (InputStream) new URL(url).getContent();

            Drawable drawable = Drawable.createFromStream(is, url);

            is.close();

            return drawable;

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;

    }
}

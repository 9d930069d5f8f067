/*
 * Resolves file paths and MIME types for picked media. getFileMimeType maps a path's extension
 * through the platform MimeTypeMap. getRealPathFromURI turns a file or content Uri into a
 * filesystem path: it first asks the content resolver for the MediaStore DATA column and, when
 * that yields nothing, copies the Uri's stream into one fixed file under
 * Constants.FILE_TEMP_IMAGE. Both that copy and the public CopyStream go through copyAll, which
 * reads in 4096-byte chunks and closes both streams. The fallback file name never changes, so each
 * fallback copy truncates and overwrites the file a previous call returned.
 */
package com.jalranex.dingdongjejuadmin.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.google.common.base.Strings;
import com.jalranex.dingdongjejuadmin.constants.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * 파일 관련 유틸
 */
public class FileUtil {

    /**
     * Lazily created shared instance; volatile so the reference written inside the synchronized
     * block is seen by other threads.
     */
    private static volatile FileUtil _instance = null;

    // 앨범 이미지 경로를 못 찾았을 때 복사해 둘 파일
    private static final String NAME_TEMP_ALBUM_FILE = "temp_album.jpg";

    /**
     * Chunk size for copyAll, so a copy holds at most 4096 bytes in memory however long the stream
     * is.
     */
    private static final int BUFFER_SIZE = 4096;

    /**
     * Takes the class lock on every call, so threads racing here get the same instance and this
     * method creates at most one.
     */
    public static FileUtil getInstance() {
        synchronized (FileUtil.class) {
            if (_instance == null) {
                _instance = new FileUtil();
            }
        }
        return _instance;
    }

    /**
     * 확장자로 MIME 타입을 구한다. 모르는 확장자는 모든 타입(와일드카드)
     */
    public String getFileMimeType(String path) {
        String mimeType = null;
        if (path != null) {
            // Only the last path segment is inspected, so a dot in a directory name is ignored.
            // The dot must exist and not be the final character: "photo.JPG" gives "jpg", while
            // "photo." or "README" fall through to the wildcard.
            String name = new File(path).getName();
            int dot = name.lastIndexOf('.');
            if (dot >= 0 && dot < name.length() - 1) {
                // Locale.US keeps lower-casing independent of the device language, for example the
                // Turkish dotted and dotless i.
                String extension = name.substring(dot + 1).toLowerCase(Locale.US);
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }
        }
        return mimeType != null ? mimeType : "*/*";
    }

    /**
     * Uri 에서 실제 파일 경로를 구한다.
     * file:// 는 그 경로, content:// 는 MediaStore 의 DATA 컬럼,
     * 경로가 없으면 스트림을 임시 폴더에 복사한 파일의 경로.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        if (contentUri == null) {
            return null;
        }
        if ("file".equals(contentUri.getScheme())) {
            return contentUri.getPath();
        }

        String path = null;
        Cursor cursor = null;
        try {
            // Asks only for the DATA column, which holds the file path when the provider exposes
            // one.
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            // An empty cursor, a missing DATA column (index -1) or a thrown query all leave path
            // null, and the stream copy below is tried instead.
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (columnIndex >= 0) {
                    path = cursor.getString(columnIndex);
                }
            }
        } catch (Exception e) {
            CUtil.d("getRealPathFromURI query : " + e.getMessage());
        } finally {
            // Closed in finally so the cursor is released even when the query or read throws.
            if (cursor != null) {
                cursor.close();
            }
        }

        // An empty string counts as no path, the same as null.
        if (!Strings.isNullOrEmpty(path)) {
            return path;
        }

        // 경로가 없는 경우 (클라우드 앨범 등) 임시 파일로 복사
        InputStream is = null;
        try {
            is = context.getContentResolver().openInputStream(contentUri);
            // openInputStream may return null, in which case there is nothing to copy and no path.
            if (is == null) {
                return null;
            }
            File dir = new File(Constants.FILE_TEMP_IMAGE);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, NAME_TEMP_ALBUM_FILE);
            // From here copyAll owns both streams and closes them. A read, write or output-close
            // failure makes it return false, and then no path is returned.
            OutputStream os = new FileOutputStream(file);
            if (!copyAll(is, os)) {
                return null;
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            CUtil.d("getRealPathFromURI copy : " + e.getMessage());
            // An exception thrown before copyAll runs, such as failing to open the output file,
            // leaves the input open, so it is closed here.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e1) {
                    CUtil.d("close : " + e1.getMessage());
                }
            }
            return null;
        }
    }

    /**
     * 입력 스트림을 출력 스트림에 모두 복사하고 둘 다 닫는다.
     */
    public static void CopyStream(InputStream is, OutputStream os) {
        // The boolean from copyAll is dropped, so callers cannot tell a failed copy from a good
        // one; failures are only logged.
        copyAll(is, os);
    }

    private static boolean copyAll(InputStream is, OutputStream os) {
        boolean result = false;
        try {
            byte[] bytes = new byte[BUFFER_SIZE];
            int count;
            // read returns -1 at end of stream and may fill less than the buffer, so only count
            // bytes are written each round.
            while ((count = is.read(bytes, 0, BUFFER_SIZE)) != -1) {
                os.write(bytes, 0, count);
            }
            os.flush();
            // Success is recorded only after every chunk was written and the flush went through.
            result = true;
        } catch (IOException e) {
            CUtil.d("CopyStream : " + e.getMessage());
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                CUtil.d("CopyStream close input : " + e.getMessage());
            }
            try {
                os.close();
            } catch (IOException e) {
                CUtil.d("CopyStream close output : " + e.getMessage());
                // A failed output close may leave buffered bytes unwritten, so it turns the result
                // into failure; a failed input close does not.
                result = false;
            }
        }
        return result;
    }
}

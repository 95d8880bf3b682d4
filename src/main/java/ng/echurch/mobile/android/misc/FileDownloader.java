/*
 * Creates files under an eChurch folder on external storage and fills them from a URL.
 * createFileAndDirectory picks a subfolder named after the FileType, makes it and an empty file in
 * it, and returns that file or null. Its result can be passed straight to downloadFile, which
 * returns null for a null destination and for any failed or empty download. Both methods do
 * blocking I/O on the calling thread.
 */
package ng.echurch.mobile.android.misc;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {
    private final String TAG = getClass().getSimpleName();
    private static final int MEGABYTE = 1024 * 1024;

    /**
     * The folder is root/eChurch/<enum name>, e.g. PICTURES gives root/eChurch/PICTURES. Any other
     * type, including null, falls through to VIDEOS.
     */
    public static File createFileAndDirectory(String name, FileType type) {
        File tempFile = null;
        File rootSdDirectory = Environment.getExternalStorageDirectory();
        String root = rootSdDirectory.toString();
        File myDir;
        if(type == FileType.AUDIO) {
            myDir = new File(root, "eChurch/" + FileType.AUDIO.name());
        }
        else if(type == FileType.DEVOTIONAL){
            myDir = new File(root, "eChurch/" + FileType.DEVOTIONAL.name());
        }
        else if(type == FileType.NEWSLETTERS){
            myDir = new File(root, "eChurch/" + FileType.NEWSLETTERS.name());
        }
        else if(type == FileType.PICTURES){
            myDir = new File(root, "eChurch/" + FileType.PICTURES.name());
        }
        else{
            myDir = new File(root, "eChurch/" + FileType.VIDEOS.name());
        }

        // The mkdirs result is ignored; if the folder cannot be made, createNewFile throws and the
        // method returns null. An existing file with the same name is kept and returned as is.
        myDir.mkdirs();
        tempFile = new File(myDir, name);
        try {
            tempFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return tempFile;
    }

    /**
     * A null destination returns null before any connection is made. The body is copied in chunks
     * of up to 1 MB until read returns -1 or 0. The file and the connection are closed however the
     * download ends.
     */
    public File downloadFile(String url, File destination) {
        HttpURLConnection urlConnection = null;
        FileOutputStream fileOutputStream = null;
        if (destination == null) {
            return null;
        }
        try {
            URL fileUrl = new URL(url);
            urlConnection = (HttpURLConnection) fileUrl.openConnection();
            urlConnection.connect();
            InputStream inputStream = urlConnection.getInputStream();
            // Opening the stream truncates the destination before the length check, so a response
            // with an empty body leaves an empty file and returns null.
            fileOutputStream = new FileOutputStream(destination);
            int totalSize = urlConnection.getContentLength();
            // nothing to download when the server reports an empty body; -1 (unknown, as with
            // chunked transfer) still downloads
            if (totalSize == 0) {
                return null;
            }

            byte[] buffer = new byte[MEGABYTE];
            int bufferLength = 0;
            while ((bufferLength = inputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, bufferLength);
            }
            fileOutputStream.close();

            return destination;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e("Error", "404", e);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("Error", "IO Exception", e);
        } finally {
            try {
                if (fileOutputStream != null) fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (urlConnection != null) urlConnection.disconnect();
        }
        return null;
    }

    /**
     * The constant names become folder names, so renaming one moves where its files go.
     */
    public enum FileType{
        AUDIO, DEVOTIONAL, NEWSLETTERS, PICTURES, VIDEOS;
    }

}

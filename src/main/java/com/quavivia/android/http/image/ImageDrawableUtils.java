package com.quavivia.android.http.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 图片相关工具类
 * <p/>
 */
public class ImageDrawableUtils {

    /**
     * The image is fetched and decoded off the main thread, and its size is reported on the main
     * thread; (0, 0) means it could not be opened or decoded.
     */
    public static void getImageWHByUrlOrFilePath(String urlOrFilepath, IGetImageWHResultListener mIGetImageWHResultListener) {
        new GetImageWHTask(urlOrFilepath, mIGetImageWHResultListener).execute();
    }

    /**
     * Copy the content of the input stream into the output stream, using a temporary
     * byte array buffer. Does nothing if either stream is null.
     *
     * @param in  The input stream to copy from.
     * @param out The output stream to copy to.
     * @throws java.io.IOException If any error occurs during the copy.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        if (in == null || out == null) {
            return;
        }
        // Copies in chunks of up to 4028 bytes until read returns -1 at end of stream.
        byte[] buffer = new byte[4028];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }

    private static class GetImageWHTask extends AsyncTask<Void, Void, Void> {
        private String url;
        private IGetImageWHResultListener mIGetImageWHResultListener;
        private Bitmap Resultbitmap = null;

        public GetImageWHTask(String _url, IGetImageWHResultListener _IGetImageWHResultListener) {
            url = _url;
            mIGetImageWHResultListener = _IGetImageWHResultListener;
        }

        @Override
        protected Void doInBackground(Void... params) {
            URL uURL;
            BufferedInputStream in = null;
            try {
                // If neither the URL nor the file path can be opened, in stays null, copy does nothing,
                // data ends up empty and decoding gives null, so the listener gets (0, 0).
                uURL = new URL(url);
                in = new BufferedInputStream(uURL.openStream(), 2048);
            } catch (MalformedURLException e) {
                try {
                    in = new BufferedInputStream(new FileInputStream(url), 2048);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            BufferedOutputStream out = new BufferedOutputStream(dataStream, 2048);
            try {
                copy(in, out);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            try {
                // Without this flush, up to 2048 bytes held in the buffer would never reach
                // dataStream and the image would be cut short.
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            byte[] data = dataStream.toByteArray();
            Resultbitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread; with no listener the result is dropped.
            if (mIGetImageWHResultListener == null) {
                return;
            }
            if (Resultbitmap != null) {
                mIGetImageWHResultListener.onGetImageWHResult(Resultbitmap.getWidth(), Resultbitmap.getHeight());
            } else {
                mIGetImageWHResultListener.onGetImageWHResult(0, 0);
            }
        }
    }

    /**
     * Gets pixel width and height, both 0 on any failure.
     */
    public interface IGetImageWHResultListener {
        void onGetImageWHResult(int w, int h);
    }
}

/*
 * Downloads one image in the background and writes the response body to share.jpg at the root of
 * external storage, replacing any earlier file. The URL is the first argument given to execute,
 * and doInBackground hands it straight to DownloadImage. The other callbacks are empty, so the
 * caller gets no result or progress back.
 */
package com.quavivia.android.http.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * 下载图片任务类,用与下载图片并保存保存到本地供分享使用
 */
public class DownloadImageTask extends AsyncTask<String, Integer, Void> {

    private Context mContext;

    public DownloadImageTask(Context context) {
        mContext = context;
    }

    @Override
    protected void onPreExecute() {
    }


    @Override
    protected Void doInBackground(String... params) {
        DownloadImage(params);
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    /**
     * 下载图片并保存保存到本地供分享使用
     */
    private void DownloadImage(String... params) {
        HttpClient httpClient = CustomHttpClient.getHttpClient();
        try {
            HttpGet httpget = new HttpGet(params[0]);
            BasicHttpParams mHttpParams = new BasicHttpParams();
            // Sets a 60000 ms socket read timeout on this request only.
            HttpConnectionParams.setSoTimeout(mHttpParams, 60000);
            httpget.setParams(mHttpParams);
            HttpResponse response = httpClient.execute(httpget);
            // The whole body is read before the status check, so a non-200 response is read and
            // then dropped without writing anything.
            byte[] imgByte = EntityUtils.toByteArray(response.getEntity());
            if (response.getStatusLine().getStatusCode() == 200) {
                // The fixed name means each successful download overwrites the previous file.
                File file = new File(Environment.getExternalStorageDirectory() + "/share.jpg");
                FileOutputStream stream = new FileOutputStream(file);
                try {
                    stream.write(imgByte);
                } finally {
                    // Closing in finally releases the file even if the write fails; that
                    // IOException then reaches the outer catch and is only printed.
                    stream.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected void onPostExecute(Bitmap bm) {
    }
}

/*
 * Downloads a font on the IntentService worker thread from the URL in the start intent. It writes
 * to a temporary file in the requested directory, named from the start time in milliseconds plus
 * ".ttf". On success the temporary file is renamed to the requested font name, and a TypefaceEvent
 * with the name, the URL and the final absolute path is posted on the default EventBus. On error a
 * toast is shown and the temporary file is deleted. Callers supply the extras download_font_url,
 * download_font_name and download_font_directory.
 */
package com.quaberel.xigua.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.quaberel.xigua.common.base.MyApplication;
import com.quaberel.xigua.common.bean.event.TypefaceEvent;
import com.quaberel.xigua.common.util.AppUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

import okhttp3.Call;

public class FontDownloadService extends IntentService {

    public FontDownloadService() {
        // The name passed to super names the IntentService worker thread.
        super("fontDownloadService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        String downloadUrl = intent.getStringExtra("download_font_url");
        final String fontName = intent.getStringExtra("download_font_name");
        final String directory = intent.getStringExtra("download_font_directory");
        Log.w("xigua-fontDownload", "download->"+downloadUrl+"->"+directory+"->"+fontName);

        // Both callbacks rebuild the temporary name from this value, so it must stay fixed. For
        // example, a start time of 1234 gives a temporary file of directory/1234.ttf.
        final long startTime = System.currentTimeMillis();
        // A null or empty URL means no request, no file and no event.
        if (!TextUtils.isEmpty(downloadUrl)) {
            // The request sends header v with the app version name, sv with the manufacturer and
            // SDK string, and type "2".
            OkHttpUtils.get()
                    .addHeader("v", AppUtils.getVersionName(MyApplication.getInstance()))
                    .addHeader("sv", Build.MANUFACTURER+" "+Build.VERSION.SDK)
                    .addHeader("type","2")
                    .url(downloadUrl)
                    .build()
                    .execute(new FileCallBack(directory, startTime+".ttf") {
                        @Override
                        public void onResponse(Object response, int id) {
                            saveDownloadedFont((File) response, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Toast.makeText(FontDownloadService.this,"字体下载出错啦",Toast.LENGTH_SHORT).show();
                            File tempFile = new File(directory, startTime+".ttf");
                            if (tempFile.exists()) {
                                tempFile.delete();
                            }
                        }

                        public void saveDownloadedFont(File response, int id) {
                            File tempFile = new File(directory, startTime+".ttf");
                            // If the temporary file is absent, nothing is renamed and no event is
                            // posted.
                            if (tempFile.exists()) {
                                // The file is renamed inside the same directory, so the path set
                                // on the event below points to the renamed file.
                                tempFile.renameTo(new File(directory, fontName));
                                TypefaceEvent event = new TypefaceEvent(fontName,downloadUrl);
                                event.setPath((new File(directory, fontName)).getAbsolutePath());
                                EventBus.getDefault().post(event);
                            }
                        }
                    });
        }
    }


}

// Stand-in for RxDownload2 (zlc.season.rxdownload2, not served by any registry): a real HTTP
// download over OkHttp into the save folder, emitting its progress; a failed try is retried. The
// app's setting lorvivik.server (a system property, as in its RetrofitBuildConfig) sends it to that
// server instead of the host the URL names.
package zlc.season.rxdownload2;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import zlc.season.rxdownload2.entity.DownloadStatus;

/**
 * Downloads a URL into savePath, or the context's files folder by default, and emits a
 * DownloadStatus of bytes done and total after each chunk. An unsuccessful response, or a body
 * shorter than its declared length, throws, and retry then reruns the whole download up to
 * maxRetryCount times. A lorvivik.server property that parses as a URL replaces each request's
 * scheme, host and port.
 */
public class RxDownload {
    private final OkHttpClient client = new OkHttpClient.Builder().readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(chain -> {
                HttpUrl server = HttpUrl.parse(System.getProperty("lorvivik.server", ""));
                Request request = chain.request();
                return chain.proceed(server == null ? request : request.newBuilder().url(request.url().newBuilder()
                        .scheme(server.scheme()).host(server.host()).port(server.port()).build()).build());
            }).build();
    private String defaultSavePath;
    private int maxRetryCount = 0;

    private RxDownload(Context context) {
        defaultSavePath = context.getFilesDir().getAbsolutePath();
    }

    public static RxDownload getInstance(Context context) {
        return new RxDownload(context.getApplicationContext());
    }

    public RxDownload defaultSavePath(String path) {
        defaultSavePath = path;
        return this;
    }

    /** Downloads run on one connection each. */
    public RxDownload maxThread(int count) {
        return this;
    }

    public RxDownload maxRetryCount(int count) {
        maxRetryCount = count;
        return this;
    }

    /** One download runs at a time for each subscriber. */
    public RxDownload maxDownloadNumber(int count) {
        return this;
    }

    public Observable<DownloadStatus> download(final String url, final String saveName, final String savePath) {
        return Observable.create(new ObservableOnSubscribe<DownloadStatus>() {
            @Override
            public void subscribe(ObservableEmitter<DownloadStatus> emitter) throws Exception {
                File dir = new File(savePath == null ? defaultSavePath : savePath);
                dir.mkdirs();
                File target = new File(dir, saveName);
                try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " for " + url);
                    }
                    long total = response.body().contentLength();
                    long done = 0;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(target)) {
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            emitter.onNext(new DownloadStatus(done, total));
                        }
                    }
                    if (total >= 0 && done != total) {
                        throw new IOException("download of " + url + " ended at " + done + " of " + total);
                    }
                }
                emitter.onComplete();
            }
        }).retry(maxRetryCount);
    }
}

/*
 * Generic base for Retrofit service clients. The first constructor call builds one Retrofit
 * instance shared by all subclasses. It uses 60-second timeouts, a body-level logging interceptor
 * and an interceptor that adds version, device and type headers. For an https server it swaps in
 * the system trust and hostname checks by reflection. Each instance then creates its own service
 * proxy from the interface returned by getServiceClass.
 */
package com.quaberel.xigua.common.base;

import android.os.Build;

import java.io.IOException;
import java.lang.reflect.Field;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import com.quaberel.xigua.api.ApiPaths;
import com.quaberel.xigua.common.util.AppUtils;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class BaseRetrofitClient<T> {
    /**
     * volatile makes the fully built instance visible to other threads once the double-checked
     * lock below assigns it.
     */
    private static volatile Retrofit retrofit ;
    private T service ;

    public BaseRetrofitClient() {
        // The outer check skips the lock after setup, and the inner check stops two threads that
        // both passed the outer check from building twice.
        if( retrofit == null ){
            //同步锁
            synchronized (BaseRetrofitClient.class) {
                if (retrofit == null) {
                    //okhttp信息
                    OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                            .connectTimeout(60, TimeUnit.SECONDS) //多久发生连接超时
                            .readTimeout(60, TimeUnit.SECONDS) //多久发生读数据超时
                            .writeTimeout(60 , TimeUnit.SECONDS) //多久发生写数据超时
                            .addInterceptor(createLoggingInterceptor())
                            .addInterceptor( new Interceptor() {
                                @Override
                                public Response intercept(Chain chain) throws IOException {
                                    Request request = chain.request() ;
                                    Request.Builder builder = request.newBuilder() ;
                                    // header replaces any existing value of the same name rather
                                    // than adding a second one.
                                    builder.header( "v" , AppUtils.getVersionName(MyApplication.getInstance() ))
                                            .header( "sv" , Build.MANUFACTURER +" "+ Build.VERSION.SDK)
                                            .header("type","2") ;

                                    // Keeps the original method and body unchanged while only the
                                    // headers are modified.
                                    builder.method( request.method() , request.body() );
                                    request = builder.build() ;

                                    return chain.proceed( request );
                                }
                            })
                            .build();
                    // configureSsl changes this client in place, so the return value is not needed
                    // here.
                    if( ApiPaths.SERVER.startsWith("https") ){
                        configureSsl(okHttpClient) ;
                    }
                    //创建retrofit对象
                    retrofit = new Retrofit.Builder()
                            .baseUrl(ApiPaths.SERVER)
                            .client(okHttpClient)
                            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                            .addConverterFactory(GsonConverterFactory.create())
                            .build();
                }
            }
        }

        // Runs on every construction, so each subclass instance gets its own proxy from the shared
        // Retrofit.
        service = retrofit.create( getServiceClass() ) ;
    }

    /**
     * 创建Log信息拦截器
     */
    private static Interceptor createLoggingInterceptor() {
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String s) {
            }
        });
        // Parses to true, so the level is BODY and full request and response bodies go to the
        // anonymous Logger.
        boolean enableLog = Boolean.parseBoolean("true");
        logInterceptor.setLevel(enableLog ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);


        return logInterceptor;
    }

    /**
     * 获取class类型,实例化获取的具体的Service类
     */
    protected abstract Class<T> getServiceClass();

    /**
     * 返回针对某个service的具体请求对象
     */
    public T getService() {
        return service;
    }

    /**
     * 为https请求设置系统默认的证书校验与主机名校验
     */
    public OkHttpClient configureSsl(OkHttpClient client) {
        SSLContext sslContext=null ;
        try {
            // Initialising with a null KeyStore makes the factory use the platform's default
            // trusted certificates.
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            sslContext =SSLContext. getInstance("SSL");
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The platform default verifier replaces the client's hostname check.
        HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

        try {
            // Writes the client's private fields directly, so this only works while OkHttpClient
            // declares fields with these exact names. Any reflection error is caught and printed,
            // leaving the client unchanged from that point.
            Class<?> clientClass = Class.forName("okhttp3.OkHttpClient") ;

            Field hostnameVerifier = clientClass.getDeclaredField("hostnameVerifier");
            hostnameVerifier.setAccessible(true);
            hostnameVerifier.set(client ,defaultVerifier);

            Field sslSocketFactory = clientClass.getDeclaredField("sslSocketFactory");
            sslSocketFactory.setAccessible(true);
            // If the first try block failed, sslContext is still null. This call then throws, and
            // the catch below handles it.
            sslSocketFactory.set(client , sslContext.getSocketFactory());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return client ;
    }

}

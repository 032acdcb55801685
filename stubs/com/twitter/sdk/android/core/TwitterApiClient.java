// Stand-in for Twitter Kit's TwitterApiClient (not served); only the members this SDK calls.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.models.User;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

public class TwitterApiClient {
    private final Retrofit retrofit;

    // Retrofit services whose calls a local stand-in of the API answer: users/show for this session's user
    // gives a User (body: its profile image URL), any other request 404.
    public TwitterApiClient(TwitterSession session) {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            boolean found = "/1.1/users/show.json".equals(request.url().encodedPath())
                    && String.valueOf(session.getUserId()).equals(request.url().queryParameter("user_id"));
            String body = found ? "https://twitter.invalid/profile_images/" + session.getUserId() + ".png" : "";
            return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1)
                    .code(found ? 200 : 404).message(found ? "OK" : "Not Found")
                    .body(ResponseBody.create(null, body)).build();
        }).build();
        retrofit = new Retrofit.Builder().baseUrl("https://api.twitter.com/").client(client)
                .addConverterFactory(new Converter.Factory() {
                    @Override
                    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
                        return body -> new User(body.string());
                    }
                }).build();
    }

    protected <T> T getService(Class<T> cls) {
        return retrofit.create(cls);
    }
}

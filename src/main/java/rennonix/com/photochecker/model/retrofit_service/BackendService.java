/*
 * Retrofit endpoint that posts an image as multipart form data to api/upload-image with a
 * "Version: 2" header. It adds search, locale and alternative as text parts and emits the
 * Gson-parsed PhotoUploadResponse as an RxJava Observable.
 */
package rennonix.com.photochecker.model.retrofit_service;

import io.reactivex.rxjava3.core.Observable;

import okhttp3.MultipartBody;

import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface BackendService {

    @Headers("Version: 2")
    @Multipart
    @POST("api/upload-image")
    Observable<PhotoUploadResponse> uploadImage(@Part MultipartBody.Part image,
                                                @Part("search") boolean shouldSearch,
                                                @Part("locale") String locale,
                                                @Part("alternative") boolean alternative);
}

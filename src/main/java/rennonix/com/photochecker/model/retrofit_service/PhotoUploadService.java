/*
 * Posts a single multipart image part to the "api" path and emits the parsed PhotoUploadResponse,
 * with no extra parts or headers.
 */
package rennonix.com.photochecker.model.retrofit_service;

import io.reactivex.rxjava3.core.Observable;

import okhttp3.MultipartBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface PhotoUploadService {
    @Multipart
    @POST("api")
    Observable<PhotoUploadResponse> uploadImage(@Part MultipartBody.Part image);
}

package rennonix.com.photochecker.model.retrofit_service;

import reactive.Observable;

import okhttp3.MultipartBody;

import http.Headers;
import http.Multipart;
import http.POST;
import http.Part;

/**
 * The path is relative, so the host comes from whatever client builds this interface.
 */
public interface BackendService {

    /**
     * The Version header is attached to every upload made through this method.
     */
    @Headers("Version: 2")
    @Multipart
    @POST("api/upload-image")
    Observable<PhotoUploadResponse> uploadImage(@Part MultipartBody.Part image,
                                                @Part("search") boolean shouldSearch,
                                                @Part("locale") String locale,
                                                @Part("alternative") boolean alternative);
}

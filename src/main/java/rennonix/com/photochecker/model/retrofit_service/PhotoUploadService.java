package rennonix.com.photochecker.model.retrofit_service;

import reactive.Observable;

import okhttp3.MultipartBody;

import http.Multipart;
import http.POST;
import http.Part;

/**
 * Sends only the image part, with no search, locale or alternative parts and no Version header.
 */
public interface PhotoUploadService {
    @Multipart
    @POST("api")
    Observable<PhotoUploadResponse> uploadImage(@Part MultipartBody.Part image);
}

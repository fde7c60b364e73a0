/*
 * Gson-mapped upload reply holding the image url and an untyped search_response map; each is null
 * when its key is absent.
 */
package rennonix.com.photochecker.model.retrofit_service;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class PhotoUploadResponse {
    private String url;
    @SerializedName("search_response")
    private HashMap<String, Object> searchResponse;

    public String getImgUrl() {
        return url;
    }

    public HashMap<String, Object> getSearchResponse() {
        return searchResponse;
    }
}

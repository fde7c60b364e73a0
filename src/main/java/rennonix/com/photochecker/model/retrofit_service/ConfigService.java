package rennonix.com.photochecker.model.retrofit_service;

import reactive.Observable;

import http.GET;

/**
 * The response body is mapped onto BackendConfig, whose getters keep their defaults for absent
 * keys.
 */
public interface ConfigService {
    @GET("config_android.json")
    Observable<BackendConfig> getConfig();
}

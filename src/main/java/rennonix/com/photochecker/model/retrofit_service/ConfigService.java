/*
 * Fetches config_android.json by GET and emits it parsed into BackendConfig.
 */
package rennonix.com.photochecker.model.retrofit_service;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.GET;

public interface ConfigService {
    @GET("config_android.json")
    Observable<BackendConfig> getConfig();
}

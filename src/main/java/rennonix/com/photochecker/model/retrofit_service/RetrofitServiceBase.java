/*
 * Abstract class that declares no members, so subclasses inherit nothing from it.
 */
package rennonix.com.photochecker.model.retrofit_service;

public abstract class RetrofitServiceBase {
}

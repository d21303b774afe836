/*
 * Retrofit interface for the backend's HTTP endpoints. Retrofit generates an implementation whose
 * methods each return a Call that does nothing until it is executed or enqueued. Values in braces
 * come from @Path arguments. @Body objects such as LoginBody or SignUpBody are serialized by the
 * converter the Retrofit instance was built with. Relative paths resolve against that instance's
 * base URL.
 */
package com.meldanex.lago.backend_elrilin;

import okhttp3.RequestBody;
import com.meldanex.lago.backend.XarRespCreateRideOfferModel;
import com.meldanex.lago.datamodel.XarCreateRideOfferRequest;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface ElrilinEndPointInterface {

  @DELETE("account/alias/{email}")
  Call<Void> deleteAlias(@Path("email") String email);

  @POST("account/alias/{email}")
  Call<Void> updateAlias(@Path("email") String email);

  @GET("api/user")
  Call<GetUserResponse> getUser();

  @DELETE("api/user/phone/{id}")
  Call<Void> deleteMobileNumber(@Path("id") String id);

  @POST("api/user/phone")
  Call<Void> addMobileNumber();

  @PUT("api/user/phone/{id}")
  Call<Void> updateMobileNumber(@Path("id") String id);

  @GET("api/user/image/{size}/{userID}")
  Call<Void> getUserImage(@Path("size") String size, @Path("userID") String userID);

  /**
   * Multipart upload: the description is sent as a named part, while the file part is prebuilt by
   * the caller with its own name and filename.
   */
  @Multipart
  @POST("api/user/image")
  Call<ResponseBody> upload(
      @Part("description") RequestBody description, @Part MultipartBody.Part file);

  @POST("api/user/image")
  Call<Void> updateUserImage();

  @Headers("Content-Type: application/json")
  @POST("account/login")
  Call<LoginResponse> login(@Body LoginBody body);

  @POST("account/facebook/{token}")
  Call<LoginResponse> facebookLogin(@Path("token") String token);

  @POST("account/logout")
  Call<LoginResponse> logout();

  @POST("api/user/push")
  Call<Void> registerForNotifications(@Body RegisterForNotificationsBody body);

  @POST("api/appData")
  Call<Void> updateAppData();

  @POST("api/appdata/me")
  Call<Void> notifyRideSharing(@Body NotifyRideSharingBody notifyRideSharing);

  @POST("account/signup")
  Call<SignUpResponse> resendVerificationEmail(@Body VerificationEmailBody verificationEmailBody);

  @POST("account/reset/{email}")
  Call<Void> resetPassword(@Path("email") String email);

  @POST("account/")
  Call<XarRespCreateRideOfferModel> resetPassword(@Body XarCreateRideOfferRequest request);

  @POST("account/esignup")
  Call<SignUpResponse> signUp(@Body SignUpBody signUpBody);
}

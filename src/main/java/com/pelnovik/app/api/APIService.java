/*
 * Declares the app's HTTP endpoints as a Retrofit interface, so callers never build URLs by hand:
 * Retrofit generates the implementation and each method returns a Call that the caller runs
 * synchronously or asynchronously. Read methods query post and taxonomy resources, combining fixed
 * filters in the path with caller-supplied filters, pages and date bounds. User-list methods
 * (likes, favorites, read posts) are POSTs that carry a nonce in the X-WP-Nonce header, and those
 * that change a list also send post IDs as one form field. Login calls return a LoginDTO and
 * refresh_auth takes a nonce.
 */
package com.pelnovik.app.api;

import com.pelnovik.app.dtos.AboutUs;
import com.pelnovik.app.dtos.AdsMain;
import com.pelnovik.app.dtos.AppVersionDTO;
import com.pelnovik.app.dtos.DiseaseDTO;
import com.pelnovik.app.dtos.FavoritesDTO;
import com.pelnovik.app.dtos.FoodDTO;
import com.pelnovik.app.dtos.LoginDTO;
import com.pelnovik.app.dtos.MessageDTO;
import com.pelnovik.app.dtos.PostDTO;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface APIService {

    /**
     * The post type and taxonomy filter are fixed in the path, and only the search text varies;
     * Retrofit URL-encodes the value placed in filter[s].
     */
    @GET("/new-wp-json/posts?type=foods&filter[taxonomy]=diseases")
    Call<ArrayList<FoodDTO>> searchFoodsForQuery(@Query("filter[s]") String query);

    /**
     * The id is substituted into the path, so a call with 42 requests /new-wp-json/posts/42.
     */
    @GET("/new-wp-json/posts/{id}")
    Call<PostDTO> getFavPostData(@Path("id") long id);

    /**
     * Repeating type[] in the fixed query covers four post types in one search, and page selects
     * the page of results.
     */
    @GET("/new-wp-json/posts?type[]=post&type[]=health_tips&type[]=nutrition_news&type[]=foods")
    Call<ArrayList<PostDTO>> searchPosts(@Query("filter[s]") String query, @Query("page") int page);

    /**
     * Uses the same request as getFoodData; only the type that the response is converted into
     * differs.
     */
    @GET("/new-wp-json/posts?type[]=post&type[]=nutrition_news&type[]=health_tips&type[]=foods")
    Call<List<PostDTO>> getPostData(@Query("filter[name]") String slug);

    @GET("/new-wp-json/posts?type[]=post&type[]=nutrition_news&type[]=health_tips&type[]=foods")
    Call<List<FoodDTO>> getFoodData(@Query("filter[name]") String slug);

    /**
     * The column names the date field that the after bound is compared against, and the page size
     * is sent as text.
     */
    @GET("/new-wp-json/posts")
    Call<ArrayList<PostDTO>> getPostsAfter(@Query("filter[category_name]") String category,
             @Query("filter[date_query][column]") String column,
             @Query("filter[date_query][after]") String afterDatetime,
             @Query("posts_per_page") String perPage);

    /**
     * Mirrors getPostsAfter with an upper date bound and no page size.
     */
    @GET("/new-wp-json/posts")
    Call<ArrayList<PostDTO>> getPostsBefore(@Query("filter[category_name]") String category,
             @Query("filter[date_query][column]") String column,
             @Query("filter[date_query][before]") String beforeDatetime);

    @GET("/new-wp-json/posts")
    Call<ArrayList<PostDTO>> getPosts(@Query("filter[category_name]") String category,
               @Query("page") long page);

    /**
     * Retrofit repeats an array query parameter once per element, so {"5", "9"} becomes
     * filter[post__in][]=5&filter[post__in][]=9.
     */
    @GET("/new-wp-json/posts")
    Call<ArrayList<PostDTO>> getRelatedPosts(@Query("filter[post__in][]") String[] postId);

    /**
     * Same three types as getCommonPostBeforeDate, which excludes foods; the caller passes the
     * date bound as text.
     */
    @GET("/new-wp-json/posts?type[]=post&type[]=nutrition_news&type[]=health_tips")
    Call<ArrayList<PostDTO>> getCommonPostAfterDate(@Query("filter[date_query][after]") String date);

    @GET("/new-wp-json/posts?type[]=post&type[]=nutrition_news&type[]=health_tips")
    Call<ArrayList<PostDTO>> getCommonPostBeforeDate(@Query("filter[date_query][before]") String date);

    @GET("/new-wp-json/taxonomies/diseases/terms")
    Call<ArrayList<DiseaseDTO>> getDiseases();

    /**
     * The taxonomy slug and the term together select which foods are returned.
     */
    @GET("/new-wp-json/posts?type=foods")
    Call<ArrayList<FoodDTO>> getFoodsForDisease(@Query("filter[taxonomy]") String slug,
                                      @Query("filter[term]") String term);

    @GET("/new-wp-json/posts")
    Call<ArrayList<FoodDTO>> getRelatedFoods(@Query("filter[post__in][]") String[] postId);

    /**
     * The int argument named id is sent as the page number, and the caller chooses the post type.
     */
    @GET("/new-wp-json/posts")
    Call<List<PostDTO>> getNutritionFacts(@Query("type") String type, @Query("page") int id);

    @GET("/new-wp-json/posts")
    Call<List<PostDTO>> getHealthTips(@Query("type") String type, @Query("page") int id);

    /**
     * Looks up a post by its name filter within the given type.
     */
    @GET("/new-wp-json/posts")
    Call<List<PostDTO>> getHealthTipsDetail(@Query("filter[name]") String name, @Query("type") String type);

    /**
     * The post id is fixed in the path, so the method takes no arguments.
     */
    @GET("/new-wp-json/posts/51266")
    Call<AboutUs> getAboutUsDetails();

    @GET("/wp-json/of-api/v1/admob-settings")
    Call<AdsMain> getAdsDetails();

    /**
     * The response body is converted straight into a Long.
     */
    @GET("/wp-json/of-api/v1/post-likes")
    Call<Long> getLikeCountForID(@Query("id") String postID);

    @FormUrlEncoded
    @POST("wp-json/of-api/v1/user/posts-like/add")
    Call<MessageDTO> addLikePosts(@Field("post_ids") String postIDs, @Header("X-WP-Nonce") String userNonce);

    @FormUrlEncoded
    @POST("wp-json/of-api/v1/user/posts-like/delete")
    Call<MessageDTO> deleteLikePosts(@Field("post_ids") String postIDs, @Header("X-WP-Nonce") String userNonce);

    @POST("wp-json/of-api/v1/user/posts-like/get")
    Call<ArrayList<FavoritesDTO>> getLikePosts(@Header("X-WP-Nonce") String userNonce);

    @FormUrlEncoded
    @POST("wp-json/of-api/v1/user/posts-fav/add")
    Call<MessageDTO> addFavPosts(@Field("post_ids") String postIDs, @Header("X-WP-Nonce") String userNonce);

    @FormUrlEncoded
    @POST("wp-json/of-api/v1/user/posts-fav/delete")
    Call<MessageDTO> deleteFavPosts(@Field("post_ids") String postIDs, @Header("X-WP-Nonce") String userNonce);

    @POST("wp-json/of-api/v1/user/posts-fav/get")
    Call<ArrayList<FavoritesDTO>> getFavPosts(@Header("X-WP-Nonce") String userNonce);

    @FormUrlEncoded
    @POST("wp-json/of-api/v1/user/posts-read/add")
    Call<MessageDTO> addReadPosts(@Field("post_ids") String postIDs, @Header("X-WP-Nonce") String userNonce);

    @FormUrlEncoded
    @POST("wp-json/of-api/v1/user/posts-read/delete")
    Call<MessageDTO> deleteReadPosts(@Field("post_ids") String postIDs, @Header("X-WP-Nonce") String userNonce);

    @POST("wp-json/of-api/v1/user/posts-read/get")
    Call<ArrayList<FavoritesDTO>> getReadPosts(@Header("X-WP-Nonce") String userNonce);

    /**
     * The response is declared as Object, so its body is not mapped to any DTO.
     */
    @GET("/push/savetoken/")
    Call<Object> registerGCM(@Query("device_token") String token, @Query("device_type") String appType);

    /**
     * The code travels as a query parameter of the POST URL, not in a body.
     */
    @POST("wp-json/of-api/v1/user/login/google")
    Call<LoginDTO> googleLogin(@Query("code") String nonce);

    @POST("wp-json/of-api/v1/user/login/refresh_auth")
    Call<LoginDTO> authRefresh(@Header("X-WP-Nonce") String nonce);

    /**
     * Unlike googleLogin, the token is sent as a form-encoded body field.
     */
    @FormUrlEncoded
    @POST("wp-json/of-api/v1/user/login/facebook")
    Call<LoginDTO> facebookLogin(@Field("access_token") String nonce);

    @GET("wp-json/of-api/v1/get-min-app-version")
    Call<AppVersionDTO> getAppVersion();
}

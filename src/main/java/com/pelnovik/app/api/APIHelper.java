/*
 * Wraps a Retrofit service in callback methods that the rest of the app uses to reach the content
 * server. init builds one shared instance. It stores the App, then sets up one OkHttpClient with
 * long timeouts, a cookie store that accepts only login cookies, a default JSON content type and
 * debug logging, and creates the APIService from that client. Each request method enqueues at most
 * one asynchronous call and maps the result onto OnRequestComplete, with separate string resources
 * for non-2xx replies, failures while handling a reply and transport failures. The account methods
 * read the stored login value from preferences, and refreshAuth is the only method here that
 * rewrites that value.
 */
package com.pelnovik.app.api;

import com.pelnovik.app.R;
import com.pelnovik.app.config.App;
import com.pelnovik.app.dtos.AboutUs;
import com.pelnovik.app.dtos.AdsMain;
import com.pelnovik.app.dtos.AppVersionDTO;
import com.pelnovik.app.dtos.DiseaseDTO;
import com.pelnovik.app.dtos.FavoritesDTO;
import com.pelnovik.app.dtos.FoodDTO;
import com.pelnovik.app.dtos.LoginDTO;
import com.pelnovik.app.dtos.MessageDTO;
import com.pelnovik.app.dtos.PostDTO;
import com.pelnovik.app.utils.Logger;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.logging.HttpLoggingInterceptor;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

public class APIHelper {

	/**
	 * Null until the first init call and never replaced afterwards, so every caller shares one
	 * client, one cookie manager and one service.
	 */
	private static APIHelper instance = null;

	/**
	 * Creates the helper lazily. Only the App from the first call is used, and later calls return
	 * the same instance and ignore their argument. synchronized stops two threads from both seeing
	 * null and each building a client.
	 */
	public static synchronized APIHelper init(App application) {
		if (instance == null) {
			instance = new APIHelper();
			// The App has to be set before initAPIService, which reads it for the cookie store,
			// the logger and the base URL string.
			instance.setApplication(application);
			instance.initAPIService();
		}
		return instance;
	}

	/**
	 * Provides string resources, the logger, preferences, connectivity checks and toasts to every
	 * request method.
	 */
	private App app;
	/**
	 * Built once in initAPIService. Every request method calls through it, so init must run before
	 * any request is made.
	 */
	private APIService apiService;

	public void setApplication(App application) {
		this.app = application;
	}

	/**
	 * Builds the HTTP stack in dependency order. The cookie handling and interceptors must be on
	 * okHttpClient before Retrofit is built with it, because the service created at the end sends
	 * every request through this client.
	 */
	private void initAPIService() {
		OkHttpClient okHttpClient = new OkHttpClient();

		// Connecting, writing and reading may each take up to three minutes before the call fails
		// and the callbacks report unknown_failure.
		okHttpClient.setConnectTimeout(3, TimeUnit.MINUTES);
		okHttpClient.setWriteTimeout(3, TimeUnit.MINUTES);
		okHttpClient.setReadTimeout(3, TimeUnit.MINUTES);

		HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
		// Request and response bodies are logged only when debug logging is on. Otherwise the
		// interceptor adds no output.
		logging.setLevel(Logger.isDebugEnabled() ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
		// Accepted cookies go into this store, and CookieManager reads them back to add Cookie
		// headers to later requests.
		PersistentCookieStore cookieStore = new PersistentCookieStore(app);
		CookieManager cookieManager = new CookieManager(cookieStore, CookiePolicy.ACCEPT_ALL);
		cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);

		// Only cookies set by the login endpoint are stored
		CookiePolicy cPolicy = new CookiePolicy() {
			@Override
			public boolean shouldAccept(URI uri, HttpCookie cookie) {
				if(uri.toString().contains("wp-json/of-api/v1/user/login")) {
					// Only the cookie name is logged, never its value.
					app.getLogger().debug("cookies for Login " + cookie.getName());
					return true;
				}
				return false;
			}
		};

		// Because it is set last, this policy replaces ACCEPT_ALL and decides which cookies the
		// store receives.
		cookieManager.setCookiePolicy(cPolicy);

		// With the handler attached, stored cookies are sent with requests, and Set-Cookie replies
		// are passed to the policy above.
		okHttpClient.setCookieHandler(cookieManager);
		// As a network interceptor it sees each request as it goes on the wire, after the client
		// has added the Cookie header. That is why the cookie check below can report the header.
		okHttpClient.networkInterceptors().add(new Interceptor() {
			@Override
			public Response intercept(Chain chain) throws IOException {
				Request request = chain.request();
				Request.Builder builder = request.newBuilder();
				// The header lookup ignores case. A content type that is already set is kept, and
				// only requests without one get application/json.
				if(request.headers().get("content-type") == null) {
					builder.addHeader("content-type", "application/json");
				}
				// build() returns a new immutable request. Reassigning request is what makes the
				// added header reach chain.proceed.
				request = builder.build();

				if(Logger.isDebugEnabled()) {
					app.getLogger().info("Request URL >> " + request.urlString());
					// Only whether a Cookie header is present gets logged, so cookie values stay
					// out of the log.
					app.getLogger().info("Request Cookies >> " + (request.headers().get("Cookie") != null ? "present" : "none"));
				}
				return chain.proceed(request);
			}
		});
		// The body logger is an application interceptor, so it logs each call once, as the app
		// made it, before the network interceptor above adds headers.
		okHttpClient.interceptors().add(logging);

		// Gson turns JSON bodies into the DTO types the callbacks pass on. Every APIService path
		// is resolved against the base URL taken from the string resource.
		Retrofit retrofit = new Retrofit.Builder()
				.client(okHttpClient)
				.addConverterFactory(GsonConverterFactory.create())
				.baseUrl(app.getString(R.string.base_url))
				.build();

		this.apiService = retrofit.create(APIService.class);
	}

	/**
	 * Listener for every request method. onFailure receives a user-facing message loaded from
	 * string resources, never the underlying exception.
	 */
	public interface OnRequestComplete<T> {
		void onSuccess(T t);
		void onFailure(String message);
	}

	/**
	 * Shows the common callback shape. A 2xx reply passes the parsed body, which is not checked
	 * for null, to onSuccess, and any other status reports server_error. An exception inside the
	 * try reports response_failure, and that includes one thrown by the listener's own onSuccess,
	 * so a listener can get onSuccess and then onFailure. A failure before any reply arrives
	 * reports unknown_failure. The date goes out with the fixed "post_date" argument.
	 */
	public void getPostsBefore(String id, String date, OnRequestComplete<ArrayList<PostDTO>> onRequestComplete) {
		apiService.getPostsBefore(id, "post_date", date).enqueue(new Callback<ArrayList<PostDTO>>() {
			@Override
			public void onResponse(retrofit.Response<ArrayList<PostDTO>> response, Retrofit retrofit) {
				try {
					if(response.isSuccess()) {
						onRequestComplete.onSuccess(response.body());
					} else {
						onRequestComplete.onFailure(app.getString(R.string.server_error));
					}
				} catch (Exception e) {
					e.printStackTrace();
					onRequestComplete.onFailure(app.getString(R.string.response_failure));
				}
			}

			@Override
			public void onFailure(Throwable t) {
				onRequestComplete.onFailure(app.getString(R.string.unknown_failure));
			}
		});
	}

	/**
	 * Uses the same result mapping as getPostsBefore, and also sends the fixed strings "post_date"
	 * and "30" with the id and date.
	 */
	public void getPostsAfter(String id, String date, OnRequestComplete<ArrayList<PostDTO>> onRequestComplete) {
		apiService.getPostsAfter(id, "post_date", date, "30").enqueue(new Callback<ArrayList<PostDTO>>() {
			@Override
			public void onResponse(retrofit.Response<ArrayList<PostDTO>> response, Retrofit retrofit) {
				try {
					if(response.isSuccess()) {
						onRequestComplete.onSuccess(response.body());
					} else {
						onRequestComplete.onFailure(app.getString(R.string.server_error));
					}
				} catch (Exception e) {
					e.printStackTrace();
					onRequestComplete.onFailure(app.getString(R.string.response_failure));
				}
			}

			@Override
			public void onFailure(Throwable t) {
				onRequestComplete.onFailure(app.getString(R.string.unknown_failure));
			}
		});
	}

	/**
	 * Unlike getPostsBefore, this checks for a null response, and in that case neither onSuccess
	 * nor onFailure is called.
	 */
	public void getPosts(String slug, long pageNo, OnRequestComplete<ArrayList<PostDTO>> onRequestComplete) {
		apiService.getPosts(slug, pageNo).enqueue(new Callback<ArrayList<PostDTO>>() {
			@Override
			public void onResponse(retrofit.Response<ArrayList<PostDTO>> response, Retrofit retrofit) {
				if(response != null) {
					try {
						if(response.isSuccess()) {
							onRequestComplete.onSuccess(response.body());
						} else {
							onRequestComplete.onFailure(app.getString(R.string.server_error));
						}
					} catch (Exception e) {
						e.printStackTrace();
						onRequestComplete.onFailure(app.getString(R.string.response_failure));
					}
				}
			}

			@Override
			public void onFailure(Throwable t) {
				onRequestComplete.onFailure(app.getString(R.string.unknown_failure));
			}
		});
	}

	/**
	 * Reduces a list reply to its first element. A body of [A, B] gives onSuccess(A), while a null
	 * or empty list reports no_posts_for_query even though the status was 2xx.
	 */
	public void getPostData(String slug, OnRequestComplete<PostDTO> onRequestComplete) {
		apiService.getPostData(slug).enqueue(new Callback<List<PostDTO>>() {
			@Override
			public void onResponse(retrofit.Response<List<PostDTO>> response, Retrofit retrofit) {
				try {
					if(response.isSuccess()) {
						if(response.body() != null && response.body().size() > 0) {
							onRequestComplete.onSuccess(response.body().get(0));
						} else {
							onRequestComplete.onFailure(app.getString(R.string.no_posts_for_query));
						}
					} else {
						onRequestComplete.onFailure(app.getString(R.string.server_error));
					}
				} catch (Exception e) {
					e.printStackTrace();
					onRequestComplete.onFailure(app.getString(R.string.response_failure));
				}
			}

			@Override
			public void onFailure(Throwable t) {
				onRequestComplete.onFailure(app.getString(R.string.unknown_failure));
			}
		});
	}

	/**
	 * page is sent as given. As in getPosts, a null response calls neither listener method.
	 */
	public void searchPosts(String query, int page, OnRequestComplete<ArrayList<PostDTO>> onRequestComplete) {
		apiService.searchPosts(query, page).enqueue(new Callback<ArrayList<PostDTO>>() {
			@Override
			public void onResponse(retrofit.Response<ArrayList<PostDTO>> response, Retrofit retrofit) {
				if(response != null) {
					try {
						if(response.isSuccess()) {
							onRequestComplete.onSuccess(response.body());
						} else {
							onRequestComplete.onFailure(app.getString(R.string.server_error));
						}
					} catch (Exception e) {
						e.printStackTrace();
						onRequestComplete.onFailure(app.getString(R.string.response_failure));
					}
				}
			}

			@Override
			public void onFailure(Throwable t) {
				onRequestComplete.onFailure(app.getString(R.string.unknown_failure));
			}
		});
	}

	/**
	 * Fetches the disease list with the same null-response check and error mapping as searchPosts.
	 */
	public void getDisease(OnRequestComplete<ArrayList<DiseaseDTO>> onRequestComplete) {
		apiService.getDiseases().enqueue(new Callback<ArrayList<DiseaseDTO>>() {
			@Override
			public void onResponse(retrofit.Response<ArrayList<DiseaseDTO>> response, Retrofit retrofit) {
				if(response != null) {
					try {
						if(response.isSuccess()) {
							onRequestComplete.onSuccess(response.body());
						} else {
							onRequestComplete.onFailure(app.getString(R.string.server_error));
						}
					} catch (Exception e) {
						e.printStackTrace();
						onRequestComplete.onFailure(app.getString(R.string.response_failure));
					}
				}
			}

			@Override
			public void onFailure(Throwable t) {
				onRequestComplete.onFailure(app.getString(R.string.unknown_failure));
			}
		});
	}

	/**
	 * Both id and disease go to the service unchanged, and the parsed FoodDTO list is passed on
	 * whole.
	 */
	public void getFoodsForDisease(String id, String disease, OnRequestComplete<ArrayList<FoodDTO>> onRequestComplete) {
		apiService.getFoodsForDisease(id, disease).enqueue(new Callback<ArrayList<FoodDTO>>() {
			@Override
			public void onResponse(retrofit.Response<ArrayList<FoodDTO>> response, Retrofit retrofit) {
				if(response != null) {
					try {
						if(response.isSuccess()) {
							onRequestComplete.onSuccess(response.body());
						} else {
							onRequestComplete.onFailure(app.getString(R.string.server_error));
						}
					} catch (Exception e) {
						e.printStackTrace();
						onRequestComplete.onFailure(app.getString(R.string.response_failure));
					}
				}
			}

			@Override
			public void onFailure(Throwable t) {
				onRequestComplete.onFailure(app.getString(R.string.unknown_failure));
			}
		});
	}

	/**
	 * Works like getPostData for foods. Only the first FoodDTO of a 2xx reply is kept, and a null
	 * or empty list becomes no_posts_for_query.
	 */
	public void getFoodData(String slug, OnRequestComplete<FoodDTO> onRequestComplete) {
		apiService.getFoodData(slug).enqueue(new Callback<List<FoodDTO>>() {
			@Override
			public void onResponse(retrofit.Response<List<FoodDTO>> response, Retrofit retrofit) {
				try {
					if(response.isSuccess()) {
						if(response.body() != null && response.body().size() > 0) {
							onRequestComplete.onSuccess(response.body().get(0));
						} else {
							onRequestComplete.onFailure(app.getString(R.string.no_posts_for_query));
						}
					} else {
						onRequestComplete.onFailure(app.getString(R.string.server_error));
					}
				} catch (Exception e) {
					e.printStackTrace();
					onRequestComplete.onFailure(app.getString(R.string.response_failure));
				}
			}

			@Override
			public void onFailure(Throwable t) {
				onRequestComplete.onFailure(app.getString(R.string.unknown_failure));
			}
		});
	}

	/**
	 * The query string goes to the service unchanged. A null response calls neither listener
	 * method.
	 */
	public void searchFoodsForQuery(String query, OnRequestComplete<ArrayList<FoodDTO>> onRequestComplete) {
		apiService.searchFoodsForQuery(query).enqueue(new Callback<ArrayList<FoodDTO>>() {
			@Override
			public void onResponse(retrofit.Response<ArrayList<FoodDTO>> response, Retrofit retrofit) {
				if(response != null) {
					try {
						if(response.isSuccess()) {
							onRequestComplete.onSuccess(response.body());
						} else {
							onRequestComplete.onFailure(app.getString(R.string.server_error));
						}
					} catch (Exception e) {
						e.printStackTrace();
						onRequestComplete.onFailure(app.getString(R.string.response_failure));
					}
				}
			}

			@Override
			public void onFailure(Throwable t) {
				onRequestComplete.onFailure(app.getString(R.string.unknown_failure));
			}
		});
	}

	/**
	 * Passes the whole list reply on, without the first-element step that getPostData uses.
	 */
	public void getHealthTips(String slug, int page, OnRequestComplete<List<PostDTO>> onRequestComplete) {
		apiService.getHealthTips(slug, page).enqueue(new Callback<List<PostDTO>>() {
			@Override
			public void onResponse(retrofit.Response<List<PostDTO>> response, Retrofit retrofit) {
				try {
					if(response.isSuccess()) {
						onRequestComplete.onSuccess(response.body());
					} else {
						onRequestComplete.onFailure(app.getString(R.string.server_error));
					}
				} catch (Exception e) {
					e.printStackTrace();
					onRequestComplete.onFailure(app.getString(R.string.response_failure));
				}
			}

			@Override
			public void onFailure(Throwable t) {
				onRequestComplete.onFailure(app.getString(R.string.unknown_failure));
			}
		});
	}

	/**
	 * Adds the fixed "health_tips" argument to the slug and returns the full list, so callers
	 * choose the entry they need.
	 */
	public void getHealthTipsDetail(String slug, OnRequestComplete<List<PostDTO>> onRequestComplete) {
		apiService.getHealthTipsDetail(slug,"health_tips").enqueue(new Callback<List<PostDTO>>() {
			@Override
			public void onResponse(retrofit.Response<List<PostDTO>> response, Retrofit retrofit) {
				try {
					if(response.isSuccess()) {
						onRequestComplete.onSuccess(response.body());
					} else {
						onRequestComplete.onFailure(app.getString(R.string.server_error));
					}
				} catch (Exception e) {
					e.printStackTrace();
					onRequestComplete.onFailure(app.getString(R.string.response_failure));
				}
			}

			@Override
			public void onFailure(Throwable t) {
				onRequestComplete.onFailure(app.getString(R.string.unknown_failure));
			}
		});
	}

	/**
	 * Sends id and page unchanged and returns the whole list.
	 */
	public void getNutritionFacts(String id, int page, OnRequestComplete<List<PostDTO>> onRequestComplete) {
		apiService.getNutritionFacts(id, page).enqueue(new Callback<List<PostDTO>>() {
			@Override
			public void onResponse(retrofit.Response<List<PostDTO>> response, Retrofit retrofit) {
				try {
					if(response.isSuccess()) {
						onRequestComplete.onSuccess(response.body());
					} else {
						onRequestComplete.onFailure(app.getString(R.string.server_error));
					}
				} catch (Exception e) {
					e.printStackTrace();
					onRequestComplete.onFailure(app.getString(R.string.response_failure));
				}
			}

			@Override
			public void onFailure(Throwable t) {
				onRequestComplete.onFailure(app.getString(R.string.unknown_failure));
			}
		});
	}

	/**
	 * Expects a single AboutUs object rather than a list, and passes the body on without a null
	 * check.
	 */
	public void getAboutUsDetail(OnRequestComplete<AboutUs> onRequestComplete) {
		apiService.getAboutUsDetails().enqueue(new Callback<AboutUs>() {
			@Override
			public void onResponse(retrofit.Response<AboutUs> response, Retrofit retrofit) {
				try {
					if(response.isSuccess()) {
						onRequestComplete.onSuccess(response.body());
					} else {
						onRequestComplete.onFailure(app.getString(R.string.server_error));
					}
				} catch (Exception e) {
					e.printStackTrace();
					onRequestComplete.onFailure(app.getString(R.string.response_failure));
				}
			}

			@Override
			public void onFailure(Throwable t) {
				onRequestComplete.onFailure(app.getString(R.string.unknown_failure));
			}
		});
	}

	/**
	 * The category id array is sent as given. How it appears in the URL depends on the APIService
	 * declaration.
	 */
	public void getRelatedPosts(String[] catIds, OnRequestComplete<ArrayList<PostDTO>> onRequestComplete) {
		apiService.getRelatedPosts(catIds).enqueue(new Callback<ArrayList<PostDTO>>() {
			@Override
			public void onResponse(retrofit.Response<ArrayList<PostDTO>> response, Retrofit retrofit) {
				try {
					if(response.isSuccess()) {
						onRequestComplete.onSuccess(response.body());
					} else {
						onRequestComplete.onFailure(app.getString(R.string.server_error));
					}
				} catch (Exception e) {
					e.printStackTrace();
					onRequestComplete.onFailure(app.getString(R.string.response_failure));
				}
			}

			@Override
			public void onFailure(Throwable t) {
				onRequestComplete.onFailure(app.getString(R.string.unknown_failure));
			}
		});
	}

	public void getRelatedFoods(String[] catIds, OnRequestComplete<ArrayList<FoodDTO>> onRequestComplete) {
		apiService.getRelatedFoods(catIds).enqueue(new Callback<ArrayList<FoodDTO>>() {
			@Override
			public void onResponse(retrofit.Response<ArrayList<FoodDTO>> response, Retrofit retrofit) {
				try {
					if(response.isSuccess()) {
						onRequestComplete.onSuccess(response.body());
					} else {
						onRequestComplete.onFailure(app.getString(R.string.server_error));
					}
				} catch (Exception e) {
					e.printStackTrace();
					onRequestComplete.onFailure(app.getString(R.string.response_failure));
				}
			}

			@Override
			public void onFailure(Throwable t) {
				onRequestComplete.onFailure(app.getString(R.string.unknown_failure));
			}
		});
	}

	/**
	 * Takes a raw OnRequestComplete, so onSuccess receives the body as an untyped value and the
	 * caller must cast it. The same applies to getAdsDetail and the two login methods.
	 */
	public void registerGCM(String regId, String deviceName, OnRequestComplete onRequestComplete) {
		apiService.registerGCM(regId, deviceName).enqueue(new Callback<Object>() {
			@Override
			public void onResponse(retrofit.Response<Object> response, Retrofit retrofit) {
				try {
					if(response.isSuccess()) {
						onRequestComplete.onSuccess(response.body());
					} else {
						onRequestComplete.onFailure(app.getString(R.string.server_error));
					}
				} catch (Exception e) {
					e.printStackTrace();
					onRequestComplete.onFailure(app.getString(R.string.response_failure));
				}
			}

			@Override
			public void onFailure(Throwable t) {
				onRequestComplete.onFailure(app.getString(R.string.unknown_failure));
			}
		});
	}

	public void getAdsDetail(OnRequestComplete onRequestComplete) {
		apiService.getAdsDetails().enqueue(new Callback<AdsMain>() {
			@Override
			public void onResponse(retrofit.Response<AdsMain> response, Retrofit retrofit) {
				try {
					if(response.isSuccess()) {
						onRequestComplete.onSuccess(response.body());
					} else {
						onRequestComplete.onFailure(app.getString(R.string.server_error));
					}
				} catch (Exception e) {
					e.printStackTrace();
					onRequestComplete.onFailure(app.getString(R.string.response_failure));
				}
			}

			@Override
			public void onFailure(Throwable t) {
				onRequestComplete.onFailure(app.getString(R.string.unknown_failure));
			}
		});
	}

	/**
	 * On success the LoginDTO goes to the caller. This method does not write anything to
	 * preferences itself.
	 */
	public void loginFacebook(String token, OnRequestComplete onRequestComplete) {
		apiService.facebookLogin(token).enqueue(new Callback<LoginDTO>() {
			@Override
			public void onResponse(retrofit.Response<LoginDTO> response, Retrofit retrofit) {
				try {
					if(response.isSuccess()) {
						onRequestComplete.onSuccess(response.body());
					} else {
						onRequestComplete.onFailure(app.getString(R.string.server_error));
					}
				} catch (Exception e) {
					e.printStackTrace();
					onRequestComplete.onFailure(app.getString(R.string.response_failure));
				}
			}

			@Override
			public void onFailure(Throwable t) {
				onRequestComplete.onFailure(app.getString(R.string.unknown_failure));
			}
		});
	}

	public void loginGoogle(String token, OnRequestComplete onRequestComplete) {
		apiService.googleLogin(token).enqueue(new Callback<LoginDTO>() {
			@Override
			public void onResponse(retrofit.Response<LoginDTO> response, Retrofit retrofit) {
				try {
					if(response.isSuccess()) {
						onRequestComplete.onSuccess(response.body());
					} else {
						onRequestComplete.onFailure(app.getString(R.string.server_error));
					}
				} catch (Exception e) {
					e.printStackTrace();
					onRequestComplete.onFailure(app.getString(R.string.response_failure));
				}
			}

			@Override
			public void onFailure(Throwable t) {
				onRequestComplete.onFailure(app.getString(R.string.unknown_failure));
			}
		});
	}

	/**
	 * Adds the favourite when isActive is true and removes it otherwise, sending the stored login
	 * value with the id. When offline it only shows a toast and never calls the listener, so
	 * callers must not wait for a result.
	 */
	public void setFavPost(String id, boolean isActive, OnRequestComplete onRequestComplete) {
		if (!app.isInternetAvailable()) {
			app.showToast("No internet connection.");
		}else{
			if(isActive){
				apiService.addFavPosts(id, app.getPreferences().getLoginUser()).enqueue(new Callback<MessageDTO>() {
					@Override
					public void onResponse(retrofit.Response<MessageDTO> response, Retrofit retrofit) {
						// There is no try block here, so an exception thrown by the listener is
						// not turned into onFailure the way it is in the earlier methods.
						if(response.isSuccess()) {
							onRequestComplete.onSuccess(response.body());
						} else {
							onRequestComplete.onFailure(app.getString(R.string.server_error));
						}
					}

					@Override
					public void onFailure(Throwable t) {
						onRequestComplete.onFailure(app.getString(R.string.unknown_failure));
					}
				});
			}else{
				apiService.deleteFavPosts(id,app.getPreferences().getLoginUser()).enqueue(new Callback<MessageDTO>() {
					@Override
					public void onResponse(retrofit.Response<MessageDTO> response, Retrofit retrofit) {
						if(response.isSuccess()) {
							onRequestComplete.onSuccess(response.body());
						} else {
							onRequestComplete.onFailure(app.getString(R.string.server_error));
						}
					}

					@Override
					public void onFailure(Throwable t) {
						onRequestComplete.onFailure(app.getString(R.string.unknown_failure));
					}
				});
			}
		}
	}

	/**
	 * Reads favourites for the stored login value. When offline the listener is never called and
	 * only the toast appears.
	 */
	public void getFavPosts(OnRequestComplete onRequestComplete) {
		if (!app.isInternetAvailable()) {
			app.showToast("No internet connection.");
		}else {
			apiService.getFavPosts(app.getPreferences().getLoginUser()).enqueue(new Callback<ArrayList<FavoritesDTO>>() {
				@Override
				public void onResponse(retrofit.Response<ArrayList<FavoritesDTO>> response, Retrofit retrofit) {
					if (response.isSuccess()) {
						onRequestComplete.onSuccess(response.body());
					} else {
						onRequestComplete.onFailure(app.getString(R.string.server_error));
					}
				}

				@Override
				public void onFailure(Throwable t) {
					onRequestComplete.onFailure(app.getString(R.string.unknown_failure));
				}
			});
		}
	}

	/**
	 * Skips the request in two cases with no callback: offline, which also shows a toast, and an
	 * empty login value, which refreshAuth writes after a failed refresh.
	 */
	public void setPostRead(long id, OnRequestComplete<MessageDTO> onRequestComplete) {
		if (!app.isInternetAvailable()) {
			app.showToast("No internet connection.");
		}else {
			if(!app.getPreferences().getLoginUser().isEmpty()) {
				// The long id is sent as its decimal string, so 42 becomes "42".
				apiService.addReadPosts(String.valueOf(id), app.getPreferences().getLoginUser()).enqueue(new Callback<MessageDTO>() {
					@Override
					public void onResponse(retrofit.Response<MessageDTO> response, Retrofit retrofit) {
						if (response.isSuccess()) {
							onRequestComplete.onSuccess(response.body());
						} else {
							onRequestComplete.onFailure(app.getString(R.string.server_error));
						}
					}

					@Override
					public void onFailure(Throwable t) {
						onRequestComplete.onFailure(app.getString(R.string.unknown_failure));
					}
				});
			}
		}

	}

	/**
	 * Takes the id as a long and expects a single PostDTO, so no first-element step is needed
	 * here.
	 */
	public void getFavPostDetail(long id, OnRequestComplete<PostDTO> onRequestComplete) {
		if (!app.isInternetAvailable()) {
			app.showToast("No internet connection.");
		}else {
			apiService.getFavPostData(id).enqueue(new Callback<PostDTO>() {
				@Override
				public void onResponse(retrofit.Response<PostDTO> response, Retrofit retrofit) {
					if (response.isSuccess()) {
						onRequestComplete.onSuccess(response.body());
					} else {
						onRequestComplete.onFailure(app.getString(R.string.server_error));
					}
				}

				@Override
				public void onFailure(Throwable t) {
					onRequestComplete.onFailure(app.getString(R.string.unknown_failure));
				}
			});
		}
	}

	/**
	 * Fetches read posts for the stored login value. As with getFavPosts, being offline means only
	 * a toast and no callback.
	 */
	public void getReadPosts(OnRequestComplete onRequestComplete) {
		if (!app.isInternetAvailable()) {
			app.showToast("No internet connection.");
		}else {
			apiService.getReadPosts(app.getPreferences().getLoginUser()).enqueue(new Callback<ArrayList<FavoritesDTO>>() {
				@Override
				public void onResponse(retrofit.Response<ArrayList<FavoritesDTO>> response, Retrofit retrofit) {
					if (response.isSuccess()) {
						onRequestComplete.onSuccess(response.body());
					} else {
						onRequestComplete.onFailure(app.getString(R.string.server_error));
					}
				}

				@Override
				public void onFailure(Throwable t) {
					onRequestComplete.onFailure(app.getString(R.string.unknown_failure));
				}
			});
		}
	}

	/**
	 * Refreshes the stored login value without a listener. A 2xx reply stores the nonce from the
	 * LoginDTO, and every other outcome stores an empty string. setPostRead treats that empty
	 * string as a reason to skip its request.
	 */
	public void refreshAuth() {
		if (!app.isInternetAvailable()) {
			app.showToast("No internet connection.");
		}else {
			apiService.authRefresh(app.getPreferences().getLoginUser()).enqueue(new Callback<LoginDTO>() {
				@Override
				public void onResponse(retrofit.Response<LoginDTO> response, Retrofit retrofit) {
					try {
						if (response.isSuccess()) {
							// If the body is null, getNonce throws, the catch below runs and the
							// stored value is cleared.
							app.getPreferences().setLoginUser(response.body().getNonce());
						} else {
							app.getPreferences().setLoginUser("");
						}
					} catch (Exception e) {
						e.printStackTrace();
						app.getPreferences().setLoginUser("");
					}
				}

				@Override
				public void onFailure(Throwable t) {
					// Both branches clear the login value. The null check only decides whether
					// there is a throwable to log.
					if(t != null){
						t.printStackTrace();
						app.getLogger().error(t.getMessage());
						app.getPreferences().setLoginUser("");
					}else{
						app.getPreferences().setLoginUser("");
					}

				}
			});
		}
	}

	/**
	 * Has no internet check and no try block. The call is always enqueued, and an exception from
	 * the listener is not caught here.
	 */
	public void checkAppVersion(OnRequestComplete<AppVersionDTO> onRequestComplete) {
		apiService.getAppVersion().enqueue(new Callback<AppVersionDTO>() {
			@Override
			public void onResponse(retrofit.Response<AppVersionDTO> response, Retrofit retrofit) {
				if (response.isSuccess()) {
					onRequestComplete.onSuccess(response.body());
				} else {
					onRequestComplete.onFailure(app.getString(R.string.server_error));
				}
			}

			@Override
			public void onFailure(Throwable t) {
				onRequestComplete.onFailure(app.getString(R.string.unknown_failure));
			}
		});
	}

	/**
	 * The date-only version of getPostsBefore, with no id or fixed arguments. It keeps the same
	 * try-based error mapping.
	 */
	public void getCommonPostsBefore(String date, OnRequestComplete<ArrayList<PostDTO>> onRequestComplete) {
		apiService.getCommonPostBeforeDate(date).enqueue(new Callback<ArrayList<PostDTO>>() {
			@Override
			public void onResponse(retrofit.Response<ArrayList<PostDTO>> response, Retrofit retrofit) {
				try {
					if(response.isSuccess()) {
						onRequestComplete.onSuccess(response.body());
					} else {
						onRequestComplete.onFailure(app.getString(R.string.server_error));
					}
				} catch (Exception e) {
					e.printStackTrace();
					onRequestComplete.onFailure(app.getString(R.string.response_failure));
				}
			}

			@Override
			public void onFailure(Throwable t) {
				onRequestComplete.onFailure(app.getString(R.string.unknown_failure));
			}
		});
	}

	/**
	 * The date-only version of getPostsAfter. Only the date reaches the service.
	 */
	public void getCommonPostsAfter(String date, OnRequestComplete<ArrayList<PostDTO>> onRequestComplete) {
		apiService.getCommonPostAfterDate(date).enqueue(new Callback<ArrayList<PostDTO>>() {
			@Override
			public void onResponse(retrofit.Response<ArrayList<PostDTO>> response, Retrofit retrofit) {
				try {
					if(response.isSuccess()) {
						onRequestComplete.onSuccess(response.body());
					} else {
						onRequestComplete.onFailure(app.getString(R.string.server_error));
					}
				} catch (Exception e) {
					e.printStackTrace();
					onRequestComplete.onFailure(app.getString(R.string.response_failure));
				}
			}

			@Override
			public void onFailure(Throwable t) {
				onRequestComplete.onFailure(app.getString(R.string.unknown_failure));
			}
		});
	}

	/**
	 * Fetches liked posts for the stored login value. When offline the listener is never called.
	 */
	public void getLikedPosts(OnRequestComplete onRequestComplete) {
		if (!app.isInternetAvailable()) {
			app.showToast("No internet connection.");
		}else {
			apiService.getLikePosts(app.getPreferences().getLoginUser()).enqueue(new Callback<ArrayList<FavoritesDTO>>() {
				@Override
				public void onResponse(retrofit.Response<ArrayList<FavoritesDTO>> response, Retrofit retrofit) {
					if (response.isSuccess()) {
						onRequestComplete.onSuccess(response.body());
					} else {
						onRequestComplete.onFailure(app.getString(R.string.server_error));
					}
				}

				@Override
				public void onFailure(Throwable t) {
					onRequestComplete.onFailure(app.getString(R.string.unknown_failure));
				}
			});
		}
	}

	/**
	 * Runs only when online. Offline there is neither a toast nor a callback, so a caller waiting
	 * for a count gets no signal at all.
	 */
	public void getLikeCountForId(String id, final OnRequestComplete<Long> onRequestComplete) {
		if(app.isInternetAvailable()) {
			apiService.getLikeCountForID(id).enqueue(new Callback<Long>() {
				@Override
				public void onResponse(retrofit.Response<Long> response, Retrofit retrofit) {
					try {
						if(response.isSuccess()) {
							onRequestComplete.onSuccess(response.body());
						} else {
							onRequestComplete.onFailure(app.getString(R.string.server_error));
						}
					} catch (Exception e) {
						e.printStackTrace();
						onRequestComplete.onFailure(app.getString(R.string.response_failure));
					}
				}

				@Override
				public void onFailure(Throwable t) {
					onRequestComplete.onFailure(app.getString(R.string.unknown_failure));
				}
			});
		}
	}

	/**
	 * Uses the same add or remove split, offline toast and untyped listener as setFavPost, but for
	 * likes.
	 */
	public void setLikePost(String id, boolean isActive, OnRequestComplete onRequestComplete) {
		if (!app.isInternetAvailable()) {
			app.showToast("No internet connection.");
		}else{
			if(isActive){
				apiService.addLikePosts(id, app.getPreferences().getLoginUser()).enqueue(new Callback<MessageDTO>() {
					@Override
					public void onResponse(retrofit.Response<MessageDTO> response, Retrofit retrofit) {
						if(response.isSuccess()) {
							onRequestComplete.onSuccess(response.body());
						} else {
							onRequestComplete.onFailure(app.getString(R.string.server_error));
						}
					}

					@Override
					public void onFailure(Throwable t) {
						onRequestComplete.onFailure(app.getString(R.string.unknown_failure));
					}
				});
			}else{
				apiService.deleteLikePosts(id,app.getPreferences().getLoginUser()).enqueue(new Callback<MessageDTO>() {
					@Override
					public void onResponse(retrofit.Response<MessageDTO> response, Retrofit retrofit) {
						if(response.isSuccess()) {
							onRequestComplete.onSuccess(response.body());
						} else {
							onRequestComplete.onFailure(app.getString(R.string.server_error));
						}
					}

					@Override
					public void onFailure(Throwable t) {
						onRequestComplete.onFailure(app.getString(R.string.unknown_failure));
					}
				});
			}
		}
	}
}

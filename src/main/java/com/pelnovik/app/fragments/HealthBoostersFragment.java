/*
 * Shows popular diseases fetched from the API in two lists, one horizontal and one vertical, and
 * switches to a food results list when the user taps a disease or submits a search query.
 * onCreateView inflates the layout once and keeps it for later calls, rebinding the widget fields
 * each time. onActivityCreated does one-time setup: it configures the lists, then either shows the
 * cached disease list or fetches it. Both adapters share the single popularDiseases list, and one
 * food adapter is reused for every result set. Network availability is stored in App through event
 * bus updates received between onStart and onStop, and each request path reads it first.
 */
package com.pelnovik.app.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnTextChanged;

import com.pelnovik.app.R;
import com.pelnovik.app.adapters.FoodDiseaseAdapter;
import com.pelnovik.app.adapters.PopularDiseasesAdapter;
import com.pelnovik.app.api.APIHelper;
import com.pelnovik.app.config.App;
import com.pelnovik.app.dtos.DiseaseDTO;
import com.pelnovik.app.dtos.FoodDTO;
import com.pelnovik.app.events.NetworkStateChangeEvent;
import com.pelnovik.app.utils.Common;
import com.pelnovik.app.utils.DataCache;

import java.util.ArrayList;

public class HealthBoostersFragment  extends Fragment {

    @Bind(R.id.search_edit_text)
    EditText etSearch;
    @Bind(R.id.clear_button_image_view)
    ImageView ivClearButton;
    @Bind(R.id.popular_horizontal_recycler_view)
    RecyclerView rvPopularHorizontal;
    @Bind(R.id.count_text_view)
    TextView tvCountTitle;
    @Bind(R.id.progress_bar)
    ProgressBar progressBar ;
    @Bind(R.id.popular_vertical_recycler_view)
    RecyclerView rvPopularVertical;
    @Bind(R.id.foods_recycler_view)
    RecyclerView rvFoods;
    @Bind(R.id.popular_searches_container)
    ViewGroup vgPopularSearches;
    @Bind(R.id.nested_scroll_view)
    NestedScrollView mNestedScrollView;
    /**
     * Keeps the inflated layout so that later onCreateView calls return the same view tree,
     * together with its adapters and list state.
     */
    private View view;
    private App app;
    private Activity activity;
    private ProgressDialog progressDialog;

    /**
     * Stays null until a fetch returns a non-empty list, so a non-null value means initAdapters
     * has already run on it.
     */
    private ArrayList<DiseaseDTO> popularDiseases = null;
    private PopularDiseasesAdapter popularDiseasesHorizontalAdapter;
    private PopularDiseasesAdapter popularDiseasesVerticalAdapter;
    private FoodDiseaseAdapter foodDiseaseAdapter;
    /**
     * Ensures the one-time setup in onActivityCreated runs only once per fragment instance. Layout
     * managers set on the kept lists therefore stay in place.
     */
    private boolean isActivityCreated = false;


    /**
     * Returns null until onCreateView has bound the fields.
     */
    public EditText getSearchEditText() {
        return etSearch;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_health_boosters, container, false);

            // Adapters are dropped only with a new view. A kept view keeps its lists, so the
            // adapters they show stay in use. They are rebuilt when getPopularDiseases succeeds.
            popularDiseasesHorizontalAdapter = null;
            popularDiseasesVerticalAdapter = null;
            foodDiseaseAdapter = null;
        }

        // Binding runs on every call, even for a kept view, so the fields always refer to the
        // widgets of the view being returned.
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(!isActivityCreated) {
            isActivityCreated = true;
            app = (App) getActivity().getApplication();
            activity = getActivity();

            // This single dialog serves both food requests. Each success or failure callback
            // dismisses it.
            progressDialog = Common.getProgressDialog(activity, R.string.loading);

            app.checkInternetConnection();

            Common.showInterstitialAd(activity, app);

        /*
         * An RecyclerView is a more advanced and flexible version of ListView.
         * This setting can improve performance if you know that changes
         * in content do not change the child layout size in the RecyclerView.
         */

            rvPopularHorizontal.setHasFixedSize(true);
            rvPopularVertical.setHasFixedSize(true);
            rvFoods.setHasFixedSize(true);

            rvPopularHorizontal.setLayoutManager(
                    new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            rvPopularVertical.setLayoutManager(
                    new LinearLayoutManager(activity));
            rvFoods.setLayoutManager(
                    new LinearLayoutManager(activity));
            // The vertical list lies inside the NestedScrollView, so turning off its own nested
            // scrolling makes it scroll along with the outer container.
            rvPopularVertical.setNestedScrollingEnabled(false);

            // There are three cases: a cached list is shown without a request, a device that is
            // online fetches the list, and an offline device only gets a toast and an empty
            // screen.
            if (popularDiseases != null) {
                loadPopularDiseases();
            } else if (app.isInternetAvailable()) {
                getPopularDiseases();
            } else {
                app.showToast("No internet connection.");
            }
        }
    }

    @OnEditorAction(R.id.search_edit_text)
    public boolean onEditorAction(EditText v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Any other action returns false, which leaves the event for default handling. The
        // keyboard is hidden and the horizontal selection cleared before the query is checked. For
        // example, "  " trims to empty, sends no request and is still reported as handled.
        if (EditorInfo.IME_ACTION_SEARCH == actionId || EditorInfo.IME_ACTION_DONE == actionId) {
            Common.hideKeyboard(activity, v);
            if (popularDiseasesHorizontalAdapter != null) {
                popularDiseasesHorizontalAdapter.deselectKeyword();
            }
            String query = v.getText().toString().trim();
            if (!TextUtils.isEmpty(query)) {
                searchFoodsForQuery(query);
            }
            handled = true;
        }
        return handled;
    }

    @OnTextChanged(R.id.search_edit_text)
    public void onSearchTextChanged(CharSequence text) {
        // Only an empty text hides the button. Text of spaces alone counts as non-empty and keeps
        // the button visible.
        if (text.length() == 0) {
            ivClearButton.setVisibility(View.GONE);
        } else {
            ivClearButton.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.clear_button_image_view)
    public void onClearButtonClick() {
        // TextView treats null text as empty, so this fires onSearchTextChanged with length 0 and
        // hides the button. The food results on screen are left as they are.
        etSearch.setText(null);
    }

    /**
     * The progress bar is hidden after either outcome. A null or empty result changes nothing
     * else, so popularDiseases stays null.
     */
    private void getPopularDiseases() {
        progressBar.setVisibility(View.VISIBLE);
        app.getAPIHelper().getDisease(new APIHelper.OnRequestComplete<ArrayList<DiseaseDTO>>() {
            @Override
            public void onSuccess(ArrayList<DiseaseDTO> diseaseDTOs) {
                if (diseaseDTOs != null && diseaseDTOs.size() > 0) {
                    popularDiseases = diseaseDTOs;
                    // The adapters must exist before loadPopularDiseases attaches them to the
                    // lists.
                    initAdapters();
                    loadPopularDiseases();
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(String errorMessage) {
                app.showToast(errorMessage);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Both adapters wrap the same popularDiseases list, so a position means the same disease in
     * either list. The boolean argument is true for the horizontal adapter and false for the
     * vertical one.
     */
    private void initAdapters() {
        popularDiseasesHorizontalAdapter = new PopularDiseasesAdapter(activity, popularDiseases, true, new PopularDiseasesAdapter.Listener() {
            @Override
            public void onDiseaseClick(int position, DiseaseDTO diseaseDTO) {
                if (app.isInternetAvailable()) {
                    getFoodsForDisease(diseaseDTO, position);
                } else {
                    app.showToast("No internet connection.");
                    // When offline, a tap clears the horizontal selection and empties any food
                    // results that are showing.
                    popularDiseasesHorizontalAdapter.deselectKeyword();
                    if (foodDiseaseAdapter != null) {
                        foodDiseaseAdapter.removeFoods();
                    }
                }
            }
        });
        popularDiseasesVerticalAdapter = new PopularDiseasesAdapter(activity, popularDiseases, false, new PopularDiseasesAdapter.Listener() {
            @Override
            public void onDiseaseClick(int position, DiseaseDTO diseaseDTO) {
                if (app.isInternetAvailable()) {
                    // The shared DataCache value is set to 1 only on an online tap in the vertical
                    // list.
                    DataCache.stackValueOfHealthBoosters=1;
                    if (popularDiseasesHorizontalAdapter != null) {
                        // Because both adapters hold the same list, the vertical list's position
                        // can be reused directly to mark the same disease in the horizontal list.
                        popularDiseasesHorizontalAdapter.selectKeyword(position);
                    }
                    getFoodsForDisease(diseaseDTO, position);
                } else {
                    app.showToast("No internet connection.");
                }
            }
        });
    }

    // Shows the popular diseases lists and hides the food results
    public void loadPopularDiseases() {

        mNestedScrollView.setVisibility(View.VISIBLE);
        if (vgPopularSearches != null) {
            vgPopularSearches.setVisibility(View.GONE);
        }
        tvCountTitle.setVisibility(View.GONE);
        rvFoods.setVisibility(View.GONE);
        // Adapters that are still null here leave the lists empty.
        rvPopularVertical.setAdapter(popularDiseasesVerticalAdapter);
        rvPopularHorizontal.setAdapter(popularDiseasesHorizontalAdapter);
    }

    /**
     * position is kept so that, once the response arrives, the horizontal list scrolls to the
     * tapped disease on both success and failure.
     */
    private void getFoodsForDisease(DiseaseDTO diseaseDTO, final int position) {
        progressDialog.show();
        app.getAPIHelper().getFoodsForDisease(diseaseDTO.getTaxonomy(), diseaseDTO.getSlug(),
                new APIHelper.OnRequestComplete<ArrayList<FoodDTO>>() {
                    @Override
                    public void onSuccess(ArrayList<FoodDTO> foodDTOs) {
                        progressDialog.dismiss();
                        // As for a search, an empty result still shows the results screen with a
                        // count of 0. Five foods, for example, fill the count string with 5.
                        if (foodDTOs != null) {
                            mNestedScrollView.setVisibility(View.GONE);
                            vgPopularSearches.setVisibility(View.VISIBLE);
                            tvCountTitle.setVisibility(View.VISIBLE);
                            rvFoods.setVisibility(View.VISIBLE);
                            tvCountTitle
                                    .setText(activity.getString(R.string.health_booster_results, foodDTOs.size()));
                            // The first result creates the adapter and attaches it. Later results
                            // are handed to that same adapter through loadFoods.
                            if (foodDiseaseAdapter == null) {
                                foodDiseaseAdapter = new FoodDiseaseAdapter(activity, foodDTOs);
                                rvFoods.setAdapter(foodDiseaseAdapter);
                            } else {
                                foodDiseaseAdapter.loadFoods(foodDTOs);
                            }
                            // RecyclerView throws if it is notified of a data change while
                            // computing its layout, so the refresh is skipped in that state.
                            if (!rvFoods.isComputingLayout()) {
                                foodDiseaseAdapter.notifyDataSetChanged();
                            }
                        }
                        // Posting defers the scroll until the list has laid out.
                        rvPopularHorizontal.post(new Runnable() {
                            public void run() {
                                rvPopularHorizontal.smoothScrollToPosition(position);
                            }
                        });
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        progressDialog.dismiss();
                        app.showToast(errorMessage);
                        // The list scrolls even on failure, so the tapped disease stays in view.
                        rvPopularHorizontal.post(new Runnable() {
                            public void run() {
                                rvPopularHorizontal.smoothScrollToPosition(position);
                            }
                        });
                    }
                });
    }

    /**
     * Produces the same results screen and count as getFoodsForDisease. It does not scroll the
     * horizontal list, since a typed query has no position in it.
     */
    private void searchFoodsForQuery(String query) {
        progressDialog.show();
        app.getAPIHelper().searchFoodsForQuery(query, new APIHelper.OnRequestComplete<ArrayList<FoodDTO>>() {
            @Override
            public void onSuccess(ArrayList<FoodDTO> foodDTOs) {
                progressDialog.dismiss();
                // A null result leaves the current screen unchanged. An empty list switches to the
                // results view with a count of 0.
                if (foodDTOs != null) {
                    mNestedScrollView.setVisibility(View.GONE);
                    vgPopularSearches.setVisibility(View.VISIBLE);
                    tvCountTitle.setVisibility(View.VISIBLE);
                    rvFoods.setVisibility(View.VISIBLE);
                    tvCountTitle.setText(activity.getString(R.string.health_booster_results, foodDTOs.size()));
                    if (foodDiseaseAdapter == null) {
                        foodDiseaseAdapter = new FoodDiseaseAdapter(activity, foodDTOs);
                        rvFoods.setAdapter(foodDiseaseAdapter);
                    } else {
                        foodDiseaseAdapter.loadFoods(foodDTOs);
                    }
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                progressDialog.dismiss();
                app.showToast(errorMessage);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // app is first set in onActivityCreated, which runs before onStart, so it is ready for
        // this call. Pairing registration with onStop limits event delivery to the time the
        // fragment is started.
        app.getEventBus().register(this);
    }

    @Override
    public void onStop() {
        app.getEventBus().unregister(this);

        super.onStop();
    }

    /**
     * Called by the event bus for each network state change while the fragment is registered. It
     * stores the flag in App, where onActivityCreated and the disease click handlers read it.
     */
    public void onEvent(NetworkStateChangeEvent event) {
        app.setIsInternetAvailable(event.isInternetAvailable());
    }
}

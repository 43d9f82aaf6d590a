/*
 * Navigation drawer fragment that builds one row per menu tag into a categories container and an
 * others container, highlights the selected row and reports clicks to a host listener.
 * onCreateView inflates the layout and binds both containers. onActivityCreated then creates the
 * shared click listener before building the rows, so every row gets a non-null listener. Selection
 * state lives in mSelectedMenuTag and vPreviousSelected: initDrawerMenus resets and rebuilds it,
 * and the click handler updates it. The notifications row keeps a reference to its count text so
 * that setNotificationCount can update it without a rebuild.
 */
package com.pelnovik.app.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pelnovik.app.R;
import com.pelnovik.app.config.App;
import com.pelnovik.app.models.DrawerMenu;

public class DrawerFragment extends Fragment {
    /**
     * Tag drawn as selected whenever the rows are built; it changes on accessible clicks and
     * through setSelectedMenu.
     */
    private DrawerMenu.Tag mSelectedMenuTag = DrawerMenu.Tag.HEALTH_BENEFITS;
    /**
     * One listener shared by every row, created in onActivityCreated before the first build.
     */
    private View.OnClickListener onMenuClickListener;
    private OnDrawerMenuClickListener onDrawerMenuClickListener;
    /**
     * Row view currently drawn as selected. The click handler compares against it by identity, so
     * clicking the selected row again only closes the drawer.
     */
    private View vPreviousSelected = null;

    /**
     * Kept here so the count survives rebuilds; initDrawerMenus writes it into each newly inflated
     * notifications row.
     */
    private int notificationCount = 0;
    /**
     * Count view of the notifications row from the latest build; null until rows have been built
     * once.
     */
    private TextView tvNotificationCount;
    @Bind(R.id.categories_menu_container)
    ViewGroup vgCategoriesContainer;
    @Bind(R.id.others_menu_container)
    ViewGroup vgOthersContainer;

    public DrawerMenu.Tag getSelectedMenuTag() {
        return mSelectedMenuTag;
    }

    /**
     * Stores the tag and rebuilds all rows only while attached to an activity; otherwise the
     * stored tag is applied when onActivityCreated builds the rows.
     */
    public void setSelectedMenu(DrawerMenu.Tag menuTag) {
        mSelectedMenuTag = menuTag;
        if (getActivity() != null) {
            initDrawerMenus();
            // Requests a garbage collection after the old row views have been discarded by the
            // rebuild.
            System.gc();
        }
    }

    public void setOnDrawerMenuClickListener(OnDrawerMenuClickListener onDrawerMenuClickListener) {
        this.onDrawerMenuClickListener = onDrawerMenuClickListener;
    }

    /**
     * Stores the count and shows it at once if the notifications row exists; a count of 3 displays
     * "3".
     */
    public void setNotificationCount(int notificationCount) {
        this.notificationCount = notificationCount;

        if (tvNotificationCount != null) {
            this.tvNotificationCount.setText(String.valueOf(notificationCount));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_drawer, container, false);
        // Fills the two @Bind containers through the generated binder; initDrawerMenus needs them
        // non-null.
        ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // On every click the drawer is closed first, including clicks on the row that is already
        // selected.
        onMenuClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // on close drawer
                if (DrawerFragment.this.onDrawerMenuClickListener != null) {
                    DrawerFragment.this.onDrawerMenuClickListener.closeDrawer();
                }

                // selection
                if (v != vPreviousSelected) {
                    // Only clicks on a different row get here; each row's tag holds the DrawerMenu
                    // that initDrawerMenus attached to it.
                    final DrawerMenu drawerMenu = (DrawerMenu) v.getTag();

                    // READ and FAVOURITES need a non-empty login user, while RATE_US and SHARE
                    // never take the highlight; all other tags are accessible.
                    boolean isMenuAccessible = true;
                    // menu accessible
                    switch (drawerMenu.getTag()) {
                        case READ:
                        case FAVOURITES:
                            if (App.getInstance().getPreferences().getLoginUser().isEmpty()) {
                                isMenuAccessible = false;
                            }
                            break;
                        case RATE_US:
                            isMenuAccessible = false;
                            break;
                        case SHARE:
                            isMenuAccessible = false;
                            break;
                    }

                    // An accessible click moves the highlight from the previous row to this one
                    // and records its tag as selected.
                    if (isMenuAccessible) {
                        // selection
                        TextView tvMenuTitle = ButterKnife.findById(v, R.id.menu_title_text_view);
                        ImageView ivMenuIcon = ButterKnife.findById(v, R.id.menu_icon_image_view);

                        // un-select previous
                        if (vPreviousSelected != null) {
                            // The previous row is restored to the default colour and icon taken
                            // from its own DrawerMenu.
                            DrawerMenu previousDrawerMenu = (DrawerMenu) vPreviousSelected.getTag();
                            vPreviousSelected.setSelected(false);

                            // find views
                            TextView tvPreviousMenuTitle = ButterKnife.findById(vPreviousSelected, R.id.menu_title_text_view);
                            ImageView ivPreviousMenuIcon = ButterKnife.findById(vPreviousSelected, R.id.menu_icon_image_view);

                            // set colours and icons
                            tvPreviousMenuTitle.setTextColor(ContextCompat.getColor(getActivity(), previousDrawerMenu.getDefaultTextColorResId()));
                            ivPreviousMenuIcon.setImageResource(previousDrawerMenu.getDefaultIconResId());
                        }

                        // select current
                        v.setSelected(true);

                        // set colours and icons
                        tvMenuTitle.setTextColor(ContextCompat.getColor(getActivity(), drawerMenu.getSelectedTextColorResId()));
                        ivMenuIcon.setImageResource(drawerMenu.getSelectedIconResId());

                        // set previous
                        vPreviousSelected = v;

                        // select menu
                        mSelectedMenuTag = drawerMenu.getTag();
                    }

                    // The host hears about every newly clicked row, including ones whose highlight
                    // did not move because they were not accessible.
                    if (DrawerFragment.this.onDrawerMenuClickListener != null) {
                        DrawerFragment.this.onDrawerMenuClickListener.onDrawerMenuClick(drawerMenu);
                    }
                }
            }
        };

        initDrawerMenus();
    }

    /**
     * Needs the containers bound and an attached activity. It discards all rows and inflates them
     * again, so the highlight and the notification count are redrawn from the fields.
     */
    private void initDrawerMenus() {
        // clear containers before rebuilding the menus
        vgCategoriesContainer.removeAllViews();
        vgOthersContainer.removeAllViews();
        // Reset because the old row views are gone; it is set again below if a row matches
        // mSelectedMenuTag.
        vPreviousSelected = null;

        // add menu items
        LayoutInflater inflater = getActivity().getLayoutInflater();
        String title = null;
        DrawerMenu drawerMenu = null;
        View viewDrawerMenu;

        // Rows appear in the enum's declaration order; each case chooses the title, the icons and
        // which container the row joins.
        for (DrawerMenu.Tag tag : DrawerMenu.Tag.values()) {
            // The categories container is passed only for layout params and the row is not
            // attached; the switch adds it to one of the two containers.
            viewDrawerMenu = inflater.inflate(R.layout.item_drawer_menu, vgCategoriesContainer, false);
            switch (tag) {
                case HEALTH_BENEFITS:
                    title = getString(R.string.health_benefits);
                    drawerMenu = new DrawerMenu(title, R.color.text, R.color.theme_primary, R.mipmap.ic_health_benefits, R.mipmap.ic_health_benefits, tag);
                    vgCategoriesContainer.addView(viewDrawerMenu);
                    break;
                case NUTRITION_NEWS:
                    title = getString(R.string.nutrition_news);
                    drawerMenu = new DrawerMenu(title, R.color.text, R.color.theme_primary, R.mipmap.ic_nutrition_news, R.mipmap.ic_nutrition_news, tag);
                    vgCategoriesContainer.addView(viewDrawerMenu);
                    break;
                case HOME_REMEDIES:
                    title = getString(R.string.home_remedies);
                    drawerMenu = new DrawerMenu(title, R.color.text, R.color.theme_primary, R.mipmap.ic_home_remedies, R.mipmap.ic_home_remedies, tag);
                    vgCategoriesContainer.addView(viewDrawerMenu);
                    break;
                case HEALTH_TIPS:
                    title = getString(R.string.quick_tips);
                    drawerMenu = new DrawerMenu(title, R.color.text, R.color.theme_primary, R.mipmap.ic_health_tips, R.mipmap.ic_health_tips, tag);
                    vgCategoriesContainer.addView(viewDrawerMenu);
                    break;
                case COMMON_FEEDS:
                    title = getString(R.string.common_feeds);
                    drawerMenu = new DrawerMenu(title, R.color.text, R.color.theme_primary, R.mipmap.ic_common_feeds, R.mipmap.ic_common_feeds, tag);
                    vgCategoriesContainer.addView(viewDrawerMenu);
                    break;
                case NOTIFICATIONS:
                    title = getString(R.string.notifications);
                    drawerMenu = new DrawerMenu(title, R.color.text, R.color.theme_primary, R.mipmap.ic_notifications, R.mipmap.ic_notifications, tag);
                    // The notifications row makes its count view visible and keeps it in
                    // tvNotificationCount for later updates.
                    tvNotificationCount = ButterKnife.findById(viewDrawerMenu, R.id.notification_count_text_view);
                    tvNotificationCount.setVisibility(View.VISIBLE);
                    tvNotificationCount.setText(String.valueOf(notificationCount));
                    vgCategoriesContainer.addView(viewDrawerMenu);
                    break;

                case FAVOURITES:
                    title = getString(R.string.favourites);
                    drawerMenu = new DrawerMenu(title, R.color.text, R.color.theme_primary,
                            R.mipmap.ic_fav_yellow_filled, R.mipmap.ic_fav_yellow_filled, tag);
                    vgOthersContainer.addView(viewDrawerMenu);
                    break;

                case READ:
                    title = getString(R.string.read);
                    drawerMenu = new DrawerMenu(title, R.color.text, R.color.theme_primary,
                            R.mipmap.ic_read, R.mipmap.ic_read, tag);
                    vgOthersContainer.addView(viewDrawerMenu);
                    break;

                case SHARE:
                    title = getString(R.string.share);
                    drawerMenu = new DrawerMenu(title, R.color.text, R.color.theme_primary,
                            R.mipmap.ic_share, R.mipmap.ic_share, tag);
                    vgOthersContainer.addView(viewDrawerMenu);
                    break;

                case RATE_US:
                    title = getString(R.string.rate_us);
                    drawerMenu = new DrawerMenu(title, R.color.text, R.color.theme_primary,
                            R.mipmap.ic_rate_new, R.mipmap.ic_rate_new, tag);
                    vgOthersContainer.addView(viewDrawerMenu);
                    break;
                case ABOUT_US:
                    title = getString(R.string.about_us);
                    drawerMenu = new DrawerMenu(title, R.color.text, R.color.theme_primary, R.mipmap.ic_about_us, R.mipmap.ic_about_us, tag);
                    vgOthersContainer.addView(viewDrawerMenu);
                    break;
            }

            // find views
            TextView tvMenuTitle = ButterKnife.findById(viewDrawerMenu, R.id.menu_title_text_view);
            ImageView ivMenuIcon = ButterKnife.findById(viewDrawerMenu, R.id.menu_icon_image_view);

            // highlight already selected
            if (tag == mSelectedMenuTag) {
                ivMenuIcon.setImageResource(drawerMenu.getSelectedIconResId());
                tvMenuTitle.setTextColor(ContextCompat.getColor(getActivity(), drawerMenu.getSelectedTextColorResId()));
                viewDrawerMenu.setSelected(true);

                vPreviousSelected = viewDrawerMenu;
            } else {
                ivMenuIcon.setImageResource(drawerMenu.getDefaultIconResId());
                tvMenuTitle.setTextColor(ContextCompat.getColor(getActivity(), drawerMenu.getDefaultTextColorResId()));
                viewDrawerMenu.setSelected(false);
            }

            // The listener and tag are set on every row; the click handler reads the DrawerMenu
            // back from the tag.
            tvMenuTitle.setText(title);
            viewDrawerMenu.setOnClickListener(onMenuClickListener);
            viewDrawerMenu.setTag(drawerMenu);
        }
    }

    // =================================================================================================================================================

    // callback
    public interface OnDrawerMenuClickListener {
        /**
         * Called after closeDrawer, and only when the clicked row is not the one currently
         * selected.
         */
        void onDrawerMenuClick(DrawerMenu drawerMenu);

        /**
         * Called on every row click, before any change to the selection.
         */
        void closeDrawer();
    }
}

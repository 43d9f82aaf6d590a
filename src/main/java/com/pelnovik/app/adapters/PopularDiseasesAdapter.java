/*
 * Shows diseases either as selectable keyword chips or as rows with a name and picture, and a
 * constructor flag fixes which. In chip mode the selection is held twice, as a position and as the
 * chip view drawn selected. selectKeyword, deselectKeyword, binding and chip taps keep the two in
 * step as views are recycled. In both modes a tap passes the position and the disease to the
 * Listener, except a tap on the chip already drawn selected.
 */
package com.pelnovik.app.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelnovik.app.R;
import com.pelnovik.app.dtos.DiseaseDTO;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

@SuppressLint("RecyclerView")
public class PopularDiseasesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private ArrayList<DiseaseDTO> diseaseDTOs;
    private Listener listener;
    /**
     * Picks the layout and holder type for every row; onCreateViewHolder ignores the view type.
     */
    private boolean isKeywordAdapter = false;
    /**
     * -1 when nothing is selected.
     */
    private int selectedKeywordPosition = -1;
    /**
     * The chip view currently drawn selected. It is null when none is, or when that view has been
     * rebound to another keyword.
     */
    private View vSelectedKeyword = null;

    public PopularDiseasesAdapter(Activity activity, ArrayList<DiseaseDTO> diseaseDTOs, boolean isKeywordAdapter, Listener listener) {
        this.activity = activity;
        // The list is kept, not copied, so later changes to it show up once the adapter is
        // notified.
        this.diseaseDTOs = diseaseDTOs;
        this.isKeywordAdapter = isKeywordAdapter;
        this.listener = listener;
    }

    /**
     * This clears the chip drawn as selected, records the position and rebinds it. Binding that
     * row then marks it and records its view.
     */
    public void selectKeyword(int position){
        deselectKeyword();
        selectedKeywordPosition = position;
        notifyItemChanged(position);
    }

    /**
     * Clears the recorded view, if any, and the stored position.
     */
    public void deselectKeyword(){
        if(vSelectedKeyword != null) {
            vSelectedKeyword.setSelected(false);
            vSelectedKeyword = null;
        }
        selectedKeywordPosition = -1;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (diseaseDTOs != null) {
            count = diseaseDTOs.size();
        }
        return count;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return isKeywordAdapter ? new KeywordViewHolder(activity.getLayoutInflater().inflate(R.layout.popular_searches_keyword, parent, false))
                : new DetailViewHolder(activity.getLayoutInflater().inflate(R.layout.item_popular_searches_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (isKeywordAdapter) {
            KeywordViewHolder keywordViewHolder = (KeywordViewHolder) viewHolder;
            keywordViewHolder.position = position;
            ((TextView)keywordViewHolder.itemView).setText(diseaseDTOs.get(position).getName());
            if (selectedKeywordPosition > -1 && position ==selectedKeywordPosition) {
                keywordViewHolder.itemView.setSelected(true);
                // Recording the view here lets a later deselect or tap clear the right chip.
                vSelectedKeyword = keywordViewHolder.itemView;
            } else {
                keywordViewHolder.itemView.setSelected(false);
                // A selected chip's view that now shows another keyword is no longer the selection.
                if (keywordViewHolder.itemView == vSelectedKeyword) {
                    vSelectedKeyword = null;
                }
            }
        } else {
            DetailViewHolder detailViewHolder = (DetailViewHolder) viewHolder;
            detailViewHolder.position = position;
            DiseaseDTO diseaseDTO = diseaseDTOs.get(position);
            detailViewHolder.tvDiseaseName.setText(diseaseDTO.getName());
            // Rows without an image link show the placeholder, sized and fitted the same way as a
            // loaded image.
            if (diseaseDTO.getMeta() != null && !TextUtils.isEmpty(diseaseDTO.getMeta().getDisease_image())) {
                Picasso.with(activity).load(diseaseDTO.getMeta().getDisease_image())
                        .placeholder(R.mipmap.ad_image_placeholder)
                        .error(R.mipmap.ad_image_placeholder)
                        .resize(120, 120)
                        .centerInside()
                        .into(detailViewHolder.ivIcon);
            } else {
                Picasso.with(activity).load(R.mipmap.ad_image_placeholder).resize(120, 120).centerInside().into(detailViewHolder.ivIcon);
            }
        }
    }

    class KeywordViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        int position;

        public KeywordViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A tap on the chip already selected does nothing, so the listener hears of each
            // selection once. No rebind happens; only the views' selected flags change.
            if (v != vSelectedKeyword) {
                if (vSelectedKeyword != null) {
                    vSelectedKeyword.setSelected(false);
                }
                v.setSelected(true);
                vSelectedKeyword = v;
                selectedKeywordPosition = position;
                if (listener != null) {
                    listener.onDiseaseClick(position, diseaseDTOs.get(position));
                }
            }
        }
    }

    class DetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView tvDiseaseName;
        final ImageView ivIcon;
        int position;

        public DetailViewHolder(View v) {
            super(v);
            tvDiseaseName = ButterKnife.findById(v, R.id.disease_name_textview);
            ivIcon = ButterKnife.findById(v, R.id.icon);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Detail rows report every tap, repeats included.
            if (listener != null) {
                listener.onDiseaseClick(position, diseaseDTOs.get(position));
            }
        }
    }

    public interface Listener {
        void onDiseaseClick(int position, DiseaseDTO diseaseDTO);
    }
}

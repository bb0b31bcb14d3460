/*
 * RecyclerView adapter that mixes native ad views with data items, showing the data in batches.
 * setData either copies data straight into items or, with ads on, queues it in pendingData and
 * calls insertAds, which appends an ad and the next adInterval items; binding the last row queues
 * another batch. Ads that arrive later come back through isViewValid and are placed by
 * insertAdView. items therefore holds both Views and data objects.
 */
package com.lordavia.common.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lordavia.ads.AdLog;
import com.lordavia.ads.NativeAdService;
import com.lordavia.common.AppBroadcasts;
import com.lordavia.common.ad.NativeAdManager;
import com.lordavia.shortvideoeditor.R;

import java.util.ArrayList;
import java.util.List;

public class AdRecyclerAdapter<T> extends RecyclerView.Adapter {
    protected int adInterval = 4;
    private Context context;
    public final LayoutInflater inflater;
    private List<Object> items = new ArrayList<>();
    private List<Object> pendingData = new ArrayList<>();
    /**
     * Size of the data from the last setData call with ads on; batch loading on bind runs only
     * when it exceeds adInterval.
     */
    private int dataCount = 0;
    private boolean useAds = true;

    public AdRecyclerAdapter(Context context, boolean useAds) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.useAds = useAds;
    }

    public void setData(List<T> data) {
        items.clear();
        if (useAds) {
            pendingData.clear();
            if (data != null) {
                pendingData.addAll(data);
            }
            dataCount = pendingData.size();
            // The ad can arrive now as the returned view or later through isViewValid; the late
            // path places it at index 1, right after the first shown item.
            View ad = NativeAdManager.getInstance().createView(NativeAdManager.bigListAd,
                    new NativeAdService.AdViewListener() {

                @Override
                public boolean isViewValid(View adView) {
                    AdLog.debug("onLoadAdView setData  adView:" + adView);
                    if (adView != null) {
                        return insertAdView(0, adView);
                    }
                    return false;
                }

                @Override
                public void onAdLoaded() {

                }
            });
            insertAds(0, ad);
        } else {
            if (data != null) {
                items.addAll(data);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        return new AdViewHolder(inflater.inflate(getItemLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder.getItemViewType() == 1) {
            AdViewHolder holder = (AdViewHolder) viewHolder;
            View adView = (View) items.get(position);

            // A View can have only one parent, so the ad is detached from its previous
            // LinearLayout holder before being added here.
            if (adView.getParent() != null && adView.getParent() instanceof LinearLayout) {
                LinearLayout parent = (LinearLayout) adView.getParent();
                parent.removeAllViews();
            }
            holder.root.removeAllViews();
            holder.root.addView(adView);
        }

        // Reaching the last row loads the next batch at the end. Example: 10 items, interval 4 and
        // ads returned at once give ad+4, then ad+4, then ad+2.
        if (useAds && dataCount > adInterval) {
            if (position == items.size() - 1) {
                loadMoreAds(position + 1);
            }
        }
    }

    /**
     * Subclasses may supply another layout, but it must contain a LinearLayout with id root, which
     * AdViewHolder looks up.
     */
    protected int getItemLayoutId() {
        return R.layout.express_ad_view_item;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public T getItem(int index) {
        Object object = items.get(index);
        if (object instanceof View) {
            return null;
        }
        return (T) object;
    }

    private class AdViewHolder extends RecyclerView.ViewHolder {
        LinearLayout root;

        AdViewHolder(View view) {
            super(view);
            root = view.findViewById(R.id.root);
        }
    }

    private boolean insertAdView(final int position, View adView) {
        Intent intent = new Intent();
        intent.setAction(AppBroadcasts.ACTION_REFRESH_VIDEO);
        intent.putExtra("Insertadsuccess", true);
        AppBroadcasts.sendBroadcast(intent);
        // The broadcast above goes out whether or not the insert succeeds. Position 0 is the ad
        // from setData: it goes after the first item when items is non-empty, otherwise it becomes
        // the only row.
        if (position == 0) {
            int index = position;

            if (items.size() > 0) {
                index = 1;
                items.add(index, adView);
            } else {
                items.add(adView);
            }
            notifyItemInserted(index);
            return true;
        } else if (items.size() > position) {
            items.add(position, adView);
            notifyItemInserted(position);
            return true;
        }

        return false;
    }

    private void loadMoreAds(final int position) {
        insertAds(position, null);
    }

    private void insertAds(final int position, View acceptedView) {
        // With ads on and data given, an emptied queue ends paging; with no data at all, an
        // ad-only row can still be added.
        if (dataCount > 0) {
            if (pendingData.size() == 0) {
                return;
            }
        }
        // Position 0 comes from setData, which cleared items, so a full refresh is needed; later
        // batches are appended at the old end, so a range insert from there is enough.
        boolean inserted = position != 0;
        View adView;
        int count = 0;
        if (position > 0) {
            adView = NativeAdManager.getInstance().createView(NativeAdManager.bigListAd,
                    new NativeAdService.AdViewListener() {
                        @Override
                        public boolean isViewValid(View adView) {
                            AdLog.debug("onLoadAdView position:" + position);
                            return insertAdView(position, adView);
                        }

                        @Override
                        public void onAdLoaded() {

                        }
                    });
            if (adView != null) {
                AdLog.debug("getAdView ad:" + adView + " position=" + position);
                items.add(adView);
                count++;
            }
        } else {
            AdLog.debug("getAdView adView:" + acceptedView);
            if (acceptedView != null) {
                items.add(acceptedView);
                count++;
            }
        }
        if (pendingData.size() > adInterval) {
            for (int i = 0; i < adInterval; i += 1) {
                items.add(pendingData.remove(0));
                count++;
            }
        } else {
            count += pendingData.size();
            items.addAll(pendingData);
            pendingData.clear();
        }
        final boolean rangeInsert = inserted;
        final int insertedCount = count;
        // The notification is posted rather than sent directly because insertAds can run inside
        // onBindViewHolder while the RecyclerView is laying out; the Handler uses the calling
        // thread's looper.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (rangeInsert) {
                    notifyItemRangeInserted(position, insertedCount);
                } else {
                    notifyDataSetChanged();
                }
            }
        }, 3);
    }
}

/*
 * Shows a list of ERFile entries in a RecyclerView, with an ad banner as the first row whenever
 * the list has entries, and narrows that list by a search term. setData stores the full list and a
 * copy already narrowed by the term. getFilter narrows the full list again off the UI thread and
 * publishes the result to the adapter and to an OnFilterListener. Matching ignores accents and
 * case in both the term and the title, and the matched characters of each file name are colored
 * with the accent span. Checkbox clicks, row clicks and long clicks tag the clicked view with its
 * ERFile and hand it to the listeners set through the setters.
 */
package com.norbelia.fileexplorer.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.norbelia.common.activity.TXWebViewActivity;
import com.norbelia.common.view.TXAdView;
import com.norbelia.fileexplorer.BuildConfig;
import com.norbelia.fileexplorer.ERApplication;
import com.norbelia.fileexplorer.R;
import com.norbelia.fileexplorer.dao.ERFile;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class FileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

        /**
         * View type codes. getItemViewType returns only TYPE_HEADER and TYPE_ITEM.
         */
        protected static final int TYPE_FOOTER = Integer.MIN_VALUE + 2;
        protected static final int TYPE_HEADER = Integer.MIN_VALUE + 1;
        protected static final int TYPE_ITEM = Integer.MIN_VALUE;

        /**
         * Matches runs of Unicode combining marks, which NFD decomposition splits off from
         * accented letters.
         */
        private static final Pattern REMOVE_DIACRITICALS_PATTERN = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");

        private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;
        protected OnFilterListener mOnFilterListener;
        private View.OnClickListener mOnItemClickListener;
        private View.OnLongClickListener mOnLongClickListener;

        /**
         * Full list from setData. Every filter pass starts from it, while mEntries holds the list
         * that is shown.
         */
        private List<ERFile> mBaseEntries;
        private List<ERFile> mEntries;
        private Context mContext;
        /**
         * A single span instance is shared by all file names. setSpan places it on each name, and
         * removeSpan takes it off again.
         */
        private ForegroundColorSpan mColorSpan;
        private boolean mBannerClosed;
        private IconParser mIconParser;

        public FileAdapter(Context context) {
            mContext = context;
            mIconParser = new IconParser(context);
            mColorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorAccent));
        }

        public void setOnFilterListener(OnFilterListener onFilterListener) {
            this.mOnFilterListener = onFilterListener;
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            super.onDetachedFromRecyclerView(recyclerView);
            // Icon loading is shut down when the adapter is detached from its RecyclerView.
            mIconParser.onDestory();
        }

        public void setOnCheckedChangedListener(CompoundButton.OnCheckedChangeListener listener) {
            this.mOnCheckedChangeListener = listener;
        }

        public void setOnItemClickListener(View.OnClickListener onClickListener) {
            mOnItemClickListener = onClickListener;
        }

        public void setOnItemLongClickListener(View.OnLongClickListener listener) {
            mOnLongClickListener = listener;
        }

        /**
         * items is kept by reference and filtered at once with filter. A null filter shows the
         * whole list.
         */
        public void setData(List<ERFile> items, String filter) {
            mBaseEntries = items;
            mEntries = applyPrefix(filter, mBaseEntries);

            this.notifyDataSetChanged();
        }

        public List<ERFile> getItems() {
            return mEntries;
        }

        /**
         * For example, "Café" decomposes to "Cafe" plus a combining acute accent. The accent is
         * removed and the result is lowercased to "cafe", so a search for "cafe" finds it.
         */
        public static String normalize(String input) {
            String tmp = Normalizer.normalize(input, Normalizer.Form.NFD);
            return REMOVE_DIACRITICALS_PATTERN.matcher(tmp).replaceAll("").toLowerCase(Locale.getDefault());
        }

        /**
         * Returns origEntries itself when either argument is null. Otherwise it returns a new list
         * of the entries whose normalized title contains the normalized text, in their original
         * order. Spans are changed on the entries' own file names, so the highlights also show in
         * the full list.
         */
        private List<ERFile> applyPrefix(String text, List<ERFile> origEntries) {
            if (text != null && origEntries != null) {

                final String prefix = normalize(text);
                final int prefixLength = prefix.length();

                ArrayList<ERFile> newValues = new ArrayList<>();

                for (ERFile ent : origEntries) {
                    final String label = normalize(ent.getTitle());
                    final int start = label.indexOf(prefix.toLowerCase());
                    if (start != -1) {
                        // Highlights the matched characters. For example, term "doc" in "MyDocs"
                        // gives start 2 and a span from 2 to 5.
                        ent.getFileName().setSpan(mColorSpan, start, start + prefixLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        // Clears a highlight left by an earlier search term.
                        ent.getFileName().removeSpan(mColorSpan);
                    }
                    if (start != -1) {
                        newValues.add(ent);
                    }
                }

                return newValues;
            }

            return origEntries;
        }

        private Filter mFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on the Filter's worker thread. Only the list is computed here; the
                // adapter's field changes in publishResults on the UI thread.
                List<ERFile> results = applyPrefix(constraint.toString(), mBaseEntries);
                FilterResults filterResults = new FilterResults();
                filterResults.values = results;
                filterResults.count = results.size();
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                mEntries = (List<ERFile>) results.values;
                FileAdapter.this.notifyDataSetChanged();
                if (mOnFilterListener != null) {
                    mOnFilterListener.onPublishResults(mEntries);
                }
            }
        };

        @Override
        public Filter getFilter() {
            return mFilter;
        }

        @Override
        public int getItemViewType(int position) {
            // When any entries exist, the header always takes position 0 and every other position
            // is an item.
            return position == 0 && hasHeaderView() ? TYPE_HEADER : TYPE_ITEM;
        }

        protected void onBindHeaderView(RecyclerView.ViewHolder holder) {
            // Each bind reloads the ad. Closing the banner calls TXWebViewActivity.browse with the
            // upgrade string as the title and an address built from the build config.
            TXAdView adView = (TXAdView) holder.itemView;
            adView.loadAd();
            adView.setOnCloseBannerListner((v) -> {
                TXWebViewActivity.browse(
                        mContext,
                        mContext.getString(R.string.upgrade),
                        "http://" + BuildConfig.DOWNLOAD_LINK,
                        false
                );
            });
        }

        protected boolean hasHeaderView() {
            // An empty list gets no header, so an empty result shows no rows at all.
            return getEntireCount() > 0;
        }

        private int getEntireCount() {
            return mEntries != null ? mEntries.size() : 0;
        }

        @Override
        public int getItemCount() {
            // For example, three entries give a count of four: the banner plus three rows.
            int count = getEntireCount();
            if (hasHeaderView()) {
                count++;
            }
            return count;
        }

        /**
         * Turns an adapter position into a list index. When the header is present, position 1 maps
         * to entry 0.
         */
        private int getItemPosition(int itemPosition) {
            return hasHeaderView() ?
                    itemPosition - 1 :
                    itemPosition;
        }

        private ERFile getRealItem(int position) {
            return mEntries.get(getItemPosition(position));
        }

        protected RecyclerView.ViewHolder createHeadViewHolder() {
            TXAdView adView = new TXAdView(mContext, ERApplication.AD_UNITID);
            return new AdViewHolder(adView);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            switch (viewType) {
                case TYPE_HEADER:
                    viewHolder = createHeadViewHolder();
                    break;
                case TYPE_ITEM:
                default:
                    viewHolder = new ItemViewHolder(mContext);
                    break;
            }
            return viewHolder;
        }

        @Override
        public long getItemId(int position) {
            // Ids are the adapter positions, so an entry's id changes whenever filtering moves it.
            return position;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The type is recomputed from the position rather than read from the holder.
            int type = getItemViewType(position);
            switch (type) {
                case TYPE_HEADER:
                    onBindHeaderView(holder);
                    break;
                case TYPE_ITEM:
                default:
                    onBindItemView(holder, position);
                    break;
            }
        }

        private void onBindItemView(RecyclerView.ViewHolder viewHolder, int position) {
            ItemViewHolder holder = (ItemViewHolder) viewHolder;
            // The holder remembers its file, so the click handlers and the icon callback know
            // which entry it shows.
            ERFile item = holder.bind(getRealItem(position));
            holder.parseIcon(item);
            holder.titleView.setText(item.getFileName());
            holder.summaryView.setText(item.getSummary(mContext));
            // Retained directories keep the checkbox's space in the layout but cannot be checked.
            holder.checkbox.setVisibility(item.isRetainDir() ? View.INVISIBLE : View.VISIBLE);
            // The check state comes from the entry, so a recycled row shows the correct state.
            holder.checkbox.setChecked(item.checked);
        }

        public interface OnFilterListener {

            void onPublishResults(List<ERFile> results);
        }

        private class AdViewHolder extends RecyclerView.ViewHolder {

            AdViewHolder(View itemView) {
                super(itemView);
            }
        }

        protected class ItemViewHolder extends RecyclerView.ViewHolder {

            @BindView(android.R.id.checkbox)
            AppCompatCheckBox checkbox;
            @BindView(android.R.id.icon)
            AppCompatImageView iconView;
            @BindView(android.R.id.title)
            AppCompatTextView titleView;
            @BindView(android.R.id.summary)
            AppCompatTextView summaryView;

            /**
             * Entry last passed to bind. The click handlers tag views with it, and the icon
             * callback compares against it.
             */
            public ERFile item;

            @SuppressWarnings("unused")
            @OnClick(android.R.id.checkbox)
            public void onCheckedClicked(CompoundButton checkBox) {
                // The new check state is stored on the entry before the listener is notified, so a
                // later rebind keeps it.
                checkBox.setTag(item);
                this.item.checked = checkBox.isChecked();
                if (FileAdapter.this.mOnCheckedChangeListener != null) {
                    FileAdapter.this.mOnCheckedChangeListener.onCheckedChanged(checkBox, item.checked);
                }
            }

            @OnClick(R.id.view_itemview)
            public void onItemViewClick(View view) {
                view.setTag(item);
                if (FileAdapter.this.mOnItemClickListener != null) {
                    FileAdapter.this.mOnItemClickListener.onClick(view);
                }
            }

            @OnLongClick(R.id.view_itemview)
            public boolean onLongClick(View v) {
                v.setTag(item);
                // Retained directories get no long-click callback.
                if (FileAdapter.this.mOnLongClickListener != null && !item.isRetainDir()) {
                    FileAdapter.this.mOnLongClickListener.onLongClick(v);
                }

                // Returns true in every case, so the long click is consumed even when no listener
                // runs.
                return true;
            }

            public ERFile bind(ERFile f) {
                this.item = f;
                return f;
            }

            private void parseIcon(ERFile f) {
                // The loaded drawable is stored on the file, and shown in this holder's icon view
                // while the holder still shows that file.
                FileAdapter.this.mIconParser.loadImage(f, (drawable, file) -> {
                            f.icon = drawable;
                            if (item == f) {
                                iconView.setImageDrawable(f.icon);
                            }
                        }
                );
            }

            public ItemViewHolder(Context context) {
                // The row is inflated without a parent, and then the binding attaches its child
                // views and click handlers to this holder.
                super(View.inflate(context, R.layout.fragment_explorer_item, null));
                ButterKnife.bind(this, itemView);
            }
        }
    }

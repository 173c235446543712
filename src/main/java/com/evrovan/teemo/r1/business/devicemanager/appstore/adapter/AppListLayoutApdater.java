/*
 * Binds a list of R1AppInfo records to RecyclerView rows in one of two modes chosen at
 * construction. The store list adds one trailing footer row and shows add or update buttons; the
 * installed list has no footer and shows delete-style buttons. getItemCount and getItemViewType
 * decide where the footer sits, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder sets each row's icon, texts, button and spinner from the app's state. Button
 * taps go to the registered AppOperationListener with the row's position. The data list is held by
 * reference, so its owner must call a notify method after changing it.
 */
package com.evrovan.teemo.r1.business.devicemanager.appstore.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.business.devicemanager.appstore.data.R1AppInfo;
import com.evrovan.teemo.r1.utils.SimpleDraweeViewUtils;

import java.util.List;

public class AppListLayoutApdater extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = AppListLayoutApdater.class.getSimpleName();
    /**
     * 页脚
     */
    public static final int ITEM_TYPE_FOOTER = 1;
    /**
     * 普通类型
     */
    public static final int ITEM_TYPE_NORMAL = 2;

    /**
     * This is the same list object the caller passed in, not a copy. It is read on every bind and
     * count, so edits by its owner show up only after a notify call.
     */
    private List<R1AppInfo> mListData;
    private Context mContext;

    /**
     * 设置item点击事件
     */
    public interface AppOperationListener {
        /**
         * Receives the adapter position captured when the row was bound. In store mode the footer
         * position never arrives here, because the footer row has no button.
         */
        void opBtnClicked(int positoion);
    }

    /**
     * These mode values are compared only against mAdapterType. They share the value 1 with
     * ITEM_TYPE_FOOTER but are never checked against view types.
     */
    public static final int AdapterAppList = 1;
    public static final int AdapterAppInstalledList = 2;
    /**
     * Every mode check in this class treats any value other than AdapterAppList as the
     * installed-list mode.
     */
    private int mAdapterType = 1;
    public AppOperationListener appOperationListener;

    public AppListLayoutApdater(Context context, List<R1AppInfo> datas, int adapterType) {
        this.mContext = context;
        this.mListData = datas;
        this.mAdapterType = adapterType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder rcv = null;
        View view = null;
       // Any view type other than ITEM_TYPE_NORMAL gets the footer layout. Inflating with
       // attachToRoot false leaves RecyclerView to attach the row itself.
       if (viewType == ITEM_TYPE_NORMAL) {
           view = LayoutInflater.from(mContext).inflate(
                   R.layout.item_app_store, parent,
                   false);
           rcv = new AppRecyclerViewHolder(view);
       } else {
           view = LayoutInflater.from(mContext).inflate(
                   R.layout.footer_app_list, parent,
                   false);
           rcv = new FooterViewHolder(view);
       }
        return rcv;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder,  final int position) {
        if (viewHolder instanceof AppRecyclerViewHolder) {
            final AppRecyclerViewHolder holderR1App = (AppRecyclerViewHolder)viewHolder;

            // In store mode the footer sits at position mListData.size(), but footer holders skip
            // this branch, so get() is never called with that index.
            final R1AppInfo r1App = mListData.get(position);

            SimpleDraweeViewUtils.show(holderR1App.iv_appIcon, r1App.icon_url);

            holderR1App.tv_appTitle.setText(r1App.name);
            holderR1App.tv_appDes.setText(r1App.desc);

            // Store mode checks states in a fixed order: installed, then installing, then
            // deleting, and otherwise not installed. An app that matches several flags takes the
            // first branch.
            if (mAdapterType == AdapterAppList) {
                if (r1App.isInstalled()) {
                    showProgressBar(false, holderR1App);
                    // An installed app with no newer version gets a grey, disabled button. With a
                    // newer version the button becomes an enabled blue update button.
                    if (!r1App.hasUpdateVersion()) {
                        holderR1App.iv_btn.setBackgroundResource(R.drawable.btn_appstore_op_gray);
                        holderR1App.iv_btn.setTextColor(mContext.getResources().getColor(R.color.color_9c9fa3));
                        holderR1App.iv_btn.setText("已添加");
                        holderR1App.iv_btn.setEnabled(false);
                    } else {
                        holderR1App.iv_btn.setBackgroundResource(R.drawable.btn_appstore_op_blue);
                        holderR1App.iv_btn.setTextColor(mContext.getResources().getColor(R.color.color_3D85F5));
                        holderR1App.iv_btn.setText("更新应用");
                        holderR1App.iv_btn.setEnabled(true);
                    }
                } else if (r1App.isInstalling()) {
                    // While installing, the button text is blanked, the button is disabled and the
                    // store-mode blue spinner is shown.
                    showProgressBar(true, holderR1App);
                    holderR1App.iv_btn.setText("");
                    holderR1App.iv_btn.setEnabled(false);
                } else if (r1App.isDeleting()) {
                    showProgressBar(false, holderR1App);
                    holderR1App.iv_btn.setText("删除中...");
                    holderR1App.iv_btn.setBackgroundResource(R.drawable.btn_appstore_op_gray);
                    holderR1App.iv_btn.setTextColor(mContext.getResources().getColor(R.color.color_9c9fa3));
                    holderR1App.iv_btn.setEnabled(false);
                } else {
                    showProgressBar(false, holderR1App);
                    holderR1App.iv_btn.setBackgroundResource(R.drawable.btn_appstore_op_blue);
                    holderR1App.iv_btn.setTextColor(mContext.getResources().getColor(R.color.color_3D85F5));
                    holderR1App.iv_btn.setText("添加到设备");
                    holderR1App.iv_btn.setEnabled(true);
                }
            } else {
                // In installed-list mode, an app in operation shows the red spinner and a blank,
                // disabled red button. Otherwise it gets an enabled red delete button.
                if (r1App.isInOperation()) {
                    showProgressBar(true, holderR1App);
                    holderR1App.iv_btn.setText("");
                    holderR1App.iv_btn.setBackgroundResource(R.drawable.btn_appstore_op_red);
                    holderR1App.iv_btn.setTextColor(mContext.getResources().getColor(R.color.red));
                    holderR1App.iv_btn.setEnabled(false);
                } else {
                    showProgressBar(false, holderR1App);
                    holderR1App.iv_btn.setBackgroundResource(R.drawable.btn_appstore_op_red);
                    holderR1App.iv_btn.setTextColor(mContext.getResources().getColor(R.color.red));
                    holderR1App.iv_btn.setText("删除");
                    holderR1App.iv_btn.setEnabled(true);
                }
            }

            // A new listener is set on every bind and replaces the one left from the row's
            // previous item, so the captured position matches the current binding.
            holderR1App.iv_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    // Disabling the button before notifying stops a second tap from firing again.
                    // The button is enabled again only when a later bind picks an enabled state.
                    holderR1App.iv_btn.setEnabled(false);
                    // With no listener registered, the tap still leaves the button disabled.
                    if (appOperationListener != null) {
                        appOperationListener.opBtnClicked(position);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

        } else if (viewHolder instanceof FooterViewHolder) {
            //Footer don't need anything..
        }
    }

    @Override
    public int getItemCount() {
        int size = 0;
        // Store mode adds one row for the footer. For example, 4 apps give a count of 5, with the
        // footer at position 4.
        if (mAdapterType == AdapterAppList) {
            size = mListData.size() + 1;
        } else {
            size = mListData.size();
        }
        return size;
    }

    @Override
    public int getItemViewType(int position) {
        int itemType = ITEM_TYPE_NORMAL;
        if (mAdapterType == AdapterAppList) {
            // The footer is the last position, index mListData.size(). With an empty list it is
            // the only row, at position 0.
            if (position == mListData.size()) {
                itemType = ITEM_TYPE_FOOTER;
            } else {
                itemType = ITEM_TYPE_NORMAL;
            }
        } else {
            itemType = ITEM_TYPE_NORMAL;
        }
        return itemType;
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the row views, looked up once from the item_app_store layout. Both spinners are kept
     * so showProgressBar can pick one by mode.
     */
    public class AppRecyclerViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView iv_appIcon;
        private TextView tv_appTitle;
        private TextView tv_appDes;
        private TextView iv_btn;
        private ProgressBar loadingPB_blue;
        private ProgressBar loadingPB_red;
        public AppRecyclerViewHolder(View itemView) {
            super(itemView);
            this.iv_appIcon = (SimpleDraweeView)itemView.findViewById(R.id.iv_appIcon);
            this.tv_appTitle = (TextView)itemView.findViewById(R.id.tv_appTitle);
            this.tv_appDes = (TextView)itemView.findViewById(R.id.tv_appDes);
            this.iv_btn = (TextView)itemView.findViewById(R.id.iv_btn);
            loadingPB_blue = (ProgressBar)itemView.findViewById(R.id.bar_loading_blue);
            loadingPB_red = (ProgressBar)itemView.findViewById(R.id.bar_loading_red);
        }
    }


    public AppOperationListener getAppOperationListener() {
        return appOperationListener;
    }

    public void setAppOperationListener(AppOperationListener appOperationListener) {
        this.appOperationListener = appOperationListener;
    }

    /**
     * Shows at most one spinner: blue in store mode and red in installed-list mode. Hiding clears
     * both spinners whatever the mode.
     */
    public void showProgressBar(boolean isShow, AppRecyclerViewHolder holder) {
        if (isShow) {
            if (mAdapterType == AdapterAppList) {
                holder.loadingPB_blue.setVisibility(View.VISIBLE);
                holder.loadingPB_red.setVisibility(View.GONE);
            } else {
                holder.loadingPB_red.setVisibility(View.VISIBLE);
                holder.loadingPB_blue.setVisibility(View.GONE);
            }
        } else {
            holder.loadingPB_red.setVisibility(View.GONE);
            holder.loadingPB_blue.setVisibility(View.GONE);
        }
    }


}

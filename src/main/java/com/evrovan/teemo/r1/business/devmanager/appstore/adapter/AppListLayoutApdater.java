/*
 * Lists apps in one of two modes: the store list, which adds a footer row after the apps, or the
 * installed list, which has no footer. Each bind picks the action button's text, colour,
 * background and enabled state from the app's state, and a tap disables the button and reports the
 * row position to the AppOperationListener set by the caller. The footer's height comes from a
 * FooterHeightListener but never falls below a default, so the last apps can scroll clear of
 * whatever the footer sits under. The list is the caller's own object, not a copy, so the caller
 * changes it and then notifies.
 */
package com.evrovan.teemo.r1.business.devmanager.appstore.adapter;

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
import com.evrovan.teemo.r1.business.devmanager.appstore.data.R1AppInfo;
import com.evrovan.teemo.r1.utils.DensityUtils;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.SimpleDraweeViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用商店RecyclerView Adapter
 */

public class AppListLayoutApdater extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<R1AppInfo> mListData = new ArrayList<>();
    private Context mContext;
    /**
     * Either AdapterAppList or AdapterAppInstalledList; it chooses the footer, the button states
     * and the progress bar colour.
     */
    private int mAdapterType;
    public static final int AdapterAppList = 1;//应用商店应用列表
    public static final int AdapterAppInstalledList = 2;//应用商店已安装应用列表
    /**
     * Item view types live in their own number space, so sharing the value 1 with AdapterAppList
     * causes no clash.
     */
    public static final int ITEM_TYPE_FOOTER = 1;//FOOTER
    public static final int ITEM_TYPE_NORMAL = 2;//NORMAL ITEM
    /**
     * In dp; it is converted to pixels before it is compared with the listener's height.
     */
    private int defaultFooterHeihgt = 100;
    private FooterHeightListener mFooterHeightListener;
    private static final String TAG = AppListLayoutApdater.class.getSimpleName();
    public AppListLayoutApdater(Context context, List<R1AppInfo> listData, int adapterType,FooterHeightListener l) {
        this.mContext = context;
        this.mListData = listData;
        this.mAdapterType = adapterType;
        this.mFooterHeightListener = l;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == ITEM_TYPE_NORMAL) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_app_store, parent, false);
            viewHolder = new AppRecyclerViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.footer_app_list, parent, false);
            viewHolder = new FooterViewHolder(view);
        }
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder0, final int position) {
        if(holder0 instanceof AppRecyclerViewHolder){
            final AppRecyclerViewHolder viewHolder = (AppRecyclerViewHolder)holder0;
            final R1AppInfo appInfo = mListData.get(position);
            SimpleDraweeViewUtils.show(viewHolder.iv_appIcon, appInfo.icon_url);
            viewHolder.tv_appTitle.setText(appInfo.name);
            viewHolder.tv_appDes.setText(appInfo.desc);

            // Store mode has four button states: installed and current (gray, disabled), installed
            // with an update (blue, "update"), installing (spinner, no text), deleting (gray,
            // disabled), or else not installed (blue, "install").
            if (mAdapterType == AdapterAppList) {
                if (appInfo.isInstalled()) {
                    showProgressBar(false,viewHolder);
                    if (!appInfo.hasUpdateVersion()) {
                        viewHolder.iv_btn.setBackgroundResource(R.drawable.btn_appstore_op_gray);
                        viewHolder.iv_btn.setTextColor(mContext.getResources().getColor(R.color.color_9c9fa3));
                        viewHolder.iv_btn.setText(mContext.getString(R.string.tv_installed));
                        viewHolder.iv_btn.setEnabled(false);
                    } else {
                        viewHolder.iv_btn.setBackgroundResource(R.drawable.btn_appstore_op_blue);
                        viewHolder.iv_btn.setTextColor(mContext.getResources().getColor(R.color.color_3D85F5));
                        viewHolder.iv_btn.setText(mContext.getString(R.string.tv_update));
                        viewHolder.iv_btn.setEnabled(true);
                    }
                } else {
                    if(appInfo.isInstalling()) {
                        showProgressBar(true,viewHolder);
                        viewHolder.iv_btn.setText("");
                        // The installing state changes only text and enabled state, so the
                        // background and text colour stay as the recycled view last had them.
                        viewHolder.iv_btn.setEnabled(false);
                    }else if(appInfo.isDeleting()){
                        showProgressBar(false,viewHolder);
                        viewHolder.iv_btn.setText(mContext.getString(R.string.tv_deleting));
                        viewHolder.iv_btn.setBackgroundResource(R.drawable.btn_appstore_op_gray);
                        viewHolder.iv_btn.setTextColor(mContext.getResources().getColor(R.color.color_9c9fa3));
                        viewHolder.iv_btn.setEnabled(false);
                    }else{
                        showProgressBar(false,viewHolder);
                        viewHolder.iv_btn.setBackgroundResource(R.drawable.btn_appstore_op_blue);
                        viewHolder.iv_btn.setTextColor(mContext.getResources().getColor(R.color.color_3D85F5));
                        viewHolder.iv_btn.setText(mContext.getString(R.string.tv_install));
                        viewHolder.iv_btn.setEnabled(true);
                    }
                }
            } else {
                // Installed-list mode has only two states: busy, with the red spinner and the
                // button disabled, or idle, with an enabled red delete button.
                if(appInfo.isInOperation()){
                    showProgressBar(true,viewHolder);
                    viewHolder.iv_btn.setText("");
                    viewHolder.iv_btn.setBackgroundResource(R.drawable.btn_appstore_op_red);
                    viewHolder.iv_btn.setTextColor(mContext.getResources().getColor(R.color.red));
                    viewHolder.iv_btn.setEnabled(false);
                }else{
                    showProgressBar(false,viewHolder);
                    viewHolder.iv_btn.setBackgroundResource(R.drawable.btn_appstore_op_red);
                    viewHolder.iv_btn.setTextColor(mContext.getResources().getColor(R.color.red));
                    viewHolder.iv_btn.setText(mContext.getString(R.string.tv_delete));
                    viewHolder.iv_btn.setEnabled(true);
                }
            }
            viewHolder.iv_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // Disabling at once ignores further taps; the next bind sets the enabled state
                    // again from the app's state.
                    viewHolder.iv_btn.setEnabled(false);
                    if (appOperationListener != null) {
                        appOperationListener.opBtnClicked(position);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }else if(holder0 instanceof FooterViewHolder){
            calculateFootHeight(holder0);
        }
    }
    /**
     * Uses the larger of the listener's height and the default converted to pixels. For example,
     * if the default converts to 300 px, a listener value of 250 gives 300 and 400 gives 400; no
     * listener, or a value of 0 or less, also gives 300.
     */
    public void calculateFootHeight(RecyclerView.ViewHolder holder0){
        int height = 0;
        ViewGroup.LayoutParams layoutParams = holder0.itemView.getLayoutParams();
        if(mFooterHeightListener != null){
            height = mFooterHeightListener.getFooterHeight();
        }
        R1AppInfo appInfo = null;
        if(mListData.size() > 0){
            // The first app is read only so its name can appear in the log lines below.
            appInfo = mListData.get(0);
        }
        LogUtils.d(TAG,"layoutParams.height:"+ DensityUtils.dip2px(mContext, defaultFooterHeihgt)+"height:"+height+"appInfo:"+(appInfo != null?appInfo.name:""));
        if(!(height > 0) || DensityUtils.dip2px(mContext, defaultFooterHeihgt) >= height){
            layoutParams.height = DensityUtils.dip2px(mContext, defaultFooterHeihgt);
            holder0.itemView.setLayoutParams(layoutParams);
            LogUtils.d(TAG,"set layoutParams.height:"+ layoutParams.height+"appInfo:"+(appInfo != null?appInfo.name:""));
        }else{
            layoutParams.height = height;
            holder0.itemView.setLayoutParams(layoutParams);
            LogUtils.d(TAG,"set layoutParams.height:"+ layoutParams.height+"appInfo:"+(appInfo != null?appInfo.name:""));
        }
    }

    @Override
    public int getItemCount() {
        // Store mode adds one slot for the footer: 5 apps give 6 items with the footer at position
        // 5, and an empty list still shows the footer alone.
        return mAdapterType == AdapterAppList ? mListData.size() + 1 : mListData.size();
    }

    @Override
    public int getItemViewType(int position) {
        int itemType;
        if(mAdapterType == AdapterAppList){
            // The footer is the one position equal to the list size, so it is always last.
            itemType = position == mListData.size() ? ITEM_TYPE_FOOTER : ITEM_TYPE_NORMAL;
        }else{
            itemType = ITEM_TYPE_NORMAL;
        }
        return itemType;
    }

    public class AppRecyclerViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView iv_appIcon;
        private TextView tv_appTitle;
        private TextView tv_appDes;
        private TextView iv_btn;
        /**
         * Only one of these two bars is ever shown at a time, chosen by showProgressBar from the
         * adapter mode.
         */
        private ProgressBar loadingPB_blue,loadingPB_red;

        public AppRecyclerViewHolder(View itemView) {
            super(itemView);
            iv_appIcon = (SimpleDraweeView) itemView.findViewById(R.id.iv_appIcon);
            tv_appTitle = (TextView) itemView.findViewById(R.id.tv_appTitle);
            tv_appDes = (TextView) itemView.findViewById(R.id.tv_appDes);
            iv_btn = (TextView) itemView.findViewById(R.id.iv_btn);
            loadingPB_blue = (ProgressBar) itemView.findViewById(R.id.bar_loading_blue);
            loadingPB_red = (ProgressBar) itemView.findViewById(R.id.bar_loading_red);
        }
    }
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
    public AppOperationListener appOperationListener;

    public AppOperationListener getAppOperationListener() {
        return appOperationListener;
    }

    public void setAppOperationListener(AppOperationListener appOperationListener) {
        this.appOperationListener = appOperationListener;
    }

    /**
     * Receives the position bound into the row at the moment of the tap.
     */
    public interface AppOperationListener {
        public abstract void opBtnClicked(int position);
    }
    /**
     * The value is in pixels, since it is compared with and written straight into
     * layoutParams.height.
     */
    public interface FooterHeightListener{
        public abstract int getFooterHeight();
    }
    /**
     * When true, store mode shows the blue bar and installed mode the red one, hiding the other;
     * when false both are hidden.
     */
    public void showProgressBar(boolean prog,AppRecyclerViewHolder holder){
        if(prog){
            if(mAdapterType == AdapterAppList){
                holder.loadingPB_blue.setVisibility(View.VISIBLE);
                holder.loadingPB_red.setVisibility(View.GONE);
            }else{
                holder.loadingPB_red.setVisibility(View.VISIBLE);
                holder.loadingPB_blue.setVisibility(View.GONE);
            }
        }else{
            holder.loadingPB_red.setVisibility(View.GONE);
            holder.loadingPB_blue.setVisibility(View.GONE);

        }
    }
}

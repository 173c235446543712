/*
 * Shows media items grouped by calendar day in a RecyclerView, where each row holds at most three
 * items and the first row of each day carries a header with a select-all toggle. setList or
 * showMedia hands the flat list to convert2DailyData, which rebuilds mDayMediaItems. The adapter
 * binds each row to an AlbumGridViewGroup, which reports taps back through the DayImageListener
 * callbacks. Selection state is kept both in the selectItems list and in each MediaItem's isChoose
 * and isEnable flags. After each change, the code recomputes the header flags and the confirm
 * button, then refreshes the adapter.
 */
package com.evrovan.teemo.r1.business.imagechoose.imagedaychoose;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BasePresenter;
import com.evrovan.teemo.r1.bean.datasource.MediaItem;
import com.evrovan.teemo.r1.bean.datasource.RowMediaItem;
import com.evrovan.teemo.r1.business.home.familyalbum.publishfeed.MutiImagePublishActivity;
import com.evrovan.teemo.r1.business.home.familyalbum.publishfeed.MutiImagePublishFragment;
import com.evrovan.teemo.r1.business.imagechoose.ImageChooseActivity;
import com.evrovan.teemo.r1.business.imagechoose.baseimagechoose.BaseImageChooseFragment;
import com.evrovan.teemo.r1.custom.familyalbum.AlbumGridViewGroup;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.TimestampUtils;
import com.evrovan.teemo.r1.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class ImageChooseDayFragment extends BaseImageChooseFragment implements View.OnClickListener
        ,AlbumGridViewGroup.DayImageListener {
    /**
     * Selection cap. checkEnableState, selectAllDayMedia, isSelectEnough and the confirm-button
     * label all read it.
     */
    public static int MaxSelectNum = 99;
    private View mView;
    private static final String TAG = ImageChooseDayFragment.class.getSimpleName();
    /**
     * Read from the "choose_type" argument with a default of 0, and overwritten by showMedia;
     * within this class it is only assigned.
     */
    public int mChooseType;

    private TextView tv_title;
    private RecyclerView rc_imagechoose;
    private TextView tv_cancel;
    private TextView tv_ok_send;

    private List<MediaItem> mediaItems;
    /**
     * setSelect replaces this reference, so adds and removes here change the caller's list. Each
     * grid row gets it when bound, and the publish screen receives it.
     */
    private ArrayList<MediaItem> selectItems = new ArrayList<>();
    /**
     * Display rows in order. Rows of the same day share the key produced by
     * TimestampUtils.getDateYMD, and only the first row of a day has shouldShowHeader set.
     */
    private List<RowMediaItem> mDayMediaItems = new ArrayList<>();
    private DayDivRecyclerApdater mDayMediaAdapter;

    public static ImageChooseDayFragment newInstance(Bundle bundle){
        ImageChooseDayFragment fragment = new ImageChooseDayFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mChooseType = getArguments().getInt("choose_type", 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached across calls so the found widgets survive. setupView still
        // runs each time and installs a fresh adapter over the same mDayMediaItems.
        if (mView == null){
            mView = inflater.inflate(R.layout.fragment_imagechoose_daydiv, container, false);
            initView(mView);
        }
        setupView();
        return mView;
    }

    public void initView(View view){
        tv_title = (TextView)view.findViewById(R.id.activity_base_title_tv);
        rc_imagechoose = (RecyclerView)view.findViewById(R.id.rc_imagechoose);
        tv_cancel = (TextView)view.findViewById(R.id.tv_cancel);
        tv_ok_send = (TextView)view.findViewById(R.id.tv_ok_send);
    }

    public void setupView(){
        tv_title.setText("相机胶卷");
        tv_cancel.setOnClickListener(this);
        tv_ok_send.setOnClickListener(this);
        mView.findViewById(R.id.tv_border_line).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.activity_base_title_left_iv).setOnClickListener(this);
        mDayMediaAdapter = new DayDivRecyclerApdater();
        rc_imagechoose.setAdapter(mDayMediaAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        rc_imagechoose.setLayoutManager(linearLayoutManager);
        // Lays the rows out from the end of the list, so the last rows are shown first.
        linearLayoutManager.setStackFromEnd(true);
        rc_imagechoose.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped until items have been delivered. The header flags are recomputed from the items'
        // current isChoose flags before the bottom bar and rows are redrawn.
        if (mediaItems != null){
            caculateAllSelect();
            refreshBottomBarState();
            if (mDayMediaAdapter != null)
                mDayMediaAdapter.notifyDataSetChanged();
        }
    }

    //某一天的图片，是否全部选完了。
    public void caculateAllSelect(){
        // Only header rows get isAllSelected; binding and the select-all click read the flag only
        // where the header is visible.
        for(int i=0;i<mDayMediaItems.size();i++){
            RowMediaItem rowMediaItem = mDayMediaItems.get(i);
            if (rowMediaItem.shouldShowHeader){
                rowMediaItem.isAllSelected = isDayAllSelected(rowMediaItem.key);
            }
        }
    }

    @Override
    public void setSelect(ArrayList<MediaItem> select) {
        this.selectItems = select;
    }

    @Override
    public void setList(List<MediaItem> items) {
        this.mediaItems = items;
        convert2DailyData(items);
    }

    //将图片按照天来显示
    public void convert2DailyData(List<MediaItem> items){
        if (items != null) {
            // Rows are rebuilt from scratch. A null list leaves the previous rows in place,
            // although the adapter is still notified.
            mDayMediaItems.clear();
            for (int i = 0; i < items.size(); i++) {
                MediaItem item = items.get(i);
                String key = TimestampUtils.getDateYMD(item.stamp);
                RowMediaItem rowMediaItem = findLastDayMedia(key, mDayMediaItems);
                if (rowMediaItem == null) {
                    rowMediaItem = new RowMediaItem();
                    mDayMediaItems.add(rowMediaItem);
                    rowMediaItem.key = key;
                    rowMediaItem.stamp = item.stamp;
                    rowMediaItem.items_list.add(item);
                } else {
                    // The row's stamp ends up as the stamp of the last item added to it.
                    rowMediaItem.key = key;
                    rowMediaItem.stamp = item.stamp;
                    rowMediaItem.items_list.add(item);
                }
            }
            if (mDayMediaItems.size() > 0) {
                RowMediaItem firstRow = mDayMediaItems.get(0);
                firstRow.shouldShowHeader = true;
                firstRow.sameDayRowCount = getSameDayRowCount(firstRow.key);
                for (int i = 1; i < mDayMediaItems.size(); i++) {
                    RowMediaItem last = mDayMediaItems.get(i - 1);
                    RowMediaItem current = mDayMediaItems.get(i);
                    // A header starts wherever the day key differs from the row just before it.
                    if (!current.key.equals(last.key)) {
                        current.shouldShowHeader = true;
                        current.sameDayRowCount = getSameDayRowCount(current.key);
                    }
                }
            }
        }
        if (mDayMediaAdapter != null){
            mDayMediaAdapter.notifyDataSetChanged();
        }
        LogUtils.d(TAG, "convert2DailyData");
    }

    //某一天产生了多少行
    public int getSameDayRowCount(String key){
        int count = 0;
        for(RowMediaItem item:mDayMediaItems){
            if (item.key.equals(key)){
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the first row of that day with fewer than three items, or null, which makes the
     * caller open a new row. This linear scan runs once per item.
     */
    public RowMediaItem findLastDayMedia(String key, List<RowMediaItem> dayMedias){
        if (dayMedias != null) {
            for (int i = 0; i < dayMedias.size(); i++) {
                RowMediaItem dayMedia = dayMedias.get(i);
                if (key.equals(dayMedia.key) && dayMedia.items_list.size() < 3) {
                    return dayMedia;
                }
            }
            return null;
        }else {
            return null;
        }
    }

    @Override
    public void showMedia(List<MediaItem> items, int mType) {
        mChooseType = mType;
        this.mediaItems = items;
        convert2DailyData(items);
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onClick(View view) {
        // Enter and exit tracing calls bracket the whole switch and must stay paired.
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()){
            // The back arrow and cancel both act as a back press.
            case R.id.activity_base_title_left_iv:
                getActivity().onBackPressed();
                break;
            case R.id.tv_cancel:
                getActivity().onBackPressed();
                break;
            case R.id.tv_ok_send:
                go2SendFeed();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Launches the publish screen with the current selection while this screen stays on the back
     * stack. refreshBottomBarState enables the button only when something is selected.
     */
    public void go2SendFeed(){
        Intent intent = new Intent(getActivity(), MutiImagePublishActivity.class);
        intent.putExtra(MutiImagePublishFragment.Param_Key, selectItems);
        getActivity().startActivity(intent);
    }

    //底部条对应的刷新
    public void refreshBottomBarState(){
        String tmp;
        if (selectItems.size()>0){
            // Example: with 3 items selected the label reads "(3/99)确定".
            tmp = "(" + selectItems.size() + "/" + MaxSelectNum + ")确定";
            tv_ok_send.setEnabled(true);
        }else{
            tmp = "确定";
            tv_ok_send.setEnabled(false);
        }
        tv_ok_send.setText(tmp);
    }

    /**
     * choosePosition is set to the list size before the add, so the first selection gets 0. The
     * flag and position are written even when the item is already listed.
     */
    public void add2SelectArray(MediaItem toAdd){
        toAdd.isChoose = true;
        toAdd.choosePosition = selectItems.size();
        if (!selectItems.contains(toAdd)){
            selectItems.add(toAdd);
        }
    }

    //检查内部的enable状态
    public boolean checkEnableState(boolean add){
        boolean shouldRefresh = false;
        if (add){
            if (selectItems.size() >= MaxSelectNum){
                // Needs mediaItems to have been set by setList or showMedia.
                for(MediaItem mediaItem:mediaItems){
                    if (!mediaItem.isChoose){
                        mediaItem.isEnable = false;
                    }
                }
                shouldRefresh = true;
            }
        }else{
            if (selectItems.size() <= MaxSelectNum - 1){
                for(MediaItem mediaItem:mediaItems){
                    mediaItem.isEnable = true;
                }
                shouldRefresh = true;
            }
        }
        return shouldRefresh;
    }

    /**
     * Refreshes only the day's header row, and only when its all-selected flag actually changed.
     */
    public void checkItemHeaderState(MediaItem mediaItem){
        int headerPosition = findDayMediaHeaderPosition(mediaItem);
        if (headerPosition != -1){
            RowMediaItem rowHeadMediaItem = mDayMediaItems.get(headerPosition);
            boolean nowSelectFlag = isDayAllSelected(rowHeadMediaItem.key);
            if (rowHeadMediaItem.isAllSelected != nowSelectFlag){
                rowHeadMediaItem.isAllSelected = nowSelectFlag;
                mDayMediaAdapter.notifyItemChanged(headerPosition);
            }
        }
    }

    /**
     * Opens the pager at the item's index in the flat mediaItems list. The host activity must be
     * an ImageChooseActivity for the cast to succeed.
     */
    @Override
    public void imageClick(MediaItem item) {
        ((ImageChooseActivity)getActivity()).showPager(mediaItems.indexOf(item));
    }

    /**
     * isChoose is read as the state after the tap: true takes the add path and false the remove
     * path.
     */
    @Override
    public void imageChooseIconClick(MediaItem mediaItem) {
        boolean shouldrefresh;
        if (mediaItem.isChoose) {
            shouldrefresh = checkEnableState(true);
        }else{
            shouldrefresh = checkEnableState(false);
        }
        checkItemHeaderState(mediaItem);
        refreshBottomBarState();
        if (shouldrefresh){
            mDayMediaAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the index of the first header row for the item's day, or -1 when none matches.
     */
    public int findDayMediaHeaderPosition(MediaItem item){
        String key = TimestampUtils.getDateYMD(item.stamp);
        int index = -1;
        for(int i=0;i<mDayMediaItems.size();i++){
            RowMediaItem rowMediaItem = mDayMediaItems.get(i);
            if (rowMediaItem.shouldShowHeader && rowMediaItem.key.equals(key)){
                index = i;
                break;
            }
        }
        return index;
    }

    //选择这一天全部的Media
    public void selectAllDayMedia(RowMediaItem dayMediaItem){
        // Example: with 97 selected, a cap of 99, and a day of 5 items of which 2 are chosen,
        // addNum is 3 and the total of 100 triggers the toast. canAddCount is then 2, so the loop
        // visits the day's first two items whether or not they are already chosen.
        List<MediaItem> theDayItems = findMediaItemSet(dayMediaItem.key);
        int addNum = getCanSelectNumForDay(theDayItems);
        int totcalNum = addNum + selectItems.size();
        if (totcalNum>MaxSelectNum){
            ViewUtils.showToast("最多可选择" + MaxSelectNum + "张图片");
        }
        int canAddCount = MaxSelectNum - selectItems.size();
        // Bounded by both the room left under the cap and the day's size.
        int count = Math.min(canAddCount, theDayItems.size());
        for(int i=0;i<count;i++){
            MediaItem item = theDayItems.get(i);
            add2SelectArray(item);
        }
        // The header is marked all-selected even when the cap stopped the loop early.
        dayMediaItem.isAllSelected = true;
    }

    /**
     * Disables the select-all buttons in onBindViewHolder once the cap is reached.
     */
    public boolean isSelectEnough(){
        return selectItems.size()>= MaxSelectNum;
    }

    //反选这一天全部的Media
    public void unSelectAllDayMedia(RowMediaItem dayRowItem){
        // Clears isChoose and removes each item of the day. Re-enabling items is left to the
        // caller's checkEnableState(false).
        List<MediaItem> theDayItems = findMediaItemSet(dayRowItem.key);
        for(int i=0;i<theDayItems.size();i++){
            MediaItem item = theDayItems.get(i);
            removeFromSelectArray(item);
        }
        dayRowItem.isAllSelected = false;
    }

    /**
     * Adds without touching isChoose or choosePosition.
     */
    public void addItem2SelectArray(MediaItem item){
        if (!selectItems.contains(item)){
            selectItems.add(item);
        }
    }

    /**
     * isChoose is cleared even when the item was not in the list.
     */
    public void removeFromSelectArray(MediaItem item){
        item.isChoose = false;
        if (selectItems.contains(item)){
            selectItems.remove(item);
        }
    }

    //判断某个时间天的media是否被全选了
    public boolean isDayAllSelected(List<MediaItem> daySet){
        // An empty day counts as all selected.
        boolean allSelected = true;
        for(int i=0;i<daySet.size();i++){
            MediaItem item = daySet.get(i);
            if (!item.isChoose){
                allSelected = false;
                break;
            }
        }
        return allSelected;
    }

    public boolean isDayAllSelected(String key){
        List<MediaItem> theDayItems = findMediaItemSet(key);
        return isDayAllSelected(theDayItems);
    }

    /**
     * Gathers the items of every row with this key, in row order.
     */
    public List<MediaItem> findMediaItemSet(String key){
        List<MediaItem> daySet = new ArrayList<>();
        for(int i=0;i<mDayMediaItems.size();i++){
            RowMediaItem rowMediaItem = mDayMediaItems.get(i);
            if (rowMediaItem.key.equals(key)){
                daySet.addAll(rowMediaItem.items_list);
            }
        }
        return daySet;
    }

    //将某天的一整行全选上
    public void addARowMediaItem(RowMediaItem rowMediaItem){
        // Selects every item of one row; a null row or item list is ignored.
        if (rowMediaItem != null && rowMediaItem.items_list != null){
            for(int i=0;i<rowMediaItem.items_list.size();i++){
                MediaItem mediaItem = rowMediaItem.items_list.get(i);
                selectMediaItem(mediaItem);
            }
        }
    }

    public void selectMediaItem(MediaItem mediaItem){
        mediaItem.isChoose = true;
        add2SelectArray(mediaItem);
    }

    public void unSelectMediaItem(MediaItem mediaItem){

    }

    //获取指定的一天，还能添加多少个
    public int getCanSelectNumForDay(List<MediaItem> theDayItems){
        // Counts the unchosen items. Example: a day of 5 with 2 chosen returns 3.
        int count = 0;
        for(int i=0;i< theDayItems.size();i++){
            MediaItem item = theDayItems.get(i);
            if (!item.isChoose){
                count++;
            }
        }
        return count;
    }

    /**
     * Holds the header bar, with the day title and select-all text, and the grid that draws the
     * row's items.
     */
    public class DayMeidaViewHolder extends RecyclerView.ViewHolder{
        //title & right_text
        public RelativeLayout rl_top;
        public TextView tv_daytitle;
        public TextView tv_select_all;

        //group
        public AlbumGridViewGroup grid_daymedia;

        public DayMeidaViewHolder(View itemView) {
            super(itemView);
            rl_top = (RelativeLayout)itemView.findViewById(R.id.rl_top);
            tv_daytitle = (TextView)itemView.findViewById(R.id.tv_daytitle);
            tv_select_all = (TextView)itemView.findViewById(R.id.tv_select_all);
            grid_daymedia = (AlbumGridViewGroup)itemView.findViewById(R.id.grid_daymedia);
        }
    }

    /**
     * Uses a single view type and binds one row per entry of mDayMediaItems.
     */
    public class DayDivRecyclerApdater extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            DayMeidaViewHolder viewHolder = new DayMeidaViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.viewholder_daymedia, parent, false));
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            LogUtils.d(TAG, "test speed RecyclerView.onBindViewHolder , position:" + position + ",hasCode:" + holder.hashCode());
            final RowMediaItem rowMediaItem = mDayMediaItems.get(position);

            if (holder instanceof DayMeidaViewHolder){
                DayMeidaViewHolder meidaViewHolder = (DayMeidaViewHolder)holder;
                // Continuation rows of a day hide the header bar.
                if (rowMediaItem.shouldShowHeader){
                    meidaViewHolder.rl_top.setVisibility(View.VISIBLE);
                }else{
                    meidaViewHolder.rl_top.setVisibility(View.GONE);
                }
                meidaViewHolder.tv_daytitle.setText(rowMediaItem.key);

                // The grid receives the row, the shared selection list and this fragment as its
                // tap listener.
                meidaViewHolder.grid_daymedia.bindModule(rowMediaItem, selectItems, ImageChooseDayFragment.this);
                // The button offers "cancel all" only on a fully selected header. Otherwise it
                // offers "select all", disabled once the cap is reached.
                if (rowMediaItem.shouldShowHeader && rowMediaItem.isAllSelected){
                    meidaViewHolder.tv_select_all.setText("取消全选");
                    meidaViewHolder.tv_select_all.setEnabled(true);
                }else{
                    meidaViewHolder.tv_select_all.setText("全选");
                    if (isSelectEnough()){
                        meidaViewHolder.tv_select_all.setEnabled(false);
                    }else{
                        meidaViewHolder.tv_select_all.setEnabled(true);
                    }
                }

                // A new listener is set on each bind, capturing this row and the position it was
                // bound at.
                meidaViewHolder.tv_select_all.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSEventTraceEngine.onClickEventEnter(view, this);

                        //当刷新item不够的时候，直接刷新整个page
                        boolean showRefreshWholeList;
                        if (rowMediaItem.isAllSelected){
                            unSelectAllDayMedia(rowMediaItem);
                            showRefreshWholeList = checkEnableState(false);
                        }else{
                            selectAllDayMedia(rowMediaItem);
                            showRefreshWholeList = checkEnableState(true);
                        }
                        refreshBottomBarState();

                        // A full redraw happens when enable flags may have changed across the
                        // list. Otherwise only the day's rows from the header onward are redrawn;
                        // for example, a header at 4 with 3 rows refreshes positions 4 to 6. This
                        // relies on a day's rows following its header.
                        if (showRefreshWholeList){
                            mDayMediaAdapter.notifyDataSetChanged();
                        }else{
                            LogUtils.d(TAG,rowMediaItem.key + " ,刷新位置:" + position + ",共:" + rowMediaItem.sameDayRowCount + "行");
                            mDayMediaAdapter.notifyItemRangeChanged(position, rowMediaItem.sameDayRowCount);
                        }
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);
            if (holder instanceof DayMeidaViewHolder){
                DayMeidaViewHolder dayHolder = (DayMeidaViewHolder)holder;
                dayHolder.grid_daymedia.unBindModule();
            }
        }

        @Override
        public int getItemCount() {
            return mDayMediaItems.size();
        }
    }

}

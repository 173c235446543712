/*
 * Builds the multi-image publish screen. It takes a list of media items from the fragment
 * arguments, sorts them newest first and groups them by calendar day. It shows one RecyclerView
 * row per day, holding an image grid and a description editor. Each editor writes its text into
 * its day's desc and is cached by day key, so the editor-action listener can move focus from one
 * day to the next. A global-layout listener records whether the keyboard looks open, and
 * dispatchTouchEvent reads that flag. The publish button passes the whole day list to the
 * presenter, whose success callback opens HomeActivity with the returned feeds.
 */
package com.evrovan.teemo.r1.business.home.familyalbum.publishfeed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseFragment;
import com.evrovan.teemo.r1.bean.datasource.MediaItem;
import com.evrovan.teemo.r1.bean.datasource.PublishDayMediaItems;
import com.evrovan.teemo.r1.bean.social.bean.FeedItemBean;
import com.evrovan.teemo.r1.business.home.HomeActivity;
import com.evrovan.teemo.r1.business.home.familyalbum.GalleryViewActivity;
import com.evrovan.teemo.r1.business.home.familyalbum.gallery.ImageItem;
import com.evrovan.teemo.r1.custom.familyalbum.ClearableEditText;
import com.evrovan.teemo.r1.custom.familyalbum.PublishGridViewGroup;
import com.evrovan.teemo.r1.trace.TraceManager;
import com.evrovan.teemo.r1.utils.DensityUtils;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.TimestampUtils;
import com.evrovan.teemo.r1.utils.ViewUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * View side of the publish contract. It also handles title-bar clicks, and receives thumbnail
 * clicks from every row's PublishGridViewGroup through ViewGroupListener.
 */
@NBSInstrumented
public class MutiImagePublishFragment extends BaseFragment implements MutiImagePublishContract.View,View.OnClickListener,PublishGridViewGroup.ViewGroupListener{

    public static final String TAG  = MutiImagePublishFragment.class.getSimpleName();
    public static final int PublishDesMaxLength = 200;
    /**
     * Bundle key under which the caller must store a serializable ArrayList of MediaItem; initData
     * casts the value to that type.
     */
    public  static String Param_Key = "ToPublishMediaItems";

    public View mView;
    public List<MediaItem> mMediaSets ;
    /**
     * One entry per calendar day, in the order days first appear in the sorted media, so the
     * newest day comes first. Adapter positions index straight into this list.
     */
    public List<PublishDayMediaItems> mPublishItems = new ArrayList<PublishDayMediaItems>();
    /**
     * Day whose editor last gained focus, or the only day when onResume finds a single one. It
     * stays null until then, and getNextPublishItem dereferences it.
     */
    private PublishDayMediaItems mCurrentPublishItem;//根据TimeStamp划分

    public RecyclerView rc_view_publish;
    public TextView tv_rightBtn;
    public RecyclerViewAdapter mRecyclerViewAdapter;
    public LinearLayoutManager mLinearLayoutManager;

    public View rl_wholeview;
    /**
     * Treats the keyboard as shown when the root view is more than 100 dp taller than
     * rl_wholeview. Example: root 1920 px and whole view 1100 px give a loss of 820 px; if 100 dp
     * converts to 300 px, isShowInput becomes true.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int height = rl_wholeview.getRootView().getHeight();
            int height2 = rl_wholeview.getHeight();
            int loseheight = height - height2;
            if(loseheight > DensityUtils.dip2px(100)){
                isShowInput = true;
            }else{
                isShowInput = false;
            }
            LogUtils.d(TAG,"wholeview.getRootView:" + height + ",rl_wholeviewHeight:" + height2 + ",heightDiff:" + loseheight + ",keyboardHeight:" + DensityUtils.dip2px(100));
        }
    };

    /**
     * Editor of the current day. It is the focus target in onResume, and its top edge is the touch
     * boundary in dispatchTouchEvent.
     */
    private EditText mCurrentEditText;
    /**
     * Bound to the thread that constructs the fragment; it runs the delayed focus request posted
     * in onResume.
     */
    public Handler mHandler = new Handler();
    /**
     * Written only by the global-layout listener and read by dispatchTouchEvent.
     */
    boolean isShowInput = false;
    /**
     * The bundle must hold Param_Key, because onCreate reads it without a check.
     */
    public static MutiImagePublishFragment newInstance(Bundle bundle){
        MutiImagePublishFragment fragment = new MutiImagePublishFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Data is grouped before any view exists, so the adapter created later already has every
        // day to show.
        initData();
        mPresenter = new MutiImagePushPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept and reused, so lookups run once. setupView still runs on every
        // call, creating a new adapter and registering listeners again.
        if(null == mView ){
            mView = inflater.inflate(R.layout.fragment_mutiimage_publish,container,false);
            initView();
        }
        setupView();
        return mView;
    }

    public void initData() {
        Bundle bundle = getArguments();
        // A missing key yields null here, and sort would then throw on the null list.
        mMediaSets = (ArrayList<MediaItem>) bundle.getSerializable(Param_Key);
        sort();
        // Sorting first means days are appended newest first, and media within each day also stay
        // newest first.
        parseData(mMediaSets);
    }

    /**
     * Collections.sort is stable, so items with equal stamps keep their incoming order.
     */
    public void sort() {
        Collections.sort(mMediaSets, new Comparator<MediaItem>() {
            @Override
            public int compare(MediaItem lhs, MediaItem rhs) {
                // Newest first: a larger stamp sorts earlier. Equal stamps return 0.
                return lhs.stamp > rhs.stamp ? -1 : (lhs.stamp < rhs.stamp ? 1 : 0);
            }
        });
    }

    /**
     * Items are grouped by the day string from getDateYMD. The first item of a day creates the
     * group and sets its stamp, which after sorting is that day's newest stamp. Example: Tue
     * 10:00, Tue 09:00, Mon 20:00 give two groups: Tue with two items and stamp 10:00, then Mon
     * with one. A null list adds nothing.
     */
    public void parseData(List<MediaItem> sets) {
        if(null != sets){
            for(int i = 0; i < sets.size(); i++){
                MediaItem item = sets.get(i);
                String key = TimestampUtils.getDateYMD(item.stamp);
                PublishDayMediaItems dayMediaSet = findTheDayMediaItems(key);
                if(null == dayMediaSet) {
                    dayMediaSet = new PublishDayMediaItems();
                    dayMediaSet.key = key;
                    dayMediaSet.stamp = (item.stamp);
                    mPublishItems.add(dayMediaSet);
                }
                dayMediaSet.media_list.add(item);
            }
        }
    }

    /**
     * Linear scan comparing keys with equals; returns the first match or null. Each group's key
     * must be non-null.
     */
    public PublishDayMediaItems findTheDayMediaItems(String key) {
        PublishDayMediaItems result = null;
        for(int i = 0; i < mPublishItems.size(); i++){
            PublishDayMediaItems publishItem = mPublishItems.get(i);
            if(publishItem.key.equals(key)) {
                result = publishItem;
                break;
            }
        }
        return result;
    }

    /**
     * The title bar's left icon and right text are looked up inside this fragment's own layout.
     */
    public void initView() {
        rc_view_publish =(RecyclerView)mView.findViewById(R.id.rc_view_publish);
        tv_rightBtn =  (TextView) mView.findViewById(R.id.activity_base_title_right_tv);
        rl_wholeview = mView.findViewById(R.id.rl_wholeview);
    }

    public void setupView(){
        tv_rightBtn.setText("发布");
        tv_rightBtn.setTextColor(getResources().getColor(R.color.white));
        tv_rightBtn.setVisibility(View.VISIBLE);
        tv_rightBtn.setPadding(0, 0, 0, 0);
        tv_rightBtn.setTextSize(15);
        // The cast requires the publish button's parent to be a FrameLayout; any other parent
        // makes this line throw. The margin set below leaves 15 dp to the right edge.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)tv_rightBtn.getLayoutParams();
        layoutParams.setMargins(0, 0,DensityUtils.dip2px(15), 0);
        tv_rightBtn.setBackgroundResource(R.drawable.btn_publish);
        tv_rightBtn.setOnClickListener(this);
        mView.findViewById(R.id.activity_base_title_left_iv).setOnClickListener(this);
        mView.findViewById(R.id.activity_base_title_left_iv).setPadding(DensityUtils.dip2px(15), 0, DensityUtils.dip2px(15), 0);
        mView.findViewById(R.id.tv_border_line).setVisibility(View.VISIBLE);


        mRecyclerViewAdapter = new RecyclerViewAdapter();
        rc_view_publish.setAdapter(mRecyclerViewAdapter);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        rc_view_publish.setLayoutManager(mLinearLayoutManager);

        // Registration paired with the removal in onDestroy; rl_wholeview must still exist there.
        rl_wholeview.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
        rc_view_publish.addOnScrollListener(mScrollListener);

        // Returning true consumes every touch that reaches rl_wholeview itself, so it goes no
        // further up the hierarchy. Children still receive touches first.
        rl_wholeview.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LogUtils.d(TAG,"setOnTouchListener");
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The 100 ms delay gives the RecyclerView time to bind its row, since binding is what puts
        // the editor into editMap. Only when there is exactly one day is that editor focused and
        // the keyboard requested; with several days nothing is focused.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mPublishItems.size() == 1){
                    setCurrentPublishItem(mPublishItems.get(0));
                    mCurrentEditText = editMap.get(getCurrentPublishItem().key);
                    if (null != mCurrentEditText) {
                        mCurrentEditText.setFocusable(true);
                        mCurrentEditText.requestFocus();

                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(mCurrentEditText, 0);
                    }

                }
            }
        },100);
        // Re-enables the button disabled by a publish click, so returning to this screen allows
        // another attempt.
        tv_rightBtn.setEnabled(true);
    }

    /**
     * Not a Fragment override, so the host must forward events to it. While the keyboard is
     * flagged as shown, a press whose raw Y lies above the current editor's top edge in window
     * coordinates triggers hideSoftInput. It returns true in every case.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(isShowInput){
            if(ev.getAction() == MotionEvent.ACTION_DOWN){
                int []location = new int[2];
                if(null != mCurrentEditText){
                    mCurrentEditText.getLocationInWindow(location);

                    int top = location[1];
                    if(ev.getRawY() < top){
                        hideSoftInput();
                    }
                }
            }
        }
        return true;
    }

    /**
     * Locates the current day by key and returns the day after it. It returns null when the
     * current day is last or not found. Example: with three days and current index 1 it returns
     * index 2; with current index 2 it returns null. The current item must be set first.
     */
    public PublishDayMediaItems getNextPublishItem() {
        int index = -1;
        for(int i = 0; i < mPublishItems.size(); i++){
            PublishDayMediaItems item = mPublishItems.get(i);
            if(item.key.equals(getCurrentPublishItem().key)){
                index = i;
                break;
            }
        }
        PublishDayMediaItems result = null;
        if(index >= 0 && index < mPublishItems.size() - 1){
            result = mPublishItems.get(index + 1);
        }
        return result;
    }

    /**
     * Returns the editor cached for a day, or null if that day's row has never been bound.
     */
    public EditText getEditForKey(String key) {
        EditText editText = editMap.get(key);
        if(null != editText){
            LogUtils.d(TAG,"getEditForKey:" + key  + ",:" + editText.getText());
        }else{
            LogUtils.d(TAG,"getEditForKey:" + key  + ", editText was null!");
        }
        return editText;
    }

    /**
     * Each bind overwrites the entry, so a key maps to the editor from that day's most recent
     * bind.
     */
    public void cacheEditForKey(String key,EditText editText) {
        LogUtils.d(TAG,"cacheEditForKey: key - " + key);
        editMap.put(key,editText);
    }

    /**
     * Day key to description editor, filled by onBindViewHolder and read when focus moves between
     * days.
     */
    Map<String,EditText> editMap = new HashMap<>();
    public void showSoftInput() {
        if(null != mCurrentEditText){
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mCurrentEditText.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * Toggles the soft keyboard through the input method manager, without naming a window. It is
     * called from a touch above the editor and from the editor action on the last day.
     */
    public void hideSoftInput() {
        LogUtils.d(TAG,"hideSoftInput was called !");
        //隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public PublishDayMediaItems getCurrentPublishItem() {
        return mCurrentPublishItem;
    }

    /**
     * The item must be non-null, because its key is read for logging.
     */
    public void setCurrentPublishItem(PublishDayMediaItems currentPublishItem) {
        LogUtils.d(TAG,"setCurrentPublishItem:"  + currentPublishItem.key + ",desc:" + currentPublishItem.desc);
        mCurrentPublishItem = currentPublishItem;
    }

    /**
     * Matches by identity, unlike getNextPublishItem, which matches by key. Returns -1 when the
     * item is absent.
     */
    public int findIndexOfPublishItem(PublishDayMediaItems item) {
        int index = -1;
        for(int i = 0; i < mPublishItems.size(); i++){
            PublishDayMediaItems tmp = mPublishItems.get(i);
            if(tmp == item){
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * scrollToPosition moves only as far as needed to bring the row into view.
     */
    public void scroll2Position(int position) {
        mLinearLayoutManager.findLastVisibleItemPosition();
        rc_view_publish.scrollToPosition(position);
    }

    @Override
    public void onDestroy() {
        // Uses the older listener-removal method on API 16 and below, and the newer one above.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            rl_wholeview.getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener);
        } else {
            rl_wholeview.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
        }
        super.onDestroy();


    }

    /**
     * Both callbacks only log scroll state and offsets.
     */
    public RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            LogUtils.d(TAG,"onScrollStateChanged:" + newState);
        }

        /**
         *
         * @param recyclerView
         * @param dx 水平滚动距离
         * @param dy 垂直滚动距离
         */
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            LogUtils.d(TAG,"onScrolled -  dx:" + dx + ",dy:" + dy);
        }
    };

    @Override
    public Activity getHostActivity() {
        return null;
    }

    /**
     * Created in onCreate, so getPresenter returns null before that point.
     */
    private MutiImagePushPresenter mPresenter;
    @Override
    public MutiImagePublishContract.Presenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()) {
            case (R.id.activity_base_title_left_iv): {
                getActivity().onBackPressed();
                break;
            }
            case (R.id.activity_base_title_right_tv): {
                TraceManager.getInstance().sendPing("home", "click", "publishfeedpic");
                //发布feed
                getPresenter().publishArray(mPublishItems);
                // Disabled so repeated taps cannot send the same batch again while the request
                // runs; onResume enables it again.
                tv_rightBtn.setEnabled(false);
                break;
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Shows a toast, then hands the returned feeds to HomeActivity.
     */
    @Override
    public void publishSuccess(List<FeedItemBean> feedArray) {
        ViewUtils.showToast("已上传，将按拍摄时间排列");
        toHomeActivity(feedArray);
    }

    @Override
    public void publishFailed(String msg) {

    }

    /**
     * CLEAR_TOP brings an existing HomeActivity to the front and removes the activities above it.
     * The extras carry the feeds, a refresh flag and tab type 2, then this activity finishes. The
     * list must be Serializable at runtime, or the cast fails.
     */
    private void toHomeActivity(List<FeedItemBean> feedArray){

        Intent intent = new Intent();
        intent.setClass(getActivity(), HomeActivity.class);
        intent.putExtra("feed", (Serializable) feedArray);
        intent.putExtra("refresh",true);
        intent.putExtra("TabType",2);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().finish();

    }


    /**
     * Builds one preselected ImageItem per media url of the tapped day, keeping list order, and
     * opens the gallery at the tapped index with request code 100.
     */
    @Override
    public void itemClicked(PublishDayMediaItems publishItem, int index) {
        List<ImageItem> toShowArray = new ArrayList<ImageItem>();
        for(int i = 0; i < publishItem.media_list.size(); i++){
            ImageItem item = new ImageItem();
            item.isSelected = true;
            item.imagePath = (publishItem.media_list.get(i).url);
            toShowArray.add(i,item);
        }
        Intent intent = new Intent();
        intent.setClass(getActivity(), GalleryViewActivity.class);
        intent.putExtra("ImageFrom",1);
        intent.putExtra("CurrentPosition",index);
        intent.putExtra("Paths", (Serializable) toShowArray);
        intent.putExtra("ShowPoint",false);
        startActivityForResult(intent, 100);
    }

    /**
     * Binds one editor to one day. Every change copies the full text into that day's desc, which
     * is how descriptions reach the presenter. The position is used only in the log.
     */
    public class MyTextWatcher implements TextWatcher {
        public PublishDayMediaItems mItem;
        public int position;

        public MyTextWatcher(PublishDayMediaItems item,int pos) {
            mItem = item;
            position = pos;

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            mItem.desc = s.toString();
            LogUtils.d(TAG,"afterTextChanged - publishItem:" + mItem.desc + ",position:" + position);
        }
    }

    public class RecyclerViewAdapter extends  RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_single_feed,parent,false);
            PublishViewHolder viewHolder = new PublishViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Row position equals the day's index in mPublishItems.
            final PublishDayMediaItems publishItem = mPublishItems.get(position);
            if(holder instanceof PublishViewHolder){
                final PublishViewHolder publishViewHolder = (PublishViewHolder)holder;
                publishViewHolder.tv_photo_date.setText(publishItem.key);

                publishViewHolder.grid_imagegroup.bindMoudle(publishItem);
                publishViewHolder.grid_imagegroup.setViewGroupListener(MutiImagePublishFragment.this);

                //new Spanned String
                String hintStr = "添加描述";
                // The hint is drawn at 14 dp through an AbsoluteSizeSpan, whatever size the
                // editor's text uses.
                SpannableString ss = new SpannableString(hintStr);
                AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14,true);
                publishViewHolder.ed_photo_desc.setHintTextColor(getResources().getColor(R.color.color_a7a7a7));
                ss.setSpan(ass,0,ss.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                publishViewHolder.ed_photo_desc.setHint(new SpannedString(ss));

                // A recycled holder may carry a watcher from an earlier day, so clearTextWatcher
                // runs before this day's watcher is added. The setText that follows fires the new
                // watcher, which writes the same desc back.
                publishViewHolder.ed_photo_desc.clearTextWatcher();
                publishViewHolder.ed_photo_desc.addTextChangedListener(new MyTextWatcher(publishItem,position));
                publishViewHolder.ed_photo_desc.setText(publishItem.desc);
                publishViewHolder.ed_photo_desc.setFocusable(true);
                publishViewHolder.ed_photo_desc.setFocusableInTouchMode(true);

                // Caching at bind time is what lets the editor action and onResume find this day's
                // editor by key.
                cacheEditForKey(publishItem.key,publishViewHolder.ed_photo_desc);
                // On focus, this day becomes current, its editor becomes mCurrentEditText, and the
                // row is scrolled into view. Both branches scroll to the same position and differ
                // only in the log.
                publishViewHolder.ed_photo_desc.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if(hasFocus){
                            setCurrentPublishItem(publishItem);
                            mCurrentEditText = (EditText)publishViewHolder.ed_photo_desc;
                            int position = findIndexOfPublishItem(mCurrentPublishItem);
                            if(position < mPublishItems.size() - 1){
                                scroll2Position(position);
                                LogUtils.d(TAG,"getfocus - recyclerView 当前位置:" + position + ",滚动到:" + position);
                            }else{
                                scroll2Position(position);
                                LogUtils.d(TAG,"getfocus - recyclerView 滚动到  当前是最后一个Cell position:" + position);
                            }
                        }
                    }
                });

                publishViewHolder.ed_photo_desc.setOnEditorActionListener(mEditActionListener);
                LogUtils.d(TAG,"publishItem.desc:"+publishItem.desc+",position:" + position);
                publishViewHolder.ed_photo_desc.setText(publishItem.desc);
                // The footer shows only under the last day's row.
                if(position == mPublishItems.size() - 1){
                    publishViewHolder.tv_footer.setVisibility(View.VISIBLE);
                }else{
                    publishViewHolder.tv_footer.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getItemCount() {
            return mPublishItems.size();
        }
    }

    public class PublishViewHolder extends RecyclerView.ViewHolder{
        public TextView tv_photo_date;
        public TextView tv_photo_location;
        public PublishGridViewGroup grid_imagegroup;
        public ClearableEditText ed_photo_desc;
        public TextView tv_footer;

        public PublishViewHolder(View itemView) {
            super(itemView);

            tv_photo_date = (TextView)itemView.findViewById(R.id.tv_photo_date);
            tv_photo_location = (TextView)itemView.findViewById(R.id.tv_photo_location);
            grid_imagegroup = (PublishGridViewGroup) itemView.findViewById(R.id.grid_imagegroup);
            ed_photo_desc = (ClearableEditText) itemView.findViewById(R.id.ed_photo_desc);
            tv_footer = (TextView)itemView.findViewById(R.id.tv_footer);
        }
    }

    /**
     * Fires on IME_NULL, IME_ACTION_SEND or an Enter key. Key events count only on ACTION_DOWN, so
     * one press is not handled twice. The action moves focus to the next day's editor, or hides
     * the keyboard on the last day. Returning true consumes the action in every case.
     */
    private TextView.OnEditorActionListener mEditActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_NULL
                    || actionId == EditorInfo.IME_ACTION_SEND
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                // IME actions arrive without a key event
                if(event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    PublishDayMediaItems next = getNextPublishItem();
                    if (null != next) {
                        EditText editText = getEditForKey(next.key);
                        if (null != editText) {
                            // Set before requestFocus so the current day already points at the
                            // next one when its focus listener runs.
                            setCurrentPublishItem(next);

                            editText.setFocusable(true);
                            editText.setFocusableInTouchMode(true);
                            editText.requestFocus();
                            // Places the cursor after any existing text, so typing continues at
                            // the end.
                            editText.setSelection(editText.length());
                            LogUtils.d(TAG, "onEditorAction:" + next.key +",requestFocus");

                        }
                    } else {
                        hideSoftInput();
                    }
                }
            }
            return true;
        }
    };

}

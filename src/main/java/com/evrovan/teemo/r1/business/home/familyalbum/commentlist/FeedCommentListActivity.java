/*
 * Shows the signed-in user's comment, like and system notices from TimeLineDao as a paged list,
 * with delete, clear-all, unread marking and navigation to details, images, videos and member
 * pages. onCreate must run initView, initData, setupView and registerReceiver in that order, since
 * each step uses views or data made by the one before. The activity keeps notices in mListData,
 * and the adapter reads its own copy in mListInfo, so every change is pushed with setData followed
 * by notifyDataSetChanged. New notices arrive through a local broadcast and go to the top of the
 * list. Leaving through goBack marks every loaded notice as read and resets the unread counters.
 */
package com.evrovan.teemo.r1.business.home.familyalbum.commentlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.sina.weibo.sdk.utils.LogUtil;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseActivity;
import com.evrovan.teemo.r1.business.home.mine.baby.BabyInfoActivity;
import com.evrovan.teemo.r1.business.home.mine.family.FamilyInfoActivity;
import com.evrovan.teemo.r1.business.home.familyalbum.SocialFragment;
import com.evrovan.teemo.r1.business.imagegallery.ImageActivity;
import com.evrovan.teemo.r1.business.videoplay.VideoActivity;
import com.evrovan.teemo.r1.constants.Constants;
import com.evrovan.teemo.r1.custom.dialog.CommonDialog;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.datasource.source.local.social.TimeLineDao;
import com.evrovan.teemo.r1.bean.datasource.Member;
import com.evrovan.teemo.r1.bean.social.bean.FeedCommentItemBean;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.utils.CacheVariableUtils;
import com.evrovan.teemo.r1.utils.FamilyUtils;
import com.evrovan.teemo.r1.utils.TimestampUtils;
import com.evrovan.teemo.r1.utils.Utils;
import com.evrovan.teemo.r1.view.FeedDataView;
import com.evrovan.teemo.r1.view.waterfall.PullLoadListView;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class FeedCommentListActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = FeedCommentListActivity.class.getSimpleName();

    private ImageView back;
    private TextView title;
    private TextView clear;

    /**
     * Page length for each TimeLineDao.getPageList call, and also the threshold for deciding
     * whether more pages may exist. It is static and not final, so every instance of this activity
     * shares one value.
     */
    private static int pageSize = 20;
    private PullLoadListView mListView;
    private LinearLayout rl_nodata_bg;
    /**
     * Master list in display order. Loads, deletes and broadcasts change it first, and the adapter
     * only sees those changes after setData copies them into mListInfo.
     */
    private List<FeedCommentItemBean> mListData = new ArrayList<FeedCommentItemBean>();

    private ListAdapter mAdapter;

    private Handler mHandler;
    private TimeLineDao tlDao;

    private MyReceiver mReceiver;

    // List position of the item to delete; a negative value means clear all
    private int delPosition;
    /**
     * One callback serves both the delete-one and the clear-all dialogs. ok() picks its action
     * from delPosition as it stands when the button is pressed.
     */
    private CommonDialog.Callback callBack;

    /**
     * Backing list for ListAdapter, filled by its constructor and by setData. It holds the same
     * bean objects as mListData, so a setIsread call on a bean shows in both lists without another
     * copy.
     */
    private List<FeedCommentItemBean> mListInfo=new ArrayList<FeedCommentItemBean>();
    /**
     * Set by jumpDetail when a notice turns from unread to read on the way to its detail page, so
     * onResume redraws the list once and then clears the flag.
     */
    private boolean jumpDetail=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);
        mHandler = new Handler();
        // initView must run before initData, because initData changes mListView and rl_nodata_bg.
        // setupView must come after initData, because it attaches the adapter that initData
        // builds.
        initView();
        initData();
        setupView();
        registerReceiver();
    }

    private void initData(){
        tlDao=TimeLineDao.getInstance();
        mListData.clear();
        // The first page starts at offset 0 and is keyed by the user id as a string, the same key
        // used for paging, clear-all and the cached counter.
        List<FeedCommentItemBean> commentList=tlDao.getPageList(LoginRepository.getInstance().getUserId()+"",0,pageSize);
        if(commentList!=null&&commentList.size()>0){
            rl_nodata_bg.setVisibility(View.GONE);
            mListData.addAll(commentList);
            // A first page shorter than pageSize means the table holds no more rows. Pull-to-load
            // is switched off at once, so the footer never asks for an empty second page.
            if(commentList.size()<pageSize){
                mListView.stopLoadMore();
                mListView.setPullLoadEnable(false);
            }
        }else{
            mListView.stopLoadMore();
            mListView.setPullLoadEnable(false);
            rl_nodata_bg.setVisibility(View.VISIBLE);
        }

        // The adapter constructor copies the loaded list into mListInfo, so it must be built after
        // mListData is filled.
        mAdapter = new ListAdapter(this,mListData);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(jumpDetail){
            mAdapter.notifyDataSetChanged();
            jumpDetail=false;
        }
    }

    private void initView() {
        back = (ImageView) this.findViewById(R.id.activity_base_title_left_iv);
        title = (TextView) this.findViewById(R.id.activity_base_title_tv);
        clear = (TextView) this.findViewById(R.id.activity_base_title_right_tv);
        title.setText(R.string.notice);
        clear.setText(R.string.clear_all);
        clear.setVisibility(View.VISIBLE);

        back.setOnClickListener(this);
        clear.setOnClickListener(this);

        callBack=new CommonDialog.Callback(){
            @Override
            public void ok() {
                // The raw long-press position is used here. A value of 0 (the header row) matches
                // neither branch, so nothing is deleted, but the views below are still refreshed.
                if(delPosition>0){
                    // list positions are offset by the header row
                    delPosition--;
                    tlDao.delCommentItem(mListData.get(delPosition).getNotice_id());
                    // The bean is removed from memory only after the DAO delete, so the list and
                    // the table stay in step.
                    mListData.remove(mListData.get(delPosition));
                }else if(delPosition<0){
                    tlDao.delCommentList(LoginRepository.getInstance().getUserId()+"");
                    mListData.clear();
                }
                // The clear button is shown again first, and then hidden only if this action left
                // the list empty.
                clear.setVisibility(View.VISIBLE);
                mAdapter.setData(mListData);
                mAdapter.notifyDataSetChanged();
                if(mListData.size()==0) {
                    rl_nodata_bg.setVisibility(View.VISIBLE);
                    clear.setVisibility(View.GONE);
                }
            }

            @Override
            public void cancel() {
                clear.setVisibility(View.VISIBLE);
            }
        };

        mListView = (PullLoadListView)this.findViewById(R.id.listview);
        // Only loading more at the bottom is used; pulling down to refresh is off, and onRefresh
        // below is empty.
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(false);
        mListView.onRefreshComplete();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header-relative positions are turned into list indexes. Position 0 is left as it
                // is, so both 0 and 1 lead to index 0.
                if(position>0){
                    position--;
                }
                // Only comment and like notices open the detail page, and they open with Input
                // false. System notices do nothing on a row tap.
                if(mListData!=null&&mListData.size()>0&&(mListData.get(position).getNotice_type().equals("comment")
                        || mListData.get(position).getNotice_type().equals("like"))){
                    jumpDetail(position);
                    Intent intent =new Intent(FeedCommentListActivity.this,FeedItemDetailActivity.class);
                    intent.putExtra("Input",false);
                    intent.putExtra("Bean",(Serializable)mListData.get(position));
                    startActivity(intent);
                }
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The raw list position is stored here, and the header offset is taken off later
                // in the callback's ok().
                delPosition=position;
                CommonDialog.showTwoBtnDialog(FeedCommentListActivity.this, "确定删除吗？", "确定", "取消",callBack);
                return true;
            }
        });
        rl_nodata_bg = (LinearLayout)this.findViewById(R.id.rl_nodata_bg);
        applyScrollListener();
    }

    private void applyScrollListener() {
        mListView.setOnScrollListener(new PauseOnScrollListener(com.nostra13.universalimageloader.core.ImageLoader.getInstance(),
                true, true));
    }

    private void setupView() {
        mListView.setCacheColorHint(0);
        mListView.setAdapter(mAdapter);
        mListView.setXListViewListener(new PullLoadListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Each load-more request waits 1000 ms on the main handler before reading the next
                // page.
                mHandler.postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        // The next offset is the count already loaded. With 20 rows shown, the
                        // call passes offset 20 and pageSize 20.
                        List<FeedCommentItemBean> commentList=tlDao.getPageList(LoginRepository.getInstance().getUserId()+"",mListData.size(),pageSize);
                        if(commentList!=null&&commentList.size()>0){
                            mListData.addAll(commentList);
                            mListView.stopLoadMore();
                            mAdapter.setData(mListData);
                            mAdapter.notifyDataSetChanged();
                        }else {
                            // An empty or null page switches load-more off; the footer's loading
                            // state is not stopped in this branch.
                            mListView.setPullLoadEnable(false);
                        }
                    }
                }, 1000);
            }
        });
        // The clear-all button is only shown when at least one notice was loaded.
        if(mListData==null||mListData.size()==0){
            clear.setVisibility(View.GONE);
        }else{
            if(mListData!=null&&mListData.size()>0){
                clear.setVisibility(View.VISIBLE);
            }
        }
    }

    private void registerReceiver() {
        mReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evrovan.r1.tcp.action.timeline_news");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                goBack();
                break;
            case R.id.activity_base_title_right_tv:
                // Any negative value makes ok() take the clear-all branch.
                delPosition=-100;
                CommonDialog.showTwoBtnDialog(this, "确定清空吗？", "确定", "取消",callBack);
                break;

            default:
                break;
        }
    }

    private void updateCommentRead(){
        if(mListData!=null&&mListData.size()>0){
            for(int i=0;i<mListData.size();i++){
                // Only unread beans are sent to tlDao.update. Each is then flagged read in memory,
                // so calling this again makes no more DAO calls.
                if(mListData.get(i).getIsread()==0){
                    tlDao.update(mListData.get(i));
                    mListData.get(i).setIsread(1);
                }
            }
        }

    }

    private void showMember(Member member) {
        if(member != null) {
            // Role types 1 and 3 open the baby page, and 2 opens the family page. Any other role,
            // or a null member, opens nothing.
            if (member.role_type == 1 || member.role_type == 3) {
                Intent intent = new Intent(this,BabyInfoActivity.class);
                intent.putExtra("member",member);
                startActivity(intent);
            }  else if (member.role_type == 2){
                Intent intent = new Intent(this, FamilyInfoActivity.class);
                intent.putExtra("member",member);
                // The family id always comes from the first entry of the user manager's family
                // list.
                intent.putExtra("familyId", R1UserManager.getInstance().familys.get(0).id);
                startActivity(intent);
            }
        }
    }

    private void jumpItemDetail(int num,FeedCommentItemBean bean,boolean input){
        jumpDetail(num);
        Intent intent =new Intent(FeedCommentListActivity.this,FeedItemDetailActivity.class);
        intent.putExtra("Input",input);
        intent.putExtra("Bean",bean);
        startActivity(intent);
    }

    private void jumpDetail(int num){
        // The bounds and unread checks make this a no-op for a read notice or an index past the
        // end. jumpDetail is then left unchanged, so onResume skips the redraw.
        if(mListData!=null&&mListData.size()>num&&mListData.get(num).getIsread()==0){
            tlDao.update(mListData.get(num));
            mListData.get(num).setIsread(1);
            jumpDetail=true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode== KeyEvent.KEYCODE_BACK){
            goBack();
        }
        // After goBack has run, the back key still goes on to the default handling.
        return super.onKeyDown(keyCode, event);
    }
    private void goBack(){
        updateCommentRead();
        // Both the static counter in SocialFragment and the per-user cached count are reset to
        // zero, after updateCommentRead has marked the loaded notices read.
        SocialFragment.commentNewNums=0;
        CacheVariableUtils.getInstance().setSocailNewCommentOrLikeNum(LoginRepository.getInstance().getUserId()+"",0);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    class ListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public ListAdapter(Context context, List<FeedCommentItemBean> colls) {
            // The constructor fills the activity's mListInfo field rather than a list of its own,
            // so setData and getCount work on that same list.
            mListInfo.addAll(colls);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mListInfo.size();
        }

        @Override
        public Object getItem(int position) {
            return mListInfo.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the id passed to click listeners carries no information.
            return 0;
        }

        public void setData(List<FeedCommentItemBean> colls) {
            mListInfo.clear();
            mListInfo.addAll(colls);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            final FeedCommentItemBean bean=mListInfo.get(position);
            LogUtil.e(TAG,"[getView] notice_id==="+bean.getNotice_id());
            // A recycled view without a ViewHolder tag is treated like a new one and inflated
            // again.
            if (convertView == null || convertView.getTag() == null) {
                convertView = mInflater.inflate(R.layout.activity_comment_item, parent,false);
                viewHolder = new ViewHolder();
                viewHolder.rl_bg=(RelativeLayout)convertView.findViewById(R.id.rl_bg);
                viewHolder.iv_head=(SimpleDraweeView)convertView.findViewById(R.id.iv_head);
                viewHolder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
                // The layout's default name colours are saved once per inflated row, so that the
                // grey set for system notices can be undone when the row is reused.
                viewHolder.nameColors = viewHolder.tv_name.getTextColors();
                viewHolder.iv_like = (ImageView)convertView.findViewById(R.id.iv_like);
                viewHolder.iv_like.setVisibility(View.GONE);
                viewHolder.tv_content = (TextView)convertView.findViewById(R.id.tv_content);
                viewHolder.tv_date = (TextView)convertView.findViewById(R.id.tv_date);
                viewHolder.iv_img = (SimpleDraweeView)convertView.findViewById(R.id.iv_img);
                viewHolder.iv_video_play=(ImageView)convertView.findViewById(R.id.iv_video_play);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if(bean.getIsread()==0){
                viewHolder.rl_bg.setBackgroundResource(R.drawable.selector_comment_item_bg);
            }else{
                viewHolder.rl_bg.setBackgroundResource(R.drawable.selector_set);
            }
            viewHolder.rl_bg.setBackgroundResource(R.drawable.selector_set);
            // feed type 3 is a video
            if(bean.getFeed_type()== 3){
                viewHolder.iv_video_play.setVisibility(View.VISIBLE);
            }else{
                viewHolder.iv_video_play.setVisibility(View.GONE);
            }

            final int num=position;

            // The display name is built from the sender's role name, name and user id; system
            // notices overwrite it below with the plain sender name.
            viewHolder.tv_name.setText(FeedDataView.getString(bean.sender.role_name, bean.sender.name, bean.sender.user_id));
            viewHolder.tv_content.setText(bean.getContent());
            viewHolder.iv_img.setVisibility(View.VISIBLE);
            // The image and the name colour are reset on every bind because a recycled row may
            // last have shown a system notice, which hides the image and greys the name.
            viewHolder.tv_name.setTextColor(viewHolder.nameColors);
            if(bean.getNotice_type().equals("comment")){
                viewHolder.iv_like.setVisibility(View.GONE);
                viewHolder.tv_content.setVisibility(View.VISIBLE);
                viewHolder.tv_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jumpItemDetail(num,bean,true);
                    }
                });
            }else if(bean.getNotice_type().equals("like")){
                viewHolder.iv_like.setVisibility(View.VISIBLE);
                viewHolder.tv_content.setVisibility(View.GONE);
                viewHolder.tv_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jumpItemDetail(num,bean,false);
                    }
                });
            }else if(bean.getNotice_type().equals("system")){
                viewHolder.iv_like.setVisibility(View.GONE);
                viewHolder.iv_img.setVisibility(View.GONE);
                viewHolder.iv_video_play.setVisibility(View.GONE);
                viewHolder.tv_content.setVisibility(View.VISIBLE);
                viewHolder.tv_name.setText(bean.sender.name);
                // A system notice gets a grey name and a content text with no click handler,
                // because it has no feed item to open.
                viewHolder.tv_name.setTextColor(Color.parseColor("#333333"));
                viewHolder.tv_content.setOnClickListener(null);
                viewHolder.tv_content.setClickable(false);
            }

            viewHolder.tv_date.setText(TimestampUtils.getTimeString(bean.getStamp()));
            String url="";
            try {
                // The stored image URL is URL-decoded as UTF-8 before it goes to the drawee view.
                // If the decode throws, the image is left as the recycled row had it.
                url= URLDecoder.decode(bean.getImgUrl(), "utf-8");
                viewHolder.iv_img.setImageURI(url);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            viewHolder.iv_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.e(TAG,"[getView] onclick");
                    if(bean.imgList!=null && bean.imgList.size()>0) {
                        // Feed type 3 plays a video; any other type opens the image gallery.
                        // Nothing happens at all when imgList is null or empty.
                        if(bean.getFeed_type()== 3) {
                            Intent intent = new Intent();
                            intent.setClass(v.getContext(), VideoActivity.class);
                            Uri uri;
                            // The video source is picked in order: the local path on the first
                            // item, then a cached file named after the feed id with .mp4 under
                            // SAVEVIDEOPATH, then the remote video_url.
                            if(!Utils.isEmpty(bean.getImgList().get(0).video_local)){
                                uri=Uri.fromFile(new File(bean.getImgList().get(0).video_local));
                            }else{
                                String path = Constants.SAVEVIDEOPATH+bean.getFeed_id()+".mp4";
                                if(new File(path).exists()){
                                    uri=Uri.fromFile(new File(path));
                                }else {
                                    uri = Uri.parse(bean.getImgList().get(0).video_url);
                                }
                            }
                            intent.setData(uri);
                            v.getContext().startActivity(intent);
                        }else{
                            ArrayList<String> list = new ArrayList<String>();
                            Intent intent=new Intent(FeedCommentListActivity.this,ImageActivity.class);
                            String url="";
                            try {
                                // Only the first image's URL is passed: the original size, else
                                // the large one, else empty. The gallery always opens at position
                                // 0 with one entry.
                                String original = bean.imgList.get(0).photos.original, large = bean.imgList.get(0).photos.large;
                                url = URLDecoder.decode(!Utils.isEmpty(original) ? original : (Utils.isEmpty(large) ? "" : large), "utf-8");
                                list.add(url);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            // If decoding failed, url is still empty, so the gallery gets an empty
                            // data Uri and an empty list.
                            intent.setData(Uri.parse(url));
                            intent.putStringArrayListExtra("list", list);
                            intent.putExtra("position", 0);
                            startActivity(intent);
                        }
                    }
                }
            });

            viewHolder.iv_head.setImageURI(bean.sender.get200Icon());
            // The member is looked up once per bind by the sender's user id. A null result makes
            // the avatar tap do nothing.
            final Member member = FamilyUtils.getMember(String.valueOf(bean.sender.user_id));
            viewHolder.iv_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(member != null) {
                        showMember(member);
                    }
                }
            });
            return convertView;
        }

        class ViewHolder {
            public TextView tv_name;
            public SimpleDraweeView iv_head;
            public ImageView iv_like;
            public TextView tv_content;
            public TextView tv_date;
            public SimpleDraweeView iv_img;
            public ImageView iv_video_play;
            public RelativeLayout rl_bg;
            public ColorStateList nameColors;
        }
    }

    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the timeline-news action registered in registerReceiver is handled.
            if (intent.getAction().equals("com.evrovan.r1.tcp.action.timeline_news")) {
                FeedCommentItemBean bean=(FeedCommentItemBean)intent.getSerializableExtra("CommentItemBean");
                // Notices of type feed are ignored. Every other type is put at index 0 ahead of
                // the current list, so the newest shows first.
                if(!bean.getNotice_type().equals("feed")){
                    clear.setVisibility(View.VISIBLE);
                    List<FeedCommentItemBean> tempList=new ArrayList<FeedCommentItemBean>();
                    rl_nodata_bg.setVisibility(View.GONE);
                    tempList.add(bean);
                    tempList.addAll(mListData);
                    mListData.clear();
                    mListData.addAll(tempList);
                    // Load-more is judged on the new total. With 19 rows plus one new notice the
                    // total is 20, which is not below pageSize, so loading more is switched on.
                    if(tempList.size()<pageSize){
                        mListView.stopLoadMore();
                        mListView.setPullLoadEnable(false);
                    }else{
                        mListView.setPullLoadEnable(true);
                    }
                    mAdapter.setData(mListData);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}

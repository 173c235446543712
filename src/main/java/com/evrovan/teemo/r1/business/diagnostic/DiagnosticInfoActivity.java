/*
 * Lists diagnostic log files and lets each one be sent through the WeChat API. onCreate registers
 * the API client, then builds fileList from two sources: a zip of the R1LogConfig.logPath
 * directory, and the files Files.getVideoChatLogFile finds under a fixed external-storage path. It
 * then finds the views and binds a ListAdapter that reads fileList directly. The list is built
 * once in onCreate.
 */
package com.evrovan.teemo.r1.business.diagnostic;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.weibo.sdk.utils.LogUtil;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseActivity;
import com.evrovan.teemo.r1.log.R1LogConfig;
import com.evrovan.teemo.r1.utils.FileUtils;
import com.evrovan.teemo.r1.utils.Files;
import com.evrovan.teemo.r1.utils.ShareUtil;
import com.evrovan.teemo.r1.utils.ZipUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DiagnosticInfoActivity extends BaseActivity{

    private final static String TAG = DiagnosticInfoActivity.class.getSimpleName();

    private static final String WX_APP_ID = "YOUR_WX_APP_ID";

    private ListView mListView;
    private ListAdapter adapter;
    private List<File> fileList;
    private ImageView iv_choose;
    private LinearLayout ll_log_region;
    /**
     * Created in regToWx; each row's share button passes it to ShareUtil.
     */
    private IWXAPI api;
    @Override
    public void onCreate(Bundle savedInstacne) {
        super.onCreate(savedInstacne);
        setContentView(R.layout.activity_diagosticinfo);

        // The order matters. regToWx sets api before any share click can happen, and initData
        // fills fileList before setupView attaches the adapter, whose getCount reads it.
        regToWx();
        initData();
        initView();
        setupView();
    }

    private void initView() {
        iv_choose = (ImageView) findViewById(R.id.iv_choose);
        mListView = (ListView) findViewById(R.id.listview_log);
        ll_log_region = (LinearLayout) findViewById(R.id.ll_log_region);
        adapter = new ListAdapter();
    }


    private void setupView(){
        ((TextView) findViewById(R.id.activity_base_title_tv)).setText("诊断信息");
        findViewById(R.id.activity_base_title_left_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mListView.setAdapter(adapter);
    }

    private void regToWx(){
        api = WXAPIFactory.createWXAPI(this, WX_APP_ID);
        api.registerApp(WX_APP_ID);
    }

    private void initData() {
        makeUpFilelist();
    }

    /**
     * Each call assigns a fresh list to fileList, with the zipped log first and then the other
     * logs. A caller running this after setup must call notifyDataSetChanged on the adapter for
     * the rows to change.
     */
    public List<File> makeUpFilelist() {
        fileList = new ArrayList<File>();
        List<File> videoChatLogs = getTeemoLogFiles();
        List<File> teemologFiles = getVideoChatLogs();
        if (videoChatLogs != null && videoChatLogs.size() > 0) {
            fileList.addAll(videoChatLogs);
        }

        if (teemologFiles != null && teemologFiles != null) {
            fileList.addAll(teemologFiles);
        }
        return fileList;
    }

    public List<File> getTeemoLogFiles() {
        final String filePath = R1LogConfig.logPath;
        // Only a returned zip that exists on disk is listed, so a null or missing result gives an
        // empty list.
        File zipfile = ZipUtils.zip(filePath);
        List<File> teemologFiles = new ArrayList<File>();
        if (zipfile != null && zipfile.exists()) {
            teemologFiles.add(zipfile);
        }
        return teemologFiles;

    }

    public List<File> getVideoChatLogs() {
        // The path is the external storage root plus a fixed relative path. It is logged, then
        // passed to Files.getVideoChatLogFile, whose possibly null result makeUpFilelist checks.
        final String videoLogPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + "Tencent/imsdklogs/com/sogou/upd/x1";
        LogUtil.d( TAG + "_Video_Call", "videoLogPath:"+videoLogPath);
        return Files.getVideoChatLogFile(videoLogPath);
    }

    /**
     * An inner class that reads the activity's fileList field on each call, so it follows
     * whichever list the field holds.
     */
    class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return fileList.size();
        }

        @Override
        public Object getItem(int position) {
            return fileList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Declared final so the click listener below captures this position's file.
            final File file = fileList.get(position);
            ViewHolder holder;
            // A null convertView means there is no row to recycle: inflate one and cache its child
            // views in a ViewHolder tag. Otherwise the cached holder skips findViewById.
            if(convertView == null){
                convertView = LayoutInflater.from(DiagnosticInfoActivity.this).inflate(R.layout.item_diagnotic_log,null);
                holder = new ViewHolder();
                holder.tv_logname = (TextView) convertView.findViewById(R.id.tv_logname);
                holder.tv_logsize = (TextView) convertView.findViewById(R.id.tv_logsize);
                holder.btn_wxshare = (Button) convertView.findViewById(R.id.btn_wxshare);

                convertView.setTag(holder);

            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            // Bound on every call so a recycled row shares its current file
            holder.btn_wxshare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String path = file.getAbsolutePath();
                    ShareUtil.getInstance().sendFileToWX(DiagnosticInfoActivity.this, api, path);
                }
            });
            // The byte length is formatted by FileUtils.convertFileSize; File.length() gives 0 for
            // a file that no longer exists.
            holder.tv_logsize.setText(FileUtils.convertFileSize(file.length()));
            holder.tv_logname.setText(file.getName());
            return convertView;
        }

        /**
         * Keeps a row's child views so that recycled rows skip the lookups.
         */
        class ViewHolder{
            TextView tv_logname,tv_logsize;
            Button btn_wxshare;
        }
    }
}

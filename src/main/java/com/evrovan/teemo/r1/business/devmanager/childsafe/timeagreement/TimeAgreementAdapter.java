/*
 * Renders a device's time-agreement settings as one RecyclerView list. The adapter never changes
 * the model itself: every toggle or tap goes to a TimeAgreementListener, and the new model comes
 * back through setmTimeAgreement, which redraws the whole list. Rows appear in this order: master
 * switch, spans title, one row per time_config entry, add row, apps title, then one row per
 * appInfoList entry. getItemCount, getItemViewType and the index arithmetic in onBindViewHolder
 * must all follow that order. When time_switch is not 1, only the master switch row is shown.
 */
package com.evrovan.teemo.r1.business.devmanager.childsafe.timeagreement;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.bean.datasource.DeviceConfig;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.SimpleDraweeViewUtils;
import com.evrovan.teemo.r1.utils.TimeUtils;
import com.evrovan.teemo.r1.utils.Utils;

public class TimeAgreementAdapter extends RecyclerView.Adapter {
    public static final String TAG = TimeAgreementAdapter.class.getSimpleName();

    /**
     * View-type codes returned by getItemViewType and used by onCreateViewHolder. Any code other
     * than 1 to 5 falls through to the app row layout.
     */
    public static final int CELLTYPE_WHOLESW = 1;
    public static final int CELLTYPE_TIMESPAN_TITLE = 2;
    public static final int CELLTYPE_TIMESPAN_CELL = 3;
    public static final int CELLTYPE_ADDTIMESPAN = 4;
    public static final int CELLTYPE_AFFECTAPPS_TITLE = 5;
    public static final int CELLTYPE_AFFECTAPPS_CELL = 6;
    private Context mContext;
    /**
     * Model read on every bind and count. This class never writes it; the listener owner edits it
     * and hands it back through setmTimeAgreement.
     */
    private DeviceConfig.Baby_Protect_Config.Time_App_Config mTimeAgreement;
    /**
     * Weekday labels from Monday to Sunday, indexed by character position in a week mask string.
     */
    private String[] weeksDays = {"周一","周二","周三","周四","周五","周六","周日"};

    private TimeAgreementListener mTimeAgreementListener;

    public TimeAgreementAdapter(Context context, DeviceConfig.Baby_Protect_Config.Time_App_Config timeAgreetment){
        this.mContext = context;
        this.mTimeAgreement = timeAgreetment;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Picks the layout with a chain of conditionals. Inflating with attachToRoot false lets
        // RecyclerView attach the row itself.
        return viewType == CELLTYPE_WHOLESW ? new WholeSwitchViewHolder(LayoutInflater.from(mContext).inflate(R.layout.viewholder_timeagreement_wholeswitch,parent,false)) :
                viewType == CELLTYPE_TIMESPAN_TITLE ? new TitleTimeSpanViewHoler(LayoutInflater.from(mContext).inflate(R.layout.viewholder_timeagreement_spantitle,parent,false)) :
                        viewType == CELLTYPE_TIMESPAN_CELL ? new TimeSpanCellViewHolder(LayoutInflater.from(mContext).inflate(R.layout.viewholder_timespan_cell,parent,false)) :
                                viewType == CELLTYPE_ADDTIMESPAN ? new AddTimeSpanViewHolder(LayoutInflater.from(mContext).inflate(R.layout.viewholder_addtimespan,parent,false)):
                                viewType == CELLTYPE_AFFECTAPPS_TITLE ? new TitleAffectAppsViewHolder(LayoutInflater.from(mContext).inflate(R.layout.viewholder_title_affectapps,parent,false)):
                                        new AffectAppsCellViewHolder(LayoutInflater.from(mContext).inflate(R.layout.viewholder_affectapp_cell,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Rows are told apart by holder class, not by viewType. The spans title row has no branch
        // and needs no binding.
        if(holder instanceof WholeSwitchViewHolder){
            final WholeSwitchViewHolder wholeSwitchViewHolder = (WholeSwitchViewHolder)holder;
            if(mTimeAgreement.time_switch == 1){
                wholeSwitchViewHolder.iv_whole_switch.setImageResource(R.drawable.on);
            }else{
                wholeSwitchViewHolder.iv_whole_switch.setImageResource(R.drawable.off);
            }
            // The click listener is set again on every bind. This replaces any listener left from
            // an earlier binding of a recycled holder.
            wholeSwitchViewHolder.iv_whole_switch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    // Sends the opposite of the current state: 1 becomes 0 and any other value
                    // becomes 1. The icon is not changed here; it follows the model on the next
                    // bind.
                    int tendValue = mTimeAgreement.time_switch ==1 ? 0 : 1;
                    if(mTimeAgreementListener != null){
                        mTimeAgreementListener.timeconfig_switchClicked(tendValue);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }else if(holder instanceof TimeSpanCellViewHolder){
            TimeSpanCellViewHolder timeSpanCellViewHolder = (TimeSpanCellViewHolder)holder;
            // Span rows begin after the master switch and the spans title, so position 2 maps to
            // time_config index 0. The same index is passed to the listener.
            final int index = position-2;
            final DeviceConfig.Baby_Protect_Config.Time_App_Config.Time_Config time_config = mTimeAgreement.time_config.get(index);
            String start = TimeUtils.getHHMM(time_config.mStart);
            String end = TimeUtils.getHHMM(time_config.mEnd);
            String timeSpan = start+"-"+end;
            timeSpanCellViewHolder.tv_timespan.setText(timeSpan);
            timeSpanCellViewHolder.tv_weeks.setText(getWeeks(time_config.week));
            if(time_config.mSwitch == 1){
                timeSpanCellViewHolder.iv_timespanSw.setImageResource(R.drawable.on);
            }else{
                timeSpanCellViewHolder.iv_timespanSw.setImageResource(R.drawable.off);
            }
            timeSpanCellViewHolder.iv_timespanSw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    // Toggles the time_config entry captured at bind time, using the same 1-to-0,
                    // otherwise-to-1 rule.
                    int tendValue = time_config.mSwitch == 1 ? 0 : 1;
                    if(mTimeAgreementListener != null){
                        mTimeAgreementListener.timespan_switchClicked(index,tendValue);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            // Clicks on the row outside its switch report only the span index.
            timeSpanCellViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    if(mTimeAgreementListener != null){
                        mTimeAgreementListener.timespanClicked(index);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

        }else if(holder instanceof AddTimeSpanViewHolder){
            AddTimeSpanViewHolder addTimeSpanViewHolder = (AddTimeSpanViewHolder)holder;
            addTimeSpanViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    if(mTimeAgreementListener != null){
                        mTimeAgreementListener.addNewTimeSpan();
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }else if(holder instanceof TitleAffectAppsViewHolder){
            TitleAffectAppsViewHolder titleAffectAppsViewHolder = (TitleAffectAppsViewHolder)holder;
            // The title shows the size of app_config over the size of appInfoList, for example
            // (3/10). A null list counts as 0.
            int affectAppNum = getApp_configSize();
            int totalAppNum = getAppInfoListSize();
            titleAffectAppsViewHolder.tv_affect_app_title.setText("受时间约定限制的应用("+affectAppNum+"/"+totalAppNum+")");
        }else if(holder instanceof AffectAppsCellViewHolder){
            // Skips the master switch, the spans title, every span row, the add row and the apps
            // title. With 2 spans, position 6 gives 6-2-2-1-1 = 0, which is the first app.
            final int index = position - 2-getTime_configSize()- 1 - 1;
            // Leaves the row unbound for any position that would map before the start of
            // appInfoList.
            if(index >= 0) {
                final DeviceConfig.AppInfo appInfo  = mTimeAgreement.appInfoList.get(index);
                AffectAppsCellViewHolder affectAppsCellViewHolder = (AffectAppsCellViewHolder)holder;
                if (appInfo.swOpen == 1) {
                    affectAppsCellViewHolder.iv_app_affected_switch.setImageResource(R.drawable.on);
                } else {
                    affectAppsCellViewHolder.iv_app_affected_switch.setImageResource(R.drawable.off);
                }
                SimpleDraweeViewUtils.show(affectAppsCellViewHolder.iv_appIcon,appInfo.icon_url);
                affectAppsCellViewHolder.tv_app_title.setText(appInfo.appName);
                affectAppsCellViewHolder.iv_app_affected_switch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSEventTraceEngine.onClickEventEnter(view, this);
                        // The index refers to appInfoList, not app_config. The new value is the
                        // opposite of the app's current swOpen.
                        int tend = appInfo.swOpen == 1 ? 0 : 1;
                        if (mTimeAgreementListener != null) {
                            mTimeAgreementListener.appAffectSwClicked(index, tend);
                        }
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }
        }
    }

    /**
     * The size helpers treat a null model or a null list as empty, so counts and view types stay
     * defined before data arrives.
     */
    public int getApp_configSize(){
        return (mTimeAgreement == null || mTimeAgreement.app_config == null) ? 0 : mTimeAgreement.app_config.size();
    }

    public int getAppInfoListSize(){
        return (mTimeAgreement == null || mTimeAgreement.appInfoList == null) ? 0 : mTimeAgreement.appInfoList.size();
    }

    public int getTime_configSize(){
        return (mTimeAgreement == null || mTimeAgreement.time_config==null) ? 0 : mTimeAgreement.time_config.size();
    }

    /**
     * Turns a week mask, one '0' or '1' per day starting Monday, into a label. If the ones form a
     * single unbroken run of three or more days, the result is a range: "0111110" has its first
     * '1' at index 1 and its last at 5, so it gives the Tuesday and Saturday labels joined by 到.
     * Any other mask lists each selected day followed by a space: "1010000" gives the Monday and
     * Wednesday labels. A mask that Utils.isEmpty reports as empty yields the empty string.
     */
    public String getWeeks(String weeks){
        String result = "";
        StringBuilder repeatDay = new StringBuilder(); //重复
        if(!Utils.isEmpty(weeks)){
            char[] dayc = weeks.toCharArray();
            if(dayc != null && dayc.length>0) {
                for (int i = 0; i < dayc.length; i++) {
                    String tmp = ""+dayc[i];
                    if ("1".equals(tmp)) {
                        repeatDay.append(weeksDays[i]+" ");
                    }
                }
            }

            // matches() must cover the whole string, so zeros may appear only before and after the
            // single run of ones. A run of only two days, such as "1100000", takes the list
            // branch.
            boolean match = weeks.matches("[0]*[1]{3,}[0]*");//找到3个1连续在一起的字符
            if(match){
                int startIndex = weeks.indexOf('1');
                int endIndex = weeks.lastIndexOf('1');
                String start = getWeekStr(startIndex);
                String end = getWeekStr(endIndex);
                result = start+"到"+end;
            }else{
                // The list form keeps the space after the last day.
                result = repeatDay+"";
            }

        }
        return result;
    }

    /**
     * Maps a 0-based day index to its label. An index outside 0 to 6 matches no case and returns
     * the empty string.
     */
    public String getWeekStr(int index){
        String result = "";
        switch (index+1){
            case 1:
                result = "周一";
                break;
            case 2:
                result = "周二";
                break;
            case 3:
                result = "周三";
                break;
            case 4:
                result = "周四";
                break;
            case 5:
                result = "周五";
                break;
            case 6:
                result = "周六";
                break;
            case 7:
                result = "周日";
                break;
        }
        return result;
    }
    @Override
    public int getItemCount() {
        // With the master switch off, only the switch row is counted. With it on, the count is
        // switch + spans title + spans + add row + apps title + apps: 2 spans and 5 apps give
        // 1+1+2+1+1+5 = 11 rows.
        int itemCount = 1;
        if(mTimeAgreement.time_switch == 1){
            itemCount =1 + 1+getTime_configSize() + 1 + 1 + getAppInfoListSize();
        }
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Classifies positions in the same order getItemCount counts them. With 2 spans: 0 is the
        // switch, 1 the spans title, 2 and 3 the spans, 4 the add row, 5 the apps title, and 6
        // onward the apps.
        int cellType;
        if(position == 0){
            cellType = CELLTYPE_WHOLESW;
        }else if(position == 1){
            cellType = CELLTYPE_TIMESPAN_TITLE;
        }else if(position >=2 && position < 2+getTime_configSize()){
            cellType = CELLTYPE_TIMESPAN_CELL;
        }else if(position == 2+getTime_configSize() ){
            cellType = CELLTYPE_ADDTIMESPAN;
        }else if(position == 2+getTime_configSize() + 1){
            cellType = CELLTYPE_AFFECTAPPS_TITLE;
        }else{
            cellType = CELLTYPE_AFFECTAPPS_CELL;
        }
        LogUtils.d(TAG,"position:"+position+",cellType:"+cellType);
        return cellType;
    }

    public TimeAgreementListener getmTimeAgreementListener() {
        return mTimeAgreementListener;
    }

    public void setmTimeAgreementListener(TimeAgreementListener mTimeAgreementListener) {
        this.mTimeAgreementListener = mTimeAgreementListener;
    }

    /**
     * Replaces the model and redraws every row. Callers that edit the current model in place still
     * call this to refresh the list.
     */
    public void setmTimeAgreement(DeviceConfig.Baby_Protect_Config.Time_App_Config mTimeAgreement) {
        this.mTimeAgreement = mTimeAgreement;
        notifyDataSetChanged();
    }

    public class WholeSwitchViewHolder extends RecyclerView.ViewHolder{

        public ImageView iv_whole_switch;
        public WholeSwitchViewHolder(View itemView) {
            super(itemView);
            iv_whole_switch = (ImageView)itemView.findViewById(R.id.iv_whole_switch);
        }
    }

    /**
     * Holds no child views, because the spans title row is static.
     */
    public class TitleTimeSpanViewHoler extends RecyclerView.ViewHolder{

        public TitleTimeSpanViewHoler(View itemView) {
            super(itemView);
        }
    }

    public class TimeSpanCellViewHolder extends RecyclerView.ViewHolder{
        public TextView tv_timespan;
        public TextView tv_weeks;
        public ImageView iv_timespanSw;
        public TimeSpanCellViewHolder(View itemView) {
            super(itemView);
            tv_timespan = (TextView)itemView.findViewById(R.id.tv_timespan);
            tv_weeks = (TextView)itemView.findViewById(R.id.tv_weeks);
            iv_timespanSw = (ImageView)itemView.findViewById(R.id.iv_timespan_switch);
        }
    }


    /**
     * Has no child views; its whole item view is the click target.
     */
    public class AddTimeSpanViewHolder extends RecyclerView.ViewHolder{
        public AddTimeSpanViewHolder(View itemView) {
            super(itemView);
        }
    }
    public class TitleAffectAppsViewHolder extends RecyclerView.ViewHolder{
        public TextView tv_affect_app_title;
        public TitleAffectAppsViewHolder(View itemView) {
            super(itemView);
            tv_affect_app_title = (TextView)itemView.findViewById(R.id.tv_affect_app_title);
        }
    }

    /**
     * The icon is a Fresco drawee, loaded from the app's icon_url through SimpleDraweeViewUtils.
     */
    public class AffectAppsCellViewHolder extends RecyclerView.ViewHolder{
        public ImageView iv_app_affected_switch;
        public SimpleDraweeView iv_appIcon;
        public TextView tv_app_title;
        public AffectAppsCellViewHolder(View itemView) {
            super(itemView);
            iv_app_affected_switch = (ImageView)itemView.findViewById(R.id.iv_app_affected_switch);
            iv_appIcon = (SimpleDraweeView)itemView.findViewById(R.id.iv_appIcon);
            tv_app_title = (TextView)itemView.findViewById(R.id.tv_app_title);
        }
    }

    /**
     * Callbacks for user actions. Switch callbacks receive the requested new value, 0 or 1. Span
     * indexes refer to time_config and app indexes to appInfoList.
     */
    public interface TimeAgreementListener{
        void timeconfig_switchClicked(int open);
        void timespan_switchClicked(int spanIndex, int switchOpen);
        void addNewTimeSpan();
        void timespanClicked(int spanIndex);
        void appAffectSwClicked(int appIndex, int open);
    }
}

/*
 * Feeds a list view with one row per Member plus a trailing "bind new device" row. getCount
 * reports one more than the member list, and getView checks for the last position to draw the add
 * icon and label instead of member data. Member rows show their photo through loadIcon, which
 * parses the photo string as JSON and picks a 200x200 URL before a 100x100 one, or they show a
 * default avatar if the photo is empty. Row views are recycled through an ItemViewTag holder kept
 * in each view's tag.
 */
package com.evrovan.teemo.r1.business.inital.binddevice.selectdeviceuser.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.bean.datasource.Member;
import com.evrovan.teemo.r1.utils.SimpleDraweeViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectDeviceUesrAdapter extends BaseAdapter {

    private Context mContext;
    LinearLayout.LayoutParams params;
    private LayoutInflater mInflater;
    private List<Member> list = new ArrayList<>();

    public SelectDeviceUesrAdapter(Context context, ArrayList<Member> nameList) {
        // A null list is replaced with an empty one, so getCount then returns 1 and only the bind
        // row shows.
        if(nameList == null) {
            list = new ArrayList<>();
        }else {
            list = nameList;
        }
        mContext = context;
        mInflater = LayoutInflater.from(context);
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
    }

    // One extra trailing entry for binding a new device
    @Override
    public int getCount() {
        return list.size()+1;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Member items;
        // With 3 members getCount is 4, so position 3 is the bind row, and an empty Member is used
        // there because list.get(3) would be out of range.
        if(position == getCount()-1){
            items = new Member();
        }else {
            items = list.get(position);
        }

        ItemViewTag viewTag;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_unbinduser, null);
            viewTag = new ItemViewTag((SimpleDraweeView) convertView.findViewById(R.id.babyitmeicon),
                    (TextView) convertView.findViewById(R.id.username));
            convertView.setTag(viewTag);
        } else {
            viewTag = (ItemViewTag) convertView.getTag();
        }
        if(position == getCount()-1){
            viewTag.mIcon.setImageResource(R.drawable.ic_add_device);
            viewTag.mName.setText("绑定新设备");
        }else {
            if (!TextUtils.isEmpty(items.photo)) {
                loadIcon(items.photo, viewTag.mIcon);
            } else {
                viewTag.mIcon.setImageResource(R.drawable.defaultavatar);
            }
            viewTag.mName.setText(items.name);
        }
        return convertView;
    }
    public void loadIcon(String photo, SimpleDraweeView icon){
        try {
            JSONObject pts = new JSONObject(photo);
            String imageurl = "";
            // If neither key is present, imageurl stays empty and is still passed to show; a photo
            // string that isn't valid JSON is only logged, and the icon is not set.
            if(pts.has("200x200")){
                imageurl = pts.getString("200x200");
            }else if(pts.has("100x100")){
                imageurl = pts.getString("100x100");
            }
            SimpleDraweeViewUtils.show(icon,imageurl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    class ItemViewTag {
        protected TextView mName;
        protected SimpleDraweeView mIcon;

        public ItemViewTag(SimpleDraweeView icon, TextView name) {
            this.mName = name;
            this.mIcon = icon;
        }
    }
}

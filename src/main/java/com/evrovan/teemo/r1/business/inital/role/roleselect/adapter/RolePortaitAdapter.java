/*
 * Binds a list of portrait entries to adapter rows. Each row shows an image loaded from the
 * entry's URL, an optional tag label and a selected/unselected marker. Below level 3 the tag is
 * shown and the row whose tag equals roleName is marked; at level 3 or above the label is hidden
 * and the row at index choiceNum is marked instead. setChoiceNum and setList redraw at once, but
 * setLevel only stores the value, so a new level shows on the next redraw; getChoiceRole reads
 * back the entry at choiceNum.
 */
package com.evrovan.teemo.r1.business.inital.role.roleselect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.bean.datasource.PortraitPackageBean;
import com.evrovan.teemo.r1.utils.SimpleDraweeViewUtils;

import java.util.List;

public class RolePortaitAdapter extends BaseAdapter {
    private static final String TAG = RolePortaitAdapter.class.getSimpleName();
    private LayoutInflater mInflater;
    private List<PortraitPackageBean.Portraits> list;
    /**
     * Index of the chosen row, -1 from both constructors until setChoiceNum is called; it only
     * drives the marker when level is 3 or more.
     */
    private int choiceNum;
    /**
     * Starts at 0, so tag matching by roleName applies until setLevel is called.
     */
    private int level;
    private String roleName;

    public RolePortaitAdapter(Context context, List<PortraitPackageBean.Portraits> list, String roleName) {
        mInflater = LayoutInflater.from(context);
        this.list = list;
        choiceNum = -1;
        this.roleName = roleName;
    }

    /**
     * Leaves roleName null, so in tag mode no row is marked because tag.equals(null) is false.
     */
    public RolePortaitAdapter(Context context, List<PortraitPackageBean.Portraits> list) {
        mInflater = LayoutInflater.from(context);
        this.list = list;
        choiceNum = -1;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position rather than the portrait entry; getChoiceRole is what returns an
        // entry.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void setList(List<PortraitPackageBean.Portraits> list)
    {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        PortraitPackageBean.Portraits portraits = list.get(i);
        ViewHolder viewHolder;
        // Recycled rows reuse the holder stored in the view tag, so the child views are looked up
        // only once per inflated row.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_role_portrait, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.selectedIv = (ImageView) convertView.findViewById(R.id.iv_selected);
            viewHolder.iconIv = (SimpleDraweeView) convertView.findViewById(R.id.iv_headpic);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (level < 3) {
            viewHolder.nameTv.setText(portraits.tag);
            viewHolder.nameTv.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.nameTv.setVisibility(View.GONE);
        }
        viewHolder.selectedIv.setImageResource(R.drawable.choice_icon_no);
        if (level < 3) {
            // A null tag on an entry would throw here, since equals is called on the tag.
            if (portraits.tag.equals(roleName)) {
                viewHolder.selectedIv.setImageResource(R.drawable.choice_icon_yes);
            } else {
                viewHolder.selectedIv.setImageResource(R.drawable.choice_icon_no);
            }
        }
        else {
            if (choiceNum == i) {
                viewHolder.selectedIv.setImageResource(R.drawable.choice_icon_yes);
            } else {
                viewHolder.selectedIv.setImageResource(R.drawable.choice_icon_no);
            }
        }
        SimpleDraweeViewUtils.show(viewHolder.iconIv,portraits.url);
        return convertView;
    }

    public void setChoiceNum(int i) {
        choiceNum = i;
        notifyDataSetChanged();
    }

    public PortraitPackageBean.Portraits getChoiceRole() {
        // Yields null when the list is null or empty or choiceNum is out of range, e.g. -1 before
        // any choice, or 4 with a four-entry list.
        return (list != null && list.size() > 0 && choiceNum >= 0 && choiceNum < list.size()) ? list.get(choiceNum) : null;
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

    static class ViewHolder {
        public TextView nameTv;
        public ImageView selectedIv;
        public SimpleDraweeView iconIv;
    }
}

/*
 * Adapter for an ExpandableListView of plan days: groups and childs are parallel lists, group i
 * showing its day number and childs.get(i) holding that day's exercises. Row views are inflated
 * once and reused through convertView, text is filled through formatted string resources, and each
 * exercise image is loaded with Glide from the server's /sandbag/ path.
 */
package com.allaren.wgt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allaren.main.R;
import com.allaren.net.httpUtil;
import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Map;

/**
 * 健身计划的分组列表：组为每天 {"dayNo"}，子项为当天的动作
 * {"groupNum"(组数), "name", "lastTime"(秒), "exerciseImage"(图片相对路径)}。
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<Map<String, Object>> groups;
	private List<List<Map<String, Object>>> childs;

	public ExpandableListAdapter(Context context, List<Map<String, Object>> groups, List<List<Map<String, Object>>> childs) {
		this.context = context;
		this.groups = groups;
		this.childs = childs;
	}

	@Override
	public int getGroupCount() {
		// A null list counts as empty instead of failing when the list view first asks.
		return groups == null ? 0 : groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Tolerates childs being null, shorter than groups, or holding null for a day; for
		// example, with three groups but two child lists, group 2 reports 0 children.
		if (childs == null || groupPosition >= childs.size() || childs.get(groupPosition) == null) {
			return 0;
		}
		return childs.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Unlike the counts, the getters below do not guard against null or short lists; they rely
		// on being called only for positions the counts allow.
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childs.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are just positions; with hasStableIds false the list does not rely on them across
		// data changes.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child id repeats across groups (child 0 of every day is 0), which works only because
		// ids are declared unstable.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against the parent for layout params but not attached, since the list view
			// adds the row itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.fitness_group_item, parent, false);
		}
		TextView tv_dayNo = (TextView) convertView.findViewById(R.id.tv_dayNo);
		// String.valueOf turns a missing dayNo into the text "null" rather than throwing.
		tv_dayNo.setText(context.getString(R.string.wgt_day_no, String.valueOf(groups.get(groupPosition).get("dayNo"))));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.fitness_child_item, parent, false);
		}
		Map<String, Object> child = childs.get(groupPosition).get(childPosition);
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		TextView tv_groupNum = (TextView) convertView.findViewById(R.id.tv_groupNum);
		TextView tv_lastTime = (TextView) convertView.findViewById(R.id.tv_lastTime);
		ImageView img_exercise = (ImageView) convertView.findViewById(R.id.img_exercise);
		// The same applies to each child field: a missing value shows as "null" in the formatted
		// text.
		tv_name.setText(String.valueOf(child.get("name")));
		tv_groupNum.setText(context.getString(R.string.wgt_group_num, String.valueOf(child.get("groupNum"))));
		tv_lastTime.setText(context.getString(R.string.wgt_last_time, String.valueOf(child.get("lastTime"))));
		Object image = child.get("exerciseImage");
		// Both null and an empty string count as no image.
		if (image != null && !"".equals(image)) {
			Glide.with(context).load(httpUtil.server + "/sandbag/" + image).into(img_exercise);
		} else {
			// A recycled row may still hold a pending or finished load from another child;
			// clearing it and the drawable keeps the old picture out of this row.
			Glide.clear(img_exercise);
			img_exercise.setImageDrawable(null);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// true lets child rows receive click events.
		return true;
	}
}

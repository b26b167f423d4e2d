package com.talvirio.xiaoxianshenghuo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvirio.xiaoxianshenghuo.R;

import java.util.List;

/**
 * Chips of the search screen, one per string. type names the list the chips serve ("0" the hot
 * keywords, "11" the history); both look alike.
 */
public class MainSexangleAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<String> list;

	public MainSexangleAdapter(Context context, List<String> list, String type) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_sexangle_item_style, parent, false);
		}
		((TextView) convertView.findViewById(R.id.adapter_text)).setText(list.get(position));
		return convertView;
	}
}

/*
 * Supplies the welcome carousel's pages: each added drawable id becomes one ImageView page, in the
 * order added.
 */
package fi.caltetra.activity.welcome;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the welcome carousel: one ImageView per added drawable, in the order added.
 */
public class ImageAdapter extends BaseAdapter {

	private Context context;
	private List<Integer> resources = new ArrayList<>();

	public ImageAdapter(Context context) {
		this.context = context;
	}

	public void addResource(int drawableId) {
		resources.add(drawableId);
		// Tells any attached view that the count grew, so the new page shows up without replacing
		// the adapter.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return resources.size();
	}

	@Override
	public Object getItem(int position) {
		return resources.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv;
		// Only an ImageView is reused. It keeps the scale type it already has and gets only the
		// new image.
		if (convertView instanceof ImageView) {
			iv = (ImageView) convertView;
		} else {
			iv = new ImageView(context);
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
		iv.setImageResource(resources.get(position));
		return iv;
	}
}

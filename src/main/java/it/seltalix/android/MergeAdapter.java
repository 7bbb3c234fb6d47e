package it.seltalix.android;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * One list made of the adapters and views added to it, in the order they were added. A change in
 * any added adapter refreshes the list that shows this one.
 */
public class MergeAdapter extends BaseAdapter {

	private final ArrayList<Object> pieces = new ArrayList<Object>();

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	public void addAdapter(ListAdapter adapter) {
		pieces.add(adapter);
		adapter.registerDataSetObserver(observer);
		notifyDataSetChanged();
	}

	public void addView(View view) {
		pieces.add(view);
		notifyDataSetChanged();
	}

	private static int size(Object piece) {
		return piece instanceof ListAdapter ? ((ListAdapter) piece).getCount() : 1;
	}

	/** Index of the piece that holds position, and the position inside it. */
	private int[] locate(int position) {
		for (int i = 0; i < pieces.size(); i++) {
			int size = size(pieces.get(i));
			if (position < size)
				return new int[] { i, position };
			position -= size;
		}
		throw new IndexOutOfBoundsException("position " + position);
	}

	@Override
	public int getCount() {
		int count = 0;
		for (Object piece : pieces)
			count += size(piece);
		return count;
	}

	@Override
	public Object getItem(int position) {
		int[] at = locate(position);
		Object piece = pieces.get(at[0]);
		return piece instanceof ListAdapter ? ((ListAdapter) piece).getItem(at[1]) : piece;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		int count = 1;
		for (Object piece : pieces)
			if (piece instanceof ListAdapter)
				count += ((ListAdapter) piece).getViewTypeCount();
		return count;
	}

	/** Each adapter's row types get their own range; added views are never recycled. */
	@Override
	public int getItemViewType(int position) {
		int[] at = locate(position);
		int base = 0;
		for (int i = 0; i < at[0]; i++)
			if (pieces.get(i) instanceof ListAdapter)
				base += ((ListAdapter) pieces.get(i)).getViewTypeCount();
		Object piece = pieces.get(at[0]);
		if (!(piece instanceof ListAdapter))
			return IGNORE_ITEM_VIEW_TYPE;
		int type = ((ListAdapter) piece).getItemViewType(at[1]);
		return type < 0 ? type : base + type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] at = locate(position);
		Object piece = pieces.get(at[0]);
		return piece instanceof ListAdapter ? ((ListAdapter) piece).getView(at[1], convertView, parent) : (View) piece;
	}
}

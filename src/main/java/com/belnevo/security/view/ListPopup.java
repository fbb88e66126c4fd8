/*
 * Shows a list of strings in a PopupWindow anchored to a view and reports what the user picks. The
 * constructor inflates a left-aligned or centred layout, fills an adapter with the labels and
 * builds the window at a width given in dp. show places the window at the top of the anchor's
 * window. A touch on the container, the back key and a row click all end in dismiss; a row click
 * first stores its position as the highlighted row and passes the row's text to the listener.
 */
package com.belnevo.security.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnevo.security.R;
import com.belnevo.security.util.DensityUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class ListPopup implements View.OnClickListener {

	private Context context; // 上下文
	private LinearLayout container;
	private PopupWindow popupWindow; // 打开菜单的popupwindow
	private View popupView; // popupwindow的view
	private View anchorView; // 打开菜单按钮的view
	private ListView listView;
	private String[] labels;
	private ArrayList<String> items;
	private ListPopupAdapter adapter;
	private ListPopupListener listener;
	/**
	 * Index of the highlighted row. getView compares each position against it, and it starts at
	 * the first row.
	 */
	private int selectedPosition = 0;
	private int width;
	private int height;
	private int offsetX;
	private int offsetY;
	private boolean alignLeft;

	public ListPopup(Context context, View anchorView, String[] labels, int width, int height, int offsetX, int offsetY, boolean alignLeft) {
		this.context = context;
		this.anchorView = anchorView;
		this.labels = labels;
		this.width = width;
		this.height = height;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.alignLeft = alignLeft;
		initView(context);
	}

	@SuppressWarnings("deprecation")
	private void initView(Context context) {
		if (alignLeft) {
			popupView = View.inflate(context, R.layout.custom_pop_list_left, null);
		} else {
			popupView = View.inflate(context, R.layout.custom_pop_list_center, null);
		}
		container = (LinearLayout) popupView.findViewById(R.id.linearlayout_newthing_popup);
		container.setOnClickListener(this);
		// Focus on the container lets its key listener receive the back key while the popup is
		// open.
		container.setFocusable(true); 
		container.setFocusableInTouchMode(true);
		listView = (ListView) popupView.findViewById(R.id.listview_newthing_popup);
		items = new ArrayList<String>();

		// The labels are copied into this list, which the adapter then holds; setItems(String[])
		// later refills this same list in place.
		items.addAll(Arrays.asList(labels));

		adapter = new ListPopupAdapter(context, items);
		listView.setAdapter(adapter);

		initItemClickListener();

		// The width argument is converted from dp to pixels, while the window's height wraps its
		// content.
		int windowWidth = (int) DensityUtils.toPixels(TypedValue.COMPLEX_UNIT_DIP, width, context);

		popupWindow = new PopupWindow(popupView, windowWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		container.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				dismiss();
				// Returning false lets the touch continue on to the container's other handling
				// after the popup has been dismissed.
				return false;
			}
		});
		
		container.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down half of a back press dismisses, so one press does not act
				// twice; the event is still not consumed.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
					dismiss();
				}
				return false;
			}
		});

	}

	/**
	 * This list goes straight to the adapter and does not replace the items field, so a later
	 * setItems(String[]) refills the constructor's list and switches the adapter back to it.
	 */
	public void setItems(ArrayList<String> items) {
		adapter.setItems(items);
	}
	
	public void setItems(String[] items) {
		if (this.items == null) {
			this.items = new ArrayList<String>();
		}
		this.items.clear();
		for (int i = 0; i < items.length; i++) {
			this.items.add(items[i]);
		}
		adapter.setItems(this.items);
	}

	public void show() {
		// offsetY is converted from dp to pixels, while offsetX is passed to showAtLocation as
		// given.
		float pixHeight = DensityUtils.toPixels(TypedValue.COMPLEX_UNIT_DIP, offsetY, context);
		if (alignLeft) {
			popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.LEFT, offsetX, (int) pixHeight);
		} else {
			popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.CENTER, offsetX, (int) pixHeight);
		}

		if (listener != null) {
			listener.onShown();
		}
	}

	public ListView getListView() {
		return listView;
	}

	public boolean isShowing() {
		return popupWindow.isShowing();
	}

	public void dismiss() {
		// Refreshing the rows here means a selection made while the popup was open is highlighted
		// the next time it is shown.
		adapter.notifyDataSetChanged();
		popupWindow.dismiss();

		if (listener != null) {
			listener.onDismissed();
		}
	}

	public void initItemClickListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The position is stored before the listener runs, so the next rendering of the
				// list shows the new highlight. On a row click, onItemSelected comes before
				// onDismissed.
				selectedPosition = position;

				String item = adapter.getItemText(position);

				if (listener != null) {
					listener.onItemSelected(item, position);
				}

				dismiss();
			}
		});
	}

	public void setListener(ListPopupListener listener) {
		this.listener = listener;
	}

	public static interface ListPopupListener {
		public void onShown();

		public void onDismissed();

		public void onItemSelected(String item, int position);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearlayout_newthing_popup:
			dismiss();
			break;

		default:
			break;
		}
	}

	public void setSelectedPosition(int pos) {
		// Only the field changes. Rows repaint with the new highlight after the next
		// notifyDataSetChanged, which both dismiss and setItems trigger.
		this.selectedPosition = pos;
	}

	public void setContainerHidden(boolean hidden) {
		if (hidden) {
			container.setVisibility(View.GONE);
		} else {
			container.setVisibility(View.VISIBLE);
		}
	}

	class ListPopupAdapter extends BaseAdapter {

		Context context;
		ArrayList<String> items;

		public ListPopupAdapter(Context context, ArrayList<String> items) {
			this.context = context;
			this.items = items;
		}

		public void setItems(ArrayList<String> items) {
			this.items = items;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so setItems(null) shows no rows instead of failing in
			// getCount.
			return (items != null ? items.size() : 0);
		}

		public String getItemText(int position) {
			return items.get(position);
		}

		@Override
		public Object getItem(int position) {
			return getItemText(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the item click listener works from the position instead.
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			String text = items.get(position);
			// Rows are reused through an ItemHolder stored as the view's tag, so findViewById runs
			// only when a row view is first inflated.
			ItemHolder holder = null;
			if (view == null) {
				view = View.inflate(context, R.layout.custom_pop_list_item, null);
				holder = new ItemHolder();
				holder.textView = (TextView) view.findViewById(R.id.custom_pop_list_item_typeName);
				view.setTag(holder);
			} else {
				holder = (ItemHolder) view.getTag();
			}
			holder.textView.setText(text);

			// Colours are set in both branches because a reused view may still carry the
			// highlighted look of another position.
			if (selectedPosition == position) {
				holder.textView.setTextColor(context.getResources().getColor(R.color.g_tv_pop_select));
				holder.textView.setBackgroundResource(R.color.drawer_pressed);
			} else {
				holder.textView.setTextColor(context.getResources().getColor(R.color.g_tv_pop_nor));
				holder.textView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
			}

			return view;
		}

		class ItemHolder {

			TextView textView;
		}

	}
}
